package com.jaltebex.spidersolitaire;
import android.view.GestureDetector;
import android.view.View;

import app.effects.AssetManager;
import app.effects.Animator2;
import app.effects.Burst;
import app.effects.IntTable;
import app.effects.PlayerStats;
import app.ui.CountryIndex;
import app.ui.EventRouter;
import app.ui.FadingLabel;
import app.ui.GameFlags;
import app.ui.GameSave;
import app.ui.HudLayout;
import app.ui.SlotQueue;

import graphics.SpriteBatch;
import graphics.TextRenderer;

import engine.Scene;

import java.util.Random;

/**
 * Main game scene: rendering and input.
 */
public class BoardView extends Scene implements View.OnTouchListener, GestureDetector.OnGestureListener {

    public static boolean isLandscape;
    public static float layoutScale;
    public float flingVelocityY;
    private boolean animating;
    public float flingVelocityX;
    private boolean dealActive;
    private int bonusType;
    private int comboCount;
    private String titleText;
    private String drawDialogFrame;
    private String bonusText;
    public String[] appLabels;
    public String[] appPackages;
    public int selectedIndex;
    public int dealCount;
    public float fadeAlpha;
    public boolean hasUndo;
    public float dragX;
    public int gameMode;
    public float dragY;
    public float colSpacing;
    public float dragDistance;
    public float baseX;
    public float deltaTime;
    public float animTime;
    public float displayWidth;
    public int hintCount;
    public boolean autoPlay;
    public boolean dealing;
    public boolean autoMove;
    public boolean autoMoveOn;
    public boolean helpShown;
    public boolean flipPending;
    private float centerX;
    public boolean autoMove2;
    private float centerY;
    public boolean autoCollect;
    private float elapsedTime;
    public boolean menuOpen;
    private float arrowOffset;
    private boolean flinging;
    private boolean isShadowed;
    private boolean deckEmptied;
    private float animOffset;
    public boolean isFinished;
    private float dropLimitA;
    private float cardFaceTextures;
    public String replayKey;
    private int cardBackTextures;
    String[] digitLabels;
    public boolean bounceBack = false;
    public boolean animatingDeal = false;
    private float bounceOffset = 0.0F;
    private float labelScale = 0.0F;
    private int frameCount = 0;
    public boolean hasWon = false;
    public int animStep = 0;
    public boolean hasScoreHint = false;
    public int prevStat = 0;
    public boolean ballTextures = false;
    public int animStep2 = 0;
    public boolean isPaused = false;
    public boolean cardLifted = false;
    public boolean bonusApplied = false;
    public int bonusTimer = 0;
    SpriteBatch spriteBatch;
    SpiderGame game;
    EventRouter buttonGroup;
    HudLayout hudLayout;
    public SlotQueue board;
    private float[] cardOffsets;
    private float[] cardAlphas;
    private boolean[] cardSelected;
    private boolean[] cardFlags;
    public final Animator2 animator3;
    public final IntTable textures;
    public FadingLabel messageBox;
    private final Burst[] particleGroupsB;
    private final Burst[] trailGroups;
    StringBuffer textBuilder;
    TextRenderer textRenderer;


    /**
     * Resets the statistics of the given mode; negative modes are ignored.
     */
    public void resetStats(int mode) {
        // Any value of -1 or below returns without touching the statistics. Values past the end of
        // the statistics array are not checked here.
        if (mode <= -1) return;
        PlayerStats s = GameActivity.saveData.statistics[mode];
        s.wins = 0;
        s.losses = 0;
        s.draws = 0;
        s.gamesPlayed = 0;
        s.bestScore = 0;
        s.totalTime = 0L;
        s.bestMoves = 0;
        s.bestTime = 0L;
        s.totalScore = 0L;
        s.winRate = 0.0F;
        s.winStreak = 0;
        s.bestWinStreak = 0;
        s.loseStreak = 0;
    }

