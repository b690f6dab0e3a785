package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GamePlayTest.counts;
import static unnamed.GamePlayTest.is;
import static unnamed.GamePlayTest.message;
import static unnamed.GamePlayTest.num;
import static unnamed.GamePlayTest.row;
import static unnamed.GamePlayTest.score;
import static unnamed.GamePlayTest.shown;

import java.lang.invoke.MethodHandles;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the rounds rest on, checked on a GameScreen built in the running program that no frame
 * ticks: grading and scoring, multiplier and combo, round target, records, board kinds.
 */
public class GameRulesTest {

	@BeforeClass
	public static void start() throws Exception {
		GamePlayTest.menu(false);
	}

	@AfterClass
	public static void stop() throws Exception {
		Phone.stop();
	}

	/**
	 * A game of its own, in play (state 0) on round 1.
	 */
	static Object game() throws Throwable {
		synchronized (Phone.type("unnamed.GameBase")) {
			Object game = MethodHandles.lookup().unreflectConstructor(Phone.type("unnamed.GameScreen").getConstructor()).invoke();
			Phone.invoke(game, "setState", 0);
			return game;
		}
	}

	static void event(Object game, int kind, int level) throws Exception {
		Phone.invoke(Phone.get(Phone.get(game, "scroller"), "hud"), "onEvent", (byte) kind, (byte) level);
	}

	/**
	 * Board 0 of the lane, made the given kind with its head dx pixels short of the aim.
	 */
	static Object board(Object game, int kind, int dx) throws Exception {
		Object scene = Phone.get(game, "scroller");
		Object board = GamePlayTest.board(scene, 0);
		Phone.invoke(board, "setState", kind);
		Phone.invoke(board, "setPosition", num(Phone.get(scene, "targetRect"), "x") - dx - num(Phone.get(child(board, 1), "position"), "x"), 0);
		return board;
	}

	@Test
	public void hitsAreGradedByTheirDistanceToTheAimAndScored() throws Throwable {
		Object game = game();
		Object scene = Phone.get(game, "scroller");
		int[] distances = {0, -2, 3, -8, 14, 16};
		int[] points = {587, 587, 469, 352, 117, 0};
		for (int i = 0; i < distances.length; i++) {
			board(game, 5, distances[i]);
			long before = score(game);
			short[] counts = counts(game);
			Phone.invoke(scene, "tap", (int) '2');
			int level = Math.abs(distances[i]) / 3;
			assertEquals(level, num(game, "lastLevel"));
			assertEquals(counts[level] + 1, counts(game)[level]);
			assertEquals(before + points[i] * num(game, "multiplier") + i + 1, score(game));
		}
		// 17 pixels off is no longer at the aim: a miss
		board(game, 5, 17);
		short[] counts = counts(game);
		Phone.invoke(scene, "tap", (int) '2');
		assertEquals(counts[5] + 1, counts(game)[5]);
		assertEquals(0, num(game, "combo"));
		// a wrong key on an aligned board is a miss too, and the board counts no more
		Object board = board(game, 10, 0);
		Phone.invoke(scene, "tap", (int) '2');
		assertEquals(counts[5] + 2, counts(game)[5]);
		assertTrue(is(board, "changed"));
		Phone.invoke(scene, "tap", (int) '4');
		assertEquals(counts[5] + 3, counts(game)[5]);
	}

	static String label(Object game, String name) throws Exception {
		return shown(game, name) ? Phone.text(Phone.get(game, name)) : null;
	}

