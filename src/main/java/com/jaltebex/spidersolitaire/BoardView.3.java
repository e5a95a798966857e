package com.jaltebex.spidersolitaire;
import android.view.GestureDetector;
import android.view.View;

import graphics.SpriteBatch;
import graphics.TextRenderer;

import engine.Scene;
import app.effects.AssetManager;
import app.effects.ColumnTextures;
import app.effects.IntTable;
import app.effects.PlayerStats;

import app.ui.CardSlotLayout;
import app.ui.EventRouter;
import app.ui.FadingLabel;
import app.ui.OptionsMenu;
import app.ui.Slot;

public class BoardView extends Scene implements View.OnTouchListener, GestureDetector.OnGestureListener
{
    public static boolean isLandscape;
    public static float cardScale;
    public static float layoutScale;
    public boolean debugMode = false;
    public boolean animationsOn = true;
    public boolean bounceBack = false;
    private boolean deckEmptied;
    private int bonusType;
    private int comboCount;
    public float flingVelocityX;
    public float flingVelocityY;
    public float dragDistance;
    private float bounceOffset = 0;
    public float animPhase;
    private float animOffset;
    private float animTime = 0;
    private float dropLimitA;
    private float cardSuitTextures;
    private float flipAngle = 0;
    private boolean dealActive;
    private boolean confirmExit = false;
    private float centerY;
    public FadingLabel messageBox;
    // current scene
    public int gameMode;
    public int currentGame = 0;
    public boolean autoPlay;
    public float cameraOffset;
    private float[] cardOffsets;
    public int dealCountdown;
    public boolean hasWon = false;
    public int hintCount;
    private String titleText;
    public int dealMode;
    public short frameDelay;
    public boolean pendingRedraw = false;
    public boolean dragPending;
    public boolean isAnimating;
    public boolean autoCollect;
    public boolean isTouchDown = false;
    public boolean canUndo = false;
    public boolean bonusApplied = false;
    public boolean dragging2;
    public boolean flipPending;
    public boolean animating3;
    public boolean hasUndo;
    public boolean suitMenuOpen;
    public float fadeAlpha;
    private int bonusTimer = 0;
    public boolean menuOpen2 = false;
    public boolean menuOpen = false;
    public boolean dragStarted = false;
    private String drawDialogFrame;
    private boolean longPress = false;
    public int autoSaveCounter;
    private int cardBackTextures;
    SpriteBatch spriteBatch;
    SpiderGame game;
    public OptionsMenu animator2;
    EventRouter buttonGroup;
    public CardSlotLayout cardTextures;
    TextRenderer textRenderer;
    public final IntTable textures;
    public final ColumnTextures dragState;