    public void chooseApps() {
        appLabels = new String[6];
        appPackages = new String[6];

        appLabels[0] = context.getResources().getString(R.string.str_app1);
        appPackages[0] = "com.jaltebex.solitaire";

        appLabels[1] = context.getResources().getString(R.string.str_app2);
        appPackages[1] = "com.jaltebex.spidersolitaire";

        appLabels[2] = context.getResources().getString(R.string.str_app3);
        appPackages[2] = "com.jaltebex.freecell";

        appLabels[3] = context.getResources().getString(R.string.str_app4);
        appPackages[3] = "com.jaltebex.projecto";

        appLabels[4] = context.getResources().getString(R.string.str_app5);
        appPackages[4] = "com.jaltebex.blockpuzzleultimate";

        appLabels[5] = context.getResources().getString(R.string.str_app6);
        appPackages[5] = "com.jaltebex.sweetcookiesaga";

        // Picks 0, 2, 4 or 5. Rolls of 1 and 3 fold into 0, so 0 comes up with three times the
        // odds of each other value.
        dealCount = GameActivity.random.nextInt(6);
        if (dealCount == 1)
            dealCount = 0;
        else if (dealCount == 3)
            dealCount = 0;
    }

    /**
     * Only bonusType 0, a win, starts the effect on the left at -500. Every other type starts on
     * the right at +500. The three trail groups are spread 90 apart around centerX, at offsets
     * -135, -45 and +45.
     */
    public void resetDeal() {
        if (bonusType == 0) {
            centerX = -500.0f;
        } else if (bonusType == 1) {
            centerX = 500.0f;
        } else {
            centerX = 500.0f;
        }

        dealActive = false;
        deckEmptied = false;
        flinging = false;
        centerY = 0.0f;
        elapsedTime = 0.0f;
        for (int i = 0; i < 3; i++) {
            cardOffsets[i] = 0.7f;
            cardAlphas[i] = 0.3f;
            cardSelected[i] = false;
            for (int j = 0; j < 16; j++) {
                trailGroups[i].particles[j].setPosition(centerX + (i - 1.5f) * 90.0f, centerY);
                trailGroups[i].particles[j].reset();
            }
        }

        // Fraction of the current level's bar already filled before the new experience is added:
        // experience held at the start of addExperience divided by that level's target, e.g. 300 /
        // 1200 = 0.25.
        arrowOffset = animOffset / dropLimitA;
        animating = true;
    }

    public void initNumberLabels() {
        if (textRenderer == null) {
            return;
        }
        // The labels are built once. Drawing them off screen at -500 appears to warm the
        // renderer's cache for the two-digit labels 00 to 59 and for 0 to 99.
        if (digitLabels == null) {
            digitLabels = new String[60];

            for (int i = 0; i < 60; i++) {
                if (i < 10) {
                    digitLabels[i] = "0" + i;
                } else {
                    digitLabels[i] = Integer.toString(i);
                }

                textRenderer.drawText(0.0f, -500.0f, digitLabels[i], 0, 20);
            }

            for (int i = 0; i < 100; i++) {
                textRenderer.drawText(-500.0f, -500.0f, Integer.toString(i), 0, 20);
            }
        }
    }

