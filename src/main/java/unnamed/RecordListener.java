package unnamed;

import core.GameMIDlet;

/**
 * Fills the entries of a new record table: player -1 with 20000, 19000 ... 1000 points.
 */
public final class RecordListener implements RecordSink {

	public RecordListener(GameMIDlet midlet) {
	}

	public final String formatScore(int id, long score) {
		return String.valueOf(score);
	}

	public final void initRecord(int bankId, Record record, int index) {
		record.playerId = -1;
		record.score = (20 - index) * 1000L;
	}
}
