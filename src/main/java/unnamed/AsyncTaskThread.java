/*
 * Runs a TaskScreen's handler on its own thread: after GameBase.collectGarbage, the handler looked
 * up for target handles argument, and any Throwable is swallowed.
 */
package unnamed;

class AsyncTaskThread extends Thread
{
    private final TaskScreen target;
    private final TaskScreen argument;
    
    AsyncTaskThread(final TaskScreen target, final TaskScreen argument) {
        this.target = target;
        this.argument = argument;
    }
    
    public final void run() {
        try {
            GameBase.collectGarbage();
            TaskScreen.getHandler(this.target).handle(this.argument);
        }
        catch (Throwable t) {}
    }
}
