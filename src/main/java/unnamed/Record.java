/*
 * Holds one player's score entry and moves it to and from a stream as an int id then a long score,
 * 12 bytes; read must follow that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One score entry of a RecordBank.
 */
final class Record {

	int playerId;
	long score;

	final void write(DataOutputStream out) throws IOException {
		out.writeInt(playerId);
		out.writeLong(score);
	}

	final void read(DataInputStream in) throws IOException {
		playerId = in.readInt();
		score = in.readLong();
	}
}
