package app.ui;

import app.effects.Burst;

import com.jaltebex.spidersolitaire.BoardView;

/**
 * Positions up to five level marks for a player level; the hundreds digit of the level (after
 * taking it modulo 500) sets how many marks are used, and 1500 uses all five.
 */
public class CardSlotLayout {
    public float landscapeX;
    public final Burst[] restAnchors;
    public float originX;
    public float originY;
    public float scale;
    public final CardSprite[] levelMarks;

    public CardSlotLayout() {
        this.scale = 1.0f;
        this.restAnchors = new Burst[2];
        this.levelMarks = new CardSprite[5];
        for (int i = 0; i < 2; i++) {
            this.restAnchors[i] = new Burst();
        }
        for (int i = 0; i < 5; i++) {
            this.levelMarks[i] = new CardSprite();
        }
    }

    public void updateMarks(int level) {
        // Only the value modulo 500 picks the branch, so 1150 and 150 lay out the same; 1500
        // reduces to 0 and matches no range here.
        int tierLevel = level % 500;
        if (tierLevel >= 100 && tierLevel < 200) {
            // Only stackY is refreshed here; posX, landscapeX, visible and sprScale keep whatever
            // layoutMarks last set.
            this.levelMarks[0].stackY = this.originY + (this.scale * 92.5f);
        } else if (tierLevel >= 200 && tierLevel < 300) {
            for (int i = 0; i < 2; i++) {
                this.levelMarks[i].stackY = this.originY + (87.5f * this.scale);
            }
        } else if (tierLevel >= 300 && tierLevel < 400) {
            for (int i = 0; i < 3; i++) {
                this.levelMarks[i].stackY = this.originY + (82.5f * this.scale);
            }
        } else if (tierLevel >= 400 && tierLevel < 500) {
            for (int i = 0; i < 4; i++) {
                this.levelMarks[i].stackY = this.originY + (87.5f * this.scale);
            }
        }
        // Checked after the range branches, so for 1500 all five stackY values end at originY +
        // 87.5 * scale.
        if (level == 1500) {
            for (int i = 0; i < 5; i++) {
                this.levelMarks[i].stackY = this.originY + (87.5f * this.scale);
            }
        }
    }

