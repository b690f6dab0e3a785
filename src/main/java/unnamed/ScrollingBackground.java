/*
 * Stacks four copies of GameScene sprites vertically and scrolls them upward at a random speed.
 * Each layer that leaves is moved behind the last, so the column loops. isKeyPressed answers
 * whether a key matches the layer covering the vertical centre: keys 1 or 50 for the first layer,
 * 2 or 52 the second, 5 or 54 the third, and 6 or 56 the fourth.
 */
package unnamed;

public class ScrollingBackground extends Screen {

	public final ImageSprite cloudLayerA;
	public final ImageSprite cloudLayerB;
	public final ImageSprite cloudLayerC;
	public final ImageSprite cloudLayerD;
	public final Ticker scrollTimer;
	private final int resetLimit;

	public ScrollingBackground() {
		super(4);
		GameScene scene = GameScene.getInstance();
		this.addChild(this.cloudLayerA = new ImageSprite(scene.startSprite));
		this.addChild(this.cloudLayerB = new ImageSprite(scene.sprite4));
		this.addChild(this.cloudLayerC = new ImageSprite(scene.sprite6));
		this.addChild(this.cloudLayerD = new ImageSprite(scene.sprite8));
		this.cloudLayerB.setSize(this.cloudLayerA.getSize());
		this.cloudLayerC.setSize(this.cloudLayerA.getSize());
		this.cloudLayerD.setSize(this.cloudLayerA.getSize());
		this.cloudLayerA.setPosition(0, 0);
		this.cloudLayerB.setPosition(0, this.cloudLayerA.getY() + this.cloudLayerA.getHeight());
		this.cloudLayerC.setPosition(0, this.cloudLayerB.getY() + this.cloudLayerB.getHeight());
		this.cloudLayerD.setPosition(0, this.cloudLayerC.getY() + this.cloudLayerC.getHeight());
		this.cloudLayerA.setVisible(true);
		this.cloudLayerB.setVisible(true);
		this.cloudLayerC.setVisible(true);
		this.cloudLayerD.setVisible(true);
		this.layout(this.cloudLayerA.getWidth(), this.cloudLayerA.getHeight());
		// Three layer heights above the top, computed after layout has sized the field to one
		// layer.
		this.resetLimit = this.getY() - 3 * this.getHeight();
		// Layers 40 high and a roll of 100 give -40 * 150 / 100 = -60.
		this.scrollTimer = new Ticker(-this.cloudLayerA.getHeight() * (50 + Dice.random(150)) / 100);
		// Advances once by a random delta, so the starting offset varies.
		this.update(Dice.random(1600));
	}

	// Scrolls the layers up and moves any layer past the limit behind the last one.
	public void update(int delta) {
		super.update(delta);
		int offset = this.scrollTimer.tick(delta);
		this.cloudLayerA.translate(0, offset);
		this.cloudLayerC.translate(0, offset);
		this.cloudLayerB.translate(0, offset);
		this.cloudLayerD.translate(0, offset);
		// The checks run from A to D, so a layer moved earlier this frame is already in its new
		// place when the next one uses it as an anchor.
		if(this.cloudLayerA.getY() < this.resetLimit) {
			this.cloudLayerA.setPosition(0, this.cloudLayerD.getY() + this.getHeight());
		}

		if(this.cloudLayerB.getY() < this.resetLimit) {
			this.cloudLayerB.setPosition(0, this.cloudLayerA.getY() + this.getHeight());
		}

		if(this.cloudLayerC.getY() < this.resetLimit) {
			this.cloudLayerC.setPosition(0, this.cloudLayerB.getY() + this.getHeight());
		}

		if(this.cloudLayerD.getY() < this.resetLimit) {
			this.cloudLayerD.setPosition(0, this.cloudLayerC.getY() + this.getHeight());
		}

	}

	/**
	 * Returns 2, 4, 6 or 8 for the first layer, in A to D order, that strictly straddles the
	 * centre. It returns -1 when none does, such as when a seam lies exactly on the centre.
	 */
	private final byte getActiveLayer() {
		if(this.cloudLayerA.getY() < this.getY() + this.getHeight() / 2 && this.cloudLayerA.getY() + this.cloudLayerA.getHeight() > this.getY() + this.getHeight() / 2) {
			return 2;
		} else if(this.cloudLayerB.getY() < this.getY() + this.getHeight() / 2 && this.cloudLayerB.getY() + this.cloudLayerB.getHeight() > this.getY() + this.getHeight() / 2) {
			return 4;
		} else if(this.cloudLayerC.getY() < this.getY() + this.getHeight() / 2 && this.cloudLayerC.getY() + this.cloudLayerC.getHeight() > this.getY() + this.getHeight() / 2) {
			return 6;
		} else {
			return (byte)(this.cloudLayerD.getY() < this.getY() + this.getHeight() / 2 && this.cloudLayerD.getY() + this.cloudLayerD.getHeight() > this.getY() + this.getHeight() / 2?8:-1);
		}
	}

	public boolean isKeyPressed(int key) {
		switch(key) {
		case 1:
		case 50:
			return this.getActiveLayer() == 2;
		case 2:
		case 52:
			return this.getActiveLayer() == 4;
		case 5:
		case 54:
			return this.getActiveLayer() == 6;
		case 6:
		case 56:
			return this.getActiveLayer() == 8;
		// These codes return false like any unlisted key.
		case 3:
		case 4:
		case 7:
		default:
			return false;
		}
	}
}
