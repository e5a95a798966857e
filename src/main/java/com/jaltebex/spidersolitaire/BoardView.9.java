package com.jaltebex.spidersolitaire;
import android.view.GestureDetector;
import android.view.View;

import app.effects.AssetManager;

import engine.Scene;

import graphics.MusicPlayer;
import graphics.SpriteBatch;
import graphics.TextRenderer;

import app.ui.DeckLabels;
import app.ui.FadingLabel;
import app.ui.SlotQueue;

import javax.microedition.khronos.opengles.GL10;

public class BoardView extends Scene implements View.OnTouchListener, GestureDetector.OnGestureListener
{
	public static boolean isLandscape;
	public static float frameScale;
	public static float cardScale2;
	public static float layoutScale;
	SlotQueue board;
	public DeckLabels cardTextures;
	public int currentGame = 0;
	MusicPlayer bgRenderer;
	GameActivity activity;
	StringBuffer textBuilder;
	public FadingLabel messageBox;
	TextRenderer textRenderer;
	SpriteBatch spriteBatch;
	SpiderGame game;
	private float cardBackTextures;
	private float cardFaceTextures;
	private int cardSuitIndex;
	public int gameMode;
	public int hintCount;
	public boolean hintShown;
	private boolean dealActive;
	private int dealStep;
	public float cameraOffset;
	public float cameraTarget;
	public float cameraSpeed;
	public int selectedColumn;
	public short frameCounter;
	public boolean canUndo = false;
	public boolean autoPlay;
	public boolean dragging2;
	public boolean animating3;
	public boolean dealing;
	public boolean menuOpen;
	public boolean dialogOpen;
	public boolean gameWon;
	public int lastColumn;
	public int dealCount = 0;
	public boolean scrolling = false;
	public int scrollOffset = 0;
	public boolean hintActive = false;
	public boolean restartPending = false;
	public boolean isTouchDown = false;
	String[] digitLabels;

