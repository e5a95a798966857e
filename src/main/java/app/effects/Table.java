/*
 * Holds the whole board as fixed arrays of reusable Card objects: 104 stock cards, 10 tableau
 * columns of 39 slots, 8 foundations of 13, 13 held cards and two helper arrays, plus 19 Burst
 * objects used as positions. A slot is empty while its rank is -1. Layout methods compute anchors
 * from BoardView scales and handedness. Deal, take and drop methods copy rank, suit and flags
 * between slots and then reset the source, and the count methods scan piles for occupied or
 * face-down cards.
 */
package app.effects;

import com.jaltebex.spidersolitaire.BoardView;
import com.jaltebex.spidersolitaire.GameActivity;

public class Table {

	// --- Layout geometry ---
	public final Burst[] anchors = new Burst[19];
	/**
	 * The per-row gap in each column before boardScale is applied.
	 */
	public float[] columnSpacing;
	public float liftOffset;

	// --- Card piles ---
	public final Card[] stock = new Card[104];
	public final Card[][] foundations = new Card[8][13];
	public final Card[] gatherTargets = new Card[13];
	public final Card[][] tableau = new Card[10][39];
	public final Card[] heldCards = new Card[13];
	public final Card[] returningCards = new Card[10];

	// --- Animation state ---
	public boolean replayingLastMove;
	public float dealTimer;
	public float collectTimer;
	public int fromPile;
	public int fromIndex;
	public int lastDroppedSuit;

	// --- Counters ---
	public int foundationCount;
	public int lastMoveTarget;

	public Table() {
		columnSpacing = new float[10];
		initSpacing();

		int i;
		for (i = 0; i < 19; i++)
			anchors[i] = new Burst();
		for (i = 0; i < 13; i++) {
			heldCards[i] = new Card();
			gatherTargets[i] = new Card();
		}
		for (i = 0; i < 8; i++)
			for (int j = 0; j < 13; j++)
				foundations[i][j] = new Card();
		for (i = 0; i < 10; i++) {
			returningCards[i] = new Card();
			for (int j = 0; j < 39; j++)
				tableau[i][j] = new Card();
		}
		for (i = 0; i < 104; i++)
			stock[i] = new Card();
	}

