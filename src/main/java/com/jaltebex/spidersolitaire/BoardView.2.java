package com.jaltebex.spidersolitaire;

import android.view.GestureDetector;
import android.view.View;

import app.effects.Animator;
import app.effects.AssetManager;
import app.effects.Burst;
import app.effects.ColumnTextures;
import app.effects.IntTable;

import graphics.SpriteBatch;
import graphics.TextRenderer;

import scene.Scene;

import app.ui.EventRouter;
import app.ui.OptionsMenu;
import app.ui.Slot;

public class BoardView extends Scene implements View.OnTouchListener, GestureDetector.OnGestureListener {
    public static boolean isLandscape;
    public static float bigScale;
    public static float cardScale;
    public static float cardScale2;
    public static float layoutScale;
    public float animPhase;
    public float cameraOffset;
    private boolean deckEmptied;
    public float dragDistance;
    private int comboCount;
    private String titleText;
    private String messageText;
    public String[] hintTexts;
    public String[] appLabels;
    public int gameMode;
    public float deltaTime;
    public int loadingState;
    public float fadeAlpha;
    public float arrowOffset;
    public float centerX;
    public int hintCount;
    public short frameDelay;
    public boolean dragging;
    public boolean animating;
    public boolean hasUndo;
    public boolean autoPlay;
    public boolean helpShown;
    public boolean flipPending;
    public boolean loadingVisible;
    public boolean autoCollect;
    private float offsetX;
    private float elapsedTime;
    private float offsetY;
    private boolean touchMoved;
    private boolean touchActive;
    private float startX;
    private float startY;
    public int autoSaveCounter;
    public boolean busy = false;
    public boolean locked = false;
    private float timer = 0.0f;
    public int stepCount = 0;
    public float scrollX = 0.0f;
    public float scrollY = 0.0f;
    public boolean menuOpen = false;
    public boolean dialogOpen = false;
    public boolean hintActive = false;
    private float zoom = 1.0f;
    private boolean zoomed = false;
    public boolean undoPending = false;
    public boolean redoPending = false;
    SpriteBatch spriteBatch;
    GameModel game;
    public OptionsMenu boardLayout;
    EventRouter buttonGroup;
    public final Animator atlas;
    private boolean[] cardSelected;
    private boolean[] cardFlags;
    private Burst animator;
    public final IntTable textures;
    public final ColumnTextures dragState;
    TextRenderer textRenderer;

