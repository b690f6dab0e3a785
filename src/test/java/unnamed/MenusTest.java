/*
 * Drives the running program through Phone with key presses and taps. Because the game takes input
 * on its own thread, the tests then wait for a state code with Phone.await, or poll a value with
 * expect or Phone.until. The helpers read soft-key labels, the current screen's children and
 * static flags by reflection through Phone.get. Tests that check stored choices begin with
 * Phone.wipe and Phone.start so that nothing saved earlier carries over. Other tests reach the
 * intro or the main menu through Phone's shortcuts. The phone is stopped once, after the whole
 * class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The menus and the screens without play, driven from the program's start: language, sound
 * prompt, intro and title, main menu, options, help, credits and exit, and the rules the menus
 * share (limits, wrapping, remembered selection, back keys, taps).
 */
public class MenusTest {

	/**
	 * Runs once after the last test, so whatever program the last test left running is stopped.
	 */
	@AfterClass
	public static void stop() throws Exception {
		Phone.stop();
	}

	/**
	 * The caption over a soft key (slot "leftSoftKey" left, "rightSoftKey" right), null if hidden.
	 */
	private static String caption(String slot) throws Exception {
		// The soft-key labels are static fields of core.GameMIDlet, looked up by name.
		Object label = Phone.get("core.GameMIDlet", slot);
		// A hidden label counts as no caption, so assertCaptions(null, null) checks that both soft
		// keys are blank.
		return (Boolean) Phone.get(label, "visible") ? Phone.text(Phone.get(label, "content")) : null;
	}

	private static void assertCaptions(String left, String right) throws Exception {
		assertEquals(left, caption("leftSoftKey"));
		assertEquals(right, caption("rightSoftKey"));
	}

	private static String item(int index) throws Exception {
		// The index is the position among the current screen's children, so a title child can take
		// index 0, as in the language menu.
		return Phone.text(((Object[]) Phone.get(Phone.screen(), "children"))[index]);
	}

	private static int x(Object node) throws Exception {
		return (Integer) Phone.get(Phone.get(node, "position"), "x");
	}

	private static boolean sound() throws Exception {
		// The sound flag is a static field of unnamed.Delay, so it can be read whatever screen is
		// showing.
		return (Boolean) Phone.get("unnamed.Delay", "soundEnabled");
	}

	/**
	 * Lets expect take method references such as Phone::selected, and lambdas that throw checked
	 * exceptions, which java.util.function.Supplier cannot.
	 */
	interface Value {
		Object get() throws Exception;
	}

	/**
	 * The phone hands keys and taps to the game on its own thread: waits a little for the value.
	 */
	private static void expect(Object expected, Value actual) throws Exception {
		// Polls every 20 ms for at most 20 seconds. On timeout it still reaches assertEquals, so a
		// failure reports the last value seen instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!expected.equals(actual.get()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(expected, actual.get());
	}

	/**
	 * Taps the centre of a menu's item, in screen coordinates.
	 */
	private static void tapItem(int index) throws Exception {
		Object menu = Phone.screen();
		Object item = ((Object[]) Phone.get(menu, "children"))[index];
		// Each axis adds the menu position, the item position and half the item size. For example,
		// a menu at x 10 holding an item at x 20 that is 100 wide is tapped at x 80.
		Phone.tap(coordinate(menu, item, "x"), coordinate(menu, item, "y"));
	}

	private static int coordinate(Object menu, Object item, String axis) throws Exception {
		return (Integer) Phone.get(Phone.get(menu, "position"), axis) + (Integer) Phone.get(Phone.get(item, "position"), axis)
			+ (Integer) Phone.get(Phone.get(item, "size"), axis) / 2;
	}