	/**
	 * Rank 0 plays the alternate shuffle sound. Rank 12 plays successSounds[foundationCount] and
	 * then advances the count up to 7, so successSounds needs at least 8 entries. The counter
	 * advances only while effectSound is on.
	 */
	public void finishFoundation(int pile, int rank) {
		foundations[pile][rank].hidden = false;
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

	/**
	 * Stock, foundation and tableau cards are reset to anchors[0] and unlocked, while held cards
	 * go to (0, 0) and keep their locked flag.
	 */
	public void resetStock() {
		for (int i = 0; i < 104; i++) {
			stock[i].reset(anchors[0].x, anchors[0].y);
			stock[i].locked = false;
		}
	}

	public void resetHeld() {
		for (int i = 0; i < 13; i++)
			heldCards[i].reset(0f, 0f);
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

	public void layoutHeld(float baseX, float baseY, float offsetX,
			float offsetY, int column) {
		// column must be 0 to 9 to index columnSpacing. The loop stops at the first empty held
		// slot, so held cards must be packed from index 0. Example: with spacing 46 and boardScale
		// 1, slot 2 sits at baseY + offsetY + 92.
		if (column < 0)
			return;
		for (int i = 0; i < 13; i++) {
			if (heldCards[i].rank < 0)
				break;
			heldCards[i].x = baseX + offsetX;
			heldCards[i].y = (i * columnSpacing[column] * BoardView.boardScale)
					+ baseY + offsetY;
		}
	}

	/**
	 * The card always enters the held slot face up. Flags such as locked and inFlight are not
	 * carried over, and the tableau slot is emptied at the same position.
	 */
	public void takeFromTableau(int column, int row, int source) {
		heldCards[source].rank = tableau[column][row].rank;
		heldCards[source].suit = tableau[column][row].suit;
		heldCards[source].movable = tableau[column][row].movable;
		heldCards[source].faceUp = true;
		heldCards[source].x = tableau[column][row].x;
		heldCards[source].y = tableau[column][row].y;
		tableau[column][row].stopFlip();
		tableau[column][row].reset(heldCards[source].x, heldCards[source].y);
	}

	/**
	 * Copies heldCards[source] into the tableau slot and then empties the held slot. Dropping from
	 * source 0 also records its suit in lastDroppedSuit.
	 */
	public void dropToTableau(int column, int row, int source, boolean instant) {
		tableau[column][row].rank = heldCards[source].rank;
		tableau[column][row].suit = heldCards[source].suit;
		tableau[column][row].movable = heldCards[source].movable;
		tableau[column][row].faceUp = heldCards[source].faceUp;

		if (instant) {
			int faceDown = 0;
			// Only the first 26 slots are scanned for face-down cards already in the column.
			for (int i = 0; i < 26; i++) {
				if (tableau[column][i].rank > -1 && !tableau[column][i].faceUp)
					faceDown++;
			}
			// Row 0 lands on anchors[6].y when that value is below the column's own row-0 point.
			// With spacing 46, boardScale 1 and anchors[6].y of -242.5, y = -219 - 23.5 = -242.5.
			// Each later row adds spacing * boardScale, and each face-down card subtracts (spacing
			// - 11.5) * boardScale, which is 34.5 at the default spacing.
			tableau[column][row].x = anchors[column + 1].x;
			tableau[column][row].y = (row - 6.5f) * columnSpacing[column]
					* BoardView.boardScale + BoardView.boardScale * 80f
					- Math.abs(columnSpacing[column] * -6.5f
							* BoardView.boardScale + BoardView.boardScale
							* 80f - anchors[6].y) - faceDown
					* (34.5f - (46f - columnSpacing[column]))
					* BoardView.boardScale;
		} else {
			// Otherwise the card stays at the held card's position with inFlight set.
			tableau[column][row].x = heldCards[source].x;
			tableau[column][row].y = heldCards[source].y;
			tableau[column][row].inFlight = true;
		}

		if (source == 0)
			lastDroppedSuit = heldCards[source].suit;
		// The held slot is cleared last so that the suit read above is still valid. Resetting it
		// first would record -1.
		heldCards[source].reset(0f, 0f);
	}

	public void layoutAnchors() {
		// With boardScale 1 and right-handed play, anchors[0] x is 385 - 43.5 = 341.5. Column i
		// sits at x = 51 + (i - 5.75) * 102, so column 0 is at -535.5 and column 9 at 382.5.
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
			// The eight later anchors share anchors[0] x and step 11.5 in y up from the column
			// row.
			anchors[i + 11].y = (-320f * BoardView.layoutScale) + 15f
					+ (BoardView.boardScale * 125f / 2f)
					+ (i * 11.5f);
		}
	}

	public void layoutAnchorsPortrait() {
		// Example with boardScale 1: topRowY is -274.5. Columns sit at 51 + (i - 5) * 102, from
		// -459 to 459, unmirrored, at y -134.5. anchors[0] x is 459 or -459, and the eight others
		// reuse the column x of i = 0 to 7, mirrored by handedness.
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

	public void dealToTableau(int column, int row, int source,
			boolean faceUp, boolean instant, boolean initialDeal) {
		tableau[column][row].rank = stock[source].rank;
		tableau[column][row].suit = stock[source].suit;
		// Deal delay grows with the stock index. For example, source 50 waits 0.5 s in the
		// opening deal, or 3.25 s in a deal from the stock.
		tableau[column][row].delay = source * (initialDeal ? 0.01f : 0.065f);
		if (!instant) {
			// Unless placed at once, the card is parked at (-400, -450) in the opening deal or at
			// the stock anchor, hidden until released.
			tableau[column][row].x = initialDeal ? -400f : anchors[0].x;
			tableau[column][row].y = initialDeal ? -450f : anchors[0].y;
			tableau[column][row].inFlight = true;
			tableau[column][row].hidden = true;
		} else {
			tableau[column][row].hidden = false;
			tableau[column][row].x = anchors[column + 1].x;
			// Face-down cards stack at a fixed 11.5 per row, shifted by BoardView.faceDownShift,
			// whatever the column's spacing.
			if (!faceUp) {
				tableau[column][row].y = (row - 6.5f)
						* 11.5f
						* BoardView.boardScale
						+ BoardView.boardScale
						* 80f
						- BoardView.faceDownShift;
			} else {
				// In the opening deal, columns 0-3 assume 5 face-down cards and the others assume
				// 4. Otherwise the face-down cards are counted.
				int faceDown = initialDeal ? ((column < 4) ? 5 : 4)
						: countFaceDown(column);
				// This uses the same placement as the instant branch of dropToTableau.
				tableau[column][row].y = (row - 6.5f) * columnSpacing[column]
						* BoardView.boardScale + BoardView.boardScale * 80f
						- Math.abs(columnSpacing[column] * -6.5f
								* BoardView.boardScale + BoardView.boardScale
								* 80f - anchors[6].y) - faceDown
						* (34.5f - (46f - columnSpacing[column]))
						* BoardView.boardScale;
			}
		}
		// Every dealt card is made movable, face up or not.
		tableau[column][row].movable = true;
		tableau[column][row].faceUp = faceUp;
		// Dealt cards are locked only when face up.
		tableau[column][row].locked = faceUp;
		// The stock slot is emptied after its rank and suit are copied. Its position and other
		// flags are kept.
		stock[source].rank = -1;
		stock[source].suit = -1;
	}

	// --- Counting ---

	public int countFaceDown(int column) {
		// Counts the cards from slot 0 up to the first empty or face-up card. Cards after a gap are
		// not counted.
		int faceDown = 0;
		// The count is 0 for an empty column or one whose first card is face up.
		for (int i = 0; i < 39; i++) {
			if (tableau[column][i].rank <= -1 || tableau[column][i].suit <= -1
					|| tableau[column][i].faceUp)
				break;
			faceDown++;
		}
		return faceDown;
	}

	public int countFoundation(int pile) {
		// Counts filled foundation slots whose cards have landed.
		int landed = 0;
		// Unlike countFaceDown, this scans all 13 slots, so a gap does not stop it.
		for (int i = 0; i < 13; i++)
			if (foundations[pile][i].rank > -1 && foundations[pile][i].suit > -1
					&& !foundations[pile][i].inFlight)
				landed++;
		return landed;
	}

	public int countTableau(int column) {
		int count = 0;
		// This counts every occupied slot among all 39, face up or down, past any gaps.
		for (int i = 0; i < 39; i++)
			if (tableau[column][i].rank > -1 && tableau[column][i].suit > -1)
				count++;
		return count;
	}

	public void releaseTableauCard(int column, int row) {
		// Clears the hidden flag that non-instant deals set. inFlight is left as it is.
		tableau[column][row].hidden = false;
	}

	public void initSpacing() {
		// Called by the constructor. It restores every column to the default gap of 46.
		for (int i = 0; i < 10; i++)
			columnSpacing[i] = 46f;
	}
}
