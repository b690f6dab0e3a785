package unnamed;

class GameStateHandler
implements GameListener {
    private final PlayScreen game;

    GameStateHandler(final PlayScreen game) {
        super();
        this.game = game;
    }

    /**
     * Every event is ignored while the busy state is nonzero.
     */
    public final void onEvent(final byte b, final byte b2) {
        if (PlayScreen.getBusyState(this.game) != 0) {
            return;
        }
        switch (b) {
            case 0: {
                PlayScreen.setRound(this.game, (short)0);
                this.game.setMultiplier(1);
                PlayScreen.getSprite(this.game).setSequence(8);
                PlayScreen.setBonus(this.game, (short)0);
                // The bonus text is capped at 1000 and suffixed with "H".
                PlayScreen.getScoreLabel(this.game).setText(new StringBuffer().append(Math.min(PlayScreen.getRoundBonus(this.game), 1000)).append("H").toString());
                PlayScreen.getScoreLabel(this.game).setVisible(false);
                this.game.setDifficulty(1);
                PlayScreen.setButtonUp(this.game, (byte)5);
                PlayScreen.getBackground1(this.game).setFrame(5);
                Delay.pause(300);
                break;
            }
            case 1: {
                // Multipliers relative to the unit value are half in case 1, double in case 3, a
                // quarter in case 5 and four times in case 6.
                this.game.setMultiplier(PlayScreen.getUnitValue(this.game) >> 1);
                PlayScreen.getSprite(this.game).setSequence(8);
                Delay.pause(300);
                break;
            }
            case 2: {
                PlayScreen.resetBonuses(this.game);
                this.game.setDifficulty(0);
                PlayScreen.setRoundCount(this.game, 0);
                PlayScreen.setStarted(this.game, true);
                PlayScreen.setPhase(this.game, (byte)0);
                PlayScreen.setPlayerLevel(this.game, b2);
                // The level offsets both the background frame and the button-up value.
                PlayScreen.getBackground1(this.game).setFrame(0 + b2);
                PlayScreen.refresh(this.game);
                // The bonus label is only shown when the round bonus exceeds 1.
                if (PlayScreen.getRoundBonus(this.game) > 1) {
                    PlayScreen.getScoreLabel(this.game).setText(new StringBuffer().append(Math.min(PlayScreen.getRoundBonus(this.game), 1000)).append("H").toString());
                    PlayScreen.getScoreLabel(this.game).setPosition(Config.screenWidth - PlayScreen.getScoreLabel(this.game).getWidth() - 5, PlayScreen.getScoreLabel(this.game).getY());
                    PlayScreen.getScoreLabel(this.game).setVisible(true);
                }
                // Each level takes 20% off a base of 587 per unit, using integer division. Level 0
                // gives 587 and level 1 gives 80 * 587 / 100 = 469, plus the round bonus.
                PlayScreen.getScoreCounter(this.game).addValue((100L - b2 * 20L) * 587L / 100L * PlayScreen.getUnitValue(this.game) + PlayScreen.getRoundBonus(this.game));
                PlayScreen.setButtonUp(this.game, (byte)(0 + b2));
                PlayScreen.setLastLevel(this.game, b2);
                break;
            }
            case 3: {
                PlayScreen.setRound(this.game, (short)0);
                PlayScreen.setStarted(this.game, true);
                PlayScreen.setPhase(this.game, (byte)0);
                this.game.setMultiplier(PlayScreen.getUnitValue(this.game) << 1);
                break;
            }
            case 4: {
                // This uses the same formula as case 2, but with the current difficulty in place
                // of the event's level.
                PlayScreen.getScoreCounter(this.game).addValue((100L - PlayScreen.getDifficulty(this.game) * 20L) * 587L / 100L * PlayScreen.getUnitValue(this.game) + PlayScreen.getRoundBonus(this.game));
                PlayScreen.setLastLevel(this.game, PlayScreen.getDifficulty(this.game));
                PlayScreen.setButtonUp(this.game, (byte)(0 + PlayScreen.getDifficulty(this.game)));
                break;
            }
            case 5: {
                this.game.setMultiplier(PlayScreen.getUnitValue(this.game) >> 2);
                PlayScreen.setPhase(this.game, (byte)1);
                PlayScreen.getSprite(this.game).setSequence(8);
                break;
            }
            case 6: {
                this.game.setMultiplier(PlayScreen.getUnitValue(this.game) << 2);
                break;
            }
            case 7: {
                PlayScreen.refresh(this.game);
                break;
            }
        }
    }

    public final void onFinish() {
        // Ignored while busy. Otherwise it sets pending sequence 6 for the next menu press and
        // clears checkpoints to -1 only when one exists.
        if (PlayScreen.getBusyState(this.game) == 0) {
            PlayScreen.resetPaused(this.game);
            PlayScreen.getScoreLabel(this.game).setVisible(false);
            PlayScreen.getStatusLabel(this.game).setVisible(false);
            PlayScreen.setStarted(this.game, true);
            PlayScreen.setPhase(this.game, (byte)0);
            PlayScreen.setPendingSequence(this.game, (byte)6);
            if (PlayScreen.hasCheckpoint(this.game)) {
                for (int i = 0; i < PlayScreen.getCheckpoints(this.game).length; ++i) {
                    PlayScreen.getCheckpoints(this.game)[i] = -1;
                }
            }
            this.game.setState(2);
        }
    }
}