	@Test
	public void multiplierGrowsWithGoodHitsAndSpecialsWhileMissesResetItAndTheCombo() throws Throwable {
		Object game = game();
		// each hit adds 4 - level toward the next multiplier, which needs more than 4 + (multiplier - 1)
		int[] levels = {0, 0, 0, 3, 4, 5};
		int[] multipliers = {1, 2, 3, 3, 3, 3};
		int[] progress = {4, 4, 3, 4, 4, 4};
		for (int i = 0; i < levels.length; i++) {
			event(game, 2, levels[i]);
			assertEquals(multipliers[i], num(game, "multiplier"));
			assertEquals(progress[i], num(game, "progress"));
			assertEquals(i + 1, num(game, "combo"));
		}
		assertEquals("3x", label(game, "multiplierLabel"));
		assertEquals("6H", label(game, "bonusLabel"));
		event(game, 7, 2);
		assertEquals(7, num(game, "combo"));
		event(game, 3, 0);
		assertEquals("6x", label(game, "multiplierLabel"));
		assertEquals(0, num(game, "progress"));
		event(game, 1, -1);
		assertEquals(3, num(game, "multiplier"));
		event(game, 6, 1);
		assertEquals(12, num(game, "multiplier"));
		event(game, 5, 3);
		assertEquals(3, num(game, "multiplier"));
		assertEquals(1, num(game, "phase"));
		event(game, 5, 3);
		assertEquals(null, label(game, "multiplierLabel"));
		Phone.invoke(game, "setMultiplier", 1000);
		assertEquals("999x", label(game, "multiplierLabel"));
		event(game, 6, 1);
		assertEquals(999, num(game, "multiplier"));

		// a miss ends multiplier and combo, drains the bar and shows its label
		Object bar = Phone.get(game, "timerBar");
		event(game, 0, -1);
		assertEquals(1, num(game, "multiplier"));
		assertEquals(0, num(game, "combo"));
		assertEquals(0, num(game, "progress"));
		assertEquals(null, label(game, "multiplierLabel"));
		assertEquals(null, label(game, "bonusLabel"));
		assertTrue(shown(game, "buttonPause"));
		assertEquals(30000, num(bar, "volume"));
		// after a second of misses without a hit the bar drains twice as fast; a hit refills some
		Phone.invoke(game, "update", 1000);
		event(game, 0, -1);
		assertEquals(26000, num(bar, "volume"));
		event(game, 2, 0);
		assertEquals(27066, num(bar, "volume"));
		Phone.invoke(game, "update", 1);
		event(game, 0, -1);
		assertEquals(25066, num(bar, "volume"));

		// the combo label counts to 1000 at most; out of play no event counts
		for (int i = 0; i < 1001; i++) {
			event(game, 7, 2);
		}
		event(game, 2, 0);
		assertEquals("1000H", label(game, "bonusLabel"));
		Phone.invoke(game, "setState", 1);
		event(game, 2, 0);
		assertEquals(1002, num(game, "combo"));
	}

	/**
	 * Ends the round with the given share of perfect hits (the rest missed) and starts the next.
	 */
	static void endRound(Object game, int percent) throws Exception {
		Object stats = Phone.get(game, "stats");
		Phone.invoke(stats, "reset");
		for (int i = 0; i < 100; i++) {
			Phone.invoke(stats, "countHit", i < percent ? 0 : 5);
		}
		Phone.invoke(game, "startRound");
	}

	@Test
	public void aRoundGoesOnOnlyWhenItsTargetIsReached() throws Throwable {
		// a round that counted nothing shows 00% and does not go on
		Object idle = game();
		Object stats = Phone.get(idle, "stats");
		Phone.invoke(stats, "handleKey", 8);
		assertEquals("00%", row(stats, 6));
		Phone.invoke(idle, "startRound");
		assertEquals(7, num(idle, "state"));
		Object game = game();
		event(game, 0, -1);
		// the target climbs from 25 % toward 80 %, which it reaches at round 20
		int[] rounds = {1, 10, 20, 25};
		int[] targets = {27, 52, 80, 80};
		for (int i = 0; i < rounds.length; i++) {
			while (num(game, "round") < rounds[i]) {
				endRound(game, 100);
			}
			endRound(game, targets[i] - 1);
			assertEquals(7, num(game, "state"));
			assertEquals(rounds[i], num(game, "round"));
			endRound(game, targets[i]);
			assertEquals(rounds[i] + 1, num(game, "round"));
			assertEquals(5, num(game, "state"));
		}
		// the next round starts with a full timer bar and its intro names round and target
		assertEquals(32000, num(Phone.get(game, "timerBar"), "volume"));
		Phone.invoke(game, "update", 100);
		assertTrue(message(game).endsWith(Phone.string(32) + "26"));
		Phone.invoke(game, "update", 2500);
		assertTrue(message(game).endsWith(Phone.string(70) + " 80%"));
	}

