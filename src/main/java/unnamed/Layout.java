package unnamed;

/**
 * Places the Component children of a Container.
 */
public abstract class Layout {

	public void addLayoutComponent(Container container, Component component, Object constraint) {
	}

	public void remove(Component component) {
	}

	public abstract void layoutContainer(Container container);

	/**
	 * The size the children ask for, capped by max when it is given.
	 */
	public abstract Point preferredSize(Container container, Point max);
}
