/*
 * Shows seven label rows with counts gathered through countHit and reveals them one row at a time.
 * In each update phase, a row flickers random two-digit numbers for 630 ms, and then setPhase
 * writes the real count; the last row gets computePercent with a percent sign. In phase 7 a key
 * runs GameBase.runSafely(39) once 1000 ms have passed, while an earlier key jumps straight to
 * phase 7. reset clears the counts and texts for reuse.
 */
package unnamed;

import core.GameMIDlet;

/**
 * Tela de estatísticas do jogo.
 */
public final class StatsScreen extends Screen implements KeyHandler, Drawable {

	private final TextLine[] labels;
	private final TextLine[] valueItems;
	private final short[] counts;
	private byte phase;
	private short elapsed;
	private final byte percentWidth;

	public StatsScreen() {
		super(30);
		this.labels = new TextLine[7];
		this.valueItems = new TextLine[7];
		this.counts = new short[7];
		Font[] fonts = new Font[7];

		for (byte i = 0; i < fonts.length; i = (byte) (i + 1)) {
			fonts[i] = GameMIDlet.getFont(3 + i);
		}
		// Every value uses font 10 except the last, which matches its label's font.
		Font largeFont = GameMIDlet.getFont(10);
		for (byte i = 0; i < fonts.length; i = (byte) (i + 1)) {
			this.labels[i] = new TextLine(fonts[i], 61 + i);
			addChild(this.labels[i]);
			TextLine tl = new TextLine(
					i == fonts.length - 1 ? fonts[fonts.length - 1] : largeFont,
					null);
			this.valueItems[i] = tl;
			addChild(tl);
		}
		TextLine n = this.valueItems[(this.valueItems.length - 1)];
		// Stored as a negative: the width of "%", subtracted when placing the percent row.
		this.percentWidth = (byte) (-n.getFont().stringWidth("%"));
		setSizeValues(Config.screenWidth, Config.screenHeight);
	}

	private final String formatTwoDigits(int value) {
		// Pads single digits, so 7 gives "07", while 100 stays "100".
		return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
	}

	public final void countHit(int slot) {
		this.counts[slot] = (short) (this.counts[slot] + 1);
	}

	private final void setPhase(int p) {
		this.phase = (byte) p;
		this.elapsed = 0;
		switch (p) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			this.valueItems[(p - 1)].setText(formatTwoDigits(this.counts[(p - 1)]));
			break;
		case 7:
			TextLine vn = this.valueItems[6];
			vn.setText(formatTwoDigits(computePercent()) + '%');
			// Since p - 1 is 6, both width terms refer to vn and cancel, so the text starts one
			// "%" width left of three quarters of the width.
			vn.setPosition((getWidth() * 3 >> 2)
					+ this.valueItems[(p - 1)].getWidth() - vn.getWidth()
					+ this.percentWidth, vn.getY());
			break;
		default:
			break;
		}
	}

	public final void reset() {
		setPhase(0);
		for (byte i = 0; i < this.counts.length; i = (byte) (i + 1)) {
			this.counts[i] = 0;
			this.valueItems[i].setText((String) null);
		}
	}

	public final void update(int elapsed) {
		switch (this.phase) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			this.elapsed = (short) (this.elapsed + elapsed);
			this.valueItems[(this.phase - 0)].setText(formatTwoDigits(MathUtil
					.random(100)));
			if (this.elapsed >= 630) {
				setPhase(this.phase + 1);
			}
			break;
		case 6:
			this.elapsed = (short) (this.elapsed + elapsed);
			this.valueItems[(this.phase - 0)].setText(formatTwoDigits(MathUtil.random(100)));
			// The flickering last row is right-aligned to three quarters of the width plus the
			// width of row 5's value.
			this.valueItems[this.phase].setPosition((getWidth() * 3 >> 2)
					+ this.valueItems[(this.phase - 1)].getWidth()
					- this.valueItems[this.phase].getWidth(),
					this.valueItems[this.phase].getY());
			if (this.elapsed >= 630) {
				setPhase(this.phase + 1);
			}
			break;
		case 7:
			// Counting stops near 1000 so the short cannot overflow while the screen waits.
			if (this.elapsed < 1000) {
				this.elapsed = (short) (this.elapsed + elapsed);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The first six counts are weighted from 6000 down to 0. Count 6 has no weight but still adds
	 * to the total. Counts 1, 1, 0, ... give 11000*100/12000 = 91. A zero total gives 0.
	 */
	public final int computePercent() {
		short total = totalCount();

		int score = 0;
		short[] cscore = { 6000, 5000, 4000, 3000, 500, 0 };
		for (byte i = 0; i < cscore.length; i = (byte) (i + 1)) {
			score += this.counts[i] * cscore[i];
		}
		return total == 0 ? 0 : Math.max(0, score * 100 / (6000 * total));
	}

	public void onKeyPressed(int key) {
	}

	public final short totalCount() {
		short total = 0;
		for (byte i = 0; i < this.counts.length; i = (byte) (i + 1)) {
			total = (short) (total + this.counts[i]);
		}
		return total;
	}

	/**
	 * Rows start half the first label's height plus 5 down and are spaced by label height plus 10.
	 * Labels start at one eighth of the width and values end at three quarters, both centred on
	 * the row. The screen is then sized to the rows plus 5 and centred.
	 */
	public final void setSizeValues(int width, int height) {
		setPosition(0, 0);
		int labelX = width >> 3;
		int valueX = width * 3 >> 2;
		int y = (this.labels[0].getHeight() >> 1) + 5;
		for (byte i = 0; i < this.labels.length; i = (byte) (i + 1)) {
			this.labels[i].setPosition(labelX, y - (this.labels[i].getHeight() >> 1));
			this.valueItems[i].setPosition(valueX - this.valueItems[i].getWidth(), y - (this.valueItems[i].getHeight() >> 1));
			y += this.labels[i].getHeight() + 10;
		}
		// The percent row's value is instead left-aligned at the value column.
		this.valueItems[6].setPosition(valueX, this.labels[6].getY());
		super.setSizeValues(width, y + 5);
		setPosition(Config.screenWidth - getWidth() >> 1, Config.screenHeight - getHeight() >> 1);
	}

	public final void handleKey(int key) {
		switch (this.phase) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// An early key runs setPhase for every remaining phase, so all counts and the percent
			// appear at once.
			while (this.phase < 7) {
				setPhase(this.phase + 1);
			}
			break;
		case 7:
			if (this.elapsed >= 1000) {
				GameBase.runSafely(39);
			}
			break;
		default:
			break;
		}
	}

	public final void handleKeyRelease(int key) {
	}

	public final void onShow() {
	}

	public final void onHide() {
	}

	public final void setSize(int width, int height) {
		// Lays out again only when the size actually changes.
		if ((width != getWidth()) || (height != getHeight())) {
			setSizeValues(width, height);
		}
	}
}
