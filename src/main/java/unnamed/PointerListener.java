/*
 * Receives pointer press, drag and release events with their position.
 */
package unnamed;

public interface PointerListener
{
    void onPointerPressed(int x, int y);

    void onPointerDragged(int x, int y);

    void onPointerReleased(int x, int y);
}
