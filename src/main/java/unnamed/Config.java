/*
 * Sets up a full-screen canvas and keeps the screen metrics in static fields. It turns device key
 * codes into game codes and passes input to the static key, pointer and draw handlers. A loop
 * thread ticks the current screen and the soft keys, then repaints them, about every 40 ms. Ticks,
 * painting, input, visibility and size changes all lock the GameBase class, so none of them
 * overlap. create must come before start or detectPlatform, and release ends the loop after the
 * frame it is running.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: holds the screen metrics, translates keys, and runs the loop that ticks
 * and paints the current screen. Ticks, input and painting share one lock, the GameBase class,
 * which runSafely also takes.
 */
public class Config extends Canvas implements Runnable {

	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int halfScreenWidth;
	public static int halfScreenHeight;
	public static int marginX;
	public static int marginY;
	public static int stripWidth;
	public static int limitA;
	public static int limitB;

	/**
	 * Device key code to game key code, consulted before any other translation.
	 */
	public static final Hashtable keyMap = new Hashtable();

	private static Config instance;
	private static KeyHandler keyHandler;
	private static Drawable drawable;
	private static PointerListener pointerListener;

	private final SoftKeyLabel[] softKeys = new SoftKeyLabel[3];
	private Node screen;
	private int clearColor = -1;
	private boolean running;

	private Config() {
		// Full-screen mode is set before reading the size, so getWidth and getHeight give the
		// full-screen size; sizeChanged updates the metrics again later.
		setFullScreenMode(true);
		setMetrics(getWidth(), getHeight());
	}

	public static Config create(short appId) {
		instance = new Config();
		return instance;
	}

