package app.ui;

public class CardSprite {
    public boolean faceUp;
    public float posX;
    public float posY;
    public float stackY;
    public float sprScale;

    /**
     * Starts face down at scale 0.43, the same state reset returns to.
     */
    public CardSprite() {
        this.sprScale = 0.43f;
        this.faceUp = false;
    }

    /**
     * Position and stackY are left unchanged; only visibility and scale are restored.
     */
    public void reset() {
        this.faceUp = false;
        this.sprScale = 0.43f;
    }
}
