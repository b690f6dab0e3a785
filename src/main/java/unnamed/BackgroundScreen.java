/*
 * Hosts one content node in a panel that opens and closes vertically around the screen centre,
 * with pattern strips and edge sprites framing it. showScreen starts a collapse. When update has
 * run progress down to zero, setPhase switches to the pending node through switchContent, which
 * starts an expansion that ends in the active phase. setProgress turns progress into panelRect and
 * bottomRect, which clip the content, the menu pattern and the lower strip. Keys and pointer
 * events reach the content only in the active phase, and during an animation a key press skips to
 * its end.
 */
package unnamed;

public final class BackgroundScreen extends Screen implements KeyHandler, Drawable, PointerListener
{
    private static final int PHASE_INACTIVE = 0;
    private static final int PHASE_EXPANDING = 1;
    private static final int PHASE_ACTIVE = 2;
    private static final int PHASE_COLLAPSING = 3;

    /**
     * Holds one of the PHASE_ values; setPhase writes it, and update, the input methods and
     * getState read it.
     */
    private byte state;
    /**
     * Animation time from 0 (closed) to 500 (open); it can run past either end for one update
     * before the phase changes.
     */
    private short progress;

    /**
     * Cached by switchContent from the content's interfaces; null when the content lacks that
     * interface, and input is then dropped.
     */
    private KeyHandler keyHandler;
    private PointerListener pointerHandler;

    private final ProgressBar strip;
    private final ProgressBar strip2;

    private final FillLayer topSprite;
    private final FillLayer bottomSprite;
    private final FillLayer menuSprite;

    private final Rect panelRect = new Rect();
    private final Rect bottomRect = new Rect();

    /**
     * pendingScreen replaces this node once the collapse ends; pendingAnimate decides whether
     * switchContent sizes it to the panel.
     */
    private Node currentScreen;
    private Node pendingScreen;
    private boolean pendingAnimate;

    /**
     * Read only by setPhase: when false, expansion leaves decoration visibility unchanged and
     * reaching the active phase hides the decorations.
     */
    private boolean acceptsInput = true;

    public BackgroundScreen()
    {
        super(16);
        topSprite = new FillLayer(new ImageSprite("/Bkg/pattern_tira.png"));
        topSprite.getChild().applyEdge(1);

        bottomSprite = new FillLayer(new ImageSprite((ImageSprite) topSprite.getChild()));
        strip = createPatternStrip();
        strip2 = createPatternStrip();

        add(strip);
        add(strip2);
        // strip2 and menuSprite are clipped by bottomRect and panelRect, the same objects
        // setProgress updates in place.
        strip2.setClip(bottomRect);

        menuSprite = new FillLayer(new ImageSprite("/Bkg/patternfundomenu.png"));
        menuSprite.setClip(panelRect);

        add(strip);
        add(strip2);
        add(menuSprite);

        // setBounds sizes the sprites created above, so it must come after them.
        setBounds(Config.screenWidth, Config.screenHeight);
        add(topSprite);
        add(bottomSprite);

        // With nothing pending this only calls setProgress(0), placing the edge sprites around a
        // zero-height panel.
        setPhase(PHASE_INACTIVE);
    }

    /**
     * Loaded on the first loadMenuPattern call and reused; each call returns a new ImageSprite
     * built from it.
     */
    private static ImageSprite menuPattern;

    public static final ImageSprite loadMenuPattern()
    {
        if (menuPattern == null)
            menuPattern = new ImageSprite("/Bkg/pattern_menu.png");
        return new ImageSprite(menuPattern);
    }

    public static final ProgressBar createPatternStrip()
    {
        ProgressBar patternStrip = new ProgressBar(loadMenuPattern(), Config.stripWidth / 5, 0);
        patternStrip.setSpeed(1);
        return patternStrip;
    }

    /**
     * The node is not shown at once: the collapse runs first, then setPhase(PHASE_INACTIVE) calls
     * switchContent. A second call before that replaces the pending node. Progress is kept, so a
     * half-open panel closes from half.
     */
    public final void showScreen(Node screen, boolean animate)
    {
        pendingScreen = screen;
        pendingAnimate = animate;
        setPhase(PHASE_COLLAPSING);
    }