    private void drawBoard2() {
        drawBackground();
        int cardBackType = GameActivity.saveData.cardBackIndex;
        spriteBatch.begin(AssetManager.cardsTexture);
        spriteBatch.draw(game.board.anchors[0].x, game.board.anchors[0].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardBackBig);
        if (game.board.anchors[0].blinking && game.board.anchors[0].blinkTimer - ((int) game.board.anchors[0].blinkTimer) < 0.5f) {
            spriteBatch.draw(game.board.anchors[0].x, game.board.anchors[0].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardFaceBig);
        }
        // stock pile: one stacked card (with shadow) per remaining deal
        int i = 0;
        // Draws one stacked card back per remaining deal, taking ten cards per deal. With 50 cards
        // left, n = 5 and five backs are drawn. The offset Math.abs(i - (n - 1)) * 11.5 puts i = 0
        // furthest out (4 * 11.5 = 46) and the last card exactly on the anchor, so the nearest
        // card is drawn last and sits on top.
        while (i < game.countCards() / 10) {
            // The shadow goes first, pushed down by defaultDifficulty * cardScale2 and slightly
            // narrower (1.05 against 1.12). In landscape the stack fans out sideways, and
            // mirrorLayout flips the direction. In portrait it fans upward.
            spriteBatch.draw(game.board.anchors[0].x - (isLandscape ? (!GameActivity.saveData.mirrorLayout ? -1 : 1) * 11.5f * Math.abs(i - ((game.countCards() / 10) - 1)) : 0.0f), (GameActivity.defaultDifficulty * cardScale2) + (game.board.anchors[0].y - (isLandscape ? 0.0f : Math.abs(i - ((game.countCards() / 10) - 1)) * 11.5f)), cardScale2 * 1.05f, cardScale2 * 1.07f, AssetManager.cardFaceTall);
            spriteBatch.draw(game.board.anchors[0].x - (isLandscape ? (GameActivity.saveData.mirrorLayout ? 1 : -1) * 11.5f * Math.abs(i - ((game.countCards() / 10) - 1)) : 0.0f), game.board.anchors[0].y - (isLandscape ? 0.0f : Math.abs(i - ((game.countCards() / 10) - 1)) * 11.5f), cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardBackRegions[cardBackType]);
            i++;
        }
        spriteBatch.draw(game.board.anchors[11].x, game.board.anchors[11].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardBackBig);
        for (int i2 = 1; i2 < 11; i2++) {
            spriteBatch.draw(game.board.anchors[i2].x, game.board.anchors[i2].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardBackBig);
            if (game.board.anchors[i2].blinking && game.board.anchors[i2].blinkTimer - ((int) game.board.anchors[i2].blinkTimer) < 0.5f) {
                spriteBatch.draw(game.board.anchors[i2].x, game.board.anchors[i2].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardFaceBig);
            }
        }
        // First pass lays shadows under every resting card before any face is drawn. This keeps a
        // card's shadow from being painted over a neighbour that was drawn earlier.
        for (int i3 = 0; i3 < 10; i3++) {
            for (int i4 = 0; i4 < 39; i4++) {
                // A slot holds a card only when both rank and suit are above -1. Each of the 10
                // columns has 39 slots.
                if (!game.board.tableau[i3][i4].lifted && game.board.tableau[i3][i4].rank > -1 && game.board.tableau[i3][i4].suit > -1) {
                    if (!game.board.tableau[i3][i4].flipping) {
                        spriteBatch.draw(game.board.tableau[i3][i4].x, game.board.tableau[i3][i4].y + (GameActivity.defaultDifficulty * cardScale2), cardScale2 * 1.05f, cardScale2 * 1.07f, AssetManager.cardFaceTall);
                    }
                }
            }
        }
        for (int i5 = 0; i5 < 10; i5++) {
            for (int i6 = 0; i6 < 39; i6++) {
                if (!game.board.tableau[i5][i6].lifted && game.board.tableau[i5][i6].rank > -1 && game.board.tableau[i5][i6].suit > -1) {
                    if (game.board.tableau[i5][i6].faceUp) {
                        if (!game.board.tableau[i5][i6].flipping) {
                            spriteBatch.draw(game.board.tableau[i5][i6].x, game.board.tableau[i5][i6].y + (GameActivity.defaultDifficulty * cardScale2), cardScale2 * 1.05f, cardScale2 * 1.07f, AssetManager.cardFaceTall);
                            // The region index is rank + suit * 13, so rank 0 of suit 2 uses
                            // region 26. This assumes rank stays within 0..12.
                            spriteBatch.draw(game.board.tableau[i5][i6].x, game.board.tableau[i5][i6].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardRegions[game.board.tableau[i5][i6].rank + (game.board.tableau[i5][i6].suit * 13)]);
                            // When noneFaceActive is 1, face-up cards that cannot be moved get a
                            // dimming overlay.
                            if (!game.board.tableau[i5][i6].movable && GameActivity.noneFaceActive == 1) {
                                spriteBatch.draw(game.board.tableau[i5][i6].x, game.board.tableau[i5][i6].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardFaceAlt);
                            }
                        } else {
                            // While flipping, the card's width is scaled by flipScale, which
                            // narrows it to give the turning look.
                            float flipScale = game.board.tableau[i5][i6].flipScale;
                            float flipAngle = game.board.tableau[i5][i6].flipAngle;
                            int flipStep = game.board.tableau[i5][i6].flipStep;
                            spriteBatch.drawFlipped(game.board.tableau[i5][i6].x, game.board.tableau[i5][i6].y + (GameActivity.defaultDifficulty * cardScale2), cardScale2 * 1.05f * flipScale, cardScale2 * 1.07f, 0.0f, flipAngle, AssetManager.cardFaceTall);
                            // the face shows only in the second half of the flip
                            spriteBatch.drawFlipped(game.board.tableau[i5][i6].x, game.board.tableau[i5][i6].y, cardScale2 * 1.12f * flipScale, cardScale2 * 1.07f, 0.0f, flipAngle, flipStep > 4 ? AssetManager.cardRegions[game.board.tableau[i5][i6].rank + (game.board.tableau[i5][i6].suit * 13)] : AssetManager.cardBackRegions[cardBackType]);
                        }
                    } else {
                        spriteBatch.draw(game.board.tableau[i5][i6].x, game.board.tableau[i5][i6].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardBackRegions[cardBackType]);
                    }
                }
            }
        }
        // Lifted cards are drawn after every resting card, so a dragged stack always appears above
        // the tableau.
        for (int i8 = 0; i8 < 10; i8++) {
            for (int i9 = 0; i9 < 39; i9++) {
                if (game.board.tableau[i8][i9].lifted && game.board.tableau[i8][i9].rank > -1 && game.board.tableau[i8][i9].suit > -1) {
                    if (game.board.tableau[i8][i9].faceUp) {
                        spriteBatch.draw(game.board.tableau[i8][i9].x, game.board.tableau[i8][i9].y + (GameActivity.defaultDifficulty * cardScale2), cardScale2 * 1.05f, cardScale2 * 1.07f, AssetManager.cardFaceTall);
                        spriteBatch.draw(game.board.tableau[i8][i9].x, game.board.tableau[i8][i9].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardRegions[game.board.tableau[i8][i9].rank + (game.board.tableau[i8][i9].suit * 13)]);
                    } else {
                        spriteBatch.draw(game.board.tableau[i8][i9].x, game.board.tableau[i8][i9].y + (GameActivity.defaultDifficulty * cardScale2), cardScale2 * 1.05f, cardScale2 * 1.07f, AssetManager.cardFaceTall);
                        spriteBatch.draw(game.board.tableau[i8][i9].x, game.board.tableau[i8][i9].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardBackRegions[cardBackType]);
                    }
                }
            }
        }
        if (game.board.foundations[0][0].suit > -1 && game.board.foundations[0][0].suit > -1 && !game.board.foundations[0][0].lifted) {
            spriteBatch.draw(game.board.anchors[11].x, game.board.anchors[11].y + (GameActivity.defaultDifficulty * cardScale2), cardScale2 * 1.05f, cardScale2 * 1.07f, AssetManager.cardFaceTall);
        }
        // There are 8 foundation piles of 13 slots each. Pile k uses anchors[k + 11], so anchors
        // 11..18 are foundations.
        for (int i10 = 0; i10 < 8; i10++) {
            for (int i11 = 0; i11 < 13; i11++) {
                if (game.board.foundations[i10][i11].lifted) {
                    continue;
                }
                int numberOfCards = game.board.countFoundation(i10);
                if (game.board.foundations[i10][i11].rank > -1 && game.board.foundations[i10][i11].suit > -1) {
                    // a card resting on its anchor is drawn only if it is among the top ones of the pile
                    if ((Math.abs(game.board.anchors[i10 + 11].x - game.board.foundations[i10][i11].x) > 0.5f || Math.abs(game.board.anchors[i10 + 11].y - game.board.foundations[i10][i11].y) > 0.5f) || (i11 <= numberOfCards && i11 >= numberOfCards - 2)) {
                        spriteBatch.draw(game.board.foundations[i10][i11].x, game.board.foundations[i10][i11].y + (GameActivity.defaultDifficulty * cardScale2), cardScale2 * 1.05f, cardScale2 * 1.07f, AssetManager.cardFaceTall);
                        spriteBatch.draw(game.board.foundations[i10][i11].x, game.board.foundations[i10][i11].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardRegions[game.board.foundations[i10][i11].rank + (game.board.foundations[i10][i11].suit * 13)]);
                    }
                }
            }
        }
        for (int i12 = 0; i12 < 8; i12++) {
            // Lifted foundation cards are drawn from the top slot downward, each with a highlight
            // underneath.
            for (int i13 = 12; i13 > -1; i13--) {
                if (game.board.foundations[i12][i13].lifted && game.board.foundations[i12][i13].rank > -1 && game.board.foundations[i12][i13].suit > -1) {
                    spriteBatch.draw(game.board.foundations[i12][i13].x, game.board.foundations[i12][i13].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardHighlight);
                    spriteBatch.draw(game.board.foundations[i12][i13].x, game.board.foundations[i12][i13].y + (GameActivity.defaultDifficulty * cardScale2), cardScale2 * 1.05f, cardScale2 * 1.07f, AssetManager.cardFaceTall);
                    spriteBatch.draw(game.board.foundations[i12][i13].x, game.board.foundations[i12][i13].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardRegions[game.board.foundations[i12][i13].rank + (game.board.foundations[i12][i13].suit * 13)]);
                }
            }
        }
        if (game.settling) {
            for (int i14 = 0; i14 < 10; i14++) {
                spriteBatch.draw(game.board.reserve[i14].x, game.board.reserve[i14].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardBackRegions[cardBackType]);
            }
        }
        // Counts the occupied dealt slots, up to 13, to size the frame behind them.
        int cardsPerRow = 0;
        for (int i15 = 0; i15 < 13; i15++) {
            if (game.board.dealt[i15].rank > -1 && game.board.dealt[i15].suit > -1) {
                cardsPerRow++;
            }
        }
        if (cardsPerRow > 0) {
            // slot frame (top, stretched middle, bottom) behind the dealt cards
            spriteBatch.draw(game.board.dealt[0].x + (game.board.scale * cardScale2), game.board.dealt[0].y + (23 * (cardsPerRow - 1) * cardScale2) - ((133.75f + (cardsPerRow - 1) * 46) * cardScale2 * 0.5f) + (cardScale2 * 3.0f) + (game.board.scale * cardScale2), cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardSlotTop);
            spriteBatch.draw(game.board.dealt[0].x + (game.board.scale * cardScale2), game.board.dealt[0].y + (23 * (cardsPerRow - 1) * cardScale2) + (game.board.scale * cardScale2), cardScale2 * 1.12f, (133.75f + (cardsPerRow - 1) * 46) * cardScale2 - 20.0f * cardScale2 * 1.07f - cardScale2 * 6.0f, AssetManager.cardSlotLine);
            spriteBatch.draw(game.board.dealt[0].x + (game.board.scale * cardScale2), game.board.dealt[0].y + (23 * (cardsPerRow - 1) * cardScale2) + ((133.75f + (cardsPerRow - 1) * 46) * cardScale2 * 0.5f) - 3.0f * cardScale2 + (game.board.scale * cardScale2), cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardSlotBottom);
        }
        for (int i16 = 0; i16 < 13; i16++) {
            if (game.board.dealt[i16].rank > -1 && game.board.dealt[i16].suit > -1) {
                spriteBatch.draw(game.board.dealt[i16].x, game.board.dealt[i16].y + (GameActivity.defaultDifficulty * cardScale2), cardScale2 * 1.05f, cardScale2 * 1.07f, AssetManager.cardFaceTall);
                spriteBatch.draw(game.board.dealt[i16].x, game.board.dealt[i16].y, cardScale2 * 1.12f, cardScale2 * 1.07f, AssetManager.cardRegions[game.board.dealt[i16].rank + (game.board.dealt[i16].suit * 13)]);
            }
        }
        // The batch is closed before the overlay layer draws and reopened afterwards, because the
        // overlay draws on its own.
        spriteBatch.end();
        drawOverlayLayer();
        spriteBatch.begin(AssetManager.cardsTexture);
        // sparks around foundation anchors
        for (int i17 = 0; i17 < 8; i17++) {
            if (game.board.anchors[i17 + 11].sparkling) {
                for (int j = 0; j < 16; j++) {
                    float sparkX = game.board.anchors[i17 + 11].sparks[j].x;
                    float sparkY = game.board.anchors[i17 + 11].sparks[j].y;
                    float sparkAlpha = game.board.anchors[i17 + 11].sparks[j].alpha;
                    float angle = game.board.anchors[i17 + 11].rotation * 180.0f;
                    // All four channels are set to the spark's alpha, so a fading spark darkens
                    // and turns transparent together.
                    GlHolder.gl().glColor4f(sparkAlpha, sparkAlpha, sparkAlpha, sparkAlpha);
                    spriteBatch.drawRotated(sparkX, sparkY, 0.2f, 0.2f, angle, AssetManager.jokerCard);
                    spriteBatch.end();
                }
            }
        }
        // The colour is reset to opaque white so the dialogs drawn after this are not tinted by
        // the last spark.
        GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        if (loadingVisible) {
            drawLoadingSpinner();
        }
        if (hasUndo) {
            drawTitle();
        }
        if (helpShown) {
            drawEndGameConfirm();
        }
        if (autoCollect) {
            drawPowerOffDialog();
        }
        if (flipPending) {
            drawStartScreen();
        }
    }

