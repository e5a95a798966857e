package com.jaltebex.spidersolitaire;

import android.view.GestureDetector;
import android.view.View;

import app.core.ActivityContext;

import app.effects.AssetManager;
import app.effects.Burst;
import app.effects.ColumnTextures;
import app.ui.FadingLabel;
import app.effects.IntTable;
import app.effects.MoveHistory;

import app.gl.MusicPlayer;
import app.gl.SpriteBatch;
import app.gl.TextRenderer;

import app.scene.Scene;

import app.ui.CountryIndex;
import app.ui.DeckLabels;
import app.ui.EventRouter;
import app.ui.GameFlags;
import app.ui.HudLayout;
import app.ui.OptionsMenu;
import app.ui.ScorePanel;
import app.ui.Slot;
import app.ui.SlotQueue;
import app.ui.SlotState;

import javax.microedition.khronos.opengles.GL10;

public class BoardView extends Scene implements View.OnTouchListener, GestureDetector.OnGestureListener {
	
	public static boolean isLandscape;
	public static float scaleFactor;
	public static float cardScale;
	public static boolean paused;
	public static float bigScale;
	public static float frameScale;
	public static float cardScale2;
	public static float layoutScale;
	public float viewOffsetX;
	public float viewOffsetY;
	private boolean touchDown;
	public float dragDistance;
	private boolean touchMoved;
	public int dealCountdown;
	private int activePointerId;
	private int pointerCount;
	private String titleText;
	private String subtitleText;
	private String statusText;
	public int dealMode;
	public boolean dialogVisible;
	public String saveKey;
	public String[] labelTexts;
	public int[] labelValues;
	public String[] menuLabels;
	public String[] optionLabels;
	public int selectedOption;
	public int frameCounter;
	public int moveCount;
	public float touchX;
	public boolean autoMoveOn;
	public float deltaTime;
	public int gameMode;
	public float animPhase;
	public float touchY;
	public float lastTouchX;
	public float scrollOffset;
	public float scrollVelocity;
	public float fadeAlpha;
	public float titleAlpha;
	public float menuAlpha;
	public float titleOffset;
	public float menuOffset;
	public int hintCount;
	public short pendingEvent;
	public boolean isDrawRequested;
	public boolean animating;
	GestureDetector gestureDetector;
	public boolean isAnimating;
	public boolean hasUndo;
	public boolean autoPlay;
	public boolean hintShown;
	public boolean menuShown;
	private float lastX;
	public boolean autoMove2;
	private float lastY;
	public boolean statsVisible;
	private float downX;
	public boolean isTextRequested;
	private float downY;
	private boolean flinging;
	private boolean scrolling;
	private boolean zooming;
	private float flingVelocityX;
	public boolean shouldOpenGift;
	private float flingVelocityY;
	public boolean isSoundActive;
	private float zoomStart;
	public boolean adVisible;
	private float zoomLevel;
	public String statusMessage;
	private int touchSlot;
	String[] messageLines;
	public float elapsedTime;
	public int messageTimer;
	public boolean surfaceReady = false;
	public boolean surfaceChanged = false;
	public boolean firstFrame = true;
	public boolean resumed = false;
	public boolean exitRequested = false;
	private float pressTime = 0.0F;
	private float releaseTime = 0.0F;
	private float holdTime = 0.0F;
	private boolean longPressed = false;
	public int tapCount = 0;
	private boolean dragging = false;
	private boolean swiping = false;
	private int swipeDirection = 0;
	public boolean showHelp = false;
	public boolean showOptions = false;
	public boolean showScores = false;
	public int frameCount2 = 0;
	public boolean autoMove = false;
	public int prevStat = 0;
	public boolean undoRequested = false;
	public int undoCount = 0;
	public boolean hintRequested = false;
	public float hintX = 0.0F;
	public float hintY = 0.0F;
	public boolean soundChanged = false;
	public boolean musicChanged = false;
	public boolean settingsChanged = false;
	private float cardAlpha = 1.0F;
	private boolean isDealing = false;
	public boolean boardBusy = false;
	public boolean menuOpen = false;
	public boolean rateRequested = false;
	public boolean shareRequested = false;
	public boolean bonusApplied = false;
	public boolean exitConfirmed = false;
	public boolean dealPending = false;
	public int dealStep = 0;
	public float dealTimer = 0.0F;
	GameActivity activity;
	MusicPlayer music;
	SpriteBatch spriter;
	SpiderGame game;
	public OptionsMenu boardLayout;
	EventRouter inputHandler;
	SlotQueue board;
	public final MoveHistory moveHistory;
	public HudLayout layout;
	public DeckLabels cardTextures;
	private float[] cardOffsets;
	private float[] cardAlphas;
	private boolean[] cardFlags;
	private boolean[] cardSelected;
	private Burst animator;
	public final IntTable colTextures;
	public final ColumnTextures dragState;
	public final FadingLabel messageBox;
	public ScorePanel scorePanel;
	private final Burst[] handPoints;
	private final Burst[] particleGroupsB;
	StringBuffer textBuilder;
	TextRenderer textRenderer;