    /**
     * isReset is true on the normal path, where the outgoing BorderContainer is reset before
     * removal, and false when setSize re-adds the content.
     */
    private final void switchContent(boolean isReset)
    {
        Point size = getPanelSize();
        if (isReset && currentScreen instanceof BorderContainer)
            ((BorderContainer) currentScreen).reset();

        remove(currentScreen);
        currentScreen = pendingScreen;

        // A plain Container is wrapped in a BorderContainer; if the wrapper constructor throws,
        // the container is used unwrapped.
        if (!(currentScreen instanceof BorderContainer) && (currentScreen instanceof Container))
        {
            try
            {
                currentScreen = new BorderContainer((Container) currentScreen);
            }
            catch (Exception e)
            {
            }
        }

        if (currentScreen instanceof KeyHandler)
            keyHandler = (KeyHandler) currentScreen;
        else
            keyHandler = null;

        if (currentScreen instanceof PointerListener)
            pointerHandler = (PointerListener) currentScreen;
        else
            pointerHandler = null;

        // pendingScreen is null here only when setSize ran with no content; nothing is added and
        // the phase is left alone.
        if (pendingScreen != null)
        {
            add(currentScreen);
            if (currentScreen instanceof BorderContainer)
            {
                // Example: a 240x320 screen gives a 240x240 panel, so a BorderContainer becomes
                // 230x235 and any other node 228x235.
                if (pendingAnimate)
                    currentScreen.setSizeValues(size.x - 10, size.y - 5);
            }
            else
            {
                if (pendingAnimate)
                    currentScreen.setSizeValues((size.x - 10) - 2, size.y - 5);
            }

            // Subtraction binds tighter than the shift, so a 230-wide node on a 240-wide screen
            // sits at x = (240 - 230) >> 1 = 5.
            currentScreen.setPosition(
                getWidth() - currentScreen.getWidth() >> 1,
                getHeight() - currentScreen.getHeight() >> 1
            );

            currentScreen.setClip(panelRect);
            setPhase(PHASE_EXPANDING);
        }

        pendingScreen = null;
        // Re-registers this screen as the global key, draw and pointer target so input passes
        // through the phase checks here.
        Config.setKeyHandler(this);
        Config.setDrawable(this);
        Config.setPointerListener(this);
    }

    /**
     * Example: a screen height of 320 gives a panel height of 240.
     */
    private static final Point getPanelSize()
    {
        return new Point(
            Config.screenWidth,
            Config.screenHeight * 3 >> 2
        );
    }

    /**
     * ms is elapsed time; a full open or close takes 500 units, mapped to 0-100 percent, e.g. 250
     * gives 50.
     */
    public final void update(int ms)
    {
        super.update(ms);
        switch (state)
        {
            // setProgress clamps the percent, so an overshoot past 500 is harmless;
            // setPhase(PHASE_ACTIVE) then pins progress at 500.
            case PHASE_EXPANDING:
                progress += ms;
                setProgress(progress * 100 / 500);
                if (progress >= 500)
                    setPhase(PHASE_ACTIVE);
                break;
            // Counts down from where the panel stood; at zero or below, PHASE_INACTIVE performs
            // any pending switch.
            case PHASE_COLLAPSING:
                progress -= ms;
                setProgress(progress * 100 / 500);
                if (progress <= 0)
                    setPhase(PHASE_INACTIVE);
                break;
        }
    }

    public final byte getState()
    {
        return state;
    }

    /**
     * PHASE_INACTIVE can call switchContent, which calls setPhase(PHASE_EXPANDING), so these calls
     * nest.
     */
    public final void setPhase(int phase)
    {
        state = (byte) phase;
        switch (phase)
        {
            case PHASE_INACTIVE:
                setProgress(0);
                if (pendingScreen != null)
                    switchContent(true);
                break;
            case PHASE_EXPANDING:
                if (acceptsInput)
                {
                    strip.setVisible(true);
                    strip2.setVisible(true);
                    menuSprite.setVisible(true);
                    bottomSprite.setVisible(true);
                    topSprite.setVisible(true);
                }
                // Expansion always starts from a closed panel.
                progress = 0;
                setProgress(0);
                break;
            case PHASE_ACTIVE:
                if (!acceptsInput)
                {
                    strip.setVisible(false);
                    strip2.setVisible(false);
                    menuSprite.setVisible(false);
                    bottomSprite.setVisible(false);
                    topSprite.setVisible(false);
                }
                // Pinned at 500 so a later collapse starts from fully open.
                progress = 500;
                setProgress(100);
                break;
            case PHASE_COLLAPSING:
                strip.setVisible(true);
                strip2.setVisible(true);
                menuSprite.setVisible(true);
                bottomSprite.setVisible(true);
                topSprite.setVisible(true);
                break;
        }
    }

