/*
 * Lets the player recolour the selected character before play. The constructor loads a base image
 * and four part icons for character 0 or 1, lays them out, then calls applyColors with random
 * colours. Keys and presses move a cursor over the four part icons and step the selected part's
 * colour through six variants. Each step rebuilds the whole character image from palette swaps,
 * places it beside the part column and hands the same swaps to GameScreen. The fields colorA to
 * colorD hold the current variant of each part and selection holds the part under the cursor; the
 * key, pointer and layout code all share them.
 */
package unnamed;

import core.GameMIDlet;

import javax.microedition.lcdui.Image;

public final class CharacterCustomizer extends Screen implements KeyHandler, Drawable, PointerListener {
    private final byte cellWidth = 12;
    private final byte cellHeight = 10;
    /**
     * Replaced on each applyColors call. It is null between the removal of the old sprite and the
     * add of the new one, which positionBody checks for.
     */
    private ImageSprite body;
    private final AnimatedSprite rightArrow;
    private final AnimatedSprite leftArrow;
    private final TextLabel titleLabel;
    /**
     * Part under the cursor, kept in 0 to 3: 0 is hairPart, 1 shirtPart, 2 accessoryPart and 3
     * bodyPart, matching the parameter order of applyColors.
     */
    private byte selection = 0;
    /**
     * Scratch copy of the selected part's colour, reloaded at the start of every handleKey call.
     */
    private byte variantIndex;
    /**
     * Current variant of each part, a row index 0 to 5 into the colour tables in applyColors; 0
     * keeps the image's own colours. Only applyColors writes these four fields.
     */
    private byte colorA;
    private byte colorB;
    private byte colorC;
    private byte colorD;
    private final ImageSprite hairPart;
    private final ImageSprite shirtPart;
    private final ImageSprite accessoryPart;
    private final ImageSprite bodyPart;
    private final int bodyX;
    private int baseY;
    private final Node cursor;

    /**
     * Which images are loaded depends on CharacterSelectScreen.getSelected(). Any value other than
     * 0 or 1 throws IllegalArgumentException before any part icon exists. Order matters here: the
     * parts must be added and positioned by setSizeValues before applyColors runs, because
     * positionBody measures the part column and the title.
     */
    public CharacterCustomizer(MenuListener listener, int id) {
        super(12);
        Point off;
        switch (CharacterSelectScreen.getSelected()) {
            case 0:
                // Shifts the body down by half the screen height beyond 320. On a 400-pixel screen
                // that is (400 - 320) >> 1 = 40; a shorter screen gives a negative shift.
                off = new Point(0, Config.screenHeight - 320 >> 1);
                this.body = new ImageSprite("/Shu/funkeira_0.png");
                this.hairPart = new ImageSprite("/cabelo.png");
                this.shirtPart = new ImageSprite("/camisa.png");
                this.accessoryPart = new ImageSprite("/calca.png");
                this.bodyPart = new ImageSprite("/corpo.png");
                Thread.yield();
                // Anchors the body at its top centre, so the x given next is its middle.
                this.body.setAnchorOffset(this.body.getWidth() >> 1, 0);
                this.body.setAnchoredPosition(Config.centerX, 80);
                this.body.translate(off);
                this.add(this.body);
                this.baseY = 80;
                break;
            case 1:
                off = new Point(0, Config.screenHeight - 320 >> 1);
                this.body = new ImageSprite("/Caveira/caveirex_0.png");
                this.hairPart = new ImageSprite("/chapeu.png");
                this.shirtPart = new ImageSprite("/camisa.png");
                this.accessoryPart = new ImageSprite("/acessorios.png");
                this.bodyPart = new ImageSprite("/corpo.png");
                Thread.yield();
                this.body.setAnchorOffset(this.body.getWidth() >> 1, 0);
                this.body.setAnchoredPosition(Config.centerX + 10, 80);
                this.body.translate(off);
                this.add(this.body);
                this.baseY = 80;
                break;
            default:
                throw new IllegalArgumentException();
        }

        this.hairPart.setAnchor(3);
        this.shirtPart.setAnchor(3);
        this.accessoryPart.setAnchor(3);
        this.bodyPart.setAnchor(3);
        // Marks the selected part; selectPart moves it onto that part's absolute position.
        this.cursor = new AnimatedSprite("/aim");
        this.cursor.setAnchor(3);
        this.add(this.cursor);
        this.add(this.hairPart);
        this.add(this.shirtPart);
        this.add(this.accessoryPart);
        this.add(this.bodyPart);
        this.titleLabel = new TextLabel(GameMIDlet.getFont(1), 50, Config.screenWidth);
        this.add(this.titleLabel);
        this.rightArrow = new AnimatedSprite("/right");
        this.rightArrow.applyEdge(2);
        this.rightArrow.setAnchorOffset(this.rightArrow.getWidth() + 20, this.rightArrow.getHeight() >> 1);
        this.rightArrow.setSequence(1);
        // Constructed from the right arrow after that arrow's applyEdge(2), then given its own
        // anchor offset of -20 rather than width + 20. Both arrows keep the half-height vertical
        // offset and sequence 1.
        this.leftArrow = new AnimatedSprite(this.rightArrow);
        this.leftArrow.setAnchorOffset(-20, this.leftArrow.getHeight() >> 1);
        this.leftArrow.setSequence(1);
        this.add(this.leftArrow);
        this.add(this.rightArrow);
        this.bodyX = this.body.getX();
        // Lays out the title, parts and cursor for the full screen. The body placed here is the
        // initial image, which the next line replaces.
        this.setSizeValues(Config.screenWidth, Config.screenHeight);
        // Starts with a random colour for each part; applyColors removes the initial body sprite
        // and adds the recoloured one.
        this.applyColors(MathUtil.random(6), MathUtil.random(6), MathUtil.random(6), MathUtil.random(6));
    }

