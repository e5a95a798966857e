package com.jaltebex.spidersolitaire;

import java.util.Random;

import app.effects.AssetManager;
import app.effects.Layout;
import app.effects.MoveHistory;
import app.effects.Table;

public class SpiderGame {
	public static final Random random = new Random();
	
	public boolean hasStarted;
	
	private void shuffleDeck() {
		// This gives 3 to 5, and the loop below runs one more time than that, so the deck is swept
		// 4 to 6 times.
		int shuffleRounds = random.nextInt(3) + 3;
		
		// Assign ranks and suits.
		
		for (int i = 0; i < 13 * 8; i++) {
			board.stock[i].rank = i % 13;
			
			if (suitCount == 1) {
				board.stock[i].suit = 3;
			} else if (suitCount == 2) {
				// With two suits, the first 52 cards get suit 0 and the other 52 get suit 3. That
				// makes four full runs of each.
				board.stock[i].suit = (i < 26 * 2) ? 0 : 3;
			} else {
				// This gives four suits, each taking 26 entries, so every suit fills two full
				// 13-card runs.
				board.stock[i].suit = i / 26;
			}
		}
		
		// Shuffle.
		
		for (int i = 0; i < shuffleRounds + 1; i++) {
			for (int j = 0; j < 8 * 13; j++) {
				swapRandom(j);
			}
		}
	}
	
	// Deal opening piles.
	
	private void dealInitial() {
		int c = 0;
		
		for (int j = 0; j < 6; j++) {
			for (int i = 0; i < 10; i++) {
				// The first four columns get six cards and turn up the sixth (j == 5). The other
				// six get five cards and turn up the fifth, 54 cards in all.
				board.dealCard(i, j, c, (i < 4) ? j == 5 : j == 4, replaying, true);
				
				// The counter stops at 54. On the last pass, columns 4 to 9 are left out of the
				// sixth round.
				if (++c > 53) {
					break;
				}
			}
		}
		
		// The 54 dealt cards are dropped from the front of the stock, which leaves 50 for the
		// later deals.
		removeDealt(c);
		board.offsetX = 0;
	}
	
	// Swap a card with a random one.
	
	private void swapRandom(int i) {
		// The partner index comes from the whole 104-card deck, so a card can also be swapped with
		// itself.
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
		if (!replaying) {
			startingScore = (classicMode) ? 0 : GameActivity.saveData.savedScore;
			suitCount = 1;
			moveMade = false;
			completedSuits = 0;
			gameOver = false;
			won = false;
			useAltSound = false;
			comboCount = 0;
			board.moveCount = -1;
			board.wasteTop = -1;
			hasStarted = classicMode;
			moveCount = 0;
			moveCountText = String.valueOf(0);
			elapsedSeconds = 0;
			bonusScore = 0;
			clearHints();
			
			if (!classicMode) {
				leftPiles.setTarget(0f, GameActivity.saveData.getScore());
			}
		}
		
		leftPiles.setDelay(500);
		// Every preset runs with seed 0, so the shuffled preset always gives the same deal.
		seed = 0;
		random.setSeed(seed);
		refreshState();
		
		switch (preset) {
		// Rows are stacked from the king at row 0 down to the ace at row 12. collectSequences then
		// sees a full run at once and sends it to a foundation.
		case 3: // One completed run, collected right away.
			for (int i = 0; i < 13; i++) {
				board.columns[0][i].rank = 12 - i;
				board.columns[0][i].suit = 3;
				board.columns[0][i].faceUp = true;
				board.columns[0][i].x = board.slots[1].x;
				board.columns[0][i].y = 80f * GameScreen.cardScale2 + (46f * (i - 6.5f) * GameScreen.cardScale2)
						- Math.abs(-299f * GameScreen.cardScale2 + 80f * GameScreen.cardScale2 - board.slots[1].y);
			}
			
			collectSequences();
			
			for (int i = 0; i < 13; i++) {
				// This adds half a second to each card's staggered delay, so the collection starts
				// after the table has been shown.
				board.foundations[0][i].delay += 0.5f;
			}
			
			break;
		case 2: // Two completed runs at the stock.
			if (GameActivity.saveData.soundEnabled) {
				AssetManager.pickupSound.play(1f);
			}
			
			for (int i = 0; i < 13; i++) {
				board.columns[0][i].rank = 12 - i;
				board.columns[0][i].suit = 3;
				board.columns[0][i].faceUp = true;
				board.columns[0][i].x = board.slots[0].x;
				board.columns[0][i].y = board.slots[0].y;
				board.columns[1][i].rank = 12 - i;
				board.columns[1][i].suit = 0;
				board.columns[1][i].faceUp = true;
				board.columns[1][i].x = board.slots[0].x;
				board.columns[1][i].y = board.slots[0].y;
			}
			
			break;
		case 1: // Shuffled deal.
			if (GameActivity.saveData.soundEnabled) {
				AssetManager.shuffleSound.play(1f);
			}
			
			shuffleDeck();
			dealInitial();
			break;
		}
		
		inputLocked = false;
	}
	
