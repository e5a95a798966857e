package com.jaltebex.spidersolitaire;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.effects.Animator;
import app.effects.AssetManager;
import app.effects.ColumnTextures;
import app.effects.IntTable;
import effects.RankTable;
import graphics.SpriteBatch;
import graphics.TextRenderer;
import scene.Scene;
import app.ui.CardSlotLayout;
import ui.ColumnSet;
import app.ui.EventRouter;
import app.ui.FadingLabel;
import app.ui.HudLayout;
import app.ui.OptionsMenu;
import app.ui.Slot;
import app.ui.SlotQueue;

public class BoardView extends Scene implements View.OnTouchListener, GestureDetector.OnGestureListener {
	public static float layoutScale;
	public boolean canUndo = false;
	StringBuffer textBuilder;
	public boolean adViewed = false;
	public int animStep = 0;
	SlotQueue board;
	public static boolean isLandscape;
	private float arrowOffset;
	public int dealMode;
	private boolean deckEmptied;
	public HudLayout layout;
	public ColumnSet buttons;
	public int prevStat = 0;
	public static float cardScale;
	public static float cardScale2;
	public static float bigScale;
	private float[] cardOffsets;
	public final ColumnTextures columnValues;
	EventRouter buttonGroup;
	public boolean cardLifted = false;
	private boolean[] cardFlags;
	public int autoSaveCounter;
	public boolean hasUndo;
	private float scoreDivisor;
	public final Animator atlas;
	private int cardBackTextures;
	public boolean hasPendingDeal;
	private float fadeAlpha;
	GestureDetector gestureDetector;
	public final IntTable textures;
	public int autoPlay;
	public boolean autoCollect;
	public float dragDistance;
	public float dragStartX;
	public float scrollOffset;
	GameModel game;
	public boolean hasMoved = false;
	public boolean dragActive = false;
	public OptionsMenu animator2;
	public final RankTable rankBucket;
	GameActivity activity;
	public int selectedIndex;
	public FadingLabel messageBox;
	TextRenderer textRenderer;
	public float baseY;
	private float bounceOffset = 0f;
	public boolean bounceBack = false;
	private boolean animating2 = false;
	public boolean animating3;
	SpriteBatch spriteBatch;
	public boolean autoSurrender;
	public boolean animationsOn = true;
	private String titleText;
	private String headerText;
	public String statusText;
	public float deltaTime;
	
