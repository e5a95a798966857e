package app.ui;

public class FadingLabel {
    public float alpha;
    public boolean active;
    public float elapsed;
    public float targetY;
    public String text;
    public float bannerScale;
    public float drawY;
    public int textSize;

    /**
     * Drifts 20 units up toward targetY; the text is drawn at size 22.
     */
    public void start(float drawY, float bannerWidth, String text) {
        this.drawY = drawY;
        this.bannerScale = bannerWidth;
        this.targetY = drawY - 20.0f;
        this.elapsed = 0.0f;
        this.alpha = 1.0f;
        this.text = text;
        this.textSize = 22;
        this.active = true;
    }

    public void update(float deltaTime) {
        if (this.active) {
            this.elapsed += deltaTime;
            // Eases a fraction of the remaining gap each step, so the label nears targetY without a
            // fixed end time.
            this.drawY += (this.targetY - this.drawY) * deltaTime * 1.2f;
            if (this.elapsed > 1.5f) {
                // Fades at one unit per second after 1.5 seconds; alpha goes below zero if frames
                // are long, and the label turns off after 2.5 seconds.
                this.alpha -= deltaTime;
            }
            if (this.elapsed > 2.5f) {
                this.active = false;
            }
        }
    }

    /** Hides the label. */
    public void reset() {
        this.active = false;
    }
}