    /**
     * Resets all five marks first, so marks beyond the count for this level are left hidden at
     * the default scale.
     */
    public void layoutMarks(int tierLevel, int level) {
        for (int i = 0; i < 5; i++) {
            this.levelMarks[i].reset();
        }
        // Here tierLevel is already reduced modulo 500 by the callers, while level is the raw value
        // used for the 1500 case.
        if (tierLevel >= 100 && tierLevel < 200) {
            this.levelMarks[0].visible = true;
            this.levelMarks[0].posX = this.originX;
            this.levelMarks[0].landscapeX = this.landscapeX;
            this.levelMarks[0].stackY = this.originY + (this.scale * 92.5f);
            this.levelMarks[0].sprScale = this.scale * 0.515f;
        } else if (tierLevel >= 200 && tierLevel < 300) {
            for (int i = 0; i < 2; i++) {
                this.levelMarks[i].visible = true;
                this.levelMarks[i].sprScale = this.scale * 0.5f;
                // The two slots sit at -27.5 and +27.5 times scale from the origin, e.g. 8.25
                // either side at scale 0.3, then shift 0.5 left.
                this.levelMarks[i].posX = this.originX + ((i * 55) + (-27.5f)) * this.scale;
                this.levelMarks[i].posX -= 0.5f;
                // The landscape x takes the same offset as x.
                this.levelMarks[i].landscapeX = this.landscapeX + ((i * 55) + (-27.5f)) * this.scale;
                this.levelMarks[i].landscapeX -= 0.5f;
                this.levelMarks[i].stackY = this.originY + (87.5f * this.scale);
            }
        } else if (tierLevel >= 300 && tierLevel < 400) {
            for (int i = 0; i < 3; i++) {
                this.levelMarks[i].visible = true;
                this.levelMarks[i].sprScale = this.scale * 0.4375f;
                // Offsets are -41.5, 0 and +41.5 times scale, centring the middle slot on originX.
                this.levelMarks[i].posX = this.originX + (((i - 1) * 41.5f) * this.scale);
                this.levelMarks[i].posX -= 0.5f;
                this.levelMarks[i].landscapeX = this.landscapeX + (((i - 1) * 41.5f) * this.scale);
                this.levelMarks[i].landscapeX -= 0.5f;
                this.levelMarks[i].stackY = this.originY + (82.5f * this.scale);
            }
        } else if (tierLevel >= 400 && tierLevel < 500) {
            for (int i = 0; i < 4; i++) {
                this.levelMarks[i].visible = true;
                this.levelMarks[i].sprScale = this.scale * 0.375f;
                // Offsets are 15.75 + (i - 2) * 31.5: -47.25, -15.75, 15.75 and 47.25, symmetric
                // about the origin.
                this.levelMarks[i].posX = this.originX + ((15.75f + ((i - 2) * 31.5f)) * this.scale);
                this.levelMarks[i].posX -= 0.5f;
                this.levelMarks[i].landscapeX = this.landscapeX + ((15.75f + ((i - 2) * 31.5f)) * this.scale);
                this.levelMarks[i].landscapeX -= 0.5f;
                this.levelMarks[i].stackY = this.originY + (87.5f * this.scale);
            }
        }
        // Runs after the range branches and overwrites all five slots, since 1500 modulo 500 falls
        // in no range above.
        if (level == 1500) {
            for (int i = 0; i < 5; i++) {
                this.levelMarks[i].visible = true;
                this.levelMarks[i].sprScale = this.scale * 0.35f;
                // Offsets are 13.5 + (i - 2.5) * 27: -54, -27, 0, 27 and 54, so slot 2 sits on the
                // origin.
                this.levelMarks[i].posX = this.originX + ((13.5f + ((i - 2.5f) * 27.0f)) * this.scale) - 0.5f;
                this.levelMarks[i].landscapeX = this.landscapeX + ((13.5f + ((i - 2.5f) * 27.0f)) * this.scale) - 0.5f;
                this.levelMarks[i].stackY = this.originY + (87.5f * this.scale);
            }
        }
    }

    public void configureLayout(int level, float x, float y, float scl) {
        int tierLevel = level % 500;
        this.originX = x;
        // Levels of 100 and above (modulo 500) drop the origin 77 units instead of 68; 1500 drops a further 6
        // below.
        this.originY = y - (tierLevel >= 100 ? 77 : 68);
        if (level == 1500) {
            this.originY -= 6.0f;
        }
        this.scale = scl;
        // Passes the reduced level, so the range branches in layoutMarks see values below 500.
        layoutMarks(tierLevel, level);
    }

    /**
     * landscapeX is fixed at 230 and originX follows BoardView.layoutScale; the scale is fixed at 0.3.
     */
    public void configureCompact(int level, float y) {
        int tierLevel = level % 500;
        this.originX = BoardView.layoutScale * 260.0f;
        this.landscapeX = 230.0f;
        this.originY = y - (tierLevel >= 100 ? 6 : 0);
        if (level == 1500) {
            this.originY -= 6.0f;
        }
        this.scale = 0.3f;
        layoutMarks(tierLevel, level);
    }

    /**
     * Leaves landscapeX as it was, so the marks' landscape x keeps the last value set by configureCompact or
     * the caller.
     */
    public void configureWide(int level, float x, float y) {
        int tierLevel = level % 500;
        this.originX = x;
        this.originY = y - (tierLevel >= 100 ? 78 : 70);
        if (level == 1500) {
            this.originY -= 8.0f;
        }
        this.scale = 0.27f;
        layoutMarks(tierLevel, level);
    }
}
