/*
 * Runs one game of a Spider-style solitaire over a shared board: a 104-slot stock, ten tableau
 * columns of up to 39 rows and eight 13-card foundations, with -1 in suit or rank marking an empty
 * slot. newGame and setupDeal clear the board, seed the shared Random, then shuffle and deal, so
 * the same seed always gives the same deal. onTouch handles input: a press lifts cards with
 * beginDrag or deals from the stock. A release places the cards with dropOnColumn or returns them
 * with snapBack, then collects finished runs, turns up exposed cards, marks movable runs and
 * writes history. update(dt) is called each frame; it eases every card toward its target and
 * releases dealt or collected cards once dealTimer or collectTimer passes each card's delay.
 */
package com.jaltebex.spidersolitaire;

import java.util.Random;

import app.effects.AssetManager;
import app.effects.Layout;
import app.effects.MoveHistory;
import app.effects.Table;

public class SpiderGame {
	/**
	 * Static, so every instance shares one generator; newGame seeds it with the game seed and
	 * setupDeal with a fixed seed before any shuffle, which makes each deal repeatable.
	 */
	public static final Random random = new Random();
	
	public boolean hasStarted;
	
	private void shuffleDeck() {
		// Gives 3 to 5, and the loop below makes one more pass, so the deck gets 4 to 6 passes.
		int shuffleRounds = random.nextInt(3) + 3;
		
		// Assign ranks and suits.
		
		for (int i = 0; i < 13 * 8; i++) {
			// Each block of 13 slots gets ranks 0 to 12, giving eight full rank sets across 104
			// slots.
			board.stock[i].rank = i % 13;
			
			// One suit puts every card in suit 3. Two suits give the first 52 slots suit 0 and the
			// rest suit 3. Otherwise i / 26 gives suits 0 to 3, two blocks each; for example slot
			// 60 gets suit 2.
			if (suitCount == 1) {
				board.stock[i].suit = 3;
			} else if (suitCount == 2) {
				board.stock[i].suit = (i < 26 * 2) ? 0 : 3;
			} else {
				board.stock[i].suit = i / 26;
			}
		}
		
		// Shuffle.
		
		for (int i = 0; i < shuffleRounds + 1; i++) {
			// Each pass swaps every slot with a random slot, which may be the same slot.
			for (int j = 0; j < 8 * 13; j++) {
				swapRandom(j);
			}
		}
	}
	
	// Deal opening piles.
	
	private void dealInitial() {
		// Doubles as the stock index passed to dealToTableau, so cards leave the stock front in
		// order.
		int dealtCount = 0;
		
		// Deals row by row across the columns. The 54th card (j 5, i 3) pushes the count to 54 and
		// breaks, so columns 0 to 3 get six cards and columns 4 to 9 get five.
		for (int j = 0; j < 6; j++) {
			for (int i = 0; i < 10; i++) {
				// Only the last card of each column is dealt face up: row 5 in the first four
				// columns and row 4 in the rest.
				board.dealToTableau(i, j, dealtCount, (i < 4) ? j == 5 : j == 4, replaying, true);
				
				if (++dealtCount > 53) {
					break;
				}
			}
		}
		
		// Drops the 54 dealt cards from the front of the stock so the next deal starts at slot 0.
		removeDealt(dealtCount);
		// settleRow compares this timer with each card's delay, so it must restart at zero for the
		// new cards to land in order.
		board.dealTimer = 0;
	}
	
	// Swap a card with a random one.
	
	private void swapRandom(int i) {
		// Only rank and suit are exchanged, so every other field of a stock slot stays with its
		// position.
		int j = random.nextInt(8 * 13);

		int rank = board.stock[j].rank;
		board.stock[j].rank = board.stock[i].rank;
		board.stock[i].rank = rank;
		int suit = board.stock[j].suit;
		board.stock[j].suit = board.stock[i].suit;
		board.stock[i].suit = suit;
	}
	
	// Setup presets.
	
	public void setupDeal(int preset) {
		// During a replay the counters, score and hints are kept; only the board is rebuilt below.
		if (!replaying) {
			variant = (classicMode) ? 0 : GameActivity.saveData.gameMode;
			suitCount = 1;
			stockTouched = false;
			completedSuits = 0;
			unmovableTouched = false;
			won = false;
			useAltSound = false;
			undoCount = 0;
			board.lastMoveTarget = -1;
			board.lastDroppedSuit = -1;
			hasStarted = classicMode;
			moveCount = 0;
			moveCountText = String.valueOf(0);
			elapsedSeconds = 0;
			bonusScore = 0;
			clearHints();
			
			if (!classicMode) {
				playerSide.setTarget(0f, GameActivity.saveData.getPlayerLevel());
			}
		}
		
		playerSide.setDelay(500);
		// A fixed seed makes the shuffled preset produce the same order every time.
		seed = 0;
		random.setSeed(seed);
		// Clears all board areas before a preset places cards, so any preset value not matched by
		// the switch leaves the board empty.
		refreshState();
		
		switch (preset) {
		case 3: // One completed run, collected right away.
			// Builds a king-to-ace run in column 0, with rank 12 at row 0 and the ace on top at
			// row 12, so collectSequences finds a full run at once.
			for (int i = 0; i < 13; i++) {
				board.tableau[0][i].rank = 12 - i;
				board.tableau[0][i].suit = 3;
				board.tableau[0][i].faceUp = true;
				board.tableau[0][i].x = board.anchors[1].x;
				board.tableau[0][i].y = 80f * BoardView.boardScale + (46f * (i - 6.5f) * BoardView.boardScale)
						- Math.abs(-299f * BoardView.boardScale + 80f * BoardView.boardScale - board.anchors[1].y);
			}
			
			// Moves the run into the first free foundation and starts its gather animation.
			collectSequences();
			
			for (int i = 0; i < 13; i++) {
				// Adding half a second to each delay holds the collected cards back, because
				// settleFoundation only releases a card once collectTimer passes its delay.
				board.foundations[0][i].delay += 0.5f;
			}
			
			break;
		case 2: // Two completed runs at the stock.
			if (GameActivity.saveData.effectSound) {
				AssetManager.pickupSound.play(1f);
			}
			
			// Puts two face-up king-to-ace runs, in suits 3 and 0, at the stock anchor; update
			// then eases them from there toward columns 0 and 1.
			for (int i = 0; i < 13; i++) {
				board.tableau[0][i].rank = 12 - i;
				board.tableau[0][i].suit = 3;
				board.tableau[0][i].faceUp = true;
				board.tableau[0][i].x = board.anchors[0].x;
				board.tableau[0][i].y = board.anchors[0].y;
				board.tableau[1][i].rank = 12 - i;
				board.tableau[1][i].suit = 0;
				board.tableau[1][i].faceUp = true;
				board.tableau[1][i].x = board.anchors[0].x;
				board.tableau[1][i].y = board.anchors[0].y;
			}
			
			break;
		case 1: // Shuffled deal.
			if (GameActivity.saveData.effectSound) {
				AssetManager.shuffleSound.play(1f);
			}
			
			// Uses the fixed seed set above, then deals the 54 opening cards.
			shuffleDeck();
			dealInitial();
			break;
		}
		
		// Clears the drag flag, as a preset never starts with cards in hand.
		dragMoving = false;
	}
	
