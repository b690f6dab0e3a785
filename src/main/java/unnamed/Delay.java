package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and vibration. One player at a time, started by a MusicPlayThread; the sound and
 * vibration switches are saved in a record of their own.
 */
public final class Delay implements Persistable {

	static Player player;
	static String[][] tracks;

	private static final Guard lock = new Guard();
	private static final Delay settings = new Delay();
	private static String storeName;
	private static int recordId;
	private static boolean soundEnabled = true;
	private static boolean vibrationEnabled = true;
	private static boolean stopped;
	private static byte currentTrack = -1;
	private static VolumeControl volumeControl;

	private Delay() {
	}

	/**
	 * Registers the music files and loads the saved switches from the given record.
	 */
	public static void load(String store, int record, String[] files) {
		storeName = store;
		recordId = record;
		tracks = new String[files.length][];
		for (int i = 0; i < files.length; ++i) {
			tracks[i] = new String[]{files[i], "audio/midi"};
		}
		try {
			GameBase.loadRecord(store, record, settings);
		} catch (Exception e) {
		}
	}

	public final void save(DataOutputStream out) throws IOException {
		out.writeBoolean(soundEnabled);
		out.writeBoolean(vibrationEnabled);
	}

	public final void load(DataInputStream in) {
		try {
			soundEnabled = in.readBoolean();
			vibrationEnabled = in.readBoolean();
		} catch (IOException e) {
			// an empty record keeps the defaults
		}
	}

	private static void saveSettings() {
		try {
			GameBase.saveRecord(storeName, recordId, settings);
		} catch (Exception e) {
		}
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
		if (!enabled) {
			stopAll();
		}
		saveSettings();
	}

	public static boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	public static void setVibrationEnabled(boolean enabled) {
		vibrationEnabled = enabled;
		saveSettings();
	}

	public static boolean supportsVibration() {
		return Display.getDisplay(GameBase.getInstance()).vibrate(0);
	}

	public static void vibrate(int ms) {
		if (vibrationEnabled) {
			Display.getDisplay(GameBase.getInstance()).vibrate(ms);
		}
	}

	/**
	 * Plays a track loops times (-1 for ever); a positive tempo is a 16.16 factor applied to the
	 * file's time division.
	 */
	public static void start(int track, int loops, int tempo) {
		if (soundEnabled && tracks != null) {
			stopped = false;
			new MusicPlayThread(track, tempo, loops).start();
		}
	}

	public static void start(int track, int loops) {
		start(track, loops, 0);
	}

	public static void play(int track, int loops) {
		start(track, loops);
	}

	/**
	 * Plays a short jingle once.
	 */
	public static void schedule(int track) {
		start(track, 1);
	}

	public static boolean isActive() {
		// read once: the play thread may drop the player between two reads
		Player current = player;
		return current != null && current.getState() == Player.STARTED;
	}

	/**
	 * Stops the music so that resumeMusic can go on with it.
	 */
	public static void stopCurrent() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
		}
	}

	public static void cancel() {
		stopCurrent();
	}

	public static void resumeMusic() {
		try {
			if (player != null && soundEnabled) {
				player.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the player; a play thread that has not started or is still loading plays nothing.
	 */
	public static void stopAll() {
		stopped = true;
		setPlaying(false);
	}

	public static void cancelAll() {
		stopAll();
	}

	static Guard getLock() {
		return lock;
	}

	static boolean isStopped() {
		return stopped;
	}

	static void setStopped(boolean value) {
		stopped = value;
	}

	static byte getCurrentTrack() {
		return currentTrack;
	}

	static void setCurrentTrack(byte track) {
		currentTrack = track;
	}

	/**
	 * With false, closes the current player before another is built.
	 */
	static void setPlaying(boolean playing) {
		if (!playing && player != null) {
			try {
				player.close();
			} catch (Exception e) {
			}
			player = null;
			currentTrack = -1;
		}
	}

	static Object getContext() {
		return GameBase.getInstance();
	}

	static Player createPlayer(InputStream in, String type) throws IOException, MediaException {
		return Manager.createPlayer(in, type);
	}

	static boolean hasVolumeControl() {
		return true;
	}

	static VolumeControl getVolumeControl() {
		return volumeControl;
	}

	static void setVolumeControl(VolumeControl control) {
		volumeControl = control;
	}

	static int getVolume() {
		return 100;
	}
}
