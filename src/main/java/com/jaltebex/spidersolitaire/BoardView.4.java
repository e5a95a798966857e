package com.jaltebex.spidersolitaire;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.View;

import app.effects.AssetManager;
import app.effects.Burst;
import app.effects.ColumnTextures;
import app.effects.IntTable;
import app.effects.PlayerStats;

import engine.Scene;

import graphics.MusicPlayer;
import graphics.SpriteBatch;
import graphics.TextRenderer;

import ui.ColumnSet;
import app.ui.EventRouter;
import app.ui.FadingLabel;
import app.ui.HudLayout;
import app.ui.OptionsMenu;
import app.ui.Slot;
import app.ui.SlotQueue;

public class BoardView extends Scene implements View.OnTouchListener, GestureDetector.OnGestureListener
{
    public static boolean isLandscape;
    public static float scaleFactor, layoutScale, bigScale, frameScale, cardScale2, cardScale;
    public boolean bounceBack = false;
    public boolean animatingDeal = false;
    private float animTime = 0.0f;
    private String headerText;
    public float displayWidth;
    MusicPlayer bgRenderer;
    public OptionsMenu animator2;
    public HudLayout layout;
    private String bonusText;
    public FadingLabel messageBox;
    SpriteBatch spriteBatch;
    TextRenderer textRenderer;
    public ColumnSet cardTextures;
    private Burst animator;
    EventRouter buttonGroup;
    SpiderGame game;
    SlotQueue board;
    public final ColumnTextures dragState;
    public final IntTable textures;
    private final Burst[] handPoints;
    private final Burst[] particleGroupsB;
    StringBuffer textBuilder;
    private int cardBackTextures;
    private boolean animating;
    private float animOffset;
    private float elapsedTime;
    private float centerX;
    private float centerY;
    private float arrowOffset;
    private boolean flinging;
    private float cardFaceTextures, cardSuitTextures;
    private boolean isShadowed;
    private boolean levelUpShown;
    private float dropLimitA;
    public boolean autoCollect;
    public boolean hasMoved;
    private boolean dealActive;
    public boolean dragging;
    public int dealMode;
    public float deltaTime;
    public int hintCount;
    public int currentGame = 0;
    public boolean autoMove = false;
    public boolean menuOpen = false;
    public boolean statsOpen = false;
    public boolean resetRequested = false;
    public boolean settingsOpen = false;
    public boolean hasUndo;
    public float dragDistance;
    public float fadeAlpha;