	public BoardView(ActivityContext activityContext, float dummyX, float dummyY) {
		
		super(activityContext);
		
		activity = (GameActivity) activityContext;
		music = new MusicPlayer( graphics );
		music.load();
		spriter = new SpriteBatch(graphics, 150);
			
		game = new SpiderGame();
		boardLayout = new OptionsMenu(glGame);
		inputHandler = new EventRouter();
		board = new SlotQueue();
		moveHistory = new MoveHistory();
		layout = new HudLayout();
		cardTextures = new DeckLabels(glGame);
		cardOffsets = new float[3];
		cardAlphas = new float[3];
		cardFlags = new boolean[3];
		cardSelected = new boolean[3];
		animator = new Burst();

		colTextures = new IntTable();
		dragState = new ColumnTextures();
		messageBox = new FadingLabel();
		scorePanel = new ScorePanel();
		
        // Three pairs of points.
        handPoints = new Burst[3];
        particleGroupsB = new Burst[3];
        for (int i=0; i<3; i++) {
           handPoints[i] = new Burst();
           particleGroupsB[i] = new Burst();
        }
        
		// Once only.
		GL10 gl10 = graphics.getGl();
        gl10.glEnable(GL10.GL_TEXTURE_2D); // Activate textures.
        gl10.glEnable(GL10.GL_BLEND); // Activate transparency.
        // Premultiplied-alpha blending needs textures with colour already multiplied by alpha, or
        // edges will show halos.
        gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
        graphics.begin();
        
		int width = graphics.getWidth();
        textBuilder = new StringBuffer("");
        // The text scale maps an 800-unit design width to the actual screen width.
        textRenderer = new TextRenderer(glGame, spriter, 800.0f / width);

        isLandscape = true;
	    updateLayout(true, dummyX, dummyY);
	    setScreen(0);
	}
	
	/**
	 * This ping-pongs cardAlpha between 0.98 and 1.02 at 0.037 per unit of delta. It overshoots a
	 * bound by at most one step before the direction flips.
	 */
	private void updatePulse(float delta) {
	    // Pulsating scale between 0.98 and 1.02.
        if (!isDealing) {
            if ((cardAlpha += delta * 0.037f) >= 1.02f) { // Enlarge to that size, then shrink.
                isDealing = true; // Alternate.
            }            
        } else if ((cardAlpha -= delta * 0.037f) <= 0.98f) {
            isDealing = false; // Alternate.
        }
	}
	
	private void drawFooter() {
		
		spriter.bind(AssetManager.worldTexture);
		spriter.draw(0.0f, 0.0f, cardScale*1.15f, cardScale*1.15f, AssetManager.worldBadge);
		spriter.end();
		
		// Draw the studio name.
		textRenderer.draw(-500.0f, 600.0f, "Sample Studio", 0, 20);
	}

