/*
 * Builds 25 Burst slots and 25 localized labels from the game's string resources, then lays the
 * slots out as a vertical list for landscape or portrait. Both layout methods place slot i at y =
 * i * 70, so rows are 70 apart; landscape derives its band geometry from BoardView.layoutScale,
 * while portrait uses fixed band values and scales only the x position. A layout method must run
 * after the constructor, since it writes into the slots the constructor creates.
 */
package app.ui;

import app.effects.Burst;

import com.jaltebex.impl.GLGame;
import com.jaltebex.spidersolitaire.BoardView;
import com.jaltebex.spidersolitaire.R;

public class OptionsMenu {
	public final Burst[] slots = new Burst[25];
	public float scroll, scrollStart;
	public float bandHalfHeight, bandCenterY;
	public float firstRowY, visibleRows;
	public int slotCount = 25;
	public String[] labels;
	public boolean scrolled, dragging;
	
	public OptionsMenu(GLGame game) {
		for (int i = 0; i < 25; i++)
			slots[i] = new Burst();
		labels = new String[25];
		labels[0] = game.getResources().getString(R.string.strGameMode);
		labels[1] = game.getResources().getString(R.string.strStandard);
		labels[2] = game.getResources().getString(R.string.strSuits);
		labels[3] = game.getResources().getString(R.string.strChoosebeforeGame);
		labels[4] = game.getResources().getString(R.string.str1Suits);
		labels[5] = game.getResources().getString(R.string.str2Suits);
		labels[6] = game.getResources().getString(R.string.str4Suits);
		labels[7] = game.getResources().getString(R.string.strScreenOrientation);
		labels[8] = game.getResources().getString(R.string.strPortrait);
		labels[9] = game.getResources().getString(R.string.strLandscape);
		labels[10] = game.getResources().getString(R.string.strAuto);
		labels[11] = game.getResources().getString(R.string.strView);
		labels[12] = game.getResources().getString(R.string.strLeftHanded);
		labels[13] = game.getResources().getString(R.string.strRightHanded);
		labels[14] = game.getResources().getString(R.string.strStyle);
		labels[15] = game.getResources().getString(R.string.strCardBacks);
		labels[16] = game.getResources().getString(R.string.strCardFaces);
		labels[17] = game.getResources().getString(R.string.strBackground);
		labels[18] = game.getResources().getString(R.string.strSound);
		labels[19] = game.getResources().getString(R.string.strFx);
		labels[20] = game.getResources().getString(R.string.strMusic);
		labels[21] = game.getResources().getString(R.string.strMoreOptions);
		labels[22] = game.getResources().getString(R.string.strMoreGames);
		labels[23] = game.getResources().getString(R.string.strFacebookDevelopers);
		labels[24] = game.getResources().getString(R.string.strGooglePlayLogin);
	}
	
	public void layoutLandscape() {
		// Every value here is derived from BoardView.layoutScale, so layoutScale must be set
		// before this is called. At a scale of 1, bandCenterY ≈ -37.28, bandHalfHeight ≈ 282.73, firstRowY = -285
		// and visibleRows ≈ 8.08.
		bandCenterY = 0.0f - 320.0f * BoardView.layoutScale + (640.0f * BoardView.layoutScale - 74.55f) / 2.0f;
		bandHalfHeight = (640.0f * BoardView.layoutScale - 74.55f) / 2.0f;
		// This puts the first row 35 above the band's lower edge, which is bandCenterY -
		// bandHalfHeight = -320 * layoutScale.
		firstRowY = 35.0f - 320.0f * BoardView.layoutScale;
		visibleRows = (640.0f * BoardView.layoutScale - 74.55f) / 70.0f;
		for (int i = 0; i < 25; i++) {
			slots[i].x = 300;
			slots[i].y = i * 70;
		}
	}
	
	public void layoutPortrait() {
		// The fixed numbers keep the relations the landscape layout computes: visibleRows equals 2
		// * bandHalfHeight / 70 (675.45 / 70 ≈ 9.649), and firstRowY sits 35 above the band's
		// lower edge (-12.575 - 337.725 = -350.3, plus 35 gives -315.3).
		bandHalfHeight = 337.725f;
		bandCenterY = -12.574982f;
		firstRowY = -315.3f;
		visibleRows = 9.649286f;
		for (int i = 0; i < 25; i++) {
			// Only x is scaled here; y stays in unscaled 70-unit steps, so slot 24 sits at y =
			// 1680 at any scale.
			slots[i].x = 230 * BoardView.layoutScale;
			slots[i].y = i * 70;
		}
	}
}