    /**
     * Updates the saved statistics for gameType: result 0 is a win, 1 a loss and 2 an abandoned
     * game; any other result changes nothing. gameType must be a valid index into the stats array.
     */
    public void recordResult(int gameType, int result)
    {
        switch (result)
        {
            case 0:
            {
                PlayerStats[] stats = GameActivity.saveData.stats;
                stats[gameType].wins++;
                // A negative streak counts losses in a row, so the first win after any losses
                // restarts the streak at 1 rather than adding to it.
                if (stats[gameType].currentStreak < 0)
                    stats[gameType].currentStreak = 1;
                else
                    stats[gameType].currentStreak++;
                if (stats[gameType].currentStreak > stats[gameType].bestStreak)
                    stats[gameType].bestStreak = stats[gameType].currentStreak;
                int score = game.scoreBoard.score;
                stats[gameType].totalScore += score;
                // Completion is stored as a whole percent, truncated: 37 of 104 cards done gives
                // 35.57, which adds 35. A totalCount of 0 yields NaN or Infinity before the int
                // cast.
                stats[gameType].totalCompletion += (long) (int) ((float) game.completedCount / game.totalCount * 100);
                float time;
                // timed modes count down from 300
                if (gameType > 2 && gameType < 6)
                    time = 300 - game.scoreBoard.timer;
                else
                    time = game.scoreBoard.timer;
                // Time is added as a float and the sum is truncated to long, so fractional seconds
                // are dropped on each win.
                stats[gameType].totalTime = (long) (stats[gameType].totalTime + time);
                stats[gameType].totalUndos += game.undoCount;
                int moves = game.moveCount;
                stats[gameType].totalMoves += moves;
                // Zero means no win is on record yet, so the first win always sets fewestMoves and
                // bestTime, even when its value is larger than a later one.
                if (stats[gameType].fewestMoves > 0)
                {
                    if (stats[gameType].fewestMoves > moves)
                        stats[gameType].fewestMoves = moves;
                }
                else
                    stats[gameType].fewestMoves = moves;
                if (stats[gameType].bestTime > 0)
                {
                    if (stats[gameType].bestTime > time)
                        stats[gameType].bestTime = time;
                }
                else
                    stats[gameType].bestTime = time;
                if (score > stats[gameType].bestScore)
                    stats[gameType].bestScore = score;
                break;
            }
            case 1:
            {
                PlayerStats[] stats = GameActivity.saveData.stats;
                stats[gameType].losses++;
                // A positive streak is a run of wins; the first loss sets it to -1 and later
                // losses push it further below zero.
                if (stats[gameType].currentStreak > 0)
                    stats[gameType].currentStreak = -1;
                else
                    stats[gameType].currentStreak--;
                break;
            }
            case 2:
            {
                PlayerStats[] stats = GameActivity.saveData.stats;
                stats[gameType].abandoned++;
                // An abandoned game breaks either kind of run and leaves the streak at zero, so
                // the next result starts a fresh run of one.
                stats[gameType].currentStreak = 0;
                break;
            }
        }
    }

    public void redraw()
    {
        drawBoard2();
        renderFrame();
    }

    public void drawStatusMessage()
    {
        drawBoard2();
        renderFrame();
        // Blinks the status text: it shows only during the second half of each whole unit of
        // animPhase, for example 2.6 but not 2.3.
        if (animPhase - (int) animPhase > 0.5f)
        {
            switch (dealMode)
            {
                case 0:
                    textRenderer.draw(0, centerY - 50, context.getResources().getString(R.string.strOppLeft), 0, 25);
                    break;
                case 4:
                    textRenderer.draw(0, centerY - 50, context.getResources().getString(R.string.strOppWaitingforRematch), 0, 25);
                    break;
                case 5:
                    textRenderer.draw(0, centerY - 50, context.getResources().getString(R.string.strOppWantToRematch), 0, 25);
                    break;
                case 6:
                    // In mode 6, bonusType chooses whether the opponent's side or this player's
                    // side is reported as disconnected; any other value draws no text.
                    if(bonusType == 0)
                        textRenderer.draw(0, centerY - 50, context.getResources().getString(R.string.strOppDisconnected), 0, 25);
                    else if(bonusType == 1)
                        textRenderer.draw(0, centerY - 50, context.getResources().getString(R.string.strMeDisconnected), 0, 25);
                    break;
            }
        }
    }