	/**
	 * Bank 0 of the given kind as store "ro" holds it.
	 */
	static Record[] stored(int kind) {
		RecordBank bank = new RecordBank(0, kind);
		bank.load();
		return bank.records;
	}

	static String scores(Record[] records, int from, int to) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i < to; i++) {
			s.append(records[i].playerId).append(':').append(records[i].score).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void recordCheckRanksScoresKeepsTheTablesAndNamesTheRecord() throws Throwable {
		Phone.wipe();
		Phone.start();
		RecordHooks.setListener(new int[] {24}, new RecordListener(null));
		assertEquals("-1:20000 -1:19000", scores(stored(2), 0, 2));
		assertEquals("-1:2000 -1:1000", scores(stored(2), 18, 20));
		assertEquals(0, stored(0).length);

		// 1 best of the table, 2 the player's own best, 3 a place in the table, else 0; asking
		// twice for one score gives one answer
		long[] scores = {0, 500, 500, 400, 5000, 3000, 3000, 20000};
		int[] players = {7, 7, 7, 7, 7, 7, 7, 8};
		int[] codes = {0, 2, 2, 0, 2, 3, 3, 1};
		for (int i = 0; i < scores.length; i++) {
			assertEquals(codes[i], RecordHooks.checkRecord(0, players[i], scores[i], true));
		}
		assertEquals("-1:20000 8:20000 -1:19000", scores(stored(2), 0, 3));
		assertEquals("-1:6000 -1:5000 7:5000 -1:4000 -1:3000", scores(stored(2), 15, 20));
		assertEquals("7:5000 8:20000", scores(stored(0), 0, 2));

		// a bank that cannot be read starts afresh
		RecordStore store = RecordStore.openRecordStore("ro", false);
		store.setRecord(3, new byte[] {1}, 0, 1);
		store.setRecord(1, new byte[] {(byte) 0x80, 0}, 0, 2);
		store.closeRecordStore();
		assertEquals("-1:20000 -1:19000", scores(stored(2), 0, 2));
		assertEquals(0, stored(0).length);

		// the game names the record by its code
		Object game = game();
		int[] texts = {7, 68, 69};
		for (int code = 0; code <= 3; code++) {
			Phone.invoke(game, "setMessageCode", (byte) code);
			Phone.invoke(game, "setState", 8);
			assertEquals(code == 0 ? null : "<ALN_H>" + Phone.string(texts[code - 1]), message(game));
			assertEquals((byte) 0, Phone.get("unnamed.GameScreen", "messageCode"));
		}
	}

	static Object child(Object board, int i) throws Exception {
		return ((Object[]) Phone.get(board, "children"))[i];
	}

	static int width(Object node) throws Exception {
		return num(Phone.get(node, "size"), "x");
	}

	static boolean tryMove(Object board, int key) throws Exception {
		return (Boolean) Phone.invoke(board, "tryMove", key);
	}

	@Test
	public void boardKindsDrawTheirHeadsAndTakeTheirKeys() throws Throwable {
		Object game = game();
		Object scene = Phone.get(game, "scroller");
		Object board = GamePlayTest.board(scene, 0);
		// gaps are hidden, half a head wide per step
		for (int kind = -1; kind <= 4; kind++) {
			Phone.invoke(board, "setState", kind);
			assertFalse(is(board, "visible"));
			assertEquals(32 + 16 * kind, width(board));
		}
		// heads take their key (an odd code counts as the even one below); trails are a quarter of
		// the trail image longer per kind and stay after their key
		String[] heads = {"startSprite", "sprite4", "sprite6", "sprite8"};
		for (int side = 0; side < 4; side++) {
			for (int trail = 0; trail < 5; trail++) {
				int kind = 5 * side + 5 + trail;
				Phone.invoke(board, "setState", kind);
				assertTrue(is(board, "visible"));
				assertEquals(Phone.get(Phone.get(scene, heads[side]), "image"), Phone.get(child(board, 1), "image"));
				assertEquals(trail > 0, is(child(board, 0), "visible"));
				assertEquals(32 + 96 * trail / 4, width(board));
				assertEquals(trail > 0, Phone.invoke(board, "isDeferred"));
				assertEquals(5 * side + 5, Phone.invoke(board, "normalizeState", kind));
				assertFalse(tryMove(board, '0' + 2 * ((side + 2) % 4 + 1)));
				assertTrue(is(board, "changed"));
				Phone.invoke(board, "setState", kind);
				assertTrue(tryMove(board, '3' + 2 * side));
				assertEquals(trail > 0, is(board, "visible"));
			}
		}
		// the aim eats a held trail from its left end
		Phone.invoke(board, "setState", 9);
		Phone.invoke(board, "setPosition", 0, 0);
		assertTrue((Boolean) Phone.invoke(board, "tryReach", 40, 100));
		assertEquals(56, width(child(board, 0)));
		assertFalse((Boolean) Phone.invoke(board, "tryReach", 60, 100));
		assertFalse(is(board, "visible"));

		// '?' hides one of the four arrows; a wrong key may still pass (33 in 75)
		Phone.invoke(board, "setState", 25);
		int arrow = num(board, "altState");
		assertTrue(arrow == 5 || arrow == 10 || arrow == 15 || arrow == 20);
		assertEquals("unnamed.Marker", child(board, 1).getClass().getName());
		assertTrue(tryMove(board, '0' + 2 * arrow / 5));
		for (int i = 0; i < 20; i++) {
			Phone.invoke(board, "setState", 25);
			boolean passed = tryMove(board, '0' + 2 * (num(board, "altState") / 5 % 4 + 1));
			assertEquals(!passed, is(board, "visible"));
		}
		assertEquals(25, Phone.invoke(board, "normalizeState", 27));
		assertEquals(0, Phone.invoke(board, "normalizeState", -1));
		assertEquals(26, Phone.invoke(board, "normalizeState", 26));

		// 's' takes any key and slows the lane
		Phone.invoke(board, "setState", 26);
		int speed = (Integer) Phone.invoke(Phone.get(scene, "gauge"), "getValue");
		assertTrue(tryMove(board, '*'));
		assertEquals(speed / 2, (int) (Integer) Phone.invoke(Phone.get(scene, "gauge"), "getValue"));

		// cycling arrows take the key of the one in the middle
		Phone.invoke(board, "setState", 27);
		Object arrows = child(board, 1);
		while ((Byte) Phone.invoke(arrows, "getActiveLayer") < 0) {
			Phone.invoke(arrows, "update", 20);
		}
		int middle = (Byte) Phone.invoke(arrows, "getActiveLayer");
		assertFalse(tryMove(board, '0' + middle % 8 + 2));
		assertTrue(tryMove(board, '0' + middle));

		// bomb fields take a key only while one of their three signs is in the middle
		Phone.invoke(board, "setState", 28);
		for (int stage = 0; stage <= 5; stage++) {
			Phone.invoke(board, "setStage", (short) stage);
			Phone.invoke(board, "setState", 28);
			assertEquals(stage % 2 == 1, tryMove(board, '2'));
		}
	}
}