    /**
     * When the previous game is abandoned, that game is first recorded as a loss under its old
     * score mode and suit count, and only then overwritten with the new deal's settings.
     */
    public void startNewGame(int dealType, boolean abandoned, int suits) {
        if (abandoned) {
            int indicator;
            if (game.startingScore == 0) {
                int suitCount = game.suitCount;
                if (suitCount != 1) {
                    if (suitCount == 2) {
                        indicator = 1;
                    } else {
                        indicator = 2;
                    }
                } else {
                    indicator = 0;
                }
            } else if (game.startingScore == 1) {
                int suitCount = game.suitCount;
                if (suitCount == 1) {
                    indicator = 6;
                } else if (suitCount == 2) {
                    indicator = 7;
                } else {
                    indicator = 8;
                }
            } else {
                indicator = 0;
            }

            setIndicator(indicator, 1);
            updateStatus();
            // An abandoned game is logged only after more than 35 moves in game mode 1. Deal types
            // other than 0 and 1 are not logged.
            if (game.moveCount > 35 && gameMode == 1) {
                if (game.stockCount == 0) {
                    if (GameActivity.analytics != null) {
                        textBuilder.setLength(0);
                        textBuilder.append("Gamemode");
                        textBuilder.append(game.startingScore);
                        textBuilder.append("_Suits");
                        textBuilder.append(game.suitCount);
                        textBuilder.append("_LOSE");

                        GameActivity.logIntEvent("RandomDeal", textBuilder.toString(), game.seed);
                    }
                } else if (game.stockCount == 1 && GameActivity.analytics != null) {
                    textBuilder.setLength(0);
                    textBuilder.append("Gamemode");
                    textBuilder.append(game.startingScore);
                    textBuilder.append("_Suits");
                    textBuilder.append(game.suitCount);
                    textBuilder.append("_LOSE");
                    GameActivity.logIntEvent("WinningDeal", textBuilder.toString(), game.seed);
                }
            }

            bonusApplied = true;
        }

        game.stockCount = dealType;
        game.suitCount = suits;
        autoMove2 = false;
        if (dealType == 0) {
            Random random = GameActivity.random;
            // For deal type 0, a roll of 30 to 100 (71 in 100) uses the suit-specific pick.
            // Otherwise any stage below stageNum is chosen. A suit count other than 1, 2 or 4
            // applies no move on the first path.
            if (random.nextInt(100) + 1 >= 30) {
                if (suits == 1) {
                    applyMove(false, randomValueS(), true);
                } else if (suits == 2) {
                    applyMove(false, randomValueT(), true);
                } else if (suits == 4) {
                    applyMove(false, randomValueU(), true);
                }
            } else {
                applyMove(false, random.nextInt(GameActivity.stageNum), true);
            }
        } else if (dealType == 1) {
            if (suits == 1) {
                applyMove(false, randomValueS(), true);
            } else if (suits == 2) {
                applyMove(false, randomValueT(), true);
            } else if (suits == 4) {
                applyMove(false, randomValueU(), true);
            }
        }

        setPhase(1);
    }

    public void toggleMusic() {
        if (GameActivity.saveData.effectSound)
            AssetManager.clickSound.play(0.35f);

        autoCollect = !autoCollect;
        if (autoCollect) {
            buttonGroup.group.remove(buttonGroup.mainButtons);
            buttonGroup.group.add(buttonGroup.musicPanel);
            buttonGroup.group.add(buttonGroup.musicOnButton);
            buttonGroup.group.add(buttonGroup.musicOffButton);
        } else {
            buttonGroup.group.remove(buttonGroup.musicPanel);
            buttonGroup.group.remove(buttonGroup.musicOnButton);
            buttonGroup.group.remove(buttonGroup.musicOffButton);
            buttonGroup.group.add(buttonGroup.mainButtons);
        }
    }

    public void markCardLanded(int index) {
        cardAlphas[index] = 1.0F;
        cardOffsets[index] = 0.8F;
        cardSelected[index] = false;
        cardFlags[index] = true;
    }

    /**
     * Each flagged slot grows by 1.9 per second until it passes 0.95. It then fires its burst once
     * and shrinks back to 0.8, where the flag is cleared. When slot 2 settles, deckEmptied is set.
     */
    public void animateLeftColumns(float delta) {
        for (int i = 0; i < 3; i++) {
            if (!cardFlags[i]) {
                continue;
            }
            if (!cardSelected[i]) {
                if (cardOffsets[i] <= 0.95F) {
                    cardOffsets[i] += 1.9F * delta;
                    continue;
                }

                float burstY = -230.0f;
                float burstX = 0.0f;
                if (i == 0) {
                    burstX = centerX - 200.0f * layoutScale;
                    if (!isLandscape) {
                        burstY = layoutScale * -220.0f + 20.0f;
                    }
                } else if (i == 1) {
                    burstX = centerX;
                    burstY = isLandscape ? -250.0f : layoutScale * -220.0f;
                } else if (i == 2) {
                    burstX = centerX + 220.0f * layoutScale;
                    if (!isLandscape) {
                        burstY = layoutScale * -200.0f + 20.0f;
                    }
                } else {
                    burstY = 0.0f;
                }
                if (GameActivity.saveData.effectSound)
                    AssetManager.starSound.play(0.5f);
                particleGroupsB[i].burstRandom(burstX, burstY);
                cardSelected[i] = true;
                continue;
            }
            if (cardOffsets[i] <= 0.8F) {
                cardOffsets[i] = 0.8F;
                if (i == 2)
                    deckEmptied = true;
                cardFlags[i] = false;
                continue;
            }
            cardOffsets[i] -= 1.9F * delta;
        }
    }

