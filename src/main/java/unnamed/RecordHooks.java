package unnamed;

/**
 * Local records in store "ro". For each board index there is a list of personal bests, one per
 * player (RecordBank kind 0), and a table of the 20 best scores (kind 2), whose first entries
 * come from the listener.
 */
public final class RecordHooks {

	private static RecordSink sink;
	/**
	 * Server board ids, by board index.
	 */
	static int[] boards;
	private static RecordBank[] bests;
	private static RecordBank[] tables;

	private RecordHooks() {
	}

	static RecordSink current() {
		return sink;
	}

	/**
	 * Makes sure "ro" holds the four records of each board, then loads the banks; a bank that
	 * cannot be read starts afresh.
	 */
	public static final void setListener(int[] boardIds, RecordSink listener) {
		boards = boardIds;
		sink = listener;
		try {
			GameBase.ensureRecordCount("ro", 4 * boardIds.length);
		} catch (Exception e) {
		}
		bests = new RecordBank[boardIds.length];
		tables = new RecordBank[boardIds.length];
		for (int i = 0; i < boardIds.length; ++i) {
			bests[i] = new RecordBank(i, 0);
			bests[i].load();
			tables[i] = new RecordBank(i, 2);
			tables[i].load();
		}
	}

	/**
	 * Returns 1 when the score is the best of the table, else 2 when it is the player's own best,
	 * else 3 when it has a place in the table, else 0. Reaching an equal score counts, and one
	 * player's score enters the table once, so asking again for the same score gives the same
	 * answer. With store set the score is kept.
	 */
	public static final byte checkRecord(int board, int playerId, long score, boolean store) {
		if (score <= 0L) {
			return 0;
		}
		Record[] table = tables[board].records;
		Record best = findBest(board, playerId);
		byte code = 0;
		if (score >= table[table.length - 1].score) {
			code = 3;
		}
		if (best == null || score >= best.score) {
			code = 2;
		}
		if (score >= table[0].score) {
			code = 1;
		}
		if (store && code > 0) {
			if (best == null) {
				Record[] list = bests[board].records;
				Record[] grown = new Record[list.length + 1];
				System.arraycopy(list, 0, grown, 0, list.length);
				grown[list.length] = best = new Record();
				best.playerId = playerId;
				bests[board].records = grown;
			}
			best.score = Math.max(best.score, score);
			boolean stored = false;
			for (int i = 0; i < table.length; ++i) {
				stored |= table[i].playerId == playerId && table[i].score == score;
			}
			int i = table.length - 1;
			if (!stored && score >= table[i].score) {
				// The last entry drops out; the new one goes below the equal scores.
				for (; i > 0 && table[i - 1].score < score; --i) {
					table[i] = table[i - 1];
				}
				table[i] = new Record();
				table[i].playerId = playerId;
				table[i].score = score;
			}
			try {
				bests[board].save();
				tables[board].save();
			} catch (Exception e) {
			}
		}
		return code;
	}

	/**
	 * Keeps the score of a game that is left unfinished.
	 */
	public static final void storeRecord(int board, int playerId, long score, boolean store) {
		checkRecord(board, playerId, score, store);
	}

	static Record findBest(int board, int playerId) {
		Record[] list = bests[board].records;
		for (int i = 0; i < list.length; ++i) {
			if (list[i].playerId == playerId) {
				return list[i];
			}
		}
		return null;
	}

	public static final String getUrl() {
		return GameBase.getInstance().getAppProperty("Server-URL");
	}

	public static final String getToken() {
		return GameBase.getInstance().getAppProperty("Server-Token");
	}

	public static final String getSecret() {
		return GameBase.getInstance().getAppProperty("Server-Secret");
	}

	/**
	 * Sends the player's best score of each board (a guest's best when the player has none) to the
	 * server at url, and keeps the profile it answers.
	 */
	public static final void submit(String url, int playerId, String token, String secret) throws Exception {
		StringBuffer body = new StringBuffer("player=").append(playerId).append("&token=").append(AppMain.encode(token))
				.append("&secret=").append(AppMain.encode(secret));
		for (int i = 0; i < boards.length; ++i) {
			Record best = findBest(i, playerId);
			if (best == null) {
				best = findBest(i, -1);
			}
			if (best != null) {
				body.append("&board=").append(boards[i]).append("&score=").append(best.score);
			}
		}
		AppMain.keep(AppMain.request((byte) 1, url + "score", body.toString()));
	}
}