    /**
     * Keys 1/50 and 6/56 move the selection up and down the part column. Keys 2/52 and 5/54 step
     * the selected part's colour down and up. The remaining listed codes pass 24 or 25 to
     * GameMIDlet.runSafely, and any other key only refreshes variantIndex.
     */
    public final void handleKey(int key) {
        // Reads the selected part's current colour, so a step always starts from what is shown;
        // for example, selection 2 reads colorC.
        this.variantIndex = new byte[] {this.colorA, this.colorB, this.colorC, this.colorD}[this.selection];
        switch (key) {
            case 1:
            case 50:
                this.selectPart(this.selection - 1);
                break;
            case 2:
            case 52:
                // A step starts from the selected part's colour. Stepping down from 0 wraps to 5.
                --this.variantIndex;
                if (this.variantIndex < 0) {
                    this.variantIndex = 5;
                }

                // Only the selected part's argument changes; the other three are passed through,
                // so their colours stay the same.
                try {
                    switch (this.selection) {
                        case 0:
                            this.applyColors(this.variantIndex, this.colorB, this.colorC, this.colorD);
                            break;
                        case 1:
                            this.applyColors(this.colorA, this.variantIndex, this.colorC, this.colorD);
                            break;
                        case 2:
                            this.applyColors(this.colorA, this.colorB, this.variantIndex, this.colorD);
                            break;
                        case 3:
                            this.applyColors(this.colorA, this.colorB, this.colorC, this.variantIndex);
                    }
                } catch (Exception ignored) {
                }
                break;
            case 5:
            case 54:
                // Stepping up from 5 wraps to 0, keeping the index inside the six table rows.
                ++this.variantIndex;
                if (this.variantIndex >= 6) {
                    this.variantIndex = 0;
                }

                try {
                    switch (this.selection) {
                        case 0:
                            this.applyColors(this.variantIndex, this.colorB, this.colorC, this.colorD);
                            break;
                        case 1:
                            this.applyColors(this.colorA, this.variantIndex, this.colorC, this.colorD);
                            break;
                        case 2:
                            this.applyColors(this.colorA, this.colorB, this.variantIndex, this.colorD);
                            break;
                        case 3:
                            this.applyColors(this.colorA, this.colorB, this.colorC, this.variantIndex);
                    }
                } catch (Exception ignored) {
                }
                break;
            case 6:
            case 56:
                this.selectPart(this.selection + 1);
                break;
            case 8:
            case 53:
            case 16711681:
            case 16711684:
                GameMIDlet.runSafely(24);
                break;
            case 16711682:
            case 16711683:
            case 16711685:
                GameMIDlet.runSafely(25);
        }

    }