    public void checkStalled() {
        // Time below 0.1 counts as expired. Game mode 4 is exempt, and the result is decided on
        // score by code 4.
        if (game.leftPiles.timeLeft < 0.1F && gameMode != 4) {
            handleResult(4);
        }
    }

    /**
     * Slot i starts only after progress, minus the offset, passes (i + 1) * 0.4, and only while i
     * is below comboCount. For example, with a combo of 2 only slots 0 and 1 ever animate. Flags
     * are not cleared here, unlike animateLeftColumns.
     */
    public void animateDragColumns(float delta, float progress, float offset) {
        float shown = progress - offset;

        for (int i = 0; i < 3; i++) {
            if (i >= comboCount || !(shown > (i + 1) * 0.4f)) {
                continue;
            }

            if (!cardSelected[i]) {
                if (cardOffsets[i] <= 0.95F) {
                    cardOffsets[i] += 1.9F * delta;
                    continue;
                }

                float burstY = -230.0f;
                float burstX = 0.0f;
                if (i == 0) {
                    burstX = centerX - 200.0f * layoutScale;
                    if (!isLandscape) {
                        burstY = layoutScale * -220.0f + 20.0f;
                    }
                } else if (i == 1) {
                    burstX = centerX;
                    burstY = isLandscape ? -250.0f : layoutScale * -220.0f;
                } else if (i == 2) {
                    burstX = centerX + 220.0f * layoutScale;
                    if (!isLandscape) {
                        burstY = layoutScale * -200.0f + 20.0f;
                    }
                } else {
                    burstY = 0.0f;
                }

                if (GameActivity.saveData.effectSound)
                    AssetManager.starSound.play(0.5f);
                particleGroupsB[i].burstRandom(burstX, burstY);
                cardAlphas[i] = 1.0f;
                cardSelected[i] = true;
                continue;
            }
            if (cardOffsets[i] <= 0.8f) {
                cardOffsets[i] = 0.8f;
                if (i == 2)
                    deckEmptied = true;
                continue;
            }
            cardOffsets[i] -= 1.9f * delta;
        }
    }

    public void toggleHelp() {
        animatingDeal = !animatingDeal;
        if (animatingDeal) {
            buttonGroup.group.remove(buttonGroup.mainButtons);
            buttonGroup.group.add(buttonGroup.helpPanel);
            buttonGroup.group.add(buttonGroup.helpCloseButton);
        } else {
            buttonGroup.group.remove(buttonGroup.helpPanel);
            buttonGroup.group.remove(buttonGroup.helpCloseButton);
            buttonGroup.group.add(buttonGroup.mainButtons);
        }
        flingVelocityY = 0.0f;
    }

    /**
     * Sets the ad flag on every third total win below 10, and on every even total from 10 to 20,
     * where exactly 10 raises cardLifted instead of hasWon. Any total of 0, or above 20, sets it
     * every time.
     */
    public void awardLevelBonus() {
        int wins = GameActivity.saveData.totalWins();
        if (wins > 0 && wins < 10) {
            if (wins % 3 == 0) {
                GameActivity.adShowing = true;
                hasWon = true;
            }
        } else if (wins >= 10 && wins <= 20) {
            if (wins % 2 == 0) {
                GameActivity.adShowing = true;
                if (wins == 10) {
                    cardLifted = true;
                } else {
                    hasWon = true;
                }
            }
        } else {
            GameActivity.adShowing = true;
            hasWon = true;
        }
    }

