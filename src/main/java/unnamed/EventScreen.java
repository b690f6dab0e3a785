/*
 * Shows five buttons in a vertical box and routes their presses to other screens. The constructor
 * builds one item per text id, with button ids 0 to 4, and may give item 2 an icon. onEvent reacts
 * to priority 2 events whose payload is one of three codes by going back. Priority 7 events switch
 * on the pressed item's id.
 */
package unnamed;

public class EventScreen extends FormScreen {
    public EventScreen() {
        super(10,  new BoxLayout((byte) 1));
        // These five text ids are ordered so that button ids 0 to 4 match the key ids handled in
        // case 7 of onEvent.
        final byte[] textIds = { 29, 35, 33, 42, 7 };
        for (byte id = 0; id < 5; ++id) {
            this.add(AppMain.createForm(textIds[id], id, this));
        }
        // Only the third item gets an icon, and only when Settings.hasBadge() is true.
        if (Settings.hasBadge()) {
            this.getItem(2).setIcon(AppMain.getIcon(1));
        }
    }
    
    public void onEvent(final PendingItem pendingItem) {
        switch (pendingItem.priority) {
            case 2: {
                switch ((Integer) pendingItem.payload) {
                    case 16711682:
                    case 16711683:
                    case 16711685: {
                        AppMain.goBack();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (pendingItem.key.getId()) {
                    case 0: {
                        // Item 0 picks its return screen: 115 when registered, otherwise this
                        // screen's id. The other items always pass this screen's id.
                        AppMain.showScreen(102, AppMain.isRegistered() ? 115 : this.getId());
                        return;
                    }
                    case 1: {
                        AppMain.showScreen(114, this.getId());
                        return;
                    }
                    case 2: {
                        AppMain.showScreen(117, this.getId());
                        return;
                    }
                    case 3: {
                        AppMain.showScreen(106, this.getId());
                        return;
                    }
                    // Id 4 falls through into -123, so both go back.
                    case 4: {}
                    case -123: {
                        AppMain.goBack();
                        return;
                    }
                    default: {}
                }
                break;
            }
        }
    }
}
