package unnamed;

/**
 * A group whose update ticks every Tickable child.
 */
public class Screen extends SpriteGroup implements Tickable {

	public Screen(int capacity) {
		super(capacity);
	}

	public void update(int ms) {
		for (int i = 0; i < count; ++i) {
			if (children[i] instanceof Tickable) {
				((Tickable) children[i]).update(ms);
			}
		}
	}

	public final short addLayer(Node layer) {
		return add(layer);
	}
}
