package com.jaltebex.spidersolitaire;

import android.view.GestureDetector;
import android.view.View;

import graphics.MusicPlayer;
import graphics.SpriteBatch;
import graphics.TextRenderer;

import scene.Scene;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import app.effects.Animator;
import model.Button;
import app.effects.Card;
import model.Effects;
import app.effects.MoveHistory;
import model.Sounds;
import app.effects.Table;

import app.ui.GameFlags;
import screens.InputState;
import screens.LevelList;
import screens.MessageBox;
import screens.OptionsScreen;
import screens.Overlay;
import screens.Pointer;
import screens.StageScreen;

public class BoardView extends Scene implements View.OnTouchListener, GestureDetector.OnGestureListener {
    public static boolean isLandscape;
    public static float cardScale;
    public static float layoutScale;
    public float scrollAnchor;
    public float flingVelocity;
    public float pullProgress;
    private boolean paused;
    private int touchCount;
    private int activePointerId;
    public int playMode;
    public boolean menuOpen;
    public int dealSeed;
    public int dealNumber;
    public boolean ready;
    public float frameDelta;
    public int screen;
    public float elapsed;
    public float tickTimer;
    public float tickInterval;
    public float roundTime;
    public float roundsLeft;
    public float dealProgress;
    public float roundLength;
    public float dealDelay;
    public float roundTicks;
    public int targetScore;
    public short timerValue;
    public boolean introShown;
    public boolean counting;
    public boolean leftResult;
    public boolean levelPressed;
    public boolean hintShown;
    public boolean autoPlay;
    private float touchStartX;
    public boolean tutorialShown;
    private float touchStartY;
    public boolean rated;
    private float lastTouchX;
    public boolean promptShown;
    private float lastTouchY;
    private boolean scrolling;
    private boolean flinging;
    private float scrollSpeed;
    public boolean pullTriggered;
    public boolean pullAnimating;
    public boolean firstFrame = true;
    public boolean introPlaying = false;
    private float bounceOffset = 0.0F;
    private float bounceTime = 0.0F;
    private float bounceCount = 0.0F;
    private boolean bounceReturning = false;
    public int selection = 0;
    private boolean pulling = false;
    private int dialogType = 0;
    public boolean promptPending = false;
    public int pendingState = 0;
    public boolean dealing = false;
    public float countTime = 0.0F;
    public float countValue = 0.0F;
    public boolean hintVisible = false;
    public boolean menuVisible = false;
    private float zoom = 1.0F;
    private boolean zoomed = false;
    public boolean resultShown = false;
    public boolean levelTapped = false;
    public boolean dialogClosed = false;
    public float totalTime = 0.0F;
    SpriteBatch spriteBatch;
    MusicPlayer musicPlayer;
    GameModel game;
    public OptionsScreen options;
    InputState input;
    Overlay overlay;
    public final Animator animator;
    public LevelList levelList;
    public StageScreen stageScreen;
    private float[] columnOffsets;
    private float[] columnAlphas;
    private Button dragButton;
    public final Effects effects;
    public MessageBox messageBox;
    private final Button[] toolbarButtons;
    StringBuffer textBuffer;
    TextRenderer textRenderer;

    public void handleOptionsTouch(float x, float y, boolean down) {
        OptionsScreen options = this.options;
        // Rows scroll together, and this shifts every button's y by the same amount.
        float offsetY = -options.scroll + options.offset;
        float width = 40.0F;
        // The width is not reset per row. From the first wide row onward, every later row keeps
        // the wide width, and rows before it use 40.
        for (int index = 0; index < 25; index++) {
            Button[] buttons = this.options.buttons;
            float buttonX = buttons[index].x;
            float buttonY = buttons[index].y + offsetY;
            // rows 7, 11, 14, 18 and 21 take no touches
            if (index != 7 && index != 11 && index != 14 && index != 18 && index != 21) {
                if (index == 0 || index == 2 || index == 15 || index == 16 || index == 17 || index == 19 || index == 20
                        || index == 22 || index == 23 || index == 24) {
                    width = isLandscape ? layoutScale * 460.0F : 600.0F;
                }
                // The hit box reaches width + 10 to the left of the button's x and 10 to the
                // right, and 32 above and below its y.
                if (x >= buttonX - width - 10.0F && x <= buttonX + 10.0F && y >= buttonY - 32.0F && y <= buttonY + 32.0F) {
                    if (down) {
                        buttons[index].pressed = true;
                    } else if (buttons[index].pressed) {
                        onOptionSelected(index);
                    }
                }
            }
            // Each release clears every row, so an option fires only when press and release both
            // land on the same row.
            if (!down) {
                this.options.buttons[index].pressed = false;
            }
        }
    }

