package unnamed;

class TimerListener
implements VolumeCallback {
    private final GameScreen game;

    TimerListener(final GameScreen game) {
        super();
        this.game = game;
    }

    public final void onVolumeChanged(final int n) {
        // State 2 is set only when not busy, the tick value is not positive and the timer bar has
        // run out.
        if (GameScreen.getState(this.game) == 0 && n <= 0 && this.game.timerBar.getPosition2() <= 0) {
            this.game.setState(2);
        }
    }
}
