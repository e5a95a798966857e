package app.ui;

import app.effects.Burst;

import com.jaltebex.spidersolitaire.BoardView;

/**
 * Positions up to five card sprites for a game type; the hundreds digit of the type (after taking
 * it modulo 500) sets how many slots are used, and 1500 uses all five.
 */
public class CardSlotLayout {
    public float baseY;
    public final Burst[] bonusSlots;
    public float originX;
    public float originY;
    public float scale;
    public final CardSprite[] specialSlots;

    public CardSlotLayout() {
        this.scale = 1.0f;
        this.bonusSlots = new Burst[2];
        this.specialSlots = new CardSprite[5];
        for (int i = 0; i < 2; i++) {
            this.bonusSlots[i] = new Burst();
        }
        for (int i2 = 0; i2 < 5; i2++) {
            this.specialSlots[i2] = new CardSprite();
        }
    }

    public void updateSlots(int gameType) {
        // Only the value modulo 500 picks the branch, so 1150 and 150 lay out the same; 1500
        // reduces to 0 and matches no range here.
        int type = gameType % 500;
        if (type >= 100 && type < 200) {
            // Only stackY is refreshed here; posX, posY, faceUp and sprScale keep whatever
            // layoutCards last set.
            this.specialSlots[0].stackY = this.originY + (this.scale * 92.5f);
        } else if (type >= 200 && type < 300) {
            for (int i = 0; i < 2; i++) {
                this.specialSlots[i].stackY = this.originY + (87.5f * this.scale);
            }
        } else if (type >= 300 && type < 400) {
            for (int i2 = 0; i2 < 3; i2++) {
                this.specialSlots[i2].stackY = this.originY + (82.5f * this.scale);
            }
        } else if (type >= 400 && type < 500) {
            for (int i3 = 0; i3 < 4; i3++) {
                this.specialSlots[i3].stackY = this.originY + (87.5f * this.scale);
            }
        }
        // Checked after the range branches, so for 1500 all five stackY values end at originY +
        // 87.5 * scale.
        if (gameType == 1500) {
            for (int i4 = 0; i4 < 5; i4++) {
                this.specialSlots[i4].stackY = this.originY + (87.5f * this.scale);
            }
        }
    }

