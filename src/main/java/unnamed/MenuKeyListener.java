package unnamed;

class MenuKeyListener
implements Targetable {
    private final GameScreen owner;

    MenuKeyListener(final GameScreen owner) {
        super();
        this.owner = owner;
    }

    /**
     * Only n == 0 acts. There, n2 == 6 pauses the sprite and leaves its sequence unchanged; any
     * other n2 picks a new sequence.
     */
    public final void onLoop(final int n, final int n2) {
        if (n == 0) {
            if (n2 == 6) {
                GameScreen.getSprite(this.owner).setPaused(true);
                return;
            }
            int n3;
            if (GameScreen.getPendingSequence(this.owner) < 0) {
                n3 = 1 + Dice.roll(5);
                // never repeat the sequence that is already showing
                if (n3 == GameScreen.getSprite(this.owner).getSequence()) {
                    // Stepping past 5 wraps back to 1, so a repeat is replaced by the next number
                    // rather than rerolled.
                    if (++n3 > 5) {
                        n3 = 1;
                    }
                }
            }
            else {
                // A pending sequence is used once. Resetting it to -1 makes the next press roll
                // again.
                n3 = GameScreen.getPendingSequence(this.owner);
                GameScreen.setPendingSequence(this.owner, (byte)(-1));
            }
            // Phase 1 forces sequence 0, even when a pending value was just consumed.
            if (GameScreen.getPhase(this.owner) == 1) {
                n3 = 0;
            }
            GameScreen.getSprite(this.owner).setSequence(n3);
        }
    }

    public final void onFrame(final int n, final int n2) {
    }
}
