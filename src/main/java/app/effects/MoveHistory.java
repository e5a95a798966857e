package app.effects;

/**
 * A fixed log of 1000 moves. Pile indices are stored as bytes, so values must fit in -128..127.
 */
public class MoveHistory {

	// --- Move data ---
	public byte[] srcTable;
	public byte[] srcIndex;
	public byte[] dstTable;
	public byte[] dstIndex;

	// --- State ---
	public int undoCount;
	public int redoCount;
	public int moveIndex;
	public int score;
	public int moves;
	public int cursor;
	public int lastIndex;
	public int timeLeft;
	public int flags;
	public int hints;

	// --- Timer ---
	public float elapsed;

	public MoveHistory() {
		srcTable = new byte[1000];
		srcIndex = new byte[1000];
		dstTable = new byte[1000];
		dstIndex = new byte[1000];
		reset();
	}

	public void reset() {
		for (int i = 0; i < 1000; i++) {
			// A source of -1 marks an unused entry.
			srcTable[i] = -1;
			srcIndex[i] = -1;
			dstTable[i] = 0;
			dstIndex[i] = 0;
		}
		// score, moves and moveIndex survive reset().
		redoCount = 0;
		lastIndex = -1;
		cursor = 0;
		elapsed = 0f;
		timeLeft = 0;
		flags = 0;
		hints = 0;
		undoCount = 0;
	}
}
