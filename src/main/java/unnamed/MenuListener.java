package unnamed;

/**
 * Host of the menus: told when an item is confirmed (handleCommand) and when the selection moves
 * (handleEvent).
 */
public interface MenuListener {

	void handleCommand(BaseMenu menu, int menuId, int index);

	void handleEvent(BaseMenu menu, int menuId, int index);
}
