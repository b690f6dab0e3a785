/*
 * Builds a layered street scene once and then positions and animates those layers. The private
 * constructor creates every layer and adds them in a fixed order; in compact mode the hill, cloud,
 * tree, backFigure, gringo, vendor and nano stay null, and the building and dock use their simpler
 * forms. layoutScene stacks the layers upward from the bottom of the screen: foreground, pavement,
 * an optional stripe, background, arches, then the cable car. The solid fills are then sized to
 * cover the gaps between them. update moves the cable car, cloud and vendor by ticker offsets and
 * wraps them once they leave the screen, and setSize runs layoutScene only when the dimensions
 * change.
 */
package unnamed;

import core.GameMIDlet;

/**
 * Animated street background with sky, arches, buildings and passers-by.
 */
public final class CityScene
        extends Screen
        implements Drawable {
    private final FillLayer sky;

    private final FillLayer groundFill;

    private final FillLayer lowerFill;

    private final ImageSprite hill;

    /**
     * pavement covers the left half of the screen; pavementShade is a second sprite built from it
     * and placed directly to its right, so together they span the full width.
     */
    private final Node pavement;

    private final Node pavementShade;

    protected final FillLayer arches;

    private final FillLayer background;

    private final ImageSprite cableCar;

    private final ImageSprite cloud;

    private final ImageSprite tree;

    public final Ticker cableCarTicker;

    public final Ticker cloudTicker;

    /**
     * Read only once, in the constructor, to build vendorTicker, so changing it afterwards does
     * not change the vendor's speed.
     */
    protected int tickerRange = 30;

    private final FillLayer dock;

    private final Node building;

    private final FillLayer stripe;

    /**
     * Compile-time byte constants, so they can serve as the case labels in setVendorDirection and
     * update.
     */
    private final byte leftDir = 0;
    private final byte rightDir = 1;

    /**
     * Starts as rightDir, so the vendor first walks left from the spot where layoutScene places it
     * at the right edge.
     */
    private int vendorDirection = 1;

    private final AnimatedSprite backFigure;

    private final AnimatedSprite vendor;

    private final Ticker vendorTicker;

    /**
     * Horizontal offset of nano from the vendor's x; every layout branch sets it to 7 before
     * positioning nano.
     */
    private byte vendorGap;

    private final ImageSprite nano;

    private final AnimatedSprite gringo;

    private final FillLayer foreground;

    /**
     * The only way to build the scene, since the constructor is private.
     */
    public static final CityScene create() {

        return new CityScene();

    } // end of create()

    private CityScene() {

        super(28);

        cableCarTicker = new Ticker(25);
        cloudTicker = new Ticker(5);

        // general background
        background = new FillLayer(new ImageSprite("/Bkg/traschao.png"));
        pavement = new ImageSprite("/Bkg/calcada.png");
        pavementShade = new ImageSprite((ImageSprite) pavement);
        stripe = new FillLayer(7895165);
        pavementShade.applyEdge(2);

        arches = new FillLayer(createArches());

        // sky stuff
        sky = new FillLayer(264247);
        lowerFill = new FillLayer(264247);

        // Compact mode swaps the patterned ground for a plain fill and leaves the decorative
        // sprites null, so later code must null-check them or test isCompact.
        if (GameMIDlet.isCompact()) {
            groundFill = new FillLayer(264247);
        } else {
            groundFill = new FillLayer(new ImageSprite("/Bkg/pattern_sky.png"));
        }

        cableCar = new ImageSprite("/Bkg/bondinho.png");
        dock = new FillLayer(new AnimatedSprite("/Bkg/multidaolapa"));

        if (!GameMIDlet.isCompact()) {
            backFigure = new AnimatedSprite("/Bkg/negamaluca");
        } else {
            backFigure = null;
        }

        // tickerRange has already been initialised to 30 by its field initializer before this line
        // runs.
        vendorTicker = new Ticker(tickerRange);

        if (!GameMIDlet.isCompact()) {
            gringo = new AnimatedSprite("/Bkg/gringo");
        } else {
            gringo = null;
        }
        if (GameMIDlet.isCompact()) {
            nano = null;
            vendor = null;
        } else {
            nano = new ImageSprite("/Bkg/nano.png");

            vendor = new AnimatedSprite("/Bkg/vendedor");
        }

        foreground = new FillLayer(new ImageSprite("/Bkg/frentefundo.png"));

        addLayer(sky);
        addLayer(groundFill);
        addLayer(lowerFill);

        building = createBuilding();

        if (GameMIDlet.isCompact()) {
            hill = null;
            cloud = null;
            tree = null;
        } else {
            hill = new ImageSprite("/Bkg/morro.png");

            if (hill != null) {
                addLayer(hill);
            }

            cloud = new ImageSprite("/Bkg/nuvem1.png");

            if (cloud != null) {
                addLayer(cloud);
            }

            tree = createTree();

            if (createTree() != null) {
                addLayer(tree);
            }
        }

        if (building != null) {
            addLayer(building);
        }

        addLayer(background);
        addLayer(pavement);
        addLayer(pavementShade);
        addLayer(stripe);
        addLayer(arches);
        addLayer(dock);
        addLayer(foreground);
        addLayer(foreground);

        if (backFigure != null) {
            addLayer(backFigure);
        }
        if (gringo != null) {
            addLayer(gringo);
        }
        if (!GameMIDlet.isCompact()) {
            addLayer(vendor);
            addLayer(nano);
        }
        addLayer(cableCar);
    }

    private static final Node createBuilding() {
        if (GameMIDlet.isCompact()) {
            return new ImageSprite("/Bkg/predioxx_0.png");
        } else {
            return new AnimatedSprite("/Bkg/predioxx");
        }
    }

    public static final ImageSprite createArches() {

        return new ImageSprite("/Bkg/arcos.png");

    } // end of createArches()

    public static final ImageSprite createTree() {

        return new ImageSprite("/Bkg/arvore.png");

    } //end of createTree()

    public static final Node createDock() {

        if (GameMIDlet.isCompact()) {
            return new ImageSprite("/Bkg/multidaolapa_0.png");
        } else {
            return new AnimatedSprite("/Bkg/multidaolapa");
        }

    }

    /**
     * Records the new size first, so that getWidth and getHeight match the arguments and a repeat
     * setSize call with the same size does nothing. Every y below is taken from a layer placed
     * earlier, so the order of these steps matters.
     */
    public final void layoutScene(int width, int height) {

        super.setSizeValues(width, height);

        setPosition(0, 0);

        // A width smaller than the height is treated as portrait; a square size takes the
        // landscape branch.
        if (width < height) {
            // portrait

            foreground.setSizeValues(Config.screenWidth, foreground.getHeight());
            // Leaves 15 px of the foreground below the screen's bottom edge. With a screen height
            // of 320 and a foreground height of 60, y = 275; a pavement 20 high then sits at 255
            // on the line below.
            foreground.setPosition(0, Config.screenHeight - foreground.getHeight() + 15);

            if (height <= 260) {
                arches.setPosition(0, background.getY() - arches.getHeight());
                arches.setSizeValues(Config.screenWidth, arches.getHeight());
                cableCar.setPosition(-5 * cableCar.getWidth(), arches.getY() - cableCar.getHeight());
            } else if (height <= 320) {
                arches.setPosition(0, background.getY() - arches.getHeight());
                arches.setSizeValues(Config.screenWidth, arches.getHeight());
                cableCar.setPosition(-5 * cableCar.getWidth(), arches.getY() - cableCar.getHeight());
            } else if (height > 320) {
                arches.setPosition(0, background.getY() - arches.getHeight());
                arches.setSizeValues(Config.screenWidth, arches.getHeight());
                cableCar.setPosition(-5 * cableCar.getWidth(), arches.getY() - cableCar.getHeight());
            }

            if (!GameMIDlet.isCompact()) {
                cloud.setPosition(MathUtil.random(Config.halfScreenWidth), MathUtil.random(Config.halfScreenHeight));
            }

            pavement.setSizeValues(Config.halfScreenWidth, pavement.getHeight());
            pavement.setPosition(0, foreground.getY() - pavement.getHeight());

            pavementShade.setSizeValues(Config.halfScreenWidth, pavementShade.getHeight());
            pavementShade.setPosition(pavement.getX() + pavement.getWidth(), pavement.getY());

            final int pavementInset = pavement.getY() + 8;

            // Portrait screens up to 320 px high put the background directly on the pavement,
            // while taller ones insert the stripe between them.
            if (height <= 320) {

                background.setSizeValues(Config.screenWidth, background.getHeight());
                background.setPosition(0, pavement.getY() - background.getHeight());

                arches.setPosition(0, background.getY() - arches.getHeight());
                arches.setSizeValues(Config.screenWidth, arches.getHeight());
                cableCar.setPosition(-5 * cableCar.getWidth(), arches.getY() - cableCar.getHeight());

                building.setPosition(Config.screenWidth - building.getWidth() - 2, background.getY() - building.getHeight() - 2);

                vendorGap = 7;

                if (!GameMIDlet.isCompact()) {

                    // The vendor overlaps the pavement by 13 px, and nano hangs 51 px below the
                    // vendor's top, vendorGap px in from its left.
                    vendor.setPosition(Config.screenWidth - vendor.getWidth(), pavement.getY() - vendor.getHeight() + 13);
                    nano.setPosition(vendor.getX() + vendorGap, vendor.getY() + 51);
                }
            } else if (height > 320) {

                // The stripe is twice the background's height. The background, arches and cable
                // car then stack above the stripe instead of the pavement, and the vendor stands
                // on the stripe.
                stripe.setSizeValues(width, 2 * background.getHeight());
                stripe.setPosition(0, pavement.getY() - stripe.getHeight());

                background.setSizeValues(Config.screenWidth, background.getHeight());
                background.setPosition(0, stripe.getY() - background.getHeight());

                arches.setPosition(0, background.getY() - arches.getHeight());
                arches.setSizeValues(Config.screenWidth, arches.getHeight());
                cableCar.setPosition(-5 * cableCar.getWidth(), arches.getY() - cableCar.getHeight());

                building.setPosition(Config.screenWidth - building.getWidth() - 25, background.getY() - building.getHeight() - 15);

                vendorGap = 7;

                if (!GameMIDlet.isCompact()) {
                    vendor.setPosition(Config.screenWidth - vendor.getWidth(), stripe.getY() - vendor.getHeight() + 13);
                    nano.setPosition(vendor.getX() + vendorGap, vendor.getY() + 51);
                }
            }

            if (tree != null) {

                tree.setPosition(Config.screenWidth - tree.getWidth(), background.getY() - tree.getHeight() - 10);
            }

            // Both figures are centred on the arches' vertical midpoint, with backFigure raised 5
            // px and placed one of its own widths in from the left edge.
            final int backFigureY = arches.getY() + arches.getHeight() / 2 - 5;
            final int gringoY = arches.getY() + arches.getHeight() / 2;

            if (backFigure != null) {

                backFigure.setPosition(backFigure.getWidth(), backFigureY);
            }
            if (gringo != null) {

                gringo.setPosition(Config.screenWidth - (gringo.getWidth() * 2), gringoY);
            }
        } else {
            // landscape

            if (cloud != null) {
                // Halving the random y keeps the cloud higher in landscape than in portrait.
                cloud.setPosition(MathUtil.random(Config.halfScreenWidth), MathUtil.random(Config.halfScreenHeight) / 2);
            }

            // The foreground gets half its current height and sits flush with the bottom edge,
            // leaving more room above it in the shorter landscape view.
            foreground.setSizeValues(Config.screenWidth, foreground.getHeight() / 2);
            foreground.setPosition(0, Config.screenHeight - foreground.getHeight());

            pavement.setSizeValues(Config.halfScreenWidth, pavement.getHeight());
            pavement.setPosition(0, Config.screenHeight - foreground.getHeight() - pavement.getHeight());

            pavementShade.setSizeValues(Config.halfScreenWidth, pavementShade.getHeight());
            pavementShade.setPosition(pavement.getX() + pavement.getWidth(), pavement.getY());

            background.setSizeValues(Config.screenWidth, background.getHeight());
            background.setPosition(0, pavement.getY() - background.getHeight());

            arches.setPosition(0, background.getY() - arches.getHeight());
            arches.setSizeValues(Config.screenWidth, arches.getHeight());
            // The cable car starts five of its widths left of the screen and rests on top of the
            // arches; update moves it right from there.
            cableCar.setPosition(-5 * cableCar.getWidth(), arches.getY() - cableCar.getHeight());

            final int pavementInset = pavement.getY() + 8;

            if (hill != null) {
                building.setPosition(hill.getX() + hill.getWidth() + building.getWidth() / 3, background.getY() - building.getHeight());
            }

            if (tree != null) {

                tree.setPosition(Config.screenWidth - tree.getWidth(), background.getY() - tree.getHeight() + 2);
            }



            final int backFigureY = arches.getY() + arches.getHeight() / 2;
            final int backFigureOffsetX = 50;
            final int gringoY = arches.getY() + arches.getHeight() / 2;

            if (backFigure != null) {

                backFigure.setPosition(backFigure.getWidth() + backFigureOffsetX, backFigureY);
            }
            if (gringo != null) {

                gringo.setPosition(Config.screenWidth - gringo.getWidth(), gringoY);
            }
            if (vendor != null) {

                final int vendorOffsetY = 13;
                final int nanoOffsetY = 50;

                vendorGap = 7;

                vendor.setPosition(Config.screenWidth - vendor.getWidth(), pavement.getY() - vendor.getHeight() + vendorOffsetY);
                nano.setPosition(vendor.getX() + vendorGap, vendor.getY() + nanoOffsetY);

            }
        }

        // Without a hill (compact mode), the building's left edge sits at half the scene width,
        // resting on top of the background. Otherwise the hill's bottom is aligned with the
        // arches' bottom.
        if (hill == null) {
            if (building != null) {

                building.setPosition(getWidth() >> 1, background.getY() - building.getHeight());
            }
        } else {
            hill.setPosition(0, arches.getY() + arches.getHeight() - hill.getHeight());

            if (building != null) {
                if (height > 320) {

                    building.setPosition(Config.screenWidth - building.getWidth() - 25, background.getY() - building.getHeight() - 15);
                }
            } else {
                if (height <= 320) {

                    building.setPosition(hill.getX() + hill.getWidth() + building.getWidth() / 3, background.getY() - building.getHeight());
                }
            }

            if (building != null) {
                if (height > 320) {

                    building.setPosition(Config.screenWidth - building.getWidth() - 10, background.getY() - building.getHeight());
                }
            } else {
                if (height <= 320) {

                    building.setPosition(hill.getX() + hill.getWidth() + building.getWidth() / 3, background.getY() - building.getHeight());
                }
            }

        }

        // The dock is centred on the arches' midpoint and raised 12 px. Its height comes from its
        // child sprite.
        dock.setPosition(0, arches.getY() + (arches.getHeight() >> 1) - 12);
        dock.setSizeValues(width, dock.getChild().getHeight());

        // In compact mode the plain ground fill reaches down to the arches' bottom; otherwise the
        // pattern keeps its own height and sits directly above the background.
        if (GameMIDlet.isCompact()) {
            groundFill.setSizeValues(width, arches.getY() + arches.getHeight());
        } else {
            groundFill.setSizeValues(width, groundFill.getChild().getHeight());
            groundFill.setPosition(0, background.getY() - groundFill.getHeight());
        }

        // The sky's height equals groundFill's y, so it fills the space from the top of the scene
        // down to where groundFill starts.
        sky.setSizeValues(width, groundFill.getY());

        // Fills the band between the arches and the pavement. For example, arches ending at y 215
        // and pavement at 255 give a 40 px fill.
        lowerFill.setPosition(0, arches.getY() + arches.getHeight());
        lowerFill.setSizeValues(width, pavement.getY() - lowerFill.getY());
    }

    /**
     * Places the vendor just off one side, ready for update to walk it back across. Does nothing
     * in compact mode, where vendor is null.
     */
    public final void setVendorDirection(int direction) {
        if (vendor != null) {

            this.vendorDirection = direction;

            final int nanoSpacing = 2;

            switch (direction) {
                case leftDir:

                    vendor.applyEdge(2);

                    vendor.setPosition(-vendor.getWidth(), vendor.getY());
                    // With nano's right side aligned to the vendor's right, less the gap and
                    // spacing, nano's x = -w + w - nanoWidth - 7 - 2 = -nanoWidth - 9.
                    nano.setPosition(vendor.getX() + vendor.getWidth() - nano.getWidth() - vendorGap - nanoSpacing, nano.getY());
                    break;

                case rightDir:

                    vendor.applyEdge(2);

                    // Starts one vendor width past the right edge. This is inside the turnaround
                    // limit of screenWidth + 4 widths, so update does not flip the direction again
                    // at once.
                    vendor.setPosition(Config.screenWidth + vendor.getWidth(), vendor.getY());
                    nano.setPosition(vendor.getX() + vendorGap, nano.getY());
                    break;
            }
        }
    }

    /**
     * Advances each moving layer by the offset its ticker returns for the elapsed delta, after the
     * base screen update.
     */
    public final void update(int delta) {

        try {

            super.update(delta);

            final int cableCarOffset = cableCarTicker.tick(delta);

            cableCar.translate(cableCarOffset, 0);

            // Once the cable car passes the right edge, it restarts five widths to the left,
            // giving a pause before it reappears.
            if (cableCar.getX() > Config.screenWidth) {
                cableCar.setPosition(-5 * cableCar.getWidth(), cableCar.getY());
            }

            if (cloud != null) {
                final int cloudOffset = cloudTicker.tick(delta);
                cloud.translate(cloudOffset, 0);
                if (cloud.getX() > Config.screenWidth) {
                    cloud.setPosition(-cloud.getWidth(), cloud.getY());
                }
            }

            if (vendor != null) {

                final int vendorOffset = vendorTicker.tick(delta);

                // once far off screen the vendor turns around
                if (vendor.getX() + vendor.getWidth() < - 4 * vendor.getWidth()) {
                    // With a vendor 20 px wide, this branch fires once x + 20 < -80, that is x <
                    // -100. The vendor is then placed at -20 and moves right from there.
                    this.setVendorDirection(leftDir);
                } else if (vendor.getX() > Config.screenWidth + 4 * vendor.getWidth()) {
                    this.setVendorDirection(rightDir);
                }

                // leftDir adds the offset, moving the pair toward larger x, and rightDir subtracts
                // it. Nano and the vendor always move together, so their spacing stays fixed.
                switch (vendorDirection) {
                    case leftDir:
                        nano.translate(vendorOffset, 0);
                        vendor.translate(vendorOffset, 0);
                        break;

                    case rightDir:
                        vendor.translate(-vendorOffset, 0);
                        nano.translate(-vendorOffset, 0);
                        break;
                }
            }
        } catch (final Throwable t) {
            // Any failure during an animation step is handed to runSafely rather than thrown to
            // the caller.
            GameMIDlet.runSafely(6);
        }
    }

    public final void onShow() {
    } // end of onShow()

    public final void onHide() {
    } // end of onHide()

    /**
     * Skips the layout when the size is unchanged. layoutScene reads sprite heights again each
     * time it runs.
     */
    public final void setSize(int width, int height) {
        if (width != getWidth() || height != getHeight()) {
            layoutScene(width, height);
        }
    }

}
