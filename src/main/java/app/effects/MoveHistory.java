/*
 * Keeps up to 1000 recorded moves in four parallel byte arrays, plus per-game counters and a
 * timer. reset, also run by the constructor, marks every slot empty with -1 source values and 0
 * drop values. It zeroes most counters and sets historyCount to -1. bonusScore, suitCount and
 * elapsedSeconds are left unchanged by reset.
 */
package app.effects;

public class MoveHistory {

	// --- Move data ---
	public byte[] srcTable;
	public byte[] srcIndex;
	public byte[] dragDrop;
	public byte[] dropColumn;

	// --- State ---
	public int seed;
	public int undoCount;
	public int suitCount;
	public int elapsedSeconds;
	public int bonusScore;
	public int moveCount;
	public int historyCount;
	public int variant;
	public int dealType;
	public int completedSuits;

	// --- Timer ---
	public float time;

	public MoveHistory() {
		srcTable = new byte[1000];
		srcIndex = new byte[1000];
		dragDrop = new byte[1000];
		dropColumn = new byte[1000];
		reset();
	}

	public void reset() {
		for (int i = 0; i < 1000; i++) {
			srcTable[i] = -1;
			srcIndex[i] = -1;
			dragDrop[i] = 0;
			dropColumn[i] = 0;
		}
		// score, moves and suitCount survive reset().
		undoCount = 0;
		historyCount = -1;
		moveCount = 0;
		time = 0f;
		variant = 0;
		dealType = 0;
		completedSuits = 0;
		seed = 0;
	}
}