	@Test
	public void languageIsLoadedSavedAndPreselectedOnTheNextStart() throws Exception {
		// Starting from a wipe opens the language menu with OK and BACK captions, since no
		// language has been saved yet.
		Phone.wipe();
		Phone.start();
		assertCaptions("OK", "BACK");
		assertEquals("PORTUGU\u00CAS", item(2));
		// DOWN moves to Portuguese and the left soft key confirms it. Phone.string(0) then reads
		// the back caption from the newly loaded language.
		Phone.keys(Phone.DOWN, Phone.SOFT_LEFT);
		Phone.await(0x01);
		assertEquals("VOLTAR", Phone.string(0));
		assertCaptions("OK", "VOLTAR");
		// Restarting without a wipe shows that the choice was stored: the menu opens on entry 2
		// with Portuguese captions.
		Phone.start();
		expect(2, Phone::selected);
		assertCaptions("OK", "VOLTAR");
		// Choosing entry 1 switches back, and the next start preselects it, so each confirmation
		// overwrites the saved language.
		Phone.keys(Phone.UP, Phone.SOFT_LEFT);
		Phone.await(0x01);
		assertEquals("BACK", Phone.string(0));
		Phone.start();
		expect(1, Phone::selected);
	}

	@Test
	public void soundPromptSetsTheSoundFlag() throws Exception {
		Phone.wipe();
		Phone.start();
		// After the language is confirmed, the sound prompt opens with entry 2 selected. UP to
		// entry 1 and confirm turns sound off by state 0x03.
		Phone.key(Phone.SOFT_LEFT);
		Phone.await(0x01);
		assertCaptions("OK", "BACK");
		expect(2, Phone::selected);
		Phone.keys(Phone.UP, Phone.SOFT_LEFT);
		Phone.await(0x03);
		expect(false, MenusTest::sound);
		// The second start opens the prompt on entry 1, matching the off answer just stored.
		// SELECT confirms in the same way as the left soft key.
		Phone.start();
		Phone.key(Phone.SOFT_LEFT);
		Phone.await(0x01);
		expect(1, Phone::selected);
		Phone.keys(Phone.DOWN, Phone.SELECT);
		Phone.await(0x03);
		expect(true, MenusTest::sound);
	}

	@Test
	public void introAndTitleLeadToTheMainMenu() throws Exception {
		Phone.toIntro();
		// The intro is a unnamed.PromptScreen with both soft keys blank.
		assertEquals("unnamed.PromptScreen", Phone.screen().getClass().getName());
		assertCaptions(null, null);
		// the intro moves on by itself
		Phone.await(0x05);
		assertCaptions(null, null);
		// keys wait for the end of the animation
		Phone.key(Phone.SELECT);
		// Only after Phone.toTitleEnd does the left soft key reach state 0x06, where OK and BACK
		// captions appear.
		Phone.toTitleEnd();
		Phone.key(Phone.SOFT_LEFT);
		Phone.await(0x06);
		assertCaptions("OK", "BACK");
	}

	@Test
	public void titleBackKeyLeaves() throws Exception {
		Phone.toIntro();
		Phone.key(Phone.SELECT);
		Phone.await(0x05);
		// The right soft key at state 0x05 quits; Phone.until polls until Phone.running turns
		// false.
		Phone.key(Phone.SOFT_RIGHT);
		Phone.until("the MIDlet ends", () -> !Phone.running());
	}

	@Test
	public void mainMenuItemsAndBackKey() throws Exception {
		Phone.toMainMenu("game.jad", true);
		assertEquals("PLAY OPTIONS RANKING HELP CREDITS EXIT",
			item(0) + " " + item(1) + " " + item(2) + " " + item(3) + " " + item(4) + " " + item(5));
		// without a vibrator the options are sound and back
		Phone.keys(Phone.DOWN, Phone.SOFT_LEFT);
		Phone.await(0x08);
		assertEquals(2, Phone.get(Phone.screen(), "itemCount"));
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await(0x06);
		// Back from options returns to the main menu with Options, index 1, still selected.
		expect(1, Phone::selected);
		// UP to Play and confirm reaches state 0x22. Its back key returns to 0x06, where a further
		// back key quits the MIDlet.
		Phone.keys(Phone.UP, Phone.SOFT_LEFT);
		Phone.await(0x22);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await(0x06);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.until("the MIDlet ends", () -> !Phone.running());
	}

