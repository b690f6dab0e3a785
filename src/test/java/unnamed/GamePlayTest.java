package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The game as a player meets it, from the program's start: hub, character select, customization,
 * difficulty, rounds, pause, results, game over and records. Lane time is fast-forwarded through
 * GameScreen.update (the clock of a frame) to bring boards to the aim before their key.
 */
public class GamePlayTest {

	@AfterClass
	public static void stop() throws Exception {
		Phone.stop();
	}

	static int num(Object o, String field) throws Exception {
		return ((Number) Phone.get(o, field)).intValue();
	}

	static boolean is(Object o, String field) throws Exception {
		return ((Boolean) Phone.get(o, field)).booleanValue();
	}

	static Object game() throws Exception {
		return Phone.get(Phone.instance(), "game");
	}

	static void waitFor(Object o, String field, int low, int high) throws Exception {
		Phone.until(field + " stays out of " + low + ".." + high, () -> num(o, field) >= low && num(o, field) <= high);
	}

	/**
	 * Waits for the state as Phone.await does, skipping the panel's opening and closing with a key
	 * (one that the screens ignore), as a player may.
	 */
	static void await(int state) throws Exception {
		Object manager = Phone.get("core.GameMIDlet", "screenManager");
		for (long end = System.currentTimeMillis() + 20000; Phone.state() != state || num(manager, "state") != 2
			|| Phone.get(manager, "pendingScreen") != null;) {
			assertTrue("state " + Integer.toHexString(state) + " not reached; at " + Integer.toHexString(Phone.state()),
				System.currentTimeMillis() < end);
			if (Phone.state() == state && num(manager, "state") != 2) {
				Phone.keyNow('#', false);
			}
			Thread.sleep(10);
		}
	}

