package unnamed;

/**
 * The profile slot chosen in the profile picker, for action 103.
 */
public final class Selection {

	static int slot;

	public static void select(int slot) {
		Selection.slot = slot;
	}
}
