package com.jaltebex.spidersolitaire;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import h2.MusicPlayer;
import h2.SpriteBatch;

import i2.Scene;

import app.effects.Animator;
import app.effects.AssetManager;
import app.effects.Burst;
import app.effects.ColumnTextures;

import app.ui.DeckLabels;
import app.ui.EventRouter;
import app.ui.FadingLabel;
import app.ui.GameFlags;
import app.ui.OptionsMenu;
import app.ui.Slot;

public class BoardView extends Scene implements View.OnTouchListener, GestureDetector.OnGestureListener {
	SpriteBatch spriteBatch;
	MusicPlayer musicPlayer;
	EventRouter inputHandler;
	private Burst animator;
	
	GestureDetector gestureDetector;
	
	public final Animator atlas;
	public final ColumnTextures dragState;
	SpiderGame game;
	public boolean debugMode = false;
	
	public static float bigScale;
	public static float layoutScale;
	public static boolean isLandscape;
	private float centerX;
	private float centerY;
	
	public float cameraOffset;
	public float dragX;
	public float dragY;
	public OptionsMenu boardLayout;
	public DeckLabels columnSet;
	public FadingLabel messageBox;
	
	public float flingVelocityX;
	public float flingVelocityY;
	public int selectedIndex;
	
	public boolean animatingDeal = false;
	private float bounceOffset = 0;
	private float[] cardOffsets;
	private float columnSpacing, gap;
	private float animTime = 0;
	public float animPhase;
	
	public boolean gameWon = false;
	public int gameMode;
	public boolean classicRules;
	public int moveCount;
	public int dealCountdown;
	public int dealMode;
	public int currentGame = 0;
	
	private boolean animating2 = false;
	private boolean animRemove2, animRemove;
	public boolean dragPending;
	private boolean longPress = false;
	private int frameMode = 0;
	public boolean autoPlay;
	public boolean autoCollect;
	public boolean hasMoved = false;
	public float lastDealX;
	public float lastDealY;
	public boolean menuRequested = false;
	public boolean isPaused = false;
	public float dragX2 = 0;
	public float dragY2 = 0;
	public int hintCount;
	public boolean canUndo = false;
	public boolean hasUndo;
	public float deltaTime;
	public float elapsedTime;
	public short frameDelay;
	public boolean autoMove;
	public boolean autoMove2;
	public float dropLimitA;
	public float dropLimitB;
	private boolean flipPending;
	public boolean bonusApplied = false;
	
	public void onUpdate() {
		processTouches();
		if (GameFlags.enabled && animPhase > 3.5f) {
			setMode(0);
			GameFlags.enabled = false;
		}
		updateTimers();
		game.update(deltaTime);
		if (game.classicMode) {
			game.leftPiles.animation.update(deltaTime);
			game.rightPiles.animation.update(deltaTime);
		}
		game.leftMover.update(deltaTime);
		updateAnimation(deltaTime);
		// Pending flips are flushed last, after all movers and animations have advanced for this
		// frame.
		flushPendingFlips();
	}
	
