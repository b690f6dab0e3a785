package unnamed;

class GameStateHandler
implements GameListener {
    private final GameScreen game;

    GameStateHandler(final GameScreen game) {
        super();
        this.game = game;
    }

    /**
     * Every event is ignored while the busy state is nonzero.
     */
    public final void onEvent(final byte action, final byte level) {
        if (GameScreen.getBusyState(this.game) != 0) {
            return;
        }
        switch (action) {
            case 0: {
                GameScreen.setRound(this.game, (short)0);
                this.game.setMultiplier(1);
                GameScreen.getSprite(this.game).setSequence(8);
                GameScreen.setBonus(this.game, (short)0);
                // The bonus text is capped at 1000 and suffixed with "H".
                GameScreen.getScoreLabel(this.game).setText(new StringBuffer().append(Math.min(GameScreen.getRoundBonus(this.game), 1000)).append("H").toString());
                GameScreen.getScoreLabel(this.game).setVisible(false);
                this.game.setDifficulty(1);
                GameScreen.setButtonUp(this.game, (byte)5);
                this.game.getStats().countHit(5);
                Delay.pause(300);
                break;
            }
            case 1: {
                // Multipliers relative to the unit value are half in case 1, double in case 3, a
                // quarter in case 5 and four times in case 6.
                this.game.setMultiplier(GameScreen.getUnitValue(this.game) >> 1);
                GameScreen.getSprite(this.game).setSequence(8);
                Delay.pause(300);
                break;
            }
            case 2: {
                GameScreen.resetBonuses(this.game);
                this.game.setDifficulty(0);
                GameScreen.setRoundCount(this.game, 0);
                GameScreen.setStarted(this.game, true);
                GameScreen.setPhase(this.game, (byte)0);
                GameScreen.setPlayerLevel(this.game, level);
                // The level picks both the stats row and the feedback label.
                this.game.getStats().countHit(level);
                GameScreen.refresh(this.game);
                // The bonus label is only shown when the round bonus exceeds 1.
                if (GameScreen.getRoundBonus(this.game) > 1) {
                    GameScreen.getScoreLabel(this.game).setText(new StringBuffer().append(Math.min(GameScreen.getRoundBonus(this.game), 1000)).append("H").toString());
                    GameScreen.getScoreLabel(this.game).setPosition(Config.screenWidth - GameScreen.getScoreLabel(this.game).getWidth() - 5, GameScreen.getScoreLabel(this.game).getY());
                    GameScreen.getScoreLabel(this.game).setVisible(true);
                }
                // Each level takes 20% off a base of 587 per unit, using integer division. Level 0
                // gives 587 and level 1 gives 80 * 587 / 100 = 469, plus the round bonus.
                GameScreen.getScoreCounter(this.game).addValue((100L - level * 20L) * 587L / 100L * GameScreen.getUnitValue(this.game) + GameScreen.getRoundBonus(this.game));
                GameScreen.setButtonUp(this.game, level);
                GameScreen.setLastLevel(this.game, level);
                break;
            }
            case 3: {
                GameScreen.setRound(this.game, (short)0);
                GameScreen.setStarted(this.game, true);
                GameScreen.setPhase(this.game, (byte)0);
                this.game.setMultiplier(GameScreen.getUnitValue(this.game) << 1);
                break;
            }
            case 4: {
                // This uses the same formula as case 2, but with the last hit's level in place of
                // the event's level.
                GameScreen.getScoreCounter(this.game).addValue((100L - GameScreen.getDifficulty(this.game) * 20L) * 587L / 100L * GameScreen.getUnitValue(this.game) + GameScreen.getRoundBonus(this.game));
                GameScreen.setLastLevel(this.game, GameScreen.getDifficulty(this.game));
                GameScreen.setButtonUp(this.game, GameScreen.getDifficulty(this.game));
                break;
            }
            case 5: {
                this.game.setMultiplier(GameScreen.getUnitValue(this.game) >> 2);
                GameScreen.setPhase(this.game, (byte)1);
                GameScreen.getSprite(this.game).setSequence(8);
                break;
            }
            case 6: {
                this.game.setMultiplier(GameScreen.getUnitValue(this.game) << 2);
                break;
            }
            case 7: {
                GameScreen.refresh(this.game);
                break;
            }
        }
    }

    public final void onFinish() {
        // Ignored while busy. Otherwise it sets pending sequence 6 for the next menu press and
        // clears checkpoints to -1 only when one exists.
        if (GameScreen.getBusyState(this.game) == 0) {
            GameScreen.resetPaused(this.game);
            GameScreen.getScoreLabel(this.game).setVisible(false);
            GameScreen.getStatusLabel(this.game).setVisible(false);
            GameScreen.setStarted(this.game, true);
            GameScreen.setPhase(this.game, (byte)0);
            GameScreen.setPendingSequence(this.game, (byte)6);
            if (GameScreen.hasCheckpoint(this.game)) {
                for (int i = 0; i < GameScreen.getCheckpoints(this.game).length; ++i) {
                    GameScreen.getCheckpoints(this.game)[i] = -1;
                }
            }
            this.game.setState(2);
        }
    }
}