	/**
	 * Keys pressed and released on the canvas at once (Phone.keyNow), so that their effect can be
	 * checked right after.
	 */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			Phone.keyNow(key, false);
		}
	}

	static void go(int key, int state) throws Exception {
		press(key);
		await(state);
	}

	/**
	 * The main menu, reached from the program's start (kept when the program already shows it).
	 */
	static void menu(boolean clean) throws Exception {
		if (!clean && Phone.running() && Phone.state() == 0x06) {
			return;
		}
		if (clean) {
			Phone.stop();
			Phone.wipe();
		}
		Phone.start();
		go(Phone.SOFT_LEFT, 0x01);
		go(Phone.SOFT_LEFT, 0x03);
		go(Phone.SELECT, 0x05);
		waitFor(Phone.screen(), "stage", 4, 4);
		go(Phone.SELECT, 0x06);
	}

	/**
	 * From the main menu through hub, character select and customization to the difficulty menu.
	 */
	static void difficultyMenu(int dancer) throws Exception {
		select(dancer);
		go(Phone.SOFT_LEFT, 0x1a);
		go(Phone.SOFT_LEFT, 0x18);
	}

	/**
	 * From the main menu through the hub to character select, the given dancer (0 or 1) shown.
	 */
	static void select(int dancer) throws Exception {
		go(Phone.SOFT_LEFT, 0x22);
		go(Phone.SOFT_LEFT, 0x19);
		if (selected() != dancer) {
			press(Phone.RIGHT);
		}
	}

	/**
	 * An easy game with the given dancer shown at 0x10, its round intro passed.
	 */
	static Object easyGame(int dancer) throws Exception {
		difficultyMenu(dancer);
		press(Phone.UP, Phone.SOFT_LEFT);
		await(0x10);
		Object game = game();
		skipIntro(game);
		return game;
	}

	static void skipIntro(Object game) throws Exception {
		if (num(game, "state") == 6) {
			Phone.invoke(game, "update", 3200);
		}
		if (num(game, "state") == 5) {
			Phone.invoke(game, "update", 5000);
		}
		assertEquals(0, num(game, "state"));
	}

	static Object scene(Object game) throws Exception {
		return Phone.get(game, "scroller");
	}

	static Object board(Object scene, int i) throws Exception {
		return ((Object[]) Phone.get(scene, "children"))[i];
	}

	/**
	 * The next board of kinds 5 to 24 still to be played, or null.
	 */
	static Object nextBoard(Object scene) throws Exception {
		return nextBoard(scene, 24);
	}

	/**
	 * The next board of kinds 5 to last (28 takes the special boards too) still to be played, or null.
	 */
	static Object nextBoard(Object scene, int last) throws Exception {
		for (int i = num(scene, "firstIndex"); i < num(scene, "boardCount"); i++) {
			Object b = board(scene, i);
			int kind = num(b, "state");
			if (is(b, "visible") && !is(b, "changed") && kind >= 5 && kind <= last) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Lane time passes until the board's head is dx pixels short of the aim.
	 */
	static void bring(Object game, Object board, int dx) throws Exception {
		Object scene = scene(game);
		int aim = num(Phone.get(scene, "targetRect"), "x");
		synchronized (Phone.type("unnamed.GameBase")) {
			for (int x; (x = num(Phone.invoke(board, "getBounds"), "x")) < aim - dx;) {
				int speed = (Integer) Phone.invoke(Phone.get(scene, "gauge"), "getValue");
				Phone.invoke(game, "update", Math.max(1, (aim - dx - x) * 1000 / speed));
			}
		}
	}

	static int keyOf(Object board) throws Exception {
		return '0' + 2 * (num(board, "state") / 5);
	}

	/**
	 * Presses the key when the board is dx pixels short of the aim.
	 */
	static void hit(Object game, Object board, int dx, int key) throws Exception {
		synchronized (Phone.type("unnamed.GameBase")) {
			bring(game, board, dx);
			Phone.keyNow(key, false);
		}
	}

	/**
	 * Plays the round (from its intro) with every board's key dx pixels early, to its end.
	 */
	static void playRound(Object game, int dx) throws Exception {
		synchronized (Phone.type("unnamed.GameBase")) {
			skipIntro(game);
			for (Object b; (b = nextBoard(scene(game))) != null;) {
				hit(game, b, dx, keyOf(b));
			}
			while (num(game, "state") == 0 || num(game, "state") == 2) {
				Phone.invoke(game, "update", 500);
			}
		}
	}

	static long score(Object game) throws Exception {
		return (Long) Phone.invoke(Phone.get(game, "timer"), "getValue");
	}

	@Test
	public void hubShowsThePlayerAndItsItemsLeadOn() throws Exception {
		menu(true);
		go(Phone.SOFT_LEFT, 0x22);
		assertEquals((Phone.string(0x27) + Phone.string(0x2a)).toUpperCase(), Phone.text(Phone.get(Phone.screen(), "titleItem")));
		press(Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
		await(0x06);
		go(Phone.SOFT_LEFT, 0x22);
		press(Phone.DOWN, Phone.SOFT_LEFT);
		await(0x1c);
		go(Phone.SOFT_RIGHT, 0x22);
		go(Phone.SOFT_LEFT, 0x19);
	}

	static int selected() throws Exception {
		return ((Byte) Phone.get("unnamed.CharacterSelectScreen", "selected")).intValue();
	}

	@Test
	public void characterSelectCyclesTwoDancersAndConfirms() throws Exception {
		menu(false);
		select(0);
		Object label = Phone.get(Phone.screen(), "label");
		int[] keys = {Phone.RIGHT, Phone.RIGHT, '4', Phone.LEFT};
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals(1 - i % 2, selected());
			assertEquals(Phone.string(47 + selected()), Phone.text(label));
		}
		Phone.tapNow(20, 160);
		assertEquals(1, selected());
		Phone.tapNow(220, 160);
		assertEquals(0, selected());
		// a finger pressed on the right third and moved there flips once
		Phone.dragNow(220, 160, 230);
		assertEquals(1, selected());
		go(Phone.SOFT_RIGHT, 0x06);
		select(1);
		go(Phone.SELECT, 0x1a);
	}

	static String xy(Object point) throws Exception {
		return num(point, "x") + "," + num(point, "y");
	}

	static int[] pixels(Object image) throws Exception {
		Image i = (Image) image;
		int[] rgb = new int[i.getWidth() * i.getHeight()];
		i.getRGB(rgb, 0, i.getWidth(), 0, 0, i.getWidth(), i.getHeight());
		return rgb;
	}

	@Test
	public void customizationStepsEachPartsColoursIntoTheGameSprite() throws Exception {
		menu(false);
		select(0);
		go(Phone.SOFT_LEFT, 0x1a);
		Object custom = Phone.screen();
		// each part starts with a random colour, and a step goes on from it
		int hair = num(custom, "colorA"), shirt = num(custom, "colorB");
		press(Phone.RIGHT);
		assertEquals((hair + 1) % 6, num(custom, "colorA"));
		int[] before = pixels(Phone.get(Phone.get(custom, "body"), "image"));
		// a finger pressed right of the body and moved there steps once
		Object body = Phone.get(custom, "body");
		int x = num(Phone.get(body, "position"), "x") + (Integer) Phone.invoke(body, "getWidth") + 2;
		Phone.dragNow(x, 160, x + 4);
		assertEquals((hair + 2) % 6, num(custom, "colorA"));
		assertNotEquals(before[0], pixels(Phone.get(Phone.get(custom, "body"), "image"))[0]);
		press(Phone.DOWN);
		assertEquals(1, num(custom, "selection"));
		Object cursor = Phone.get(custom, "cursor");
		assertEquals(xy(Phone.invoke(Phone.get(custom, "shirtPart"), "getAbsolutePosition")),
			xy(Phone.invoke(cursor, "getAbsolutePosition")));
		press(Phone.LEFT);
		assertEquals((shirt + 5) % 6, num(custom, "colorB"));
		assertEquals((hair + 2) % 6, num(custom, "colorA"));
		int[] chosen = pixels(Phone.get(Phone.get(custom, "body"), "image"));
		go(Phone.SOFT_LEFT, 0x18);
		press(Phone.UP, Phone.SOFT_LEFT);
		await(0x10);
		Object sprite = Phone.get(game(), "sprite");
		assertArrayEquals(chosen, pixels(((Object[]) Phone.get(sprite, "frames"))[0]));
	}

	@Test
	public void difficultySetsTheStartBonusAndLoadsTheGame() throws Exception {
		menu(false);
		difficultyMenu(0);
		press(Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
		await(0x1a);
		go(Phone.SOFT_LEFT, 0x18);
		press(Phone.DOWN, Phone.SOFT_LEFT);
		await(0x10);
		assertEquals(20, ((Byte) Phone.get("unnamed.GameScreen", "bonus")).intValue());
		Object game = game();
		assertEquals(game, Phone.screen());
		assertEquals(Integer.valueOf(1), ((java.util.Hashtable<?, ?>) Phone.get("unnamed.Config", "keyMap")).get((int) 'w'));
		skipIntro(game);
		assertEquals(80, num(scene(game), "boardCount"));
	}

	static String message(Object game) throws Exception {
		Object label = Phone.get(game, "messageLabel");
		return is(label, "visible") ? Phone.text(label) : null;
	}

	static boolean shown(Object game, String label) throws Exception {
		return is(Phone.get(game, label), "visible");
	}

	static short[] counts(Object game) throws Exception {
		return ((short[]) Phone.get(Phone.get(game, "stats"), "counts")).clone();
	}

	/**
	 * Plays the next board dx pixels early (a touch when x is set, else its key with a game
	 * action when asked) and checks the hit: graded dx / 3, counted, scored with the multiplier
	 * and combo it reached, its label shown.
	 */
	static void assertHit(Object game, int dx, boolean action, int x, int y) throws Exception {
		synchronized (Phone.type("unnamed.GameBase")) {
			Object b = nextBoard(scene(game));
			long before = score(game);
			int combo = num(game, "combo") + 1;
			short[] counts = counts(game);
			bring(game, b, dx);
			if (x >= 0) {
				Phone.tapNow(x, y);
			} else {
				Phone.keyNow(action ? new int[] {Phone.UP, Phone.LEFT, Phone.RIGHT, Phone.DOWN}[num(b, "state") / 5 - 1] : keyOf(b), false);
			}
			int level = dx / 3;
			assertEquals(level, num(game, "lastLevel"));
			assertEquals(counts[level] + 1, counts(game)[level]);
			assertEquals(combo, num(game, "combo"));
			assertEquals(before + (100 - 20 * level) * 587 / 100 * num(game, "multiplier") + combo, score(game));
			assertTrue(shown(game, new String[] {"buttonUp", "buttonRight", "buttonDown", "buttonLeft", "buttonFire"}[level]));
			assertEquals(combo > 1, shown(game, "bonusLabel"));
			assertTrue(combo < 2 || Phone.text(Phone.get(game, "bonusLabel")).equals(combo + "H"));
			int multiplier = num(game, "multiplier");
			assertEquals(multiplier > 1, shown(game, "multiplierLabel"));
			assertTrue(multiplier < 2 || Phone.text(Phone.get(game, "multiplierLabel")).equals(multiplier + "x"));
		}
	}

	@Test
	public void roundTakesKeysAndTouchesAndScoresThem() throws Exception {
		menu(false);
		difficultyMenu(1);
		press(Phone.UP, Phone.SOFT_LEFT);
		await(0x10);
		synchronized (Phone.type("unnamed.GameBase")) {
			Object game = game();
			assertEquals(6, num(game, "state"));
			assertTrue(message(game).endsWith(Phone.string(38)));
			Phone.invoke(game, "update", 3200);
			Phone.invoke(game, "update", 100);
			assertTrue(message(game).endsWith(Phone.string(32) + "1"));
			Phone.invoke(game, "update", 2500);
			assertTrue(message(game).endsWith(Phone.string(70) + " 27%"));
			Phone.invoke(game, "update", 2400);
			assertEquals(0, num(game, "state"));
			assertEquals(null, message(game));
			Object scene = scene(game);
			assertEquals(13, num(scene, "boardCount"));

			// keys, game actions and the touch zones below the lane (top 2, left 4, right 6, bottom 8)
			assertHit(game, 1, false, -1, 0);
			assertEquals(0, num(game, "phase"));
			Object sprite = Phone.get(game, "sprite");
			for (int i = 0; i < 4 && num(sprite, "sequence") == 0; i++) {
				Phone.invoke(sprite, "update", 400);
			}
			assertTrue(num(sprite, "sequence") >= 1 && num(sprite, "sequence") <= 5);
			assertHit(game, 4, true, -1, 0);
			assertHit(game, 0, false, -1, 0);
			int top = (Integer) Phone.invoke(scene, "getY") + (Integer) Phone.invoke(scene, "getHeight");
			int side = num(nextBoard(scene), "state") / 5 - 1;
			assertHit(game, 8, false, new int[] {120, 5, 235, 120}[side], new int[] {top + 5, 200, 200, 315}[side]);
			assertHit(game, 14, false, -1, 0);

			// a key with no board at the aim is a miss: it drains the timer bar and ends the combo
			// (the nearest board of any kind is kept short of the aim, a special one too)
			bring(game, nextBoard(scene, 28), 40);
			Object bar = Phone.get(game, "timerBar");
			int volume = num(bar, "volume");
			short[] counts = counts(game);
			Phone.keyNow('*', false);
			assertEquals(volume - 2000, num(bar, "volume"));
			assertEquals(counts[5] + 1, counts(game)[5]);
			assertEquals(0, num(game, "combo"));
			assertEquals(1, num(game, "multiplier"));
			assertFalse(shown(game, "bonusLabel"));
			assertFalse(shown(game, "multiplierLabel"));
			assertTrue(shown(game, "buttonPause"));

			// the scene behind moves
			Object view = Phone.get(game, "cemeteryScene");
			String before = positions(view);
			Phone.invoke(game, "update", 1000);
			assertNotEquals(before, positions(view));
		}
	}

	static String positions(Object screen) throws Exception {
		StringBuilder s = new StringBuilder();
		for (Object child : (Object[]) Phone.get(screen, "children")) {
			if (child != null) {
				s.append(xy(Phone.get(child, "position"))).append(' ');
			}
		}
		return s.toString();
	}

	static void choose(int item) throws Exception {
		choose(item, Phone.state());
	}

	/**
	 * Picks the menu item and waits for the state it leads to.
	 */
	static void choose(int item, int state) throws Exception {
		Object menu = Phone.screen();
		for (int i = 0; i < 6 && num(menu, "selectedIndex") != item; i++) {
			press(Phone.DOWN);
		}
		go(Phone.SOFT_LEFT, state);
	}

	static boolean delay(String setting) throws Exception {
		return (Boolean) Phone.get("unnamed.Delay", setting);
	}

	@Test
	public void pauseStopsTheLaneTogglesSettingsAndConfirmsLeaving() throws Exception {
		menu(false);
		Object game = easyGame(0);
		Phone.vibrator();
		go(Phone.SOFT_RIGHT, 0x11);
		assertEquals(1, num(game, "state"));
		String lane = xy(Phone.get(nextBoard(scene(game)), "position"));
		Object menu = Phone.screen();
		boolean sound = delay("soundEnabled");
		boolean vibration = delay("vibrationEnabled");
		choose(1);
		assertEquals(!sound, delay("soundEnabled"));
		assertEquals(Phone.string(sound ? 11 : 12), Phone.text(Phone.invoke(menu, "childAt", 1)));
		choose(2);
		assertEquals(!vibration, delay("vibrationEnabled"));
		assertEquals(Phone.string(vibration ? 13 : 14), Phone.text(Phone.invoke(menu, "childAt", 2)));
		choose(1);
		choose(2);
		assertEquals(sound, delay("soundEnabled"));
		assertEquals(vibration, delay("vibrationEnabled"));
		choose(3, 0x17);
		go(Phone.SOFT_LEFT, 0x11);
		choose(4, 0x16);
		go(Phone.SOFT_RIGHT, 0x11);
		assertEquals(lane, xy(Phone.get(nextBoard(scene(game)), "position")));
		choose(0, 0x12);
		assertEquals(0, num(game, "state"));
		assertEquals(game, Phone.screen());
		go(Phone.SOFT_RIGHT, 0x11);
		choose(3, 0x17);
		press(Phone.UP, Phone.SOFT_LEFT);
		await(0x06);
		assertEquals(null, game());
	}

	static String row(Object stats, int i) throws Exception {
		return Phone.text(((Object[]) Phone.get(stats, "valueItems"))[i]);
	}

	@Test
	public void roundEndCountsResultsThenGoesOnOrEndsTheGame() throws Exception {
		menu(false);
		Object game = easyGame(1);
		playRound(game, 1);
		await(0x26);
		Object stats = Phone.get(game, "stats");
		assertEquals(stats, Phone.screen());
		short[] counts = counts(game);
		assertEquals(0, counts[5]);
		waitFor(stats, "phase", 2, 7);
		assertEquals(String.format("%02d", counts[0]), row(stats, 0));
		press(Phone.SELECT);
		assertEquals(7, num(stats, "phase"));
		assertEquals("100%", row(stats, 6));
		press(Phone.SELECT);
		assertEquals(0x26, Phone.state());
		waitFor(stats, "elapsed", 1000, 2000);
		go(Phone.SELECT, 0x27);
		assertEquals(game, Phone.screen());
		assertEquals(2, num(game, "round"));
		assertEquals(5, num(game, "state"));
		// the lane and HUD that scrolled away at the round end are back
		assertEquals((Integer) Phone.invoke(Phone.get(game, "background3"), "getHeight") - 6, Phone.invoke(scene(game), "getY"));

		// a round played late everywhere falls short of its target of 30%
		playRound(game, 13);
		await(0x26);
		press(Phone.SELECT);
		assertEquals("08%", row(stats, 6));
		waitFor(stats, "elapsed", 1000, 2000);
		go(Phone.SELECT, 0x27);
		assertEquals(7, num(game, "state"));
		assertTrue(message(game).endsWith(Phone.string(31)));
	}

	/**
	 * The guest's best score in the local records.
	 */
	static long best() throws Exception {
		Object bank = ((Object[]) Phone.get("unnamed.RecordHooks", "bests"))[0];
		for (Object record : (Object[]) Phone.get(bank, "records")) {
			if (num(record, "playerId") == -1) {
				return (Long) Phone.get(record, "score");
			}
		}
		return 0;
	}

	@Test
	public void emptyTimerBarEndsTheGameWithItsRecordAndItsSubmission() throws Exception {
		menu(true);
		Object game = easyGame(0);
		long score;
		synchronized (Phone.type("unnamed.GameBase")) {
			hit(game, nextBoard(scene(game)), 0, keyOf(nextBoard(scene(game))));
			assertEquals(588, score(game));
			while (num(game, "state") == 0 || num(game, "state") == 2) {
				Phone.keyNow('*', false);
				Phone.invoke(game, "update", 300);
			}
			score = score(game);
			assertEquals(0, num(Phone.get(game, "timerBar"), "volume"));
			assertEquals(7, num(game, "state"));
			assertTrue(message(game).endsWith(Phone.string(31)));
			Phone.keyNow(Phone.SELECT, false);
			assertEquals(7, num(game, "state"));
			Phone.invoke(game, "update", 2600);
			Phone.keyNow(Phone.SELECT, false);
			Phone.invoke(game, "update", 1);
			assertEquals(8, num(game, "state"));
			assertTrue(message(game).endsWith(Phone.string(68)));
			assertEquals(score, best());
			Phone.invoke(game, "update", 5000);
		}
		await(0x1c);
		assertEquals(score, best());
		assertEquals(null, game());
	}

	@Test
	public void leavingMidGameKeepsTheRunningScore() throws Exception {
		menu(true);
		Object game = easyGame(1);
		hit(game, nextBoard(scene(game)), 0, keyOf(nextBoard(scene(game))));
		hit(game, nextBoard(scene(game)), 0, keyOf(nextBoard(scene(game))));
		long score = score(game);
		go(Phone.SOFT_RIGHT, 0x11);
		choose(num(Phone.screen(), "itemCount") - 1, 0x16);
		press(Phone.UP, Phone.SOFT_LEFT);
		Phone.until("the MIDlet ends", () -> !Phone.running());
		Phone.start();
		assertEquals(score, best());
	}

	/**
	 * The nearest board still to be played, of any kind (a special one before a plain one would
	 * take the key at the aim), made the given kind.
	 */
	static Object special(Object game, int kind) throws Exception {
		Object b = nextBoard(scene(game), 28);
		Phone.invoke(b, "setState", kind);
		return b;
	}

	@Test
	public void specialBoardsDoWhatTheirKindsSay() throws Exception {
		menu(false);
		Object game = easyGame(0);
		Object scene = scene(game);
		Object lock = Phone.type("unnamed.GameBase");
		synchronized (lock) {
			// a trail held on its key scores every 50 ms while the aim eats it, until released
			Object b = special(game, 7);
			bring(game, b, 0);
			Phone.keyNow('2', true);
			Object trail = ((Object[]) Phone.get(b, "children"))[0];
			int width = (Integer) Phone.invoke(trail, "getWidth");
			long before = score(game);
			Phone.invoke(game, "update", 50);
			assertEquals(before + 587 + 1, score(game));
			assertTrue((Integer) Phone.invoke(trail, "getWidth") < width);
			Phone.releaseNow('2');
			before = score(game);
			Phone.invoke(game, "update", 50);
			assertEquals(before, score(game));

			// '?' takes the key of its hidden arrow and doubles the multiplier
			b = special(game, 25);
			bring(game, b, 0);
			int multiplier = num(game, "multiplier");
			int combo = num(game, "combo");
			Phone.keyNow('0' + 2 * num(b, "altState") / 5, false);
			assertEquals(2 * multiplier, num(game, "multiplier"));
			assertEquals(0, num(game, "progress"));
			assertEquals(combo, num(game, "combo"));
			assertFalse(is(b, "visible"));

			// cycling arrows take the key of the arrow in the middle, worth one more combo
			b = special(game, 27);
			bring(game, b, 0);
			Object arrows = ((Object[]) Phone.get(b, "children"))[1];
			while ((Byte) Phone.invoke(arrows, "getActiveLayer") < 0) {
				Phone.invoke(arrows, "update", 20);
			}
			combo = num(game, "combo");
			Phone.keyNow('0' + (Byte) Phone.invoke(arrows, "getActiveLayer"), false);
			assertEquals(combo + 2, num(game, "combo"));

			// a bomb quarters the multiplier, x4 multiplies it by four, both then count as a hit
			for (int lane : new int[] {5, 3}) {
				b = special(game, 28);
				bring(game, b, 0);
				Object field = ((Object[]) Phone.get(b, "children"))[1];
				while (((Short) Phone.get("unnamed.BombField", "activeLane")) != lane) {
					Phone.invoke(field, "update", 20);
				}
				multiplier = lane == 5 ? num(game, "multiplier") << 2 : Math.max(1, num(game, "multiplier") >> 2);
				// the hit's progress (4) may take it one higher
				multiplier += num(game, "progress") + 4 > 4 + multiplier - 1 ? 1 : 0;
				combo = num(game, "combo");
				Phone.keyNow('8', false);
				assertEquals(multiplier, num(game, "multiplier"));
				assertEquals(combo + 1, num(game, "combo"));
			}

			// 's' takes any key and slows the lane to half its speed, or less, for 10 s at least
			b = special(game, 26);
			bring(game, b, 0);
			Object gauge = Phone.get(scene, "gauge");
			int speed = (Integer) Phone.invoke(gauge, "getValue");
			combo = num(game, "combo");
			Phone.keyNow('*', false);
			assertTrue((Integer) Phone.invoke(gauge, "getValue") <= speed / 2);
			assertEquals(combo, num(game, "combo"));
			Phone.invoke(game, "update", 9000);
			assertTrue((Integer) Phone.invoke(gauge, "getValue") < speed);
			Phone.invoke(game, "update", 30000);
			assertEquals(speed, (int) (Integer) Phone.invoke(gauge, "getValue"));
		}
	}
}
