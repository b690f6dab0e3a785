package unnamed;

class KeyActionListener implements EventListener  {

    private final int action;
    private final MenuForm owner;

    KeyActionListener(MenuForm owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    /**
     * Only priority-2 events carry a key code; any listed key fires the action, other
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
                        AppMain.triggerAction(action);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
