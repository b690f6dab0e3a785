/*
 * Draws a scroll bar as two FillLayer children, topBar as the track and bottomBar as the thumb,
 * with one-pixel outlines in the stored colours. The constructor picks a thickness of 16 when the
 * canvas has pointer events, else 8. setSizeValues stretches both bars along the orientation's
 * axis, and setRange sizes and places the thumb in proportion to max. renderContent outlines the
 * track, lets Panel draw the children, then outlines the thumb on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BorderedPanel extends Panel {

    private final int topColor;
    private final int barColor;
    private final int trackColor;
    private final int edgeColor;
    private final int lowerEdgeColor;
    private final int bodyColor;
    private final int fillColor;
    private final int accentColor;

    public BorderedPanel(final byte orientation) {
        this(orientation, 0x3942, 0x3998a9, 0x106e79, 0x6ce2fc, 0x2b30, 0x6ce2fc, 0xb0f1ff, 0xebffff);
    }

    /**
     * Creates a bordered bar Panel with the given orientation and colors.
     */
    public BorderedPanel(final byte orientation,
            final int topColor, final int barColor, final int trackColor,
            final int edgeColor, final int lowerEdgeColor, final int bodyColor,
            final int fillColor, final int accentColor) {

        super(2, orientation);
        this.topColor = topColor;
        this.barColor = barColor;
        this.trackColor = trackColor;
        this.edgeColor = edgeColor;
        this.lowerEdgeColor = lowerEdgeColor;
        this.bodyColor = bodyColor;
        this.fillColor = fillColor;
        this.accentColor = accentColor;

        topBar = new FillLayer(barColor);
        topBar.setPosition(2, 1);
        addChild(topBar);

        bottomBar = new FillLayer(bodyColor);
        bottomBar.setPosition(1, 1);
        addChild(bottomBar);

        // A thicker bar is used when the canvas reports pointer events.
        boolean pointers = Config.getCanvas().hasPointerEvents();
        int size = pointers ? 16 : 8;

        switch (orientation) {
            // Only the cross-axis size is set here, thumb size - 2 and track size - 3; the length
            // stays 0 until setSizeValues.
            case 0: // vertical
                bottomBar.setSizeValues(size - 2, 0);
                topBar.setSizeValues(size - 3, 0);
                break;
            case 1: // horizontal
                bottomBar.setSizeValues(0, size - 2);
                topBar.setSizeValues(0, size - 3);
                break;
        }

        // The panel starts square, size by size, until setSizeValues gives it a length.
        this.size.set(size, size);
    }

    /**
     * visible sets the lower bar's length and pos its offset, both scaled by max, which must not
     * be 0. With height 100, visible 10, pos 20 and max 50, the bar is 21 long at y 40, and it is
     * never shorter than 5.
     */
    public final void setRange(final int visible, final int pos, final int max) {
        switch (orientation) {
            case 0: // vertical
                bottomBar.setSizeValues(bottomBar.getWidth(),
                        Math.max(5, visible * getHeight() / max + 1));
                bottomBar.setPosition(bottomBar.getX(), pos * getHeight() / max);

                break;
            case 1: // horizontal
                bottomBar.setSizeValues(Math.max(5, visible * getWidth() / max + 1),
                        bottomBar.getHeight());
                bottomBar.setPosition(pos * getWidth() / max, bottomBar.getY());
                break;
            // Any other orientation leaves the thumb unchanged.
            default:
                break;
        }
    }

    /**
     * Makes both bars span the new length minus border pixels; their cross-axis sizes stay as the
     * constructor set them.
     */
    public void setSizeValues(final int width2, final int height2) {
        super.setSizeValues(width2, height2);

        switch (orientation) {
            case 0: // vertical
                bottomBar.setSizeValues(bottomBar.getWidth(), height2 - 2);
                topBar.setSizeValues(topBar.getWidth(), height2 - 2);

                break;
            case 1: // hor
                bottomBar.setSizeValues(width2 - 2, bottomBar.getHeight());
                topBar.setSizeValues(width2 - 3, topBar.getHeight());
                break;
        }

    }

    /**
     * drawRect with a width or height of 0 covers a single pixel column or row, so each call in
     * this method draws one line.
     */
    protected void renderContent(final Graphics g) {
        // upper bar
        int x = scratchRect.x + 1, y = scratchRect.y + 1;

        g.setColor(topColor);
        g.drawRect(x, scratchRect.y, topBar.getWidth(), 0); // top
        g.drawRect(scratchRect.x, y, 0, topBar.getHeight() - 1); // left

        g.setColor(trackColor);
        g.drawRect(scratchRect.x + 2 + topBar.getWidth(), y, 0, topBar.getHeight() - 1); // right

        g.setColor(edgeColor);
        g.drawRect(x, y, 0, topBar.getHeight() - 1);

        // recurse onwards into the group
        super.renderContent(g);

        // barY turns the thumb's panel-relative y into screen space; the thumb outline is drawn
        // after the children so it lies over their fill.
        final int barY = scratchRect.y + bottomBar.getY();

        // lower bar
        g.setColor(fillColor);
        // The fill and accent rectangles are inset by one and two pixels to give the thumb an
        // inner highlight.
        g.drawRect(x, barY + 1, bottomBar.getWidth(), bottomBar.getHeight() - 2);

        g.setColor(accentColor);
        g.drawRect(scratchRect.x + 2, barY + 2, bottomBar.getWidth() - 1, bottomBar.getHeight() - 3);

        g.setColor(lowerEdgeColor);

        // top of the bottom bar
        g.drawRect(x, barY, bottomBar.getWidth() - 1, 0);
        // bottom of the bottom bar
        g.drawRect(x, barY + bottomBar.getHeight(), bottomBar.getWidth(), 0);
        // left
        g.drawRect(scratchRect.x, barY + 1, 0, bottomBar.getHeight() - 2);
        // right
        g.setColor(lowerEdgeColor);
        g.drawRect(x + bottomBar.getWidth(), barY + 1, 0, bottomBar.getHeight() - 2);

        // lower border
        g.setColor(topColor);
        g.drawRect(x, barY + bottomBar.getHeight() + 1, bottomBar.getWidth() - 1, 0);

        // bottom border of the upper bar
        g.setColor(topColor);
        // The track's lower border sits just below its height, one pixel past the last track row.
        g.drawRect(x, y + topBar.getHeight(), topBar.getWidth(), 0);
    }
}
