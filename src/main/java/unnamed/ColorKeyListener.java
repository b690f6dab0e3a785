package unnamed;

class ColorKeyListener implements EventListener  {

    private final AppMain owner;

    ColorKeyListener(AppMain owner) {
        this.owner = owner;
    }

    /**
     * Priority 4 becomes one key press and priorities 5 and 7 its release, sent to the app's key
     * handler.
     */
    public void onEvent(PendingItem item) {
        switch (item.priority) {
            case 4:
                AppMain.getKeyHandler().handleKey(16711682);
                return;
            case 5:
            case 7:
                AppMain.getKeyHandler().handleKeyRelease(16711682);
                return;
        }
    }
}