    public void updateLayout(boolean portrait, float w, float h)
    {
        if (portrait)
        {
            bgRenderer.layoutPortrait();
            float portraitWidth = GlHolder.getWidth();
            float portraitHeight = GlHolder.getHeight();
            float portraitAspect = portraitHeight / portraitWidth;
            // Nearly square portrait screens (height under 1.4 times width) are sized from the
            // height; taller ones use an 800-unit basis scaled by width over height.
            if (portraitAspect < 1.4)
                displayWidth = 400.0f * portraitHeight / portraitWidth;
            else
                displayWidth = 800.0f * portraitWidth / portraitHeight;
            layoutScale = 800.0f * portraitWidth / portraitHeight / 640.0f;
            cardScale2 = displayWidth / 640.0f;
            if (portraitAspect < 1.4)
            {
                // Both sides share cardScale2, so this holds whenever cardScale2 is positive and
                // the scale is always cut to 640/920 of itself.
                if (cardScale2 * 640.0f < cardScale2 * 920.0f)
                    cardScale2 = (cardScale2 * 640.0f) / 920.0f;
            } else
            {
                // As above, true for any positive cardScale2, so the card scale becomes (640s - 5)
                // / 1020 for the starting scale s.
                if (cardScale2 * 640.0f - 5.0f < cardScale2 * 1020.0f)
                    cardScale2 = (cardScale2 * 640.0f - 5.0f) / 1020.0f;
            }
            // Ratio of the current aspect to the reference size w x h, normalised by 0.59998
            // (about 0.6, a 3:5 aspect), so a screen matching that reference at 3:5 gives 1.0.
            float portraitDiag = portraitWidth / w / (portraitHeight / h) / 0.59998f;
            // bigScale never drops below 1.0; for example a ratio of 0.8 gives 1.0 and a ratio of
            // -1.3 gives 1.3, since the sign is dropped first.
            bigScale = (Math.abs(portraitDiag) >= 1.0f) ? Math.abs(portraitDiag) : 1.0f;
            // Keep the card scale between 0.87 and 1.1
            cardScale = Math.abs(portraitDiag);
            if (cardScale >= 1.1f) cardScale = 1.1f;
            else if (cardScale <= 0.87f) cardScale = 0.87f;
            if (animator != null) animator.y = (!game.compactLayout ? -100.0f : -90.0f);
            buttonGroup.layoutPortrait();
            game.layoutPortrait();
            layout.layoutPortrait();
            animator2.layoutPortrait();
            cardTextures.layoutPortrait();
        } else
        {
            bgRenderer.layoutLandscape();
            float landscapeWidth = GlHolder.getWidth();
            float landscapeHeight = GlHolder.getHeight();
            float w2h = landscapeWidth / landscapeHeight;
            if (w2h < 1.4)
                displayWidth = 400.0f * landscapeWidth / landscapeHeight;
            else
                displayWidth = 800.0f * landscapeHeight / landscapeWidth;
            layoutScale = 800.0f * landscapeHeight / landscapeWidth / 640.0f;
            // Landscape sizes against 653 units instead of 640, so each branch below starts from a
            // different base than in portrait.
            cardScale2 = displayWidth / 653.0f;
            if (w2h < 1.4)
            {
                // Holds for any positive cardScale2, so the card scale becomes (640s - 35) /
                // 746.2, which also subtracts a fixed 35-unit margin.
                if (cardScale2 * 640.0f < cardScale2 * 746.2f)
                    cardScale2 = (cardScale2 * 640.0f - 35.0f) / 746.2f;
            } else
            {
                if (cardScale2 * 640.0f - 35.0f < cardScale2 * 653.0f)
                {
                    // Between 1.4 and 1.6 the wider 683 divisor gives slightly smaller cards than
                    // the 653 used above 1.6.
                    if (w2h <= 1.6f)
                        cardScale2 = (cardScale2 * 640.0f - 35.0f) / 683.0f;
                    else
                        cardScale2 = (cardScale2 * 640.0f - 35.0f) / 653.0f;
                }
            }
            // Height and width swap places compared to portrait, so the ratio is measured along
            // the short axis in both orientations.
            float diag = landscapeHeight / h / (landscapeWidth / w) / 0.59998f;
            bigScale = (Math.abs(diag) >= 1.0f) ? Math.abs(diag) : 1.0f;
            // Keep the card scale between 0.87 and 1.1
            cardScale = Math.abs(diag);
            if (cardScale >= 1.1f) cardScale = 1.1f;
            else if (cardScale <= 0.87f) cardScale = 0.87f;
            // The landscape offset is multiplied by layoutScale, while the portrait offsets above
            // are fixed values.
            if (animator != null) animator.y = (game.compactLayout ? -5.0f : -15.0f) * layoutScale;
            buttonGroup.layoutLandscape();
            game.layoutLandscape();
            layout.layoutLandscape();
            animator2.layoutLandscape();
            cardTextures.layoutLandscape();
        }
        // The static isLandscape takes the value of the portrait argument, and drawing code
        // elsewhere in this class branches on it.
        isLandscape = portrait;
        // Must run after the orientation layout calls, since it reads slot 6 after
        // game.layoutPortrait or layoutLandscape has placed it.
        frameScale = Math.abs(cardScale2 * 80.0f + cardScale2 * -74.75f - game.board.slots[6].y);
        // Same base as frameScale but with a deeper offset of 299 units instead of 74.75, both
        // scaled by cardScale2.
        scaleFactor = Math.abs(cardScale2 * 80.0f + cardScale2 * -299.0f - game.board.slots[6].y);
    }

