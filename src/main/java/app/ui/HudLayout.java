package app.ui;

import com.jaltebex.spidersolitaire.BoardView;

public class HudLayout {
    public int rowCount;
    public boolean dragging;
    public float scroll;
    public float scrollStart;
    public float bandHalfHeight;
    public float visibleRows;
    public float firstRowY;
    public float bandCenterY;
    public float listX;

    public HudLayout() {
        resetScroll();
    }

    public void layoutLandscape() {
        float scale = BoardView.layoutScale;
        // Centres a band 74.55 shorter than the 640 * scale span: at scale 1, bandHalfHeight is
        // 282.725 and bandCenterY is -37.275.
        this.bandCenterY = scale * -320.0f + (scale * 640.0f - 74.55f) / 2.0f;
        this.bandHalfHeight = (scale * 640.0f - 74.55f) / 2.0f;
        this.listX = 125.0f;
        this.firstRowY = -320.0f * scale + 45.0f;
        // The number of 90-unit rows that fit; about 6.28 at scale 1.
        this.visibleRows = (scale * 640.0f - 74.55f) / 90.0f;
    }

    /**
     * Fixed values for a screen without layout scaling.
     */
    public void layoutPortrait() {
        this.bandCenterY = 70.225f;
        this.bandHalfHeight = 255.225f;
        this.listX = 0.0f;
        this.firstRowY = -140.0f;
        this.visibleRows = 5.67f;
    }

    public void resetScroll() {
        this.scroll = 0.0f;
    }
}