    public void toggleHints() {
        bounceBack = !bounceBack;
        if (bounceBack) {
            // Unlike the other panels, the hints panel clears the whole group. Closing it restores
            // only mainButtons.
            buttonGroup.group.clear();
            buttonGroup.group.add(buttonGroup.hintsPanel);
        } else {
            buttonGroup.group.remove(buttonGroup.hintsPanel);
            buttonGroup.group.add(buttonGroup.mainButtons);
        }
    }

    public void finishDeal(int result) {
        if (result == 0) {
            if (GameActivity.saveData.effectSound)
                AssetManager.winSound.play(0.7F);

            int indicator = 2;
            if (game.startingScore == 0) {
                int suitCount = game.suitCount;
                if (suitCount != 1) {
                    if (suitCount == 2) {
                        indicator = 1;
                    }
                } else {
                    indicator = 0;
                }
            } else if (game.startingScore == 1) {
                int suitCount = game.suitCount;
                if (suitCount == 1) {
                    indicator = 6;
                } else if (suitCount == 2) {
                    indicator = 7;
                } else {
                    indicator = 8;
                }
            } else {
                indicator = 0;
            }

            setIndicator(indicator, 0);
            comboCount = getComboValue();
            int base = getBonusBase();
            if (game.stockCount == 0) {
                textBuilder.setLength(0);
                textBuilder.append(context.getResources().getString(R.string.strRandomdeal));
                textBuilder.append(" Bouns! +");
                textBuilder.append((int) (base + comboCount * 0.3F));
                bonusText = textBuilder.toString();
            } else {
                bonusText = "";
            }

            // A random deal (stockCount 0) multiplies the base by combo * 0.3 + 2, while other
            // deals get the plain base. The shown text uses base + combo * 0.3 instead.
            addExperience(game.stockCount == 0 ? (int) (base * (comboCount * 0.3f + 2.0f)) : base);
            bonusType = 0;
            bonusApplied = true;
            // Setting historyCount to -1 clears the move history once a deal is won.
            game.historyCount = -1;

            updateStatus();
            resetDeal();
            bonusTimer = 0;
            if (isBonusReady())
                awardLevelBonus();
        }

        isPaused = true;
        setPhase(3);
    }

    public void toggleScores() {
        flipPending = !flipPending;
        if (flipPending) {
            buttonGroup.group.remove(buttonGroup.mainButtons);
            buttonGroup.group.add(buttonGroup.scoresPanel);
            buttonGroup.group.add(buttonGroup.scoresCloseButton);
        } else {
            buttonGroup.group.remove(buttonGroup.scoresPanel);
            buttonGroup.group.remove(buttonGroup.scoresCloseButton);
            buttonGroup.group.add(buttonGroup.mainButtons);
        }
    }

