/*
 * Drives the running program through the Phone helper and checks what a player sees and hears:
 * white pixels of the first screen, a tap on a menu item, cursor animation, a stored language and
 * sound choice across a restart, and the music player's life. Some tests wipe stored data before
 * Phone.start, and the class stops the program once after all tests. Music checks first wait until
 * no MusicPlayThread is alive, so Delay.player is read only after those threads end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The framework's jobs as the player meets them: the first screen is drawn, taps and time reach
 * the screens, the language and sound choice outlive a restart, and music plays or stays silent.
 */
public class FrameworkTest {

	@AfterClass
	public static void stop() throws Exception {
		Phone.stop();
	}

	/**
	 * Screen rectangle of a node of the shown menu: panel + menu + node positions, and its size.
	 */
	private static int[] bounds(Object node) throws Exception {
		// Offsets add up from panel to menu to node; for example a panel at (0,20), a menu at
		// (10,40) and a node at (5,0) give x=15, y=60.
		int x = 0, y = 0;
		for (Object n : new Object[]{Phone.get("core.GameMIDlet", "screenManager"), Phone.screen(), node}) {
			Object p = Phone.get(n, "position");
			x += (Integer) Phone.get(p, "x");
			y += (Integer) Phone.get(p, "y");
		}
		Object size = Phone.get(node, "size");
		return new int[]{x, y, (Integer) Phone.get(size, "x"), (Integer) Phone.get(size, "y")};
	}

	private static int whitePixels(BufferedImage shot, int x, int y, int w, int h) {
		int n = 0;
		for (int j = y; j < y + h; ++j) {
			for (int i = x; i < x + w; ++i) {
				// Alpha is masked off, so only pixels whose three colour channels are all 0xff
				// count.
				n += (shot.getRGB(i, j) & 0xffffff) == 0xffffff ? 1 : 0;
			}
		}
		return n;
	}

	private static void awaitMusicThreads() throws Exception {
		Phone.until("music thread still running", () -> Thread.getAllStackTraces().keySet().stream()
			.noneMatch(t -> t.isAlive() && t.getClass().getName().equals("unnamed.MusicPlayThread")));
	}

	@Test
	public void firstScreenIsDrawnWithTextAndSoftKeyCaptions() throws Exception {
		Phone.start();
		BufferedImage shot = Phone.screenshot();
		Object[] items = (Object[]) Phone.get(Phone.screen(), "children");
		for (int i = 0; i < 3; ++i) {
			int[] r = bounds(items[i]);
			// More than 50 white pixels inside an item's box is taken as its glyphs being drawn.
			assertTrue("glyphs of item " + i, whitePixels(shot, r[0], r[1], r[2], r[3]) > 50);
		}
		// The caption boxes are 40 by 20 pixels at y 300, at x 0 on the left and x 200 on the
		// right.
		assertTrue("left caption", whitePixels(shot, 0, 300, 40, 20) > 10);
		assertTrue("right caption", whitePixels(shot, 200, 300, 40, 20) > 10);
	}

	@Test
	public void tapSelectsAndConfirmsAMenuItem() throws Exception {
		Phone.wipe();
		Phone.start();
		int[] r = bounds(((Object[]) Phone.get(Phone.screen(), "children"))[2]);
		// Taps the centre of the third item, which the assertion below ties to language 2.
		Phone.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
		Phone.await(0x01);
		assertEquals(2, ((Byte) Phone.get("unnamed.GameBase", "language")).intValue());
	}

	@Test
	public void animatedCursorAdvancesOverTime() throws Exception {
		Phone.start();
		Object cursor = Phone.get(Phone.screen(), "cursor");
		byte first = (Byte) Phone.get(cursor, "frameIndex");
		// Polls until the frame differs from the first one read; Phone.until fails with the
		// message otherwise.
		Phone.until("the cursor never changed frame", () -> (Byte) Phone.get(cursor, "frameIndex") != first);
	}

	@Test
	public void languageAndSoundChoiceSurviveARestart() throws Exception {
		Phone.wipe();
		Phone.start();
		Phone.keys(Phone.DOWN, Phone.SOFT_LEFT);
		Phone.await(0x01);
		assertEquals("a first start keeps the sound on", 2, Phone.selected());
		// Read in the chosen language, to compare after the restart.
		String prompt = (String) Phone.call("unnamed.GameBase", "getString", 19);
		Phone.keys(Phone.UP, Phone.SOFT_LEFT);
		Phone.await(0x03);

		// No wipe here, so language 2 and the same string 19 show the choice was stored.
		Phone.start();
		assertEquals(2, ((Byte) Phone.get("unnamed.GameBase", "language")).intValue());
		assertEquals(2, Phone.selected());
		assertEquals(prompt, Phone.call("unnamed.GameBase", "getString", 19));
		Phone.key(Phone.SOFT_LEFT);
		Phone.await(0x01);
		// UP moved the selection from 2 to 1 before confirming, and that stored choice is selected
		// again.
		assertEquals("sound off is offered again", 1, Phone.selected());
		Phone.key(Phone.SOFT_LEFT);
		Phone.await(0x03);
		awaitMusicThreads();
		assertNull("no player with the sound off", Phone.get("unnamed.Delay", "player"));
	}

	@Test
	public void musicPlaysWithSoundOnAndStopsWhenTurnedOff() throws Exception {
		Phone.toIntro();
		awaitMusicThreads();
		// this machine has no audio line: the player is made and its failure swallowed
		assertNotNull(Phone.get("unnamed.Delay", "player"));
		assertTrue(Phone.running());
		Object lock = Phone.get("unnamed.Delay", "lock");
		assertFalse((Boolean) Phone.get(lock, "held"));

		// the sound is turned off while the next track is being loaded
		Phone.call("unnamed.Delay", "play", 1, -1);
		long end = System.currentTimeMillis() + 20000;
		while (!(Boolean) Phone.get(lock, "held")) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
		Phone.call("unnamed.Delay", "setSoundEnabled", false);
		awaitMusicThreads();
		assertNull(Phone.get("unnamed.Delay", "player"));
	}
}
