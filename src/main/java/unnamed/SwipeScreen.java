/*
 * Intro screen that slides children[0] right by swipeTracker's distance each tick until it reaches
 * the horizontal centre. It then hides that element, moves it off the left edge and plays
 * children[1] as an AnimatedSprite from sequence 0. onLoop pauses and hides the sprite and shows
 * children[0] again, so the two alternate.
 */
package unnamed;

import core.GameMIDlet;

public final class SwipeScreen extends Screen implements Targetable {

    private final Ticker swipeTracker;
    private final GameMIDlet game;

    public SwipeScreen(final GameMIDlet game) {
        super(7);
        this.game = game;
        swipeTracker = new Ticker(40);

        GameScene.showIntro(this);
    }

    /**
     * Moves the first element by the swipe distance; once it reaches the
     * centre it is hidden and the animation of the second element starts.
     */
    public final void update(final int time) {
        super.update(time);
        if (!children[0].isVisible()) {
            return;
        }

        final int swipedX = swipeTracker.advance(time);
        // A zero distance means the tracker has nothing to move this tick.
        if (swipedX == 0) {
            return;
        }

        // The centre target is (width - elementWidth) / 2, e.g. 240 and 100 give 70; a move that
        // would reach or pass it hides the element instead of moving it.
        if ((children[0].getX() + swipedX) >= ((getWidth() - children[0].getWidth()) >> 1)) {
            children[0].setVisible(false);
            children[0].setPosition(-children[0].getWidth(), children[0].getY());
            final AnimatedSprite infoPage = (AnimatedSprite) children[1];
            infoPage.setPaused(false);
            infoPage.setVisible(true);
            infoPage.setSequence(0);
        } else {
            children[0].translate(swipedX, 0);
        }
    }

    public final void onLoop(final int id, final int index) {
        final AnimatedSprite infoPage = (AnimatedSprite) children[1];
        infoPage.setPaused(true);
        infoPage.setVisible(false);

        children[0].setVisible(true);
    }

    public final void onFrame(final int id, final int frame) {
    }
}