    public void drawConfirm()
    {
        // The portrait dialog is raised by 30 layout units; landscape keeps it centred.
        float dialogY = isLandscape ? 0.0f : -30.0f * layoutScale;
        drawDialogFrame(dialogY);
        spriteBatch.begin(AssetManager.uiTexture);
        Slot positiveBtn = buttonGroup.slotSet.slots[buttonGroup.firstIndex];
        spriteBatch.draw(positiveBtn.x, positiveBtn.y, cardScale * 0.75f, cardScale * 0.75f, AssetManager.panelRegions[0]);
        spriteBatch.draw(positiveBtn.x, positiveBtn.y, cardScale * 0.75f, cardScale * 0.75f, AssetManager.numberRegions[4]);
        Slot negativeBtn = buttonGroup.slotSet.slots[buttonGroup.secondIndex];
        spriteBatch.draw(negativeBtn.x, negativeBtn.y, cardScale * 0.75f, cardScale * 0.75f, AssetManager.panelRegions[1]);
        spriteBatch.draw(negativeBtn.x, negativeBtn.y, cardScale * 0.75f, cardScale * 0.75f, AssetManager.numberRegions[3]);
        spriteBatch.end();
        textRenderer.drawText(0.0f, dialogY - 85.5f * cardScale, context.getResources().getString(com.jaltebex.spidersolitaire.R.string.strwanttocleardata), 0, 25);
        // A hoverIndex of -1 or less means nothing is hovered, so the bracketed label line is left
        // out.
        if (cardTextures.hoverIndex > -1)
        {
            textBuilder.setLength(0);
            textBuilder.append("[ ");
            textBuilder.append(cardTextures.labels[cardTextures.hoverIndex]);
            textBuilder.append(" ]");
            textRenderer.drawText(0.0f, dialogY - 25.5f * cardScale, textBuilder.toString(), 0, 25);
        }
    }

    public void updateStatus()
    {
        Resources res = context.getResources();
        // All nine statistics slots are created if missing before labels load, so the reads below
        // and in drawBoard can index them.
        for (int i = 0; i < 9; i++)
        {
            if (GameActivity.saveData.statistics[i] == null)
                GameActivity.saveData.statistics[i] = new PlayerStats();
            GameActivity.saveData.statistics[i].loadLabels(res);
        }
        if (game != null)
        {
            game.leftPiles.rating = GameActivity.saveData.getRating();
            game.leftPiles.ratingText = String.valueOf(GameActivity.saveData.getRating());
            // Rating is bucketed in tens before ranking; for example a rating of 57 gives level
            // factor 5, and integer division rounds toward zero.
            int levelFactor = GameActivity.saveData.getRating() / 10;
            game.leftPiles.levelIndex = rankBucket(levelFactor);
            // The summary always reads statistics slot 3, with labels 2 and 3 after the W and L
            // strings and label 1 in brackets.
            game.leftPiles.summaryText = res.getString(com.jaltebex.spidersolitaire.R.string.W) + " " + GameActivity.saveData.statistics[3].labels[2] + " " + res.getString(com.jaltebex.spidersolitaire.R.string.L) + " " + GameActivity.saveData.statistics[3].labels[3] + "  (" + GameActivity.saveData.statistics[3].labels[1] + ")";
        }
        // currentGame is one more than the stored screen mode, so screen mode 0 maps to game 1.
        currentGame = GameActivity.saveData.screenMode + 1;
        cardSuitTextures = currentScore();
        updateMenuState();
    }