    /**
     * Result codes: 0 and 1 are a direct win and loss that also record the left score and pick an
     * animation step. 2 counts as a loss and 3 as a win, with no concession. 4 compares left and
     * right scores: higher is a win, equal is a draw, lower is a loss. Any other code falls
     * through to the draw branch.
     */
    public void handleResult(int result) {
        // outcome: 0 = win, 1 = loss, 2 = draw
        int outcome;
        int conceded;
        if (result == 0) {
            ballTextures = true;
            prevStat = game.leftPiles.score;
            animStep2 = 2;
            outcome = 0;
            conceded = 0;
        } else if (result == 1) {
            ballTextures = true;
            prevStat = game.leftPiles.score;
            animStep2 = 3;
            outcome = 1;
            conceded = 1;
        } else {
            if (result == 2) {
                outcome = 1;
            } else if (result == 3) {
                outcome = 0;
            } else if (result == 4) {
                int leftScore = game.leftPiles.score;
                int rightScore = game.rightPiles.score;
                if (leftScore > rightScore) {
                    outcome = 0;
                } else if (leftScore >= rightScore) {
                    outcome = 2;
                } else {
                    outcome = 1;
                }
            } else {
                outcome = -1;
            }
            conceded = 0;
        }

        GameSave save = GameActivity.saveData;
        save.minusRating = 0;
        int rating = save.getRating();
        // The blend weight against the opponent's rating splits the rating step between the two
        // outcomes. A win gains step * (1 - weight) and a loss costs step * weight, e.g. step 200
        // and weight 0.25 give +150 or -50.
        float lossWeight = CountryIndex.getBlendWeight(game.rightPiles.rating, rating);
        float ratingStep = CountryIndex.getSpacingForWidth(GameActivity.saveData.getRating() / 10);
        comboCount = getComboValue();
        int indicator = 5;
        if (outcome == 0) {
            // Stored rating is kept at ten times the shown value. The floor of 10 therefore
            // guarantees a visible change of at least 1, and the label divides by 10.
            int gain = (int) (ratingStep * (1.0f - lossWeight));
            if (gain < 10) {
                gain = 10;
            }
            GameActivity.saveData.ratingStored += gain;
            if (!GameFlags.enabled) {
                GameActivity.saveData.disconnectWin--;
            }

            if (GameActivity.saveData.disconnectWin < 0) {
                GameActivity.saveData.disconnectWin = 0;
            }

            textBuilder.setLength(0);
            textBuilder.append("+");
            textBuilder.append(gain / 10);
            drawDialogFrame = textBuilder.toString();
            if (game.suitCount == 1) {
                indicator = 3;
            } else if (game.suitCount == 2) {
                indicator = 4;
            }

            setIndicator(indicator, 0);
            float base = getBonusBase();
            textBuilder.setLength(0);
            textBuilder.append("Winning Bouns! +");
            textBuilder.append((int) ((comboCount * 0.3F + 2.0F) * base));
            bonusText = textBuilder.toString();
            addExperience((int) (base * (comboCount * 0.3F + 3.0F)));
            bonusType = 0;
            if (GameActivity.saveData.effectSound)
                AssetManager.winSound.play(0.7F);
        } else if (outcome == 1) {
            int loss = (int) (ratingStep * lossWeight);
            if (loss < 10)
                loss = 10;
            // Players shown at 700 or lower lose no rating. This check runs after the 10-point
            // floor, so it overrides that floor.
            if (GameActivity.saveData.getRating() / 10 <= 700)
                loss = 0;

            GameActivity.saveData.ratingStored -= loss;
            textBuilder.setLength(0);
            textBuilder.append("-");
            textBuilder.append(loss / 10);
            drawDialogFrame = textBuilder.toString();
            // Only result code 1 sets conceded, so only a direct loss costs one step of combo
            // before the bonus is worked out. The combo never drops below zero.
            if (conceded != 0) {
                if (comboCount > 0)
                    comboCount = comboCount - 1;
            }

            if (game.suitCount == 1) {
                indicator = 3;
            } else if (game.suitCount == 2) {
                indicator = 4;
            }

            setIndicator(indicator, 1);
            float base = getBonusBase();
            textBuilder.setLength(0);
            textBuilder.append("MultiPlayer Bonus! +");
            // The label and the amount added differ: a combo of 2 with base 100 shows +110 but
            // adds (2 * 0.3 + 1.5) * 100 = 210. The win branch likewise shows (c * 0.3 + 2) * base
            // and adds (c * 0.3 + 3) * base.
            textBuilder.append((int) ((comboCount * 0.3F + 0.5F) * base));
            bonusText = textBuilder.toString();
            addExperience((int) (base * (comboCount * 0.3F + 1.5F)));
            bonusType = 1;
            if (GameActivity.saveData.effectSound)
                AssetManager.loseSound.play(0.5f);
        } else {
            textBuilder.setLength(0);
            textBuilder.append("+");
            textBuilder.append(0);
            drawDialogFrame = textBuilder.toString();
            bonusText = "";
            int suitCount = game.suitCount;
            setIndicator(suitCount == 1 ? 3 : suitCount == 2 ? 4 : 5, 2);
            // A draw awards a fifth of the bonus base. The integer division means a base below 5
            // gives nothing.
            addExperience(getBonusBase() / 5);
            bonusType = 2;
            if (GameActivity.saveData.effectSound)
                AssetManager.winSound.play(0.7f);
        }

        Player rightSide = game.rightPiles;
        rightSide.ratingLabel = String.valueOf(rightSide.rating / 10);
        // The key is made of mode-3 wins, losses and draws, the player level and the primary lock
        // value. It is built after the rating and experience updates above, so it reflects the new
        // level.
        replayKey =
                GameActivity.saveData.statistics[3].wins + "-"
                        + GameActivity.saveData.statistics[3].losses + "-"
                        + GameActivity.saveData.statistics[3].draws + "-"
                        + GameActivity.saveData.getPlayerLevel() + "-" + AssetManager.lockPrimary.value;

        hintCount = 0;
        updateStatus();
        isFinished = true;
        isPaused = true;
        bonusApplied = true;

        // resetDeal must follow addExperience, because it reads animOffset and dropLimitA to set
        // arrowOffset. bonusType must also be set first, because it chooses the starting centerX.
        resetDeal();
        setMode(3);
        setPhase(4);
    }