	// Record the starting position of a card touch.
	
	public void recordPosition(int x, int y) {
		// The positions are narrowed to bytes. The table and row indices stay under 128 here.
		history.srcTable[historyCount] = (byte) x;
		history.srcIndex[historyCount] = (byte) y;
	}
	
	// Record where the held cards were dropped.
	
	public void pushHistory(int index) {
		// A negative index means the drop was rejected, so no history entry is made and the
		// counter stays where it is.
		if (index > -1) {
			if (recordingHistory) {
				history.dstIndex[historyCount] = (byte) index;
				history.dstTable[historyCount] = 1;
			} else {
				// A dealt stock is stored with destination table 0. A column drop is stored with
				// table 1 and the target index.
				history.dstTable[historyCount] = 0;
			}
			
			historyCount++;
			history.lastIndex = historyCount;
			history.cursor = moveCount;
			history.elapsed = leftPiles.elapsed;
		}
	}
	
	// Move one card of a full sequence to a foundation.
	
	public void moveRun(int tableTo, int tableFrom, int rowFrom, int rowTo, int depth) {
		board.foundations[tableTo][rowTo].suit = board.columns[tableFrom][rowFrom].suit;
		board.foundations[tableTo][rowTo].rank = board.columns[tableFrom][rowFrom].rank;
		
		if (replaying) {
			board.foundations[tableTo][rowTo].x = board.slots[11].x;
			board.foundations[tableTo][rowTo].y = board.slots[11].y;
		} else {
			board.foundations[tableTo][rowTo].x = board.columns[tableFrom][rowFrom].x;
			board.foundations[tableTo][rowTo].y = board.columns[tableFrom][rowFrom].y;
			// Each card leaves 0.037s after the one below it. For example, the king at row 12
			// starts about 0.44s after the ace.
			board.foundations[tableTo][rowTo].delay = rowTo * 0.037f;
			board.foundations[tableTo][rowTo].sliding = true;
			board.foundations[tableTo][rowTo].pending = true;
			board.foundations[tableTo][rowTo].gathering = true;
			
			// This target mirrors the column's own face-up layout, so cards rise from where they
			// sat before flying to the foundation slot.
			board.foundationTargets[rowTo].x = board.slots[tableFrom + 1].x;
			board.foundationTargets[rowTo].y = 80f * GameScreen.cardScale2
					+ (board.spacing[tableFrom] * (rowFrom - 6.5f) * GameScreen.cardScale2)
					- Math.abs(board.spacing[tableFrom] * -6.5f * GameScreen.cardScale2 + 80f * GameScreen.cardScale2
							- board.slots[6].y)
					- (depth * (34.5f - (46f - board.spacing[tableFrom])) * GameScreen.cardScale2);
			
			liftedColumn = tableFrom;
		}
		
		board.columns[tableFrom][rowFrom].suit = -1;
		board.columns[tableFrom][rowFrom].rank = -1;
		board.columns[tableFrom][rowFrom].faceUp = false;
	}
	
	// Drop the held cards onto a column.
	
	public void moveFromColumn(int index) {
		int nextRow = board.columnSize(index);
		// This adds the landing row scaled by 39 to moveCount. The release handler has already set
		// moveCount to the 1-based target column.
		board.moveCount += nextRow * 39;
		
		// Rows stop at 39, the column capacity, even when cards are still held. Depth stops at 12,
		// so no more than 13 held cards are read.
		for (int depth = 0; nextRow < 39 && board.held[depth].suit >= 0; nextRow++) {
			board.dropHeld(index, nextRow, depth, replaying);
			
			if (depth < 12) {
				depth++;
			}
		}
	}
	
	// Pick up cards from a column.
	
	public void beginDrag(int touchX, int touchY) {
		int tableTouched = touchX;

		if (tableTouched < 0) {
			return;
		}

		int depth = 0;
		board.clearHeld();
		selectedPile = tableTouched;
		selectedRow = touchY;
		board.liftOffset = 0f;
		updateDragOffsets(touchY, tableTouched);

		for (int row = touchY; row < 39; row++) {
			// Cells with suit or rank below zero are empty, and they are skipped without moving
			// depth forward.
			if (board.columns[tableTouched - 1][row].suit > -1 && board.columns[tableTouched - 1][row].rank > -1) {
				board.pickUp(tableTouched - 1, row, depth);
				
				if (depth < 12) {
					depth++;
				}
			}
		}
	}

	public float touchX, touchY, dragOffsetX, dragOffsetY;
	public String moveCountText;
	public int seed;
	StringBuffer movesBuilder = new StringBuffer("");
	public int startingScore, suitCount;
	