    @Override
    public void update(float delta) {
        // Game logic uses a step capped at 0.019 s so a long frame cannot jump animations. elapsed
        // and totalTime still add the real delta.
        frameDelta = delta;
        if (delta > 0.019F) {
            frameDelta = 0.019F;
        }
        elapsed += delta;
        GL10 gl = Renderer.getGl();
        // 16640 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT. The clear colour set next takes
        // effect from the following frame's clear.
        gl.glClear(16640);
        gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        switch (screen) {
            case 0:
                updateTitle();
                drawTitle();
                break;
            case 1:
            case 2:
                updateLoading();
                drawLoading();
                break;
            case 3:
                updatePlaying();
                drawPlaying();
                break;
            case 4:
                updateResult();
                drawResult();
                break;
            case 5:
                updateLevelList();
                drawLevelList();
                break;
            case 6:
                updateOptions();
                drawOptions();
                break;
            case 7:
                updateStages();
                drawStages();
                break;
            case 8:
                updateHelp();
                drawHelp();
                break;
            default:
                break;
        }
        // The message box updates and draws after the screen, so it is drawn on top of any screen.
        if (messageBox.visible) {
            updateMessage();
            drawMessage();
        }
        GameModel current = game;
        int moves = current.moveCount;
        // A negative move count makes the offset dip toward -25, turn at -17, then ease back past
        // 0. Bounce counts 0 and 1 give two dips, then a 2 second rest before repeating.
        if (moves < 0) {
            float step = frameDelta;
            bounceTime += step;
            float count = bounceCount;
            if (count <= 1.0F) {
                if (!bounceReturning) {
                    float offset = bounceOffset;
                    if ((bounceOffset = offset + (-25.0F - offset) * step * 7.0F) <= -17.0F) {
                        bounceReturning = true;
                    }
                } else {
                    float offset = bounceOffset;
                    if ((bounceOffset = offset + (10.0F - offset) * step * 3.0F) >= 0.0F) {
                        bounceReturning = false;
                        bounceOffset = 0.0F;
                        bounceTime = 0.0F;
                        bounceCount = count + 1.0F;
                    }
                }
            } else if (bounceTime > 2.0F) {
                bounceCount = 0.0F;
            }
        }
        if (current.active) {
            current.update(frameDelta, screen);
            if (playMode >= 2 && playMode <= 5 && game.timedMode) {
                onBoardCleared();
                showResult();
            }
        }
        // Rival ticks run only in play modes 2 to 5 while the rival is still below the target
        // score.
        if (playMode >= 2 && playMode <= 5 && GameFlags.active) {
            int target = this.targetScore;
            if (target > 0) {
                float step = frameDelta;
                roundTime += step;
                if (game.rivalScore.points < target) {
                    float timer = tickTimer;
                    // The timer waits tickInterval + 1 seconds between ticks.
                    if (timer < tickInterval + 1.0F) {
                        tickTimer = timer + step;
                    } else {
                        tickTimer = 0.0F;
                        Random random = GameActivity.random;
                        int experience = GameActivity.profile.getExperience();
                        // Experience above 9000 gives 1 to 2 seconds and above 8500 adds 1 instead
                        // of 2. For example, 9100 experience yields nextInt(2) + 1, so 1 or 2.
                        tickInterval = random.nextInt(experience / 10 > 900 ? 2 : 4)
                                + (GameActivity.profile.getExperience() / 10 > 850 ? 1 : 2);
                        // A round ends after roundLength + 11 ticks. It gives 100 timer back, uses
                        // up one round and draws the next length: 0 to 5 once two or fewer rounds
                        // remain, else 0 to 9.
                        if (roundTicks > this.roundLength + 11.0F) {
                            timerValue += 100;
                            float left = roundsLeft -= 1.0F;
                            roundTicks = 0.0F;
                            this.roundLength = random.nextInt(!(left > 2.0F) ? 6 : 10);
                        }
                        short value = --timerValue;
                        roundTicks += 1.0F;
                        setTimer(value);
                        // When rounds run out, a timed game not already on screen 4 ends. outcome
                        // 0 (rival at least equal) passes 2 to endRound, otherwise 0.
                        if (roundsLeft <= 0.0F) {
                            if (playMode >= 2 && playMode <= 5) {
                                GameModel model = game;
                                if (model.timedMode && screen != 4) {
                                    int outcome = model.rivalScore.points >= model.score.points ? 0 : 1;
                                    tickTimer = 0.0F;
                                    endRound(outcome == 0 ? 2 : 0);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (counting) {
            countTime += frameDelta;
        }
        totalTime += delta;
    }

    public void restartGame() {
        if (!game.timedMode) {
            resetBoard();
        }
        // Deal timers are zeroed and the deal phase set before the state change and startGame, so
        // the new deal starts from phase 1.
        dealDelay = 0.0F;
        dealProgress = 0.0F;
        dealNumber = pickDeal(dealSeed);
        game.dealPhase = 1;
        setState(2);
        startGame(true, dealNumber);
    }

    public void handleStageTouch(float x, float y, boolean down) {
        // Stage rows use the wide width, 460 scaled in landscape or 600 in portrait.
        float width = isLandscape ? layoutScale * 460.0F : 600.0F;
        StageScreen stages = stageScreen;
        float offsetY = -stages.scroll + stages.offset;
        for (int index = 0; index < 36; index++) {
            Button[] buttons = stageScreen.buttons;
            float buttonX = buttons[index].x;
            float buttonY = buttons[index].y + offsetY;
            // only the first button of each group of twelve is a stage entry
            if ((index == 0 || index == 12 || index == 24) && x >= buttonX - width - 10.0F && x <= buttonX + 10.0F
                    && y >= buttonY - 32.0F && y <= buttonY + 32.0F) {
                if (down) {
                    buttons[index].pressed = true;
                } else if (buttons[index].pressed) {
                    if (GameActivity.profile.soundEnabled) {
                        Sounds.tap.play(0.35F);
                    }
                    StageScreen current = stageScreen;
                    // Each page holds three stages. On page 2, button 12 selects stage 1 + 6 = 7.
                    int stage = current.selectedStage = index / 12 + current.page * 3;
                    current.selectedButton = index;
                    // A stage opens only after more than two wins, that is at least three.
                    if (GameActivity.profile.getStageWins(stage) > 2) {
                        openStage();
                    } else {
                        messageBox.show(0.0F, 1.7F,
                                context.getResources().getString(R.string.strthreewins));
                    }
                }
            }
            if (!down) {
                stageScreen.buttons[index].pressed = false;
            }
        }
    }

    @Override
    public void onSurfaceCreated() {
        // The sprite batch projection must match the orientation before textures load.
        if (isLandscape) {
            spriteBatch.setupLandscape();
        } else {
            spriteBatch.setupPortrait();
        }
        // 3553 is GL_TEXTURE_2D and 3042 is GL_BLEND. Blend (1, 771) is ONE, ONE_MINUS_SRC_ALPHA,
        // which expects premultiplied alpha.
        Renderer.getGl().glEnable(3553);
        Renderer.getGl().glEnable(3042);
        Renderer.getGl().glBlendFunc(1, 771);
        loadTextures();
    }

    public void undoMove() {
        if (game.moveCount > 0) {
            if (GameActivity.profile.soundEnabled) {
                Sounds.undo.play(1.0F);
            }
            prepareUndo(game.timedMode);
            int lastMove = game.table.lastMoveTarget;
            // The last move target packs row and column in base 39, so 40 gives column 1, row 1.
            // Columns 1 to 10 map to table column slot column - 1.
            int column = lastMove % 39;
            int row = lastMove / 39;
            int step = 0;
            GameModel model;
            int count;
            // Undo works by replaying every recorded move except the last from the start, then
            // placing the cards of the last move back by hand. The loop reads game afresh on each
            // pass because applyMove may change the model.
            while (true) {
                model = game;
                count = model.moveCount;
                if (step >= count) {
                    break;
                }
                MoveHistory history = model.history;
                byte fromColumn = history.fromColumns[step];
                byte fromRow = history.fromRows[step];
                if (step < count - 1) {
                    // Restoring is switched on only for the final replayed move and is cleared
                    // after the loop, so only that replay runs in restoring mode.
                    if (step == count - 2) {
                        model.table.restoring = true;
                    }
                    model.applyMove(fromColumn, fromRow, 0);
                    GameModel replayed = game;
                    MoveHistory replayedHistory = replayed.history;
                    replayed.lastRevealed = replayedHistory.revealed[step] == 1;
                    replayed.lastValue = replayedHistory.counts[step];
                    // Mode 2 applies the revealed flag and count from the history for this step,
                    // so both must be set on the model first.
                    replayed.applyMove(0.0F, 0.0F, 2);
                }
                GameModel current = game;
                if (step == current.moveCount - 1) {
                    // A source column of 0 marks a deal from the stock, which is undone as a whole
                    // deal, not laid out card by card.
                    if (fromColumn == 0) {
                        current.undoDeal();
                    } else if (fromColumn > 0 && column > -1 && column < 11) {
                        Table table = current.table;
                        int slot = column - 1;
                        int hidden = table.countHidden(slot);
                        // lay the returned cards back out along their column
                        for (int cardRow = fromRow; cardRow < 39; cardRow++) {
                            Table board = game.table;
                            Card[][] columns = board.columns;
                            int source = fromColumn - 1;
                            Card card = columns[source][cardRow];
                            Button[] slots = board.slots;
                            card.x = slots[column].x;
                            float[] spacing = board.spacing;
                            float base = (row + cardRow - fromRow - 6.5F) * spacing[slot];
                            float scale = cardScale;
                            float cardY = base * scale + scale * 80.0F
                                    - Math.abs(spacing[slot] * -6.5F * scale + scale * 80.0F - slots[6].y);
                            Table latest = game.table;
                            // Each hidden card in the destination column shifts the card up by its
                            // own spacing step. That step is spacing - 11.5, scaled by cardScale.
                            card.y = cardY - hidden * (34.5F - (46.0F - latest.spacing[slot])) * cardScale;
                            latest.columns[source][cardRow].moving = true;
                        }
                    }
                    // Every filled foundation card snaps to its pile button, slots 11 to 18,
                    // because replay may have moved them.
                    for (int pile = 0; pile < 8; pile++) {
                        for (int position = 0; position < 13; position++) {
                            Table table = game.table;
                            Card[][] foundations = table.foundations;
                            if (foundations[pile][position].suit > -1 && foundations[pile][position].rank > -1) {
                                Button[] slots = table.slots;
                                int slotIndex = pile + 11;
                                foundations[pile][position].x = slots[slotIndex].x;
                                foundations[pile][position].y = slots[slotIndex].y;
                            }
                        }
                    }
                }
                step++;
            }
            // The replay loop ends with model and count from its last pass, so this drops exactly
            // one move and never goes below zero.
            if ((model.moveCount = count - 1) < 0) {
                model.moveCount = 0;
            }
            model.table.restoring = false;
            // The penalty grows with each undo: the third undo costs 6 points, on top of the fixed
            // undoPenalty.
            int undos = ++model.undoCount;
            model.score.add(undos * -2);
            GameModel current = game;
            current.score.add(current.undoPenalty);
            game.refresh(false);
        }
        // Cleared on every call, even when there was nothing to undo.
        game.busy = false;
    }

    public void handleDialogTouch() {
        InputState input = this.input;
        Pointer[] pointers = input.tracker.pointers;
        int index = input.dialogPointer;
        // A release is consumed here so it is handled only once.
        if (pointers[index].released) {
            float shiftY;
            if (isLandscape) {
                shiftY = 0.0F;
            } else {
                // In portrait the touch area sits 30 units lower, scaled by layoutScale.
                shiftY = -30.0F * layoutScale;
            }
            Pointer pointer = pointers[index];
            int choice = 0;
            pointer.released = false;
            float x = pointers[index].x;
            float y = pointers[index].y;
            // A release outside the 220 by 220 area around the origin closes the dialog. Inside,
            // it only changes the choice.
            if (x <= 110.0F && x >= -110.0F && y <= 110.0F + shiftY && y >= -110.0F + shiftY) {
                if (dialogType != 0) {
                    if (dialogType == 2) {
                        // two by two grid of choices
                        int gridColumn = (int) (pointers[index].x / 60.0F + 0.5F);
                        int gridRow = (int) (pointers[index].y + shiftY / 60.0F + 0.5F);
                        if (gridColumn < 0) {
                            gridColumn = 0;
                        }
                        if (gridColumn > 1) {
                            gridColumn = 1;
                        }
                        if (gridRow < 0) {
                            gridRow = 0;
                        }
                        if (gridRow > 1) {
                            gridRow = 1;
                        }
                        // Cells map as: left top 0, right top 1, left bottom 2, right bottom 3.
                        if (gridColumn == 0) {
                            if (gridRow == 1) {
                                choice = 2;
                            }
                        } else if (gridRow == 0) {
                            choice = 1;
                        } else if (gridRow == 1) {
                            choice = 3;
                        }
                        GameActivity.profile.cardBackStyle = choice;
                    }
                } else {
                    // row of three choices
                    int picked = (int) (pointers[index].x / 100.0F + 1.5F);
                    if (picked >= 0) {
                        choice = picked;
                    }
                    GameActivity.profile.suitMode = choice <= 2 ? choice : 2;
                }
                if (GameActivity.profile.soundEnabled) {
                    Sounds.tap.play(0.35F);
                }
            } else {
                if (GameActivity.profile.soundEnabled) {
                    Sounds.tap.play(0.35F);
                }
                closeDialog();
                dialogClosed = true;
            }
        }
    }

    public void updateLevelList() {
        game.particles.update(frameDelta);
        // While the intro plays, list input is ignored entirely.
        if (introPlaying) {
            updateLevelIntro();
        } else {
            if (pullAnimating) {
                pullProgress += frameDelta * 12.0F;
            }
            InputState input = this.input;
            Pointer[] pointers = input.tracker.pointers;
            int index = input.mainPointer;
            if (pointers[index].pressed) {
                pointers[index].pressed = false;
                float x = pointers[index].x;
                float y = pointers[index].y;
                LevelList list = levelList;
                float centerY = list.centerY;
                float halfHeight = list.halfHeight;
                // A press inside the list band starts a drag only when drag scrolling is on.
                // Presses outside it go to the hit test as a press.
                if (y < centerY + halfHeight && y > centerY - halfHeight) {
                    if (GameActivity.dragScrolling) {
                        list.dragging = true;
                    }
                } else {
                    hitLevelList(x, y, true);
                }
            }
            pointers = this.input.tracker.pointers;
            index = this.input.mainPointer;
            if (pointers[index].dragged) {
                pointers[index].dragged = false;
                LevelList list = levelList;
                if (list.dragging) {
                    // Scroll follows the finger from where the drag began, 90 units per row.
                    float scroll = list.scroll = list.scrollStart + pointers[index].startY - pointers[index].y;
                    if (!pullTriggered) {
                        int levels = list.levelCount;
                        // pulling past the end of the list
                        if (scroll > (levels + 1 - list.visibleRows) * 90.0F && levels > 9 && levels < 200) {
                            pulling = true;
                            pullProgress += (pointers[index].startY - pointers[index].y) * 0.0015F;
                        }
                    }
                }
            }
            if (pointers[index].released) {
                pointers[index].released = false;
                float x = pointers[index].x;
                float y = pointers[index].y;
                if (GameActivity.dragScrolling) {
                    LevelList list = levelList;
                    if (list.dragging) {
                        list.dragging = false;
                        pulling = false;
                        float scroll = list.scrollStart = list.scroll;
                        int levels = list.levelCount;
                        // Releasing while still past the end triggers the pull and adds one level,
                        // never beyond 199.
                        if (scroll > (levels + 1 - list.visibleRows) * 90.0F && levels > 9 && levels < 200) {
                            pullTriggered = true;
                            pullAnimating = true;
                            if (levels < 199) {
                                list.levelCount = levels + 1;
                            }
                        }
                    } else {
                        flingVelocity = 0.0F;
                    }
                } else {
                    LevelList list = levelList;
                    float centerX = list.centerX;
                    float scale = cardScale;
                    if (x >= centerX - scale * 150.0F * 2.5F && x <= centerX + 150.0F * scale * 2.5F) {
                        float centerY = list.centerY;
                        if (y >= centerY - 20.0F - scale * 50.0F * 2.5F && y <= centerY - 20.0F + scale * 50.0F * 2.5F) {
                            if (GameActivity.profile.soundEnabled) {
                                Sounds.tap.play(0.35F);
                            }
                            this.levelTapped = true;
                        }
                    }
                }
                // Any release that does not hit a level clears the pressed state.
                if (hitLevelList(x, y, false) != 1) {
                    this.levelPressed = false;
                }
            }
            LevelList list = levelList;
            if (!list.dragging) {
                // ease the list back inside its bounds
                float scroll = list.scroll;
                if (scroll < 0.0F) {
                    list.scroll = scroll + -scroll * frameDelta * 25.0F;
                } else {
                    int levels = list.levelCount;
                    float rows = list.visibleRows;
                    if (levels < rows) {
                        list.scroll = scroll + -scroll * frameDelta * 25.0F;
                    } else if (scroll > (levels - rows) * 90.0F) {
                        list.scroll = scroll + ((levels - rows) * 90.0F - scroll) * frameDelta * 25.0F;
                    }
                }
                // The fling decays by 8 percent per frame, and scrollStart tracks scroll so the
                // next drag starts from here.
                float velocity = flingVelocity *= 0.92F;
                list.scrollStart = list.scroll -= velocity / 1.5F;
            }
        }
    }

    public boolean isPromptDue() {
        int played = GameActivity.profile.getGamesPlayed();
        // Under 10 games, the prompt is due on 0 and every third game (3, 6, 9). From 10 to 20 it
        // is due on even counts, and after 20 always.
        return played > 0 && played < 10 ? played % 3 == 0 : played < 10 || played > 20 || played % 2 == 0;
    }

    public void handleGameKeys() {
        InputState input = this.input;
        if (input.tracker.wasPressed(input.menuKey)) {
            openMenu(0);
        }
        InputState current = this.input;
        if (current.tracker.wasPressed(current.backKey)) {
            // Back discards the column selection and starts a new game on the same deal index,
            // kept across startGame.
            GameActivity.profile.savedGame.selectedColumn = -1;
            int dealIndex = game.dealIndex;
            startGame(false, dealIndex);
            game.dealIndex = dealIndex;
            if (isPromptDue()) {
                promptPending = true;
            }
        }
    }

    public int getTimeBonus() {
        // Only level % 100 picks the tier. Each 500 levels multiply the bonus, so level 523 gives
        // tier 23, bonus 12 * 2 = 24. Tier 0 gives 60.
        int tier = GameActivity.profile.getLevel() % 100;
        int bonus = 60;
        if (tier > 0 && tier < 10) {
            bonus = 3;
        } else if (tier >= 10 && tier < 20) {
            bonus = 6;
        } else if (tier >= 20 && tier < 30) {
            bonus = 12;
        } else if (tier >= 30 && tier < 40) {
            bonus = 18;
        } else if (tier >= 40 && tier < 50) {
            bonus = 24;
        } else if (tier >= 50 && tier < 60) {
            bonus = 30;
        } else if (tier >= 60 && tier < 70) {
            bonus = 36;
        } else if (tier >= 70 && tier < 80) {
            bonus = 42;
        } else if (tier >= 80 && tier < 90) {
            bonus = 48;
        } else if (tier >= 90 && tier < 100) {
            bonus = 54;
        }
        return bonus * (GameActivity.profile.getLevel() / 500 + 1);
    }

    public void updatePlaying() {
        checkMoves();
        handleGameKeys();
        game.particles.update(frameDelta);
        game.updateCards(frameDelta);
        updateAnimations(frameDelta);
        updateEffects();
    }

    public int computeRating() {
        GameModel current = game;
        float time;
        // In timed mode score.time counts down from 300, so time is the seconds used.
        if (!current.timedMode) {
            time = current.score.time;
        } else {
            time = 300.0F - current.score.time;
        }
        int moves = current.moveCount;
        int timeStars;
        // Time stars apply only after more than 70 moves. The limits are tighter above level 20:
        // 150 and 200 seconds instead of 210 and 270.
        if (moves > 70) {
            if (time >= 0.0F && time <= (GameActivity.profile.getLevel() > 20 ? 150 : 210)) {
                timeStars = 3;
            } else {
                int fastLimit = GameActivity.profile.getLevel() <= 20 ? 210 : 150;
                if (time > fastLimit && time <= (GameActivity.profile.getLevel() > 20 ? 200 : 270)) {
                    timeStars = 2;
                } else {
                    if (time > (GameActivity.profile.getLevel() <= 20 ? 270 : 200)) {
                        float slowLimit = GameActivity.profile.getLevel() > 20 ? 310 : 420;
                        int comparison = time < slowLimit ? -1 : time == slowLimit ? 0 : 1;
                    }
                    timeStars = 1;
                }
            }
        } else {
            timeStars = 0;
        }
        int points = game.score.points;
        // Score adds 1 star up to 750 points, 2 up to 1100, and 3 above. Together with time stars
        // plus 3, the total is turned into a percent of 6, or of 9 above level 20.
        int percent = (int) ((timeStars + 3 + (points <= 500 || points > 500 && points <= 750 ? 1 : points > 750 && points <= 1100 ? 2 : 3))
                / (GameActivity.profile.getLevel() > 20 ? 9.0F : 6.0F) * 100.0F);
        int rating = 2;
        if (percent >= 0 && percent <= 19 || percent > 19 && percent <= 42) {
            rating = 1;
        } else if (percent < 42 || percent > 65) {
            rating = 3;
        }
        // Players below level 10, or with a positive streak, always get 3. Games under 10 moves
        // get 0.
        int levelRating = GameActivity.profile.getLevel() < 10 ? 3 : rating;
        GameModel latest = game;
        int streakRating = latest.streak <= 0 ? levelRating : 3;
        return latest.moveCount >= 10 ? streakRating : 0;
    }

    public int getScoreGoal() {
        int level = GameActivity.profile.getLevel();
        int goal = 100;
        // Tiers 10 to 19 skip both branches and keep 100. Tier 0 falls through to 10000. For
        // example, level 615 gives tier 15, so 100 * 2 = 200.
        int tier = level % 100;
        if (tier > 0 && tier < 10) {
            goal = 30;
        } else if (tier < 10 || tier >= 20) {
            goal = tier >= 20 && tier < 30 ? 300
                    : tier >= 30 && tier < 40 ? 600
                    : tier >= 40 && tier < 50 ? 1000
                    : tier >= 50 && tier < 60 ? 1500
                    : tier >= 60 && tier < 70 ? 3000
                    : tier >= 70 && tier < 80 ? 4000 : tier >= 80 && tier < 90 ? 5000 : tier >= 90 && tier < 100 ? 7000 : 10000;
        }
        return goal * (GameActivity.profile.getLevel() / 500 + 1);
    }

    public void handleResultKeys() {
        InputState input = this.input;
        // The menu key opens state 4 only while the flags are active.
        if (input.tracker.wasPressed(input.menuKey) && GameFlags.active) {
            setState(4);
        }
        InputState current = this.input;
        if (current.tracker.wasPressed(current.backKey)) {
            leftResult = true;
            if (GameFlags.active) {
                setState(0);
            }
            // Back always starts a fresh game on the current deal number, after setting
            // leftResult.
            startGame(false, dealNumber);
        }
    }
}
