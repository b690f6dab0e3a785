/*
 * Checks game classes with JUnit on an emulated phone that start brings up once before all checks
 * and stop shuts down after. Private fields and classes are reached by name through Phone helpers,
 * reflection and method handles. The sprite helper swaps the resource class loader so a descriptor
 * can come from a byte array. The key map and the loader that checks change are put back before
 * those checks end.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * The rules the framework's jobs rest on: fixed point, timing, locking, fonts, records, key
 * translation, sprite descriptors and palette swaps.
 */
public class FrameworkRulesTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		Phone.stop();
	}

	private static DataInputStream in(byte[] data) {
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	@Test
	public void fixedPointArithmetic() {
		assertEquals(MathUtil.toFixed(-6), MathUtil.multiply(MathUtil.toFixed(3), MathUtil.toFixed(-2)));
		// products and dividends past 32 bits
		assertEquals(MathUtil.toFixed(20000), MathUtil.multiply(MathUtil.toFixed(100), MathUtil.toFixed(200)));
		// The expectations treat 65536 as 1.0, so 3 / 2 gives 98304 (1.5) and 16000 / 32000 gives
		// 32768 (one half).
		assertEquals(98304, MathUtil.divide(MathUtil.toFixed(3), MathUtil.toFixed(2)));
		assertEquals(32768, MathUtil.divide(16000, 32000));
		// Rows are degrees, sine, cosine; 450 degrees matches 90, and -30 negates the sine of 30.
		int[][] angles = {{0, 0, 65536}, {30, 32768, 56756}, {60, 56756, 32768}, {90, 65536, 0},
			{180, 0, -65536}, {-30, -32768, 56756}, {450, 65536, 0}};
		for (int[] a : angles) {
			assertEquals("sin " + a[0], a[1], MathUtil.sin(a[0]));
			assertEquals("cos " + a[0], a[2], MathUtil.cos(a[0]));
		}
		assertArrayEquals(new byte[]{(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE}, MathUtil.toBytes(0xCAFEBABE));
		assertArrayEquals(new byte[]{1, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF},
			MathUtil.toBytes(0x0123456789ABCDEFL));
		byte[] data = {9, (byte) 0x80, 0, 0, 0x30, 1, 2, 9};
		// Six bytes from offset 1 give one int from the first four and a second, 0x0102, from the
		// two left over.
		assertArrayEquals(new int[]{0x80000030, 0x0102}, MathUtil.readBigEndian(data, 1, 6));
		for (int i = 0; i < 50; ++i) {
			// A negative bound gives values from bound + 1 up to 0, here -4 to 0.
			int r = Dice.random(-5);
			assertTrue(r > -5 && r <= 0);
		}
		assertEquals(16384, Dice.wrap(12500, 10000));
	}

	@Test
	public void tickerCarriesTheRemainder() {
		Ticker forward = new Ticker(30), backward = new Ticker(-30);
		int ahead = 0, behind = 0;
		for (int i = 0; i < 100; ++i) {
			// Each 10 ms frame at 30 units a second adds 300 thousandths, so 100 frames yield 30;
			// truncating / and % keep the carry negative for -30.
			ahead += forward.advance(10);
			behind += backward.advance(10);
		}
		assertEquals(30, ahead);
		assertEquals(-30, behind);
		Ticker kept = new Ticker(30), reset = new Ticker(30);
		for (int i = 0; i < 3; ++i) {
			kept.advance(10);
			reset.advance(10);
		}
		// Three frames leave a carry of 900; kept reaches 1200 and returns 1, while reset starts
		// from 0 and returns 0.
		kept.start(30, false);
		reset.start(30, true);
		assertEquals(1, kept.advance(10));
		assertEquals(0, reset.advance(10));
		Ticker score = new Ticker();
		// step returns a long, so 999999999999 over 1000 ms stays exact; advance casts to int.
		score.start(999999999999L, true);
		assertEquals(999999999999L, score.step(1000));
	}

	@Test
	public void guardIsNotReentrantAndAcquireWaits() throws Exception {
		final Guard guard = new Guard();
		assertTrue(guard.tryEnter());
		assertFalse("not even for its holder", guard.tryEnter());
		Thread waiter = new Thread(guard::acquire);
		waiter.start();
		long end = System.currentTimeMillis() + 20000;
		// Waits, up to 20 seconds, until the waiter blocks in acquire, so leave happens while a
		// thread is waiting.
		while (waiter.getState() != Thread.State.WAITING) {
			assertTrue(waiter.isAlive() && System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
		guard.leave();
		waiter.join(20000);
		assertFalse(waiter.isAlive());
		// The waiter has ended, yet the guard stays taken by it.
		assertFalse("the waiter holds it", guard.tryEnter());
	}

	@Test
	public void fontWidthsOffsetsAndSpacing() throws Exception {
		byte[] widths = new byte[256];
		widths[' '] = 3;
		widths['A'] = 5;
		widths['B'] = 6;
		Font font = new Font();
		font.load(in(widths));
		// Offsets sum the widths of lower codes: 'A' follows the space's 3, and 'B' follows 3 + 5
		// = 8.
		assertEquals(3, font.charOffset('A'));
		assertEquals(8, font.charOffset('B'));
		font.setSpacing(-2);
		// Spacing is added to each glyph's width, 6 - 2 = 4, but not to a zero-width glyph.
		assertEquals(4, font.charWidth('B'));
		assertEquals("no glyph, no advance", 0, font.charWidth('C'));
		// 'A' gives 5 - 2, the space 3 - 2, 'C' 0 and 'B' 4.
		assertEquals(3 + 1 + 4, font.stringWidth("A CB"));
		assertEquals(3 + 1 + 4, font.stringWidth("A CB".toCharArray()));
		// each of the game's strips holds exactly the glyphs its table lists
		for (Object f : (Object[]) Phone.get("unnamed.GameBase", "fonts")) {
			int sum = 0;
			for (int w : (int[]) Phone.get(f, "widths")) {
				sum += w;
			}
			assertEquals(sum, ((Image) Phone.get(f, "image")).getWidth());
		}
	}

	@Test
	public void recordsRoundTrip() throws Exception {
		String[] strings = new String[3];
		// Each string is a two-byte length then modified UTF-8: 2 bytes for UM and 10 (octal 12)
		// for the second, where C3 8A make the one character U+00CA.
		byte[] utf = "\0\2UM\0\12PORTUGU\u00c3\u008aS\0\2XX".getBytes("ISO-8859-1");
		new StringListRecord(2, strings).load(in(utf));
		assertArrayEquals(new String[]{"UM", "PORTUGU\u00caS", null}, strings);
		// A fourth read runs past the three strings and must surface as EOFException.
		assertThrows(EOFException.class, () -> new StringListRecord(4, new String[4]).load(in(utf)));

		Field field = Delay.class.getDeclaredField("settings");
		field.setAccessible(true);
		// The private settings record is fetched by reflection; saving, flipping both flags and
		// loading must bring back the saved pair.
		Persistable settings = (Persistable) field.get(null);
		Delay.setSoundEnabled(false);
		Delay.setVibrationEnabled(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		settings.save(new DataOutputStream(out));
		Delay.setSoundEnabled(true);
		Delay.setVibrationEnabled(false);
		settings.load(in(out.toByteArray()));
		assertFalse(Delay.isSoundEnabled());
		assertTrue(Delay.isVibrationEnabled());
	}

	@Test
	public void keysAreTranslated() throws Throwable {
		Object canvas = Phone.get("unnamed.Config", "instance");
		MethodHandle translate = MethodHandles.lookup()
			.unreflect(canvas.getClass().getMethod("translate", int.class)).bindTo(canvas);
		// Before any initKeyMap, soft keys become 0xFF0001 and 0xFF0002, -8 the clear key
		// 0xFF0003, directions 1, 2, 5, 6 and select 8; characters pass through.
		int[][] plain = {{Phone.SOFT_LEFT, 0xFF0001}, {Phone.SOFT_RIGHT, 0xFF0002}, {-8, 0xFF0003},
			{'1', '1'}, {'5', '5'}, {'#', '#'}, {'*', '*'}, {Phone.UP, 1}, {Phone.LEFT, 2}, {Phone.RIGHT, 5},
			{Phone.DOWN, 6}, {Phone.SELECT, 8}, {'w', 'w'}};
		// The game map makes 'w' up (1), '#' read as '*' and backspace clear; the text map leaves
		// 'a' and '#' alone.
		int[][] game = {{'w', 1}, {'#', '*'}, {'\b', 0xFF0003}, {'2', '2'}, {Phone.SOFT_LEFT, 0xFF0001}};
		int[][] text = {{'a', 'a'}, {'#', '#'}, {Phone.UP, 1}};
		// Clearing first lets the plain table hold for an unmapped canvas; the tables then run in
		// order, each map set just before its rows.
		Phone.call("unnamed.Config", "clearKeyMap");
		for (int[][] table : new int[][][]{plain, game, text}) {
			if (table != plain) {
				Phone.call("core.GameMIDlet", "initKeyMap", table == game);
			}
			for (int[] k : table) {
				assertEquals("key " + k[0], k[1], (int) translate.invoke(k[0]));
			}
		}
		Phone.call("unnamed.Config", "clearKeyMap");
	}

	/**
	 * Builds an AnimatedSprite in the game from the descriptor, with the frames of /aim.
	 */
	private static Object sprite(String descriptor) throws Exception {
		final byte[] data = descriptor.getBytes("ISO-8859-1");
		ClassLoader original = MIDletResourceLoader.classLoader;
		// Only test.bin comes from the descriptor bytes; other resources, such as the /aim frames,
		// go to the original loader.
		MIDletResourceLoader.classLoader = new ClassLoader(original) {
			public InputStream getResourceAsStream(String name) {
				return name.equals("test.bin") ? new ByteArrayInputStream(data) : super.getResourceAsStream(name);
			}
		};
		try {
			return Phone.type("unnamed.AnimatedSprite").getConstructor(String.class, String.class)
				.newInstance("/test.bin", "/aim");
		} finally {
			MIDletResourceLoader.classLoader = original;
		}
	}

	private static void assertSequences(Object sprite, byte[][] order, short[][] delays) throws Exception {
		assertArrayEquals(order, (byte[][]) Phone.get(sprite, "frameOrder"));
		assertArrayEquals(delays, (short[][]) Phone.get(sprite, "frameDelays"));
	}

	@Test
	public void spriteDescriptorGrammar() throws Exception {
		// header: start sequence, unused, image count; then one offset per image; f and v rows
		Object s = sprite("1 0 2 3 4 5 6\nf 100 0 1\nv 50 1 200 0\n");
		// Header 1 0 2 gives start sequence 1 and two images, whose offsets are (3, 4) and (5, 6).
		assertEquals(1, ((Byte) Phone.get(s, "sequence")).intValue());
		Object[] offsets = (Object[]) Phone.get(s, "frameBounds");
		assertEquals(5, Phone.get(offsets[1], "x"));
		assertEquals(6, Phone.get(offsets[1], "y"));
		// An f row is one delay for every frame, then the frames; a v row alternates delay and
		// frame, so v 50 1 200 0 shows frame 1 for 50 and frame 0 for 200.
		assertSequences(s, new byte[][]{{0, 1}, {1, 0}}, new short[][]{{100, 100}, {50, 200}});
		// a number glued to the next row's letter or to the end of the file is dropped
		s = sprite("0 0 2 0 0 0 0 f 100 0 1v 60 1 70 0 f 80 1 0");
		// Here 1v loses its 1, so the first row holds only frame 0, and the trailing 0 is lost, so
		// the last holds only frame 1.
		assertSequences(s, new byte[][]{{0}, {1, 0}, {1}}, new short[][]{{100}, {60, 70}, {80}});
	}

	@Test
	public void aGroupMirroredOnBothAxesFlipsEachChildOnBoth() throws Exception {
		Class<?> group = Phone.type("unnamed.SpriteGroup");
		Object outer = group.getConstructor(int.class).newInstance(1);
		Object inner = group.getConstructor(int.class).newInstance(1);
		Phone.invoke(outer, "add", inner);
		// Edge flags 3 on the parent must reach the child's alignment as both low bits.
		Phone.invoke(outer, "applyEdge", 3);
		assertEquals(3, (Integer) Phone.invoke(inner, "getAlignment") & 3);
	}

	@Test
	public void paletteSwapGivesAValidPng() throws Exception {
		Object png = Phone.type("unnamed.PaletteImage").getConstructor(String.class).newInstance("/Shu/funkeira_0.png");
		Class<?> swap = Phone.type("unnamed.ColorSwap");
		Object none = Array.newInstance(swap, 0), swaps = Array.newInstance(swap, 2);
		Array.set(swaps, 0, swap.getConstructor(int.class, int.class).newInstance(0xffcbab, 0x123456));
		Array.set(swaps, 1, swap.getConstructor(int.class, int.class).newInstance(0x777777, 0));
		Method render = png.getClass().getMethod("render", swaps.getClass());
		int[] before = new int[6000], after = new int[6000], again = new int[6000];
		((Image) render.invoke(png, none)).getRGB(before, 0, 60, 0, 0, 60, 100);
		((Image) render.invoke(png, swaps)).getRGB(after, 0, 60, 0, 0, 60, 100);
		byte[] file = Files.readAllBytes(Paths.get("target/classes/Shu/funkeira_0.png"));
		byte[] kept = (byte[]) Phone.get(png, "pixelData");
		int swapped = 0;
		for (int i = 0; i < before.length; ++i) {
			boolean hit = (before[i] & 0xffffff) == 0xffcbab;
			swapped += hit ? 1 : 0;
			// Pixels of 0xffcbab must become 0x123456 and all others keep their colour, with alpha
			// masked off.
			assertEquals(hit ? 0x123456 : before[i] & 0xffffff, after[i] & 0xffffff);
		}
		assertTrue(swapped > 0);
		// the chunk checksum written is that of the swapped palette (entry 1 of 11)
		byte[] palette = file.clone();
		// Entry 1 sits 3 bytes into the chunk data at 41, so its bytes are 44 to 46.
		palette[44] = 0x12;
		palette[45] = 0x34;
		palette[46] = 0x56;
		CRC32 crc = new CRC32();
		// The PNG CRC covers the 4-byte chunk type at 37 and 33 data bytes (11 entries of 3), and
		// is stored right after them, at 74.
		crc.update(palette, 37, 4 + 33);
		assertEquals(crc.getValue(), new DataInputStream(new ByteArrayInputStream(kept, 74, 4)).readInt() & 0xffffffffL);
		// and the next render starts from the file as loaded
		((Image) render.invoke(png, none)).getRGB(again, 0, 60, 0, 0, 60, 100);
		assertArrayEquals(before, again);
		// pixelData must equal the file byte for byte, so a render with no swaps finds the
		// original palette again.
		assertArrayEquals(file, kept);
	}
}
