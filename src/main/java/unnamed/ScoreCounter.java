/*
 * Shows a score that counts up toward its true value. addValue adds a non-negative amount, keeps
 * the total within 0 to 999999999999 and starts the Ticker with the gap still to be shown. update
 * moves the shown value forward by the Ticker's step, or jumps to the true value, then formats the
 * label again.
 */
package unnamed;

import core.GameMIDlet;

public final class ScoreCounter extends Screen
{
    private final TextLine valueLabel;
    private long value;
    private long lastShown;
    private final Ticker accumulator;
    private final byte padX;
    private final byte padY;
    private final byte minValue;
    private final byte digits;
    
    public ScoreCounter() {
        super(4);
        this.accumulator = new Ticker();
        this.padX = 2;
        this.padY = 1;
        this.minValue = 0;
        // The maximum has 12 digits, so the label is always padded with zeros to twelve digits.
        this.digits = (byte)String.valueOf(999999999999L).length();
        this.valueLabel = new TextLine(GameMIDlet.getFont(10), GameMIDlet.formatNumber(0L, this.digits, '0', '.'));
        this.addChild(this.valueLabel);
        // The size is fixed from the all-zero label, plus 2 pixels of padding on each side and 1
        // extra pixel below.
        this.setSize(this.valueLabel.getWidth() + 4, this.valueLabel.getHeight() + 4 + 1);
        this.valueLabel.setPosition(2, 2);
    }
    
    public void addValue(final long n) {
        if (n < 0L) {
            return;
        }
        final long n2 = this.value + n;
        // an overflowing sum saturates at the maximum
        if (n2 < this.value) {
            this.value = 999999999999L;
        }
        else {
            this.value = n2;
            if (this.value > 999999999999L) {
                this.value = 999999999999L;
            }
            else if (this.value < 0L) {
                this.value = 0L;
            }
        }
        final long n3 = this.value - this.lastShown;
        if (n3 < 0L) {
            return;
        }
        this.accumulator.start(n3, false);
    }
    
    public void update(final int n) {
        this.update(n, false);
    }
    
    public long getValue() {
        return this.value;
    }
    
    /**
     * With b true, the shown value jumps straight to value. Otherwise a negative step, or one that
     * would reach, pass or wrap past value, also lands exactly on value. Example: shown 100, value
     * 500 and a step of 150 give 250.
     */
    public final void update(final int n, final boolean b) {
        if (this.lastShown != this.value) {
            if (b) {
                this.lastShown = this.value;
            }
            else {
                final long a = this.accumulator.step(n);
                if (a < 0L) {
                    this.lastShown = this.value;
                }
                else {
                    final long n2 = this.lastShown + a;
                    if (n2 >= this.lastShown && n2 < this.value) {
                        this.lastShown = n2;
                    }
                    else {
                        this.lastShown = this.value;
                    }
                }
            }
            this.valueLabel.setText(GameMIDlet.formatNumber(this.lastShown, this.digits, '0', '.'));
        }
    }
}