    /**
     * Every state change resets the scene timer and bounce offset before choosing which button
     * groups are visible. States 3 and 4 also reset the layout and clear hasUndo, and state 8
     * opens the left mover expanded.
     */
    public void changeState(int newState)
    {
        gameMode = newState;
        // reset scene timer
        animPhase = 0;
        bounceOffset = 0;

        switch (newState)
        {
            case 1:
            case 2:
                game.leftMover.focusIndex = 2;
                game.leftMover.expanded = false;
                // The button list is cleared first so that groups left from the previous state do
                // not stay visible or clickable.
                buttonGroup.buttons.clear();
                buttonGroup.buttons.show(buttonGroup.mainGroup);
                break;
            case 3:
                game.leftMover.focusIndex = 2;
                resetLayout();
                hasUndo = false;
                game.leftMover.expanded = false;
                buttonGroup.buttons.clear();
                buttonGroup.buttons.show(buttonGroup.menuGroup1);
                buttonGroup.buttons.show(buttonGroup.menuGroup2);
                buttonGroup.buttons.show(buttonGroup.menuGroup3);
                buttonGroup.buttons.show(buttonGroup.menuGroup4);
                buttonGroup.buttons.show(buttonGroup.menuGroup5);
                break;
            case 5:
                game.leftMover.focusIndex = 1;
                game.leftMover.expanded = false;
                buttonGroup.buttons.clear();
                // In debug mode, state 5 sets bounceBack and shows two groups in place of the main
                // group.
                if (!debugMode)
                    buttonGroup.buttons.show(buttonGroup.mainGroup);
                else
                {
                    bounceBack = true;
                    buttonGroup.buttons.show(buttonGroup.firstGroup);
                    buttonGroup.buttons.show(buttonGroup.secondGroup);
                }
                break;
            case 4:
                game.leftMover.focusIndex = 2;
                resetLayout();
                hasUndo = false;
                game.leftMover.expanded = false;
                buttonGroup.buttons.clear();
                buttonGroup.buttons.show(buttonGroup.menuGroup1);
                buttonGroup.buttons.show(buttonGroup.menuGroup2);
                buttonGroup.buttons.show(buttonGroup.menuGroup3);
                buttonGroup.buttons.show(buttonGroup.menuGroup4);
                buttonGroup.buttons.show(buttonGroup.menuGroup5);
                break;
            case 6:
            case 7:
                game.leftMover.focusIndex = 0;
                game.leftMover.expanded = false;
                cardTextures.selectedIndex = 0;
                buttonGroup.buttons.clear();
                buttonGroup.buttons.show(buttonGroup.mainGroup);
                break;
            case 8:
                game.leftMover.focusIndex = 2;
                hasUndo = false;
                game.leftMover.expanded = true;
                buttonGroup.buttons.clear();
                buttonGroup.buttons.show(buttonGroup.mainGroup);
                break;
        }
    }

