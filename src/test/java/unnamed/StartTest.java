package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The program starts in the emulator at 240x320 on its first screen, the language menu, whose items
 * the keys choose.
 */
public class StartTest {

	@AfterClass
	public static void stop() throws Exception {
		Phone.stop();
	}

	@Test
	public void opensOnTheLanguageMenuAndTakesKeys() throws Exception {
		Phone.wipe();
		Phone.start();
		assertEquals(240, ((Integer) Phone.get("unnamed.Config", "screenWidth")).intValue());
		assertEquals(320, ((Integer) Phone.get("unnamed.Config", "screenHeight")).intValue());
		Object menu = Phone.screen();
		assertEquals("unnamed.Menu", menu.getClass().getName());
		assertEquals(1, ((Integer) Phone.get(menu, "selectedIndex")).intValue());
		Phone.key(Phone.DOWN);
		assertEquals(2, ((Integer) Phone.get(menu, "selectedIndex")).intValue());
		Phone.key(Phone.SOFT_LEFT);
		Phone.await(0x01);
		assertEquals(2, ((Byte) Phone.get("unnamed.GameBase", "language")).intValue());
	}
}
