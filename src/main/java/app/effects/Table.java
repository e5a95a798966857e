package app.effects;

import com.jaltebex.spidersolitaire.BoardView;
import com.jaltebex.spidersolitaire.GameActivity;

/**
 * Shared board state: card piles, layout anchors and drag state. Empty slots are marked by rank
 * -1.
 */
public class Table {

	// --- Layout geometry ---
	public final Burst[] anchors = new Burst[19];
	public float[] columnSpacing;
	public float scale;

	// --- Card piles ---
	public final Card[] stock = new Card[104];
	public final Card[][] foundations = new Card[8][13];
	public final Card[] waste = new Card[13];
	/**
	 * Each column holds 39 slots. Slots whose rank is -1 are empty.
	 */
	public final Card[][] tableau = new Card[10][39];
	public final Card[] dealt = new Card[13];
	public final Card[] reserve = new Card[10];

	// --- Animation state ---
	public boolean dragging;
	public float dragX;
	public float dragY;
	public int fromPile;
	public int fromIndex;
	public int wasteTop;

	// --- Counters ---
	public int foundationCount;
	public int moveCount;

	/**
	 * Every slot gets its Card up front, so later code never has to check for null entries.
	 */
	public Table() {
		columnSpacing = new float[10];
		initSpacing();

		int i;
		for (i = 0; i < 19; i++)
			anchors[i] = new Burst();
		for (i = 0; i < 13; i++) {
			dealt[i] = new Card();
			waste[i] = new Card();
		}
		for (i = 0; i < 8; i++)
			for (int j = 0; j < 13; j++)
				foundations[i][j] = new Card();
		for (i = 0; i < 10; i++) {
			reserve[i] = new Card();
			for (int j = 0; j < 39; j++)
				tableau[i][j] = new Card();
		}
		for (i = 0; i < 104; i++)
			stock[i] = new Card();
	}

	/**
	 * Rank 0 plays the shuffle sound and rank 12 plays the next success sound. foundationCount
	 * stops at 7, so the success sound index stays in 0..7.
	 */
	public void finishFoundation(int col, int rank) {
		foundations[col][rank].hidden = false;
		if (GameActivity.saveData.effectSound) {
			if (rank == 0)
				AssetManager.shuffleSoundAlt.play(1.0f);
			if (rank == 12) {
				AssetManager.successSounds[foundationCount].play(1.0f);
				if (foundationCount < 7)
					foundationCount += 1;
			}
		}
	}

	public void resetDrag() {
		fromPile = 0;
		fromIndex = 0;
	}

	public void resetStock() {
		for (int i = 0; i < 104; i++) {
			stock[i].reset(anchors[0].x, anchors[0].y);
			stock[i].locked = false;
		}
	}

	public void resetWaste() {
		for (int i = 0; i < 13; i++)
			dealt[i].reset(0f, 0f);
	}

