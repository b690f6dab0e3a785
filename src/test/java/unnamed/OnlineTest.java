/*
 * Runs the online module end to end. Before each test, a Python server script is started on a free
 * port, and a copy of game.jad is written that points the program at that port. Each test boots
 * the program from that copy and steers it with keys and taps, while helpers call the same server
 * over HTTP to seed players or check them. Module screens are recognised by the numeric id of the
 * BorderContainer's center, and awaitScreen remembers the last center in shown so that each wait
 * ends only on a newly shown screen. Profile bytes use a tagged format read by SaveData.loadFrom,
 * built by profile and checked directly in the last tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * The online module driven from the program's start with the phone's keys, against the server
 * stand-in (stubs/server.py) on a free port that a JAD of the test's own names: online hub,
 * profile picker, new profile, log in, current profile, score submission, ranking and leaving the
 * module, then the rules they rest on.
 */
public class OnlineTest {

	/**
	 * Rewritten before each test with that test's port.
	 */
	private static final String JAD = "target/online.jad";
	private static Process server;
	/**
	 * Set before each test; read by http and by the JAD rewrite.
	 */
	private static int port;
	/**
	 * The center last returned by awaitScreen. A later wait skips that same object, so it waits
	 * for a freshly shown screen.
	 */
	private static Object shown;

