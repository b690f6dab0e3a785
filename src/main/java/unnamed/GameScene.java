/*
 * Runs a row of up to 80 boards that slide toward Config.limitA past a fixed target zone, and
 * reports key results and passing boards to a GameListener as numbered events. The constructor
 * builds the row once, and setProgress assigns each round's board states and start positions from
 * a 0–20 level. update shifts the boards by the gauge's step, ramps the gauge back after onMiss
 * lowers it, and calls onFinish when every used board has left. The last constructed scene stays
 * in a static field until release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScene extends Screen implements Targetable {

	private static GameScene instance;

	public final ImageSprite startSprite;
	public final ImageSprite sprite4;
	public final ImageSprite sprite6;
	public final ImageSprite sprite8;
	public final ImageSprite spriteS;

	public final ImageSprite trailSprite2;
	public final ImageSprite trailSprite4;
	public final ImageSprite trailSprite8;
	public final ImageSprite trailSprite6;

	public final SpriteGroup objectPool;

	private final byte cellSize = 25;
	private final byte lives = 3;
	private final byte levelStep = 8;
	private final byte speed = 25;
	private short boardCount;
	private short missCount;
	private short firstIndex;
	/**
	 * setProgress and onMiss set its value, and update applies advance(delta) as the shift for
	 * every board.
	 */
	private final Ticker gauge = new Ticker();
	public static AnimatedSprite crosshair;
	private final AnimatedSprite glow;
	private GameListener hud;

	/**
	 * Recovery ramp after onMiss; maxTime -1 means no gauge value is captured yet.
	 */
	private int elapsed;
	private int totalTime;
	private int minTime;
	private int maxTime;

	/**
	 * Board held by a deferred move, or -1; a held board is pulled toward the target instead of
	 * sliding.
	 */
	private int selectedIndex = -1;
	private short dragAccum;

	private final Rect targetRect;

	private static short difficulty;

	public GameScene(GameListener hud) {

		super(86);

		GameScene.instance = this;
		this.hud = hud;

		objectPool = new SpriteGroup(5 + 1);
		startSprite = new ImageSprite("/2.png");

		sprite4 = new ImageSprite("/4.png");
		sprite6 = new ImageSprite("/6.png");
		sprite8 = new ImageSprite("/8.png");
		this.spriteS = new ImageSprite("/s.png");

		trailSprite2 = new ImageSprite("/rastro2.png");
		trailSprite4 = new ImageSprite("/rastro4.png");
		this.trailSprite8 = new ImageSprite("/rastro8.png");
		trailSprite6 = new ImageSprite("/rastro6.png");

		final byte LINE = 0;
		// Type 0 adds 80 hidden boards, then the shine and aim sprites, so children 80 and 81 are
		// the two animations cast below.
		GameScene.layoutRow(this, startSprite, LINE);

		this.glow = (AnimatedSprite) this.children[80];
		this.crosshair = (AnimatedSprite) this.children[81];

		this.crosshair.setAnchor(3);
		this.crosshair.setPosition(this.crosshair.getX() + 25, this.crosshair.getY());
		this.glow.setAnchor(3);
		this.glow.setAnchoredPosition(this.crosshair.getAbsolutePosition());

		final int trailWidth = startSprite.getWidth();
		// Centres the strip on the crosshair: x 100, width 40 and sprite width 30 give 100 + (10
		// >> 1) = 105.
		final int trailX = this.crosshair.getX() + ((this.crosshair.getWidth() - trailWidth) >> 1);
		this.targetRect = new Rect(
				trailX,
				this.startSprite.getY(),
				trailWidth,
				this.startSprite.getHeight());

	}

	/**
	 * Sizes the screen to one row and returns its height: node height plus 12, plus 10 above and
	 * 10 below, so a 30-pixel node gives 62. Type 0 uses limitA, adds 80 hidden boards and
	 * right-aligns the aim, leaving one node's width. Other types use limitB, add the node, centre
	 * the aim and park the node just off the left edge.
	 */
	private static final int layoutRow(Screen screen, Node node, byte type) {

		final int width;
		switch (type) {
		case 0: width = Config.limitA; break;
		default: width = Config.limitB; break;
		}

		int y = 0;
		final int rowHeight = node.getHeight() + 12;

		switch (type) {
		case 0: {
			for (byte i = 0; i < 80; ++i) {
				final Board board = new Board();
				screen.add(board);
				board.setVisible(false);
			}
		} break;
		default: {
			screen.add(node);
		}
		}

		final AnimatedSprite shine = new AnimatedSprite("/shine.bin", "/shine");
		screen.add(shine);
		shine.setVisible(false);

		if (screen instanceof Targetable) {
			shine.setListener((Targetable) screen, 80);
		}

		final AnimatedSprite aim = new AnimatedSprite("/aim.bin", "/aim");
		screen.add(aim);

		final int spacing = 10;

		y += spacing;
		final int height = rowHeight + y + spacing;

		screen.setSizeValues(width, height);
		aim.setAnchor(3);
		shine.setAnchor(3);

		if (type == 0) {
			aim.setPosition(
					width - aim.getWidth() - node.getWidth(),
					y + ((rowHeight - aim.getHeight()) >> 1)
			);
			shine.setAnchoredPosition(aim.getAbsolutePosition());

		} else {
			// Subtraction binds before the shift, so this is (width - aimWidth) / 2.
			aim.setPosition(
					width - aim.getWidth() >> 1,
					y + ((rowHeight - aim.getHeight()) >> 1)
			);
			shine.setAnchoredPosition(aim.getAbsolutePosition());

			node.setPosition(
					-node.getWidth(),
					aim.getY() + ((aim.getHeight() - node.getHeight()) >> 1)
			);
		}

		return height;

	}

	public static final void showIntro(Screen screen) {
		layoutRow(screen, new ImageSprite("/2.png"), (byte) 1);
	}

	public final void release() {
		GameScene.instance = null;
		this.glow.setListener(null, 0);
		this.selectedIndex = -1;
		this.hud = null;
		System.gc();
	}

	/**
	 * Level is capped at 20 and mapped to a percent (10 gives 50) that sets the gauge, the board
	 * count and the budgets for kinds -1..4, 25 and 26.
	 */
	public final void setProgress(int value) {

		if (value > 20) {
			value = 20;
		}
		int percent = (value * 100) / 20;

		int delay = Dice.lerp(40, 160, percent);
		this.gauge.setValue(delay, true);

		// Only 80 boards exist, so boardCount must never exceed 80.
		this.boardCount = (short) Dice.lerp(10, 80, percent);

		byte completions = (byte) Dice.lerp(0, 12, percent);
		byte errors = (byte) Dice.lerp(0, 20, percent);
		byte hits = (byte) Dice.lerp(10, 0, percent);

		this.missCount = 0;

		// ADEQUA A POSIÇÃO
		int pos = -(delay - 16);
		int streak = 0;

		final int last = this.boardCount;
		final int rowHeight = crosshair.getHeight();
		final int y = crosshair.getY() + ((rowHeight - this.startSprite.getHeight()) >> 1);

		// SORTEIA OS ELEMENTOS
		for (int i = 0; i < last; ++i) {

			int kind;
			do {
				kind = -1 + Dice.next(30);
			} while (kind == 6
					|| kind == 11
					|| kind == 16
					|| kind == 21);

			switch (kind) {

			case -1:
			case 0:
			case 1:
			case 2:
			case 3:
			case 4: {
				// Kinds -1..4 need hits left, a streak under 20 and a board that is neither first
				// nor last; streak grows by (kind + 2) * 5, so kind 0 adds 10.
				if (hits > 0
						&& streak < 20
						&& i > 0
						&& i < last - 1) {
					--hits;
					streak += (kind + 2) * 5;
					break;
				}

				// A rejected pick counts in missCount and is replaced by 5 + Dice.next(20).
				++this.missCount;
				streak = 0;
				kind = 5 + Dice.next(20);

			} break;

			case 25: {
				if (errors > 0) {
					--errors;
					break;
				}

				++this.missCount;
				kind = 5 + Dice.next(20);

			} break;

			case 26: {
				if (completions > 0
						&& i < last - 1) {
					--completions;
					break;
				}

				++this.missCount;
				kind = 5 + Dice.next(20);

			} break;

			default: {
				++this.missCount;
			} break;

			}

			if (kind > 4 && Dice.next(100) < 70) {
				kind = Board.normalizeState(kind);
			}

			((Board) this.children[i]).setState(kind);

			// Each board sits its width plus 16 left of the previous one: delay 40 and width 30
			// start pos at -24, so boards land at -70, -116 and on.
			pos -= this.children[i].getWidth() + 16;
			this.children[i].setPosition(
					pos,
					y
			);

		}

		this.selectedIndex = -1;
		this.dragAccum = 0;
		this.firstIndex = 0;
		this.totalTime = 0;
		this.elapsed = 0;
		this.minTime = 0;
		this.maxTime = -1;

		// Desativado
		this.glow.setVisible(false);

	}

	public synchronized void tap(int keyCode) {
		this.selectedIndex = -1;
		this.glow.setSequence(0);
		this.glow.setVisible(true);
		this.glow.setPaused(false);
		this.handleKey(keyCode);
	}

	public static void setDifficulty(short d) {
		GameScene.difficulty = d;
	}

	protected final synchronized void handleKey(int keyCode) {

		try {

			byte timeStep;
			final int spriteWidth = startSprite.getWidth();

			// Only four boards from firstIndex are candidates; the first visible unchanged one
			// overlapping the target by spriteWidth - 16 or more wins, which is 14 pixels for
			// width 30.
			final int begin = this.firstIndex;
			final int end = Dice.min(begin + 4, boardCount);
			Rect borderRect = null;
			final int alignX = spriteWidth - 16;
			int i;
			for (i = begin; i < end; ++i) {

				if (!children[i].isVisible() || ((Board) children[i]).isChanged()) {
					continue;
				}

				borderRect = ((Board) children[i]).getBounds();

				final Rect rect = new Rect();
				rect.setIntersection(targetRect, borderRect);
				if (rect.width >= alignX) {
					break;
				}

			}

			if (i < end) {
				Board sprite = (Board) children[i];
				if (sprite.tryMove(keyCode)) {
					if (sprite.isDeferred()) {
						this.dragAccum = 0;
						this.selectedIndex = i;
					} else if (sprite.getState() == 26) {
						this.onMiss();
						return;
					}

					if (sprite.getState() == 27) {
						hud.onEvent((byte) 7, (byte) 2);
					}

					if (sprite.getState() == 28) {
						if (difficulty == 1) {
							this.onMiss();
							return;
						}
						if (difficulty == 3) {
							hud.onEvent((byte) 5, (byte) 3);
						} else if (difficulty == 5) {
							hud.onEvent((byte) 6, (byte) 1);
						}
					}

					// With alignX at spriteWidth - 16 this is always 17 / 5 = 3, so an offset of 7
					// pixels from the target reports 2.
					timeStep = (byte) (((spriteWidth - alignX + 1)) / 5);

					int borderStep = targetRect.x - borderRect.x;
					if (borderStep < 0) {
						borderStep = -borderStep;
					}

					final byte action = (sprite.getState() == 25)
							? (byte) 3
									: (byte) 2;

					hud.onEvent(action, (byte) (borderStep / timeStep));
					return;
				}

				byte action = (sprite.getState() == 25) ? (byte) 1 : (byte) 0;
				hud.onEvent(action, (byte) -1);
				if (sprite.getState() == 27) {
					action = (sprite.getState() == 27) ? (byte) 8 : (byte) 0;
					hud.onEvent(action, (byte) -1);
				}
				Delay.vibrate(300);
				return;
			}

			// No aligned board: report event 0 if the last board is visible and either unchanged
			// or still left of limitA.
			Delay.vibrate(300);
			Board last = (Board) children[boardCount - 1];
			if (last.isVisible()
					&& (!last.isChanged() || last.getX() < Config.limitA)) {
				hud.onEvent((byte) 0, (byte) -1);
			}
		} catch (Throwable th) {
			// falhas ao tratar a tecla são ignoradas
		}

	}

	public final synchronized void cancelSelection(int keyCode) {
		selectedIndex = -1;
	}

	/**
	 * Captures the gauge as maxTime when none is held; minTime is half the gauge but at least a
	 * quarter of startSprite's width, and the gauge drops to it when below maxTime. totalTime adds
	 * up over repeated misses while elapsed restarts, so each miss lengthens the ramp; gauge 100
	 * and width 30 give minTime 50.
	 */
	protected void onMiss() {

		this.elapsed = 0;
		this.totalTime += 10000 + Dice.next(5001);

		if (this.maxTime < 0) {
			this.maxTime = this.gauge.getValue();
		}

		this.minTime  = this.gauge.getValue() >> 1;
		final int minExpected = startSprite.getWidth() >> 2;
		if (this.minTime < minExpected) {
			this.minTime = minExpected;
		}

		final boolean adjust = this.maxTime - this.minTime > 0;
		if (adjust) {
			this.gauge.setValue(this.minTime, false);
		}

	}

	public final void update(int delta) {

		super.update(delta);
		this.updateAnimations(delta);

		// Atualiza o acumulador de arraste
		if (this.selectedIndex >= 0) {
			// Each full 50 ms held sends one event 4: delta 120 from 0 sends two and keeps 20.
			this.dragAccum += delta;
			if (this.dragAccum >= 50) {
				int times = this.dragAccum / 50;
				for (int i = 0; i < times; ++i) {
					this.hud.onEvent((byte) 4, (byte) -2);
				}
				this.dragAccum %= 50;
			}
		}

		// Atualiza o medidor de progresso na jogada atual
		if (this.totalTime > 0) {
			this.elapsed += delta;
			// Linear climb from minTime to maxTime: halfway, 50 to 100 gives 75; at 100 percent
			// the ramp ends and its fields reset.
			int ref = ((this.elapsed * 100) / this.totalTime);
			if (ref >= 100) {
				this.gauge.setValue(this.maxTime, false);
				this.totalTime = 0;
				this.elapsed = 0;
				this.minTime = 0;
				this.maxTime = -1;
			} else {
				int newValue = this.minTime + (((this.maxTime - this.minTime) * ref) / 100);

				if (newValue > this.maxTime) {
					newValue = this.maxTime;
				}

				this.gauge.setValue(newValue, false);
			}
		}

		int move = this.gauge.advance(delta);

		if (move == 0) {
			return;
		}

		final int end = boardCount;
		Board sprite;
		for (int i = firstIndex; i < end; ++i) {

			// tentando chegar ao inicio
			if (this.selectedIndex == i) {

				// The held board does not slide; once tryReach fails it is released and the glow
				// is stopped.
				final Board selectedBoard = (Board) this.children[i];
				if (selectedBoard.tryReach(move, this.targetRect.x)) {
					continue;
				}
				this.selectedIndex = -1;
				stopAim();
				continue;
			}

			sprite = (Board) this.children[i];
			sprite.translate(move, 0);

			// A board in state 5..24 that passes the target's right edge unchanged is marked once
			// and reported as event 0.
			if (sprite.isVisible()
					&& !sprite.isChanged()
					&& sprite.getState() >= 5
					&& sprite.getState() < 25
					&& sprite.getBounds().x >= this.targetRect.x + this.targetRect.width
					) {
				((Board) this.children[i]).markChanged();
				hud.onEvent((byte) 0, (byte) -1);
				this.selectedIndex = -1;
			}

			// Boards past limitA retire in order; retiring the last used one ends the round.
			if (sprite.getX() >= Config.limitA) {
				sprite.setVisible(false);
				++this.firstIndex;
				if (this.firstIndex == this.boardCount) {
					this.hud.onFinish();
					return;
				}
			}
		}

	}

	private void updateAnimations(int delta) {

		this.glow.update(delta);
		this.crosshair.update(delta);
	}

	/**
	 * Targetable callback from the shine: hides and pauses the glow unless a board is held.
	 */
	public synchronized void onLoop(int id, int sequence) {
		if (this.selectedIndex < 0) {
			stopAim();
		}
	}

	private void stopAim() {
		this.glow.setPaused(true);
		this.glow.setVisible(false);
	}

	public void onFrame(int id, int frame) { }

	public static final GameScene getInstance() {
		return instance;
	}

	/**
	 * Paints only boards that can be on screen: limitA 240 and width 30 give 240 / 46 = 5, so
	 * firstIndex through firstIndex + 6, capped at the last used board; shine and aim are painted
	 * on top.
	 */
	protected final void paintRows(Graphics graphics) {

		int begin = firstIndex;
		final int end = Dice.min(begin + 1 + (Config.limitA / (startSprite.getWidth() + 16)), boardCount - 1);

		for (int i = begin; i <= end; ++i) {

			if (children[i].isVisible()) {
				children[i].paint(graphics);
			}

		}

		for (int i = 80; i <= 81; ++i) {
			children[i].paint(graphics);
		}
	}

}