	public int historyCount = -1, selectedPile;
	public int selectedRow, completedSuits, comboCount, elapsedSeconds;
	public int completedCount, moveCount, bonusScore, stockCount, pendingCount, dealtCount;
	public boolean classicMode, recordingHistory = false, stockDealt, useAltSound;
	public boolean settling, moveMade, won, gameOver, inputLocked = false;
	public final PileGroup leftPiles = new PileGroup();
	public final PileGroup rightPiles = new PileGroup();
	public int[][] hintTable = new int[10][3];
	public MoveHistory history = new MoveHistory();
	
	// Layout positioning.
	
	public void layoutCards() {
		rightMover.applyPortrait();
		leftMover.applyPortrait();
		board.applyPortrait();
		leftPiles.slots[0].anchors[0].y = 236f * GameScreen.layoutScale - 50f;
		rightPiles.slots[0].anchors[0].y = 236f * GameScreen.layoutScale - 50f;
		leftPiles.slots[0].anchors[1].y = 236f * GameScreen.layoutScale - 125f;
		rightPiles.slots[0].anchors[1].y = 236f * GameScreen.layoutScale - 125f;
		leftPiles.slots[0].place(GameActivity.saveData.getScore(), -320f, 270f * GameScreen.layoutScale);
		rightPiles.slots[0].place(rightPiles.pileCount, 320f, 270f * GameScreen.layoutScale);
		leftPiles.slots[1].placeScaled(GameActivity.saveData.getScore(), -334.275f,
				-320f * GameScreen.layoutScale + ((GameActivity.saveData.getScore() / 100 > 0) ? 138.75f : 140.75f),
				0.6f);
		leftPiles.slots[2].placeScaled(GameActivity.saveData.getScore(), -40f, 250f * GameScreen.layoutScale, 0.45f);

		layoutColumns();
	}
	
	public void layoutCompact() {
		rightMover.applyLandscape();
		leftMover.applyLandscape();
		board.applyLandscape();
		leftPiles.slots[0].anchors[0].y = 290f;
		rightPiles.slots[0].anchors[0].y = 290f;
		leftPiles.slots[0].anchors[1].y = 216f;
		rightPiles.slots[0].anchors[1].y = 216f;
		leftPiles.slots[0].place(GameActivity.saveData.getScore(), -320f * GameScreen.layoutScale + 35f, 290f);
		rightPiles.slots[0].place(rightPiles.pileCount, 320f * GameScreen.layoutScale - 35f, 290f);
		leftPiles.slots[1].placeScaled(GameActivity.saveData.getScore(), -240f * GameScreen.layoutScale,
				(GameActivity.saveData.getScore() / 100 > 0) ? -222 : -215, 0.53f);
		leftPiles.slots[2].placeScaled(GameActivity.saveData.getScore(), -40f, 110f, 0.45f);
		board.fitColumns();
	}
	
