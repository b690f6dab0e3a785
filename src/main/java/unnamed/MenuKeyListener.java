package unnamed;

class MenuKeyListener
implements Targetable {
    private final GameScreen owner;

    MenuKeyListener(final GameScreen owner) {
        super();
        this.owner = owner;
    }

    /**
     * Only id 0 acts. There, sequence 6 pauses the sprite and leaves its sequence unchanged; any
     * other sequence picks a new one.
     */
    public final void onLoop(final int id, final int sequence) {
        if (id == 0) {
            if (sequence == 6) {
                GameScreen.getSprite(this.owner).setPaused(true);
                return;
            }
            int next;
            if (GameScreen.getPendingSequence(this.owner) < 0) {
                next = 1 + Dice.roll(5);
                // never repeat the sequence that is already showing
                if (next == GameScreen.getSprite(this.owner).getSequence()) {
                    // Stepping past 5 wraps back to 1, so a repeat is replaced by the next number
                    // rather than rerolled.
                    if (++next > 5) {
                        next = 1;
                    }
                }
            }
            else {
                // A pending sequence is used once. Resetting it to -1 makes the next press roll
                // again.
                next = GameScreen.getPendingSequence(this.owner);
                GameScreen.setPendingSequence(this.owner, (byte)(-1));
            }
            // Phase 1 forces sequence 0, even when a pending value was just consumed.
            if (GameScreen.getPhase(this.owner) == 1) {
                next = 0;
            }
            GameScreen.getSprite(this.owner).setSequence(next);
        }
    }

    public final void onFrame(final int id, final int frame) {
    }
}
