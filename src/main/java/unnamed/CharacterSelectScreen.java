/*
 * Lets the player choose between two characters, with arrow sprites on both sides. The choice is
 * kept in a static byte, so getSelected still reports it after this screen is gone.
 * selectCharacter wraps the index, swaps in that character's image and name text, then lays them
 * out again. Keys and pointer presses go through selectPrevious and selectNext, which also set the
 * arrow animation sequences, or hand off to GameMIDlet.runSafely with 26 or 6. setSize sizes the
 * title first, then derives the screen height from it and positions the image, the label and the
 * arrows.
 */
package unnamed;

import core.GameMIDlet;

public final class CharacterSelectScreen extends Screen implements KeyHandler, Drawable, PointerListener
{
    private ImageSprite sprite;
    private final TextLine label;
    private final AnimatedSprite rightArrow;
    private final AnimatedSprite leftArrow;
    private static byte selected;
    private final byte startMode;
    private final byte endMode;
    private final TextLabel title;
    
    /**
     * The first character comes from Dice.roll(2), and selectCharacter wraps whatever it returns
     * into 0 or 1.
     */
    public CharacterSelectScreen(final MenuListener listener, final int id) {
        super(7);
        this.startMode = 1;
        this.endMode = 0;
        this.title = new TextLabel(GameMIDlet.getFont(1), 49, Config.screenWidth);
        this.addChild(this.title);
        this.label = new TextLine(GameMIDlet.getFont(1), null);
        this.addChild(this.label);
        this.rightArrow = new AnimatedSprite("/right");
        this.rightArrow.applyEdge(2);
        this.addChild(this.rightArrow);
        this.leftArrow = new AnimatedSprite(this.rightArrow);
        this.addChild(this.leftArrow);
        this.setSize(Config.screenWidth, Config.screenHeight);
        this.selectCharacter(Dice.roll(2));
        // Delay is started only if it is not already active; if that throws, control goes to
        // runSafely(6), the same call the three back keys make.
        try {
            if (!Delay.isActive()) {
                Delay.start(6, -1);
            }
        }
        catch (Throwable t) {
            GameMIDlet.runSafely(6);
        }
    }
    
    public static final byte getSelected() {
        return CharacterSelectScreen.selected;
    }
    
