package unnamed;

class AsyncTaskThread extends Thread
{
    private final Task target;
    private final Task argument;
    
    AsyncTaskThread(final Task target, final Task argument) {
        super();
        this.target = target;
        this.argument = argument;
    }
    
    /**
     * Garbage is collected before the handler runs. Every Throwable is swallowed, so a failing
     * task ends the thread silently.
     */
    public final void run() {
        try {
            GameBase.collectGarbage();
            Task.getHandler(this.target).handle(this.argument);
        }
        catch (Throwable t) {}
    }
}
