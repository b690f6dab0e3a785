/*
 * Lays out one game element from its byte state and judges keys against that state. setState
 * builds the trail in slot 0 and the head in slot 1 from GameScene sprites, then sizes the board.
 * tryMove checks a key against the state, and tryReach shortens the trail as it scrolls. States 5
 * to 24 come in blocks of five, one head sprite per block, and states 25 to 28 have special heads;
 * the static stage is shared by every board.
 */
package unnamed;

public class Board extends Screen {

    /**
     * Shared by all boards; only case 28 of tryMove reads it.
     */
    private static short stage;
    private final byte emptyKind;
    protected final byte pawnKind;
    private final byte wallKind;
    private final byte rowKind;
    protected byte state;
    /**
     * The side an armed board (state 25) is judged by; setState sets it to a multiple of five for
     * state 25 and to -2 otherwise.
     */
    protected byte altState;
    protected boolean changed;
    // Slot 0 is the trail, 1 the head or special node and 2 the wrong-key mark.
    private final Node[] slots = this.children;

    /**
     * The three FillLayer children exist so that slots 0 to 2 can be indexed before setState
     * replaces them.
     */
    public Board() {
        super(10);
        this.emptyKind = 0;
        this.pawnKind = 1;
        this.wallKind = 2;
        this.rowKind = 1;
        this.state = (byte) -2;
        this.altState = (byte) -2;
        addChild(new FillLayer(0));
        addChild(new FillLayer(0));
        addChild(new FillLayer(0));
    }