	/**
	 * The score is reused as text through the shared buffer, and the label is refreshed so the new
	 * string shows.
	 */
	public void updateScore(short score)
	{
		game.rightPiles.score = score;
		textBuilder.setLength(0);
		textBuilder.append(game.rightPiles.score);
		game.rightPiles.scoreText=textBuilder.toString();
		game.rightPiles.label.refresh();

	}
	public void drawStartScreen()
	{
		float yoff =0f;
		// In portrait the title block moves up by 30 units scaled by layoutScale.
		if( !isLandscape )
			yoff =-30*layoutScale;
		drawTitleBar(yoff);
		spriteBatch.begin(AssetManager.uiTexture);
		// The selected button gets panel 0 and number region 4, and the hovered one gets panel 1
		// and region 3; the two are drawn in separate passes, so when both indexes match the hover
		// look is drawn on top.
		Slot b = buttonGroup.queue.items[buttonGroup.selectedIndex];
		spriteBatch.draw(b.centerX, b.centerY, 0.75f*cardScale, 0.75f*cardScale, AssetManager.panelRegions[0]);	
		spriteBatch.draw(b.centerX, b.centerY, 0.75f*cardScale, 0.75f*cardScale, AssetManager.numberRegions[4]);	
		b = buttonGroup.queue.items[buttonGroup.hoverIndex];
		spriteBatch.draw(b.centerX, b.centerY, 0.75f*cardScale, 0.75f*cardScale, AssetManager.panelRegions[1]);	
		spriteBatch.draw(b.centerX, b.centerY, 0.75f*cardScale, 0.75f*cardScale, AssetManager.numberRegions[3]);
		spriteBatch.end();
				textRenderer.drawText( 0f,(-65.5f*cardScale+yoff),
						context.getResources().getString(R.string.startrestartgame), 0, 25);
				
	}
	public void handleMenuAction(int id)
	{
		GameActivity.saveData.menu.selectedIndex=-1;
		// startGame may change completedCount, so the value is saved first and put back
		// afterwards.
		int nc = game.completedCount;
		startGame( false, game.completedCount);
		game.completedCount=nc;
		// With no ad to show, the game restarts at once; otherwise id becomes animStep and id 1
		// awards the level bonus.
		if( !shouldShowAd() )
			restartGame();
		else
		{
			animStep=id;
			if( animStep==1 )
			awardLevelBonus();
			else
			hasMoved = true;
			dragActive = true;
		}
	}
	public void drawFrame()
	{
		float yoff =layout.centerX;
		float xoff =-layout.scroll+layout.originY;
        drawBackground();
		if( GameActivity.signedIn)
		{

            float y;

			spriteBatch.begin(AssetManager.uiTexture);
			// The dividers are drawn dimmed, and the colour is reset to opaque white right after,
			// so later draws are not tinted.
			surface.getGl().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
			for(int i=0; i<layout.rowCount; i++)
			{
				// Rows are 90 units apart and the divider sits halfway, 45 below each row origin,
				// shifted by the scroll offset.
				y=i*90+45+xoff;
				if( isLandscape)
				{
					// Rows outside the visible band are skipped, using a fixed 400 in landscape
					// and 320 scaled by layoutScale in portrait; the same test is repeated in each
					// pass so every layer drops the same rows.
					if(y<-400 || y>400)
						continue;
					
				}
				else
				{
					if( y<-320*layoutScale || y>320*layoutScale )
						continue;
				}
				spriteBatch.draw(yoff, y, isLandscape?60.0f*layoutScale:52, 0.15f, AssetManager.dividerRegion);
			}
				
			spriteBatch.end();
			surface.getGl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			if( hasPendingDeal )
			{
			// The help icon turns in 30 degree steps of the truncated dragDistance, and the second
			// icon turns the opposite way.
			spriteBatch.drawRotated(yoff, (layout.rowCount-1)*90+xoff,0.7f, 0.7f,30*((int)dragDistance),AssetManager.helpIcon);	
			}
			if( animating2 )
			{
			spriteBatch.drawRotated(yoff, layout.rowCount*90+xoff,0.7f, 0.7f,-30*((int)dragDistance),AssetManager.helpIcon);	
			}
			spriteBatch.end();
			
			for(int i=0; i<layout.rowCount; i++)
			{
				y=i*90+xoff;
					if( isLandscape)
					{
						if(y<-400 || y>400)
							continue;
						
					}
					else
					{
						if( y<-320*layoutScale || y>320*layoutScale )
							continue;
					}
				if( AssetManager.lockPool[i] != null )
				{
				textRenderer.drawText(isLandscape?-230*layoutScale+yoff:-210+yoff, y, AssetManager.lockPool[i].rankLabel, 2, 20);
				textRenderer.drawText((isLandscape?-190*layoutScale+yoff:-180+yoff)+29.2f, y, AssetManager.lockPool[i].playerName, 1, 20);
				textRenderer.drawText((isLandscape?220*layoutScale+yoff:200+yoff), y, AssetManager.lockPool[i].scoreText, 2, 20);
				}	
			}	
			spriteBatch.begin(AssetManager.cardsTexture);
			for(int i=0; i<layout.rowCount; i++)
			{				
				// Avatar drawing only skips empty entries and has no visibility test, unlike the
				// text and badge passes.
				if( AssetManager.lockPool[i] != null ){
				 	
					spriteBatch.draw((isLandscape?-190*layoutScale+yoff:-180+yoff),  i*90+xoff, 0.8f, 0.8f, AssetManager.worldTiles[AssetManager.lockPool[i].avatarIndex]);
					
					
				}	
			}
			spriteBatch.end();
			spriteBatch.begin(AssetManager.rankTexture);
			for(int i=0; i<layout.rowCount; i++)
			{			
				y=i*90+xoff;
				if( isLandscape)
				{
					if(y<-400 || y>400)
						continue;
					
				}
				else
				{
					if( y<-320*layoutScale || y>320*layoutScale )
						continue;
				}
				// Only the first three rows get a rank label, taken in reverse order so row 0 uses
				// region 2.
				if(  i<3  )
				{
				spriteBatch.drawFlipped((isLandscape?-230*layoutScale+yoff:-210+yoff)-35, y, 0.35f, 0.35f,0, AssetManager.rankLabelRegions[2-i]);
				}
					if(  AssetManager.lockPool[i] != null ){
						float s= AssetManager.lockPool[i].badge.scale;
						// Levels are capped at 1499 before taking the remainder, so st runs 0 to
						// 99 and st/25 picks one of four suit regions per suit group; e.g. level
						// 1234 gives st 34, index 1+4*2 = 9.
						int st = Math.min(AssetManager.lockPool[i].level,1499)%100;
						// Suit groups are 500 levels wide and clamped to 2, so levels 1000 and
						// above all share the third row of rank regions.
						int suit = AssetManager.lockPool[i].level/500;
						if(suit>2)
							suit=2;
						spriteBatch.draw((isLandscape?AssetManager.lockPool[i].badge.x:AssetManager.lockPool[i].badge.altX)+yoff, AssetManager.lockPool[i].badge.y+ xoff, s, s, AssetManager.suitRegions[st/25+4*suit]);
						spriteBatch.draw((isLandscape?AssetManager.lockPool[i].badge.x:AssetManager.lockPool[i].badge.altX)+yoff, AssetManager.lockPool[i].badge.y-12*s+ xoff, s, s, AssetManager.rankRegions[AssetManager.lockPool[i].tier+10*suit]);

						for( int j=0; j<5; j++ ){
						if( AssetManager.lockPool[i].badge.stars[j].visible){
						spriteBatch.draw((isLandscape?AssetManager.lockPool[i].badge.stars[j].x:AssetManager.lockPool[i].badge.stars[j].altX)+yoff, AssetManager.lockPool[i].badge.stars[j].y+xoff, AssetManager.lockPool[i].badge.stars[j].scale, AssetManager.lockPool[i].badge.stars[j].scale, AssetManager.rankLabelRegions[suit]);
						}
						}
					}
				
			}

			
			spriteBatch.end();
		}
		else
		{	
			textRenderer.drawText(yoff, (layout.loginY-60), 
					context.getResources().getString(R.string.strGooglePlayLogin), 0, 25);
			spriteBatch.begin(AssetManager.uiTexture);
			spriteBatch.draw(yoff, layout.loginY, cardScale2*2.5f, cardScale2*2.5f, AssetManager.logo);
			spriteBatch.end();
		}

		
		if(isLandscape ){
			// Levels 0 and 1 use the first board texture and higher levels use the second; both
			// index the shadow regions by level.
			if( GameActivity.saveData.level  <=  1  )
			spriteBatch.begin(AssetManager.boardTexture);
			else
			spriteBatch.begin(AssetManager.boardTexture2);
			spriteBatch.draw(0f, -188f - 107f * bigScale, bigScale, bigScale, AssetManager.boardShadowRegions[GameActivity.saveData.level]);
			spriteBatch.end();
			
		}
		
		drawPlayerFrame();
		
		// Same banding as the leaderboard badges: suit group from lev/500 clamped to 2, then the
		// capped level's remainder mod 100 split into four steps of 25. Suit must be taken before
		// lev is reduced mod 100.
		int lev =  GameActivity.saveData.levelNumber();
		int suit = lev/500;
		if(suit>2)
			suit=2;
		if( lev>1499)
			lev=1499;
		lev=lev%100;
		int st = lev/25;

			spriteBatch.begin(AssetManager.rankTexture);
			CardSlotLayout pd = game.leftPiles.slots[1];
			float s = pd.scale;
			spriteBatch.draw( pd.x, pd.y, s, s, AssetManager.suitRegions[st+4*suit]);
			spriteBatch.draw( pd.x, pd.y-12*s, s, s, AssetManager.rankRegions[(game.leftPiles.tier+10*suit)]);
			for( int j=0; j<5; j++ )
			{
			if( game.leftPiles.slots[1].stars[j].visible)
			{
			spriteBatch.draw(game.leftPiles.slots[1].stars[j].x, game.leftPiles.slots[1].stars[j].y, game.leftPiles.slots[1].stars[j].scale, game.leftPiles.slots[1].stars[j].scale, AssetManager.rankLabelRegions[suit]);
			}
			}
			spriteBatch.end();
			
			spriteBatch.begin(AssetManager.cardsTexture);
			spriteBatch.draw((isLandscape?-90*layoutScale:-20-320)-15, (isLandscape?-302:0), 1, 1, AssetManager.worldTiles[AssetManager.lockPrimary.avatarIndex]);
			spriteBatch.end();
			
			
			spriteBatch.begin(AssetManager.uiTexture);
			spriteBatch.draw(game.leftPiles.slots[1].x, (isLandscape?-220:-110*layoutScale) , 1, 1, AssetManager.buttonIcon);
			// The bar is clipped horizontally to score divided by scoreDivisor, so scoreDivisor
			// sets how much score fills the bar.
			spriteBatch.drawClipped( game.leftPiles.slots[1].x-46, (isLandscape?-220:-110*layoutScale) , 1, 1,GameActivity.saveData.score/scoreDivisor,1, AssetManager.buttonLabel);
			spriteBatch.end();
			
			textBuilder.setLength(0);
			textBuilder.append("Lv. ");
			textBuilder.append(GameActivity.saveData.levelNumber());
			textRenderer.drawText(game.leftPiles.slots[1].x, (isLandscape?-220:-110*layoutScale), textBuilder.toString(), 0, 20);
			
			// Player names longer than ten characters are drawn at size 20 so they fit the frame.
			int w = AssetManager.lockPrimary.playerName.length()>10?20:23;
			
			textRenderer.drawText((isLandscape?-90*layoutScale+34:-310)-15, (isLandscape?-302:0), AssetManager.lockPrimary.playerName, 1, w);
			
			// Any title of 17 characters or fewer gets 21 and any longer title gets 20, so the 19
			// and 18 branches are never reached.
			w = game.leftPiles.title.length()<=17?21:(game.leftPiles.title.length()>17?20:(game.leftPiles.title.length()>23?19:18)); 
			textRenderer.drawText((isLandscape?-90*layoutScale-24:-44-320)-15, (isLandscape?-260:80*layoutScale), game.leftPiles.title, 1, w);
			
			textBuilder.setLength(0);
			textBuilder.append(context.getResources().getString(R.string.strRating));
			textBuilder.append(". ");
			textBuilder.append(GameActivity.saveData.rating()/10);
			textRenderer.drawText((isLandscape?-90*layoutScale-24:-44-320)-15, (isLandscape?-220:160*layoutScale), textBuilder.toString(), 1, 21);

		if( AssetManager.loadLock!= null)
		{
			 // The first test catches ranks below 10 and the second catches every other rank, so
			 // the result is always 29 or 28; the later branches and the fallback to the previous
			 // w are never reached.
			 w = AssetManager.loadLock.rank < 10 ? 29 : AssetManager.loadLock.rank > 9 ? 28 :
			(AssetManager.loadLock.rank > 99 ? 27 : (AssetManager.loadLock.rank > 999 ? 26 : w));
			
			textBuilder.setLength(0);
			textBuilder.append(AssetManager.loadLock.rank);
			textRenderer.drawText((isLandscape?-game.leftPiles.slots[1].x:125+game.leftPiles.slots[1].x), (isLandscape?-240:-150*layoutScale), textBuilder.toString(), 0, w);
			textRenderer.drawText((isLandscape?-game.leftPiles.slots[1].x:125+game.leftPiles.slots[1].x), (isLandscape?-302:-260*layoutScale) , context.getString(R.string.MyRank), 0, 23);
			
			
			 
		}
		
		if( isLandscape )
		{
			spriteBatch.begin(AssetManager.uiTexture);
			spriteBatch.draw( 0f, -177f, 640f *layoutScale, 2.5f, AssetManager.panelMarkA);	
			spriteBatch.end();
		}
		
		
		if( hasUndo )
			drawUndoDialog();
		
	
		
		if( bounceBack )
			drawBounceIndicator();
	}

