/*
 * Plays frame animations made of sequences, each a list of frame numbers with a duration per step,
 * and draws the current frame's image shifted by that frame's offset. update adds up time and
 * calls nextFrame, which goes through setFrame to refresh currentFrame, currentImage and
 * frameDuration together. A set listener gets onFrame after each timed advance and onLoop when the
 * step index wraps to 0. Constructors either read everything from a SpriteSetReader or take the
 * arrays directly. applyEdge and rotate rewrite the per-frame offsets so they follow mirroring and
 * axis swaps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends Node implements Tickable {

    /**
     * frameOrder[s][i] is the frame number shown at step i of sequence s, and frameDelays[s][i] is
     * how long that step lasts, so both arrays must have the same shape.
     */
    protected final byte[][] frameOrder;
    protected final short[][] frameDelays;
    protected final Image[] frames;
    /**
     * One draw offset per image, indexed like frames and relative to the sprite's size box.
     */
    protected final Point[] frameBounds;
    protected byte sequence; // current running sequence
    protected byte frameIndex;
    protected byte currentFrame;
    /**
     * Time gathered toward frameDuration; the surplus carries into the next step instead of being
     * dropped.
     */
    protected short elapsed;
    protected Image currentImage;
    /**
     * A value of 0 or less makes update return early, so such a step holds the animation until
     * setFrame or setSequence is called.
     */
    protected short frameDuration;
    protected byte[] currentSeq;
    protected Targetable listener;
    protected int listenerId;
    protected boolean paused;

    /**
     * Creates a new instance of AnimatedSprite from a data file and an image
     *
     * @param dataFile file to load
     * @param img image file
     */
    public AnimatedSprite(final String dataFile, final String img) {
        this(dataFile, img, null);
    }

    /**
     * Creates a new instance of AnimatedSprite from a 'packed' file. Shortcut
     */
    public AnimatedSprite(final String name) {
        this(name + ".bin", name);
    }

    public AnimatedSprite(final String name, final ColorSwap[] colorSwapper) {
        this(name + ".bin", name, colorSwapper);
    }

    /**
     * Creates a new instance of AnimatedSprite from a data file and an image
     *
     * @param dataFile file to load
     * @param img image file
     * @param swap ColorSwapper array
     */
    public AnimatedSprite(final String dataFile, final String img, final ColorSwap[] swap) {
        this(new SpriteSetReader(dataFile, img, swap));
    }

    /**
     * Java evaluates arguments left to right, so the reader is asked for images, rects, frame
     * orders and delays in that order; getMeta then picks the starting sequence.
     */
    private AnimatedSprite(final SpriteSetReader ssr) {
        this(SpriteSetReader.getImages(ssr),
                SpriteSetReader.getRects(ssr),
                SpriteSetReader.readByteRows(ssr),
                SpriteSetReader.readShortRows(ssr));

        setSequence(SpriteSetReader.getMeta(ssr));
    }

    /**
     * Copies another AnimatedSprite, sharing its images and sequences.
     */
    public AnimatedSprite(final AnimatedSprite copy) {
        // Images and sequence arrays are shared by reference; only the offsets get new Point
        // objects.
        this(copy.frames, copy.frameOrder, copy.frameDelays);
        setSize(copy.getSize());
        final int copyAlignment = copy.getAlignment();
        // The source's alignment is set to 0 while its offsets are copied and restored afterwards,
        // so the points are taken in the state setAlignment(0) leaves them in.
        copy.setAlignment(0);
        for (int i = 0; i < frameBounds.length; ++i) {
            frameBounds[i] = new Point(copy.frameBounds[i]);
        }
        copy.setAlignment(copyAlignment);
    }

    public AnimatedSprite(final Image[] sources, final byte[][] frameOrder,
            final short[][] frameDelays) {
        this(sources, new Point[sources.length], frameOrder, frameDelays);
    }

    public AnimatedSprite(final Image[] sources, final Point[] frameBounds,
            final byte[][] frameOrder, final short[][] frameDelays) {
        this.frames = sources;
        this.frameBounds = frameBounds;
        this.frameOrder = frameOrder;
        this.frameDelays = frameDelays;
        // Needs frameOrder and frameDelays assigned first, and sequence 0 must have at least one
        // step.
        setSequence(0);

        // width and height - calculate max sizes
        for (byte i = 0; i < sources.length; ++i) {
            final Image image = sources[i];
            if (image.getWidth() > size.x) {
                size.x = image.getWidth();
            }
            if (image.getHeight() > size.y) {
                size.y = image.getHeight();
            }
        }
        setSize(size);
    }

    protected void renderContent(final Graphics p) {
        if (alignment == 0) { // shortcut for TL
            p.drawImage(currentImage, scratchRect.x + getBounds(currentFrame).x, scratchRect.y + getBounds(currentFrame).y, 0);
        } else {
            p.drawRegion(currentImage, 0, 0, currentImage.getWidth(), currentImage.getHeight(), alignmentCode,
                    scratchRect.x + getBounds(currentFrame).x, scratchRect.y + getBounds(currentFrame).y, 0);
        }
    }

    public final void setPaused(final boolean paused) {
        this.paused = paused;
    }

    /**
     * At most one step is advanced per call: with duration 100, elapsed 90 and runTime 30, elapsed
     * becomes 120, one advance happens and 20 carries over.
     */
    public void update(final int runTime) {

        if ((frameDuration <= 0) || paused) {
            return;
        }

        elapsed += runTime;
        if (elapsed >= frameDuration) {
            elapsed -= frameDuration;
            nextFrame();
            if (listener != null) {
                listener.onFrame(listenerId, frameIndex);
                // Index 0 right after an advance means the sequence wrapped, so onLoop follows
                // onFrame; a one-step sequence reports a loop on every advance.
                if (frameIndex == 0) {
                    listener.onLoop(listenerId, sequence);
                }
            }
        }
    }

    /**
     * Advances to the next frame of the current sequence, wrapping to the first
     */
    public void nextFrame() {
        if (frameIndex < (currentSeq.length - 1)) {
            setFrame(frameIndex + 1);
        } else {
            setFrame(0);
        }
    }

    /**
     * idx must be a valid step of the current sequence; it is stored as a byte.
     */
    public void setFrame(final int idx) {
        frameIndex = (byte) idx;
        currentFrame = currentSeq[frameIndex];
        currentImage = frames[currentFrame];
        frameDuration = frameDelays[sequence][frameIndex];
    }

    public void setSequence(final int sequence) {
        this.sequence = (byte) sequence;
        currentSeq = frameOrder[this.sequence];
        setFrame(0);
        // Cleared after setFrame so the new sequence's first step runs its full duration.
        elapsed = 0;
    }

    public final byte getSequence() {
        return sequence;
    }

    public Point getBounds(final int idx) {
        return frameBounds[idx];
    }

    public final void setListener(final Targetable listener, final int listenerId) {
        this.listener = listener;
        this.listenerId = listenerId;
    }

    /**
     * The low two alignment bits are mirror flags (2 horizontal, 1 vertical) and edge toggles them
     * by XOR. When a flag flips, the anchor and each offset are mirrored inside the size box with
     * x' = size.x - x - width, e.g. size 16, x 2, width 10 gives 4. Bits 0x1c are kept.
     */
    public boolean applyEdge(final int edge) {
        final int currentEdges = alignment & 3, edges = edge & 3;
        final int newEdges = currentEdges ^ edges;

        if ((newEdges & 2) != (alignment & 2)) {
            // mirror the anchor offset horizontally
            setAnchorOffset(size.x - anchorOffset.x, anchorOffset.y);
            // fix image alignments
            for (int i = 0; i < frameBounds.length; ++i) {
                frameBounds[i].x = size.x - frameBounds[i].x - frames[i].getWidth();
            }
        }
        if ((newEdges & 1) != (alignment & 1)) {
            // mirror the anchor offset vertically
            setAnchorOffset(anchorOffset.x, size.y - anchorOffset.y);
            // fix image alignments
            for (int i = 0; i < frameBounds.length; ++i) {
                frameBounds[i].y = size.y - frameBounds[i].y - frames[i].getHeight();
            }
        }

        // apply alignment
        alignment = (alignment & 0x1c) | newEdges;
        updateAlignmentCode();

        return true;
    }

    /**
     * Only codes 4 and 16 swap each offset's x and y; any other code leaves the offsets unchanged.
     */
    public boolean rotate(final int code) {
        super.rotate(code);

        switch (code) {
            case 4:
            case 16:
                // swaps x and y of each frame offset
                for (byte i = 0; i < frameBounds.length; ++i) {
                    frameBounds[i].set(frameBounds[i].y, frameBounds[i].x);
                }
                break;
        }
        return true;
    }
}