    public void flushPendingFlips() {
        // Landings are handled only after more than 3 seconds have elapsed.
        if (elapsedTime > 3.0f) {
            // comboCount limits how many of the three slots are checked. Each pressed flag is
            // cleared before markCardLanded runs, so a landing is reported only once.
            if (comboCount > 0 && this.buttonGroup.layout.cards[this.buttonGroup.firstSlot].pressed) {
                this.buttonGroup.layout.cards[this.buttonGroup.firstSlot].pressed = false;
                markCardLanded(0);
            }
            if (comboCount > 1 && this.buttonGroup.layout.cards[this.buttonGroup.secondSlot].pressed) {
                this.buttonGroup.layout.cards[this.buttonGroup.secondSlot].pressed = false;
                markCardLanded(1);
            }
            if (comboCount > 2 && this.buttonGroup.layout.cards[this.buttonGroup.thirdSlot].pressed) {
                this.buttonGroup.layout.cards[this.buttonGroup.thirdSlot].pressed = false;
                markCardLanded(2);
            }
            animateLeftColumns(deltaTime);
        }
    }

    public void drawLoadingSpinner() {
        if (loadingState == 1) {
            spriteBatch.begin(AssetManager.uiTexture);
            // Casting to int before multiplying makes the spinner turn in 30 degree steps, one
            // step per whole unit of dragDistance.
            float f = (int) dragDistance * 30;
            GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            spriteBatch.drawRotated(0.0f, 0.0f, bigScale * 0.75f, bigScale * 0.75f, f, AssetManager.helpIcon);
            spriteBatch.end();
            // The label sits above the icon, offset by bigScale * 15 plus the icon's scaled half
            // size of 40.
            textRenderer.drawText(0.0f, (bigScale * 15.0f) + (40.0f * bigScale * 0.75f), "loading...", 0, 17);
        }
    }