	/**
	 * Motorola phones give their soft keys the codes -21 and -22.
	 */
	public static byte detectPlatform() {
		// If create has not run, or getKeyName rejects a code the device lacks, the exception is
		// caught and the result is platform 0.
		try {
			if (instance.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
				return 2;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	private static void setMetrics(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		// Every centre and margin is half the size, and every width limit is the full width. For
		// example, 240x320 gives 120 across, halfScreenHeight and marginY 160, and stripWidth,
		// limitA and limitB 240.
		centerX = halfScreenWidth = marginX = width >> 1;
		halfScreenHeight = marginY = height >> 1;
		stripWidth = limitA = limitB = width;
		Node.display.set(0, 0, width, height);
	}

	public static Config getCanvas() {
		return instance;
	}

	public static void setKeyHandler(KeyHandler handler) {
		keyHandler = handler;
	}

	public static void setDrawable(Drawable listener) {
		drawable = listener;
	}

	public static void setPointerListener(PointerListener listener) {
		pointerListener = listener;
	}

	public static void clearKeyMap() {
		keyMap.clear();
	}

	public final void start() {
		javax.microedition.lcdui.Display.getDisplay(GameBase.getInstance()).setCurrent(this);
		running = true;
		new Thread(this).start();
	}

	public final void release() {
		running = false;
		// Once screen is null, a paint still in flight draws only the soft keys.
		screen = null;
		keyHandler = null;
		drawable = null;
		pointerListener = null;
	}

	public final void setScreen(Node screen) {
		setScreen(screen, true);
	}

	public final void setScreen(Node screen, boolean flag) {
		this.screen = screen;
	}

	public final void setSoftKey(int slot, SoftKeyLabel label) {
		softKeys[slot] = label;
	}

	/**
	 * A negative colour leaves the previous frame under the screen.
	 */
	public final void setClearColor(int color) {
		clearColor = color;
	}

	public final void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			// elapsed is the real time since the last tick, so a slow frame gives the screen a
			// bigger step instead of slowing the game.
			int elapsed = (int) (now - last);
			last = now;
			synchronized (GameBase.class) {
				if (screen instanceof Tickable) {
					((Tickable) screen).update(elapsed);
				}
				for (int i = 0; i < softKeys.length; ++i) {
					if (softKeys[i] != null) {
						softKeys[i].update(elapsed);
					}
				}
			}
			// This is outside the lock because paint takes the lock on the event thread. If
			// serviceRepaints waited for paint while holding the lock, the two threads would
			// deadlock.
			repaint();
			serviceRepaints();
			try {
				// Each frame takes about 40 ms and sleeps at least 5 ms. If the work took 12 ms,
				// it sleeps 28 ms; if it took 60 ms, it sleeps 5 ms.
				Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - now)));
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void paint(Graphics g) {
		synchronized (GameBase.class) {
			if (clearColor >= 0) {
				g.setColor(clearColor);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
			// The clip is reset to the stored metrics before each paint, so any clip left by an
			// earlier paint is cleared.
			g.setClip(0, 0, screenWidth, screenHeight);
			if (screen != null) {
				screen.paint(g);
			}
			for (int i = 0; i < softKeys.length; ++i) {
				if (softKeys[i] != null) {
					softKeys[i].paint(g);
				}
			}
		}
	}

	/**
	 * Soft keys become 0xFF0001 (left), 0xFF0002 (right), 0xFF0003 (clear), 0xFF0004 (centre) and
	 * 0xFF0005 (back); digits, '*' and '#' stay as they are; other keys become game actions.
	 */
	public final int translate(int key) {
		// keyMap is checked first, so an entry there overrides even the soft-key codes below.
		Object mapped = keyMap.get(new Integer(key));
		if (mapped != null) {
			return ((Integer) mapped).intValue();
		}
		switch (key) {
			case -6:
			case -21:
				return 0xFF0001;
			case -7:
			case -22:
				return 0xFF0002;
			case -8:
				return 0xFF0003;
			case -23:
				return 0xFF0004;
			case -11:
				return 0xFF0005;
		}
		// Digits are returned before getGameAction, because phones often map 2, 4, 6 and 8 to
		// directions. BaseMenu, for example, reads 50 and 56 apart from the direction codes 1 and
		// 6.
		if ((key >= '0' && key <= '9') || key == '*' || key == '#') {
			return key;
		}
		int action = 0;
		try {
			action = getGameAction(key);
		} catch (Exception e) {
		}
		// getGameAction can throw on a code it does not know. Such a key, or one with no action,
		// keeps its raw code.
		return action != 0 ? action : key;
	}

	protected final void keyPressed(int key) {
		synchronized (GameBase.class) {
			if (keyHandler != null) {
				keyHandler.handleKey(translate(key));
			}
		}
	}

	protected final void keyReleased(int key) {
		synchronized (GameBase.class) {
			if (keyHandler != null) {
				keyHandler.handleKeyRelease(translate(key));
			}
		}
	}

	/**
	 * A press is also the first point of a drag, so screens that act on drags take taps too.
	 */
	protected final void pointerPressed(int x, int y) {
		synchronized (GameBase.class) {
			PointerListener listener = pointerListener;
			if (listener != null) {
				listener.onPointerPressed(x, y);
				listener.onPointerDragged(x, y);
			}
		}
	}

	protected final void pointerDragged(int x, int y) {
		synchronized (GameBase.class) {
			if (pointerListener != null) {
				pointerListener.onPointerDragged(x, y);
			}
		}
	}

	protected final void pointerReleased(int x, int y) {
		synchronized (GameBase.class) {
			if (pointerListener != null) {
				pointerListener.onPointerReleased(x, y);
			}
		}
	}

	public final void showNotify() {
		synchronized (GameBase.class) {
			if (drawable != null) {
				drawable.onShow();
			}
		}
	}

	public final void hideNotify() {
		synchronized (GameBase.class) {
			if (drawable != null) {
				drawable.onHide();
			}
		}
	}

	protected final void sizeChanged(int width, int height) {
		synchronized (GameBase.class) {
			setMetrics(width, height);
			if (drawable != null) {
				drawable.setSize(width, height);
			}
		}
	}
}
