package unnamed;

class TimerListener
implements VolumeCallback {
    private final PlayScreen game;

    TimerListener(final PlayScreen game) {
        super();
        this.game = game;
    }

    public final void onVolumeChanged(final int n) {
        // State 2 is set only when not busy, the tick value is not positive and the timer bar has
        // run out.
        if (PlayScreen.getBusyState(this.game) == 0 && n <= 0 && this.game.timerBar.getRemaining() <= 0) {
            this.game.setState(2);
        }
    }
}
