/*
 * Holds thirty-six list rows with their label strings and places the rows for landscape or
 * portrait. The labels come in three groups of twelve: a heading from str1Suits, str2Suits or
 * str4Suits at indices 0, 12 and 24, each followed by strStis1 through strStis11. Both layout
 * methods set a vertical band, a first-row offset and how many rows fit, and they stack the rows
 * 70 units apart.
 */
package app.ui;

import app.effects.Burst;

import com.jaltebex.impl.GLGame;
import com.jaltebex.spidersolitaire.BoardView;
import com.jaltebex.spidersolitaire.R;

public class DeckLabels {
    public float scrollStart;
    /**
     * dragging starts false, and scroll and scrollStart start at 0 as float defaults.
     */
    public boolean dragging = false;
    /**
     * Each Burst carries only a row's x and y here, and both layout methods fill them.
     */
    public final Burst[] rows;
    public float scroll;
    public int resetLabel;
    public boolean scrolled;
    public int page;
    public int resetSlot;
    public float visibleRows;
    public float firstRowY;
    public int total;
    public float bandHalfHeight;
    public float bandCenterY;
    public String[] labels;

    public DeckLabels(GLGame game) {
        // The arrays and loops use the literal 36, so total records the count without sizing
        // anything.
        this.total = 36;
        this.rows = new Burst[36];
        for (int i = 0; i < 36; i++) {
            this.rows[i] = new Burst();
        }
        this.labels = new String[36];
        // Each group repeats the same eleven strStis entries, and only the heading differs.
        this.labels[0] = game.getResources().getString(R.string.str1Suits);
        this.labels[1] = game.getResources().getString(R.string.strStis1);
        this.labels[2] = game.getResources().getString(R.string.strStis2);
        this.labels[3] = game.getResources().getString(R.string.strStis3);
        this.labels[4] = game.getResources().getString(R.string.strStis4);
        this.labels[5] = game.getResources().getString(R.string.strStis5);
        this.labels[6] = game.getResources().getString(R.string.strStis6);
        this.labels[7] = game.getResources().getString(R.string.strStis7);
        this.labels[8] = game.getResources().getString(R.string.strStis8);
        this.labels[9] = game.getResources().getString(R.string.strStis9);
        this.labels[10] = game.getResources().getString(R.string.strStis10);
        this.labels[11] = game.getResources().getString(R.string.strStis11);
        this.labels[12] = game.getResources().getString(R.string.str2Suits);
        this.labels[13] = game.getResources().getString(R.string.strStis1);
        this.labels[14] = game.getResources().getString(R.string.strStis2);
        this.labels[15] = game.getResources().getString(R.string.strStis3);
        this.labels[16] = game.getResources().getString(R.string.strStis4);
        this.labels[17] = game.getResources().getString(R.string.strStis5);
        this.labels[18] = game.getResources().getString(R.string.strStis6);
        this.labels[19] = game.getResources().getString(R.string.strStis7);
        this.labels[20] = game.getResources().getString(R.string.strStis8);
        this.labels[21] = game.getResources().getString(R.string.strStis9);
        this.labels[22] = game.getResources().getString(R.string.strStis10);
        this.labels[23] = game.getResources().getString(R.string.strStis11);
        this.labels[24] = game.getResources().getString(R.string.str4Suits);
        this.labels[25] = game.getResources().getString(R.string.strStis1);
        this.labels[26] = game.getResources().getString(R.string.strStis2);
        this.labels[27] = game.getResources().getString(R.string.strStis3);
        this.labels[28] = game.getResources().getString(R.string.strStis4);
        this.labels[29] = game.getResources().getString(R.string.strStis5);
        this.labels[30] = game.getResources().getString(R.string.strStis6);
        this.labels[31] = game.getResources().getString(R.string.strStis7);
        this.labels[32] = game.getResources().getString(R.string.strStis8);
        this.labels[33] = game.getResources().getString(R.string.strStis9);
        this.labels[34] = game.getResources().getString(R.string.strStis10);
        this.labels[35] = game.getResources().getString(R.string.strStis11);
    }

    /**
     * Same centring as HudLayout.layoutLandscape, only with 70-unit rows and a first row 35 units
     * in instead of 90 and 45.
     */
    public void layoutLandscape() {
        float scale = BoardView.layoutScale;
        // bandCenterY comes to -37.275 at any scale, because -320 * scale cancels the 320 * scale
        // half span. At scale 1.5 the half height is 442.725 and the centre is still -37.275.
        this.bandCenterY = scale * -320.0f + (scale * 640.0f - 74.55f) / 2.0f;
        this.bandHalfHeight = (scale * 640.0f - 74.55f) / 2.0f;
        // At scale 1 the first row sits at -285.
        this.firstRowY = -320.0f * scale + 35.0f;
        // At scale 1 about 8.08 rows fit (565.45 / 70).
        this.visibleRows = (scale * 640.0f - 74.55f) / 70.0f;
        for (int i = 0; i < 36; i++) {
            this.rows[i].x = 300.0f;
            // Row y grows by 70 per index, so the last row, 35, sits at 2450.
            this.rows[i].y = i * 70;
        }
    }

    public void layoutPortrait() {
        // These fixed values keep the landscape relation visibleRows = 2 * bandHalfHeight / 70,
        // since 675.45 / 70 is about 9.649.
        this.bandCenterY = -12.574982f;
        this.bandHalfHeight = 337.725f;
        this.firstRowY = -315.3f;
        this.visibleRows = 9.649286f;
        for (int i = 0; i < 36; i++) {
            // Portrait x scales with BoardView.layoutScale, while landscape x stays at 300.
            this.rows[i].x = 280.0f * BoardView.layoutScale;
            this.rows[i].y = i * 70;
        }
    }
}
