package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts core.GameMIDlet in MicroEmulator's headless launcher, in this JVM, and drives it with the
 * phone's keys. The game's classes live in the emulator's MIDlet class loader, so its state is
 * read by reflection. Record stores are files under a home folder of the test run, kept across
 * restarts until wipe().
 */
final class Phone {

	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static final File HOME = new File("target/phone-home");

	static {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", HOME.getAbsolutePath());
	}

	private static MIDlet midlet;

	private Phone() {
	}

	/**
	 * Deletes the saved record stores.
	 */
	static void wipe() {
		delete(HOME);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/**
	 * Starts the MIDlet and waits for its first screen, the language menu.
	 */
	static void start() throws Exception {
		start("game.jad");
	}

	/**
	 * Starts the MIDlet with the settings of the given JAD.
	 */
	static void start(String jad) throws Exception {
		stop();
		Headless.main(new String[]{"--quiet", "--rms", "file", "--resizableDevice", "240", "320",
			"--propertiesjad", jad, "core.GameMIDlet"});
		long end = System.currentTimeMillis() + 20000;
		while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == midlet) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the MIDlet did not start");
			}
			Thread.sleep(20);
		}
		midlet = MIDletBridge.getCurrentMIDlet();
		await(0x1b);
	}

	/**
	 * Ends the running MIDlet as the exit items do.
	 */
	static void stop() throws Exception {
		if (midlet != null && instance() != null) {
			call("unnamed.GameBase", "exitGame");
		}
	}

	static Object instance() throws Exception {
		return get("unnamed.GameBase", "instance");
	}

	static Class<?> type(String name) throws Exception {
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	static Object get(String className, String field) throws Exception {
		return get(type(className), null, field);
	}

	static Object get(Object target, String field) throws Exception {
		return get(target.getClass(), target, field);
	}

	private static Object get(Class<?> c, Object target, String field) throws Exception {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(field);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(field);
	}

	static Object call(String className, String method, Object... args) throws Exception {
		return invoke(type(className), null, method, args);
	}

	/**
	 * Calls a method of a game object (declared in its class or a superclass; a static one takes
	 * no notice of the object), under the game's lock.
	 */
	static Object invoke(Object target, String method, Object... args) throws Exception {
		return invoke(target.getClass(), target, method, args);
	}

	private static Object invoke(Class<?> type, Object target, String method, Object... args) throws Exception {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					// a method handle: repeated Method.invoke makes the JDK define an accessor class
					// in the MIDlet's class loader, which that loader refuses
					synchronized (type("unnamed.GameBase")) {
						try {
							MethodHandle h = MethodHandles.lookup().unreflect(m);
							return (Modifier.isStatic(m.getModifiers()) ? h : h.bindTo(target)).invokeWithArguments(args);
						} catch (Exception | Error e) {
							throw e;
						} catch (Throwable t) {
							throw new RuntimeException(t);
						}
					}
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls until the check holds, for up to 20 s.
	 */
	static void until(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(running() ? what + "; state " + Integer.toHexString(state()) : what);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * The text of a label (char[] or String field "text"), or null.
	 */
	static String text(Object label) throws Exception {
		Object t = get(label, "text");
		return t instanceof char[] ? new String((char[]) t) : (String) t;
	}

	static String string(int id) throws Exception {
		return ((String[]) get("unnamed.GameBase", "strings"))[id];
	}

	/**
	 * The selected item of the menu shown.
	 */
	static int selected() throws Exception {
		return ((Integer) get(screen(), "selectedIndex")).intValue();
	}

	/**
	 * Starts the program (with a clean store when wipe) and goes in English through the sound
	 * prompt (sound on), the intro and the title to the main menu.
	 */
	static void toMainMenu(String jad, boolean wipe) throws Exception {
		if (wipe) {
			wipe();
		}
		start(jad);
		answerPrompts();
		key(SELECT);
		toTitleEnd();
		key(SELECT);
		await(0x06);
	}

	/**
	 * From a clean start in English through the sound prompt (sound on) to the intro.
	 */
	static void toIntro() throws Exception {
		wipe();
		start();
		answerPrompts();
	}

	/**
	 * English on the language menu, sound on at the sound prompt.
	 */
	private static void answerPrompts() throws Exception {
		key(SOFT_LEFT);
		await(0x01);
		key(SOFT_LEFT);
		await(0x03);
	}

	/**
	 * Waits for the title animation to reach its last stage, where a key goes on.
	 */
	static void toTitleEnd() throws Exception {
		await(0x05);
		until("title animation", () -> ((Byte) get(screen(), "stage")) == 4);
	}

	/**
	 * The state GameMIDlet last showed (GameBase.lastResult).
	 */
	static int state() throws Exception {
		return ((Byte) get("unnamed.GameBase", "lastResult")).intValue();
	}

	/**
	 * Waits until the state is shown and its panel has finished opening.
	 */
	static void await(int state) throws Exception {
		until("state " + Integer.toHexString(state) + " not reached", () -> state() == state && settled());
	}

	private static boolean settled() throws Exception {
		Object manager = get("core.GameMIDlet", "screenManager");
		return ((Byte) get(manager, "state")).intValue() == 2 && get(manager, "pendingScreen") == null;
	}

	/**
	 * The node the screen manager shows.
	 */
	static Object screen() throws Exception {
		return get(get("core.GameMIDlet", "screenManager"), "currentScreen");
	}

	static boolean running() throws Exception {
		return midlet != null && instance() != null;
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/**
	 * Presses and releases a key; the game sees it as the phone delivers it.
	 */
	static void key(int code) throws Exception {
		DisplayAccess display = display();
		display.keyPressed(code);
		display.keyReleased(code);
		Thread.sleep(60);
	}

	static void keys(int... codes) throws Exception {
		for (int code : codes) {
			key(code);
		}
	}

	static void tap(int x, int y) throws Exception {
		DisplayAccess display = display();
		display.pointerPressed(x, y);
		display.pointerReleased(x, y);
		Thread.sleep(60);
	}

	/**
	 * Presses a key on the game's canvas in this thread, under the game's lock, so that no frame
	 * passes between the test's last look and the key; released at once unless held.
	 */
	static void keyNow(int code, boolean hold) throws Exception {
		Object canvas = display().getCurrent();
		synchronized (type("unnamed.GameBase")) {
			invoke(canvas, "keyPressed", code);
			if (!hold) {
				invoke(canvas, "keyReleased", code);
			}
		}
	}

	static void releaseNow(int code) throws Exception {
		invoke(display().getCurrent(), "keyReleased", code);
	}

	/**
	 * Touches the game's canvas as keyNow presses a key.
	 */
	static void tapNow(int x, int y) throws Exception {
		Object canvas = display().getCurrent();
		synchronized (type("unnamed.GameBase")) {
			invoke(canvas, "pointerPressed", x, y);
			invoke(canvas, "pointerReleased", x, y);
		}
	}

	/**
	 * Presses the game's canvas, moves along the row to toX and lifts, as tapNow taps.
	 */
	static void dragNow(int x, int y, int toX) throws Exception {
		Object canvas = display().getCurrent();
		synchronized (type("unnamed.GameBase")) {
			invoke(canvas, "pointerPressed", x, y);
			invoke(canvas, "pointerDragged", toX, y);
			invoke(canvas, "pointerReleased", toX, y);
		}
	}

	/**
	 * Gives the phone a vibrator (MicroEmulator's devices have none) until the next start.
	 */
	static void vibrator() {
		final Device device = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[]{Device.class},
			(proxy, m, args) -> m.getName().equals("vibrate") ? Boolean.TRUE : m.invoke(device, args)));
	}

	/**
	 * Paints the current canvas into an image.
	 */
	static BufferedImage screenshot() throws Exception {
		J2SEMutableImage image = new J2SEMutableImage(240, 320);
		display().paint(image.getGraphics());
		return (BufferedImage) image.getImage();
	}
}
