package unnamed;

/**
 * Online module settings.
 */
public final class Settings {

	/**
	 * Whether the news button carries a badge; nothing marks news as new, so it never does.
	 */
	public static boolean hasBadge() {
		return false;
	}
}