	// Record the starting position of a card touch.
	
	public void recordPosition(int column, int row) {
		// Fills slot historyCount, which pushHistory later completes and advances on release;
		// values are stored as bytes.
		history.srcTable[historyCount] = (byte) column;
		history.srcIndex[historyCount] = (byte) row;
	}
	
	// Record where the held cards were dropped.
	
	public void pushHistory(int index) {
		// An index of -1 means the move failed, so nothing is recorded and the slot is reused by
		// the next press.
		if (index > -1) {
			if (dragDrop) {
				history.dropColumn[historyCount] = (byte) index;
				history.dragDrop[historyCount] = 1;
			} else {
				// A tap move or a stock deal is stored with dragDrop 0. A drag-and-drop is stored
				// with dragDrop 1 and the drop column.
				history.dragDrop[historyCount] = 0;
			}
			
			// Advances only after the slot is fully written, then copies the running totals so the
			// history can restore the move count and clock.
			historyCount++;
			history.historyCount = historyCount;
			history.moveCount = moveCount;
			history.time = playerSide.time;
		}
	}
	
	// Move one card of a full sequence to a foundation.
	
	public void moveRun(int tableTo, int tableFrom, int rowFrom, int rowTo, int faceDown) {
		// Called once per card from collectSequences with rowTo rising from 0, so the ace lands at
		// foundation row 0 and the king at row 12.
		board.foundations[tableTo][rowTo].suit = board.tableau[tableFrom][rowFrom].suit;
		board.foundations[tableTo][rowTo].rank = board.tableau[tableFrom][rowFrom].rank;
		
		if (replaying) {
			// A replay puts the card straight at the first foundation anchor without animation.
			board.foundations[tableTo][rowTo].x = board.anchors[11].x;
			board.foundations[tableTo][rowTo].y = board.anchors[11].y;
		} else {
			board.foundations[tableTo][rowTo].x = board.tableau[tableFrom][rowFrom].x;
			board.foundations[tableTo][rowTo].y = board.tableau[tableFrom][rowFrom].y;
			// Staggers release by 0.037 s per row, so the king at row 12 waits about 0.44 s of
			// collectTimer.
			board.foundations[tableTo][rowTo].delay = rowTo * 0.037f;
			board.foundations[tableTo][rowTo].inFlight = true;
			board.foundations[tableTo][rowTo].hidden = true;
			// A locked card keeps this foundation gathering in update until the card comes within
			// 2 pixels of its gather target.
			board.foundations[tableTo][rowTo].locked = true;
			
			// The gather target is the on-screen spot of the tableau slot, found with the same
			// formula update uses for face-up cards, including the shift for faceDown hidden
			// cards.
			board.gatherTargets[rowTo].x = board.anchors[tableFrom + 1].x;
			board.gatherTargets[rowTo].y = 80f * BoardView.boardScale
					+ (board.columnSpacing[tableFrom] * (rowFrom - 6.5f) * BoardView.boardScale)
					- Math.abs(board.columnSpacing[tableFrom] * -6.5f * BoardView.boardScale + 80f * BoardView.boardScale
							- board.anchors[6].y)
					- (faceDown * (34.5f - (46f - board.columnSpacing[tableFrom])) * BoardView.boardScale);
			
			// While set, update skips flip animation in this column; settleFoundation resets it to
			// -1.
			liftedColumn = tableFrom;
		}
		
		// Empties the tableau slot after its data is copied, so countTableau no longer counts it.
		board.tableau[tableFrom][rowFrom].suit = -1;
		board.tableau[tableFrom][rowFrom].rank = -1;
		board.tableau[tableFrom][rowFrom].faceUp = false;
	}
	
	// Drop the held cards onto a column.
	
	public void dropOnColumn(int index) {
		// index is 0-based here, and nextRow is the first free row.
		int nextRow = board.countTableau(index);
		// This adds the landing row scaled by 39 to lastMoveTarget. The release handler has already
		// set lastMoveTarget to the 1-based target column.
		board.lastMoveTarget += nextRow * 39;
		
		// Lays held cards into the next rows until a held slot is empty or the column reaches 39
		// rows; depth stops at 12, the last held index.
		for (int depth = 0; nextRow < 39 && board.heldCards[depth].suit >= 0; nextRow++) {
			board.dropToTableau(index, nextRow, depth, replaying);
			
			if (depth < 12) {
				depth++;
			}
		}
	}
	
	// Pick up cards from a column.
	
	public void beginDrag(int column, int startRow) {
		// Negative columns mean nothing was picked, so the held stack is left as it is.
		if (column < 0) {
			return;
		}

		int depth = 0;
		board.resetHeld();
		selectedPile = column;
		selectedRow = startRow;
		// Restarting the lift at zero lets update ease it back up to 14.5.
		board.liftOffset = 0f;
		// Runs before any card is taken, because the offsets read the full column length and the
		// touch position.
		updateDragOffsets(startRow, column);

		// column is 1-based here. Every occupied row from startRow upward goes into the held stack
		// in order.
		for (int row = startRow; row < 39; row++) {
			if (board.tableau[column - 1][row].suit > -1 && board.tableau[column - 1][row].rank > -1) {
				board.takeFromTableau(column - 1, row, depth);
				
				if (depth < 12) {
					depth++;
				}
			}
		}
	}