    /**
     * Resets all five sprites first, so slots beyond the count for this type are left face down at
     * the default scale.
     */
    public void layoutCards(int type, int gameType) {
        for (int i = 0; i < 5; i++) {
            this.specialSlots[i].reset();
        }
        // Here type is already reduced modulo 500 by the callers, while gameType is the raw value
        // used for the 1500 case.
        if (type >= 100 && type < 200) {
            this.specialSlots[0].faceUp = true;
            this.specialSlots[0].posX = this.originX;
            this.specialSlots[0].posY = this.baseY;
            this.specialSlots[0].stackY = this.originY + (this.scale * 92.5f);
            this.specialSlots[0].sprScale = this.scale * 0.515f;
        } else if (type >= 200 && type < 300) {
            for (int i2 = 0; i2 < 2; i2++) {
                this.specialSlots[i2].faceUp = true;
                this.specialSlots[i2].sprScale = this.scale * 0.5f;
                // The two slots sit at -27.5 and +27.5 times scale from the origin, e.g. 8.25
                // either side at scale 0.3, then shift 0.5 left.
                this.specialSlots[i2].posX = this.originX + ((i2 * 55) + (-27.5f)) * this.scale;
                CardSprite cardSprite = this.specialSlots[i2];
                cardSprite.posX -= 0.5f;
                // The Y offset uses the same formula as X, so the slots run along a diagonal.
                this.specialSlots[i2].posY = this.baseY + ((i2 * 55) + (-27.5f)) * this.scale;
                CardSprite cardSprite2 = this.specialSlots[i2];
                cardSprite2.posY -= 0.5f;
                this.specialSlots[i2].stackY = this.originY + (87.5f * this.scale);
            }
        } else if (type >= 300 && type < 400) {
            for (int i3 = 0; i3 < 3; i3++) {
                this.specialSlots[i3].faceUp = true;
                this.specialSlots[i3].sprScale = this.scale * 0.4375f;
                // Offsets are -41.5, 0 and +41.5 times scale, centring the middle slot on originX.
                this.specialSlots[i3].posX = this.originX + (((i3 - 1) * 41.5f) * this.scale);
                CardSprite cardSprite3 = this.specialSlots[i3];
                cardSprite3.posX -= 0.5f;
                this.specialSlots[i3].posY = this.baseY + (((i3 - 1) * 41.5f) * this.scale);
                CardSprite cardSprite4 = this.specialSlots[i3];
                cardSprite4.posY -= 0.5f;
                this.specialSlots[i3].stackY = this.originY + (82.5f * this.scale);
            }
        } else if (type >= 400 && type < 500) {
            for (int i4 = 0; i4 < 4; i4++) {
                this.specialSlots[i4].faceUp = true;
                this.specialSlots[i4].sprScale = this.scale * 0.375f;
                // Offsets are 15.75 + (i - 2) * 31.5: -47.25, -15.75, 15.75 and 47.25, symmetric
                // about the origin.
                this.specialSlots[i4].posX = this.originX + ((15.75f + ((i4 - 2) * 31.5f)) * this.scale);
                CardSprite cardSprite5 = this.specialSlots[i4];
                cardSprite5.posX -= 0.5f;
                this.specialSlots[i4].posY = this.baseY + ((15.75f + ((i4 - 2) * 31.5f)) * this.scale);
                CardSprite cardSprite6 = this.specialSlots[i4];
                cardSprite6.posY -= 0.5f;
                this.specialSlots[i4].stackY = this.originY + (87.5f * this.scale);
            }
        }
        // Runs after the range branches and overwrites all five slots, since 1500 modulo 500 falls
        // in no range above.
        if (gameType == 1500) {
            for (int i5 = 0; i5 < 5; i5++) {
                this.specialSlots[i5].faceUp = true;
                this.specialSlots[i5].sprScale = this.scale * 0.35f;
                // Offsets are 13.5 + (i - 2.5) * 27: -54, -27, 0, 27 and 54, so slot 2 sits on the
                // origin.
                this.specialSlots[i5].posX = this.originX + ((13.5f + ((i5 - 2.5f) * 27.0f)) * this.scale) - 0.5f;
                this.specialSlots[i5].posY = this.baseY + ((13.5f + ((i5 - 2.5f) * 27.0f)) * this.scale) - 0.5f;
                this.specialSlots[i5].stackY = this.originY + (87.5f * this.scale);
            }
        }
    }

    public void configureLayout(int gameType, float panelWidth, float panelTop, float scl) {
        int type = gameType % 500;
        this.originX = panelWidth;
        // Types of 100 and above drop the origin 77 units instead of 68; 1500 drops a further 6
        // below.
        this.originY = panelTop - ((float) (type >= 100 ? 77 : 68));
        if (gameType == 1500) {
            this.originY -= 6.0f;
        }
        this.scale = scl;
        // Passes the reduced type, so the range branches in layoutCards see values below 500.
        layoutCards(type, gameType);
    }

    /**
     * baseY is fixed at 230 and originX follows BoardView.layoutScale; the scale is fixed at 0.3.
     */
    public void configureCompact(int gameType, float panelTop) {
        int type = gameType % 500;
        this.originX = BoardView.layoutScale * 260.0f;
        this.baseY = 230.0f;
        this.originY = panelTop - ((float) (type >= 100 ? 6 : 0));
        if (gameType == 1500) {
            this.originY -= 6.0f;
        }
        this.scale = 0.3f;
        layoutCards(type, gameType);
    }

    /**
     * Leaves baseY as it was, so slot Y positions keep the last value set by configureCompact or
     * the caller.
     */
    public void configureWide(int gameType, float panelWidth, float panelTop) {
        int type = gameType % 500;
        this.originX = panelWidth;
        this.originY = panelTop - ((float) (type >= 100 ? 78 : 70));
        if (gameType == 1500) {
            this.originY -= 8.0f;
        }
        this.scale = 0.27f;
        layoutCards(type, gameType);
    }
}