    public void drawBoard()
    {
        drawBackground();
        float baseX = -cardTextures.lift + cardTextures.tiltY;
        spriteBatch.begin(AssetManager.uiTexture);
        GlHolder.getGl().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
        // 36 rows, 12 for each of the three game types, spaced 70 units apart and scrolled by lift
        // and tilt.
        for (int idx = 0; idx < 4 * 9; idx++)
        {
            float baseY = baseX + (70 * idx + 35);
            if (isLandscape)
            {
                // Rows outside the visible band are skipped; portrait limits scale with
                // layoutScale, landscape uses fixed plus or minus 400.
                if (baseY < -400.0f || baseY > 400.0f) continue;
            } else if (baseY < layoutScale * -320.0f || baseY > layoutScale * 320.0f) continue;
            spriteBatch.draw(0.0f, baseY, isLandscape ? layoutScale * 58.0f : 64.0f, 0.15f, AssetManager.checkmarkOn);
        }
        spriteBatch.end();
        GlHolder.getGl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        for (int idx = 0; idx < 4 * 9; idx++)
        {
            float rotDeg = cardTextures.cards[idx].x;
            float baseY = baseX + 70 * idx;
            if (isLandscape)
            {
                if (baseY < -400.0f || baseY > 400.0f) continue;
            } else if (baseY < layoutScale * -320.0f || baseY > layoutScale * 320.0f) continue;
            if (GameActivity.saveData.statistics[0] == null) continue;
            // Rows 0, 12 and 24 begin each group of twelve, and only these get a button with a
            // reset label.
            if (idx == 0 || idx == 12 || idx == 24)
                spriteBatch.drawRotated(rotDeg, baseY, 0.5f, 0.5f, 2, 90.0f, AssetManager.menuButton);
        }
        spriteBatch.end();
        for (int idx = 0; idx < 4 * 9; idx++)
        {
            float rotDeg2 = cardTextures.cards[idx].x;
            float baseY = baseX + (70 * idx);
            if (isLandscape)
            {
                if (baseY < -400.0f || baseY > 400.0f) continue;
            } else if (baseY < layoutScale * -320.0f || baseY > layoutScale * 320.0f) continue;
            if (GameActivity.saveData.statistics[0] != null)
            {
                if (idx == 0 || idx == 12 || idx == 24)
                {
                    textRenderer.drawText(0.0f, baseY, cardTextures.labels[idx], 0, 20);
                    textRenderer.drawText(rotDeg2 - 30.0f, baseY, context.getResources().getString(com.jaltebex.spidersolitaire.R.string.strReset), 2, 17);
                } else
                {
                    textRenderer.drawText(isLandscape ? layoutScale * -270.0f : -300.0f, baseY, cardTextures.labels[idx], 1, 20);
                    // Rows 12 apart use the next statistics slot; for example idx 25 with
                    // selectedIndex 1 reads slot 2 + 3 = 5, label 1.
                    textRenderer.drawText(isLandscape ? layoutScale * 270.0f : 300.0f, baseY, GameActivity.saveData.statistics[idx / 12 + cardTextures.selectedIndex * 3].labels[idx % 12], 2, 20);
                }
            }
        }
        drawButtons();
        if (cardTextures.selectedIndex == 0)
            textRenderer.drawText(isLandscape ? 0.0f : game.leftMover.slots[4].x, isLandscape ? game.rightMover.y : game.leftMover.slots[4].y, context.getResources().getString(com.jaltebex.spidersolitaire.R.string.strStandard), 0, 22);
        if (cardTextures.selectedIndex == 1)
            textRenderer.drawText(isLandscape ? 0.0f : game.leftMover.slots[4].x, isLandscape ? game.rightMover.y : game.leftMover.slots[4].y, context.getResources().getString(com.jaltebex.spidersolitaire.R.string.strMultiPlay), 0, 22);
        if (cardTextures.selectedIndex == 2)
            textRenderer.drawText(isLandscape ? 0.0f : game.leftMover.slots[4].x, isLandscape ? game.rightMover.y : game.leftMover.slots[4].y, context.getResources().getString(com.jaltebex.spidersolitaire.R.string.strSpiderette), 0, 22);
        spriteBatch.begin(AssetManager.uiTexture);
        if (isLandscape)
        {
            // The negative x scale mirrors the medallion, so it points the other way from the
            // right-hand one.
            if (cardTextures.selectedIndex != 0)
                spriteBatch.draw(layoutScale * -250.0f, game.rightMover.y, -0.3f, 0.3f, AssetManager.medallion);
            if (cardTextures.selectedIndex != 1)
                spriteBatch.draw(layoutScale * 250.0f, game.rightMover.y, 0.3f, 0.3f, AssetManager.medallion);
        } else
        {
            if (cardTextures.selectedIndex != 0)
                spriteBatch.draw(-360.0f, animator2.marginY, -0.45f, 0.45f, AssetManager.medallion);
            if (cardTextures.selectedIndex != 1)
                spriteBatch.draw(360.0f, animator2.marginY, 0.45f, 0.45f, AssetManager.medallion);
        }
        spriteBatch.end();
        if (animatingDeal) drawConfirm();
    }