	@Test
	public void optionsCaptionsFollowSoundAndVibration() throws Exception {
		Phone.toMainMenu("game.jad", true);
		// Called before options is opened; the options menu then lists three items instead of the
		// two seen without a vibrator.
		Phone.vibrator();
		Phone.keys(Phone.DOWN, Phone.SOFT_LEFT);
		Phone.await(0x08);
		assertCaptions("OK", "BACK");
		assertEquals("SOUND: ON VIBRATION: ON BACK", item(0) + " " + item(1) + " " + item(2));
		// The left soft key toggles the selected item in place: the flag flips and the caption is
		// rewritten. Both are polled because input runs on the game thread.
		Phone.key(Phone.SOFT_LEFT);
		expect(false, MenusTest::sound);
		expect("SOUND: OFF", () -> item(0));
		Phone.keys(Phone.DOWN, Phone.SOFT_LEFT);
		expect(false, () -> Phone.get("unnamed.Delay", "vibrationEnabled"));
		expect("VIBRATION: OFF", () -> item(1));
		// Leaving and reopening options shows both flags kept as OFF; toggling sound again
		// restores ON.
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await(0x06);
		Phone.key(Phone.SOFT_LEFT);
		Phone.await(0x08);
		assertEquals("SOUND: OFF VIBRATION: OFF", item(0) + " " + item(1));
		Phone.key(Phone.SOFT_LEFT);
		expect(true, MenusTest::sound);
		expect("SOUND: ON", () -> item(0));
	}

	/**
	 * Each page scrolls and goes back to the help menu, which comes back with the page chosen
	 * last; its back item is not remembered.
	 */
	@Test
	public void helpPagesShowTheirTextVersionAndImages() throws Exception {
		Phone.toMainMenu("game.jad", true);
		// Three DOWN presses from Play reach Help, index 3, which opens at state 0x0a.
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
		Phone.await(0x0a);
		assertEquals("SCORING SPECIAL BOARDS CONTROLS BACK", item(0) + " " + item(1) + " " + item(2) + " " + item(3));
		// Pages 0 to 2 open at states 0x0c to 0x0e. Each pass opens the selected page, checks its
		// colours and text, returns, and moves DOWN to the next item.
		for (int page = 0; page < 3; ++page) {
			Phone.key(Phone.SOFT_LEFT);
			Phone.await(0x0c + page);
			Object screen = Phone.screen();
			assertEquals(0x0f6981, Phone.get(Phone.get(screen, "header"), "fillColor"));
			assertEquals(0x32abca, Phone.get(Phone.get(screen, "body"), "fillColor"));
			Object label = Phone.get(screen, "label");
			// The page text is language string 8 + page, followed by 1.0.0.
			assertEquals(Phone.string(8 + page) + "1.0.0", Phone.get(label, "text"));
			Vector<?> placed = (Vector<?>) Phone.get(label, "runs");
			Object[] inline = (Object[]) Phone.get(label, "inline");
			// Every inline node must also appear among the label's runs, that is, it must actually
			// be placed in the laid-out text.
			for (Object node : inline) {
				assertTrue("page " + page + " places " + node, placed.contains(node));
			}
			// On page 0, the first child of the first inline node must change its x position,
			// which shows the demo is animating.
			if (page == 0) {
				Object first = ((Object[]) Phone.get(inline[0], "children"))[0];
				int x = x(first);
				Phone.until("the demo plays", () -> x(first) != x);
			}
			Phone.key(Phone.DOWN);
			// A DOWN key must raise the page's scroll offset above 0.
			Phone.until("page " + page + " scrolls", () -> (Integer) Phone.get(screen, "offset") > 0);
			Phone.key(Phone.SOFT_RIGHT);
			Phone.await(0x0a);
			// Back in the help menu, the page just left is still selected.
			assertEquals(page, Phone.selected());
			Phone.key(Phone.DOWN);
		}
		// After the loop, index 3 is Back. It returns to the main menu with Help, also index 3,
		// selected.
		Phone.key(Phone.SOFT_LEFT);
		Phone.await(0x06);
		expect(3, Phone::selected);
		Phone.key(Phone.SOFT_LEFT);
		Phone.await(0x0a);
		expect(0, Phone::selected);
	}