    /**
     * Wraps the index into 0 to 3, then moves the cursor onto the chosen part's absolute position.
     * For example, -1 from handleKey at the top becomes 3, and 4 at the bottom becomes 0.
     * setSizeValues also calls this with the current selection, to keep the cursor on its part
     * after layout.
     */
    private final void selectPart(int selectionIndex) {
        // Callers pass values from -1 to 4, so the byte cast cannot change the value before the
        // range check.
        this.selection = (byte) selectionIndex;
        if (this.selection < 0) {
            this.selection = 3;
        } else if (this.selection > 3) {
            this.selection = 0;
        }

        Node part = null;
        switch (this.selection) {
            case 0:
                part = this.hairPart;
                break;
            case 1:
                part = this.shirtPart;
                break;
            case 2:
                part = this.accessoryPart;
                break;
            case 3:
                part = this.bodyPart;
        }

        // part would be null only for a selection outside 0 to 3, which the wrap above rules out.
        if (part != null) {
            this.cursor.setAnchoredPosition(part.getAbsolutePosition());
        }
    }

    public final void handleKeyRelease(int key) {
    }

    /**
     * Each index must be 0 to 5, a row of the colour tables, or the array access throws. The old
     * body sprite is removed first, and the new one is added only after rendering returns. A
     * failure therefore leaves body null; positionBody then skips placement, and handleKey
     * discards the exception.
     */
    public final void applyColors(int hairIndex, int shirtIndex, int accessoryIndex, int bodyIndex) {
        this.remove(this.body);
        this.body = null;
        this.colorA = (byte) hairIndex;
        this.colorB = (byte) shirtIndex;
        this.colorC = (byte) accessoryIndex;
        this.colorD = (byte) bodyIndex;
        // Row 0 of each table holds the colours found in the source image; the chosen row replaces them.
        int[][] shirtColors;
        int[][] hairColors;
        int[][] accessoryColors;
        int[][] bodyColors;
        // The swap count differs per character. Character 0 swaps three hair, two shirt, three
        // accessory and three body colours, eleven in all. Character 1 swaps two, two, two and
        // three, nine in all.
        switch (CharacterSelectScreen.getSelected()) {
            case 0:
                // Six rows, one per variant; every row has as many colours as row 0, which the
                // swaps below rely on.
                hairColors = new int[][]
                        {
                                {16502793, 16441974, 14069760},
                                {16200201, 16220006, 14034176},
                                {1444097, 2894378, 0},
                                {3325466, 7602011, 236750858},
                                {11216861, 13470183, 242291094},
                                {5317638, 7550735, 238228995}
                        };
                shirtColors = new int[][]
                        {
                                {13315484, 9576818},
                                {1891535, 1416851},
                                {4802120, 2565670},
                                {13318701, 9578529},
                                {8726493, 5901432},
                                {713764, 894495}
                        };
                accessoryColors = new int[][]
                        {
                                {7899856, 5268657, 3885183},
                                {7565170, 4802120, 2565670},
                                {16777214, 15199999, 11318207},
                                {16704767, 16763392, 12222725},
                                {16485337, 16530626, 9505128},
                                {16738419, 14623280, 8983065}
                        };
                bodyColors = new int[][]
                        {
                                {14916463, 16763819, 16777215},
                                {11360833, 15175282, 15312786},
                                {8425338, 12635580, 14871008},
                                {3914339, 12647853, 16777215},
                                {15186520, 16770475, 16379087},
                                {6374449, 8806214, 11239267}
                        };
                PaletteImage fullSwap = new PaletteImage("/Shu/funkeira_0.png");
                // Each ColorSwap pairs a colour from row 0 with the same column of the chosen row.
                // An index of 0 makes both sides equal, so that part keeps its image colours.
                ColorSwap[] colorSwaps = new ColorSwap[]
                        {
                                new ColorSwap(hairColors[0][0], hairColors[hairIndex][0]),
                                new ColorSwap(hairColors[0][1], hairColors[hairIndex][1]),
                                new ColorSwap(hairColors[0][2], hairColors[hairIndex][2]),
                                new ColorSwap(shirtColors[0][0], shirtColors[shirtIndex][0]),
                                new ColorSwap(shirtColors[0][1], shirtColors[shirtIndex][1]),
                                new ColorSwap(accessoryColors[0][0], accessoryColors[accessoryIndex][0]),
                                new ColorSwap(accessoryColors[0][1], accessoryColors[accessoryIndex][1]),
                                new ColorSwap(accessoryColors[0][2], accessoryColors[accessoryIndex][2]),
                                new ColorSwap(bodyColors[0][0], bodyColors[bodyIndex][0]),
                                new ColorSwap(bodyColors[0][1], bodyColors[bodyIndex][1]),
                                new ColorSwap(bodyColors[0][2], bodyColors[bodyIndex][2])
                        };
                fullSwap.render(colorSwaps);
                // The rendered image becomes the new body sprite.
                Image recolored = fullSwap.render(colorSwaps);
                this.body = new ImageSprite(recolored);
                this.add(this.body);
                // The game sprite receives the same swaps used for the body image.
                GameScreen.setImages(colorSwaps);
                break;
            case 1:
                hairColors = new int[][]
                        {
                                {16774105, 15055489},
                                {15691731, 13174174},
                                {15399167, 93629368},
                                {16774661, 15575835},
                                {13904426, 8652808},
                                {5921370, 2960428}
                        };
                shirtColors = new int[][]
                        {
                                {16642519, 15121283},
                                {15691731, 13174174},
                                {15399167, 93629368},
                                {16774661, 15575835},
                                {13904426, 8652808},
                                {5921370, 2960428}
                        };
                accessoryColors = new int[][]
                        {
                                {12062222, 7998733},
                                {16318463, 9743288},
                                {8726493, 5901432},
                                {957624, 878714},
                                {16741674, 14168844},
                                {16763392, 12222726}
                        };
                bodyColors = new int[][]
                        {
                                {16777215, 12565951, 8487297},
                                {7851263, 429018, 282991},
                                {8486783, 4736068, 3157550},
                                {8123527, 3839042, 2059814},
                                {16287086, 13057314, 9249036},
                                {15061137, 11700271, 5915417}
                        };
                // Same steps as character 0, using this character's base image and nine swaps.
                PaletteImage match = new PaletteImage("/Caveira/caveirex_0.png");
                ColorSwap[] swaps = new ColorSwap[]
                        {
                                new ColorSwap(hairColors[0][0], hairColors[hairIndex][0]),
                                new ColorSwap(hairColors[0][1], hairColors[hairIndex][1]),
                                new ColorSwap(shirtColors[0][0], shirtColors[shirtIndex][0]),
                                new ColorSwap(shirtColors[0][1], shirtColors[shirtIndex][1]),
                                new ColorSwap(accessoryColors[0][0], accessoryColors[accessoryIndex][0]),
                                new ColorSwap(accessoryColors[0][1], accessoryColors[accessoryIndex][1]),
                                new ColorSwap(bodyColors[0][0], bodyColors[bodyIndex][0]),
                                new ColorSwap(bodyColors[0][1], bodyColors[bodyIndex][1]),
                                new ColorSwap(bodyColors[0][2], bodyColors[bodyIndex][2])
                        };
                match.render(swaps);
                Image modified = match.render(swaps);
                this.body = new ImageSprite(modified);
                this.add(this.body);
                GameScreen.setImages(swaps);
        }

        // Places the new sprite beside the part column and moves the arrows to it.
        this.positionBody();
    }