    public void drawMenu()
    {
        // scrollY moves every row with the menu's scroll position, and rows are 70 units apart.
        // Each pass culls rows outside the visible band, which is plus or minus 400 in landscape
        // and plus or minus 320 times layoutScale in portrait.
        float y1, originX2 = animator2.originX;
        float scrollY = -originX2+animator2.stepX;
        drawBackground();
        spriteBatch.begin(AssetManager.uiTexture);
        // The first pass draws dim row backgrounds with a translucent grey for ordinary rows. Rows
        // 1, 6, 10, 13, 17, 20 and 24 are skipped here and drawn brighter and larger in the next
        // pass as section headers.
        GlHolder.get().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
        for (int i = 0; i < animator2.slotCount; i++)
        {
            y1 = scrollY + (35 + (i * 70));
            if(isLandscape)
            {
                if (y1 >= -400 && y1 <= 400)
                {
                    if(i != 1 && i != 6 && i != 10 && i != 13 && i != 17 && i != 20 && i != 24)
                    {
                        spriteBatch.draw(0, y1, layoutScale*50, 0.1f, AssetManager.checkmarkOn);
                    }
                }
            }
            else
            {
                if (y1 >= -320*layoutScale && y1 <= 320*layoutScale)
                {
                    if (i != 1 && i != 6 && i != 10 && i != 13 && i != 17 && i != 20 && i != 24)
                    {
                        spriteBatch.draw(0, y1, 64, 0.1f, AssetManager.checkmarkOn);
                    }
                }
            }
        }
        spriteBatch.end();
        // The colour is reset to opaque white so that the header pass and the later text draw
        // without the grey tint.
        GlHolder.get().glColor4f(1, 1, 1, 1);
        for (int i = 0; i < animator2.slotCount; i++)
        {
            y1 = scrollY + (35 + (i * 70));
            if(isLandscape)
            {
                if (y1 >= -400 && y1 <= 400)
                {
                    if(i == 1 || i == 6 || i == 10 || i == 13 || i == 17 || i == 20 || i == 24)
                    {
                        spriteBatch.draw(0, y1, layoutScale*64, 0.2f, AssetManager.checkmarkOn);
                    }
                }
            }
            else
            {
                if (y1 >= -320*layoutScale && y1 <= 320*layoutScale)
                {
                    if (i == 1 || i == 6 || i == 10 || i == 13 || i == 17 || i == 20 || i == 24)
                    {
                        spriteBatch.draw(0, y1, 80, 0.2f, AssetManager.checkmarkOn);
                    }
                }
            }
        }

        for (int i = 0; i < animator2.slotCount; i++)
        {
            float x1 = animator2.slots[i].x;
            y1 = animator2.slots[i].y+scrollY;
            // flagD picks the on or off image for a toggle row.
            int j = animator2.slots[i].flagD ? 1 : 0;
            if(isLandscape)
            {
                if (y1 >= -400 && y1 <= 400)
                {
                    if(i != 0 && i != 2 && i != 7 && i != 11 && i != 14 && i != 18 && i != 21)
                    {
                        // Rows below 18 use the small button images at 0.4 scale, and other rows
                        // use the banner images at 0.5. Row 20 moves two entries further into the
                        // banner regions. Rows 15, 16, 17, 22, 23 and 24 draw a rotated menu
                        // button instead.
                        if(i != 15 && i != 16 && i!= 17 && i!= 22 && i!= 23 && i!= 24)
                            spriteBatch.drawScaled(x1, y1, i < 18 ? 0.4f : 0.5f, i < 18 ? 0.4f : 0.5f, 2, i < 18 ? AssetManager.buttonRegions[j] : AssetManager.bannerRegions[j + (i == 20 ? 2 : 0)]);
                        else
                            spriteBatch.drawRotated(x1, y1, 0.5f, 0.5f, 2, 90, AssetManager.menuButton);
                    }
                    else if(i == 0)
                        spriteBatch.drawRotated(x1, y1, 0.5f, 0.5f, 2, 90, AssetManager.menuButton);
                    else if(i == 2 && dealMode == 0 && !game.classicMode && !animating3)
                        spriteBatch.drawRotated(x1, y1, 0.5f, 0.5f, 2, 90, AssetManager.menuButton);
                }
            }
            else
            {
                if (y1 >= -320*layoutScale && y1 <= 320*layoutScale)
                {
                    if(i != 0 && i != 2 && i != 7 && i != 11 && i != 14 && i != 18 && i != 21)
                    {
                        if(i != 15 && i != 16 && i!= 17 && i!= 22 && i!= 23 && i!= 24)
                            spriteBatch.drawScaled(x1, y1, i < 18 ? 0.4f : 0.5f, i < 18 ? 0.4f : 0.5f, 2, i < 18 ? AssetManager.buttonRegions[j] : AssetManager.bannerRegions[j + (i == 20 ? 2 : 0)]);
                        else
                            spriteBatch.drawRotated(x1, y1, 0.5f, 0.5f, 2, 90, AssetManager.menuButton);
                    }
                    else if(i == 0)
                        spriteBatch.drawRotated(x1, y1, 0.5f, 0.5f, 2, 90, AssetManager.menuButton);
                    else if(i == 2 && dealMode == 0 && !game.classicMode && !animating3)
                        spriteBatch.drawRotated(x1, y1, 0.5f, 0.5f, 2, 90, AssetManager.menuButton);
                }
            }
        }

        spriteBatch.end();

        for (int i = 0; i < animator2.slotCount; i++)
        {
            // The label pass has no 35-unit half-row offset, so its culling band differs slightly
            // from the one used for the backgrounds.
            y1 = scrollY + (i * 70);
            if(isLandscape)
            {
                if (y1 >= -400 && y1 <= 400)
                {
                    if(i == 0)
                    {
                        textRenderer.draw(animator2.slots[i].x-30, animator2.slots[i].y+scrollY, context.getResources().getString(R.string.strStatistics), 2, 17);
                    }
                    else if(i == 2)
                    {
                        if (dealMode == 0 && !game.classicMode && !animating3)
                            textRenderer.draw(animator2.slots[i].x-30, animator2.slots[i].y+scrollY, "How to Play?", 2, 17);
                    }
                    else if(i == 24 )
                    {
                        // The tint shows sign-in status: green when connected and red when not.
                        // The colour is reset to white right after so the row labels that follow
                        // are not tinted.
                        if (GameActivity.signedIn)
                        {
                            GlHolder.get().glColor4f(0.1f, 1, 0.1f, 1);
                            textRenderer.draw(animator2.slots[i].x-30, animator2.slots[i].y+scrollY, context.getResources().getString(R.string.strConnected), 2, 17);
                        }
                        else
                        {
                            GlHolder.get().glColor4f(1, 0.2f, 0.2f, 1);
                            textRenderer.draw(animator2.slots[i].x-30, animator2.slots[i].y+scrollY, context.getResources().getString(R.string.strNotConnected), 2, 17);
                        }
                        GlHolder.get().glColor4f(1, 1, 1, 1);
                    }
                    textRenderer.draw(isLandscape?-230*layoutScale:-300, scrollY + (i * 70), animator2.labels[i], 1, 20);
                }
            }
            else
            {
                if (y1 >= -320*layoutScale && y1 <= 320*layoutScale)
                {
                    if(i == 0)
                    {
                        textRenderer.draw(animator2.slots[i].x-30, animator2.slots[i].y+scrollY, context.getResources().getString(R.string.strStatistics), 2, 17);
                    }
                    else if(i == 2)
                    {
                        if (dealMode == 0 && !game.classicMode && !animating3)
                            textRenderer.draw(animator2.slots[i].x-30, animator2.slots[i].y+scrollY, "How to Play?", 2, 17);
                    }
                    else if(i == 24 )
                    {
                        if (GameActivity.signedIn)
                        {
                            GlHolder.get().glColor4f(0.1f, 1, 0.1f, 1);
                            textRenderer.draw(animator2.slots[i].x-30, animator2.slots[i].y+scrollY, context.getResources().getString(R.string.strConnected), 2, 17);
                        }
                        else
                        {
                            GlHolder.get().glColor4f(1, 0.2f, 0.2f, 1);
                            textRenderer.draw(animator2.slots[i].x-30, animator2.slots[i].y+scrollY, context.getResources().getString(R.string.strNotConnected), 2, 17);
                        }
                        GlHolder.get().glColor4f(1, 1, 1, 1);
                    }
                    textRenderer.draw(isLandscape?-230*layoutScale:-300, scrollY + (i * 70), animator2.labels[i], 1, 20);
                }
            }
        }
        drawButtons();
        if(longPress)
            drawBoardFrame();
    }

