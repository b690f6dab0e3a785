/*
 * A Slider whose colours follow a style number; the light flag picks a white or grey background
 * both at construction and for unlisted styles.
 */
package unnamed;

final class StateColors extends Slider {

    private final boolean light;

    public StateColors() {
        this(false);
    }

    public StateColors(final boolean light) {
        super(light ? 0xffffff : 0xbebebe, 7);
        this.light = light;
    }

    /**
     * Styles 3 and 4 change only the foreground, so the background stays as super.applyStyle or an
     * earlier call left it.
     */
    public final void applyStyle(final int selectedStyle) {
        super.applyStyle(selectedStyle);
        switch (selectedStyle) {
            case 1:
                setForegroundColor(0x34362);
                setBackgroundColor(0x7dbfc7);
                break;
            case 2:
                setForegroundColor(0x3f46);
                setBackgroundColor(0x38392);
                break;
            case 3:
                setForegroundColor(0xaaaa00);
                break;
            case 4:
                setForegroundColor(0xff0000);
                break;
            default:
                setForegroundColor(0x818181);
                setBackgroundColor(light ? 0xffffff : 0xbebebe);
                break;
        }
    }

    /**
     * The copy keeps only the light flag, not the current style's colours.
     */
    public final Group copy() {
        return new StateColors(light);
    }

}
