package com.jaltebex.spidersolitaire;

import app.effects.ParticleSystem;
import app.ui.CardSlotLayout;

/**
 * One side of the game's HUD: SpiderGame.playerSide is the player, opponentSide the opponent. It
 * holds the score, the clock, the rating and level shown in the side's panels, and the particle
 * trail at the end of its progress slider.
 */
public class PileGroup {
    /** 0 the score panel, 1 the player-frame badge, 2 the result badge. */
    public final CardSlotLayout[] panels = new CardSlotLayout[3];
    public final ParticleSystem sliderTrail = new ParticleSystem();

    /** Clock in seconds: counts down from the target in classic mode, up otherwise. */
    public float time;
    public int score;
    public String scoreText = "0";
    /** Slider fill, following the score (the slider is full at 1254). */
    public float progress;
    /** Rating times 10. */
    public int rating;
    public String ratingText = "";
    /** Rank bucket 0..9 of the rating. */
    public int rankIndex;
    /** The side's level. */
    public int sideLevel;
    /** Win/loss summary shown under the name. */
    public String title = "";
    /** Seconds the clock waits before it moves. */
    private float delay;

    public PileGroup() {
        for (int i = 0; i < 3; i++) {
            panels[i] = new CardSlotLayout();
        }
    }

    /** Starts a game: the clock at {@code time}, the score at 500, the side's level. */
    public void setTarget(float time, int level) {
        this.time = time;
        sideLevel = level;
        // Every game starts at 500 points, with the slider fill equal to the score.
        score = 500;
        scoreText = String.valueOf(score);
        progress = score;
    }

    /** Holds the clock for {@code ms} milliseconds. */
    public void setDelay(int ms) {
        // Milliseconds to seconds: 1500 gives 1.5.
        delay = ms / 1000f;
    }

    public void addScore(int delta) {
        score += delta;
        scoreText = String.valueOf(score);
        // progress is the raw score, not a fraction: 627 points fills half of the 1254 slider.
        progress = score;
    }

    /** Counts the clock down after the delay, not below 0. */
    public void updateTimer(float dt) {
        if (delay > 0f) {
            // The frame that ends the delay does not move the clock; the leftover dt is dropped.
            delay -= dt;
            return;
        }
        time -= dt;
        if (time < 0f) {
            time = 0f;
        }
    }

    /** Counts the clock up after the delay. */
    public void countUp(float dt) {
        if (delay > 0f) {
            delay -= dt;
            return;
        }
        // There is no upper bound; the clock counts up for as long as updates run.
        time += dt;
    }

    public void setRatingAndLevel(int rating, int level) {
        this.rating = rating;
        // Shown in whole points: a rating of 1234 shows 123.
        ratingText = String.valueOf(rating / 10);
        sideLevel = level;
    }
}
