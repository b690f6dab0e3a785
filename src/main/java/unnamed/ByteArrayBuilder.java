package unnamed;

import java.io.InputStream;

/**
 * Acumula em memória os bytes lidos de streams de dados, aumentando o
 * array a cada escrita.
 */
public final class ByteArrayBuilder {

	private byte[] data;

	/**
	 * Each call reallocates and copies every byte held so far.
	 */
	public final void append(byte[] buf, int offset, int length) {
		if (offset < 0 || length < 0) {
			throw new IllegalArgumentException();
		}
		if (length == 0) {
			return;
		}
		int oldSize = 0;
		if (this.data != null) {
			oldSize = this.data.length;
			byte[] arr = new byte[oldSize + length];
			System.arraycopy(this.data, 0, arr, 0, oldSize);
			this.data = arr;
			GameBase.collectGarbage();
		} else {
			this.data = new byte[length];
		}
		System.arraycopy(buf, offset, this.data, oldSize, length);
	}

	public final byte[] getData() {
		// Returns the internal array itself, or null if nothing was appended.
		return this.data;
	}

	/**
	 * Reads in 1024-byte chunks until end of stream and leaves the stream open.
	 */
	public final void readAll(InputStream input) {
		try {
			byte[] data = new byte[1024];
			int read;
			while ((read = input.read(data, 0, data.length)) != -1) {
				append(data, 0, read);
			}
		} catch (Throwable thrown) {
			// The original exception is rethrown unchanged, and sneakyThrow never returns.
			throw ByteArrayBuilder.<RuntimeException>sneakyThrow(thrown);
		}
	}

	// relança a exceção original sem exigir declaração de "throws"
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