    public byte getState() {
        return this.state;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public void markChanged() {
        this.changed = true;
    }

    public static void setStage(short stage) {
        Board.stage = stage;
    }

    /**
     * Marks the board changed before judging the key. A valid key hides the board unless the state
     * is deferred, and a wrong key on an armed board shows the mark in slot 2.
     */
    public boolean tryMove(int keyCode) {
        boolean valid;
        markChanged();
        GameScene scene = GameScene.getInstance();
        boolean armed = this.state == 25;
        byte side = armed ? this.altState : this.state;

        switch (this.state) {
            case 26:
                valid = true;
                scene.onMiss();
                break;
            case 27:
                valid = ((ScrollingBackground) slots[1]).isKeyPressed(keyCode);
                break;
            case 28:
                // The state is 28 here, so valid stays false except on stages 1, 3 and 5; stage 1
                // also reports a miss.
                valid = this.state == 26;
                if (Board.stage == 1) {
                    valid = this.state == 28;
                    scene.onMiss();
                }
                if (Board.stage == 3) {
                    valid = this.state == 28;
                }
                if (Board.stage == 5) {
                    valid = this.state == 28;
                }
                break;
            default:
                switch (keyCode) {
                    default:
                        // Keys pair up into multiples of five: 50 and 51 give 5, 52 and 53 give
                        // 10, up to 56 and 57 giving 20. A side of 17 rounds to 15, so 54 or 55
                        // match it.
                        valid = roundDownToFive(side) == (1 + ((keyCode - 50) >> 1)) * 5;
                        if (armed && !valid) {
                            // A wrong key on an armed board still passes when MathUtil.random(75)
                            // returns less than 33.
                            valid = MathUtil.random(75) < 33;
                            break;
                        }
                        break;
                }
                break;
        }
        if (valid) {
            if (!isDeferred()) {
                setVisible(false);
            }
        } else if (armed) {
            slots[2].setVisible(true);
        }
        return valid;
    }

    /**
     * Subtracts the remainder modulo five, so 17 gives 15. Java's remainder keeps the sign, so -2
     * gives 0.
     */
    private static int roundDownToFive(int value) {
        int remainder = value % 5;
        if (value == 0) {
            return value;
        }
        return value - remainder;
    }

    /**
     * True for the trail states (5 to 24 but not multiples of five); tryMove keeps these shown on
     * a valid key.
     */
    public boolean isDeferred() {
        return this.state >= 5 && this.state <= 24 && this.state % 5 != 0;
    }

    public void setState(int state) {
        this.changed = false;
        this.state = (byte) state;
        this.altState = (byte) -2;
        GameScene scene = GameScene.getInstance();
        int startWidth = scene.startSprite.getWidth();
        int halfWidth = startWidth >> 1;
        int groundWidth = 0;
        short extraWidth = 0;

        // A fresh hidden trail is made on every call, so states without their own trail keep it
        // unsized.
        slots[0] = new ImageSprite(scene.trailSprite2);
        slots[0].setVisible(false);
        setVisible(true);
        switch (this.state) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // The ground steps by half the start sprite's width per state; for example, state
                // 3 gives three halves, and the board is hidden.
                groundWidth = (this.state - 0) * halfWidth;
                setVisible(false);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                slots[0] = new ImageSprite(scene.trailSprite2);
                slots[0].setPosition(this.slots[0].getX(), this.slots[0].getY() + 1);
            case 5:
                halfWidth = scene.startSprite.getWidth() >> 1;
                // Trail length as a percent of the trail sprite: 0 at the block base, then 25 more
                // per step, so state 7 gives 50.
                extraWidth = (short) ((this.state - 5) * 25);
                slots[1] = new ImageSprite(scene.startSprite);
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                slots[0] = new ImageSprite(scene.trailSprite4);
                slots[0].setPosition(this.slots[0].getX(), this.slots[0].getY() + 1);
            case 10:
                halfWidth = scene.sprite4.getWidth() >> 1;
                extraWidth = (short) ((this.state - 10) * 25);
                slots[1] = new ImageSprite(scene.sprite4);
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                slots[0] = new ImageSprite(scene.trailSprite6);
                slots[0].setPosition(this.slots[0].getX(), this.slots[0].getY() + 1);
            case 15:
                halfWidth = scene.sprite6.getWidth() >> 1;
                extraWidth = (short) ((this.state - 15) * 25);
                slots[1] = new ImageSprite(scene.sprite6);
                break;
            case 21:
            case 22:
            case 23:
            case 24:
                slots[0] = new ImageSprite(scene.trailSprite8);
                slots[0].setPosition(this.slots[0].getX(), this.slots[0].getY() + 1);
            case 20:
                halfWidth = scene.sprite8.getWidth() >> 1;
                extraWidth = (short) ((this.state - 20) * 25);
                slots[1] = new ImageSprite(scene.sprite8);
                break;
            case 25:
                this.altState = (byte) ((1 + MathUtil.random(4)) * 5);
                slots[1] = new Marker();
                break;
            case 26:
                slots[1] = new ImageSprite(scene.spriteS);
                slots[0].setPosition(this.slots[0].getX(), this.slots[0].getY() + 1);
                break;
            case 27:
                slots[1] = new ScrollingBackground();
                break;
            case 28:
                slots[1] = new BombField();
                break;
            default:
                break;
        }
        System.gc();
        // The percent becomes pixels: extraWidth 50 on a 40-pixel trail gives a groundWidth of 20.
        if (groundWidth == 0) {
            groundWidth = (extraWidth * this.slots[0].getWidth()) / 100;
        }
        int height = scene.startSprite.getHeight();
        int border = 2;
        if (isVisible()) {
            if (groundWidth > 0) {
                slots[0].setVisible(true);
                slots[0].setSizeValues(groundWidth, height);
            }
            // A head with a trail is centred on the trail's end; without one, its left edge sits
            // at groundWidth.
            if (extraWidth > 0) {
                slots[1].setPosition(groundWidth - halfWidth, 0);
            } else {
                slots[1].setPosition(groundWidth, 0);
            }
        }
        setSizeValues(startWidth + groundWidth, height);
    }

    /**
     * -1 maps to 0 and 26 is kept; every other state rounds down to its block base, so 13 gives 10
     * and 27 gives 25.
     */
    public static int normalizeState(int state) {
        switch (state) {
            case -1:
                return 0;
            case 26:
                return 26;
            default:
                return roundDownToFive(state);
        }
    }

    public Rect getBounds() {
        return new Rect(getX() + this.slots[1].getX(), getY() + this.slots[1].getY(), this.slots[1].getWidth(), this.slots[1].getHeight());
    }

    /**
     * Cuts x pixels off the trail's left side by shrinking it and moving it right. For a board at
     * 100, x = 5 puts the trail at 105, and it is hidden once right is 105 or less.
     */
    public boolean tryReach(int x, int right) {
        this.slots[0].setSizeValues(this.slots[0].getWidth() - x, this.slots[0].getHeight());
        this.slots[0].translate(x, 0);
        boolean visible = getX() + this.slots[0].getX() < right;
        setVisible(visible);
        return visible;
    }
}