	/**
	 * Draws the HUD: the timer, move count and score, or a "Tutorial" label in mode 8. In classic
	 * mode it also draws both players' panels, progress sliders, bursts and rank icons.
	 */
	public void drawInfo()
	{
		drawButtons();
		float timerValue = game.player.time;
		if (timerValue < 0)
			timerValue = 0;
		// Minutes wrap every hour, so 3725 s shows as 2 and 5. Both values stay in 0..59, which
		// keeps them inside the digitLabels index range.
		int minutes = (int)((timerValue % 3600) / 60);
		int seconds = (int)(timerValue % 60);
		if(minutes >= 60)
			minutes = 0;
		GL10 gl = GlHolder.getGl();
		if (game.classicMode)
		{
			float panelY = game.player.panels[0].y + (isLandscape ? 50 : 65*layoutScale);
			// In portrait the classic panel shifts 50 units toward the handed side. The same
			// offset is reused as ox further down.
			float panelX = isLandscape ? 0 : (GameActivity.settings.rightHanded ? -50 : 50);
			float pi = (panelX -(isLandscape ? 0 : 80));
			textRenderer.drawText(game.layout.timerX-19 + pi + (isLandscape ? 0 : 10), isLandscape ? game.layout.textY : panelY, digitLabels[minutes], 0, 20);
			textRenderer.drawText(game.layout.timerX + pi + (isLandscape ? 0 : 10), isLandscape ? game.layout.textY :  panelY, ":", 0, 20);
			textRenderer.drawText(game.layout.timerX + 18 + pi + (isLandscape ? 0 : 10), isLandscape ? game.layout.textY : panelY, digitLabels[seconds], 0, 20);
			textRenderer.drawText((isLandscape ? 140 * layoutScale : 70) + pi, isLandscape ? game.layout.textY: panelY, context.getResources().getString(R.string.strMove), 1, 20);
			textRenderer.drawText((isLandscape ? 290 * layoutScale : 190) + pi, isLandscape ? game.layout.textY: panelY, game.moveCountText, 2, 20);
		}
		else
		if(gameMode == 8)
		{
			float pi = game.layout.shiftX * (GameActivity.settings.rightHanded ? 1 : -1.1f);
			textRenderer.drawText(pi, isLandscape ? game.layout.textY: -game.viewport.top - 57, "Tutorial", 0, 20);
		}
		else
		{
			float pi = game.layout.shiftX * (GameActivity.settings.rightHanded ? 1 : -1.1f);
			textRenderer.drawText(game.layout.timerX-19 + pi + (isLandscape ? 0 : 10), isLandscape ? game.layout.textY : -game.viewport.top - 57, digitLabels[minutes], 0, 20);
			textRenderer.drawText(game.layout.timerX + pi + (isLandscape ? 0 : 10), isLandscape ? game.layout.textY : -game.viewport.top - 57, ":", 0, 20);
			textRenderer.drawText(game.layout.timerX + 18 + pi + (isLandscape ? 0 : 10), isLandscape ? game.layout.textY : -game.viewport.top - 57, digitLabels[seconds], 0, 20);

			textRenderer.drawText((isLandscape ? 140 * layoutScale : 70) + pi, isLandscape ? game.layout.textY: -game.viewport.top - 57, context.getResources().getString(R.string.strMove), 1, 20);
			textRenderer.drawText((isLandscape ? 290 * layoutScale : 190) + pi, isLandscape ? game.layout.textY: -game.viewport.top - 57, game.moveCountText, 2, 20);
			textRenderer.drawText((isLandscape ? - 300 * layoutScale : -170) + pi, isLandscape ? game.layout.textY: -game.viewport.top - 57, context.getResources().getString(R.string.strScore), 1, 20);
			textRenderer.drawText((isLandscape ? -140 * layoutScale : -50)  + pi, isLandscape ? game.layout.textY : -game.viewport.top - 57, game.player.scoreText, 2, 20);
			// stockCount 0 and 1 pick the deal-type caption. Any other value draws no caption.
			if(game.stockCount == 0)
			{
				// The alignment argument switches to 2 (right) only for a right-handed portrait
				// layout.
				textRenderer.drawText(isLandscape ? -310*layoutScale : (!GameActivity.settings.rightHanded ? 1 : -1)*31.6f, - game.viewport.top - 57, context.getResources().getString(R.string.strRandomdeal), isLandscape || !GameActivity.settings.rightHanded ? 1 : 2, 19);
			}
			else
			if(game.stockCount == 1)
			{
				textRenderer.drawText(isLandscape ? -310*layoutScale : (!GameActivity.settings.rightHanded ? 1 : -1)*31.6f, - game.viewport.top - 57, context.getResources().getString(R.string.strWinningdeal), isLandscape || !GameActivity.settings.rightHanded ? 1 : 2, 19);
			}
		}
		if(game.classicMode)
		{

			float lx = game.player.panels[0].x + 31;
			float rx = game.opponent.panels[0].x -31;

			float py = game.player.panels[0].y + (isLandscape ? 50 : 65*layoutScale);
			float y = game.player.panels[0].y + (isLandscape ? 90 : 115*layoutScale);

			float ox = isLandscape ? 0 : (GameActivity.settings.rightHanded ? -50 : 50);
			lx +=ox;
			rx +=ox;
			textRenderer.drawText(lx, py, AssetManager.lockPrimary.label, 1, 17);
			textRenderer.drawText(rx, py, AssetManager.lockSecondary.label, 2, 17);
			
			if(isLandscape)
			{
				textBuilder.setLength(0);
				textBuilder.append(GameActivity.settings.getRatingPoints()/10);
				textRenderer.drawText(lx, game.player.panels[0].y, textBuilder.toString(), 1, 20);
				textRenderer.drawText(rx, game.player.panels[0].y, game.opponent.ratingText, 2, 20);
			}
			// The sliders, tick, marks and count panel must share one begin/end pair on uiTexture.
			// The world and rank sprites below bind other textures.
			spriteBatch.begin(AssetManager.uiTexture);
			spriteBatch.drawAligned((isLandscape ? -310*layoutScale : -170*2) + ox, y, 1, 1, 2, AssetManager.sliderLeft);
			spriteBatch.drawAligned((isLandscape ? 310*layoutScale : 170*2) + ox, y, -1, 1, 2, AssetManager.sliderLeft);

			spriteBatch.draw(ox, y, (isLandscape ? 620*layoutScale : 340*2), 1, AssetManager.sliderTick);

			float leftOffsetA = isLandscape ? 310*layoutScale : 170*2;
			// Progress is normalised against 1254, so a progress of 1254 fills the full half-width
			// and 627 fills half of it. Larger values run past the end.
			leftOffsetA*= (game.player.progress/1254f);
			float rightOffsetA = isLandscape ? 310*layoutScale : 170*2;
			rightOffsetA*=  ((game.player.progress/1254f));
			spriteBatch.drawAligned((isLandscape ? -310*layoutScale : -170*2) + ox, y, leftOffsetA, 1, 1, AssetManager.sliderMarkA);

			float leftOffsetB = isLandscape ? 310*layoutScale : 170*2;

			leftOffsetB *= (game.opponent.progress/1254f);
			float rightOffsetB = isLandscape ? 310*layoutScale : 170*2;

			rightOffsetB *=  ((game.opponent.progress/1254f));
			// The opponent's mark is anchored on the right end and grows toward the centre,
			// mirroring the player's mark.
			spriteBatch.drawAligned((isLandscape ? 310*layoutScale : 170*2) + ox, y, leftOffsetB, 1, 2, AssetManager.sliderMarkB);
			float pd = 0.7f;
			spriteBatch.draw(ox, y +1, pd, pd, AssetManager.countPanel);
			spriteBatch.end();
			if(game.player.burst.active)
			{
				// Each burst has exactly 10 particles. Particles are tinted with glColor4f using
				// alpha on all four channels, so they fade toward black as well as becoming
				// transparent.
				for(int i = 0; i < 10; i++ )
				{
					float particleX = game.player.burst.particles[i].x;
					float particleY = game.player.burst.particles[i].y;
					float particleAlpha = game.player.burst.particles[i].alpha;
					float particleSpread = game.player.burst.particles[i].scale;
					int particleIndex = game.player.burst.particles[i].frame;
					gl.glColor4f(particleAlpha, particleAlpha, particleAlpha, particleAlpha);
					spriteBatch.draw((isLandscape ? -310*layoutScale: -170*2) + rightOffsetA + particleX + ox, y + particleY, particleSpread, particleSpread, AssetManager.toggleRegions[particleIndex]);
					spriteBatch.end();
				}
			}
			if(game.opponent.burst.active)
			{
				for(int i = 0; i < 10; i++ )
				{
					// The opponent's particle x is negated so its burst mirrors the player's
					// around the slider's right end.
					float particleX = -game.opponent.burst.particles[i].x;
					float particleY = game.opponent.burst.particles[i].y;
					float particleAlpha = game.opponent.burst.particles[i].alpha;
					float particleSpread = game.opponent.burst.particles[i].scale;
					int particleIndex = game.opponent.burst.particles[i].frame;
					gl.glColor4f(particleAlpha, particleAlpha, particleAlpha, particleAlpha);
					spriteBatch.draw((isLandscape ? 310*layoutScale: 170*2) - rightOffsetB + particleX + ox, y + particleY, particleSpread, particleSpread, AssetManager.toggleAltRegions[particleIndex]);
					spriteBatch.end();
				}
			}
			// Resets the tint left by the particles. Without it, the score text and later sprites
			// would keep the last particle's fade.
			gl.glColor4f(1, 1, 1, 1);
			textRenderer.drawText(game.player.panels[0].x-8 + ox, y, game.player.scoreText, 1, 20);
			textRenderer.drawText(game.opponent.panels[0].x+8 + ox, y, game.opponent.scoreText, 2, 20);


			spriteBatch.begin(AssetManager.worldTexture);
			spriteBatch.draw(game.player.panels[0].x + ox, py, 0.8f, 0.8f, AssetManager.worldTiles[AssetManager.lockPrimary.iconIndex]);
			spriteBatch.draw(game.opponent.panels[0].x + ox, py, 0.8f, 0.8f, AssetManager.worldTiles[AssetManager.lockSecondary.iconIndex]);
			spriteBatch.end();
			
			if(isLandscape)
			{
				spriteBatch.begin(AssetManager.rankTexture);
				int scl = 4;
				float sz = game.player.panels[0].scale;
				int leftRank = GameActivity.settings.getRankPoints();
				// Ranks are capped at 1499 so the tier stays in 0..2.
				if(leftRank > 1499)
				{
					leftRank = 1499;
				}
				int leftTier = (leftRank / 500);
				// The suit comes from the last two digits in steps of 25. Rank 1234 gives tier 2
				// and suit 34/25 = 1, so suitRegions index 1 + 2*4 = 9. The rankRegions index is
				// level + 2*10.
				int leftSuit = (leftRank % 100) / 25;
				int leftDet = (leftTier > 2 ? 2 : leftTier);
				spriteBatch.draw(game.player.panels[0].x + ox, game.player.panels[0].y, sz, sz, AssetManager.suitRegions[leftSuit + (leftDet) *scl]);
				spriteBatch.draw(game.player.panels[0].x + ox, game.player.panels[0].y - sz*12, sz, sz, AssetManager.rankRegions[game.player.level + (leftDet)*10]);
				for(int i = 0; i < 5; i++)
				{
					if(game.player.panels[0].sparks[i].visible)
					spriteBatch.draw(game.player.panels[0].sparks[i].x + ox, game.player.panels[0].sparks[i].y, game.player.panels[0].sparks[i].size, game.player.panels[0].sparks[i].size, AssetManager.rankLabelRegions[leftDet]);
				}
				// The opponent uses the same clamp and index rules as the player above.
				int rightRank = game.opponent.rankPoints;
				if(rightRank > 1499)
				{
					rightRank = 1499;
				}				
				int rightTier = (rightRank / 500);
				int rightSuit = (rightRank % 100) / 25;
				int rightDet = (rightTier > 2 ? 2 : rightTier);
				sz = game.opponent.panels[0].scale;
				spriteBatch.draw(game.opponent.panels[0].x + ox, game.opponent.panels[0].y, sz, sz, AssetManager.suitRegions[rightSuit + (rightDet) *scl]);
				spriteBatch.draw(game.opponent.panels[0].x + ox, game.opponent.panels[0].y - sz*12, sz, sz, AssetManager.rankRegions[game.opponent.level + (rightDet)*10]);
				for(int i = 0; i < 5; i++)
				{
					if(game.opponent.panels[0].sparks[i].visible)
					spriteBatch.draw(game.opponent.panels[0].sparks[i].x + ox, game.opponent.panels[0].sparks[i].y, game.opponent.panels[0].sparks[i].size, game.opponent.panels[0].sparks[i].size, AssetManager.rankLabelRegions[rightDet]);
				}

				spriteBatch.end();
			}
		}
	}
	/**
	 * Handles a touch at (x, y). Slot 0 is the stock, and slots 1..10 are columns 0..9. Returns
	 * the picked card index, or -1 when nothing in a column was hit. A stock tap also returns -1.
	 */
	public int findColumnAt(float x, float y)
	{
		int cardIndex = -1;
		float pi = cardScale2;
		float gap = (isLandscape ? 1.16f : 1.16f);
		// The hit box is the card size scaled by cardScale2 and widened 16% horizontally and 5%
		// vertically, then halved for use around the slot centre.
		float wi = (87*pi)*gap/2.0f;
		float hf = (125*pi)*(isLandscape ? 1.05f : 1.05f)/2.0f;
		for(int i = 0; i < 11; i++)
		{
			if( i == 0)
			{
				// The stock reacts only while stockLevel is above -1.
				if(x >= game.table.slots[i].x -wi && x <= game.table.slots[i].x + wi  && y >= game.table.slots[i].y-hf && y <= game.table.slots[i].y + hf && game.stockLevel > -1)
				{
					int result = game.pick(i, 0, 0);
					// pick results 3 and 4 are refusals, each with its own message and the fail
					// sound. Every other result plays the shuffle sound. moveMade is set in all
					// three cases.
					if(result == 3)
					{
						if(GameActivity.settings.soundEnabled)
						AssetManager.failSound.play(1.0f);
						messageBox.start(120.0f, 2.0f, context.getResources().getString(R.string.canbenoblack));
					}
					else
					if(result == 4)
					{
						if(GameActivity.settings.soundEnabled)
						AssetManager.failSound.play(1.0f);
						messageBox.start(120.0f, 2.0f,context.getResources().getString(R.string.thereisnocard));
					}
					else
					{
						if(GameActivity.settings.soundEnabled)
						AssetManager.shuffleSoundAlt.play(1.0f);
					}
					game.moveMade = true;

					break;
				}
			}
			else 
			if(x >= game.table.slots[i].x -wi && x <= game.table.slots[i].x + wi &&  y >= game.table.slots[i].y-hf && ( isLandscape ? (y <= (400.0f)) : ( y <= (320.0f*layoutScale - (!game.viewport.expanded ? 74.549995f : 0)))))
			{
				// Slot i maps to column i-1, because slot 0 is the stock.
				int tp = i-1;
				int cl = game.table.cardCount(tp);
				int fl = game.table.hiddenCount(tp);
				int open = cl - fl;

				if(cl > 0)
				{
					// st is the top edge of the first face-up card. It is derived from the fixed
					// 11.5-unit step between hidden cards, centred on 6.5 cards.
					float st =  (((1 + fl)-6.5f)*11.5f)*cardScale2;

					st = st + (5.75f*cardScale2) - frameScale;

					// px is the bottom of the face-up run. It uses this column's own spacing,
					// offset so the layout lines up with slot 6.
					float px = game.table.spacing[tp]*(cl-6.5f)*cardScale2 + (((game.table.spacing[tp]/2.0f)*cardScale2)) - Math.abs(game.table.spacing[tp]*-6.5f*cardScale2 + 80*cardScale2 - game.table.slots[6].y);
					float s = st + Math.abs(st - ((px) - ((34.5f -(46.0f - game.table.spacing[tp]))*fl*cardScale2)))/2.0f;

					// touches above the first face-up card select nothing
					if(!(y <= st))
					{
						if (y <= px - (34.5f -(46.0f - game.table.spacing[tp]))*fl*cardScale2)
						{
							// map the touch height onto one of the face-up cards
							int row = (int)((y - s)/game.table.spacing[tp]/cardScale2 + open*0.5f);
							if (row < 0)
								row = 0;
							// The pre-decrement turns open into the last face-up index. With 10
							// cards and 4 hidden, row is clamped to 0..5 and cardIndex to 4..9.
							if (row > --open)
								row = open;
							cardIndex = row + fl;
						}
						else
						if (y <= (cl-6.5f)*game.table.spacing[tp]*cardScale2 + ((game.table.spacing[tp]/2)*cardScale2)+80*cardScale2 - Math.abs(game.table.spacing[tp]*-6.5f*cardScale2 + 80*cardScale2 - game.table.slots[6].y)- fl*((34.5f -(46.0f - game.table.spacing[tp]))) *cardScale2)
						{
							open -= 1;
							cardIndex = open + fl;
						}
						if(cardIndex > -1)
						{
							// Only a movable card is picked, and scanning stops there. Touching an
							// unmovable card sets gameOver, and the loop goes on to the remaining
							// slots.
							if(game.table.cards[tp][cardIndex].movable)
							{
								game.touchX= x;
								game.touchY = y;

								game.pick(i, cardIndex, 0);


								break;
							}
							else
							game.gameOver = true;
						}
					}
				}
			}

		}
		return cardIndex;
	}

}