    /**
     * Lays out the title, the part column at x = 12 and the cursor, and sets this screen's own
     * height from the column. It then re-selects the current part and positions the body. The
     * constructor calls it, and setSize calls it when the size changes.
     */
    public final void setSizeValues(int width, int height) {
        this.setPosition(0, 0);
        // The title takes 90 percent of the width and is centred. On a 240-wide screen it is 216
        // wide at x = (240 - 216) >> 1 = 12, and its y is at least 10.
        this.titleLabel.setSizeValues(width * 9 / 10, height);
        this.titleLabel.setVisible(false);
        this.titleLabel.setPosition(width - this.titleLabel.getWidth() >> 1, Math.max(this.titleLabel.getY(), 10));
        // The first part sits below the title text by half the cursor height.
        int top = this.titleLabel.getY() + this.titleLabel.getTextHeight() + (this.cursor.getHeight() >> 1);
        // Spacing between part rows: the cursor height minus half its difference from the part
        // height. A 30-pixel cursor and 20-pixel parts give 30 - 5 = 25. Every row uses hairPart's
        // height here.
        int step = this.cursor.getHeight() - (this.cursor.getHeight() - this.hairPart.getHeight() >> 1);
        this.hairPart.setPosition(12, top);
        if (top + 4 * this.hairPart.getHeight() > height) {
            // Not enough room below the title: move the title beside the parts.
            int margin = 13;
            this.titleLabel.setPosition(this.hairPart.getX() + this.hairPart.getWidth(), this.hairPart.getY());
            // Hair moves up by half its height plus 13, so the column starts level with the moved
            // title.
            this.hairPart.setPosition(this.hairPart.getX(), this.hairPart.getY() - this.hairPart.getHeight() / 2 - margin);
        }

        this.shirtPart.setPosition(12, this.hairPart.getY() + step);
        this.accessoryPart.setPosition(12, this.shirtPart.getY() + step);
        this.bodyPart.setPosition(12, this.accessoryPart.getY() + step);
        // The height ends below the last part, plus the amount by which the cursor is taller than
        // a part.
        super.setSizeValues(width, this.bodyPart.getY() + this.bodyPart.getHeight() + (this.cursor.getHeight() - this.bodyPart.getHeight()));
        this.selectPart(this.selection);
        this.positionBody();
    }