    /**
     * Handles a tap on menu row i. Rows that change a saved setting set changeValue, which ends up
     * in bonusApplied. Any row not listed also counts as a change.
     */
    public void handleOptionClick(int i)
    {
        boolean changeValue = false;
        switch (i)
        {
            case 0:
                changeState(7);
                break;
            case 2:
                // The guard matches the one used to draw row 2, so tapping the hidden entry does
                // nothing.
                if (dealMode == 0 && !game.classicMode && !animating3)
                {
                    prepareTutorial();
                    dealCountdown = 0;
                    game.startTutorial(0);
                    changeState(8);
                }
                break;
            case 1:
                GameActivity.saveData.cardStyle = 0;
                changeValue = true;
                break;
            case 3:
                GameActivity.saveData.backStyle = 0;
                changeValue = true;
                break;
            case 4:
                GameActivity.saveData.backStyle = 1;
                changeValue = true;
                break;
            case 5:
                GameActivity.saveData.backStyle = 2;
                changeValue = true;
                break;
            case 6:
                GameActivity.saveData.backStyle = 4;
                changeValue = true;
                break;
            case 12:
                GameActivity.saveData.leftHanded = false;
                // The layouts are rebuilt at once so the handedness change takes effect without a
                // restart. Rows 12 and 13 differ only in the flag they store.
                if (isLandscape)
                {
                    game.board.layoutAlt();
                    game.leftMover.layoutAlt();
                }
                else
                {
                    game.board.layoutDefault();
                    game.leftMover.layoutDefault();
                }
                changeValue = true;
                break;
            case 13:
                GameActivity.saveData.leftHanded = true;
                if (isLandscape)
                {
                    game.board.layoutAlt();
                    game.leftMover.layoutAlt();
                }
                else
                {
                    game.board.layoutDefault();
                    game.leftMover.layoutDefault();
                }
                changeValue = true;
                break;
            // currentGame ends one above the chosen difficulty, so difficulty 0, 1 and 2 give 1, 2
            // and 3.
            case 8:
                GameActivity.saveData.difficulty = 0;
                changeValue = true;
                currentGame = 0;
                currentGame++;
                break;
            case 9:
                GameActivity.saveData.difficulty = 1;
                changeValue = true;
                currentGame = 1;
                currentGame++;
                break;
            case 10:
                GameActivity.saveData.difficulty = 2;
                changeValue = true;
                currentGame = 2;
                currentGame++;
                break;
            case 19:
                changeValue = true;
                boolean sfxState = GameActivity.saveData.soundEnabled;
                sfxState = !sfxState;
                GameActivity.saveData.soundEnabled = sfxState;
                // The row's flag is kept equal to the saved toggle so that the next drawMenu shows
                // the right on or off image.
                animator2.slots[19].flagD = sfxState;
                break;
            case 20:
                changeValue = true;
                boolean bgmState = GameActivity.saveData.musicEnabled;
                bgmState = !bgmState;
                GameActivity.saveData.musicEnabled = bgmState;
                animator2.slots[20].flagD = bgmState;
                break;
            case 15:
                bonusTimer = 0;
                toggleLongPress();
                break;
            case 16:
                bonusTimer = 1;
                messageBox.start(0, 1.3f, context.getResources().getString(R.string.Comingsoon));
                break;
            case 17:
                bonusTimer = 2;
                toggleLongPress();
                break;
            case 22:
                dragStarted = true;
                break;
            case 23:
                menuOpen2 = true;
                break;
            case 24:
                if (GameActivity.signedIn)
                {
                    canUndo = true;
                }
                else
                    isTouchDown = true;
                break;
            default:
                changeValue = true;
                break;
        }
        // The click sound reads the setting after the switch, so turning sound on plays the click
        // and turning it off stays silent.
        if(GameActivity.saveData.soundEnabled)
            AssetManager.clickSound.play(0.35f);
        updateMenuState();
        bonusApplied = changeValue;
    }

