package unnamed;

class KeyActionListener implements EventListener  {

    private final int keyCode;
    private final MenuForm owner;

    KeyActionListener(MenuForm owner, int keyCode) {
        this.owner = owner;
        this.keyCode = keyCode;
    }

    /**
     * Only priority-2 events carry a key code; any listed key fires the action for keyCode, other
     * keys are ignored.
     */
    public final void onEvent(PendingItem item) {
        switch (item.priority) {
            case 2:
                switch (((Integer) item.payload).intValue()) { // key
                    case 8: // '\b'
                    case 53: // '5'
                    case 16711683:
                    case 16711685:
                    case 16711682:
                    case 16711681:
                        AppMain.triggerAction(keyCode);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