	@Test
	public void creditsScrollAndGoBackToTheMainMenu() throws Exception {
		Phone.toMainMenu("game.jad", true);
		// Two UP presses from Play wrap past Exit to Credits at index 4, as the wrap to 5 in
		// exitItemEndsTheMidlet shows.
		Phone.keys(Phone.UP, Phone.UP, Phone.SELECT);
		Phone.await(0x09);
		Object screen = Phone.screen();
		assertEquals(Phone.string(5), Phone.get(Phone.get(screen, "label"), "text"));
		// The credits scroll with no key pressed: the offset must grow by more than 10 from its
		// starting value.
		int start = (Integer) Phone.get(screen, "offset");
		Phone.until("the credits scroll", () -> (Integer) Phone.get(screen, "offset") > start + 10);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await(0x06);
	}

	@Test
	public void exitItemEndsTheMidlet() throws Exception {
		Phone.toMainMenu("game.jad", true);
		// Selection wraps both ways between index 0 and the last item, 5.
		Phone.key(Phone.UP);
		expect(5, Phone::selected);
		Phone.key(Phone.DOWN);
		expect(0, Phone::selected);
		Phone.keys(Phone.UP, Phone.SOFT_LEFT);
		Phone.until("the MIDlet ends", () -> !Phone.running());
	}

	/**
	 * The language menu wraps past its title and has no back; the sound prompt stops at its ends,
	 * and its back keys answer no.
	 */
	@Test
	public void selectionStopsOrWrapsAndSkipsTitles() throws Exception {
		Phone.wipe();
		Phone.start();
		// From entry 1, UP skips the title at index 0 and wraps to entry 2; DOWN wraps back to 1.
		Phone.key(Phone.UP);
		expect(2, Phone::selected);
		Phone.key(Phone.DOWN);
		expect(1, Phone::selected);
		// The right soft key does nothing here: the state stays 0x1b and UP still moves the
		// selection.
		Phone.keys(Phone.SOFT_RIGHT, Phone.UP);
		expect(2, Phone::selected);
		assertEquals(0x1b, Phone.state());
		Phone.key(Phone.SOFT_LEFT);
		Phone.await(0x01);
		// In the sound prompt, UP at entry 1 and DOWN at entry 2 leave the selection where it is
		// instead of wrapping.
		Phone.keys(Phone.UP, Phone.UP);
		expect(1, Phone::selected);
		Phone.keys(Phone.DOWN, Phone.DOWN);
		expect(2, Phone::selected);
		// The right soft key leaves the prompt for state 0x03 with sound on.
		Phone.keys(Phone.UP, Phone.SOFT_RIGHT);
		Phone.await(0x03);
		expect(true, MenusTest::sound);
	}

	/**
	 * A press reaches the screens as a press and a drag to the same point: each tap acts once.
	 */
	@Test
	public void tapsActOnce() throws Exception {
		Phone.toIntro();
		// Every bare tap lands at 120,160. The first, during the intro, must not skip ahead; the
		// second, after Phone.toTitleEnd, must open the main menu.
		Phone.tap(120, 160);
		Phone.toTitleEnd();
		Phone.tap(120, 160);
		Phone.await(0x06);
		tapItem(1);
		Phone.await(0x08);
		// Two taps on item 0 must flip sound off and then on again, which would fail if one tap
		// acted twice.
		tapItem(0);
		expect(false, MenusTest::sound);
		tapItem(0);
		expect(true, MenusTest::sound);
		// Item 1 of options goes back, item 3 opens help, item 0 opens page 0x0c, and a tap
		// anywhere on the page returns to help.
		tapItem(1);
		Phone.await(0x06);
		tapItem(3);
		Phone.await(0x0a);
		tapItem(0);
		Phone.await(0x0c);
		Phone.tap(120, 160);
		Phone.await(0x0a);
	}
}