	/**
	 * touchX and touchY are the press point that updateDragOffsets measures the drag offsets from.
	 */
	public float touchX, touchY, dragOffsetX, dragOffsetY;
	public String moveCountText;
	public int seed;
	/**
	 * Reused by recordMoveCount, which rewrites it for each move count.
	 */
	StringBuffer movesBuilder = new StringBuffer("");
	public int variant, suitCount;
	
	/**
	 * -1 marks history as not yet started until newGame sets it to 0 for a forced deal;
	 * selectedPile and selectedRow use -1 for no selection.
	 */
	public int historyCount = -1, selectedPile;
	public int selectedRow, completedSuits, undoCount, elapsedSeconds;
	public int completedCount, moveCount, bonusScore, dealType, pendingDealType, pendingSuits;
	// Runs to collect in a game (completedCount counts the collected ones).
	public final int totalCount = 8;
	public boolean classicMode, dragDrop = false, stockDealt, useAltSound;
	public boolean returningToStock, stockTouched, won, unmovableTouched, dragMoving = false;
	public final PileGroup playerSide = new PileGroup();
	public final PileGroup opponentSide = new PileGroup();
	/**
	 * One row per column: suit and rank of the top card, then the length of the run under it; -1
	 * means an empty column or no data.
	 */
	public int[][] hintTable = new int[10][3];
	public MoveHistory history = new MoveHistory();
	
	// Layout positioning.
	
	public void layoutLandscape() {
		statusBar.layoutLandscape();
		toolbar.layoutLandscape();
		board.layoutAnchors();
		// Two rest heights per panel; update eases the panel toward the first while the toolbar is
		// expanded and toward the second otherwise.
		playerSide.panels[0].restAnchors[0].y = 236f * BoardView.layoutScale - 50f;
		opponentSide.panels[0].restAnchors[0].y = 236f * BoardView.layoutScale - 50f;
		playerSide.panels[0].restAnchors[1].y = 236f * BoardView.layoutScale - 125f;
		opponentSide.panels[0].restAnchors[1].y = 236f * BoardView.layoutScale - 125f;
		playerSide.panels[0].configureWide(GameActivity.saveData.getPlayerLevel(), -320f, 270f * BoardView.layoutScale);
		opponentSide.panels[0].configureWide(opponentSide.sideLevel, 320f, 270f * BoardView.layoutScale);
		// Levels of 100 or more use an offset of 138.75 instead of 140.75.
		playerSide.panels[1].configureLayout(GameActivity.saveData.getPlayerLevel(), -334.275f,
				-320f * BoardView.layoutScale + ((GameActivity.saveData.getPlayerLevel() / 100 > 0) ? 138.75f : 140.75f),
				0.6f);
		playerSide.panels[2].configureLayout(GameActivity.saveData.getPlayerLevel(), -40f, 250f * BoardView.layoutScale, 0.45f);

		// Landscape recomputes each column's step from its card counts; portrait uses initSpacing
		// instead.
		layoutColumns();
	}
	
	public void layoutPortrait() {
		statusBar.layoutPortrait();
		toolbar.layoutPortrait();
		board.layoutAnchorsPortrait();
		playerSide.panels[0].restAnchors[0].y = 290f;
		opponentSide.panels[0].restAnchors[0].y = 290f;
		playerSide.panels[0].restAnchors[1].y = 216f;
		opponentSide.panels[0].restAnchors[1].y = 216f;
		playerSide.panels[0].configureWide(GameActivity.saveData.getPlayerLevel(), -320f * BoardView.layoutScale + 35f, 290f);
		opponentSide.panels[0].configureWide(opponentSide.sideLevel, 320f * BoardView.layoutScale - 35f, 290f);
		playerSide.panels[1].configureLayout(GameActivity.saveData.getPlayerLevel(), -240f * BoardView.layoutScale,
				(GameActivity.saveData.getPlayerLevel() / 100 > 0) ? -222 : -215, 0.53f);
		playerSide.panels[2].configureLayout(GameActivity.saveData.getPlayerLevel(), -40f, 110f, 0.45f);
		board.initSpacing();
	}
	
	public void snapBack() {
		int origRow = selectedRow, origTable = selectedPile;

		// With no row or column selected there is nothing to return.
		if (origRow < 0) {
			return;
		}
		
		if (origTable < 0) {
			return;
		}

		int stackDepth = 0;

		// A selection of 0 means no column was picked, so nothing is put back.
		if (origTable > 0) {
			// Puts the held cards back from their original row, skipping empty held slots without
			// using up a held index.
			for (int row = origRow; row < 39; row++) {
				if (board.heldCards[stackDepth].suit > -1 && board.heldCards[stackDepth].rank > -1) {
					board.dropToTableau(origTable - 1, row, stackDepth, replaying);
					
					if (!replaying) {
						// Shakes each returned card outside a replay, as the move was refused.
						board.tableau[origTable - 1][row].startShake();
					}
					
					if (stackDepth < 12) {
						stackDepth++;
					}
				}
			}
		}
	}
	
	public void layoutColumns() {
		for (int i = 0; i < 10; i++) {
			int faceDown = board.countFaceDown(i);
			
			// The return ends the whole pass, so this column and every later one keep their
			// previous spacing.
			if (faceDown > 5) {
				return;
			}

			computeSpacing(i, faceDown, board.countTableau(i) - faceDown);
		}
	}
	
	// Shrink the step between face-up cards so the column fits on screen.
	
