package app.ui;

public class FadingLabel {
    public float alpha;
    public boolean active;
    public float elapsed;
    public float endX;
    public String text;
    public float posY;
    public float startX;
    public int frames;

    /**
     * Drifts toward a point 20 units left and stays fully visible for 22 frames' worth of setup.
     */
    public void start(float startX, float y, String text) {
        this.startX = startX;
        this.posY = y;
        this.endX = startX - 20.0f;
        this.elapsed = 0.0f;
        this.alpha = 1.0f;
        this.text = text;
        this.frames = 22;
        this.active = true;
    }

    public void update(float deltaTime) {
        if (this.active) {
            this.elapsed += deltaTime;
            // Eases a fraction of the remaining gap each step, so the label nears endX without a
            // fixed end time.
            this.startX += (this.endX - this.startX) * deltaTime * 1.2f;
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