	public void resetFoundations() {
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 13; j++) {
				foundations[i][j].reset(anchors[0].x, anchors[0].y);
				foundations[i][j].locked = false;
			}
	}

	public void resetTableau() {
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 39; j++) {
				tableau[i][j].reset(anchors[0].x, anchors[0].y);
				tableau[i][j].locked = false;
			}
	}

	// --- Piles ---

	public void layoutWaste(float baseX, float baseY, float offsetX,
			float offsetY, int column) {
		if (column < 0)
			return;
		for (int i = 0; i < 13; i++) {
			if (dealt[i].rank < 0)
				break;
			dealt[i].x = baseX + offsetX;
			dealt[i].y = (i * columnSpacing[column] * BoardView.boardScale)
					+ baseY + offsetY;
		}
	}

	public void takeFromTableau(int row, int col, int source) {
		dealt[source].rank = tableau[row][col].rank;
		dealt[source].suit = tableau[row][col].suit;
		dealt[source].faceUp = tableau[row][col].faceUp;
		dealt[source].selected = true;
		dealt[source].x = tableau[row][col].x;
		dealt[source].y = tableau[row][col].y;
		// Stop the flip before the slot is cleared, so the emptied slot does not keep animating.
		tableau[row][col].stopFlip();
		tableau[row][col].reset(dealt[source].x, dealt[source].y);
	}

	/**
	 * Copies dealt[source] into the tableau slot and then empties the dealt slot. Dropping from
	 * source 0 also records its suit in wasteTop.
	 */
	public void dropToTableau(int row, int col, int source, boolean animate) {
		tableau[row][col].rank = dealt[source].rank;
		tableau[row][col].suit = dealt[source].suit;
		tableau[row][col].faceUp = dealt[source].faceUp;
		tableau[row][col].selected = dealt[source].selected;

		if (animate) {
			int above = 0;
			// Only the first 26 slots are scanned for cards already resting in the column.
			for (int i = 0; i < 26; i++) {
				if (tableau[row][i].rank > -1 && !tableau[row][i].selected)
					above++;
			}
			tableau[row][col].x = anchors[row + 1].x;
			tableau[row][col].y = (col - 6.5f) * columnSpacing[row]
					* BoardView.boardScale + BoardView.boardScale * 80f
					- Math.abs(columnSpacing[row] * -6.5f
							* BoardView.boardScale + BoardView.boardScale
							* 80f - anchors[6].y) - above
					* (34.5f - (46f - columnSpacing[row]))
					* BoardView.boardScale;
		} else {
			tableau[row][col].x = dealt[source].x;
			tableau[row][col].y = dealt[source].y;
			tableau[row][col].placed = true;
		}

		if (source == 0)
			wasteTop = dealt[source].suit;
		dealt[source].reset(0f, 0f);
	}

	public void layoutAnchors() {
		anchors[0].x = -((87f * BoardView.boardScale / 2f) + -385f)
				* (GameActivity.saveData.rightHanded ? 1 : -1);
		anchors[0].y = (320f * BoardView.layoutScale) - 84f
				- (125f * BoardView.boardScale / 2f) - 30f;
		for (int i = 0; i < 10; i++) {
			// Columns sit 102 * boardScale apart, centred on i = 5, shifted by 0.75 of a column
			// according to handedness.
			anchors[i + 1].x = BoardView.boardScale
					* 51f
					+ (i
							- 0.75f
							* (GameActivity.saveData.rightHanded ? 1
									: -1) - 5f)
					* 102f * BoardView.boardScale;
			anchors[i + 1].y = (-320f * BoardView.layoutScale) + 15f
					+ BoardView.boardScale
					* 125f
					/ 2f;
		}
		for (int i = 0; i < 8; i++) {
			anchors[i + 11].x = anchors[0].x;
			anchors[i + 11].y = (-320f * BoardView.layoutScale) + 15f
					+ (BoardView.boardScale * 125f / 2f)
					+ (i * 11.5f);
		}
	}

	public void layoutAnchorsPortrait() {
		float topRowY = -337f + BoardView.boardScale * 125f / 2f;
		anchors[0].x = (BoardView.boardScale * 51f + 408f * BoardView.boardScale)
				* (GameActivity.saveData.rightHanded ? 1 : -1);
		anchors[0].y = topRowY;
		for (int i = 0; i < 10; i++) {
			anchors[i + 1].x = BoardView.boardScale
					* 51f
					+ (i - 5)
					* 102
					* BoardView.boardScale;
			anchors[i + 1].y = -322f + BoardView.boardScale * 125f + BoardView.boardScale * 125f / 2f;
		}
		for (int i = 0; i < 8; i++) {
			anchors[i + 11].x = (BoardView.boardScale
					* 51f
					+ (i - 5)
					* 102
					* BoardView.boardScale)
					* (GameActivity.saveData.rightHanded ? 1 : -1);
			anchors[i + 11].y = topRowY;
		}
	}

	public void dealToTableau(int row, int col, int source,
			boolean selected, boolean dealAnim, boolean fromStock) {
		tableau[row][col].rank = stock[source].rank;
		tableau[row][col].suit = stock[source].suit;
		// Deal delay grows with the stock index. For example, source 50 waits 0.5 s from the
		// stock, or 3.25 s otherwise.
		tableau[row][col].delay = source * (fromStock ? 0.01f : 0.065f);
		if (!dealAnim) {
			// Without animation the card is parked at (-400, -450) or at the stock anchor, hidden
			// until revealed.
			tableau[row][col].x = fromStock ? -400f : anchors[0].x;
			tableau[row][col].y = fromStock ? -450f : anchors[0].y;
			tableau[row][col].placed = true;
			tableau[row][col].hidden = true;
		} else {
			tableau[row][col].hidden = false;
			tableau[row][col].x = anchors[row + 1].x;
			if (!selected) {
				tableau[row][col].y = (col - 6.5f)
						* 11.5f
						* BoardView.boardScale
						+ BoardView.boardScale
						* 80f
						- BoardView.faceDownShift;
			} else {
				// On a deal from the stock, rows 0-3 assume 5 resting cards and the others assume
				// 4. Otherwise the current run is counted.
				int faceUp = fromStock ? ((row < 4) ? 5 : 4)
						: countFaceUp(row);
				tableau[row][col].y = (col - 6.5f) * columnSpacing[row]
						* BoardView.boardScale + BoardView.boardScale * 80f
						- Math.abs(columnSpacing[row] * -6.5f
								* BoardView.boardScale + BoardView.boardScale
								* 80f - anchors[6].y) - faceUp
						* (34.5f - (46f - columnSpacing[row]))
						* BoardView.boardScale;
			}
		}
		tableau[row][col].faceUp = true;
		tableau[row][col].selected = selected;
		// Dealt face-up cards are locked only when selected.
		tableau[row][col].locked = selected;
		stock[source].rank = -1;
		stock[source].suit = -1;
	}

	// --- Counting ---

	public int countFaceUp(int row) {
		// Counts the run from slot 0 up to the first empty or selected card. Cards after a gap are
		// not counted.
		int faceUp = 0;
		for (int i = 0; i < 39; i++) {
			if (tableau[row][i].rank <= -1 || tableau[row][i].suit <= -1
					|| tableau[row][i].selected)
				break;
			faceUp++;
		}
		return faceUp;
	}

	public int countFoundation(int suit) {
		// Counts filled foundation slots that are not yet placed.
		int placed = 0;
		for (int i = 0; i < 13; i++)
			if (foundations[suit][i].rank > -1 && foundations[suit][i].suit > -1
					&& !foundations[suit][i].placed)
				placed++;
		return placed;
	}

	public int countTableau(int row) {
		int count = 0;
		for (int i = 0; i < 39; i++)
			if (tableau[row][i].rank > -1 && tableau[row][i].suit > -1)
				count++;
		return count;
	}

	public void unlockTableauCard(int row, int col) {
		tableau[row][col].hidden = false;
	}

	/**
	 * Default spacing is 46 for every column. The drop and deal formulas depend on this value.
	 */
	public void initSpacing() {
		for (int i = 0; i < 10; i++)
			columnSpacing[i] = 46f;
	}
}
