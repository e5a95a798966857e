package com.jaltebex.spidersolitaire;

import android.view.GestureDetector;
import android.view.View;

import effects.Animator;
import app.effects.AssetManager;
import app.effects.Burst;
import app.effects.Layout;
import effects.TextureTable;

import graphics.SpriteBatch;
import graphics.TextRenderer;

import scene.Scene;

import javax.microedition.khronos.opengles.GL10;

import app.ui.CardSlotLayout;
import app.ui.EventRouter;
import ui.PopupPanel;
import app.ui.Slot;

/**
 * OpenGL scene that draws the card game board.
 */
public class BoardView extends Scene implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	StringBuffer textBuilder;

	public static float cardScale2;
	public static float layoutScale;

	public static boolean isLandscape;
	SpiderGame game;
	public int gameMode;

	public boolean debugMode = false;
	public boolean bounceBack = false;
	public boolean animatingDeal = false;
	private boolean dealActive;
	private float bounceOffset = 0;
	private float animTime = 0;
	private float flipAngle = 0;
	private int bonusType;
	String digitLabels[];
	private String titleText;
	private String drawDialogFrame;
	private String bonusText;

	private boolean confirmExit = false;
	private boolean animating2 = false;

	private int bonusTimer = 0;

	public short autoSaveCounter;

	public float animPhase;
	public float fadeAlpha;

	private float centerX;
	private float centerY;

	public boolean showHints = false;
	public boolean autoMove = false;
	public float dragX2 = 0;
	private float cardAlpha = 1.0f;
	private float arrowOffset;
	public int selectedIndex;
	private boolean deckEmptied;
	private boolean flinging;
	public int dealMode;
	public boolean dragging2;
	private boolean isShadowed;
	public int hintCount;
	public boolean animating3;

	private final Burst handPoints[];
	private final Burst particleGroupsB[];

	GameActivity activity;
	public final TextureTable textures;

	TextRenderer textRenderer;
	SpriteBatch spriteBatch;
	public boolean autoCollect;

	private float cardFaceTextures;
	private float cardSuitTextures;
	private int level;
	public boolean isAnimating;
	public float baseY;
	private float[] cardOffsets;
	public final Animator animator;
	private float[] cardAlphas;
	public boolean autoPlay;
	public boolean helpShown;
	public boolean autoMove2;
	public float scrollOffset;
	public int selectedColumn;
	public PopupPanel popupPanel;

	/**
	 * Draws the toolbar in two sprite batches, UI texture first and cards texture second, and then
	 * its text labels. The labels come last so they sit on top of both batches.
	 */
	public void drawButtons() {
		Layout l = game.toolbar;
		SpriteBatch s = this.spriteBatch;

		s.begin(AssetManager.uiTexture);

		// Each 500 points moves up one indicator tier. Any value above 2 is clamped before
		// indexing dotRegions, so 1200 points gives 2 and 3000 points also gives 2.
		int attempts = GameActivity.saveData.getPoints() / 500;

		if (isLandscape) {
			Layout bar = game.statusBar;
			s.draw(bar.x, bar.y, bar.width, bar.height,
					AssetManager.scrollTrack);
			s.draw(bar.x, bar.y+21.5f, bar.width*10.f, 2, AssetManager.dotRegions[attempts>2?2: attempts]);
		}


		// The negated y and height draw the bar mirrored about the x axis, matching the negated
		// coordinates the toolbar uses elsewhere in this method.
		s.draw(l.x, -l.y, l.width, -l.height,
				AssetManager.scrollTrack);

		s.draw(l.dividerX, -l.y, layoutScale * 100,
				l.height, AssetManager.dividerLine);

		s.draw(l.anchors[0].x, l.anchors[0].y-9.5f, .7f, .7f,
				AssetManager.numberRegions[0]);
		s.draw(l.anchors[1].x, l.anchors[1].y-9.5f, .7f, .7f,
				AssetManager.numberRegions[1]);

		if ((this.debugMode)) {
			// blink during the first five units, then stay visible
			if (animPhase < 5) {
				if (animPhase - ((int) animPhase) > 0.5f)
					s.draw(
							l.anchors[1].x + 20.f,
							l.anchors[1].y -24.5f, 0.6f,
							0.6f, AssetManager.arrowIcon);
			} else {
				s.draw(l.anchors[1].x + 20.f,
						l.anchors[1].y -24.5f, 0.6f, 0.6f,
						AssetManager.arrowIcon);
			}
		}

		// Modes 5, 6 and 7 get no undo button here. Mode 5 draws its own icon in the same anchor
		// further down.
		if ((this.gameMode != 5) && (this.gameMode != 6)
				&& (this.gameMode != 7)) {
			s.draw(l.anchors[4].x, l.anchors[4].y-9.5f, .7f, .7f,
					AssetManager.numberRegions[2]);
		}

		if (!this.game.classicMode && ((this.gameMode == 1) || (this.gameMode == 8))) {
			s.draw(l.x, -l.y - 54.f, 0.7f, 0.7f,
					AssetManager.menuButton);
		}

		if (this.animating3) {
			s.drawRotated(l.anchors[3].x,
					l.anchors[3].y, .55f, .55f, 100 * this.dragX2,
					AssetManager.emblem);
			s.draw(l.anchors[3].x + 20.f,
					l.anchors[3].y-20.f, .3f, .3f, AssetManager.numberRegions[3]);
		}

		if (this.gameMode == 5)
			s.draw(l.anchors[4].x, l.anchors[4].y-9.5f, .75f, .75f,
					AssetManager.numberRegions[9]);

		// The batch is ended before switching to the cards texture, because each begin call binds
		// only one texture.
		s.end();
		s.begin(AssetManager.cardsTexture);
		
		// A negative history count makes the game button follow bounceOffset. Otherwise it stays
		// at its resting position.
		if (this.game.historyCount<0) {
			s.draw(l.anchors[2].x, l.anchors[2].y-9.5f+bounceOffset,
					.3712f, .33599997f, AssetManager.cardRegions[0]);
		}
		else {
			s.draw(l.anchors[2].x, l.anchors[2].y-9.5f,
					.3712f, .33599997f, AssetManager.cardRegions[0]);
		}
			
		s.end();

		this.textRenderer.drawText(l.anchors[0].x, l.anchors[0].y + 23,
				context.getResources().getString(R.string.strOption), 0, 15);
		this.textRenderer.drawText(l.anchors[1].x, l.anchors[1].y + 23,
				context.getResources().getString(R.string.strProfile), 0, 15);
		this.textRenderer.drawText(l.anchors[2].x, l.anchors[2].y + 23,
				context.getResources().getString(R.string.strGame), 0, 15);

		// Keep this mode test in step with the icon test above, so that anchor 4 gets a label only
		// where an icon was drawn.
		if ((this.gameMode == 5) || (this.gameMode == 6) || (this.gameMode == 7)) {
			if (this.gameMode == 5) {
				this.textRenderer.drawText(l.anchors[4].x, 23 + l.anchors[4].y,
						context.getResources().getString(R.string.strAchievement), 0, 15);
			}

		} else {

			this.textRenderer.drawText(l.anchors[4].x, l.anchors[4].y + 23,
					context.getResources().getString(R.string.strUndo), 0, 15);
		}
	}

	/**
	 * Returns the column slot under the point, or -1 if none matches, and stores it as the primary
	 * source. A second column reached only through a band twice as wide is stored as the alternate
	 * source. When several columns match, the later index wins.
	 */
	public int findSlotAt(final float dragX, final float dragY) {
		int source1 = -1;
		int source2 = -1;

		// The hit box is the scaled card size widened by 16 percent and heightened by 5 percent.
		// At cardScale2 = 1 the half width is 87 * 1.16 / 2 = 50.46.
		float halfWidth = cardScale2 * 87 * 1.16f / 2;
		float halfHeight = cardScale2 * 125 * 1.05f / 2;

		for (int i = 0; i < 11; i++) {

			float x = this.game.columns.anchors[i].x;
			float y = this.game.columns.anchors[i].y;

			// the first slot is hit only inside the card, the others reach down without limit
			if (i == 0) {
				if (dragX >= (x - halfWidth) && (dragX <= (x + halfWidth)))
					if (dragY >= (y - halfHeight) && (dragY <= (y + halfHeight)))
						source1 = i;
			} else {

				// Slots 1 to 10 have no lower bound, so anything below the top edge of the column
				// counts as a hit.
				if (dragX >= (x - halfWidth) && (dragX <= (x + halfWidth)))
					if (dragY >= (y - halfHeight)) {

						source1 = i;
					}

				// The wider band catches a near miss in a neighbouring column. It only counts when
				// this column was not already the primary hit.
				if (dragX >= (x - 2 * halfWidth)
						&& (dragX <= (x + 2 * halfWidth)))
					if (dragY >= (y - halfHeight))
						if (source1 != i)
							source2 = i;
			}
		}

		this.game.primarySourceIndex = source1;
		this.game.altSourceIndex = source2;

		return source1;
	}

	EventRouter buttonGroup;

	/**
	 * Draws the board, then the three menu panels, the particle bursts, the result banner, the
	 * end-of-game dialog and finally the status text. Each step is painted over the ones drawn
	 * before it.
	 */
	public void renderFrame() {
		int i;
		float offset = layoutScale * -20.f;

		GL10 gl = GlHolder.getGl();

		SpriteBatch s = spriteBatch;

		s.begin(AssetManager.uiTexture);
		// The tint stays in effect for the whole board batch until it is reset after this batch is
		// ended.
		gl.glColor4f(0.7f, 0.7f, 0.7f, 0.7f);

		s.draw(0, 0, isLandscape ? layoutScale * 64 : 80,
				isLandscape ? 80 : layoutScale * 64, AssetManager.boardTexture);

		final float scale = cardScale2;

		if (this.deckEmptied && this.bonusType == 0) {

			s.drawRotated(this.centerX, isLandscape ? -250 : layoutScale * -220,
					1.7f * scale, 1.7f * scale, 30 * animPhase,
					AssetManager.backdrop);
		}

		this.spriteBatch.end();

		// Each panel gets its own grey level from cardAlphas and is ended on its own, so the
		// colour set just before it applies to that panel alone.
		gl.glColor4f(this.cardAlphas[0], this.cardAlphas[0],
				this.cardAlphas[0], 1);
		this.spriteBatch.draw(this.centerX - 200 * layoutScale,
				isLandscape ? -230 : (layoutScale * -220) + 20,
				cardOffsets[0], cardOffsets[0],
				AssetManager.menuPanel);
		this.spriteBatch.end();

		gl.glColor4f(this.cardAlphas[1], this.cardAlphas[1],
				this.cardAlphas[1], 1);

		this.spriteBatch.draw(this.centerX,
				isLandscape ? -250 : layoutScale * -220, cardOffsets[1],
				cardOffsets[1], AssetManager.menuPanel);
		this.spriteBatch.end();

		gl.glColor4f(this.cardAlphas[2], this.cardAlphas[2],
				this.cardAlphas[2], 1);
		
		this.spriteBatch.draw(this.centerX + 220 * layoutScale, isLandscape ? -230 : (layoutScale * -200) + 20,
				cardOffsets[2], cardOffsets[2],
				AssetManager.menuPanel);
		this.spriteBatch.end();
		
		this.spriteBatch.begin(AssetManager.cardsTexture);

		
		
		// Only active bursts from handPoints are drawn. Each sprite ends its own batch so that its
		// per-particle brightness applies only to that sprite.
		for (i = 0; i < 3; i++) {
			if (this.handPoints[i].active) {
				for (int j = 0; j < 16; j++) {
					float px = this.handPoints[i].particles[j].x;
					float py = this.handPoints[i].particles[j].y;
					float brightness = this.handPoints[i].particles[j].age;
					float rot = 180 * animPhase;
					float sz = this.handPoints[i].particles[i].size;
					
					// Age is used as both colour and alpha, so a particle fades and darkens at the
					// same rate.
					GlHolder.getGl().glColor4f(brightness, brightness, brightness, brightness);
					this.spriteBatch.drawRotated(px, py, sz, sz,
							rot, AssetManager.jokerCard);
					this.spriteBatch.end();
				}
			}

		}

		if (this.bonusType == 0) {
			for (i = 0; i < 3; i++) {
				for (int j = 0; j < 16; j++) {
					final float posX = this.particleGroupsB[i].particles[j].x;
					final float posY = this.particleGroupsB[i].particles[j].y;
					final float brightness = this.particleGroupsB[i].particles[j].age;
					final float rot = this.particleGroupsB[i].particles[j].spin * 180;
					final float sz = this.particleGroupsB[i].particles[i].size;

					GlHolder.getGl().glColor4f(brightness, brightness, brightness, brightness);
					this.spriteBatch.drawRotated(posX, posY, sz, sz,
							rot, AssetManager.starIcon);
					this.spriteBatch.end();
				}
			}

		}

		s.begin(AssetManager.uiTexture);
		gl.glColor4f(1, 1, 1, 1);

		// The banner is stretched to 0.9 times cardAlpha across and shrunk by the same factor
		// down. This keeps its area constant while it pulses. The values 0, 1 and 2 for bonusType
		// choose which banner is shown, and any other value draws none.
		if (this.bonusType == 0) {
			s.draw(
					this.centerX, this.centerY, 0.9f * cardAlpha,
					1.f / cardAlpha * .9f, AssetManager.winBanner);
		} else {
			if (this.bonusType == 1) {
				s.draw(
						this.centerX, this.centerY, 0.9f * cardAlpha,
						1.f / cardAlpha * .9f, AssetManager.loseBanner);
			} else if (this.bonusType == 2) {
				s.draw(
						this.centerX, this.centerY, 0.9f * cardAlpha,
						1.f / cardAlpha * .9f, AssetManager.scoreBanner);
			}
		}

		if (this.dealActive) {
			// firstIndex and secondIndex must be valid indexes into group.slots whenever
			// dealActive is set.
			Slot slot = this.buttonGroup.group.slots[this.buttonGroup.firstIndex];
			s.draw(slot.x,
					slot.y, 0.8f, 0.8f, AssetManager.panelRegions[1]);
			s.draw(slot.x,
					slot.y, 0.8f, 0.8f,
					AssetManager.numberRegions[3]);

			slot = this.buttonGroup.group.slots[this.buttonGroup.secondIndex];
			s.draw(slot.x,
					slot.y, 0.8f, 0.8f, AssetManager.panelRegions[0]);
			s.draw(slot.x,
					slot.y, 0.8f, 0.8f,
					AssetManager.numberRegions[4]);

			s
					.draw(-this.game.scoreBoard.panels[2].x
							+ 5 + offset,
							this.game.scoreBoard.panels[2].y, 1, 1, AssetManager.hintIcon);

			// The gauge is clipped to arrowOffset, so it shows a partly filled bar.
			s.drawClipped(-this.game.scoreBoard.panels[2].x
					+ 5 + -46 + offset,
					this.game.scoreBoard.panels[2].y, 1, 1, this.arrowOffset, 1,
					AssetManager.gaugeBar);
		}

		this.spriteBatch.end();

		float cardSpacingY;

		if (this.dealActive) {
			this.spriteBatch.begin(AssetManager.rankTexture);

			// Points are capped at 1499 only for the icon index inside a tier. The tier itself is
			// clamped to 2 where it is used. For 1230 points the tier is 2 and the remainder is
			// 30, so 30 / 25 = 1 and the icon index is 2 * 4 + 1 = 9.
			int playerData = GameActivity.saveData.getPoints();
			int rank = playerData > 1499 ? 1499 : playerData;
			int pipIndex = rank % 100;
			int tierIndex = playerData / 500;

			cardSpacingY = this.game.scoreBoard.panels[2].scale;
			s.draw(this.game.scoreBoard.panels[2].x
					+ offset, this.game.scoreBoard.panels[2].y, cardSpacingY,
					cardSpacingY, AssetManager.suitRegions[(tierIndex > 2 ? 2
							: tierIndex)
							* 4 + pipIndex / 25]);
			// The rank strip holds 10 entries per tier, so rankIndex must stay between 0 and 9.
			s.draw(this.game.scoreBoard.panels[2].x
					+ offset, this.game.scoreBoard.panels[2].y - (12 * cardSpacingY),
					cardSpacingY, cardSpacingY,
					AssetManager.rankRegions[(tierIndex > 2 ? 2 : tierIndex) * 10
							+ this.game.scoreBoard.rankIndex]);

			for (i = 0; i < 5; i++) {
				CardSlotLayout localCardSlot = this.game.scoreBoard.panels[2];
				if (localCardSlot.marks[i].visible) {

					s.draw(
							localCardSlot.marks[i].x
									+ offset,
							localCardSlot.marks[i].y, localCardSlot.marks[i].scale,
							localCardSlot.marks[i].scale,
							AssetManager.rankLabelRegions[tierIndex > 2 ? 2
									: tierIndex]);
				}
			}
			this.spriteBatch.end();
			// Text is drawn after the batch ends, so it always appears over the rank icons.
			this.textRenderer.drawText(-this.game.scoreBoard.panels[2].x
					+ 5 + offset,
					this.game.scoreBoard.panels[2].y - 30, this.titleText, 0, 15);

			this.textRenderer.drawText(-this.game.scoreBoard.panels[2].x
					+ 5 + offset,
					this.game.scoreBoard.panels[2].y - 30 - 25, this.bonusText, 0, 12);

			if (this.gameMode == 3) {
				this.textBuilder.setLength(0);
				textBuilder.append("Lv. ");
				textBuilder.append(this.level);
				this.textRenderer.drawText(-this.game.scoreBoard.panels[2].x
						+ 5 + offset,
						this.game.scoreBoard.panels[2].y, textBuilder.toString(), 0, 18);

				this.textRenderer.drawText(-this.game.scoreBoard.panels[2].x
						+ 5 + offset,
						this.game.scoreBoard.panels[2].y + 30,
						context.getResources().getString(R.string.strExp), 0, 15);

				final Slot slot0 = this.buttonGroup.group.slots[this.buttonGroup.firstIndex];
				this.textRenderer.drawText(slot0.x,
						slot0.y + 70, context.getResources().getString(R.string.strComplete),
						0, 20);

				final Slot slot1 = this.buttonGroup.group.slots[this.buttonGroup.secondIndex];
				this.textRenderer.drawText(slot1.x,
						slot1.y + 70, context.getResources().getString(R.string.strNewGame),
						0, 20);
			} else if (this.gameMode == 4) {
				// Result text is green for bonusType 0 and red for 1. Any other value keeps the
				// current colour. The colour is reset to white right after, so the following
				// labels are unaffected.
				if (this.bonusType == 0)
					gl.glColor4f(0.05f, 0.9f, 0.05f, 1);
				else if (this.bonusType == 1)
					gl.glColor4f(0.9f, 0.1f, 0.1f, 1);

				this.textRenderer.drawText(-this.game.scoreBoard.panels[2].x
						+ 5 + offset,
						this.game.scoreBoard.panels[2].y,
						this.drawDialogFrame, 0, 18);

				gl.glColor4f(1, 1, 1, 1);

				this.textRenderer.drawText(-this.game.scoreBoard.panels[2].x
						+ 5 + offset,
						this.game.scoreBoard.panels[2].y + 30,
						context.getResources().getString(R.string.strRating), 0, 15);

				final Slot slot0 = this.buttonGroup.group.slots[this.buttonGroup.firstIndex];
				this.textRenderer.drawText(slot0.x,
						slot0.y + 70, context.getResources().getString(R.string.strExit),
						0, 20);

				final Slot slot1 = this.buttonGroup.group.slots[this.buttonGroup.secondIndex];
				this.textRenderer.drawText(slot1.x,
						slot1.y + 70, context.getResources().getString(R.string.strRematch),
						0, 20);
			}

		}

		// A negative elapsed time is clamped to 0 so the digitLabels indexes below cannot go
		// negative.
		float elapsedSeconds = this.game.scoreBoard.elapsedTime;
		if (elapsedSeconds < 0)
			elapsedSeconds = 0;

		// Hours are dropped and only minutes and seconds are shown. For example, 3725 seconds
		// displays as 2 and 5. digitLabels needs at least 60 entries.
		int minutes = (int) (elapsedSeconds % 3600 / 60);
		int seconds = (int) (elapsedSeconds % 60);

		if (minutes >= 60)
			minutes = 0;

		if (isLandscape && (!this.game.classicMode) && (this.gameMode != 8)) {

			// Slides the status text together with the status bar. When alignment is not to the
			// right, the slide is reversed and scaled by 1.1.
			offset = this.game.statusBar.slideOffset * (GameActivity.saveData.alignRight ? 1 : -1.1f);

			this.textRenderer.drawText(this.game.statusBar.x - 19 + offset
					+ (isLandscape ? 0 : 10),
					isLandscape ? this.game.statusBar.textY : -this.game.toolbar.y - 57,
					this.digitLabels[minutes], 0, 20);

			this.textRenderer.drawText(this.game.statusBar.x + offset
					+ (isLandscape ? 0 : 10),
					isLandscape ? this.game.statusBar.textY : -this.game.toolbar.y - 57, ":",
					0, 20);

			this.textRenderer.drawText(this.game.statusBar.x + 18 + offset
					+ (isLandscape ? 0 : 10),
					isLandscape ? this.game.statusBar.textY : -this.game.toolbar.y - 57,
					this.digitLabels[seconds], 0, 20);

			this.textRenderer
					.drawText(
							offset
									+ (isLandscape ? layoutScale * 140 : 70),
							isLandscape ? this.game.statusBar.textY
									: -this.game.toolbar.y - 57, context.getResources().getString(R.string.strMove),
							1, 20);
			this.textRenderer.drawText(offset
					+ (isLandscape ? layoutScale * 290 : 190),
					isLandscape ? this.game.statusBar.textY : -this.game.toolbar.y - 57,
					this.game.moveCountText, 2, 20);

			this.textRenderer.drawText(offset
					+ (isLandscape ? layoutScale * -300 : -170),
					isLandscape ? this.game.statusBar.textY : -this.game.toolbar.y - 57, context.getResources().getString(R.string.strScore),
					1, 20);
			this.textRenderer
					.drawText(offset + (isLandscape ? layoutScale * -140 : -50),
							isLandscape ? this.game.statusBar.textY
									: -this.game.toolbar.y - 57,
							this.game.scoreBoard.scoreText, 2, 20);
		} else if (isLandscape && (!this.game.classicMode) && (this.gameMode == 8)) {
			offset = this.game.statusBar.slideOffset * (GameActivity.saveData.alignRight ? 1 : -1.1f);

			this.textRenderer.drawText(offset, isLandscape ? this.game.statusBar.textY
					: -this.game.toolbar.y - 57, "Tutorial", 0, 20);

		} else if (isLandscape) {

			float yPos = this.game.scoreBoard.panels[0].y + 50;

			offset = isLandscape ? 0 : (GameActivity.saveData.alignRight ? 50 : -50);

			if (!isLandscape) {

				offset -= 80;
			}
			this.textRenderer.drawText(this.game.statusBar.x - 19 + offset
					+ (isLandscape ? 0 : 10),
					isLandscape ? this.game.statusBar.textY : yPos,
					this.digitLabels[minutes], 0, 20);

			this.textRenderer.drawText(this.game.statusBar.x + offset
					+ (isLandscape ? 0 : 10),
					isLandscape ? this.game.statusBar.textY : yPos, ":", 0, 20);

			this.textRenderer.drawText(this.game.statusBar.x + 18 + offset
					+ (isLandscape ? 0 : 10),
					isLandscape ? this.game.statusBar.textY : yPos,
					this.digitLabels[seconds], 0, 20);

			this.textRenderer.drawText(offset + (isLandscape ? layoutScale * 140 : 70),
					isLandscape ? this.game.statusBar.textY : yPos, context.getResources().getString(R.string.strMove),
					1, 20);

			this.textRenderer.drawText(offset + (isLandscape ? layoutScale * 290 : 190),
					isLandscape ? this.game.statusBar.textY : yPos,
					this.game.moveCountText, 2, 20);
		}

	}
}
