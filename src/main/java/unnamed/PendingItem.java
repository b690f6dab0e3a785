/*
 * Holds a component key, a priority and an optional payload, all fixed on construction, plus a
 * done flag that starts false and is set only by complete().
 */
package unnamed;

public class PendingItem {
    public final Component key;
    public final int priority;
    public final Object payload;
    private boolean done;

    public PendingItem(Component key, int priority) {
        this(key, priority, null);
    }

    public PendingItem(Component key, int priority, Object payload) {
        this.key = key;
        this.priority = priority;
        this.payload = payload;
    }

    public void complete() {
        this.done = true;
    }

    public boolean isDone() {
        return this.done;
    }
}
