package app.effects;

import com.jaltebex.spidersolitaire.BoardView;
import com.jaltebex.spidersolitaire.GameActivity;

/**
 * Positions for the fan cards and their scroll anchor in the open and closed layouts.
 */
public class Layout {

	public float scrollX;
	public float scrollY;
	public float spread;
	public float phase;
	public float scale;
	public int focusIndex;
	public float lastX;
	public float spreadWidth;
	public boolean expanded;

	public final Burst[] fanCards;
	public final Burst anchor;

	public Layout(boolean compact) {
		phase = 0f;
		spreadWidth = 1f;
		// The compact layout shrinks the fan to 0.7. Otherwise it scales to 1.05.
		if (compact)
			scale = 0.7f;
		else
			scale = 1.05f;

		fanCards = new Burst[8];
		anchor = new Burst();
		for (int i = 0; i < 8; i++)
			fanCards[i] = new Burst();
		focusIndex = 0;
	}

	public void layoutOpen() {
		scrollY = (-320f * BoardView.layoutScale) + (80f * scale / 2f);
		scrollX = (320f * BoardView.layoutScale) - 84f - 10f;
		spread = 200f;
		spreadWidth = 200f;
		for (int i = 0; i < 5; i++) {
			// Five fan cards sit 150 apart, centred on 0, mirrored when rightHanded is off.
			fanCards[i].x = (i * 150 - 300) * (GameActivity.saveData.rightHanded ? 1 : -1);
			fanCards[i].y = 4.725f - scrollY;
		}
		anchor.x = 0f;
		anchor.y = (-320f * BoardView.layoutScale);
	}

	public void layoutClosed() {
		scrollY = (-400f) + (80f * scale / 2f);
		scrollX = (-400f) + (71f * scale / 2f);
		spread = 0f;
		spreadWidth = (640f * BoardView.layoutScale) / 4f;

		int i;
		for (i = 0; i < 5; i++) {
			fanCards[i].x = ((-320f * BoardView.layoutScale) + (60f * BoardView.layoutScale) + (i * 130 * BoardView.layoutScale))
					* (GameActivity.saveData.rightHanded ? 1 : -1);
			fanCards[i].y = 4.725f - scrollY;
		}
		for (i = 5; i < 8; i++) {
			fanCards[i].x = 0f;
			// Slots 5..7 sit in a column at y = -100, 0 and 100.
			fanCards[i].y = (i - 5) * 100 - 100;
		}
		anchor.x = 0f;
		anchor.y = -400f;
	}

	public void animate(float dt) {
		if (expanded) {
			float a1 = anchor.y - (71f * scale / 2f);
			// Exponential easing: each frame closes a fraction dt * 15 of the remaining gap, so
			// frames must keep dt well below 1/15 s to avoid overshoot.
			scrollY += ((a1 - scrollY) * dt * 15f);
			for (int i = 0; i < 5; i++)
				fanCards[i].y += ((-a1 - fanCards[i].y + 4.725f) * dt * 15f);
		} else {
			float p1 = anchor.y + (71f * scale / 2f);
			scrollY += ((p1 - scrollY) * dt * 15f);
			for (int i = 0; i < 5; i++)
				fanCards[i].y += ((-p1 - fanCards[i].y + 4.725f) * dt * 15f);
		}
		lastX += (fanCards[focusIndex].x - lastX) * dt * 15f;
	}
}