	public void processTouchEvents() {
		game.leftMover.update(deltaTime);
		Slot[] slots = inputHandler.slotPool.slots;
		int idx = inputHandler.index;
		if (slots[idx].pressed) {
			slots[idx].pressed = false;
			float x = slots[idx].touchX;
			float y = slots[idx].touchY;
			// Presses inside the band marginY ± marginX start a list drag. Every other press goes
			// to the column hit test.
			if (y < boardLayout.marginY + boardLayout.marginX && y > boardLayout.marginY - boardLayout.marginX) {
				flingVelocityY = 0;
				boardLayout.expanded = true;
				boardLayout.visible = false;
				dragLayout(x, y, true);
			} else
				hitTestColumns(x, y, true);
		}
		if (slots[idx].moved) {
			slots[idx].moved = false;
			if (boardLayout.expanded) {
				float dy = slots[idx].lastY - slots[idx].touchY;
				// A drag of more than 5 units marks this as a scroll, so the release that follows
				// will not act as a tap on the list.
				if (Math.abs(dy) > 5)
					boardLayout.visible = true;
				// The offset is rebuilt from originY, the value saved at press time, plus the
				// total drag. It is not accumulated per move event.
				boardLayout.originX = boardLayout.originY + dy;
			}
		}
		if (slots[idx].released) {
			slots[idx].released = false;
			float x = slots[idx].touchX;
			float y = slots[idx].touchY;
			if (boardLayout.expanded) {
				boardLayout.expanded = false;
				// Releasing commits the dragged offset as the new base for the next drag.
				boardLayout.originY = boardLayout.originX;
				if (!boardLayout.visible)
					dragLayout(x, y, false);
				boardLayout.visible = false;
			} else
				flingVelocityY = 0;
			// Only a result of 1 from the hit test keeps hasUndo set. Every other release clears
			// it.
			if (hitTestColumns(x, y, false) != 1)
				hasUndo = false;
		}
		// Ease the list back inside its bounds and let the fling decay
		if (!boardLayout.expanded) {
			// Out-of-range offsets are pulled back by deltaTime*25 of the overshoot each frame,
			// about 40% per frame at 60 fps. The upper limit treats each row as 70 units beyond
			// the stepY rows that fit.
			if (boardLayout.originX < 0)
				boardLayout.originX += (-boardLayout.originX * deltaTime * 25);
			else
				if (boardLayout.slotCount < boardLayout.stepY)
					boardLayout.originX += (-boardLayout.originX * deltaTime * 25);
				else
					if (boardLayout.originX > (boardLayout.slotCount - boardLayout.stepY) * 70)
						boardLayout.originX += (((boardLayout.slotCount - boardLayout.stepY) * 70 - boardLayout.originX)
								* deltaTime * 25);
			// With the 0.92 decay, a capped fling of 23 moves the list about 15 units on the first
			// frame and falls below 1 unit after roughly 35 frames.
			flingVelocityY *= 0.92f;
			boardLayout.originY = boardLayout.originX -= (flingVelocityY / 1.5f);
		}
		if (longPress)
			processTouchUp();
	}
	
