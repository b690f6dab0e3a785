package unnamed;

/**
 * Told the target level of a VolumeSlider on every update.
 */
public interface VolumeCallback {

	void onVolumeChanged(int volume);
}
