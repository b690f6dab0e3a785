/*
 * Runs one playing screen of the game: it builds the chosen character's scene and sprite, a score
 * counter, the GameScene that receives taps, a timer bar and the HUD images, then drives them from
 * update through a state machine held in state and timeLeft. A round begins in startRound, shows
 * its number and target percentage in state 5, plays in state 0 and, after the HUD scroll of state
 * 2, moves to state 3 if the timer bar still has volume or to the lose state 7 otherwise. States 7
 * and 8 end by passing the score to GameMIDlet.finishGame. Keys and pointer drags become the same
 * tap codes for GameScene, with drags mapped to four triangular screen zones that paintSlot
 * outlines in cycling colors. Helper classes reach the private fields only through the static
 * accessors at the end, and pauseGame and resume swap between state 1 and previousState.
 */
package unnamed;

import core.GameMIDlet;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Screen implements KeyHandler, Drawable, PointerListener {
    
	private final byte marginLeft = 15;
    private final byte rowCount = 5;
    private final byte colCount = 5;
    private final byte hudRows = 6;
    private final byte hudCols = 6;
    private final byte shiftAmount = 8;
    private final byte lineHeight = 10;
    private final byte rowSpacing = 40;
    private final byte noneIndex = -1;
    private final byte marginTop = 15;
    private final byte marginBottom = 15;
    private final byte panelHeight = 40;
    private final byte startIndex = 1;
    private final byte zeroIndex = 0;
    private final byte noSlot = -1;
    private final byte firstSlot = 0;
    private final int slotHeight = 25;
    private final int percentMax = 80;
    /**
     * Play time in ms gathered in state 0 while difficulty is 1 and zeroed while it is 0;
     * setDifficulty compares it with bonusLimit (1000) to pick the larger timer-bar cut.
     */
    private int bonusTicks = 0;
    private int bonusLimit = 1000;
    private final short delayMs = 300;
    private int difficulty;
    private final int bonusMin = 0;
    private final int bonusStep = 1;
    private final byte kindA = 0;
    private final byte kindB = 1;
    private final int bonusTimeout = 3000;
    private final String title;
    private final byte maxLives = 5;
    private byte lastLevel = -1;
    private final short stateLimit = 3000;
    /**
     * Built with the negated scroller height; in state 2 its advance(delta) result is the vertical
     * offset applied to the scroller and HUD each frame.
     */
    private final Ticker gauge;
    private final TextLine bonusLabel;
    private final ScoreCounter timer;
    private final ImageSprite background1;
    private final ImageSprite background3;
    private final FillLayer frame2;
    private final FillLayer frame4;
    private final ImageSprite background5;
    private final TextLabel messageLabel;
    /**
     * Reset by every startRound and changed by setDifficulty; its remaining volume decides between
     * state 3 and state 7 when the state 2 scroll ends.
     */
    protected final VolumeSlider timerBar;
    private final SpriteGroup buttonGroup;
    /**
     * Receives every tap and cancelSelection from keys and drags, and its bottom edge (getY plus
     * getHeight) is the top of the pointer zones in getZone and paintSlot.
     */
    private final GameScene scroller;
    private final StatsScreen stats;
    protected CityScene view;
    private CemeteryScene cemeteryScene;
    private final TextLine buttonUp;
    private final TextLine buttonRight;
    private final TextLine buttonDown;
    private final TextLine buttonLeft;
    private final TextLine buttonFire;
    private final TextLine buttonPause;
    private final TextLine multiplierLabel;
    /**
     * Stored as a byte by setBonus, so values outside -128..127 wrap; setState(0) adds it to round
     * before capping at 20 for tempo and scroller progress.
     */
    protected static byte bonus;
    /**
     * Picks the state 8 message: 1, 2 and 3 map to string ids 7, 68 and 69, any other value shows
     * none, and setState(8) resets it to 0 after reading it.
     */
    public static byte messageCode = 0;
    /**
     * Zeroed by startRound and incremented only through addHit.
     */
    private short hitCount;
    /**
     * Kept between 1 and 999 by setMultiplier once the constructor has called it; addProgress
     * raises it by one each time progress passes its step.
     */
    private short multiplier;
    /**
     * Points toward the next multiplier step; addProgress carries whatever exceeds the step into
     * the next one.
     */
    private short progress;
    private int tempo;
    /**
     * Changed only through setCombo and incrementCombo; startRound shows the bonus label when it
     * is above 1.
     */
    private short combo;
    /**
     * Set to 500 by showButton; tickAll subtracts each frame's delta and hides all buttons once it
     * reaches 0 or below.
     */
    private short flashTimer;
    /**
     * Millisecond timer set to 5000 by every setState; states 5, 7 and 8 count it down, while
     * state 6 resets it to 0 and counts up to 3200.
     */
    private short timeLeft;
    /**
     * 0 until the first startRound; kept at most 999, and capped at 20 wherever it feeds the
     * target percentage or the tempo.
     */
    private short round;
    /**
     * Cleared by setState; in state 0 with phase 0 it accumulates time until stateLimit (3000 ms)
     * flips phase back to 1.
     */
    private int stateTicks;
    /**
     * 0 play, 1 paused, 2 HUD scroll, 3 entered from state 2 with timer volume left, 5 round
     * intro, 6 zone highlight cycle, 7 lose, 8 record; update has no case for 1 or 3, so nothing
     * ticks there.
     */
    private byte state;
    /**
     * Updated only when setState handles 0, 1 or 2, since the other cases return first; resume
     * copies it back into state.
     */
    private byte previousState;
    private boolean paused;
    private byte phase;
    private final AnimatedSprite sprite;
    /**
     * Static and read by the constructor when building the sprite, so the array given to setImages
     * before construction is the one used; it is null if setImages never ran.
     */
    private static ColorSwap[] images;
    private byte pendingSequence = -1;
    /**
     * 1 or 2 by character at construction; setState(0) gives odd rounds 1 or 2 and even rounds 7
     * or 8, and startMusic passes it to Delay.start.
     */
    private byte musicId;
    private final byte slotNone = -1;
    private final byte slot0 = 0;
    private final byte slot1 = 1;
    private final byte slot2 = 2;
    private final byte slot3 = 3;
    private final byte slot4 = 4;
    /**
     * -1 none, 0 top, 1 left, 2 right, 3 bottom, matching getZone's results and paintSlot's
     * triangles; setSlot also accepts 4, which only taps '*'.
     */
    private byte activeSlot = -1;
    private final short slotDuration = 100;
    private final byte maxSlots = 6;
    /**
     * One timer per zone 0..3; -1 makes paintSlot skip the zone, and tickSlots reloads the active
     * one to slotDuration (100) each time it runs out.
     */
    private final short[] slotTimers = new short[]{(short)-1, (short)-1, (short)-1, (short)-1};
    /**
     * One row of six colors per zone, indexed by colorIndex, which tickSlots keeps below maxSlots
     * (6) with modulo.
     */
    private final int[][] slotColors = new int[][]{{-8443, -5874, -2555, -717, -1146, -570}, {-16747777, -16737793, -16728577, -16723969, -7609601, -3804673}, {-2204160, -37888, -30208, -24064, -14231, -203624}, {-16475647, -16467712, -16396800, -13114817, -8061046, -3407918}};
    private byte colorIndex;
    /**
     * Time since the last step of the state 6 highlight cycle; the remainder past 250 is kept so
     * steps stay evenly spaced.
     */
    private short colorTicks;
    private final boolean hasPointerEvents;
    /**
     * min(round, 20) * 100 / 20 grows by 5 per round up to 100 and is passed to Dice.clamp with 25
     * and percentMax 80; round 3 gives 15 before clamping.
     */
    private final int computeRoundScore(){
        return Dice.clamp(25, this.percentMax, Math.min(getRound(), 20) * 100 / 20);
    }
    /**
     * Set when a drag is handled in state 0 or 5, cleared by resume, and otherwise written only
     * through setStarted.
     */
    private boolean started;

    
    


    /**
     * Builds every child, lays them out for the current screen size and starts round 1; the
     * CharacterSelectScreen choice decides the scene, the sprite and the first music id.
     */
    public GameScreen() {
        super(25);

        // Read once; when false, update skips tickSlots and paintSlots draws nothing, so pointer
        // zones exist only on pointer-capable canvases.
        this.hasPointerEvents = Config.getCanvas().hasPointerEvents();

        title = GameMIDlet.getString(29);
        this.stats = new StatsScreen();

    	  // --- View / Character ---
        switch (CharacterSelectScreen.getSelected()) {
        case 0:
            this.view = CityScene.create();
            addChild(this.view);

            switch (GameMIDlet.getPlatformCode()) {
                case 3:
                case 4:
                    // On platform codes 3 and 4 with under 1600000 bytes of total heap, a separate
                    // sprite set is loaded and anchored at half its width and 15 px below its
                    // height; otherwise the default set is anchored at a third of its width.
                    if (Runtime.getRuntime().totalMemory() < 1600000L) {
                        this.sprite = new AnimatedSprite("/ShuSamsung/funkeira", images);
                        this.sprite.setAnchorOffset(this.sprite.getWidth() / 2, this.sprite.getHeight() + 15);
                    } else {
                        this.sprite = new AnimatedSprite("/Shu/funkeira", images);
                        this.sprite.setAnchorOffset(this.sprite.getWidth() / 3, this.sprite.getHeight());
                    }
                    break;
                default:
                    this.sprite = new AnimatedSprite("/Shu/funkeira", images);
                    this.sprite.setAnchorOffset(this.sprite.getWidth() / 3, this.sprite.getHeight());
            }

            this.musicId = 1;
            break;

        case 1:
            this.cemeteryScene = new CemeteryScene();
            addChild(this.cemeteryScene);

            switch (GameMIDlet.getPlatformCode()) {
                case 3:
                case 4:
                    if (Runtime.getRuntime().totalMemory() < 1600000L) { // 1.6 MB
                        this.sprite = new AnimatedSprite("/CaveiraSamsung/caveirex", images);
                    } else {
                        this.sprite = new AnimatedSprite("/Caveira/caveirex", images);
                    }
                    break;

                default:
                    this.sprite = new AnimatedSprite("/Caveira/caveirex", images);
            }

            this.musicId = 2;
            break;

        default:
            // Any selection other than 0 or 1 stops construction here, which is why the final
            // sprite field is assigned on every path that continues.
            throw new IllegalArgumentException();
    }

    addChild(this.sprite);

 // --- Sprite listener / timer ---
    this.sprite.setListener(new MenuKeyListener(this), 0);
    // Its value is what getScore returns, so it is the score passed to checkRecord and finishGame.
    this.timer = new ScoreCounter();
    addChild(this.timer);

 // --- Game scene ---
    this.scroller = new GameScene(new GameStateHandler(this));
    addChild(this.scroller);

 // --- Ticker / bonus ---
    this.gauge = new Ticker(-this.scroller.getHeight());

    this.bonusLabel = new TextLine(GameMIDlet.getFont(0), null);
    addChild(this.bonusLabel);
    // Shown only when startRound finds combo above 1.
    this.bonusLabel.setVisible(false);

 // --- Multiplier ---
    this.multiplierLabel = new TextLine(GameMIDlet.getFont(11), "999x");
    addChild(this.multiplierLabel);
    this.multiplierLabel.setVisible(false);
    // multiplier starts at 0; this sets it to 1 and hides the label, so addProgress starts from a
    // required step of 4.
    setMultiplier(1);

 // --- Buttons ---
    this.buttonUp = new TextLine(GameMIDlet.getFont(3), 61);
    this.buttonRight = new TextLine(GameMIDlet.getFont(4), 62);
    this.buttonDown = new TextLine(GameMIDlet.getFont(5), 63);
    this.buttonLeft = new TextLine(GameMIDlet.getFont(6), 64);
    this.buttonFire = new TextLine(GameMIDlet.getFont(7), 65);
    this.buttonPause = new TextLine(GameMIDlet.getFont(8), 66);

 // --- Timer bar ---
    this.timerBar = new VolumeSlider(new TimerListener(this));
    addChild(this.timerBar);

 // --- Backgrounds ---
    this.background1 = new ImageSprite("/interface1.png");
    // frame2 and frame4 are the only HUD pieces whose widths sizeChanged sets, from the timer
    // width and the screen width.
    this.frame2 = new FillLayer(new ImageSprite("/interface2.png"));
    this.background3 = new ImageSprite("/interface3.png");
    this.frame4 = new FillLayer(new ImageSprite("/interface4.png"));
    this.background5 = new ImageSprite("/interface5.png");

 // --- Group ---
    this.buttonGroup = new SpriteGroup(6);
    this.buttonGroup.add(this.buttonUp);
    this.buttonGroup.add(this.buttonRight);
    this.buttonGroup.add(this.buttonDown);
    this.buttonGroup.add(this.buttonLeft);
    this.buttonGroup.add(this.buttonFire);
    this.buttonGroup.add(this.buttonPause);

 // --- Add elements to scene ---
    addChild(this.background1);
    addChild(this.frame2);
    addChild(this.background3);
    addChild(this.frame4);
    addChild(this.background5);

    // All six start hidden; showButton reveals one at a time and tickAll hides them again 500 ms
    // later.
    this.buttonUp.setVisible(false);
    this.buttonRight.setVisible(false);
    this.buttonDown.setVisible(false);
    this.buttonLeft.setVisible(false);
    this.buttonFire.setVisible(false);
    this.buttonPause.setVisible(false);

    Thread.yield();
    addChild(this.buttonGroup);

 // --- Message field ---
    this.messageLabel = new TextLabel(GameMIDlet.getFont(1), null, Config.screenWidth);
    addChild(this.messageLabel);
    // Stays hidden until showMessage, and every setState hides it again.
    this.messageLabel.setVisible(false);

    Thread.yield();
    // Layout runs before startRound; on this first call round is 0, so startRound advances to
    // round 1 without checking the stats percentage.
    sizeChanged(Config.screenWidth, Config.screenHeight);
    startRound();
    }
    /**
     * Shows text across the full screen width, centered vertically, with the <ALN_H> tag prepended
     * for the label.
     */
    private final void showMessage(String text) {
        this.messageLabel.setText(new StringBuffer().append("<ALN_H>").append(text).toString());
        this.messageLabel.setSizeValues(Config.screenWidth, this.messageLabel.measureHeight());
        // Shift binds looser than minus, so this is (display height - label height) / 2: a 320 px
        // display and a 40 px label give y 140.
        this.messageLabel.setPosition(0, this.display.height - this.messageLabel.getHeight() >> 1);
        this.messageLabel.setVisible(true);
    }

    
    public final StatsScreen getStats() {
        return this.stats;
    }

    
    public static final void setBonus(int value) {
        bonus = (byte)value;
    }

    
    public static final void setImages(ColorSwap[] value) {
        images = value;
    }


    
    /**
     * Advances only on the first call (round 0 or less) or when the stats percentage has reached
     * the target; otherwise it enters state 7.
     */
    public final void startRound() {
        // If computeRoundScore returns 40 and computePercent returns 39, round stays unchanged and
        // state 7 follows.
        if (round <= 0 || this.stats.computePercent() >= this.computeRoundScore()) {
            round++;
            if (round > 999) {
                round = 999;
            }
            // Phase 1 means state 0 skips its stateLimit wait.
            this.phase = 1;
            hitCount = 0;
            this.timerBar.reset();
            // The label is only ever shown here, never hidden, so it stays visible from the first
            // round whose combo exceeds 1.
            if (combo > 1) {
                this.bonusLabel.setVisible(true);
            }

            this.multiplierLabel.setVisible(this.multiplier > 1);
            this.sprite.setSequence(0);
            this.sprite.setPaused(false);
            // Clears any zone left highlighted by state 6 or by a drag in the previous round.
            if (this.hasPointerEvents) {
                this.activeSlot = slotNone;
                for (int i = 0; i < this.slotTimers.length; i++) {
                    this.slotTimers[i] = -1;
                }
            }
            // State 2 moves these elements with translate, so each round puts them back at the
            // base positions that sizeChanged also ends with.
            this.timer.setPosition(6, this.background1.getHeight() - this.timer.getHeight() - 8);
            this.timerBar.setPosition(1, 0);
            this.background1.setPosition(0, 0);
            this.frame2.setPosition(this.frame2.getX(), 0);
            this.background3.setPosition(this.background3.getX(), 0);
            this.frame4.setPosition(this.frame4.getX(), 0);
            this.background5.setPosition(this.background5.getX(), -1);
            this.scroller.setPosition(0, this.background3.getHeight() - 6);
            // Round 1 on a pointer canvas first runs the state 6 zone cycle, which passes to state
            // 5 after 3200 ms.
            this.setState(
            		   (round <= 1 && hasPointerEvents) ? 6 : 5
            
            		);
        } else {
            this.setState(7);
        }
    }

    
    public final int getRound() {
        return round;
    }

    
    /**
     * The state check keeps a second pause from overwriting previousState with 1, which resume
     * would then restore.
     */
    private final synchronized void pauseGame() {
        if (this.state != 1) {
            this.setState(1);
            // onHide makes the same runSafely(17) call without changing state.
            GameMIDlet.runSafely(17);
        }
    }

    
    /**
     * Restores the saved state directly rather than through setState, so nothing is reset again;
     * timeLeft is still the 5000 that setState(1) set, so a countdown state resumes from the full
     * 5000 ms.
     */
    public final synchronized void resume() {
        if (state == 1) {
            state = previousState;
            startMusic();
            started = false;
        }
    }

    
    /**
     * Does nothing while Delay is already active; tempo and musicId are read at call time, so they
     * must be set first.
     */
    private final void startMusic() {
        if (!Delay.isActive()) {
            Delay.start(musicId, -1, tempo);
        }
    }

    
    public final long getScore() {
        return this.timer.getValue();
    }

    
    /**
     * Per-frame driver with delta in ms; tickAll runs the superclass update and the button flash
     * only in states 0, 2, 5, 7 and 8, so state 6 advances just the zone highlight.
     */
    public final void update(int delta) {
        if (this.hasPointerEvents) {
            // Runs before the state switch, so the active zone's color keeps cycling in every
            // state, pause included.
            this.tickSlots(delta);
        }

        switch (state) {
            case 0: // PLAY
                switch (phase) {
                    case 0:
                        // The overshoot past 3000 ms is dropped when phase returns to 1.
                        stateTicks += delta;
                        if (stateTicks >= stateLimit) {
                            phase = 1;
                            stateTicks = 0;
                        }
                        break;

                    default:
                        break;
                }

                // A difficulty of 0 clears bonusTicks, so the count starts again from zero the
                // next time difficulty is 1.
                switch (difficulty) {
                    case 0:
                        bonusTicks = 0;
                        break;

                    case 1:
                        bonusTicks += delta;
                        break;

                    default:
                        break;
                }

                this.tickAll(delta);
                break;

            case 2: // SCROLLING / GAUGE
            {
                this.tickAll(delta);

                int offset = gauge.advance(delta);
                // An offset of 0 returns before both the move and the end check, so the scroll can
                // only finish on a frame that moved.
                if (offset == 0) {
                    return;
                }

                // Shift all HUD elements by the offset
                scroller.translate(0, offset);
                this.timer.translate(0, offset);
                this.timerBar.translate(0, offset);
                this.background1.translate(0, offset);
                this.frame2.translate(0, offset);
                this.background3.translate(0, offset);
                this.frame4.translate(0, offset);
                this.background5.translate(0, offset);

                // A crosshair at y 40 with height 20 gives -60, so scrolling continues until the
                // scroller's y is -60 or less.
                int targetY = -(GameScene.crosshair.getY() + GameScene.crosshair.getHeight());

                if (scroller.getY() <= targetY) {
                    if (timerBar.getVolume() > 0) {
                        setState(3);
                    } else {
                        setState(7);
                    }
                }
            } break;

            case 5: // TRANSITION / INTRO
                this.tickAll(delta);
                timeLeft -= delta;

                // Round number first
                if (timeLeft <= 5000) {
                    // Called on every frame; once timeLeft is 2500 or less, the second call below
                    // replaces this text in the same frame.
                    showMessage(
                        GameMIDlet.getString(32) + String.valueOf(round)
                    );
                }

                // then the target percentage
                if (timeLeft <= 2500) {
                    showMessage(
                        GameMIDlet.getString(70) + " " +
                        this.computeRoundScore() + "%"
                    );
                }

                // End transition
                if (timeLeft <= 0) {
                    // Stats are cleared so the new round's percentage starts fresh, and
                    // Delay.cancel runs before setState(0), whose startMusic starts a track only
                    // when Delay is inactive.
                    stats.reset();
                    Delay.cancel();
                    setState(0);
                }
                break;

            case 6: // SLOT FLASH / HIGHLIGHT
                // Counts upward here because setState(6) set timeLeft to 0.
                timeLeft += delta;
                colorTicks += delta;

                if (colorTicks >= 250) {
                    colorTicks %= 250;

                    // cycle the highlighted slot
                    switch (activeSlot) {
                        // Starting from none the highlight visits 3, 1, 0, 2 and repeats: bottom,
                        // left, top, right, one step every 250 ms.
                        case -1: activeSlot = 3; break;
                        case  0: activeSlot = 2; break;
                        case  1: activeSlot = 0; break;
                        case  2: activeSlot = 3; break;
                        case  3: activeSlot = 1; break;
                        default: break;
                    }
                }

                // setState(5) also releases the pointer, which clears the zone this cycle
                // highlighted.
                if (timeLeft >= 3200) {
                    setState(5);
                }
                break;

            case 7: // LOSE
                this.tickAll(delta);
                // A key press once timeLeft is 2500 or less zeroes it (see handleKey) and ends
                // this wait early.
                timeLeft -= delta;

                if (timeLeft <= 0) {
                    // A nonzero checkRecord result goes to state 8; otherwise finishGame is called
                    // directly.
                    if (GameMIDlet.checkRecord(getScore()) != 0) {
                        setState(8); // NEW_RECORD
                    } else {
                        GameMIDlet.finishGame(getScore());
                    }
                }
                break;

            case 8: // RECORD
                this.tickAll(delta);
                // Shows the record message for 5000 ms, shortened the same way by a key press,
                // before finishGame with the same score.
                timeLeft -= delta;

                if (timeLeft <= 0) {
                    GameMIDlet.finishGame(getScore());
                }
                break;

            default:
                break;
        }
    }

    
    public static void setMessageCode(byte value) {
        messageCode = value;
    }

    
    /**
     * Zones are drawn after the superclass paint, so the outline lies over everything else.
     */
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        paintSlots(graphics);
    }

    
    private final void tickAll(int delta) {
        super.update(delta);
        if (this.flashTimer > 0) {
            this.flashTimer -= delta;
            if (this.flashTimer <= 0) {
                this.clearButtons();
            }
        }

    }

    
    /**
     * Only zones 0 to 3 have timers, so with -1 or 4 active nothing changes; a timer at -1 reloads
     * on the first tick, giving a newly highlighted zone its 100 ms period at once.
     */
    private final void tickSlots(int delta) {
        if (activeSlot != slotNone && activeSlot >= slot0 && activeSlot <= slot3) {

            // consume time
            slotTimers[activeSlot] -= delta;

            // when the timer expires, advance the color
            if (slotTimers[activeSlot] <= 0) {
                slotTimers[activeSlot] = slotDuration;
                // Each reload steps colorIndex through 0..5, so the outline changes shade every
                // 100 ms.
                colorIndex = (byte)((colorIndex + 1) % maxSlots);
            }
        }
    }

    
    /**
     * Every change hides the message, clears stateTicks and sets timeLeft to 5000 before the
     * per-state setup; only cases 0, 1 and 2 reach the previousState update, the rest return
     * first.
     */
    public final synchronized void setState(int value) {
        byte from = state;
        state = (byte)value;

        timeLeft = 5000;
        this.messageLabel.setVisible(false);
        stateTicks = 0;

        switch (value) {
            case 3:
                Delay.schedule(3);
                GameMIDlet.runSafely(38);
                return;

            case 5:
                // Releasing the pointer clears the zone and sends GameScene a cancelSelection(0)
                // before the intro.
                onPointerReleased(0, 0);
                if (round > 1) {
                    Delay.schedule(5);
                }
                timeLeft = 5000;
                return;

            case 6:
                // State 6 measures elapsed time upward from 0 instead of counting down.
                timeLeft = 0;
                showMessage(GameMIDlet.getString(38));
                return;

            case 7:
                // The sprite stays paused until the next startRound unpauses it.
                sprite.setPaused(true);
                timeLeft = 5000;
                showMessage(GameMIDlet.getString(31));
                Delay.schedule(4);
                return;

            case 8:
                if (messageCode == 1) {
                    showMessage(GameMIDlet.getString(7));
                } else if (messageCode == 2) {
                    showMessage(GameMIDlet.getString(68));
                } else if (messageCode == 3) {
                    showMessage(GameMIDlet.getString(69));
                }

                // Read once: a later state 8 shows no message unless setMessageCode runs again.
                messageCode = 0;
                timeLeft = 5000;
                return;

            case 1:
            case 2:
                break;

            case 0:
                // Round 3 with bonus 2 gives 5, so Dice.ratio receives 500 and 20, and its result
                // goes to Dice.mix with 57671 and 76677.
                short cappedRound = (short) Math.min(round + bonus, 20);
                tempo = Dice.mix(
                    57671,
                    76677,
                    Dice.ratio((int)cappedRound * 100, 20)
                );

                // An exception from setProgress is printed and dropped, so the music choice and
                // startMusic below still run.
                try {
                    // An exception here is printed and dropped.
                    scroller.setProgress(cappedRound);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Round 1 gives track 1 or 2 and round 2 gives 7 or 8; any other selection keeps
                // the current musicId.
                switch (CharacterSelectScreen.getSelected()) {
                    case 0:
                        musicId = (byte)(
                            this.getRound() % 2 == 1 ? 1 : 7
                        );
                        break;

                    case 1:
                        musicId = (byte)(
                            this.getRound() % 2 == 1 ? 2 : 8
                        );
                        break;
                }

                // Must follow the tempo and musicId assignments, because startMusic passes
                // both to Delay.start.
                startMusic();

                // Both branches save from as previousState; phase 1 also clears paused.
                switch (phase) {
                    case 1:
                        paused = false;
                        previousState = from;
                        return;

                    default:
                        previousState = from;
                        return;
                }

            default:
                return;
        }

        previousState = from;
    }
    

    
    /**
     * Only the active zone is drawn, as an outline (force false).
     */
    private final void paintSlots(Graphics graphics) {
        if (this.hasPointerEvents) {
            this.paintSlot(graphics, activeSlot, false);
        }

    }

    
    /**
     * Presses are ignored; a zone is chosen only by onPointerDragged, and onPointerReleased clears
     * it.
     */
    public final void onPointerPressed(int x, int y) {
    }

    
    /**
     * Splits the area below the scroller into four triangles meeting at (centerX, mid): 0 top, 1
     * left, 2 right, 3 bottom.
     */
    private final byte getZone(int x, int y) {
        int top = this.scroller.getY() + this.scroller.getHeight();
        int mid = top + (Config.screenHeight - top >> 1);
        // Compares the vertical distances y and H - y with the horizontal ones x and W - x scaled
        // by H/W, each pair reduced by Dice.minOf; taking the smaller of each pair, (20, 300) on a
        // 240x320 screen gives 20 against 20 * 320 / 240 = 26, so diagonal is true.
        boolean diagonal = Dice.minOf(y, Config.screenHeight - y) <= Dice.minOf(x, Config.screenWidth - x) * Config.screenHeight / Config.screenWidth;

        // A diagonal point is top (0) above mid and bottom (3) below it, otherwise the side's own
        // zone; with scroller bottom at 100 and centerX 120, mid is 210 and (20, 300) becomes zone
        // 3.
        if (x < Config.centerX) {
            if (y > mid) {
                return (byte)(diagonal ? 3 : 1);
            } else {
                return (byte)(diagonal ? 0 : 1);
            }
        } else if (y > mid) {
            return (byte)(diagonal ? 3 : 2);
        } else {
            return (byte)(diagonal ? 0 : 2);
        }
    }

    
    private final byte getZoneSafe(int x, int y) {
        return this.getZone(x, y);
    }

    
    /**
     * Only states 0 and 5 react; every drag event re-selects a zone and taps again, even when the
     * zone has not changed.
     */
    public final void onPointerDragged(int x, int y) {
        switch (this.state) {
            case 0:
            case 5:
                this.started = true;
                this.setSlot(this.getZoneSafe(x, y));
                break;
        }
    }

    
    /**
     * Clears every zone timer, then arms the chosen zone; zone n of 0..3 taps '2' + 2n, so top,
     * left, right and bottom send '2', '4', '6' and '8', the codes handleKey sends for up, left,
     * right and down.
     */
    private final void setSlot(byte slot) {
    	this.activeSlot = slot;

        int offset;
        for(offset = 0; offset < this.slotTimers.length; ++offset) {
            this.slotTimers[offset] = -1;
        }

        switch (this.activeSlot) {
            case 0:
            case 1:
            case 2:
            case 3:
                this.colorIndex = 0;
                // A timer of 6 makes the outline visible at once, and tickSlots reloads it to 100
                // after about 6 ms.
                this.slotTimers[this.activeSlot] = 6;
                offset = 2 * (this.activeSlot - 0);
                scroller.tap('2' + offset);
                break;
            case 4:
                // Zone 4 sends '*' without arming a timer, so no outline is drawn; getZone itself
                // never returns 4.
                scroller.tap('*');
        }

    }

    
    /**
     * Draws the zone's triangle between two screen corners and (centerX, mid), outlined when force
     * is false and filled otherwise; -1, 4 or a zone whose timer is below 0 draws nothing.
     */
    private final void paintSlot(Graphics graphics, byte slot, boolean force) {
        int top = scroller.getY() + scroller.getHeight();
        // mid is halfway between the scroller's bottom and the screen bottom, the same split
        // getZone uses.
        int mid = top + (Config.screenHeight - top >> 1);

        switch (slot) {
            case 0: // TOP
                if (slotTimers[slot] < 0) break;
                graphics.setColor(slotColors[slot][colorIndex]);

                if (!force) {
                    drawOutline(
                        graphics,
                        0, top,
                        Config.screenWidth, top,
                        Config.centerX, mid,
                        3
                    );
                } else {
                    graphics.fillTriangle(
                        0, top,
                        Config.screenWidth, top,
                        Config.centerX, mid
                    );
                }
                break;

            case 1: // LEFT
                if (slotTimers[slot] < 0) break;
                graphics.setColor(slotColors[slot][colorIndex]);

                if (!force) {
                    drawOutline(
                        graphics,
                        0, top,
                        0, Config.screenHeight,
                        Config.centerX, mid,
                        3
                    );
                } else {
                    graphics.fillTriangle(
                        0, top,
                        0, Config.screenHeight,
                        Config.centerX, mid
                    );
                }
                break;

            case 2: // RIGHT
                if (slotTimers[slot] < 0) break;
                graphics.setColor(slotColors[slot][colorIndex]);

                if (!force) {
                    drawOutline(
                        graphics,
                        Config.screenWidth, top,
                        Config.screenWidth, Config.screenHeight,
                        Config.centerX, mid,
                        3
                    );
                } else {
                    graphics.fillTriangle(
                        Config.screenWidth, top,
                        Config.screenWidth, Config.screenHeight,
                        Config.centerX, mid
                    );
                }
                break;

            case 3: // BOTTOM
                if (slotTimers[slot] < 0) break;
                graphics.setColor(slotColors[slot][colorIndex]);

                if (!force) {
                    drawOutline(
                        graphics,
                        0, Config.screenHeight,
                        Config.screenWidth, Config.screenHeight,
                        Config.centerX, mid,
                        3
                    );
                } else {
                    graphics.fillTriangle(
                        0, Config.screenHeight,
                        Config.screenWidth, Config.screenHeight,
                        Config.centerX, mid
                    );
                }
                break;
        }
    }


    
    /**
     * Draws the three edges a-b, b-c and c-a, each with width lines.
     */
    private final void drawOutline(
            Graphics graphics,
            int aX, int aY,
            int bX, int bY,
            int cX, int cY,
            int width) {

        drawHatch(graphics, aX, aY, bX, bY, width);
        drawHatch(graphics, bX, bY, cX, cY, width);
        drawHatch(graphics, cX, cY, aX, aY, width);
    }



    
    private final void drawHatch(
            Graphics graphics,
            int sx,
            int sy,
            int ex,
            int ey,
            int lines) {

        for (int i = 0; i < lines; ++i) {

            // odd lines are shifted to the left
            int offset = (i + 1) >> 1;
            // i = 0, 1, 2, 3 give offsets 0, -1, 0, -2, so with 3 lines an edge is drawn in place,
            // 1 px to the left, then in place again.
            offset *= -(i & 1);

            graphics.drawLine(
                sx + offset,
                sy,
                ex + offset,
                ey
            );
        }
    }


    
    /**
     * Clears the zone and every timer so paintSlot draws nothing, and cancels GameScene's
     * selection with code 0; setState(5) calls this too.
     */
    public final void onPointerReleased(int x, int y) {
        this.activeSlot = -1;

        int i;
        for(i = 0; i < this.slotTimers.length; ++i) {
            this.slotTimers[i] = -1;
        }

        this.scroller.cancelSelection(0);
    }

    
    public final GameScene getGameScene() {
        return this.scroller;
    }

    
    /**
     * amount 0..3 adds 4 - amount and 4 or more adds nothing; the step needed is multiplier + 3,
     * so at multiplier 1 two hits with amount 0 reach 8, which passes 4, leaving 4 and raising the
     * multiplier to 2.
     */
    private final void addProgress(byte amount) {
        if (multiplier < 999) {
            byte gain = (byte)(4 - amount);
            if (gain > 0) {
                progress += gain;
                int required = computeStep(4, 1, multiplier);

                if (progress > required) {
                    progress -= required;
                    setMultiplier(multiplier + 1);
                }
            }
        }
    }

    
    /**
     * Linear step: base plus growth for each index above 1, so computeStep(4, 1, 3) is 6.
     */
    private final int computeStep(int base, int growth, int index) {
        return base + (index - 1) * growth;
    }
    
    /**
     * Values of 1 or less reset to 1 and hide the label; larger values are capped at 999, and the
     * label text is rebuilt only when the value changes, so 12 shows as 12x.
     */
    public final void setMultiplier(int value) {
        if (value <= 1) {
            multiplier = 1;
            multiplierLabel.setVisible(false);
        } else {
            if (value > 999) {
                value = 999;
            }
            if (multiplier != value) {
                multiplier = (short) value;
                multiplierLabel.setVisible(true);
                multiplierLabel.setText(
                    new StringBuffer()
                        .append(multiplier)
                        .append("x")
                        .toString()
                );
            }
        }
    }

    
    /**
     * Shows one of the six labels for 500 ms; an index outside 0..5 hides all of them but still
     * restarts the timer.
     */
    private final void showButton(byte index) {
        this.clearButtons();
        this.flashTimer = 500;
        switch (index) {
            case 0:
                this.buttonUp.setVisible(true);
                break;
            case 1:
                this.buttonRight.setVisible(true);
                break;
            case 2:
                this.buttonDown.setVisible(true);
                break;
            case 3:
                this.buttonLeft.setVisible(true);
                break;
            case 4:
                this.buttonFire.setVisible(true);
                break;
            case 5:
                this.buttonPause.setVisible(true);
        }

    }

    
    private final void clearButtons() {
        this.buttonUp.setVisible(false);
        this.buttonRight.setVisible(false);
        this.buttonDown.setVisible(false);
        this.buttonLeft.setVisible(false);
        this.buttonFire.setVisible(false);
        this.buttonPause.setVisible(false);
    }

    
    /**
     * Lays out the HUD strip left to right: background1, frame2, background3 pulled 6 px back over
     * frame2, frame4, then background5 1 px up, with the scroller 6 px over background3's bottom.
     * The branches differ in frame4's width and in the multiplier and button offsets.
     */
    public final void sizeChanged(int width, int height) {
        super.setSizeValues(width, height);
        this.timerBar.setSize(this.display.width, this.display.height);
        this.buttonGroup.setSizeValues(width, height);

        // Equal width and height take this portrait branch.
        if (width <= height) { // Portrait orientation
            final int BASE_WIDTH = 320;

            this.background3.setSize(this.background3.getSize());
            final int MARGIN = 9;

            this.frame2.setSizeValues(
                this.timer.getWidth() - 6,
                this.frame2.getHeight()
            );
            this.frame2.setPosition(this.background1.getX() + this.background1.getWidth(), 0);

            // A 240 px wide screen gives frame4 69 px here and 60 px in the landscape branch.
            this.frame4.setSizeValues(
                Config.screenWidth / 4 + MARGIN,
                this.frame4.getHeight()
            );

            this.background3.setPosition(
                this.frame2.getX() - 6 + this.frame2.getWidth(),
                0
            );

            this.frame4.setPosition(
                this.background3.getX() + this.background3.getWidth(),
                0
            );

            this.background5.setPosition(
                this.frame4.getX() + this.frame4.getWidth(),
                -1
            );

            this.scroller.setPosition(0, this.background3.getHeight() - 6);
            this.timer.setPosition(0, this.background1.getHeight() - this.timer.getHeight());

            int scrollerBottom = this.scroller.getY() + this.scroller.getHeight();

            this.bonusLabel.setPosition(
                GameScene.crosshair.getX() - GameScene.crosshair.getWidth(),
                this.frame4.getY() + this.frame4.getHeight() + 5
            );

            // Portrait leaves a 2 px gap under the scroller and puts the buttons one label height
            // lower; landscape has no gap and puts them one and a half label heights lower.
            this.multiplierLabel.setPosition(5, scrollerBottom + 2);

            int buttonOffset = this.multiplierLabel.getY() + this.multiplierLabel.getHeight();
            int buttonX = this.multiplierLabel.getX();

            // All six share one spot, since showButton shows only one at a time.
            this.buttonUp.setPosition(buttonX, buttonOffset);
            this.buttonRight.setPosition(buttonX, buttonOffset);
            this.buttonDown.setPosition(buttonX, buttonOffset);
            this.buttonLeft.setPosition(buttonX, buttonOffset);
            this.buttonFire.setPosition(buttonX, buttonOffset);
            this.buttonPause.setPosition(buttonX, buttonOffset);
        } else { // Landscape orientation
            this.background1.setSize(this.background1.getSize());
            this.background1.setPosition(0, 0);

            this.frame2.setSizeValues(
                this.timer.getWidth() - 6,
                this.frame2.getHeight()
            );

            this.frame2.setPosition(this.background1.getX() + this.background1.getWidth(), 0);

            this.frame4.setSizeValues(Config.screenWidth / 4, this.frame4.getHeight());

            this.background3.setPosition(
                this.frame2.getX() - 6 + this.frame2.getWidth(),
                0
            );

            this.frame4.setPosition(
                this.background3.getX() + this.background3.getWidth(),
                0
            );

            this.background5.setPosition(
                this.frame4.getX() + this.frame4.getWidth(),
                -1
            );

            this.scroller.setPosition(0, this.background3.getHeight() - 6);
            this.timer.setPosition(6, this.background1.getHeight() - this.timer.getHeight());

            int scrollerBottom = this.scroller.getY() + this.scroller.getHeight();

            this.bonusLabel.setPosition(
                GameScene.crosshair.getX() - GameScene.crosshair.getWidth(),
                this.frame4.getY() + this.frame4.getHeight() + 5
            );

            this.multiplierLabel.setPosition(5, scrollerBottom);

            int buttonOffset = this.multiplierLabel.getY() + this.multiplierLabel.getHeight() * 3 / 2;
            int buttonX = this.multiplierLabel.getX();

            this.buttonUp.setPosition(buttonX, buttonOffset);
            this.buttonRight.setPosition(buttonX, buttonOffset);
            this.buttonDown.setPosition(buttonX, buttonOffset);
            this.buttonLeft.setPosition(buttonX, buttonOffset);
            this.buttonFire.setPosition(buttonX, buttonOffset);
            this.buttonPause.setPosition(buttonX, buttonOffset);
        }

        // Timer bar and label positions
        this.timer.setPosition(6, this.background1.getHeight() - this.timer.getHeight() - 8);
        this.timerBar.setPosition(1, 0);

        // The strip is placed again with the same formulas; the timer line just above overrides
        // the branch's timer spot with x 6 and 8 px higher.
        this.background1.setPosition(0, 0);
        this.frame2.setPosition(this.background1.getX() + this.background1.getWidth(), 0);
        this.background3.setPosition(this.frame2.getX() - 6 + this.frame2.getWidth(), 0);
        this.frame4.setPosition(this.background3.getX() + this.background3.getWidth(), 0);
        this.background5.setPosition(this.frame4.getX() + this.frame4.getWidth(), -1);

        // The timer bar spans from background1's left edge to background5's right edge.
        this.timerBar.setSizeValues(
            this.background5.getX() + this.background5.getWidth() - this.background1.getX(),
            this.timerBar.getHeight()
        );

        // Layout view or cemetery scene
        if (this.view != null) {
            this.view.layoutScene(width, height);
        }

        if (this.cemeteryScene != null) {
            this.cemeteryScene.layout(width, height);
        }

        // Sprite positioning
        switch (CharacterSelectScreen.getSelected()) {
            case 0: // character A
                // A square size gets the +15 landscape offset here although the branch above
                // treated it as portrait.
                if (width < height) {
                    this.sprite.setAnchoredPosition(Config.centerX, this.getHeight());
                } else {
                    this.sprite.setAnchoredPosition(Config.centerX, this.getHeight() + 15);
                }
                break;

            case 1: // character B
                // Character 1 is re-anchored at half its width on every layout and centered at
                // screenWidth / 2.
                this.sprite.setAnchorOffset(this.sprite.getWidth() / 2, this.sprite.getHeight());
                this.sprite.setAnchoredPosition(Config.screenWidth / 2, this.getHeight());
                break;
        }
    }


    
    /**
     * Adjusts the timer bar at once: 0 adds 1066 and 1 removes 2000, or 4000 once bonusTicks has
     * reached bonusLimit; other values only store.
     */
    public final void setDifficulty(int value) {
    	this.difficulty = value;
        switch (this.difficulty) {
            case 0:
                this.timerBar.adjustVolume(1066);
                break;
            case 1:
                if (this.bonusTicks >= this.bonusLimit) {
                    this.timerBar.adjustVolume(-4000);
                } else {
                    this.timerBar.adjustVolume(-2000);
                }
        }

    }

    
    /**
     * Only play and the lose and record waits react; directions and fire become tap codes '2',
     * '4', '6', '8' and '*', and raw keypad codes, '5' among them, pass through unchanged.
     */
    public final void handleKey(int keyCode) {
        switch (this.state) {
            case 0:
                switch (keyCode) {
                    case 1: // UP
                        scroller.tap(0x32); // '2'
                        break;

                    case 2: // LEFT
                        scroller.tap(0x34); // '4'
                        break;

                    case 5: // RIGHT
                        scroller.tap(0x36); // '6'
                        break;

                    case 6: // DOWN
                        scroller.tap(0x38); // '8'
                        break;

                    case 8: // FIRE
                        scroller.tap(0x2A); // '*'
                        break;

                    // raw keypad-like inputs (forward as-is)
                    case 0x32: // '2'
                    case 0x34: // '4'
                    case 0x35: // '5'
                    case 0x36: // '6'
                    case 0x38: // '8'
                    case 0x2A: // '*'
                        scroller.tap(keyCode);
                        break;

                    // system / pause keys
                    case 0xFF0002:
                    case 0xFF0003:
                    case 0xFF0005:
                        // pauseGame is called only from here, so the state it saves for resume is
                        // 0.
                        pauseGame();
                        break;

                    default:
                        break;
                }
                break;

            case 7: // LOSE
            case 8: // NEW_RECORD
                // Once at least 2500 of the 5000 ms have gone, any key ends the wait.
                if (timeLeft <= 0x9C4) { // 2500ms
                    timeLeft = 0;
                }
                break;

            default:
                break;
        }
    }

    
    /**
     * Forwards the released code itself, so a game-action release passes 1, 2, 5, 6 or 8 rather
     * than the tap code its press sent; '5' is not listed, so its release is not forwarded.
     */
    public final void handleKeyRelease(int keyCode) {
        switch (this.state) {
            case 0:
                switch (keyCode) {
                    case 1: // UP
                    case 2: // LEFT
                    case 5: // RIGHT
                    case 6: // DOWN
                    case 8: // FIRE

                    // raw keypad inputs
                    case 0x32: // '2'
                    case 0x34: // '4'
                    case 0x36: // '6'
                    case 0x38: // '8'

                    case 0x2A: // '*'
                        scroller.cancelSelection(keyCode);
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Hiding during play makes the same runSafely(17) call as pauseGame but leaves the state at 0.
     */
    public final void onHide() {
        switch (this.state) {
            case 0: // Normal
                GameMIDlet.runSafely(17);
                break;
        }
    }

    public final void onShow() {
    }

    /**
     * Re-lays out only when the size actually changes.
     */
    public final void setSize(int width, int height) {
        if (width != this.getWidth() || height != this.getHeight()) {
            this.sizeChanged(width, height);
        }
    }

    // Accessors for GameStateHandler, MenuKeyListener and TimerListener.
    static byte getState(GameScreen game) { return game.state; }
    static byte getPhase(GameScreen game) { return game.phase; }
    static void setPhase(GameScreen game, byte value) { game.phase = value; }
    static void setStateTicks(GameScreen game, int value) { game.stateTicks = value; }
    static AnimatedSprite getSprite(GameScreen game) { return game.sprite; }
    static byte getPendingSequence(GameScreen game) { return game.pendingSequence; }
    static void setPendingSequence(GameScreen game, byte value) { game.pendingSequence = value; }
    static byte getLastLevel(GameScreen game) { return game.lastLevel; }
    static void setLastLevel(GameScreen game, byte value) { game.lastLevel = value; }
    static void addProgress(GameScreen game, byte level) { game.addProgress(level); }
    static void showButton(GameScreen game, byte index) { game.showButton(index); }
    static TextLine getBonusLabel(GameScreen game) { return game.bonusLabel; }
    static short getCombo(GameScreen game) { return game.combo; }
    static void setCombo(GameScreen game, short value) { game.combo = value; }
    static void setProgress(GameScreen game, short value) { game.progress = value; }
    static void addHit(GameScreen game) { game.hitCount++; }
    static void incrementCombo(GameScreen game) { game.combo++; }
    static void clearButtons(GameScreen game) { game.clearButtons(); }
    static TextLine getMultiplierLabel(GameScreen game) { return game.multiplierLabel; }
    static void setStarted(GameScreen game, boolean value) { game.started = value; }
    static short getMultiplier(GameScreen game) { return game.multiplier; }
    static ScoreCounter getScoreCounter(GameScreen game) { return game.timer; }
    static boolean hasPointerEvents(GameScreen game) { return game.hasPointerEvents; }
    /**
     * Returns the live array, so a caller's writes change what tickSlots and paintSlot see.
     */
    static short[] getSlotTimers(GameScreen game) { return game.slotTimers; }
}