    /**
     * Draws the framed dialog. In portrait, everything moves down by 30 times layoutScale. The
     * corner shadows are mirrored by negative scale factors so that one image serves all four
     * corners.
     */
    public void drawDialog()
    {
        float layoutShift;
        if(isLandscape)
            layoutShift = 0;
        else
            layoutShift = -30*layoutScale;
        spriteBatch.begin(AssetManager.uiTexture);
        spriteBatch.draw(0, isLandscape?150:layoutScale*210, 1.5f, 1, AssetManager.titleBanner);
        spriteBatch.draw(0, layoutShift, 30, 30, AssetManager.checkmarkOff);
        spriteBatch.draw(0, layoutShift+(-152*1), 30, 1, AssetManager.checkmarkOff);
        spriteBatch.draw(-152*1, layoutShift, 1, 30, AssetManager.checkmarkOff);

        spriteBatch.draw(0, layoutShift+(152*1), 30, 1, AssetManager.checkmarkOff);
        spriteBatch.draw(152*1, layoutShift, 1, 30, AssetManager.checkmarkOff);
        spriteBatch.draw(-152*1, layoutShift+(-152*1), 1, 1, AssetManager.cardShadow);
        spriteBatch.draw(152*1, layoutShift+(-152*1), -1, 1, AssetManager.cardShadow);
        spriteBatch.draw(-152*1, layoutShift+(152*1), 1, -1, AssetManager.cardShadow);
        spriteBatch.draw(152*1, layoutShift+(152*1), -1, -1, AssetManager.cardShadow);
        // The non-classic dialog lists three options around the middle card with two divider
        // lines. Classic mode draws one divider and uses the give-up and keep-going slots for its
        // text.
        if(!game.classicMode)
        {
            spriteBatch.draw(0, layoutShift+(game.leftMover.fanCards[6].y-50), 280*1, 0.5f, AssetManager.dotMarkTop);
            spriteBatch.draw(0, layoutShift+(game.leftMover.fanCards[6].y+50), 280*1, 0.5f, AssetManager.dotMarkTop);
        }
        else
            spriteBatch.draw(0, layoutShift+(game.leftMover.fanCards[6].y), 280*1, 0.5f, AssetManager.dotMarkTop);

        spriteBatch.end();
        if(!game.classicMode)
        {
            // With suitMenuOpen, the same three positions show the suit-count choices instead of
            // the main choices.
            if (!suitMenuOpen)
            {
                textRenderer.draw(game.leftMover.fanCards[5].x, layoutShift+(game.leftMover.fanCards[5].y), context.getResources().getString(R.string.strNewGame), 0, 30);
                textRenderer.draw(game.leftMover.fanCards[6].x, layoutShift+(game.leftMover.fanCards[6].y), context.getResources().getString(R.string.strStatistics), 0, 30);
                textRenderer.draw(game.leftMover.fanCards[7].x, layoutShift+(game.leftMover.fanCards[7].y), context.getResources().getString(R.string.strReplay), 0, 30);
            }
            else
            {
                textRenderer.draw(game.leftMover.fanCards[5].x, layoutShift+(game.leftMover.fanCards[5].y), context.getResources().getString(R.string.str1Suits), 0, 30);
                textRenderer.draw(game.leftMover.fanCards[6].x, layoutShift+(game.leftMover.fanCards[6].y), context.getResources().getString(R.string.str2Suits), 0, 30);
                textRenderer.draw(game.leftMover.fanCards[7].x, layoutShift+(game.leftMover.fanCards[7].y), context.getResources().getString(R.string.str4Suits), 0, 30);
            }
        }
        else
        {
            Slot slot2 = buttonGroup.buttons.slots[buttonGroup.giveUpSlot];
            textRenderer.draw(slot2.x, slot2.y, context.getResources().getString(R.string.strGiveup), 0, 25);
            Slot slot = buttonGroup.buttons.slots[buttonGroup.keepGoingSlot];
            textRenderer.draw(slot.x, slot.y, context.getResources().getString(R.string.strKeepgoing), 0, 25);
        }
    }