	private void newGame() {
        // Resets the board and flags for a fresh game.
        resetFlags();
        elapsedTime = 0.0f;
        
        animating = false;
        resetState();
        initPlayerNames();
        checkGameDraw();
        
        colTextures.reset();
        dragState.reset();
        messageBox.reset();
        inputHandler.reset();
       
        AssetManager.lockPrimary.index = CountryIndex.getCountryIndex(saveKey);
        
		hasUndo = false;
        autoPlay = false;
        initNumberLabels();
        updateStatus();

		updateDynamicFooterLabels();
    }

	private void applyMove(boolean redoRequest, int seedValue, boolean isEasy) {
        if (isEasy == true) {
            if ( GameActivity.saveData.effectSound == true ) {
                AssetManager.shuffleSound.play(1.0f);
            }           
        }
        
        game.replaying = false;
        game.newGame(redoRequest, seedValue, isEasy);
        
        if (game.classicMode == false && game.startingScore > 0) {
            bonusApplied = true;
        }   
	}
	
	private void restoreSavedGame() {
		if (gameMode != 1) return;
		updateDynamicFooterLabels();

		SpiderGame game = this.game;
		game.startingScore = GameActivity.saveData.notation.timeLeft;
		game.stockCount = GameActivity.saveData.notation.flags;
		game.suitCount = GameActivity.saveData.notation.moveIndex;
		game.comboCount = GameActivity.saveData.notation.redoCount;
		game.seed = GameActivity.saveData.notation.undoCount;
		game.historyCount = GameActivity.saveData.notation.lastIndex;
		game.moveCount = GameActivity.saveData.notation.cursor;
		game.moveCountText = String.valueOf(game.moveCount);
		game.elapsedSeconds = GameActivity.saveData.notation.score;
		game.bonusScore = GameActivity.saveData.notation.moves;
		game.completedSuits = GameActivity.saveData.notation.hints;
		game.leftPiles.settle(GameActivity.saveData.notation.elapsed, GameActivity.saveData.getPlayerLevel());
		game.rightPiles.settle(GameActivity.saveData.notation.elapsed, GameActivity.saveData.getPlayerLevel());

		// Dealing runs with replaying set and reuses the saved seed, so the layout matches the one
		// the saved moves were made on.
		dealCards(false);

		// Replay the saved moves; the board is flagged before the last one.
		for(int i = 0; i < game.historyCount; i++) {
			if(i < game.historyCount - 1)
			{
				game.onTouch(GameActivity.saveData.notation.srcTable[i], GameActivity.saveData.notation.srcIndex[i], 0);
				game.recordingHistory = GameActivity.saveData.notation.dstTable[i] == 1;
				game.primarySourceIndex = GameActivity.saveData.notation.dstIndex[i];
				game.onTouch(0.0f, 0.0f, 2);
			}
			else
			{
				game.board.dragging = true;
				game.onTouch(GameActivity.saveData.notation.srcTable[i], GameActivity.saveData.notation.srcIndex[i], 0);
				game.recordingHistory = GameActivity.saveData.notation.dstTable[i] == 1;
				game.primarySourceIndex = GameActivity.saveData.notation.dstIndex[i];
				game.onTouch(0.0f, 0.0f, 2);
			}
		}
		// Snap completed suits onto their foundation anchors.
		for (int t = 0; t < 8; t++)
		{
			for (int i = 0; i < 13; i++)
			{
				if (game.board.foundations[t][i].rank > -1 && game.board.foundations[t][i].suit > -1)
				{
					game.board.foundations[t][i].x = game.board.anchors[t + 11].x;
					game.board.foundations[t][i].y = game.board.anchors[t + 11].y;
				}
			}
		}

		// The piles shift back by twice the combo count, then forward by the completed suits. For
		// example, 2 combos and 3 suits give a net shift of -1.
		game.leftPiles.shift(game.comboCount * -2);
		game.leftPiles.shift(game.completedSuits);
		// The replay flags are cleared last, so the restored game counts as not yet started and
		// will not treat the replayed moves as fresh play.
		game.board.dragging = false;
		game.replaying = false;
		game.hasStarted = false;
	}

