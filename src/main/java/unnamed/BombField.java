/*
 * Scrolls three stacked sprites upward in a loop, moving each one that leaves to below the others.
 * Every frame it also sends the lane of the sprite covering the vertical centre (1, 3 or 5) to
 * Board.setStage and GameScene.setDifficulty. The lane is kept in the static activeLane, which
 * every instance shares, and a key press sends it again.
 */
package unnamed;

public final class BombField extends Screen implements KeyHandler {

	public final ImageSprite sprite;
	public final ImageSprite bombSprite;
	public final ImageSprite extraSprite;
	private final FillLayer emptyLayer;
	public final Ticker moveTimer;
	/**
	 * Negative, so the sprites move up. It is set before the constructor body runs, so moveTimer
	 * can use it. A start sprite 30 high gives 30 * -8 / 3 = -80.
	 */
	protected int moveSpeed = GameScene.getInstance().startSprite.getHeight() * -8 / 3;
	private final int resetLimit2;
	public static short activeLane;

	public BombField() {
		super(4);
		this.moveTimer = new Ticker(this.moveSpeed);
		this.emptyLayer = new FillLayer(0);
		this.sprite = new ImageSprite("/s.png");
		this.bombSprite = new ImageSprite("/bomba.png");
		this.extraSprite = new ImageSprite("/x4.png");
		this.extraSprite.setSize(this.sprite.getSize());
		this.emptyLayer.setSize(this.sprite.getSize());
		this.bombSprite.setPosition(0, this.sprite.getY() + this.sprite.getHeight());
		this.extraSprite.setPosition(0, this.bombSprite.getY() + this.bombSprite.getHeight());
		this.layout(this.sprite.getWidth(), this.sprite.getHeight());
		// Computed after layout, so it lies two sprite heights above the field's top.
		this.resetLimit2 = this.getY() - 2 * this.getHeight();
		this.addChild(this.emptyLayer);
		this.addChild(this.bombSprite);
		this.addChild(this.extraSprite);
		this.addChild(this.sprite);
	}

	public final void update(int delta) {
		super.update(delta);
		this.updateActiveLane();
		Board.setStage(activeLane);
		GameScene.setDifficulty(activeLane);
		int offset = this.moveTimer.tick(delta);
		this.sprite.translate(0, offset);
		this.extraSprite.translate(0, offset);
		this.bombSprite.translate(0, offset);
		// The sprites cycle sprite, bombSprite, extraSprite. Each one past the limit is placed one
		// height below the sprite ahead of it in that cycle.
		if(this.sprite.getY() < this.resetLimit2) {
			this.sprite.setPosition(0, this.extraSprite.getY() + this.getHeight());
		}

		if(this.bombSprite.getY() < this.resetLimit2) {
			this.bombSprite.setPosition(0, this.sprite.getY() + this.getHeight());
		}

		if(this.extraSprite.getY() < this.resetLimit2) {
			this.extraSprite.setPosition(0, this.bombSprite.getY() + this.getHeight());
		}

	}

	// Sets the lane of the sprite that covers the vertical centre.
	public final void updateActiveLane() {
		// The checks run in order, so a later match wins. With strict bounds, no match leaves
		// activeLane at its previous value.
		if(this.sprite.getY() < this.getY() + this.getHeight() / 2 && this.sprite.getY() + this.sprite.getHeight() > this.getY() + this.getHeight() / 2) {
			activeLane = 1;
		}

		if(this.bombSprite.getY() < this.getY() + this.getHeight() / 2 && this.bombSprite.getY() + this.bombSprite.getHeight() > this.getY() + this.getHeight() / 2) {
			activeLane = 3;
		}

		if(this.extraSprite.getY() < this.getY() + this.getHeight() / 2 && this.extraSprite.getY() + this.extraSprite.getHeight() > this.getY() + this.getHeight() / 2) {
			activeLane = 5;
		}

	}

	public final void handleKey(int key) {
		Board.setStage(activeLane);
		GameScene.setDifficulty(activeLane);
	}

	public final void handleKeyRelease(int key) {}
}