    /**
     * Switches between the overlay group and the main group so that exactly one of them is
     * visible. Calling it twice returns to the starting state.
     */
    public void toggleLongPress()
    {
        longPress = !longPress;
        if(longPress)
        {
            buttonGroup.buttons.show(buttonGroup.overlayGroup);
            buttonGroup.buttons.hide(buttonGroup.mainGroup);
        }
        else
        {
            buttonGroup.buttons.hide(buttonGroup.overlayGroup);
            buttonGroup.buttons.show(buttonGroup.mainGroup);
        }
    }

    /**
     * The panel version of the dialog frame scales every offset by cardScale and is drawn wider,
     * with side edges at plus or minus 202 instead of 152.
     */
    public void drawPanel(float layoutShift)
    {
        spriteBatch.begin(AssetManager.uiTexture);
        spriteBatch.draw(0, isLandscape?140:layoutScale*200+layoutShift, cardScale*1.7f, 1, AssetManager.titleBanner);
        spriteBatch.draw(0, layoutShift, cardScale*40, cardScale*30, AssetManager.checkmarkOff);
        spriteBatch.draw(0, layoutShift+(cardScale*-152), cardScale*40, 1, AssetManager.checkmarkOff);
        spriteBatch.draw(cardScale*-202, layoutShift, 1, cardScale*30, AssetManager.checkmarkOff);

        spriteBatch.draw(0, layoutShift+(cardScale*152), cardScale*40, 1, AssetManager.checkmarkOff);
        spriteBatch.draw(cardScale*202, layoutShift, 1, cardScale*30, AssetManager.checkmarkOff);
        spriteBatch.draw(cardScale*-202, layoutShift+(cardScale*-152), 1, 1, AssetManager.cardShadow);
        spriteBatch.draw(cardScale*202, layoutShift+(cardScale*-152), -1, 1, AssetManager.cardShadow);
        spriteBatch.draw(cardScale*-202, layoutShift+(cardScale*152), 1, -1, AssetManager.cardShadow);
        spriteBatch.draw(cardScale*202, layoutShift+(cardScale*152), -1, -1, AssetManager.cardShadow);
        spriteBatch.end();
    }
}
