package app.ui;

public class CardSprite {
    public boolean visible;
    public float posX;
    public float landscapeX;
    public float stackY;
    public float sprScale;

    /**
     * Starts hidden at scale 0.43, the same state reset returns to.
     */
    public CardSprite() {
        this.sprScale = 0.43f;
        this.visible = false;
    }

    /**
     * Position and stackY are left unchanged; only visibility and scale are restored.
     */
    public void reset() {
        this.visible = false;
        this.sprScale = 0.43f;
    }
}
