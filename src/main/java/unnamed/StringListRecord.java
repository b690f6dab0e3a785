/*
 * Reads count modified-UTF strings in a row into the first count slots of the target array; save
 * writes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fills a string array from consecutive UTF strings.
 */
final class StringListRecord implements Persistable {

	private final int count;
	private final String[] target;

	StringListRecord(int count, String[] target) {
		this.count = count;
		this.target = target;
	}

	public final void save(DataOutputStream out) {
	}

	public final void load(DataInputStream in) {
		try {
			for (int i = 0; i < count; ++i) {
				target[i] = in.readUTF();
			}
		} catch (IOException e) {
			// An IOException such as end of stream leaves unchanged through rethrow, so callers
			// see the original type although load declares none.
			throw StringListRecord.<RuntimeException>rethrow(e);
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
