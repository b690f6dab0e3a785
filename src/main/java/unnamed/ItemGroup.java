/*
 * Builds a menu panel with a title above a first, second and optional text line, plus an optional
 * cursor image. Each constructor ends in the Node one, which adds the children, lays them out and
 * then selects index 2. layoutItems stacks the items vertically and sizes the panel to the screen
 * width; setMode, setMargins and setSize rerun it. handleKey remaps several key codes before
 * BaseMenu sees them.
 */
package unnamed;

/**
 * Contêiner genérico para conteúdo textual.
 */
public final class ItemGroup extends BaseMenu implements Drawable {

    private byte mode;
    private final Node titleItem;
    private final Node firstItem;
    private final Node secondItem;
    private final Node optionalItem;
    private boolean highlighted;
    private short gap;
    private short itemGap;
    private int cursorY;

    public ItemGroup(MenuListener parent, int flags, Font font, Node imageItem, int title, int first, int second, int optional, boolean isHighlited) {
        // A negative title or optional id yields null instead of a looked-up string.
        this(parent, flags, font, imageItem, title >= 0 ? GameBase.getString(title) : null, GameBase.getString(first), GameBase.getString(second), optional >= 0 ? GameBase.getString(optional) : null, isHighlited);
    }

    public ItemGroup(MenuListener parent, int flags, Font font, Node imageItem,
                     String title, String first, String second,
                     String optional, boolean isHighlited) {
        // The title wraps at nine tenths of the screen width, and a null optional string adds no
        // optional line.
        this(parent, flags, font, imageItem, new TextLabel(font, title,
                Config.screenWidth * 9 / 10, null), new TextLine(font, first), new TextLine(
                        font, second), optional == null ? null : new TextLine(
                                font, optional), isHighlited);
    }

    public ItemGroup(MenuListener parent, int flags, Font font, Node imageItem,
                     Node title, Node first, Node second, Node optional, boolean isHighlighted) {
        super(parent, flags, 5);
        this.titleItem = title;
        // A wrapping label is shrunk to its text height so the items start right under the text.
        if (title instanceof TextLabel) {
            TextLabel tl = (TextLabel) title;
            tl.setSizeValues(title.getWidth(), tl.getTextHeight());
        }
        addChild(title);
        // The gap between title and items defaults to the font height until setMargins changes it.
        this.gap = (short) font.getHeight();
        this.firstItem = first;
        addChild(this.firstItem);
        this.secondItem = second;
        addChild(this.secondItem);
        this.optionalItem = optional;
        if (optional != null) {
            addChild(this.optionalItem);
        }
        if (imageItem != null) {
            setCursor(imageItem, (byte) 1, 6);
        }
        this.highlighted = isHighlighted;
        // Items are laid out before the selection is set, because layout reapplies it itself.
        layoutItems();
        setSelectedIndex(2);
    }

    public final void setSelectedIndex(int index) {
        // Zero is raised to one, so the title is never selected.
        if (index == 0) {
            index = 1;
        }
        super.setSelectedIndex(index);
    }

    /**
     * Codes 2 and 52 are passed on as 50, 5 and 54 as 56, and 16711681 as 53; all other codes pass
     * through unchanged.
     */
    public final void handleKey(int action) {
        switch (action) {
            case 2:
            case 52:
                super.handleKey(50);
                break;
            case 5:
            case 54:
                super.handleKey(56);
                break;
            case 16711682:
            case 16711683:
            case 16711685:
                // Selects item 2 or 3 depending on whether an optional item exists, then falls
                // through to act as 53.
                setSelectedIndex(optionalItem == null ? 2 : 3);
            case 16711681:
                super.handleKey(53);
                break;

            default:
                super.handleKey(action);
                break;
        }
    }

    public final void setSizeValues(int width, int height) {
        super.setSizeValues(width, height);
        // The anchor is moved to the panel's centre before the anchored position is applied.
        setAnchorOffset(size.x >> 1, size.y >> 1);
        setAnchoredPosition(Config.marginX, Config.marginY);
    }

    /**
     * Centres the title across the panel, then stacks the rest below the title plus gap. For
     * example, in mode 1 with a title of 20, a gap of 12, items 12 high and an itemGap of 4, the
     * items land at 32, 48 and 64 and the panel is 76 high.
     */
    private final void layoutItems() {
        this.titleItem.setSizeValues(Config.screenWidth * 9 / 10,
                this.titleItem.getHeight());
        this.titleItem.setAnchorOffset(this.titleItem.getWidth() >> 1, 0);
        this.titleItem.setAnchoredPosition(getWidth() >> 1, 0);
        int y = this.titleItem.getHeight() + this.gap;
        // Only mode 1 places the first and second items; in other modes they keep their old
        // positions and take no vertical space.
        switch (this.mode) {
            case 1:
                this.firstItem.setAnchor(17);
                this.firstItem.setAnchoredPosition(Config.marginX, y);
                y += this.firstItem.getHeight() + this.itemGap;
                this.secondItem.setAnchor(17);
                this.secondItem.setAnchoredPosition(Config.marginX, y);
                y += this.secondItem.getHeight() + this.itemGap;
                break;
            default:
                break;
        }
        if (this.optionalItem != null) {
            this.optionalItem.setAnchor(17);
            this.optionalItem.setAnchoredPosition(Config.marginX, y);
            // No itemGap follows the last line, so the panel ends flush with it.
            y += this.optionalItem.getHeight();
        }
        this.cursorY = y;
        setSizeValues(Config.screenWidth, y);
        // Resizing can move the items, so the current selection is reapplied.
        setSelectedIndex(this.selectedIndex);
    }

    /**
     * Defines the layout mode of the items.
     */
    public final void setMode(byte flag) {
        this.mode = flag;
        layoutItems();
    }

    public final void setMargins(int gap, int itemGap) {
        this.gap = (short) gap;
        this.itemGap = (short) itemGap;
        layoutItems();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void setSize(int width, int height) {
        // The arguments are ignored, because the layout always uses the screen width and its own
        // stacked height.
        layoutItems();
    }
}