	public void computeSpacing(int column, int faceDown, int faceUp) {
		float spacing = 46f;

		// Height as written: 11.5 per face-down card, 46 per face-up card, plus an 80 top margin,
		// tested against 600 times the layout scale.
		if ((11.5f * faceDown) + (46f * faceUp) * BoardView.boardScale + 80f * BoardView.boardScale
				>= 600f * BoardView.layoutScale) {
			// Shares the space left among the face-up cards. At scale 1 with 5 face-down and 12
			// face-up cards, 57.5 + 552 + 80 = 689.5 ≥ 600, so the step is (600 − 137.5) / 12 ≈
			// 38.5.
			spacing = (600f * BoardView.layoutScale - ((11.5f * faceDown) + 80f * BoardView.boardScale))
					/ (faceUp * BoardView.boardScale);
			
			// The step never grows above the normal 46.
			if (spacing >= 46f) {
				spacing = 46f;
			}
		}

		board.columnSpacing[column] = spacing;
	}
	
	public void startReturnToStock() {
		for (int i = 0; i < 10; i++) {
			int faceDown = board.countFaceDown(i);
			int nextRow = board.countTableau(i);
			// Each column's marker starts at the spot of its next free row, found with the face-up
			// position formula.
			board.returningCards[i].x = board.anchors[i + 1].x;
			board.returningCards[i].y = 80f * BoardView.boardScale
					+ (board.columnSpacing[i] * (nextRow - 6.5f) * BoardView.boardScale)
					- Math.abs(board.columnSpacing[i] * -6.5f * BoardView.boardScale + 80f * BoardView.boardScale
							- board.anchors[6].y)
					- (faceDown * (34.5f - (46f - board.columnSpacing[i])) * BoardView.boardScale);
		}
		
		// update then eases the markers to the stock anchor until isReturningToStock reports all
		// ten arrived.
		returningToStock = true;
	}

	public boolean update(float dt) {
		boolean dealPending = false;
		
		// Cards waiting to be dealt into the rows.
		
		for (int i = 0; i < 39; i++) {
			if (settleRow(i)) {
				dealPending = true;
			}
		}
		
		// The timer only runs while some dealt card is still hidden, and dealStock and dealInitial
		// reset it to zero.
		if (dealPending) {
			board.dealTimer += dt;
		}
		
		// Move the markers towards the stock.

		if (returningToStock) {
			for (int i = 0; i < 10; i++) {
				// Each frame covers 12.7 × dt of the remaining gap, about 21% at 60 frames per
				// second, so positions approach but never jump to the target.
				board.returningCards[i].x += (board.anchors[0].x - board.returningCards[i].x) * dt * 12.7f;
				board.returningCards[i].y += (board.anchors[0].y - board.returningCards[i].y) * dt * 12.7f;
				returningToStock = isReturningToStock();
			}
		}
		
		for (int i = 0; i < 11; i++) {
			board.anchors[i].updateFlash(dt);
		}
		
		// Only one foundation gathers at a time: the first one with a locked card.
		int gatheringPile = findGatheringPile();
		
		if (gatheringPile > -1) {
			for (int i = 0; i < 13; i++) {
				board.foundations[gatheringPile][i].x += (board.gatherTargets[i].x
						- board.foundations[gatheringPile][i].x) * dt * 12.7f;
				board.foundations[gatheringPile][i].y += (board.gatherTargets[i].y
						- board.foundations[gatheringPile][i].y) * dt * 12.7f;
				
				// Within 2 pixels on both axes the card snaps to its target and unlocks, and once
				// every card is unlocked the gathering ends.
				if (Math.abs((int) (board.gatherTargets[i].x) - (int) (board.foundations[gatheringPile][i].x)) < 2
						&& Math.abs((int) (board.gatherTargets[i].y)
								- (int) (board.foundations[gatheringPile][i].y)) < 2) {
					board.foundations[gatheringPile][i].x = board.gatherTargets[i].x;
					board.foundations[gatheringPile][i].y = board.gatherTargets[i].y;
					board.foundations[gatheringPile][i].locked = false;
				}
			}
		}
		
		boolean collectPending = false;
		
		// Collection release waits until gathering is done, so collectTimer stays still during the
		// gather.
		if (gatheringPile < 0) {
			for (int i = 0; i < 13; i++) {
				if (settleFoundation(i)) {
					collectPending = true;
				}
			}
			
			if (collectPending) {
				board.collectTimer += dt;
			}
		}
		
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 13; j++) {
				// Only released foundation cards fly to their anchor, at index i + 11; inFlight
				// clears within 20 pixels.
				if (board.foundations[i][j].suit > -1 && board.foundations[i][j].rank > -1
						&& !board.foundations[i][j].hidden) {
					board.foundations[i][j].x += (board.anchors[i + 11].x - board.foundations[i][j].x) * dt * 12.7f;
					board.foundations[i][j].y += (board.anchors[i + 11].y - board.foundations[i][j].y) * dt * 12.7f;
					
					if (Math.abs((int) board.anchors[i + 11].x - (int) board.foundations[i][j].x) < 20 && Math
							.abs((int) board.anchors[i + 11].y - (int) board.foundations[i][j].y) < 20) {
						board.foundations[i][j].inFlight = false;
					}
				}
			}
			