    public final void onPointerDragged(int x, int y) {
    }

    /**
     * A press on a part selects it. Right of the part column, a press left of the body steps the
     * variant down, one right of it steps up, and one over it acts as key 8, once per touch.
     * Elsewhere nothing happens.
     */
    public final void onPointerPressed(int x, int y) {
        if (this.hairPart.containsPoint(x, y)) {
            this.selectPart(0);
        } else if (this.shirtPart.containsPoint(x, y)) {
            this.selectPart(1);
        } else if (this.accessoryPart.containsPoint(x, y)) {
            this.selectPart(2);
        } else if (this.bodyPart.containsPoint(x, y)) {
            this.selectPart(3);
        } else if (x > this.hairPart.getX() + this.hairPart.getWidth()) {
            if (x < this.body.getX()) {
                this.handleKey(2);
            } else if (x > this.body.getX() + this.body.getWidth()) {
                this.handleKey(5);
            } else {
                this.handleKey(8);
            }
        }

    }

    public final void onPointerReleased(int x, int y) {
    }

    /**
     * Centres the body in the area right of the part column and below the title plus 10 pixels;
     * character 0 sits 8 pixels further left. It then puts the arrows at the body's x and at its x
     * + width, at the body's absolute y. Nothing moves while body is null.
     */
    private final void positionBody() {
        if (this.body != null) {
            this.body.setAnchor(3);
            int left = this.hairPart.getX() + this.hairPart.getWidth();
            int top = this.titleLabel.getY() + this.titleLabel.getTextHeight() + 10;
            // Uses this screen's height as set by setSizeValues.
            int available = this.getHeight() - top;
            switch (CharacterSelectScreen.getSelected()) {
                case 0:
                    // Example: width 240 and a column ending at 32 give x = 32 + ((240 - 32) >> 1)
                    // - 8 = 128.
                    this.body.setAnchoredPosition(left + (this.getWidth() - left >> 1) - 8, top + (available >> 1));
                    break;
                case 1:
                    this.body.setAnchoredPosition(left + (this.getWidth() - left >> 1), top + (available >> 1));
            }

            this.rightArrow.setAnchoredPosition(this.body.getX(), this.body.getAbsoluteY());
            this.leftArrow.setAnchoredPosition(this.body.getX() + this.body.getWidth(), this.rightArrow.getAbsoluteY());
        }

    }

    public final void onShow() {
    }

    public final void onHide() {
    }

    /**
     * Re-lays out only when the width or height differs from the current size; a repeat of the
     * same size is ignored.
     */
    public final void setSize(int width, int height) {
        if (width != this.getWidth() || height != this.getHeight()) {
            this.setSizeValues(width, height);
        }

    }
}