    public void toggleLog() {
        helpShown = !helpShown;
        if (helpShown) {
            buttonGroup.group.remove(buttonGroup.mainButtons);
            buttonGroup.group.add(buttonGroup.logPanel);
            buttonGroup.group.add(buttonGroup.logCloseButton);
        } else {
            buttonGroup.group.remove(buttonGroup.logPanel);
            buttonGroup.group.remove(buttonGroup.logCloseButton);
            buttonGroup.group.add(buttonGroup.mainButtons);
        }
    }

    @Override
    public void dispose() {
        TextRenderer renderer = textRenderer;
        if (renderer != null) {
            renderer.release();
        }
        SpriteBatch batch = spriteBatch;
        if (batch != null) {
            batch.target = null;
        }
    }

    /**
     * Adds experience and levels up at most once per call, even if the amount would cover several
     * targets. The surplus carries over, e.g. 1100 held + 300 gained against a target of 1200
     * gives one level and 200 left. Level growth stops at 1500, and from that level on the stored
     * experience is held at zero.
     */
    public void addExperience(int amount) {
        int levelBefore = GameActivity.saveData.getPlayerLevel();
        this.isShadowed = false;

        int exp = GameActivity.saveData.playerExp;
        // The values captured here, the old experience, the old target and the old level, drive
        // the progress animation that resetDeal sets up. They must be read before playerExp and
        // the level are changed below.
        this.animOffset = exp;
        int total = exp + amount;
        int target = this.getScoreTarget();
        this.dropLimitA = target;
        this.cardBackTextures = GameActivity.saveData.getPlayerLevel();
        if (total >= target) {
            if (GameActivity.saveData.getPlayerLevel() < 1500) {
                ++GameActivity.saveData.playerLevelStored;
                this.isShadowed = true;
            }

            total -= target;
            // Crossing into a level that is a multiple of 100 triggers the orientation-specific
            // milestone and drops the carried surplus to zero. This is checked after the
            // increment, so levelBefore must have ended in 99.
            if (GameActivity.saveData.getPlayerLevel() % 100 == 0 && levelBefore % 100 == 99) {
                if (isLandscape) {
                    this.game.onLevelMilestoneLandscape();
                } else {
                    this.game.onLevelMilestonePortrait();
                }

                total = 0;
            }
        }

        if (GameActivity.saveData.getPlayerLevel() < 1500) {
            GameActivity.saveData.playerExp = total;
        } else {
            GameActivity.saveData.playerExp = 0;
        }

        // Reread after a possible level-up, so this holds the next level's target rather than the
        // one just filled.
        this.cardFaceTextures = (float) this.getScoreTarget();
        this.textBuilder.setLength(0);
        this.textBuilder.append("+");
        this.textBuilder.append(amount);
        this.textBuilder.append(" XP");
        this.titleText = this.textBuilder.toString();
    }
}
