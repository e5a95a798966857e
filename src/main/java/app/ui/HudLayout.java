package app.ui;

import com.jaltebex.spidersolitaire.BoardView;

public class HudLayout {
    public int rowCount;
    public boolean dragging;
    public float scroll;
    public float scrollStart;
    public float endX;
    public float speed;
    public float offsetY;
    public float startX;
    public float offsetX;

    public HudLayout() {
        resetAlpha();
    }

    public void layoutForScreen() {
        float scale = BoardView.layoutScale;
        // Centres a 74.55-wide item in a 640 * scale span: at scale 1, endX is 282.725 and startX
        // is 320 left of that, at -37.275.
        this.startX = scale * -320.0f + (scale * 640.0f - 74.55f) / 2.0f;
        this.endX = (scale * 640.0f - 74.55f) / 2.0f;
        this.offsetX = 125.0f;
        this.offsetY = -320.0f * scale + 45.0f;
        // Covers the centred distance in 90 steps; at scale 1 that is 6.28 per step.
        this.speed = (scale * 640.0f - 74.55f) / 90.0f;
    }

    /**
     * Fixed values for a screen without layout scaling.
     */
    public void layoutDefault() {
        this.startX = 70.225f;
        this.endX = 255.225f;
        this.offsetX = 0.0f;
        this.offsetY = -140.0f;
        this.speed = 5.67f;
    }

    public void resetAlpha() {
        this.scroll = 0.0f;
    }
}