    /**
     * The target height is the content height but at least a quarter of the screen, or three
     * quarters with no content. Example: screen height 320, content 235, 50 percent gives
     * panelHeight 117 and y = (320 - 117) >> 1 = 101.
     */
    public final void setProgress(int percent)
    {
        percent = MathUtil.clamp(percent, 0, 100);
        int maxHeight = currentScreen == null ?
            getHeight() * 3 >> 2 :
            Math.max(currentScreen.getHeight(), getHeight() >> 2);

        int panelHeight = maxHeight * percent / 100;
        panelRect.set(
            0,
            Config.screenHeight - panelHeight >> 1,
            getWidth(),
            panelHeight
        );

        // The upper strip fills the band above the panel, and bottomRect covers the band below it
        // down to the bottom.
        strip.setSizeValues(getWidth(), panelRect.y);
        bottomRect.set(
            0,
            panelRect.y + panelRect.height,
            getWidth(),
            getHeight() - (panelRect.y + panelRect.height)
        );

        // The edge sprites sit directly above and below the panel, so they move apart as it opens.
        topSprite.setPosition(0, panelRect.y - topSprite.getHeight());
        bottomSprite.setPosition(0, panelRect.y + panelRect.height);
    }

    /**
     * Keys are dropped in PHASE_INACTIVE. A jump to inactive during a collapse still performs the
     * pending switch.
     */
    public final void handleKey(int key)
    {
        switch (state)
        {
            case PHASE_EXPANDING:
                setPhase(PHASE_ACTIVE);
                break;
            case PHASE_ACTIVE:
                if (keyHandler != null)
                    keyHandler.handleKey(key);
                break;
            case PHASE_COLLAPSING:
                setPhase(PHASE_INACTIVE);
                break;
        }
    }

    /**
     * Releases are forwarded only while active and never skip animations.
     */
    public final void handleKeyRelease(int key)
    {
        if (state == PHASE_ACTIVE && keyHandler != null)
            keyHandler.handleKeyRelease(key);
    }

    /**
     * Takes effect at the next phase change.
     */
    public final void setAcceptsInput(boolean accepts)
    {
        acceptsInput = accepts;
    }

    public final void onShow()
    {
        if (currentScreen instanceof Drawable)
            ((Drawable) currentScreen).onShow();
    }

    public final void onHide()
    {
        if (currentScreen instanceof Drawable)
            ((Drawable) currentScreen).onHide();
    }

    /**
     * The edge sprites keep their image height. strip is resized again by setProgress, and strip2
     * covers the lower half but shows only inside bottomRect.
     */
    public final void setBounds(int width, int height)
    {
        super.setSizeValues(width, height);

        topSprite.setSizeValues(getWidth(), topSprite.getChild().getHeight());
        bottomSprite.setSizeValues(getWidth(), bottomSprite.getChild().getHeight());

        menuSprite.setSize(size);
        strip.setSize(size);

        strip2.setSizeValues(getWidth(), getHeight() >> 1);
        strip2.setPosition(0, getHeight() >> 1);
    }

    /**
     * Only a real size change re-lays out. switchContent(false) re-adds the content, or a node
     * still waiting for its collapse, and forcing the active phase skips any running animation.
     */
    public final void setSize(int width, int height)
    {
        if (width != getWidth() || height != getHeight())
        {
            setBounds(width, height);
            if (currentScreen != null)
            {
                if (pendingAnimate)
                    currentScreen.setSize(size);
                else if (currentScreen instanceof Drawable)
                    ((Drawable) currentScreen).setSize(width, height);
            }

            // With nothing pending, the current node is switched to itself.
            if (pendingScreen == null)
                pendingScreen = currentScreen;

            switchContent(false);
            setPhase(PHASE_ACTIVE);
        }
    }

    /**
     * Like key releases, pointer events reach the content only in the active phase.
     */
    public final void onPointerPressed(int i, int j)
    {
        if (state == PHASE_ACTIVE && pointerHandler != null)
            pointerHandler.onPointerPressed(i, j);
    }

    public final void onPointerDragged(int i, int j)
    {
        if (state == PHASE_ACTIVE && pointerHandler != null)
            pointerHandler.onPointerDragged(i, j);
    }

    public final void onPointerReleased(int i, int j)
    {
        if (state == PHASE_ACTIVE && pointerHandler != null)
            pointerHandler.onPointerReleased(i, j);
    }
}