    /**
     * Copies the game counters into the history record, then persists it. The field pairs are
     * fixed as written here, so renaming either side has to keep this mapping.
     */
    public void saveGameState() {
        game.history.timeLeft = game.startingScore;
        game.history.flags = game.stockCount;
        game.history.moveIndex = game.suitCount;
        game.history.redoCount = game.comboCount;
        game.history.lastIndex = game.historyCount;
        game.history.cursor = game.moveCount;
        game.history.undoCount = game.seed;
        game.history.elapsed = game.leftPiles.count;
        game.history.score = game.elapsedSeconds;
        game.history.moves = game.bonusScore;
        game.history.hints = game.completedSuits;
        GameActivity.saveData.saveHistory(game.history);
    }

    public void drawPowerOffDialog() {
        // In portrait the dialog content is shifted by -30 * layoutScale. In landscape there is no
        // shift.
        float scrollY = isLandscape ? 0.0f : -30.0f * layoutScale;
        spriteBatch.begin(AssetManager.uiTexture);
        // Draws a dimmed, semi-transparent backdrop. Its width and height swap between
        // orientations so it covers the long side with layoutScale * 64.
        GlHolder.gl().glColor4f(0.7f, 0.7f, 0.7f, 0.7f);
        spriteBatch.draw(0.0f, 0.0f, isLandscape ? layoutScale * 64.0f : 80.0f, isLandscape ? 80.0f : layoutScale * 64.0f, AssetManager.checkmarkOn);
        spriteBatch.end();
        GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        drawDialogFrame(scrollY);

        // Each button draws a panel and then a number glyph on top of it in the same batch.
        Slot button = buttonGroup.layout.cards[buttonGroup.firstIndex];
        spriteBatch.draw(button.x, button.y, cardScale * 0.75f, cardScale * 0.75f, AssetManager.panelRegions[0]);
        spriteBatch.draw(button.x, button.y, cardScale * 0.75f, cardScale * 0.75f, AssetManager.numberRegions[4]);

        button = buttonGroup.layout.cards[buttonGroup.secondIndex];
        spriteBatch.draw(button.x, button.y, cardScale * 0.75f, cardScale * 0.75f, AssetManager.panelRegions[1]);
        spriteBatch.draw(button.x, button.y, cardScale * 0.75f, cardScale * 0.75f, AssetManager.numberRegions[3]);

        button = buttonGroup.layout.cards[buttonGroup.thirdIndex];
        spriteBatch.draw(button.x, button.y, cardScale * 1.05f, 1.05f * cardScale, AssetManager.buttonRegions[0]);
        spriteBatch.end();
        // The world icons live in a separate texture, so the batch has to be reopened on
        // worldTexture before drawing them.
        spriteBatch.begin(AssetManager.worldTexture);
        spriteBatch.draw(button.x, button.y, cardScale * 1.0f, cardScale * 1.0f, AssetManager.worldIcons[gameMode]);
        spriteBatch.end();
        textRenderer.drawText(0.0f, (cardScale * (-75.5f)) + scrollY, context.getResources().getString(R.string.QuestionPoweroff), 0, 25);
        // Both the icon and the label are chosen by gameMode, which therefore has to index within
        // worldIcons and appLabels.
        textRenderer.drawText(button.x, button.y + (60.0f * cardScale), appLabels[gameMode], 0, (int) (cardScale * 17.0f));
    }

}