			board.anchors[i + 11].update(dt);
		}
		
		for (int i = 0; i < 10; i++) {
			int faceDown = 0;
			
			// Check for cards needing to move.
			
			for (int j = 0; j < 39; j++) {
				if (board.tableau[i][j].suit > -1 && !board.tableau[i][j].hidden) {
					float distX = board.anchors[i + 1].x - board.tableau[i][j].x;
					board.tableau[i][j].x += distX * dt * 12.7f; // X-axis.
					
					if (Math.abs((int) distX) < 2) {
						board.tableau[i][j].inFlight = false;
					}

					if (!board.tableau[i][j].faceUp) { // Face-down cards.
						board.tableau[i][j].y += (80f * BoardView.boardScale
								+ (11.5f * (j - 6.5f) * BoardView.boardScale)
								- BoardView.faceDownShift - board.tableau[i][j].y) * dt * 12.7f;
						faceDown++;
					} else if (liftedColumn != i && !collectPending) {
						// Flip animation pauses in the column a run is leaving and while any
						// collected card is still waiting for release.
						board.tableau[i][j].animateFlip(dt);
					}
				}
			}
			
			// Face-up cards sit below the face-down ones.
			
			for (int j = 0; j < 39; j++) {
				if (board.tableau[i][j].suit > -1 && !board.tableau[i][j].hidden && board.tableau[i][j].faceUp) {
					board.tableau[i][j].y += (80f * BoardView.boardScale
							+ (board.columnSpacing[i] * (j - 6.5f) * BoardView.boardScale)
							- Math.abs(board.columnSpacing[i] * -6.5f * BoardView.boardScale + 80f * BoardView.boardScale
									- board.anchors[6].y)
							- (faceDown * (34.5f - (46f - board.columnSpacing[i])) * BoardView.boardScale)
							- board.tableau[i][j].y) * dt * 12.7f;
					board.tableau[i][j].animateShake(dt);
				}
			}
		}
		
		if (classicMode) {
			if (toolbar.expanded) {
				playerSide.panels[0].originY += (playerSide.panels[0].restAnchors[0].y - playerSide.panels[0].originY) * dt
						* 12.7f;
				playerSide.panels[0].updateMarks(GameActivity.saveData.getPlayerLevel());
				opponentSide.panels[0].originY += (opponentSide.panels[0].restAnchors[0].y - opponentSide.panels[0].originY) * dt
						* 12.7f;
				opponentSide.panels[0].updateMarks(opponentSide.sideLevel);
			} else {
				playerSide.panels[0].originY += (playerSide.panels[0].restAnchors[1].y - playerSide.panels[0].originY) * dt
						* 12.7f;
				playerSide.panels[0].updateMarks(GameActivity.saveData.getPlayerLevel()); // Update text.
				opponentSide.panels[0].originY += (opponentSide.panels[0].restAnchors[1].y - opponentSide.panels[0].originY) * dt
						* 12.7f;
				opponentSide.panels[0].updateMarks(opponentSide.sideLevel);
			}
		}
		
		board.liftOffset += (14.5f - board.liftOffset) * dt * 15f; // Ease the lift of held cards.
		
		// Reports a running collection only once no dealt card is still waiting.
		return (gatheringPile >= 0 || collectPending) && !dealPending;
	}
	
	// Whether the stock still holds cards; flashes the stock slot if not.
	
	public boolean hasCards() {
		int cardCount = 0;

		for (int i = 0; i < 13 * 8; i++) {
			if (board.stock[i].rank > -1 && board.stock[i].rank > -1) {
				cardCount++;
			}
		}
		
		// An empty stock flashes the stock slot and blocks the deal.
		if (cardCount == 0) {
			board.anchors[0].startFlash();
			
			return false;
		}
		
		return true;
	}
	
	// Find a sequence to move.
	
	public boolean collectSequences() {
		boolean collected = false;
		int count = 0, top = 0, faceDown = 0;
		
		for (int i = 0; i < 10; i++) {
			count = board.countTableau(i);
			top = count - 1;
			
			if (count < 1) {
				continue;
			}
			
			int suit = board.tableau[i][top].suit;
			int rank = board.tableau[i][top].rank;
			
			// A complete run must end in a face-up ace (rank 0) on top.
			if (suit < 0 || rank > 0) {
				continue;
			}
			
			int seqLength = 0;
			
			// Walks down from the top while suit matches and rank rises by one per card: 0, 1, 2
			// and so on.
			for (int j = top; j > -1; j--) {
				if (board.tableau[i][j].suit == suit && board.tableau[i][j].rank == rank + seqLength
						&& board.tableau[i][j].faceUp) {
					seqLength++;
				} else {
					break;
				}
			}
			
			// Full sequence of 13 found.
			
			if (seqLength == 13) {
				// Setup movement.
				
				int tableTo = findEmptyFoundation();
				faceDown = 0;

				// The face-down count sets the vertical shift of the gather targets in moveRun.
				for (int k = 0; k < 39; k++) {
					if (board.tableau[i][k].suit > -1 && board.tableau[i][k].rank > -1 && !board.tableau[i][k].faceUp) {
						faceDown++;
					}
				}

				int destRow = 0;
				
				// For example a 20-card column moves rows 19 down to 7, since the loop stops above
				// 20 − 13 − 1 = 6.
				for (int row = top; row > count - seqLength - 1; row--) {
					moveRun(tableTo, i, row, destRow, faceDown);
					destRow++;
				}
				
				playerSide.addScore(100);
				board.collectTimer = 0f;
				
				// completedSuits counts only live play, while completedCount also counts replayed
				// collections.
				if (!replaying) {
					completedSuits++;
				}
				
				completedCount++;
				collected = true;
			}
		}
		
		return collected;
	}
	
	public int liftedColumn = -1;
	
	// Animate a completed foundation.
	
	public boolean settleFoundation(int row) {
		boolean pending = false;

		// Looks at the same row across all eight foundations, so a collected card waits only for
		// its own delay.
		for (int j = 0; j < 8; j++) {
			if (board.foundations[j][row].hidden) {
				pending = true;
			}
		}

		if (pending) {
			for (int j = 0; j < 8; j++) {
				if (board.collectTimer > board.foundations[j][row].delay && board.foundations[j][row].hidden) {
					board.finishFoundation(j, row);

					// Releasing the king, the last card at row 12, bursts at that foundation's
					// anchor.
					if (row == 12) {
						board.anchors[j + 11].burstAt(board.anchors[j + 11].x, board.anchors[j + 11].y);
					}
				}
				
				// Clearing this lets update resume flip animation in the column the run left.
				liftedColumn = -1;
			}
		}
		
		return pending;
	}
	
	// Release cards in a row once their delay has passed.
	
	public boolean settleRow(int row) {
		boolean pending = false;
		
		for (int k = 0; k < 10; k++) {
			if (board.tableau[k][row].hidden) {
				pending = true;
			}
		}
		
		if (pending) {
			for (int j = 0; j < 10; j++) {
				// board.dealTimer grows by dt while any row is pending, so a card lands once the elapsed
				// time passes its own deal delay.
				if (board.dealTimer > board.tableau[j][row].delay && board.tableau[j][row].hidden) {
					board.releaseTableauCard(j, row);
				}
			}
		}
		
		// Returned so update keeps advancing dealTimer while any card in the row is hidden.
		return pending;
	}
	
	// Verify the deal is legal.
	
	public boolean canDeal() {
		boolean cleared = true;
		
		// Flashes every empty column, not just the first, and refuses the deal if any is empty.
		for (int i = 0; i < 10; i++) {
			if (board.countTableau(i) < 1) {
				board.anchors[i + 1].startFlash();
				cleared = false;
			}
		}
		
		return cleared;
	}
	
	// Check if a move is allowed.
	
	public int canMove(int column) {
		// column is 1-based; 0 or less can never take cards.
		if (column < 1) {
			return -1;
		}
		
		int rowLength = board.countTableau(column - 1);
		
		// An empty column accepts any card.
		
		if (rowLength == 0) {
			return column;
		}
		
		// The top card is one rank above the held card.
		
		if (board.tableau[column - 1][rowLength - 1].faceUp
				&& board.tableau[column - 1][rowLength - 1].rank == board.heldCards[0].rank + 1) {
			return column;
		}

		return -1;
	}
	
	// Check whether every foundation is filled.
	
	public boolean allFoundationsFilled() {
		int count = 0;
		
		for (int i = 0; i < 8; i++) {
			// A foundation counts as filled once its row 0 holds a card.
			if (board.foundations[i][0].suit > -1 && board.foundations[i][0].rank > -1) {
				count++;
			}
		}
		
		return count == totalCount;
	}
	
	public void updateClock(float dt, int screen) {
		if (classicMode) {
			// Classic mode runs the player timer on every screen except 4; other modes count up
			// only on screen 1.
			if (screen != 4) {
				playerSide.updateTimer(dt);
			}
		} else {
			if (screen == 1) {
				playerSide.countUp(dt);
			}
		}
	}
	
	public void recordMoveCount(boolean replay) {
		// Replayed moves do not change the counter or its text.
		if (!replay) {
			moveCount++;
			movesBuilder.setLength(0);
			movesBuilder.append(moveCount);
			moveCountText = movesBuilder.toString();
		}
	}
	
	// Pick the best column for the held cards.

	public int findHintTarget() {
		buildHints();
		
		if (board.heldCards[0].suit > -1 && board.heldCards[0].rank > -1) {
			int bestIdx = -1, bestLen = -1;
			
			for (int i = 0; i < 10; i++) {
				if (i == selectedPile - 1) {
					continue;
				}
				
				// First choice: a column whose top card has the held card's suit and one rank
				// higher; the longest run wins and ties keep the lower column.
				if (hintTable[i][0] == board.heldCards[0].suit && hintTable[i][1] == board.heldCards[0].rank + 1) {
					// Same suit.

					if (bestLen < hintTable[i][2]) {
						bestLen = hintTable[i][2];
						bestIdx = i + 1; // Columns are numbered from 1.
					}
				}
			}
			
			if (bestIdx > -1) {
				return bestIdx;
			}
			
			bestIdx = -1;
			bestLen = -1;
			
			for (int i = 0; i < 10; i++) {
				if (i == selectedPile - 1) {
					continue;
				}
				
				// Second choice: the same rank rule in a different suit.
				if (hintTable[i][0] != board.heldCards[0].suit && hintTable[i][1] == board.heldCards[0].rank + 1) {
					if (bestLen < hintTable[i][2]) {
						bestLen = hintTable[i][2];
						bestIdx = i + 1;
					}
				}
			}
			
			if (bestIdx > -1) {
				return bestIdx;
			}
			
			// Look for empty pile as last resort.
			
			for (int i = 0; i < 10; i++) {
				if (i == selectedPile - 1) {
					continue;
				}
				
				// Last choice: the first empty column, marked by suit -1 in the hint table.
				if (hintTable[i][0] == -1) {
					return i + 1;
				}
			}
		}

		return -1;
	}
	
	public int dealStock() {
		// Return codes: 4 means the stock is empty, 3 means some column is empty, 2 means cards
		// were dealt.
		if (!hasCards()) {
			return 4;
		}
		
		if (!canDeal()) {
			return 3;
		}
		
		int dealtCount = 0;
		
		for (int i = 0; i < 10; i++) {
			int row = board.countTableau(i);
			// One face-up card goes on top of each of the ten columns, taken from stock slots 0 to
			// 9 in order.
			board.dealToTableau(i, row, dealtCount, true, replaying, false);
			dealtCount++;
		}
		
		removeDealt(dealtCount);
		// Tells the next release to record the deal and run the post-move steps even though no
		// drop target was found.
		stockDealt = true;
		board.dealTimer = 0;
		
		return 2;
	}
	
	// Length of the face-up run at the top of a column.

	public int countRunAbove(int tableIdx, int rowLen) {
		int consecutive = 0;
		
		// Relies on hintTable[tableIdx] already holding the top card; each card counted below must
		// keep the suit and rise one rank per step.
		for (int i = rowLen - 1; i > -1; i--) {
			if (board.tableau[tableIdx][i].faceUp) {
				if (consecutive == 0
						|| board.tableau[tableIdx][i].suit == hintTable[tableIdx][0]
								&& board.tableau[tableIdx][i].rank == hintTable[tableIdx][1] + consecutive) {
					consecutive++;
				} else {
					break;
				}
			}
		}
		
		return consecutive;
	}
	
	// Turn up the top card of columns without face-up cards.
	
	public void flipExposedCards() {
		for (int i = 0; i < 10; i++) {
			int count = board.countTableau(i);
			
			// A non-empty column with no face-up card gets its top card turned; the flip animation
			// runs only outside a replay.
			if (countFaceUp(i, count) < 1 && count > 0) {
				if (!replaying) {
					board.tableau[i][count - 1].startFlip();
				}
				
				board.tableau[i][count - 1].faceUp = true;
			}
		}
	}
	
	// Only the same-suit run at the top of a column stays movable.
	
	public void markMovable() {
		// Every occupied slot starts movable, then each column locks the face-up cards below its
		// top run.
		markRunsMovable();
		
		for (int i = 0; i < 10; i++) {
			int count = board.countTableau(i);
			
			if (count >= 1) {
				int faceUp = countFaceUp(i, count);
				int top = count - 1;
				int suit = board.tableau[i][top].suit;
				int rank = board.tableau[i][top].rank;
				
				if (faceUp > 0) {
					int runLength = 0;
					
					// Counts the run down from the top card while suit matches and rank rises one
					// per row; face-down rows are passed over.
					for (int j = top; j > -1; j--) {
						if (board.tableau[i][j].faceUp) {
							if (board.tableau[i][j].suit != suit || board.tableau[i][j].rank != rank + runLength) {
								break;
							}
							
							runLength++;
						}
					}
					
					// For example if the top ranks are 3, 4, 5 in one suit and then 9, the run is
					// 3, and every face-up card from the rank 9 down is locked.
					for (int j = top - runLength; j > -1; j--) {
						if (board.tableau[i][j].faceUp) {
							board.tableau[i][j].movable = false;
						}
					}
				}
			}
		}
	}
	
	// Touch input processing.

	public int dropColumn, altDropColumn;
	
	public int onTouch(float x, float y, int action) {
		int result = 0;

		// Action 0 is a press, 1 a drag and 2 a release. The result is 1 when a move landed, 3 or
		// 4 for a refused deal, and 0 otherwise.
		switch (action) {
		case 0: // Press.
			hasStarted = true;
			
			// A press while cards are held is ignored.
			if (selectedPile > -1) {
				break;
			}
			
			// An x of 0 stands for the stock; a positive x is a 1-based column and y the row
			// grabbed.
			if (x == 0f) {
				int res = dealStock();
				
				if (res == 3) {
					result = 3;
				} else if (res == 4) {
					result = 4;
				}
			} else if (x > 0f) {
				beginDrag((int) x, (int) y);
				board.layoutHeld(touchX, touchY, dragOffsetX, dragOffsetY, selectedPile - 1);
			}
			
			if (!replaying) {
				// Outside a replay, the press point is written into the current history slot,
				// stock presses included.
				recordPosition((int) x, (int) y);
			}
			
			break;
		case 1: // Drag.
			board.layoutHeld(x, y, dragOffsetX, dragOffsetY, selectedPile - 1);
			break;
		case 2: // Release.
			int landedIdx = -1;
			
			if (dragDrop) {
				// The main drop column is tried first, then the alternate. A target equal to the
				// source column is refused.
				landedIdx = canMove(dropColumn);
				
				if (landedIdx == selectedPile) {
					landedIdx = -1;
				}
				
				if (landedIdx < 0) {
					landedIdx = canMove(altDropColumn);
					
					if (landedIdx == selectedPile) {
						landedIdx = -1;
					}
				}
			} else { // Pick a target automatically.
				// A tap is placed by the hint search, which gives -1 when nothing is held.
				landedIdx = findHintTarget();
			}
			
			if (landedIdx > -1) {
				// Set before dropOnColumn, which adds the landing row scaled by 39.
				board.lastMoveTarget = landedIdx;
			}
			
			// A target from 1 to 11 receives the cards; anything else puts them back where they
			// came from.
			if (landedIdx > 0 && landedIdx < 12) {
				dropOnColumn(landedIdx - 1);
			} else {
				snapBack();
			}
			
			if (landedIdx > -1 && !replaying) {
				if (GameActivity.saveData.effectSound) {
					if (useAltSound) {
						AssetManager.drawSound.play(1f);
					} else {
						AssetManager.pickupSound.play(1f);
					}
					
					// Alternates between the two pickup sounds on each landed move.
					useAltSound = !useAltSound;
				}
				
				pushHistory(landedIdx);
			}
			
			if (stockDealt || landedIdx > -1) {
				if (stockDealt) {
					// A stock deal is recorded as target 11 with history index 0.
					board.lastMoveTarget = 11;
					
					if (!replaying) {
						pushHistory(0);
					}
				}
				
				// Collection runs before flipping and marking, so a column emptied by a finished
				// run is handled in the same release.
				boolean collected = collectSequences();
				flipExposedCards();
				markMovable();

				if (!replaying || board.replayingLastMove) {
					if (!BoardView.isPortrait) {
						layoutColumns();
					} else {
						board.initSpacing();
					}
				}
				
				// Live play takes 1 point per move unless a run was collected; a replay always
				// takes 1 point.
				recordMoveCount(replaying);
				
				if (!replaying) {
					if (!collected) {
						playerSide.addScore(-1);
					}
				} else {
					playerSide.addScore(-1);
				}
				
				won = allFoundationsFilled();
			}
			
			if (landedIdx < 0 && !replaying && !stockDealt) {
				if (GameActivity.saveData.effectSound) {
					AssetManager.failSound.play(1f);
				}
			}
			
			// Clears every selection and drag flag so the next press starts fresh.
			stockDealt = false;
			dragDrop = false;
			dragMoving = false;
			dropColumn = altDropColumn = -1;
			selectedPile = selectedRow = -1;
			
			if (landedIdx > -1) {
				result = 1;
			}
		}
		
		return result;
	}

	public boolean replaying;
	public final Layout toolbar = new Layout(false);
	public final Layout statusBar = new Layout(true);
	public final Table board = new Table();
	
	// Shift the stock down past the dealt cards.

	public void removeDealt(int count) {
		// Shifts every slot down by count and clears each source; with 10 dealt, slots 10 to 103
		// move to 0 to 93 and 94 to 103 end empty. A count of 0 clears every slot.
		for (int i = count; i < 13 * 8; i++) {
			board.stock[i - count].suit = board.stock[i].suit;
			board.stock[i - count].rank = board.stock[i].rank;
			board.stock[i].suit = board.stock[i].rank = -1;
		}
	}
	
	public void updateDragOffsets(int row, int pile) {
		// Needs selectedPile set, which beginDrag does before calling here.
		if (selectedPile < 0) {
			return;
		}
		
		int idx = pile - 1;
		int nextRow = board.countTableau(idx);
		int faceDown = board.countFaceDown(idx);
		int distance = nextRow - row;
		// destTop is the screen y of the grabbed row, and destBottom the y of the first free row;
		// both include the face-down shift.
		float rowY = (board.columnSpacing[idx] * (row - 6.5f) * BoardView.boardScale)
				+ (board.columnSpacing[idx] / 2f * BoardView.boardScale)
				- Math.abs(board.columnSpacing[idx] * -6.5f * BoardView.boardScale + 80f * BoardView.boardScale
						- board.anchors[6].y);
		float destTop = rowY - (faceDown * (34.5f - (46f - board.columnSpacing[idx])) * BoardView.boardScale);
		rowY = 80f * BoardView.boardScale + (board.columnSpacing[idx] * (nextRow - 6.5f) * BoardView.boardScale)
				+ (board.columnSpacing[idx] / 2f * BoardView.boardScale)
				- Math.abs(board.columnSpacing[idx] * -6.5f * BoardView.boardScale + 80f * BoardView.boardScale
						- board.anchors[6].y);
		float destBottom = rowY - (faceDown * (34.5f - (46f - board.columnSpacing[idx])) * BoardView.boardScale);
		dragOffsetX = board.tableau[idx][0].x - touchX;
		// Starts from the middle of the lifted span and moves back half a scaled step for each
		// card beyond the first, which keeps the stack steady under the touch.
		float origY = destTop + Math.abs(destTop - destBottom) / 2f - (distance - 1)
				* (23f - (46f - board.columnSpacing[idx]) / 2f) * BoardView.boardScale;
		dragOffsetY = origY - touchY + (40f - board.columnSpacing[idx]) * BoardView.boardScale;
	}

	public void newGame(boolean isClassic, int newSeed, boolean force) {
		classicMode = isClassic;

		if (!replaying) {
			variant = (classicMode) ? 0 : GameActivity.saveData.gameMode;
			stockTouched = false;
			completedSuits = 0;
			unmovableTouched = false;
			seed = newSeed;
			history.seed = newSeed;
			history.reset();
			won = false;
			useAltSound = false;
			// A forced deal starts history at slot 0; otherwise -1.
			historyCount = force ? 0 : -1;
			undoCount = 0;
			board.lastMoveTarget = -1;
			board.lastDroppedSuit = -1;
			hasStarted = classicMode;
			moveCount = 0;
			moveCountText = String.valueOf(0);
			elapsedSeconds = 0;
			bonusScore = 0;
			clearHints();
			
			if (!classicMode) {
				playerSide.setTarget(0f, GameActivity.saveData.getPlayerLevel());
			} else {
				// Classic mode gives both sides a 600 target and shares the start delay; other
				// modes count up from 0.
				playerSide.setTarget(600f, GameActivity.saveData.getPlayerLevel());
				opponentSide.setTarget(600f, opponentSide.sideLevel);
				opponentSide.setDelay(force ? 500 : 0);
			}
		}
		
		playerSide.setDelay(force ? 500 : 0);
		// Seeding before the reset and shuffle makes the same seed rebuild the same deal, which
		// replays rely on.
		random.setSeed(seed);
		refreshState();
		
		// Without force, the board stays empty after the reset.
		if (force) {
			shuffleDeck();
			dealInitial();
		}
		
		board.foundationCount = 0;
		selectedPile = selectedRow = dropColumn = altDropColumn = -1;
		completedCount = 0;
		dragDrop = stockDealt = dragMoving = false;
		board.resetDrag();
	}

	public void markRunsMovable() {
		for (int i = 0; i < 10; i++) {
			// 13 × 3 is the 39-row column height.
			for (int j = 0; j < 13 * 3; j++) {
				if (board.tableau[i][j].suit > -1) {
					board.tableau[i][j].movable = true;
				}
			}
		}
	}
	
	// Reset the board state.
	
	public void refreshState() {
		board.resetStock();
		board.resetTableau();
		board.resetFoundations();
		board.resetHeld();
		
		// Replays keep their current column spacing.
		if (!replaying) {
			board.initSpacing();
		}
	}
	
	// Clear hint data.
	
	public void clearHints() {
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 3; j++) {
				hintTable[i][j] = -1;
			}
		}
	}
	
	// Record suit, rank and run length of each column's top card.
	
	public void buildHints() {
		clearHints();
		
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 39; j++) {
				int count = board.countTableau(i);
				
				// Empty columns keep -1 from clearHints, which findHintTarget reads as empty.
				if (count > 0) {
					hintTable[i][0] = board.tableau[i][count - 1].suit;
					hintTable[i][1] = board.tableau[i][count - 1].rank;
					hintTable[i][2] = countRunAbove(i, count);
				}
			}
		}
	}
	
	// Whether any marker is still away from the stock slot.
	
	public boolean isReturningToStock() {
		int settled = 0;
		
		for (int j = 0; j < 10; j++) {
			if (Math.abs((int) board.anchors[0].x - (int) board.returningCards[j].x) < 2
					&& Math.abs((int) board.anchors[0].y - (int) board.returningCards[j].y) < 2) {
				settled++;
			}
		}
		
		// True while any of the ten markers is still 2 or more pixels from the stock anchor.
		return settled < 10;
	}
	
	public int countFaceUp(int column, int count) {
		int faceUp = 0;
		
		// Counts only the first count rows, so callers pass countTableau for the column.
		for (int j = 0; j < count; j++) {
			if (board.tableau[column][j].faceUp) {
				faceUp++;
			}
		}
		
		return faceUp;
	}
	
	public int countCards() {
		int c = 0;
		
		for (int i = 0; i < 13 * 8; i++) {
			if (board.stock[i].rank > -1 && board.stock[i].suit > -1) {
				c++;
			}
		}
		
		return c;
	}
	
	public int findEmptyFoundation() {
		for (int i = 0; i < 8; i++) {
			// The first foundation whose row 0 is empty; -1 when all eight are filled.
			if (board.foundations[i][0].suit < 0) {
				return i;
			}
		}
		
		return -1;
	}
	
	// Find a foundation whose cards are still flying in.
	
	public int findGatheringPile() {
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 13; j++) {
				// Any locked card marks the whole foundation as still gathering.
				if (board.foundations[i][j].locked) {
					return i;
				}
			}
		}
		
		return -1;
	}
}
