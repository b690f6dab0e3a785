package unnamed;

/**
 * Plain wait screen that runs its job on an AsyncTaskThread. The thread starts once, on the first
 * tick, when the screen is current and runSafely has let go; the job moves on by itself.
 */
public final class TaskScreen extends Screen {

	private final Task job;
	private boolean started;

	/**
	 * The second argument is not used (callers pass null).
	 */
	public TaskScreen(Task job, Object extra) {
		super(0);
		this.job = job;
	}

	public static Task getHandler(TaskScreen screen) {
		return screen.job;
	}

	public final void update(int ms) {
		super.update(ms);
		if (!started) {
			started = true;
			new AsyncTaskThread(this, this).start();
		}
	}
}
