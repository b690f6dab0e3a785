package unnamed;

/**
 * Told when its canvas is shown or hidden and when the screen size changes.
 */
public interface Drawable {

	void onShow();

	void onHide();

	void setSize(int width, int height);
}