	private void dealCards(boolean findAch) {
		game.replaying = true;
		game.board.dragging = false;
		game.newGame(findAch, game.seed, true);
	}
	
	private void resetFlags() {
		// Reset booleans.
		shouldOpenGift = false;
		isDrawRequested = false;
		isAnimating = false;
		isSoundActive = false;
		autoMove2 = false;
	}
	
	private void updateFrame() {

	    processTouches();
	    boardBusy = game.update(deltaTime);

		if (this.autoMove2) {
			dragDistance += deltaTime * 12.0f;
		}

		// Pile anchors animate only in classic mode. The left mover animates every frame.
		if (game.classicMode) {
			game.leftPiles.anchor.update(deltaTime);
			game.rightPiles.anchor.update(deltaTime);
		}
		game.leftMover.animate(deltaTime);

		Slot[] items = inputHandler.queue.items;

		// Buttons are checked in a fixed order, and each frame handles only the first one
		// selected. Others stay selected until later frames.
		if (items[inputHandler.resultButton].isSelected) {
			items[inputHandler.resultButton].isSelected = false;
			resetSelection();
			handleResult(1);

		} else if (items[inputHandler.backButton].isSelected) {
			items[inputHandler.backButton].isSelected = false;
			resetSelection();

			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}

		} else if (items[inputHandler.newGameButton].isSelected) {
			items[inputHandler.newGameButton].isSelected = false;
			toggleLog();
			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}

