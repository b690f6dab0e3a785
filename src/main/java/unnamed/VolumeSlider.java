/*
 * A slider bar sprite in a group whose width update animates toward the target volume. setVolume
 * aims the ticker at half the gap, update steps and snaps, and setSizeValues sets the usable bar
 * length.
 */
package unnamed;

/**
 * Bar whose drawn width follows shownVolume as it moves toward volume (0-32000), reporting to the
 * callback on each update.
 */
public final class VolumeSlider extends SpriteGroup implements Tickable
{
    private final ImageSprite slider;
    private VolumeCallback callback;
    private int volume;
    private int shownVolume;
    private int barLength;
    private final Ticker scroller = new Ticker();

    public VolumeSlider(VolumeCallback callback)
    {
        super(4);
        slider = new ImageSprite("/barritcha.png");
        slider.setPosition(5, 6);
        add(slider);

        this.callback = callback;
        reset();
        setSizeValues(0, slider.getHeight());
    }

    public final void setVolume(int volume)
    {
        // The ticker target is half the distance from the shown value to the requested one, taken
        // before clamping.
        scroller.setTarget(volume - shownVolume >> 1, false);
        this.volume = MathUtil.clamp(volume, 0, 32000);
    }

    public final void adjustVolume(int i)
    {
        setVolume(volume + i);
    }

    public final int getVolume()
    {
        return volume;
    }

    public final void reset()
    {
        // Starts empty and animates to full; barLength is still 0 when the constructor calls this.
        shownVolume = 0;
        setVolume(32000);
        slider.setVisible(true);
        update(0);
    }

    public final void update(int dt)
    {
        if (shownVolume != volume)
        {
            shownVolume += scroller.advance(dt);
            // Snaps to the target once the step passes it in the direction of the ticker's speed.
            if (((scroller.getSpeed() > 0 && shownVolume >= volume) ||
                (scroller.getSpeed() < 0 && shownVolume <= volume)))
            {
                shownVolume = volume;
            }
            // Bar width is shownVolume's share of 32000 applied to the usable length barLength.
            int scaledVolume = MathUtil.multiply(MathUtil.divide(shownVolume, 32000), MathUtil.toFixed(100));
            int scale = MathUtil.toFixed(100);
            slider.setSizeValues(MathUtil.fromFixed(MathUtil.scaleBy(
                MathUtil.multiply(MathUtil.toFixed(barLength), scaledVolume),
                scale
            )), slider.getHeight());
        }
        // Reported on every update, whether or not the value moved.
        callback.onVolumeChanged(getVolume());
    }

    public final void setSizeValues(int width, int height)
    {
        super.setSizeValues(width, height);
        // Example: a width of 115 gives a bar length of 100.
        barLength = width - 10 - 5;
    }

    public final int getShownVolume()
    {
        return shownVolume;
    }
}