	public void processSwipeInput() {
		game.leftMover.update(deltaTime);
		if (animatingDeal) {
			Slot[] slots = inputHandler.slotPool.slots;
			// The reset button returns early, so the help button is not also checked on the same
			// frame. Reset itself still closes help through toggleHelp.
			int idx = inputHandler.resetIndex;
			if (slots[idx].released) {
				slots[idx].released = false;
				if (GameActivity.saveData.effectSound)
					AssetManager.clickSound.play(0.35f);
				messageBox.start(0.0f, 1.2f, activity.getResources().getString(R.string.strReset));
				resetStats(columnSet.visibleCount);
				updateStatus();
				toggleHelp();
				bonusApplied = true;
				return;
			}
			idx = inputHandler.helpIndex;
			if (slots[idx].released) {
				slots[idx].released = false;
				if (GameActivity.saveData.effectSound)
					AssetManager.clickSound.play(0.35f);
				toggleHelp();
				return;
			}
		} else {
			Slot[] slots = inputHandler.slotPool.slots;
			int idx = inputHandler.index;
			if (slots[idx].pressed) {
				slots[idx].pressed = false;
				float x = slots[idx].touchX;
				float y = slots[idx].touchY;
				if (y < columnSet.originY + columnSet.originX && y > columnSet.originY - columnSet.originX) {
					boolean dragged = true;
					// In portrait, presses more than 300 units from the centre page selectedIndex
					// instead of dragging. The index stays within 0 to 1.
					if (!isLandscape && !(x < 300 && x > -300)) {
						if (x > 0) {
							if (columnSet.selectedIndex < 1) {
								if (GameActivity.saveData.effectSound)
									AssetManager.clickSound.play(0.35f);
								columnSet.lift = 0;
								columnSet.selectedIndex++;
							}
						} else if (x < 0)
							if (columnSet.selectedIndex > 0) {
								if (GameActivity.saveData.effectSound)
									AssetManager.clickSound.play(0.35f);
								columnSet.lift = 0;
								columnSet.selectedIndex--;
							}
						dragged = false;
					}
					if (dragged) {
						flingVelocityY = 0;
						columnSet.dragging = true;
						columnSet.selected = false;
						dragColumns(x, y, true);
					}
				} else
					if (y < -(columnSet.originY + columnSet.originX) && isLandscape) {
						if (x > 100 * layoutScale) {
							if (columnSet.selectedIndex < 1) {
								if (GameActivity.saveData.effectSound)
									AssetManager.clickSound.play(0.35f);
								columnSet.lift = 0;
								columnSet.selectedIndex++;
							}
						} else if (x < -100 * layoutScale) {
							if (columnSet.selectedIndex > 0) {
								if (GameActivity.saveData.effectSound)
									AssetManager.clickSound.play(0.35f);
								columnSet.lift = 0;
								columnSet.selectedIndex--;
							}
						}
					} else
						hitTestColumns(x, y, true);
			}
			if (slots[idx].moved) {
				slots[idx].moved = false;
				if (columnSet.dragging) {
					float dy = slots[idx].lastY - slots[idx].touchY;
					if (Math.abs(dy) > 5)
						columnSet.selected = true;
					// The same base-plus-total-drag rule as the list above, applied to
					// columnSet.lift and baseX.
					columnSet.lift = columnSet.baseX + dy;
				}
			}
			if (slots[idx].released) {
				slots[idx].released = false;
				float x = slots[idx].touchX;
				float y = slots[idx].touchY;
				if (columnSet.dragging) {
					columnSet.dragging = false;
					columnSet.baseX = columnSet.lift;
					if (!columnSet.selected)
						dragColumns(x, y, false);
					columnSet.selected = false;
				} else
					flingVelocityY = 0;
				hitTestColumns(x, y, false);
			}
			if (!columnSet.dragging) {
				if (columnSet.lift < 0)
					columnSet.lift += (-columnSet.lift * deltaTime * 25);
				else
					if (columnSet.total < columnSet.spacing)
						columnSet.lift += (-columnSet.lift * deltaTime * 25);
					else
						if (columnSet.lift > (columnSet.total - columnSet.spacing) * 70)
							columnSet.lift += (((columnSet.total - columnSet.spacing) * 70 - columnSet.lift) * deltaTime * 25);
				flingVelocityY *= 0.92f;
				columnSet.baseX = columnSet.lift -= (flingVelocityY / 1.5f);
			}
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// X velocity is capped at ±1500 and Y velocity at ±23, because Y is subtracted from the
		// scroll offset every frame (divided by 1.5) and would otherwise jump the list.
		if (velocityX > 1500)
			velocityX = 1500;
		else
			if (velocityX < -1500)
				velocityX = -1500;
		if (velocityY > 23)
			velocityY = 23;
		else
			if (velocityY < -23)
				velocityY = -23;
		flingVelocityX = velocityX;
		flingVelocityY = velocityY;
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector is created lazily on the first touch because it needs the activity's
		// context.
		if (gestureDetector == null)
			gestureDetector = new GestureDetector(activity.getApplicationContext(), this);
		// Flings are only detected in modes 5 to 7, so flingVelocity stays at its last value in
		// the other modes.
		if (gameMode == 5 || gameMode == 6 || gameMode == 7)
			gestureDetector.onTouchEvent(event);
		// Until the slot pool exists, touches are not consumed at all.
		if (inputHandler.slotPool == null)
			return false;
		int w = graphics.width(), h = graphics.height();
		// Touch positions are mapped to a centred board 800 units across its shorter side
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				float inputX, inputY;
				if (isLandscape) {
					// Landscape maps the short side (height) to 800 units and centres x. For
					// example, at 1920x1080, x=960 gives 960*800/1080 - 1920*400/1080 = 0.
					inputX = (event.getX() * 800) / h - (w * 400) / (float) h;
					inputY = (event.getY() * 800) / (float) h - 400;
				} else {
					// Portrait uses the width as the short side, so x runs from -400 to 400 and y
					// is centred by the h*400/w term.
					inputX = (event.getX() * 800) / w - 400;
					inputY = (event.getY() * 800) / (float) w - (h * 400) / (float) w;
				}
				inputHandler.slotPool.onDown(inputX, inputY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if (isLandscape) {
					inputX = (event.getX() * 800) / h - (w * 400) / (float) h;
					inputY = (event.getY() * 800) / (float) h - 400;
				} else {
					inputX = (event.getX() * 800) / w - 400;
					inputY = (event.getY() * 800) / (float) w - (h * 400) / (float) w;
				}
				inputHandler.slotPool.onUp(inputX, inputY);
				break;
			case MotionEvent.ACTION_MOVE:
				if (isLandscape) {
					inputX = (event.getX() * 800) / h - (w * 400) / (float) h;
					inputY = (event.getY() * 800) / (float) h - 400;
				} else {
					inputX = (event.getX() * 800) / w - 400;
					inputY = (event.getY() * 800) / (float) w - (h * 400) / (float) w;
				}
				inputHandler.slotPool.onMove(inputX, inputY);
				break;
		}
		return true;
	}
	
	public void handleDealTap() {
		game.update(deltaTime);
		game.leftMover.update(deltaTime);
		int idx = inputHandler.index;
		// A tap left of centre counts dealCountdown down and a tap right of it counts up, so the
		// value stays between 0 and 5.
		if (inputHandler.slotPool.slots[idx].released) {
			inputHandler.slotPool.slots[idx].released = false;
			if (inputHandler.slotPool.slots[idx].touchX < 0) {
				// A left tap while at 4 starts the game instead of decrementing.
				if (dealCountdown == 4) {
					hasUndo = false;
					if (game.historyCount > -1) {
						if (GameActivity.saveData.effectSound)
							AssetManager.clickSound.play(0.35f);
						startGame(false, moveCount);
					} else {
						// When historyCount is -1, a deal is applied with suitCount and stockCount
						// both forced to 1.
						game.suitCount = game.stockCount = 1;
						applyMove(false, randomValueS(), true);
						triggerAction(1);
					}
					return;
				} else
					if (dealCountdown > 0) {
						if (GameActivity.saveData.effectSound)
							AssetManager.clickSound.play(0.35f);
						dealCountdown--;
					}
				hasUndo = false;
			} else {
				if (dealCountdown < 5) {
					if (GameActivity.saveData.effectSound)
						AssetManager.clickSound.play(0.35f);
					dealCountdown++;
					// Reaching 4 turns on hasUndo. This switches the hit test from slots 0 to 4
					// over to slots 5 to 7.
					if (dealCountdown == 4) {
						game.leftMover.pending = false;
						hasUndo = true;
					}
				}
				// Reaching 5 starts the game right away. setupDeal is skipped because of the
				// return.
				if (dealCountdown == 5) {
					hasUndo = false;
					if (game.historyCount > -1) {
						startGame(false, moveCount);
					} else {
						game.suitCount = game.stockCount = 1;
						applyMove(false, randomValueS(), true);
						triggerAction(1);
					}
					return;
				}
			}
			game.setupDeal(dealCountdown);
		}
	}
	
	public void handleButtonTaps() {
		// Win and hints are checked with else-if, so at most one of them is handled per frame.
		if (inputHandler.slotPool.slots[inputHandler.winIndex].released) {
			inputHandler.slotPool.slots[inputHandler.winIndex].released = false;
			if (GameActivity.saveData.effectSound)
				AssetManager.clickSound.play(0.35f);
			gameWon = true;
		} else
			if (inputHandler.slotPool.slots[inputHandler.hintsIndex].released) {
				inputHandler.slotPool.slots[inputHandler.hintsIndex].released = false;
				if (GameActivity.saveData.effectSound)
					AssetManager.clickSound.play(0.35f);
				toggleHints();
			}
	}		
	
	public void drawBackground() {
		int bg = GameActivity.saveData.background;
		// Background values 0 and 1 draw from the first texture and higher values from the second.
		// The value also indexes boardRegions.
		if (bg <= 1)
			spriteBatch.begin(AssetManager.boardTexture);
		else
			spriteBatch.begin(AssetManager.boardTexture2);
		graphics.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// Portrait rotates the board by 90 degrees, so the same landscape art fills the screen.
		spriteBatch.drawRotated(0.0f, 0.0f, bigScale, bigScale, isLandscape ? 0.0f : 90.0f, AssetManager.boardRegions[bg]);
		spriteBatch.end();
	}
	
	public void drawBoardFrame() {
		// In portrait, the frame moves up by 30*layoutScale. hitTestColumns applies the same shift
		// to slots 5 to 7.
		float groupY = isLandscape ? 0 : -30 * layoutScale;
		spriteBatch.begin(AssetManager.uiTexture);
		spriteBatch.draw(0.0f, groupY, 30.0f, 30.0f, AssetManager.checkmarkOff);
		spriteBatch.draw(0.0f, groupY - 152.0f, 30.0f, 1.0f, AssetManager.checkmarkOff);
		spriteBatch.draw(-152.0f, groupY, 1.0f, 30.0f, AssetManager.checkmarkOff);
		spriteBatch.draw(0.0f, 152.0f + groupY, 30.0f, 1.0f, AssetManager.checkmarkOff);
		spriteBatch.draw(152.0f, groupY, 1.0f, 30.0f, AssetManager.checkmarkOff);
		spriteBatch.draw(-152.0f, groupY - 152.0f, 1.0f, 1.0f, AssetManager.panelMarkC);
		spriteBatch.draw(152.0f, groupY - 152.0f, -1.0f, 1.0f, AssetManager.panelMarkC);
		spriteBatch.draw(-152.0f, groupY + 152.0f, 1.0f, -1.0f, AssetManager.panelMarkC);
		spriteBatch.draw(152.0f, groupY + 152.0f, -1.0f, -1.0f, AssetManager.panelMarkC);
		spriteBatch.draw(150.0f, groupY - 150.0f, 0.9f, 0.9f, AssetManager.newGameButton);
		spriteBatch.draw(150.0f, groupY - 150.0f, 0.6f, 0.6f, AssetManager.numberRegions[3]);
		spriteBatch.end();
		if (frameMode == 0) {
			spriteBatch.begin(AssetManager.cardsTexture);
			for (int i = 0; i < 3; i++)
				spriteBatch.draw((i - 1.5f) * 100 + 50, groupY, 0.784f, 0.73499995f, AssetManager.cardBackRegions[i]);
			spriteBatch.end();
			spriteBatch.begin(AssetManager.uiTexture);
			// The marker x uses the same formula as the card backs above, so cardBack values 0, 1
			// and 2 give -100, 0 and 100.
			spriteBatch.draw((GameActivity.saveData.cardBack - 1.5f) * 100 + 50, groupY - 65.0f, 0.5f, 0.5f, AssetManager.numberRegions[4]);
			spriteBatch.end();
		} else
			if (frameMode == 2) {
				spriteBatch.begin(AssetManager.boardTexture);
				for (int i = 0; i < 2; i++)
					spriteBatch.draw(i * 60 + (i - 1) * 60, groupY - 60.0f, 0.5f, 0.5f, AssetManager.boardCornerRegions[i]);
				spriteBatch.end();
				spriteBatch.begin(AssetManager.boardTexture2);
				for (int i = 0; i < 2; i++)
					spriteBatch.draw(i * 60 + (i - 1) * 60, groupY + 60.0f, 0.5f, 0.5f, AssetManager.boardCornerRegions[2 + i]);
				spriteBatch.end();
			}
	}
	
	/**
	 * Returns 0 when nothing fired, otherwise 1 or 2. An action happens only if the press and the
	 * release land on the same slot, because the press sets flagC and the release checks it.
	 */
	public int hitTestColumns(float x, float y, boolean press) {
		int flag = 0;
		for (int i = 0; i < 8; i++) {
			float columnX = game.leftMover.slots[i].x;
			float columnY = game.leftMover.slots[i].y;
			// Slots 0 to 4 are 64-unit squares hit only while hasUndo is off. Slots 5 to 7 are
			// 300x100 areas hit only while hasUndo is on and the game is not classic.
			if (i < 5) {
				if (!hasUndo)
					if (x >= columnX - 32 && x <= columnX + 32 && y >= columnY - 32 && y <= columnY + 32) {
						if (press)
							game.leftMover.slots[i].flagC = true;
						else {
							if (i == 2) {
								if (game.leftMover.slots[i].flagC) {
									if (GameActivity.saveData.effectSound)
										AssetManager.clickSound.play(0.35f);
									// In modes 5 to 7 this slot triggers action 2 or 1 depending
									// on dealMode. In other modes it swaps animations instead.
									if (gameMode == 5 || gameMode == 6 || gameMode == 7) {
										if (dealMode == 2)
											triggerAction(2);
										else
											triggerAction(1);
										flag = 2;
									} else {
										if (hasUndo)
											flag = 2;
										else
											flag = 1;
										swapAnimations();
									}
								} else
									flag = 2;
							} else
								if (i == 4) {
									if (game.leftMover.slots[i].flagC)
										if (gameMode == 2 || gameMode == 1)
											openMenu();
										else
											if (gameMode == 5) {
												if (GameActivity.saveData.effectSound)
													AssetManager.clickSound.play(0.35f);
												menuRequested = true;
											}
									flag = 2;
								} else
									if (i == 1) {
										if (game.leftMover.slots[i].flagC) {
											if (GameActivity.saveData.effectSound)
												AssetManager.clickSound.play(0.35f);
											triggerAction(5);
										}
										flag = 2;
									} else
										if (i == 0) {
											if (game.leftMover.slots[i].flagC) {
												if (GameActivity.saveData.effectSound)
													AssetManager.clickSound.play(0.35f);
												triggerAction(6);
											}
											flag = 2;
										}
						}
					}
			} else
				if (hasUndo && !game.classicMode) {
					float offsetY = isLandscape ? 0 : -30 * layoutScale;
					if (x >= columnX - 150 && x <= columnX + 150 && y >= columnY - 50 + offsetY && y < columnY + 50 + offsetY) {
						if (press)
							game.leftMover.slots[i].flagC = true;
						else {
							if (i == 5) {
								if (game.leftMover.slots[i].flagC) {
									// The first tap sets autoPlay when no suits are saved. While
									// autoPlay is set, slots 5 to 7 choose 1, 2 or 4 for moveLimit
									// or startNewGame.
									if (!autoPlay) {
										if (GameActivity.saveData.suits != 0) {
											if (game.moveCount > 0) {
												if (gameMode == 1) {
													if (GameActivity.saveData.effectSound)
														AssetManager.clickSound.play(0.35f);
													game.pendingCount = 0;
													game.moveLimit = GameActivity.saveData.suits;
													toggleLog();
												}
											} else
												startNewGame(0, false, GameActivity.saveData.suits);
											flag = 2;
										} else {
											flag = 1;
											game.pendingCount = 0;
											autoPlay = true;
											if (GameActivity.saveData.effectSound)
												AssetManager.clickSound.play(0.35f);
										}
									} else {
										if (game.moveCount > 0) {
											if (GameActivity.saveData.effectSound)
												AssetManager.clickSound.play(0.35f);
											game.moveLimit = 1;
											toggleLog();
										} else
											startNewGame(game.pendingCount, false, 1);
										autoPlay = false;
										flag = 2;
									}
								} else
									flag = 2;
							} else
								if (i == 6) {
									if (game.leftMover.slots[i].flagC) {
										if (GameActivity.saveData.effectSound)
											AssetManager.clickSound.play(0.35f);
										if (autoPlay) {
											if (game.moveCount > 0) {
												game.moveLimit = 2;
												toggleLog();
											} else
												startNewGame(game.pendingCount, false, 2);
											autoPlay = false;
										} else
											triggerAction(7);
										flag = 2;
									}
								} else
									if (i == 7) {
										if (game.leftMover.slots[i].flagC) {
											if (!autoPlay) {
												if (gameMode == 1) {
													if (GameActivity.saveData.effectSound)
														AssetManager.clickSound.play(0.35f);
													toggleScores();
												}
											} else {
												if (game.moveCount > 0) {
													if (GameActivity.saveData.effectSound)
														AssetManager.clickSound.play(0.35f);
													game.moveLimit = 4;
													toggleLog();
												} else
													startNewGame(game.pendingCount, false, 4);
												autoPlay = false;
											}
										}
										flag = 2;
									}
							// Any release on slots 5 to 7 ends undo mode unless autoPlay is
							// active.
							if (!autoPlay)
								hasUndo = false;
						}
					}
				}
			// Every release clears all press flags, so a press that ends elsewhere cannot fire
			// later.
			if (!press)
				game.leftMover.slots[i].flagC = false;
		}
		return flag;
	}
}