    /**
     * Examples: selected 0 minus 1 gives -1, which wraps to 1; 1 plus 1 gives 2, which wraps to 0.
     */
    public final void selectCharacter(int n) {
        // wrap around between the two characters
        if (n < 0) {
            n = 1;
        }
        else if (n >= 2) {
            n = 0;
        }
        CharacterSelectScreen.selected = (byte)n;
        // The old image is removed and released before the next one loads. If loading throws, the
        // exception is swallowed and sprite stays null, so no character image is added or
        // positioned.
        this.remove(this.sprite);
        this.sprite = null;
        System.gc();
        try {
            switch (CharacterSelectScreen.selected) {
                case 0: {
                    this.sprite = new ImageSprite("/Shu/funkeira_0.png");
                    this.label.setTextById(47);
                    break;
                }
                case 1: {
                    this.sprite = new ImageSprite("/Caveira/caveirex_0.png");
                    this.label.setTextById(48);
                    break;
                }
            }
            this.addAt(this.sprite, 1);
            this.layoutImages();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Key codes fall into four groups: four step back, four step forward, four call runSafely(26)
     * and three call runSafely(6). Any other code is ignored.
     */
    public final void handleKey(final int n) {
        switch (n) {
            case 1:
            case 2:
            case 50:
            case 52: {
                this.selectPrevious();
                break;
            }
            case 5:
            case 6:
            case 54:
            case 56: {
                this.selectNext();
                break;
            }
            case 8:
            case 53:
            case 16711681:
            case 16711684: {
                GameMIDlet.runSafely(26);
                break;
            }
            case 16711682:
            case 16711683:
            case 16711685: {
                GameMIDlet.runSafely(6);
                return;
            }
            default: {}
        }
    }
    
    /**
     * Puts both arrows on sequence 1. A pointer release calls this to undo the change that the
     * press made to one arrow.
     */
    public final void highlightArrows(final int sequence) {
        this.rightArrow.setSequence(1);
        this.leftArrow.setSequence(1);
    }
    
    /**
     * The arrow opposite the direction of the move gets sequence 0 and the other gets 1;
     * selectNext does the mirror image.
     */
    public final void selectPrevious() {
        this.selectCharacter(CharacterSelectScreen.selected - 1);
        this.rightArrow.setSequence(0);
        this.leftArrow.setSequence(1);
    }
    
    public final void selectNext() {
        this.selectCharacter(CharacterSelectScreen.selected + 1);
        this.leftArrow.setSequence(0);
        this.rightArrow.setSequence(1);
    }
    
    public final void handleKeyRelease(final int key) {
    }
    
    public final void onPointerDragged(final int n, final int n2) {
    }
    
    public final void onPointerReleased(final int n, final int n2) {
        this.highlightArrows(0);
    }
    
    /**
     * A press acts once per touch. With width 240, x < 80 selects previous, x > 160 selects next,
     * and anything between confirms as key 8 does.
     */
    public final void onPointerPressed(final int n, final int n2) {
        if (n < this.getWidth() / 3) {
            this.selectPrevious();
        }
        else if (n > (this.getWidth() << 1) / 3) {
            this.selectNext();
        }
        else {
            this.handleKey(8);
        }
    }
    
    /**
     * Resizes only when the size really differs, because setSize lays out every child again.
     */
    public final void onSizeChanged(final int n, final int n2) {
        if (n != this.getWidth() || n2 != this.getHeight()) {
            this.setSize(n, n2);
        }
    }
    
    /**
     * The height argument only sizes the title; the screen's own height is computed as title
     * bottom + 30 + 170 + label font height. Example: title at y 10, content height 40 and a
     * 16-pixel font give 10 + 40 + 30 + 170 + 16 = 266. With width 240 the title is 216 wide at x
     * 12.
     */
    public final void setSize(final int n, final int n2) {
        this.title.setSize(n * 9 / 10, n2);
        this.title.setAutoSize(false);
        this.title.setPosition(n - this.title.getWidth() >> 1, Math.max(this.title.getY(), 10));
        super.setSize(n, this.title.getY() + this.title.getContentHeight() + 30 + 170 + this.label.getFont().getHeight());
        this.layoutImages();
        this.setPosition(0, 0);
        this.rightArrow.setAnchor(6);
        // Both arrows are centred vertically on half of the computed height, one inset by its
        // width from each edge.
        this.rightArrow.setAnchoredPosition(this.rightArrow.getWidth(), this.getHeight() >> 1);
        this.leftArrow.setAnchor(10);
        this.leftArrow.setAnchoredPosition(n - this.leftArrow.getWidth(), this.getHeight() >> 1);
    }
    
    /**
     * The image bottom and the label share a baseline at title bottom + 10 + 170. The image is
     * placed its own height above that line, with character 0 shifted 8 pixels left. The label
     * gets an anchor offset of half its width around the screen's middle.
     */
    private final void layoutImages() {
        if (this.sprite != null) {
            final int n = this.title.getY() + this.title.getContentHeight() + 10;
            this.sprite.setAnchor(17);
            this.label.setAnchorOffset(this.label.getWidth() >> 1, 0);
            this.label.setAnchoredPosition(this.getWidth() >> 1, n + 170);
            switch (CharacterSelectScreen.selected) {
                case 0: {
                    this.sprite.setAnchoredPosition((this.getWidth() >> 1) - 8, n + 170 - this.sprite.getHeight());
                    break;
                }
                case 1: {
                    this.sprite.setAnchoredPosition(this.getWidth() >> 1, n + 170 - this.sprite.getHeight());
                    break;
                }
            }
        }
    }
    
    public final void onShow() {
    }
    
    public final void onHide() {
    }
}
