package unnamed;

class GameStateHandler
implements GameListener {
    private final GameScreen game;

    GameStateHandler(final GameScreen game) {
        super();
        this.game = game;
    }

    /**
     * Every event is ignored while the game's state is nonzero.
     */
    public final void onEvent(final byte action, final byte level) {
        if (GameScreen.getState(this.game) != 0) {
            return;
        }
        switch (action) {
            case 0: {
                GameScreen.setProgress(this.game, (short)0);
                this.game.setMultiplier(1);
                GameScreen.getSprite(this.game).setSequence(8);
                GameScreen.setCombo(this.game, (short)0);
                // The bonus text is capped at 1000 and suffixed with "H".
                GameScreen.getBonusLabel(this.game).setText(new StringBuffer().append(Math.min(GameScreen.getCombo(this.game), 1000)).append("H").toString());
                GameScreen.getBonusLabel(this.game).setVisible(false);
                this.game.setDifficulty(1);
                GameScreen.showButton(this.game, (byte)5);
                this.game.getStats().countHit(5);
                Delay.vibrate(300);
                break;
            }
            case 1: {
                // Multipliers relative to the current one are half in case 1, double in case 3, a
                // quarter in case 5 and four times in case 6.
                this.game.setMultiplier(GameScreen.getMultiplier(this.game) >> 1);
                GameScreen.getSprite(this.game).setSequence(8);
                Delay.vibrate(300);
                break;
            }
            case 2: {
                GameScreen.addHit(this.game);
                this.game.setDifficulty(0);
                GameScreen.setStateTicks(this.game, 0);
                GameScreen.setStarted(this.game, true);
                GameScreen.setPhase(this.game, (byte)0);
                GameScreen.addProgress(this.game, level);
                // The level picks both the stats row and the feedback label.
                this.game.getStats().countHit(level);
                GameScreen.incrementCombo(this.game);
                // The bonus label is only shown when the combo exceeds 1.
                if (GameScreen.getCombo(this.game) > 1) {
                    GameScreen.getBonusLabel(this.game).setText(new StringBuffer().append(Math.min(GameScreen.getCombo(this.game), 1000)).append("H").toString());
                    GameScreen.getBonusLabel(this.game).setPosition(Config.screenWidth - GameScreen.getBonusLabel(this.game).getWidth() - 5, GameScreen.getBonusLabel(this.game).getY());
                    GameScreen.getBonusLabel(this.game).setVisible(true);
                }
                // Each level takes 20% off a base of 587 per unit, using integer division. Level 0
                // gives 587 and level 1 gives 80 * 587 / 100 = 469, plus the combo.
                GameScreen.getScoreCounter(this.game).addValue((100L - level * 20L) * 587L / 100L * GameScreen.getMultiplier(this.game) + GameScreen.getCombo(this.game));
                GameScreen.showButton(this.game, level);
                GameScreen.setLastLevel(this.game, level);
                break;
            }
            case 3: {
                GameScreen.setProgress(this.game, (short)0);
                GameScreen.setStarted(this.game, true);
                GameScreen.setPhase(this.game, (byte)0);
                this.game.setMultiplier(GameScreen.getMultiplier(this.game) << 1);
                break;
            }
            case 4: {
                // This uses the same formula as case 2, but with the last hit's level in place of
                // the event's level.
                GameScreen.getScoreCounter(this.game).addValue((100L - GameScreen.getLastLevel(this.game) * 20L) * 587L / 100L * GameScreen.getMultiplier(this.game) + GameScreen.getCombo(this.game));
                GameScreen.setLastLevel(this.game, GameScreen.getLastLevel(this.game));
                GameScreen.showButton(this.game, GameScreen.getLastLevel(this.game));
                break;
            }
            case 5: {
                this.game.setMultiplier(GameScreen.getMultiplier(this.game) >> 2);
                GameScreen.setPhase(this.game, (byte)1);
                GameScreen.getSprite(this.game).setSequence(8);
                break;
            }
            case 6: {
                this.game.setMultiplier(GameScreen.getMultiplier(this.game) << 2);
                break;
            }
            case 7: {
                GameScreen.incrementCombo(this.game);
                break;
            }
        }
    }

    public final void onFinish() {
        // Ignored while the state is nonzero. Otherwise it sets pending sequence 6 for the next
        // sprite loop and clears the slot timers to -1 only with pointer events.
        if (GameScreen.getState(this.game) == 0) {
            GameScreen.clearButtons(this.game);
            GameScreen.getBonusLabel(this.game).setVisible(false);
            GameScreen.getMultiplierLabel(this.game).setVisible(false);
            GameScreen.setStarted(this.game, true);
            GameScreen.setPhase(this.game, (byte)0);
            GameScreen.setPendingSequence(this.game, (byte)6);
            if (GameScreen.hasPointerEvents(this.game)) {
                for (int i = 0; i < GameScreen.getSlotTimers(this.game).length; ++i) {
                    GameScreen.getSlotTimers(this.game)[i] = -1;
                }
            }
            this.game.setState(2);
        }
    }
}
