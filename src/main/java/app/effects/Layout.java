/*
 * Places a bar of buttons and labels for landscape or portrait screens and slides it between two
 * positions. The constructor picks a scale and creates Burst objects used only as positions.
 * layoutLandscape or layoutPortrait then fills in coordinates from BoardView.layoutScale and
 * handedness. animate runs each frame, easing barY and the first five button ys toward targets
 * chosen by expanded, and easing focusX toward the focused button.
 */
package app.effects;

import com.jaltebex.spidersolitaire.BoardView;
import com.jaltebex.spidersolitaire.GameActivity;

/**
 * Positions for the bar's buttons and labels in the landscape and portrait layouts.
 */
public class Layout {

	public float labelY;
	public float barY;
	public float labelOffsetX;
	public float barX;
	public float scale;
	public int focusIndex;
	public float focusX;
	public float barWidth;
	public boolean expanded;

	public final Burst[] buttons;
	public final Burst anchor;

	public Layout(boolean compact) {
		barX = 0f;
		barWidth = 1f;
		// The compact layout shrinks the bar to 0.7. Otherwise it scales to 1.05.
		if (compact)
			scale = 0.7f;
		else
			scale = 1.05f;

		// Only the first five buttons are positioned in landscape and moved by animate. Portrait
		// places all eight.
		buttons = new Burst[8];
		anchor = new Burst();
		for (int i = 0; i < 8; i++)
			buttons[i] = new Burst();
		focusIndex = 0;
	}

	public void layoutLandscape() {
		// Example with layoutScale 1 and scale 1.05: barY = -320 + 42 = -278, labelY = 226, and
		// each button y = 4.725 + 278 = 282.725.
		barY = (-320f * BoardView.layoutScale) + (80f * scale / 2f);
		labelY = (320f * BoardView.layoutScale) - 84f - 10f;
		labelOffsetX = 200f;
		barWidth = 200f;
		for (int i = 0; i < 5; i++) {
			// Five buttons sit 150 apart, centred on 0, mirrored when rightHanded is off.
			buttons[i].x = (i * 150 - 300) * (GameActivity.saveData.rightHanded ? 1 : -1);
			buttons[i].y = 4.725f - barY;
		}
		anchor.x = 0f;
		anchor.y = (-320f * BoardView.layoutScale);
	}

	public void layoutPortrait() {
		barY = (-400f) + (80f * scale / 2f);
		labelY = (-400f) + (71f * scale / 2f);
		labelOffsetX = 0f;
		barWidth = (640f * BoardView.layoutScale) / 4f;

		int i;
		for (i = 0; i < 5; i++) {
			// Buttons start 60 scaled units in from -320 and sit 130 apart. With layoutScale 1 and
			// right-handed play, x is -260, -130, 0, 130, 260. Buttons 5 to 7 stack at x 0 with y
			// -100, 0 and 100.
			buttons[i].x = ((-320f * BoardView.layoutScale) + (60f * BoardView.layoutScale) + (i * 130 * BoardView.layoutScale))
					* (GameActivity.saveData.rightHanded ? 1 : -1);
			buttons[i].y = 4.725f - barY;
		}
		for (i = 5; i < 8; i++) {
			buttons[i].x = 0f;
			buttons[i].y = (i - 5) * 100 - 100;
		}
		anchor.x = 0f;
		anchor.y = -400f;
	}

	public void animate(float dt) {
		if (expanded) {
			float targetY = anchor.y - (71f * scale / 2f);
			// Each value closes 15 * dt of its remaining gap per call, an exponential ease. With
			// dt 0.016 that is 24% per frame. Button targets are -targetY + 4.725, mirroring barY
			// as the layout methods do.
			barY += ((targetY - barY) * dt * 15f);
			for (int i = 0; i < 5; i++)
				buttons[i].y += ((-targetY - buttons[i].y + 4.725f) * dt * 15f);
		} else {
			float targetY = anchor.y + (71f * scale / 2f);
			barY += ((targetY - barY) * dt * 15f);
			for (int i = 0; i < 5; i++)
				buttons[i].y += ((-targetY - buttons[i].y + 4.725f) * dt * 15f);
		}
		// focusIndex must stay within 0 to 7, the size of buttons.
		focusX += (buttons[focusIndex].x - focusX) * dt * 15f;
	}
}