	/** Maps a rating to its tier index, from 0 to 9. */
	public static int ratingTier(int rating)
	{
		// Ranges are inclusive and contiguous from 0, so each rating falls in exactly one band;
		// bands are 200 wide except 8, which covers 2400 to 2699. Negative ratings and anything
		// from 2700 up fall through to 9.
		return rating >= 0 && rating <= 999 ? 0
				: rating >= 1000 && rating <= 1199 ? 1
				: rating >= 1200 && rating <= 1399 ? 2
				: rating >= 1400 && rating <= 1599 ? 3
				: rating >= 1600 && rating <= 1799 ? 4
				: rating >= 1800 && rating <= 1999 ? 5
				: rating >= 2000 && rating <= 2199 ? 6
				: rating >= 2200 && rating <= 2399 ? 7
				: rating >= 2400 && rating <= 2699 ? 8 : 9;
	}

	public void setMode(int s)
	{
		dealMode = s;
	}

	@Override
	public void init() {
	}

	@Override
	public void update(float dt) {
	}

	public void attachTouchListener(View v){
		v.setOnTouchListener(this);
	}

	public boolean isAdTimeReached()
	{
		// middleAdTime is multiplied by 60, so it is in minutes when elapsed counts seconds.
		return game.leftPiles.elapsed >= GameActivity.middleAdTime * 60;
	}

	public void restartGame()
	{
		startNewGame(game.stockCount, false, game.suitCount);
	}
	
	/**
	 * Picks a uniform index into the table; an empty values array makes nextInt throw.
	 */
	public int randomIndexS()
	{
		return GameActivity.random.nextInt(columnValues.values.length);
	}
	public int randomIndexU()
	{
		return GameActivity.random.nextInt(rankBucket.values.length);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e0, MotionEvent e1, float distanceX,
			float distanceY) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public int randomIndexT()
	{
		return GameActivity.random.nextInt(textures.values.length);
	}

	public void applyScroll()
	{
		messageBox.scrollTo(scrollOffset);
	}

	public int randomValueS()
	{
		return columnValues.values[randomIndexS()];
	}

	public int valueS(int n)
	{
		return columnValues.values[n];
	}

	public int randomValueU()
	{
		return rankBucket.values[randomIndexU()];
	}

	public int randomValueT()
	{
		return textures.values[randomIndexT()];
	}

}