	public void snapBack() {
		int origRow = selectedRow, origTable = selectedPile;

		if (origRow < 0) {
			return;
		}
		
		if (origTable < 0) {
			return;
		}

		int stackDepth = 0;

		if (origTable > 0) {
			for (int row = origRow; row < 39; row++) {
				if (board.held[stackDepth].suit > -1 && board.held[stackDepth].rank > -1) {
					board.dropHeld(origTable - 1, row, stackDepth, replaying);
					
					if (!replaying) {
						board.columns[origTable - 1][row].playReturn();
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
			int faceDown = board.faceDownCount(i);
			
			// Layout stops at the first column with more than five face-down cards. Every later
			// column keeps its old spacing.
			if (faceDown > 5) {
				return;
			}

			computeSpacing(i, faceDown, board.columnSize(i) - faceDown);
		}
	}
	
	// Shrink the step between face-up cards so the column fits on screen.
	
	public void computeSpacing(int column, int faceDown, int faceUp) {
		float spacing = 46f;

		// The height check uses 11.5 per hidden card and 46 per face-up card, plus an 80 margin,
		// against a 600 limit. Example: at scale 1 with 2 hidden and 13 face-up cards, the height
		// is 23+598+80 = 701 ≥ 600, so the spacing becomes (600−103)/13 ≈ 38.2.
		if ((11.5f * faceDown) + (46f * faceUp) * GameScreen.cardScale2 + 80f * GameScreen.cardScale2
				>= 600f * GameScreen.layoutScale) {
			spacing = (600f * GameScreen.layoutScale - ((11.5f * faceDown) + 80f * GameScreen.cardScale2))
					/ (faceUp * GameScreen.cardScale2);
			
			// The spacing is capped at the normal 46 step, so short columns are never spread out.
			if (spacing >= 46f) {
				spacing = 46f;
			}
		}

		board.spacing[column] = spacing;
	}
	
	public void resetTargets() {
		for (int i = 0; i < 10; i++) {
			int faceDown = board.faceDownCount(i);
			int nextRow = board.columnSize(i);
			board.markers[i].x = board.slots[i + 1].x;
			board.markers[i].y = 80f * GameScreen.cardScale2
					+ (board.spacing[i] * (nextRow - 6.5f) * GameScreen.cardScale2)
					- Math.abs(board.spacing[i] * -6.5f * GameScreen.cardScale2 + 80f * GameScreen.cardScale2
							- board.slots[6].y)
					- (faceDown * (34.5f - (46f - board.spacing[i])) * GameScreen.cardScale2);
		}
		
		settling = true;
	}

	public boolean update(float dt) {
		boolean settlingLeft = false;
		
		// Cards waiting to be dealt into the rows.
		
		for (int i = 0; i < 39; i++) {
			if (settleRow(i)) {
				settlingLeft = true;
			}
		}
		
		if (settlingLeft) {
			board.offsetX += dt;
		}
		
		// Move the markers towards the stock.

		if (settling) {
			for (int i = 0; i < 10; i++) {
				board.markers[i].x += (board.slots[0].x - board.markers[i].x) * dt * 12.7f;
				board.markers[i].y += (board.slots[0].y - board.markers[i].y) * dt * 12.7f;
				// This is worked out again for every marker, so only the value after the last
				// marker counts.
				settling = isSettling();
			}
		}
		
		for (int i = 0; i < 11; i++) {
			board.slots[i].update(dt);
		}
		
		int completedColumn = findJustLanded();
		
		if (completedColumn > -1) {
			for (int i = 0; i < 13; i++) {
				board.foundations[completedColumn][i].x += (board.foundationTargets[i].x
						- board.foundations[completedColumn][i].x) * dt * 12.7f;
				board.foundations[completedColumn][i].y += (board.foundationTargets[i].y
						- board.foundations[completedColumn][i].y) * dt * 12.7f;
				
				// A card snaps to its target once both axes are within 2 whole pixels. That ends
				// the easing and clears gathering.
				if (Math.abs((int) (board.foundationTargets[i].x) - (int) (board.foundations[completedColumn][i].x)) < 2
						&& Math.abs((int) (board.foundationTargets[i].y)
								- (int) (board.foundations[completedColumn][i].y)) < 2) {
					board.foundations[completedColumn][i].x = board.foundationTargets[i].x;
					board.foundations[completedColumn][i].y = board.foundationTargets[i].y;
					board.foundations[completedColumn][i].gathering = false;
				}
			}
		}
		
		boolean droppedSequence = false;
		
		// Pending foundation cards are only released after no completed column is still gathering.
		if (completedColumn < 0) {
			for (int i = 0; i < 13; i++) {
				if (settleFoundation(i)) {
					droppedSequence = true;
				}
			}
			
			if (droppedSequence) {
				board.collectTimer += dt;
			}
		}
		
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 13; j++) {
				if (board.foundations[i][j].suit > -1 && board.foundations[i][j].rank > -1
						&& !board.foundations[i][j].pending) {
					board.foundations[i][j].x += (board.slots[i + 11].x - board.foundations[i][j].x) * dt * 12.7f;
					board.foundations[i][j].y += (board.slots[i + 11].y - board.foundations[i][j].y) * dt * 12.7f;
					
					// With a 20-pixel tolerance, sliding is cleared while the card still eases the
					// rest of the way.
					if (Math.abs((int) board.slots[i + 11].x - (int) board.foundations[i][j].x) < 20 && Math
							.abs((int) board.slots[i + 11].y - (int) board.foundations[i][j].y) < 20) {
						board.foundations[i][j].sliding = false;
					}
				}
			}
			
			board.slots[i + 11].updateEffects(dt);
		}
		
		for (int i = 0; i < 10; i++) {
			int tier = 0;
			
			// Check for cards needing to move.
			
			for (int j = 0; j < 39; j++) {
				if (board.columns[i][j].suit > -1 && !board.columns[i][j].pending) {
					float distX = board.slots[i + 1].x - board.columns[i][j].x;
					board.columns[i][j].x += distX * dt * 12.7f; // X-axis.
					
					if (Math.abs((int) distX) < 2) {
						board.columns[i][j].sliding = false;
					}

					if (!board.columns[i][j].faceUp) { // Face-down cards.
						board.columns[i][j].y += (80f * GameScreen.cardScale2
								+ (11.5f * (j - 6.5f) * GameScreen.cardScale2)
								- GameScreen.frameScale - board.columns[i][j].y) * dt * 12.7f;
						tier++;
					} else if (liftedColumn != i && !droppedSequence) {
						board.columns[i][j].settle(dt);
					}
				}
			}
			
			// Face-up cards sit below the face-down ones.
			
			for (int j = 0; j < 39; j++) {
				if (board.columns[i][j].suit > -1 && !board.columns[i][j].pending && board.columns[i][j].faceUp) {
					board.columns[i][j].y += (80f * GameScreen.cardScale2
							+ (board.spacing[i] * (j - 6.5f) * GameScreen.cardScale2)
							- Math.abs(board.spacing[i] * -6.5f * GameScreen.cardScale2 + 80f * GameScreen.cardScale2
									- board.slots[6].y)
							- (tier * (34.5f - (46f - board.spacing[i])) * GameScreen.cardScale2)
							- board.columns[i][j].y) * dt * 12.7f;
					board.columns[i][j].update(dt);
				}
			}
		}
		
		if (classicMode) {
			if (leftMover.expanded) {
				leftPiles.slots[0].currentY += (leftPiles.slots[0].anchors[0].y - leftPiles.slots[0].currentY) * dt
						* 12.7f;
				leftPiles.slots[0].update(GameActivity.saveData.getScore());
				rightPiles.slots[0].currentY += (rightPiles.slots[0].anchors[0].y - rightPiles.slots[0].currentY) * dt
						* 12.7f;
				rightPiles.slots[0].update(rightPiles.pileCount);
			} else {
				leftPiles.slots[0].currentY += (leftPiles.slots[0].anchors[1].y - leftPiles.slots[0].currentY) * dt
						* 12.7f;
				leftPiles.slots[0].update(GameActivity.saveData.getScore()); // Update text.
				rightPiles.slots[0].currentY += (rightPiles.slots[0].anchors[1].y - rightPiles.slots[0].currentY) * dt
						* 12.7f;
				rightPiles.slots[0].update(rightPiles.pileCount);
			}
		}
		
		board.liftOffset += (14.5f - board.liftOffset) * dt * 15f; // Ease the lift of held cards.
		
		// This is true while a completed run is still animating, unless dealt cards are still
		// landing.
		return (completedColumn >= 0 || droppedSequence) && !settlingLeft;
	}
	
	// Whether the stock still holds cards; flashes the stock slot if not.
	
	public boolean hasCards() {
		int cardCount = 0;

		for (int i = 0; i < 13 * 8; i++) {
			// Only the rank is checked, so a card is counted by its rank alone.
			if (board.stock[i].rank > -1 && board.stock[i].rank > -1) {
				cardCount++;
			}
		}
		
		if (cardCount == 0) {
			board.slots[0].flash();
			
			return false;
		}
		
		return true;
	}
	
	// Find a sequence to move.
	
	public boolean collectSequences() {
		boolean settling = false;
		int startRow = 0, rowEnd = 0, depth = 0;
		
		for (int i = 0; i < 10; i++) {
			startRow = board.columnSize(i);
			rowEnd = startRow - 1;
			
			if (startRow < 1) {
				continue;
			}
			
			int suit = board.columns[i][rowEnd].suit;
			int rank = board.columns[i][rowEnd].rank;
			
			// A complete run has to end in an ace on top (rank 0). Any other top card means the
			// column cannot hold a full sequence.
			if (suit < 0 || rank > 0) {
				continue;
			}
			
			int seqLength = 0;
			
			for (int j = rowEnd; j > -1; j--) {
				// Going down the column, each card must match the top card's suit and rise one
				// rank per step. Face-down cards end the count.
				if (board.columns[i][j].suit == suit && board.columns[i][j].rank == rank + seqLength
						&& board.columns[i][j].faceUp) {
					seqLength++;
				} else {
					break;
				}
			}
			
			// Full sequence of 13 found.
			
			if (seqLength == 13) {
				// Setup movement.
				
				int tableTo = findEmptyFoundation();

				for (int k = 0; k < 39; k++) {
					// This counts the face-down cards beneath the run. The foundation cards'
					// fly-out target is offset by this count.
					if (board.columns[i][k].suit > -1 && board.columns[i][k].rank > -1 && !board.columns[i][k].faceUp) {
						depth++;
					}
				}

				int destRow = 0;
				
				// This walks from the top card down through all 13 cards of the run. The ace goes
				// to foundation row 0 and the king to row 12.
				for (int row = rowEnd; row > startRow - seqLength - 1; row--) {
					// Every card of the run takes the same face-down depth, so all of them start
					// from below that column's hidden cards.
					moveRun(tableTo, i, row, destRow, depth);
					destRow++;
				}
				
				// The 100 points go to the score pile for each run collected, in both normal play
				// and replay.
				leftPiles.addScore(100);
				board.collectTimer = 0f;
				
				if (!replaying) {
					completedSuits++;
				}
				
				completedCount++;
				settling = true;
			}
		}
		
		return settling;
	}
	
	public int liftedColumn = -1;
	
	// Animate a completed foundation.
	
	public boolean settleFoundation(int tmpCol) {
		boolean greatSuccess = false;

		for (int j = 0; j < 8; j++) {
			if (board.foundations[j][tmpCol].pending) {
				greatSuccess = true;
			}
		}

		if (greatSuccess) {
			for (int j = 0; j < 8; j++) {
				// Each foundation row is released once collectTimer passes its delay. Rows are
				// staggered 0.037s apart in moveRun, for example row 12 at about 0.44s.
				if (board.collectTimer > board.foundations[j][tmpCol].delay && board.foundations[j][tmpCol].pending) {
					board.landFoundationCard(j, tmpCol);

					// Only the king, the last of the 13, sets off the burst on its foundation
					// slot, so it fires once per completed run.
					if (tmpCol == 12) {
						board.slots[j + 11].burst(board.slots[j + 11].x, board.slots[j + 11].y);
					}
				}
				
				// This is cleared for every foundation index while any card is pending. The lifted
				// column goes back to normal settling right away.
				liftedColumn = -1;
			}
		}
		
		return greatSuccess;
	}
	
	// Release cards in a row once their delay has passed.
	
	public boolean settleRow(int tmpRow) {
		boolean scuccess = false;
		
		for (int k = 0; k < 10; k++) {
			if (board.columns[k][tmpRow].pending) {
				scuccess = true;
			}
		}
		
		if (scuccess) {
			for (int j = 0; j < 10; j++) {
				// offsetX grows by dt while any row is pending, so a card lands once the elapsed
				// time passes its own deal delay.
				if (board.offsetX > board.columns[j][tmpRow].delay && board.columns[j][tmpRow].pending) {
					board.landColumnCard(j, tmpRow);
				}
			}
		}
		
		return scuccess;
	}
	
	// Verify the deal is legal.
	
	public boolean canDeal() {
		boolean cleared = true;
		
		for (int i = 0; i < 10; i++) {
			if (board.columnSize(i) < 1) {
				board.slots[i + 1].flash();
				cleared = false;
			}
		}
		
		return cleared;
	}
	
	// Check if a move is allowed.
	
	public int canMove(int originTable) {
		if (originTable < 1) {
			return -1;
		}
		
		int rowLength = board.columnSize(originTable - 1);
		
		// An empty column accepts any card.
		
		if (rowLength == 0) {
			return originTable;
		}
		
		// The top card is one rank above the held card.
		
		if (board.columns[originTable - 1][rowLength - 1].faceUp
				&& board.columns[originTable - 1][rowLength - 1].rank == board.held[0].rank + 1) {
			return originTable;
		}

		return -1;
	}
	
	// Check whether every foundation is filled.
	
	public boolean allFoundationsFilled() {
		int count = 0;
		
		for (int i = 0; i < 8; i++) {
			if (board.foundations[i][0].suit > -1 && board.foundations[i][0].rank > -1) {
				count++;
			}
		}
		
		return count == 8;
	}
	
	public void animate(float dt, int flag) {
		if (classicMode) {
			if (flag != 4) {
				leftPiles.updateTimer(dt);
			}
		} else {
			if (flag == 1) {
				leftPiles.updateScore(dt);
			}
		}
	}
	
	public void recordMoveCount(boolean replay) {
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
		
		if (board.held[0].suit > -1 && board.held[0].rank > -1) {
			int bestIdx = -1, bestLen = -1;
			
			for (int i = 0; i < 10; i++) {
				// The column the cards came from is skipped, so a hint never returns cards to it.
				if (i == selectedPile - 1) {
					continue;
				}
				
				// A same-suit target is preferred first, picking the longest run. An off-suit
				// target comes next, and an empty column is the last choice.
				if (hintTable[i][0] == board.held[0].suit && hintTable[i][1] == board.held[0].rank + 1) {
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
				
				if (hintTable[i][0] != board.held[0].suit && hintTable[i][1] == board.held[0].rank + 1) {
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
				
				if (hintTable[i][0] == -1) {
					return i + 1;
				}
			}
		}

		return -1;
	}
	
	public int dealStock() {
		if (!hasCards()) {
			// The codes are 4 for an empty stock, 3 for a deal blocked by an empty column and 2
			// for a deal made. onTouch passes 3 and 4 on as flags.
			return 4;
		}
		
		// Dealing is refused while any column is empty. Each empty column's slot flashes.
		if (!canDeal()) {
			return 3;
		}
		
		int c = 0;
		
		for (int i = 0; i < 10; i++) {
			int row = board.columnSize(i);
			board.dealCard(i, row, c, true, replaying, false);
			c++;
		}
		
		removeDealt(c);
		stockDealt = true;
		board.offsetX = 0;
		
		return 2;
	}
	
	// Length of the face-up run at the top of a column.

	public int countRunAbove(int tableIdx, int rowLen) {
		int consecutive = 0;
		
		for (int i = rowLen - 1; i > -1; i--) {
			if (board.columns[tableIdx][i].faceUp) {
				if (consecutive == 0
						|| board.columns[tableIdx][i].suit == hintTable[tableIdx][0]
								&& board.columns[tableIdx][i].rank == hintTable[tableIdx][1] + consecutive) {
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
			int count = board.columnSize(i);
			
			if (countFaceUp(i, count) < 1 && count > 0) {
				if (!replaying) {
					board.columns[i][count - 1].flip();
				}
				
				board.columns[i][count - 1].faceUp = true;
			}
		}
	}
	
	// Only the same-suit run at the top of a column stays movable.
	
	public void markMovable() {
		markRunsMovable();
		
		for (int i = 0; i < 10; i++) {
			int count = board.columnSize(i);
			
			if (count >= 1) {
				int faceUp = countFaceUp(i, count);
				int top = count - 1;
				int suit = board.columns[i][top].suit;
				int rank = board.columns[i][top].rank;
				
				if (faceUp > 0) {
					int runLength = 0;
					
					for (int j = top; j > -1; j--) {
						if (board.columns[i][j].faceUp) {
							// Face-down cards are skipped. The run ends at the first face-up card
							// off suit or out of rank order.
							if (board.columns[i][j].suit != suit || board.columns[i][j].rank != rank + runLength) {
								break;
							}
							
							runLength++;
						}
					}
					
					for (int j = top - runLength; j > -1; j--) {
						if (board.columns[i][j].faceUp) {
							board.columns[i][j].movable = false;
						}
					}
				}
			}
		}
	}
	
	// Touch input processing.

	public int primarySourceIndex, altSourceIndex;
	
	public int onTouch(float x, float y, int action) {
		int flag = 0;

		switch (action) {
		case 0: // Press.
			hasStarted = true;
			
			if (selectedPile > -1) {
				break;
			}
			
			// x equal to 0 means a touch on the stock. A positive x is a 1-based column.
			if (x == 0f) {
				int res = dealStock();
				
				if (res == 3) {
					flag = 3;
				} else if (res == 4) {
					flag = 4;
				}
			} else if (x > 0f) {
				beginDrag((int) x, (int) y);
				board.layoutWaste(touchX, touchY, dragOffsetX, dragOffsetY, selectedPile - 1);
			}
			
			if (!replaying) {
				recordPosition((int) x, (int) y);
			}
			
			break;
		case 1: // Drag.
			board.layoutWaste(x, y, dragOffsetX, dragOffsetY, selectedPile - 1);
			break;
		case 2: // Release.
			int landedIdx = -1;
			
			if (recordingHistory) {
				landedIdx = canMove(primarySourceIndex);
				
				// A target equal to the source column counts as no move, and the next candidate is
				// tried.
				if (landedIdx == selectedPile) {
					landedIdx = -1;
				}
				
				if (landedIdx < 0) {
					landedIdx = canMove(altSourceIndex);
					
					if (landedIdx == selectedPile) {
						landedIdx = -1;
					}
				}
			} else { // Pick a target automatically.
				landedIdx = findHintTarget();
			}
			
			if (landedIdx > -1) {
				board.moveCount = landedIdx;
			}
			
			// Targets from 1 to 11 are taken as column moves. Anything else puts the held cards
			// back.
			if (landedIdx > 0 && landedIdx < 12) {
				moveFromColumn(landedIdx - 1);
			} else {
				snapBack();
			}
			
			if (landedIdx > -1 && !replaying) {
				if (GameActivity.saveData.soundEnabled) {
					if (useAltSound) {
						AssetManager.drawSound.play(1f);
					} else {
						AssetManager.pickupSound.play(1f);
					}
					
					useAltSound = !useAltSound;
				}
				
				pushHistory(landedIdx);
			}
			
			if (stockDealt || landedIdx > -1) {
				if (stockDealt) {
					board.moveCount = 11;
					
					if (!replaying) {
						pushHistory(0);
					}
				}
				
				boolean cleared = collectSequences();
				flipExposedCards();
				markMovable();

				if (!replaying || board.needsRelayout) {
					if (!GameScreen.isLandscape) {
						layoutColumns();
					} else {
						board.fitColumns();
					}
				}
				
				recordMoveCount(replaying);
				
				// In normal play, a move that collects a run costs no point. During replay every
				// move costs one.
				if (!replaying) {
					if (!cleared) {
						leftPiles.addScore(-1);
					}
				} else {
					leftPiles.addScore(-1);
				}
				
				won = allFoundationsFilled();
			}
			
			if (landedIdx < 0 && !replaying && !stockDealt) {
				if (GameActivity.saveData.soundEnabled) {
					AssetManager.failSound.play(1f);
				}
			}
			
			stockDealt = false;
			recordingHistory = false;
			inputLocked = false;
			primarySourceIndex = altSourceIndex = -1;
			selectedPile = selectedRow = -1;
			
			if (landedIdx > -1) {
				flag = 1;
			}
		}
		
		return flag;
	}

	public boolean replaying;
	public final Layout leftMover = new Layout(false);
	public final Layout rightMover = new Layout(true);
	public final Table board = new Table();
	
	// Shift the stock down past the dealt cards.

	public void removeDealt(int count) {
		// A count of 0 changes nothing. The freed tail is always set to -1.
		for (int i = count; i < 13 * 8; i++) {
			board.stock[i - count].suit = board.stock[i].suit;
			board.stock[i - count].rank = board.stock[i].rank;
			board.stock[i].suit = board.stock[i].rank = -1;
		}
	}
	
	public void updateDragOffsets(int row, int pile) {
		if (selectedPile < 0) {
			return;
		}
		
		int idx = pile - 1;
		int nextRow = board.columnSize(idx);
		int faceDown = board.faceDownCount(idx);
		int distance = nextRow - row;
		float destX = (board.spacing[idx] * (row - 6.5f) * GameScreen.cardScale2)
				+ (board.spacing[idx] / 2f * GameScreen.cardScale2)
				- Math.abs(board.spacing[idx] * -6.5f * GameScreen.cardScale2 + 80f * GameScreen.cardScale2
						- board.slots[6].y);
		float destTop = destX - (faceDown * (34.5f - (46f - board.spacing[idx])) * GameScreen.cardScale2);
		// The move target sits half a step past the column's next free row, offset by the same
		// face-down compression as the top target.
		destX = 80f * GameScreen.cardScale2 + (board.spacing[idx] * (nextRow - 6.5f) * GameScreen.cardScale2)
				+ (board.spacing[idx] / 2f * GameScreen.cardScale2)
				- Math.abs(board.spacing[idx] * -6.5f * GameScreen.cardScale2 + 80f * GameScreen.cardScale2
						- board.slots[6].y);
		float destBottom = destX - (faceDown * (34.5f - (46f - board.spacing[idx])) * GameScreen.cardScale2);
		dragOffsetX = board.columns[idx][0].x - touchX;
		// The held stack is centred between the touched row and the next free row; each card below
		// the touch moves the centre up by half of one spacing step.
		float origY = destTop + Math.abs(destTop - destBottom) / 2f - (distance - 1)
				* (23f - (46f - board.spacing[idx]) / 2f) * GameScreen.cardScale2;
		// The stored offset is added to the finger position on every drag, so the picked-up run
		// keeps its place relative to the touch instead of snapping its top card to the finger.
		dragOffsetY = origY - touchY + (40f - board.spacing[idx]) * GameScreen.cardScale2;
	}

	public void newGame(boolean isClassic, int s, boolean force) {
		classicMode = isClassic;
		boolean shouldSetup = !replaying;
		
		if (shouldSetup) {
			startingScore = (classicMode) ? 0 : GameActivity.saveData.savedScore;
			moveMade = false;
			completedSuits = 0;
			gameOver = false;
			seed = s;
			history.undoCount = s;
			history.clear();
			won = false;
			useAltSound = false;
			// With force, history starts recording at index 0. Without it, the counter stays at -1
			// until a reset.
			historyCount = force ? 0 : -1;
			comboCount = 0;
			board.moveCount = -1;
			board.wasteTop = -1;
			hasStarted = classicMode;
			moveCount = 0;
			moveCountText = String.valueOf(0);
			elapsedSeconds = 0;
			bonusScore = 0;
			clearHints();
			
			if (!classicMode) {
				leftPiles.setTarget(0f, GameActivity.saveData.getScore());
			} else {
				leftPiles.setTarget(600f, GameActivity.saveData.getScore());
				rightPiles.setTarget(600f, rightPiles.pileCount);
				rightPiles.setDelay(force ? 500 : 0);
			}
		}
		
		leftPiles.setDelay(force ? 500 : 0);
		random.setSeed(seed);
		refreshState();
		
		if (force) {
			shuffleDeck();
			dealInitial();
		}
		
		board.foundationCount = 0;
		selectedPile = selectedRow = primarySourceIndex = altSourceIndex = -1;
		completedCount = 0;
		recordingHistory = stockDealt = inputLocked = false;
		board.resetState();
	}

	public void markRunsMovable() {
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 13 * 3; j++) {
				if (board.columns[i][j].suit > -1) {
					board.columns[i][j].movable = true;
				}
			}
		}
	}
	
	// Reset the board state.
	
	public void refreshState() {
		board.clearStock();
		board.clearColumns();
		board.clearFoundations();
		board.clearHeld();
		
		if (!replaying) {
			board.fitColumns();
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
				// The top card depends only on i, so the inner loop writes the same values 39
				// times.
				int count = board.columnSize(i);
				
				if (count > 0) {
					hintTable[i][0] = board.columns[i][count - 1].suit;
					hintTable[i][1] = board.columns[i][count - 1].rank;
					hintTable[i][2] = countRunAbove(i, count);
				}
			}
		}
	}
	
	// Whether any marker is still away from the stock slot.
	
	public boolean isSettling() {
		int settled = 0;
		
		for (int j = 0; j < 10; j++) {
			if (Math.abs((int) board.slots[0].x - (int) board.markers[j].x) < 2
					&& Math.abs((int) board.slots[0].y - (int) board.markers[j].y) < 2) {
				settled++;
			}
		}
		
		return settled < 10;
	}
	
	public int countFaceUp(int i, int nextRow) {
		int faceUp = 0;
		
		for (int j = 0; j < nextRow; j++) {
			if (board.columns[i][j].faceUp) {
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
			// The first card slot decides whether a foundation is empty. The foundations fill in
			// index order.
			if (board.foundations[i][0].suit < 0) {
				return i;
			}
		}
		
		return -1;
	}
	
	// Find a foundation whose cards are still flying in.
	
	public int findJustLanded() {
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 13; j++) {
				if (board.foundations[i][j].gathering) {
					return i;
				}
			}
		}
		
		return -1;
	}
}