    public void copyGameState()
    {
        if (game.history != null)
        {
            // The copy is capped at 1000 moves and stops early at the saved lastIndex, so entries
            // past that index keep their old values.
            for (int idx = 0; idx < 1000; idx++)
            {
                if (idx >= GameActivity.saveData.notation.lastIndex) break;
                game.history.srcTable[idx] = GameActivity.saveData.notation.srcTable[idx];
                game.history.srcIndex[idx] = GameActivity.saveData.notation.srcIndex[idx];
                game.history.dstTable[idx] = GameActivity.saveData.notation.dstTable[idx];
                game.history.dstIndex[idx] = GameActivity.saveData.notation.dstIndex[idx];
            }
            game.history.timeLeft = GameActivity.saveData.notation.timeLeft;
            game.history.flags = GameActivity.saveData.notation.flags;
            game.history.moveIndex = GameActivity.saveData.notation.moveIndex;
            game.history.redoCount = GameActivity.saveData.notation.redoCount;
            game.history.undoCount = GameActivity.saveData.notation.undoCount;
            game.history.lastIndex = GameActivity.saveData.notation.lastIndex;
            game.history.elapsed = GameActivity.saveData.notation.elapsed;
            game.history.cursor = GameActivity.saveData.notation.cursor;
            game.history.score = GameActivity.saveData.notation.score;
            game.history.moves = GameActivity.saveData.notation.moves;
            game.history.hints = GameActivity.saveData.notation.hints;
        }
    }

    public void drawMessage()
    {
        GlHolder.getGl().glColor4f(messageBox.alpha, messageBox.alpha, messageBox.alpha, messageBox.alpha);
        spriteBatch.begin(AssetManager.uiTexture);
        spriteBatch.draw(0, messageBox.startX, messageBox.posY, 1.0f, AssetManager.titleBanner);
        spriteBatch.end();
        textRenderer.drawText(0, messageBox.startX, messageBox.text, 0, messageBox.frames);
    }

    public void updateAnimation(float frameTime)
    {
        if (animating)
        {
            elapsedTime += frameTime;
            // For the first 0.1 seconds nothing moves; after that centerX eases toward 0 at a rate
            // of 15 per second.
            if (elapsedTime > 0.1f)
            {
                centerX += (0.0f - centerX) * frameTime * 15.0f;
                if (Math.abs(centerX) < 1.0f && elapsedTime > 0.4f)
                {
                    animateDragColumns(frameTime, elapsedTime, 0.4f);
                    // Once dealActive is set it is never cleared here, so later frames keep easing
                    // centerY toward animator.y.
                    if (elapsedTime > 2.0f) dealActive = true;
                }
                if (dealActive)
                {
                    centerY += (animator.y - centerY) * frameTime * 7.0f;
                    if (elapsedTime > 2.7f)
                    {
                        if (!isShadowed)
                        {
                            animOffset += (GameActivity.saveData.playerExp - animOffset) * frameTime * 2.0f;
                        } else if (!flinging)
                        {
                            // Grows at 20 units per second until the ratio reaches 1, then counts
                            // one more card back and resets both values for the fling phase.
                            if (arrowOffset <= 1.0f) animOffset += 20.0f * frameTime;
                            if (arrowOffset >= 1.0f)
                            {
                                cardBackTextures++;
                                flinging = true;
                                animOffset = 0.0f;
                                arrowOffset = 0.0f;
                            }
                        } else
                            animOffset += (GameActivity.saveData.playerExp - animOffset) * frameTime * 2.0f;
                        // The progress ratio is measured against dropLimitA before the fling and
                        // against cardFaceTextures after it.
                        if (!flinging) arrowOffset = animOffset / dropLimitA;
                        else
                            arrowOffset = animOffset / cardFaceTextures;
                    }
                }
            }
            // Three particle groups are spread 90 units apart around the centre, at offsets -135,
            // -45 and 45.
            for (int h = 0; h < 3; h++)
            {
                // The particles advance with the deltaTime field, not the frameTime argument.
                handPoints[h].update(deltaTime);
                particleGroupsB[h].updateParticles(deltaTime);
                for (int p = 0; p < 16; p++)
                    particleGroupsB[h].particles[p].moveTo(centerX + (h - 1.5f) * 90.0f, centerY);
            }
        }
        // Runs every frame, even when no animation is active.
        updatePulse(frameTime);
    }
}