			// When time has run out, the suit count is reset to the move limit and the menu action
			// replaces the new game.
			if (isOutOfTime()) {
				game.suitCount = game.moveLimit;
				handleMenuAction(1);
			} else {
				startNewGame(game.pendingCount, true, game.moveLimit);
			}

		} else if (items[inputHandler.closeButton].isSelected) {
			items[inputHandler.closeButton].isSelected = false;

			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}

			toggleLog();

		} else if (items[inputHandler.helpButton].isSelected) {
			items[inputHandler.helpButton].isSelected = false;
			
			isTextRequested = true;
			
			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}

		} else if (items[inputHandler.restartButton].isSelected) {
			items[inputHandler.restartButton].isSelected = false;

			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}

			toggleScores();
			
			// A loss is reported only if at least one move was made. The entry index depends on
			// the mode (startingScore) and the suit count. Unknown modes fall back to entry 0, and
			// mode 0 with a suit count other than 1 or 2 keeps entry 2.
			if (game.moveCount > 0) {
				
				// Pick the entry for the current game type and suit count.
				int sound = 2;
				
				if (game.startingScore == 0) {
					
					if (game.suitCount == 1) {
						sound = 0;
					} else if (game.suitCount == 2) {
						sound = 1;
					}
					
				} else if (game.startingScore == 1) {
					
					if (game.suitCount == 1) {
						sound = 6; 
					} else if (game.suitCount == 2) {
						sound = 7;
					} else {
						sound = 8;
					}
					
				} else {
					sound = 0;
				}
				
				playSound(sound, 1);
				updateStatus();
				
				// Log the loss.
				if (game.moveCount > 35 && gameMode == 1) {
					if (game.stockCount == 0) {
					    if (GameActivity.analytics != null) {
					        textBuilder.setLength(0);
		                    textBuilder.append("Gamemode");
		                    textBuilder.append(game.startingScore);
		                    textBuilder.append("_Suits");
		                    textBuilder.append(game.suitCount);
		                    textBuilder.append("_LOSE");
					        GameActivity.logEvent("RandomDeal", textBuilder.toString(), game.seed);
					    }
		                
					} else if (game.stockCount == 1) {
						if (GameActivity.analytics != null) {
                            textBuilder.setLength(0);
                            textBuilder.append("Gamemode");
                            textBuilder.append(game.startingScore);
                            textBuilder.append("_Suits");
                            textBuilder.append(game.suitCount);
                            textBuilder.append("_LOSE");
                            GameActivity.logEvent("RandomDeal", textBuilder.toString(), game.seed);
						}
					}
				}
			}

			// The restart redeals with the same seed, so the player gets the same layout again.
			applyMove(false, game.seed, true);

		} else if (items[inputHandler.scoresButton].isSelected) {
			items[inputHandler.scoresButton].isSelected = false;

			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}

			toggleScores();

		} else if (items[inputHandler.musicButton].isSelected) {
			items[inputHandler.musicButton].isSelected = false;
			toggleMusic();

		} else if (items[inputHandler.menuButton].isSelected) {
			items[inputHandler.menuButton].isSelected = false;

			menuOpen = true;

			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}
		}
	}

	private void onIdleTick() {
		frameCount2++;
		// Staged start-up: load textures, reset the game, then enable auto moves.
		if(frameCount2 == 9) {
			AssetManager.assetsLoaded = false;
		    AssetManager.loadTextures(glGame);
		} else if (frameCount2 == 10) {
			newGame();
		} else if (frameCount2 == 11) {
			autoMoveOn = true;
		} else if (frameCount2 > 12
					&& animPhase >= 0.75f
					&& AssetManager.lockPrimary != null
					&& GameActivity.saveData != null) {

            if (AssetManager.assetsLoaded == true) {
            	// If there are no recorded moves and no undos, there is no saved game, so a fresh
            	// deal starts. Otherwise the previous game is resumed.
            	if( GameActivity.saveData.totalMovesMade() <= 0 &&
						GameActivity.saveData.notation.undoCount <= 0) { // No saved game to resume.
            		if (dealMode == 0) {
						if (game.classicMode == false) {
							if (animating == false) {
								dealCountdown = 0;
								game.setupDeal(0);
								setScreen(8);
							}
						}
					}
				} else { // Enter in the previous game state.
					startGame(false, moveCount);
				}
			}
		}
	}

	private void drainMessages() {
		// The queue is popped under its own lock, since entries can be added from another thread.
		// At most one message is handled per call.
		synchronized (board) {
			SlotState s = board.pop();
			if (s != null) updateScore( s.index );
		}
	}

	private int processTouches() {

		int result = 0;

		// A win is handled only once the board has stopped animating. The flag is cleared first,
		// so the win is reported only once.
		if (game.won == true) {
		    if (boardBusy == true) return 0;
		    game.won = false;

        	if (gameMode == 1) {
                if (game.stockCount == 0) {
                    if (GameActivity.analytics != null) {
                        textBuilder.setLength(0);
                        textBuilder.append("Gamemode");
                        textBuilder.append(game.startingScore);
                        textBuilder.append("_Suits");
                        textBuilder.append(game.suitCount);
                        textBuilder.append("_WIN");
                        GameActivity.logEvent("RandomDeal", textBuilder.toString(), game.seed);
                    }
                } else if (game.stockCount == 1) {
                    if (GameActivity.analytics != null) {
                        textBuilder.setLength(0);
                        textBuilder.append("Gamemode");
                        textBuilder.append(game.startingScore);
                        textBuilder.append("_Suits");
                        textBuilder.append(game.suitCount);
                        textBuilder.append("_WIN");
                        GameActivity.logEvent("WinningDeal", textBuilder.toString(), game.seed);
                    }
                }

                finishDeal(0);

        	} else if (gameMode == 2) {
        	    handleResult(0);
        	}              
	    }

	    Slot item = inputHandler.queue.items[inputHandler.touchIndex];

	    // down
	    if (item.isDown) {
	        item.isDown = false;

	        // The board ignores touch-downs while it is busy. The isDown flag is still cleared, so
	        // the touch is dropped rather than queued.
	        if (boardBusy == true) return 0;
	        float dX = item.originX;
	        float dY = item.originY;

	        if (hasUndo == false) {
	            // Pick up a card; with no card hit, test the columns.
	            if (hitTestCards(dX, dY) < 0) {
	                hitTestColumns(dX, dY, true);
	            }
	        } else {
	            hitTestColumns(dX, dY, true);
	        }
	    }

	    // move
	    item = inputHandler.queue.items[inputHandler.touchIndex];
	    if ( item.isUp ) {
	        item.isUp = false;
	        if (boardBusy == true) return 0;

	        if (game.selectedPile > -1) {

	            float startX = item.originX;
	            float startY = item.originY;
	            float endX = item.endX;
	            float endY = item.endY;
	            float xDiff = endX - startX;

	            // A release that travelled more than 15 units (scaled by cardScale2) on either
	            // axis from its origin locks input and forwards the drag as a move touch (type 1).
	            // Smaller jitter leaves the card where it was picked up.
	            if (Math.abs(xDiff) > cardScale2 * 15.0f
	                    || Math.abs(endY - startY) > cardScale2 * 15.0f) {
	                game.inputLocked = true;
	            }
	            if (game.inputLocked == true) {
	                game.onTouch(startX, startY, 1);
	            }

	            // The wider 30-unit threshold marks the gesture as a real move, so a drop target
	            // is searched for. For example, with cardScale2 at 1.0, a 20-unit drag only counts
	            // as a move, while a 40-unit drag also looks for a slot.
	            if (Math.abs(xDiff) > cardScale2 * 30.0f
	                    || Math.abs(endY - startY) > cardScale2 * 30.0f) {
	                game.recordingHistory = true;
	            }
	            if (game.recordingHistory == true) {
	                // The drop point is offset by the grab offset, so the card's anchor is tested
	                // rather than the finger position.
	                findSlotAt(startX + game.dragOffsetX, startY + game.dragOffsetY);
	            }
	        }
	    }

	    // release
	    item = inputHandler.queue.items[inputHandler.touchIndex];
	    if (item.isSelected) {
	        item.isSelected = false;
	        if (boardBusy == true) return 0;
	        float dX = item.originX;
	        float dY = item.originY;
	        int col;

	        // When nothing is held and the stock has not been dealt, a tap that is not on column 1
	        // or above may toggle the drawer. This happens only if no move was made, the game is
	        // not over, and undo mode is off.
	        if (game.selectedPile <= -1 && game.stockDealt == false) {

	            // Nothing picked up: test the columns, else toggle the drawer.
	            col = hitTestColumns(dX, dY, false);

	            if (game.moveMade == false && game.gameOver == false && col < 1 && this.hasUndo == false) {
	                float endY = inputHandler.queue.items[inputHandler.touchIndex].endY;

	                // The drawer toggles only when the release is within a vertical band. In
	                // landscape the band is fixed. In portrait it scales with layoutScale. A
	                // collapsed drawer lowers the lower limit by 80 units scaled by its size.
	                float limitY = isLandscape ? 400.0f : 320.0f * layoutScale;
	                if (game.leftMover.expanded == false) {
	                    limitY -= 80.0f * game.leftMover.scale;
	                }
	                float topLimit = isLandscape ? -100.0f : (-30.0f * layoutScale);

	                if (endY < limitY && endY > topLimit) {
	                    game.leftMover.expanded = !game.leftMover.expanded;
	                }
	            }

	            game.moveMade = false;
	            game.gameOver = false;

	        } else {

	            result = game.onTouch(dX, dY, 2);

	            // A result of 1 from the release in classic mode starts an auto move and records
	            // the left pile count. When GameFlags is enabled, it also resets scrolling.
	            if (result == 1) {
	                if (game.classicMode == true) {
	                    if (GameFlags.enabled == true) {
	                        scrollOffset = 0.0f;
	                        scrollVelocity = 0.0f;
	                    }
	                    autoMove = true;
	                    prevStat = game.leftPiles.count;
	                }
	            }

	            game.moveMade = false;
	            game.gameOver = false;
	            col = 0;
	        }

	        // Any release except one on column 1 clears both auto play and undo mode.
	        if (col != 1) {
	            this.autoPlay = false;
	            this.hasUndo = false;
	        }
	    }

	    return result;
	}
}