	@Before
	public void startServer() throws Exception {
		// Binding port 0 picks a free port, which is released at once so the script can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Server output goes to target/server.log.
		server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port)).redirectErrorStream(true)
			.redirectOutput(new File("target/server.log")).start();
		// Connection attempts repeat until the script accepts, so no test sends a request before
		// the server is listening.
		Phone.until("the server", () -> {
			try (Socket socket = new Socket("localhost", port)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		String jad = new String(Files.readAllBytes(Paths.get("game.jad")), "UTF-8");
		// Every occurrence of localhost:8080 in game.jad is replaced, so the program's requests go
		// to this test's server.
		Files.write(Paths.get(JAD), jad.replace("localhost:8080", "localhost:" + port).getBytes("UTF-8"));
	}

	@After
	public void stopServer() throws Exception {
		// waitFor ensures the process has ended before the next test picks a port. This method is
		// also called partway through a test to cut the connection.
		server.destroy();
		server.waitFor();
	}

	@AfterClass
	public static void stop() throws Exception {
		Phone.stop();
	}

	/**
	 * Main menu, third item "Ranking".
	 */
	private static void toHub() throws Exception {
		Phone.toMainMenu(JAD, true);
		// The third item, index 2, opens the hub, screen 100.
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
		awaitScreen(100);
	}

	/**
	 * Main menu "Play", then the play hub's "Change player".
	 */
	private static void toPicker() throws Exception {
		Phone.toMainMenu(JAD, true);
		Phone.key(Phone.SOFT_LEFT);
		// Play leads to state 0x22, and its second item opens the picker, screen 116.
		Phone.await(0x22);
		Phone.keys(Phone.DOWN, Phone.SOFT_LEFT);
		awaitScreen(116);
	}

	/**
	 * Waits for a new module screen with the id, shown in one of the overlay states.
	 */
	private static Object awaitScreen(int id) throws Exception {
		Phone.until("screen " + id + " not shown", () -> {
			int state = Phone.state();
			Object screen = Phone.screen();
			// The wait needs one of three overlay states, a BorderContainer screen, and a center
			// that differs from the last one returned and carries the id.
			return (state == 0x0f || state == 0x1c || state == 0x1d) && screen.getClass().getName().equals("unnamed.BorderContainer")
				&& center() != shown && (Integer) Phone.get(center(), "id") == id;
		});
		// Waiting on the state just seen lets the program settle in it before the center is read
		// and remembered.
		Phone.await(Phone.state());
		return shown = center();
	}

	private static Object center() throws Exception {
		return Phone.get(Phone.screen(), "center");
	}

	private static Object selected() throws Exception {
		return Phone.get(Phone.screen(), "selected");
	}

	/**
	 * The texts of the node and its descendants, in drawing order.
	 */
	private static List<String> texts(Object node) throws Exception {
		List<String> out = new ArrayList<>();
		// TextLine nodes are read through Phone.text, TextLabel nodes through their text field,
		// and SpriteGroup nodes recursively through their non-null children in array order. Any
		// other node adds nothing.
		if (Phone.type("unnamed.TextLine").isInstance(node)) {
			out.add(Phone.text(node));
		} else if (Phone.type("unnamed.TextLabel").isInstance(node)) {
			out.add((String) Phone.get(node, "text"));
		} else if (Phone.type("unnamed.SpriteGroup").isInstance(node)) {
			for (Object child : (Object[]) Phone.get(node, "children")) {
				if (child != null) {
					out.addAll(texts(child));
				}
			}
		}
		return out;
	}

	/**
	 * Moves the focus down to the button with the label and presses select.
	 */
	private static void press(String label) throws Exception {
		// Tries up to 12 DOWN presses; if the label never gets focus, the assertEquals below fails
		// and shows the focused node's texts.
		for (int i = 0; i < 12 && !texts(selected()).contains(label); ++i) {
			Phone.key(Phone.DOWN);
		}
		// An exact match: the focused node must hold the label and no other text.
		assertEquals(Arrays.asList(label), texts(selected()));
		Phone.key(Phone.SELECT);
	}

	private static void type(String text) throws Exception {
		for (char c : text.toCharArray()) {
			// Each character is sent as its key code, so letters pass through the phone's own key
			// handling.
			Phone.key(c);
		}
	}

	/**
	 * In the picker: "New player", a name typed with the letter keys, "OK", and back in the picker.
	 */
	private static void newProfile(String name) throws Exception {
		press("New player");
		// Screen 101 is the name form and must be in state 0x0f. After OK, awaitScreen waits for a
		// new picker center.
		awaitScreen(101);
		assertEquals(0x0f, Phone.state());
		type(name);
		press("OK");
		awaitScreen(116);
	}

	private static Object current() throws Exception {
		// The module's current profile, read with a static call on AppMain.
		return Phone.call("unnamed.AppMain", "getSaveData");
	}

	private static String name(Object save) throws Exception {
		return (String) Phone.get(save, "playerName");
	}

	private static int id(Object save) throws Exception {
		return (Integer) Phone.get(save, "recordId");
	}

	private static Object[] saves() throws Exception {
		return (Object[]) Phone.call("unnamed.AppMain", "getSaves");
	}

	/**
	 * The title line of the play hub.
	 */
	private static String playHubName() throws Exception {
		return (String) Phone.get(Phone.get(Phone.screen(), "titleItem"), "text");
	}

	/**
	 * The status of a request to the stand-in (a POST when it has a form), and its answer in body[0].
	 */
	private static int http(String path, String form, byte[][] body) throws Exception {
		// A form turns the request into a POST through setDoOutput. The body is filled only on
		// status 200, so body[0] must be used only after checking the status.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		int status = c.getResponseCode();
		if (status == 200) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				for (int b; (b = in.read()) >= 0;) {
					bytes.write(b);
				}
			}
			body[0] = bytes.toByteArray();
		}
		return status;
	}

	/**
	 * Registers a player as another phone would, with a best score when score > 0; its id.
	 */
	private static int register(String name, long score) throws Exception {
		byte[][] body = new byte[1][];
		// The /profile answer is a tagged profile, read with SaveData to obtain the id the server
		// assigned.
		assertEquals(200, http("/profile", "name=" + name, body));
		SaveData save = new SaveData();
		save.loadFrom(body[0]);
		if (score > 0) {
			// The score is posted for that id to board 24.
			assertEquals(200, http("/score", "player=" + save.getId() + "&board=24&score=" + score, body));
		}
		return save.getId();
	}

	/**
	 * The id the stand-in gives the name, or -1.
	 */
	private static int lookUp(String name) throws Exception {
		byte[][] body = new byte[1][];
		// A GET by name; any status other than 200 counts as not found.
		if (http("/profile?name=" + name, null, body) != 200) {
			return -1;
		}
		SaveData save = new SaveData();
		save.loadFrom(body[0]);
		return save.getId();
	}

	@Test
	public void hubLeadsToProfileRankingNewsAndHelpAndBackToTheMainMenu() throws Exception {
		toHub();
		assertEquals(Arrays.asList("Profile", "Ranking", "News", "Help", "Exit"), texts(center()));
		// Profile, Ranking and News each open their own screen, and the right soft key returns to
		// the hub.
		String[] buttons = { "Profile", "Ranking", "News" };
		int[] screens = { 102, 114, 117 };
		for (int i = 0; i < 3; ++i) {
			press(buttons[i]);
			awaitScreen(screens[i]);
			Phone.key(Phone.SOFT_RIGHT);
			awaitScreen(100);
		}
		press("Help");
		awaitScreen(106);
		Set<String> pages = new HashSet<>();
		// i takes the values 0 and 4, the first and fifth help entries, which open screens 107 and
		// 111. Their first texts must differ and be non-empty.
		for (int i = 0; i < 5; i += 4) {
			press(texts(center()).get(i));
			pages.add(texts(awaitScreen(107 + i)).get(0));
			press("Back");
			awaitScreen(106);
		}
		assertEquals(2, pages.size());
		assertFalse(pages.contains(""));
		Phone.key(Phone.SOFT_RIGHT);
		awaitScreen(100);
		// Exit leaves the module for state 0x06.
		press("Exit");
		Phone.await(0x06);
	}

	@Test
	public void pickerShowsTheFocusedNameAndMakesTheChosenProfileCurrent() throws Exception {
		toPicker();
		// inviteField names the focused profile, or reads No player yet when there are none.
		assertEquals("No player yet", Phone.text(Phone.get(center(), "inviteField")));
		newProfile("Ana");
		newProfile("Bob");
		// After two new profiles, the focus is on the first one, Ana; RIGHT moves it to Bob.
		assertEquals("Ana", Phone.text(Phone.get(center(), "inviteField")));
		Phone.key(Phone.RIGHT);
		assertEquals("Bob", Phone.text(Phone.get(center(), "inviteField")));
		assertTrue(texts(center()).contains("Player: Bob"));
		// Log in opens screen 105, and its back key returns to the picker without changing the
		// profile.
		press("Log in");
		awaitScreen(105);
		Phone.key(Phone.SOFT_RIGHT);
		awaitScreen(116);
		// SELECT chooses the focused Ana and returns to the play hub, whose title ends with the
		// name in capitals.
		Phone.key(Phone.SELECT);
		Phone.await(0x22);
		assertTrue(playHubName(), playHubName().endsWith("ANA"));
		// Reopening the picker and leaving with the right soft key keeps Ana as the current
		// profile.
		Phone.keys(Phone.DOWN, Phone.SOFT_LEFT);
		awaitScreen(116);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await(0x22);
		assertEquals("Ana", name(current()));
	}

	/**
	 * Screen coordinate of a component's origin on the axis, plus the fraction of its size.
	 */
	private static int at(Object component, String axis, int num, int den) throws Exception {
		// Starts from num/den of the size, then adds the position of the component and of every
		// parent up the chain. For example, a width of 200 at 15/20 gives 150 before the offsets
		// are added.
		int at = (Integer) Phone.get(Phone.get(component, "size"), axis) * num / den;
		for (Object c = component; c != null; c = Phone.get(c, "parent")) {
			at += (Integer) Phone.get(Phone.get(c, "position"), axis);
		}
		return at;
	}

	@Test
	public void newProfileTypedWithKeysAndTheKeyboardIsRegisteredStoredAndCurrent() throws Exception {
		toPicker();
		press("New player");
		Object form = awaitScreen(101);
		type("Jo");
		Object token = selected();
		// After Jo is typed with keys, tapping the centre of the focused field brings up the
		// on-screen keyboard in the screen's south slot.
		Phone.tap(at(token, "x", 1, 2), at(token, "y", 1, 2));
		Object keyboard = Phone.get(Phone.screen(), "south");
		assertEquals("unnamed.Dragger", keyboard.getClass().getName());
		// H, eighth of the ten keys of the first row
		Phone.tap(at(keyboard, "x", 15, 20), at(keyboard, "y", 0, 1) + (Integer) Phone.get(keyboard, "rowHeight") / 2);
		assertEquals(Arrays.asList("JoH"), texts(token));
		press("OK");
		awaitScreen(116);
		assertEquals("JoH", name(current()));
		// The stored id must match the server's id for the name and be positive.
		assertEquals(lookUp("JoH"), id(current()));
		assertTrue(id(current()) > 0);
		// Restarting through toMainMenu with false shows that the new profile is kept as the play
		// hub's player.
		Phone.toMainMenu(JAD, false);
		Phone.key(Phone.SOFT_LEFT);
		Phone.await(0x22);
		assertTrue(playHubName(), playHubName().endsWith("JOH"));
	}

	@Test
	public void logInFetchesTheProfileOfTheTypedName() throws Exception {
		int id = register("Maria", 0);
		toPicker();
		press("Log in");
		awaitScreen(105);
		// Logging in with the name typed in lower case finds Maria with her registered id, and
		// exactly one save is stored.
		type("maria");
		press("OK");
		awaitScreen(116);
		assertEquals(id, id(current()));
		assertEquals("Maria", name(current()));
		assertEquals(1, saves().length);
	}

	@Test
	public void refusedOrUnansweredRequestsShowAMessageAndChangeNothing() throws Exception {
		// Three failures, each with its own message screen: an unknown name (86), a taken name
		// typed in another case (87), and no server (88).
		register("Taken", 0);
		toPicker();
		press("Log in");
		awaitScreen(105);
		type("Nobody");
		press("OK");
		assertTrue(texts(awaitScreen(86)).contains("Player not found."));
		press("Back");
		awaitScreen(116);
		press("New player");
		awaitScreen(101);
		type("taken");
		press("OK");
		assertTrue(texts(awaitScreen(87)).contains("This name is already in use."));
		press("Back");
		awaitScreen(116);
		// Stopping the server partway through makes the next request go unanswered; @After
		// destroys the process again.
		stopServer();
		press("New player");
		awaitScreen(101);
		type("Zed");
		press("OK");
		assertTrue(texts(awaitScreen(88)).contains("No connection to the server."));
		press("Back");
		awaitScreen(116);
		// None of the failures stored a profile, and the current id stays -1.
		assertEquals(0, saves().length);
		assertEquals(-1, id(current()));
	}

	@Test
	public void currentProfileShowsTheNameAndSendsAChangedOne() throws Exception {
		toHub();
		// With no profile yet, entering a name on the profile screen, 102, and pressing OK creates
		// one and returns to the hub.
		press("Profile");
		awaitScreen(102);
		type("Old");
		press("OK");
		awaitScreen(100);
		int id = id(current());
		press("Profile");
		awaitScreen(102);
		assertEquals(Arrays.asList("Old"), texts(selected()));
		// Three presses of key code -8 remove Old before New is typed.
		Phone.keys(-8, -8, -8);
		type("New");
		press("OK");
		// Saving a changed name leads to screen 115, keeps the same id, and renames the player on
		// the server, so Old is no longer found.
		awaitScreen(115);
		assertEquals("New", name(current()));
		assertEquals(id, id(current()));
		assertEquals(id, lookUp("New"));
		assertEquals(-1, lookUp("Old"));
	}

	@Test
	public void aNewRecordLeadsToANewProfileThenSubmitsTheScoreAndShowsTheRanking() throws Exception {
		Phone.toMainMenu(JAD, true);
		Phone.key(Phone.SOFT_LEFT);
		Phone.await(0x22);
		// Four left soft key presses step through states 0x19, 0x1a, 0x18 and 0x10.
		for (int state : new int[] { 0x19, 0x1a, 0x18, 0x10 }) {
			Phone.key(Phone.SOFT_LEFT);
			Phone.await(state);
		}
		// the end of the game, with the guest's first score: a new record
		Phone.call("core.GameMIDlet", "finishGame", 4321L);
		// Screen 115 offers no Submit score to a guest. Backing out of Log in returns to it, and
		// only once a new profile exists is the item there to press.
		assertFalse(texts(awaitScreen(115)).contains("Submit score"));
		press("Log in");
		awaitScreen(105);
		Phone.key(Phone.SOFT_RIGHT);
		awaitScreen(115);
		press("New player");
		awaitScreen(101);
		type("Ace");
		press("OK");
		awaitScreen(115);
		press("Submit score");
		// The submitted score appears first in the ranking under the new name.
		assertTrue(texts(awaitScreen(114)).contains("1. Ace  4321"));
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await(0x06);
	}

	@Test
	public void rankingListsTheBestScoresAndMarksTheCurrentPlayer() throws Exception {
		// Seeds three players with scores over HTTP; logging in as cy then makes Cy the current
		// player.
		register("Al", 500);
		register("Bea", 900);
		register("Cy", 700);
		toPicker();
		press("Log in");
		awaitScreen(105);
		type("cy");
		press("OK");
		awaitScreen(116);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await(0x22);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await(0x06);
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
		awaitScreen(100);
		press("Ranking");
		Object ranking = awaitScreen(114);
		assertEquals(Arrays.asList("Ranking", "1. Bea  900", "2. Cy  700", "3. Al  500", "Back"), texts(ranking));
		// Only the current player's row, index 2, has a background.
		Object[] rows = (Object[]) Phone.get(Phone.get(ranking, "items"), "children");
		for (int i = 1; i <= 3; ++i) {
			assertEquals(i == 2, Phone.get(rows[i], "background") != null);
		}
	}

	@Test
	public void leavingReturnsToTheOpeningStateAndTheMainMenuReleasesTheModule() throws Exception {
		toPicker();
		// Back from the picker goes to the play hub at 0x22 with an overlay set. Back again
		// reaches the main menu, which clears both AppMain.instance and the overlay.
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await(0x22);
		assertNotNull(Phone.get(Phone.instance(), "currentOverlay"));
		Phone.key(Phone.SOFT_RIGHT);
		Phone.await(0x06);
		assertNull(Phone.get("unnamed.AppMain", "instance"));
		assertNull(Phone.get(Phone.instance(), "currentOverlay"));
	}

	@Test
	public void pickerMarksTheCurrentProfileAndAChoiceGoesBackToTheScreenThatOpenedIt() throws Exception {
		toHub();
		// Uno is made current through the profile screen, and the picker is then reached from
		// screen 115 through Change player.
		press("Profile");
		awaitScreen(102);
		type("Uno");
		press("OK");
		awaitScreen(100);
		press("Profile");
		awaitScreen(102);
		Phone.key(Phone.SOFT_RIGHT);
		awaitScreen(115);
		press("Change player");
		awaitScreen(116);
		newProfile("Dos");
		// The current profile's avatar has a ListGroup background and the other avatar's
		// background is hidden. SELECT then returns to 115, the screen that opened the picker,
		// with Uno still current.
		Object[] avatars = (Object[]) Phone.get(Phone.get(center(), "playerList"), "children");
		assertEquals("unnamed.ListGroup", Phone.get(avatars[1], "background").getClass().getName());
		assertFalse((Boolean) Phone.get(Phone.get(avatars[0], "background"), "visible"));
		Phone.key(Phone.SELECT);
		awaitScreen(115);
		assertEquals("Uno", name(current()));
	}

	private static byte[] profile(int id, String name, long score) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Tag 11 precedes an int id, 0 a writeUTF name, and 10 a long score, and 8 ends the
		// record.
		out.writeByte(11);
		out.writeInt(id);
		out.writeByte(0);
		out.writeUTF(name);
		out.writeByte(10);
		out.writeLong(score);
		out.writeByte(8);
		return bytes.toByteArray();
	}

	@Test
	public void profilesAreKeptByIdAndSurviveARestartWithTheCurrentOne() throws Exception {
		// keep stores profiles by id, so the third call, with id 7, replaces Ann with Anna instead
		// of adding a third save. After a restart, the last kept profile is current.
		Phone.wipe();
		Phone.start(JAD);
		assertEquals(-1, id(current()));
		Phone.call("unnamed.AppMain", "keep", profile(7, "Ann", 10));
		Phone.call("unnamed.AppMain", "keep", profile(9, "Ben", 20));
		Phone.call("unnamed.AppMain", "keep", profile(7, "Anna", 30));
		Phone.start(JAD);
		Object[] saves = saves();
		assertEquals(2, saves.length);
		assertEquals("Anna", name(saves[0]));
		assertEquals(30L, Phone.get(saves[0], "score"));
		assertEquals("Ben", name(saves[1]));
		assertEquals(7, id(current()));
	}

	@Test
	public void taggedProfilesEndAtTag8SkipUnknownTagsAndMustNotBeEmpty() throws Exception {
		// Tags 0 to 4 read strings for name, city, state, zip code and email, 9 a char gender, 11
		// an int id, and 10 and 12 to 14 longs for the score and three times. Reading stops at tag
		// 8, so the later tag 0 does not replace the name.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { 6, 7, 15 });
		for (int tag = 0; tag <= 5; ++tag) {
			out.writeByte(tag);
			out.writeUTF("t" + tag);
		}
		out.writeByte(9);
		out.writeChar('f');
		for (int tag = 10; tag <= 14; ++tag) {
			out.writeByte(tag);
			if (tag == 11) {
				out.writeInt(42);
			} else {
				out.writeLong(tag * 1000L);
			}
		}
		out.writeByte(8);
		out.writeByte(0);
		out.writeUTF("after the end");
		SaveData save = new SaveData();
		save.loadFrom(bytes.toByteArray());
		assertEquals(Arrays.asList("t0", "t1", "t2", "t3", "t4", "f", "10000", "42", "12000", "13000", "14000"),
			Arrays.asList(save.getPlayerName(), save.getCity(), save.getState(), save.getZipCode(), save.getEmail(),
				"" + save.getGender(), "" + save.getScore(), "" + save.getId(), "" + save.getUpdateTime(),
				"" + save.getExpiryTime(), "" + save.getLastSync()));
		try {
			// An empty array must throw EOFException, so an empty answer is never taken as a
			// profile.
			new SaveData().loadFrom(new byte[0]);
			throw new AssertionError("an empty answer was taken");
		} catch (EOFException e) {
		}
	}
}
