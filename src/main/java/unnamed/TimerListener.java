package unnamed;

class TimerListener
implements VolumeCallback {
    private final GameScreen game;

    TimerListener(final GameScreen game) {
        super();
        this.game = game;
    }

    public final void onVolumeChanged(final int volume) {
        // State 2 is set only in state 0, when the volume is not positive and the timer bar has
        // run out.
        if (GameScreen.getState(this.game) == 0 && volume <= 0 && this.game.timerBar.getShownVolume() <= 0) {
            this.game.setState(2);
        }
    }
}
