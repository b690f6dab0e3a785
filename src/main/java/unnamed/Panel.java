package unnamed;

/**
 * Base of the scroll bar: orientation 0 is vertical, 1 horizontal.
 */
public class Panel extends SpriteGroup {

	protected byte orientation;
	protected FillLayer topBar;
	protected FillLayer bottomBar;

	public Panel(int capacity, byte orientation) {
		super(capacity);
		this.orientation = orientation;
	}
}
