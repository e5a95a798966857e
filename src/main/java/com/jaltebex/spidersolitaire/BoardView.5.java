package com.jaltebex.spidersolitaire;

import android.view.GestureDetector;
import android.view.View;

import graphics.SpriteBatch;
import graphics.TextRenderer;

import scene.Scene;

import app.effects.AssetManager;
import app.effects.ColumnTextures;
import app.effects.IntTable;

import app.ui.CountryIndex;
import app.ui.GameFlags;
import core.InputHandler;
import app.ui.OptionsMenu;
import app.ui.Slot;
import app.ui.SlotQueue;

public class BoardView extends Scene implements View.OnTouchListener, GestureDetector.OnGestureListener
{	
	public static boolean isLandscape = false;
	
	public int dealCountdown;
	public float dragDistance;
	
	public static float cardScale;
	public static float cardScale2;
	public static float layoutScale;
	
	public String[] appPackages;
	public String[] appLabels;	
	
	public float colSpacing;
	
	public float timeLeft;
	public boolean bounceBack = false;
	
	private float animTime = 0.0f;
	public float animPhase;
	private boolean animating2 = false;
	public boolean animating3 = false;
	public float animOffset;
	
	private int bonusTimer = 0;
	
	public boolean hasWon = false;
	public boolean hasMoved = false;
	public boolean isPaused = false;
	
	public boolean autoPlay;
	public int hintCount;
	public int autoSaveCounter;
	private boolean[] cardFlags;
	public String[] hintTexts;
	public int[] playerScores;
	
	public boolean ballTextures = false;
	public float dragY2 = 0.0f;
	public float dragX, dragY, dragStartX, baseY;
	private float cardAlpha = 1.0f;

	public boolean autoCollect;
	
	public boolean isAnimating;
	private boolean isDealing = false;
	public boolean gameOver = false;
	public boolean menuOpen = false;
	public boolean bonusApplied = false;
	public boolean helpShown;

	SpriteBatch spriteBatch;
	GameModel game;
	InputHandler buttonGroup;
	SlotQueue board;
	TextRenderer textRenderer;
	StringBuffer textBuilder;
	private String statusText;
	private float fadeAlpha;
	public String saveKey;
	public final ColumnTextures dragState;
	public final IntTable textures;	
	public OptionsMenu animator2;
	
	/**
	 * Draws one of five tutorial pages, chosen by dealCountdown from 0 to 4. Any other value draws
	 * no page body, but the counter line and arrows below still appear.
	 */
	public void drawTutorial()
	{
		flingVelocity();
		int limit = dealCountdown;
		if (limit == 0)
		{
			spriteBatch.begin(AssetManager.uiTexture);
			GlHolder.gl().glColor4f(0.7f, 0.7f, 0.7f, 0.7f);
			// In landscape the dimming overlay swaps its width and height factors, so it covers
			// the rotated screen.
			spriteBatch.draw(0.0f, 0.0f, isLandscape?64.0f * layoutScale:80.0f, isLandscape?80.0f:64.0f * layoutScale, AssetManager.checkmarkOn);
			spriteBatch.end();
			GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);			
			
			this.textRenderer.drawText(0.0f, isLandscape?-50.0f:-120.0f * layoutScale, this.activity.getResources().getString(R.string.strtu1), 0, 25);
			this.textRenderer.drawText(0.0f, (isLandscape?-50.0f:-120.0f * layoutScale) + 40.0f, this.activity.getResources().getString(R.string.strtu2), 0, 25);
			this.textRenderer.drawText(0.0f, (isLandscape?-50.0f:-120.0f * layoutScale) + 80.0f, this.activity.getResources().getString(R.string.strtu3), 0, 25);
			this.textRenderer.drawText(0.0f, (isLandscape?-50.0f:-120.0f * layoutScale) + 180.0f, this.activity.getResources().getString(R.string.strtu4), 0, 30);
		}
		else if (limit == 1)
		{
			spriteBatch.begin(AssetManager.uiTexture);
			GlHolder.gl().glColor4f(0.2f, 0.2f, 0.2f, 0.2f);
			spriteBatch.draw(0.0f, 0.0f, isLandscape?64.0f * layoutScale:80.0f, isLandscape?80.0f:64.0f * layoutScale, AssetManager.checkmarkOn);
			spriteBatch.end();
			GlHolder.gl().glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
			this.textRenderer.drawText(this.game.board.buttons[0].x, this.game.board.buttons[0].y, "C", 0, 35);
			this.textRenderer.drawText((this.game.board.buttons[5].x+this.game.board.buttons[6].x)*0.5f, this.game.board.buttons[5].y+10.0f, "B", 0, 35);
			GlHolder.gl().glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
			this.textRenderer.drawText(this.game.board.buttons[11].x, this.game.board.buttons[11].y, "A", 0, 35);
			GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

			this.textRenderer.drawText(0.0f, isLandscape?-50.0f:-50.0f * layoutScale, this.activity.getResources().getString(R.string.strtu5), 0, 25);
			this.textRenderer.drawText(0.0f, (isLandscape?-50.0f:-50.0f * layoutScale)+40.0f, this.activity.getResources().getString(R.string.strtu6), 0, 25);
			this.textRenderer.drawText(0.0f, (isLandscape?-50.0f:-50.0f * layoutScale)+80.0f, this.activity.getResources().getString(R.string.strtu7), 0, 25);
		}
		else if (limit == 2)
		{
			this.spriteBatch.begin(AssetManager.cardsTexture);
			this.spriteBatch.draw(this.game.board.buttons[0].x, this.game.board.buttons[0].y, BoardView.cardScale2 * 1.12f, BoardView.cardScale2 * 1.07f, AssetManager.cardBackRegions[GameActivity.saveData.cardBack]);
			spriteBatch.end();
			GlHolder.gl().glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
			this.textRenderer.drawText((this.game.board.buttons[5].x+this.game.board.buttons[6].x)*0.5f, this.game.board.buttons[5].y, "B", 0, 35);
			GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			this.textRenderer.drawText(-120.0f, isLandscape?-100.0f:-100.0f * layoutScale, this.activity.getResources().getString(R.string.strtu8), 1, 23);
			this.textRenderer.drawText(-120.0f, (isLandscape?-100.0f:-100.0f * layoutScale)+40.0f, this.activity.getResources().getString(R.string.strtu9), 1, 23);
			this.textRenderer.drawText(-120.0f, (isLandscape?-100.0f:-100.0f * layoutScale)+80.0f, this.activity.getResources().getString(R.string.strtu10), 1, 23);
			this.textRenderer.drawText(-120.0f, (isLandscape?-100.0f:-100.0f * layoutScale)+150.0f, this.activity.getResources().getString(R.string.strtu11), 1, 23);
			this.textRenderer.drawText(-120.0f, (isLandscape?-100.0f:-100.0f * layoutScale)+190.0f, this.activity.getResources().getString(R.string.strtu12), 1, 23);
		}
		else if (limit == 3)
		{
			this.textRenderer.drawText(-120.0f, isLandscape?-100.0f:-100.0f * layoutScale, this.activity.getResources().getString(R.string.strtu14), 1, 23);
			this.textRenderer.drawText(-120.0f, (isLandscape?-100.0f:-100.0f * layoutScale)+40.0f, this.activity.getResources().getString(R.string.strtu15), 1, 23);
		}		
		else if (limit == 4)
		{
			this.spriteBatch.begin(AssetManager.uiTexture);
			this.spriteBatch.draw(-90.0f, this.game.leftMover.buttons[5].y-10.0f + (isLandscape?0.0f:-30.0f * layoutScale), 0.8f, 0.8f, AssetManager.numberRegions[4]);
			// Blink: drawn during the second half of each time unit
			if (this.animPhase-(int)this.animPhase > 0.5f) {
				this.spriteBatch.draw(this.game.leftMover.buttons[2].x, this.game.leftMover.buttons[2].y, 0.65f, 0.65f, AssetManager.panelRegions[0]);
			}
			this.spriteBatch.draw(0.0f, 170.0f, 1.5f, 1.0f, AssetManager.titleBanner);
			this.spriteBatch.end();
			
			this.textRenderer.drawText(0.0f, 170.0f, this.activity.getResources().getString(R.string.strtu19), 0, 23);			
		}	
		// The shared buffer is cleared and refilled on every call, so the page counter does not
		// build a new string each frame. dealCountdown 0 shows "1 / 5" and 4 shows "5 / 5".
		this.textBuilder.setLength(0);
		this.textBuilder.append((this.dealCountdown + 1));
		this.textBuilder.append(" / 5");
		this.textRenderer.drawText(0.0f, (isLandscape?250.0f:250.0f * layoutScale), this.textBuilder.toString(), 0, 23);
		// The arrow medallions appear only on pages 0 to 3. The back arrow needs dealCountdown
		// above 0, so the first page has only the forward arrow and the last page has none.
		if (this.dealCountdown < 4)
		{
			this.spriteBatch.begin(AssetManager.uiTexture);
			if (this.dealCountdown > 0) {
				// The negative width mirrors the same medallion region, so one texture serves as
				// both the back arrow and the forward arrow.
				this.spriteBatch.draw(isLandscape?-200.0f * layoutScale:-300.0f, isLandscape?250.0f:100.0f * layoutScale, -0.8f, 0.8f, AssetManager.medallion);
			}
			this.spriteBatch.draw(isLandscape?200.0f * layoutScale:300.0f, isLandscape?250.0f:100.0f * layoutScale, 0.8f, 0.8f, AssetManager.medallion);
			this.spriteBatch.end();
		}
	}
	
	/**
	 * Each call flips isAnimating. Switching on changes the router's events only in classic mode.
	 * Switching off always removes the secondary and tertiary events and adds the primary one.
	 */
	public void swapAnimations()
	{
		isAnimating = !isAnimating;
		if (isAnimating)
		{		
			if (game.classicMode) {
				buttonGroup.router.remove(buttonGroup.primaryEvent);
				buttonGroup.router.add(buttonGroup.secondaryEvent);
				buttonGroup.router.add(buttonGroup.tertiaryEvent);
			}
		}
		else
		{
			buttonGroup.router.remove(buttonGroup.secondaryEvent);			
			buttonGroup.router.remove(buttonGroup.tertiaryEvent);
			buttonGroup.router.add(buttonGroup.primaryEvent);
		}
	}

	public void drawUpdateNotice()
	{
		float limit = (isLandscape?0.0f:-30.0f * layoutScale);
		this.spriteBatch.begin(AssetManager.uiTexture);
		GlHolder.gl().glColor4f(0.7f, 0.7f, 0.7f, 0.7f);
		this.spriteBatch.draw(0.0f, 0.0f, isLandscape?64.0f * layoutScale:80.0f, isLandscape?80.0f:64.0f * layoutScale, AssetManager.checkmarkOn);
		this.spriteBatch.end();
		GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		drawDialogFrame(limit);
		
		// Each button is drawn at the position of its router slot. The panel goes down first and
		// the number region on top of it.
		Slot slot = buttonGroup.router.slots[buttonGroup.updateLeftSlot];
		this.spriteBatch.draw(slot.posX, slot.posY , cardScale * 0.75f, cardScale * 0.75f, AssetManager.panelRegions[0]);
		this.spriteBatch.draw(slot.posX, slot.posY , cardScale * 0.75f, cardScale * 0.75f, AssetManager.numberRegions[4]);
		this.spriteBatch.end();
		slot = buttonGroup.router.slots[buttonGroup.updateRightSlot];
		this.spriteBatch.draw(slot.posX, slot.posY , cardScale * 0.75f, cardScale * 0.75f, AssetManager.panelRegions[1]);
		this.spriteBatch.draw(slot.posX, slot.posY , cardScale * 0.75f, cardScale * 0.75f, AssetManager.numberRegions[3]);
		this.spriteBatch.end();
		this.textRenderer.drawText(0.0f, cardScale * -75.5f + limit, this.activity.getResources().getString(R.string.strUpdate1), 0, 22);
		this.textRenderer.drawText(0.0f, cardScale * -25.5f + limit, this.activity.getResources().getString(R.string.strUpdate2), 0, 22);
	}

    /**
     * The dialog frame is drawn before this batch begins. Both button slots are then drawn in a
     * single batch, each with its panel region and a number region on top.
     */
    public void drawEndGameConfirm()
    {    	
    	float limit = (isLandscape?0.0f:-30.0f * layoutScale);
		drawDialogFrame(limit);
    	this.spriteBatch.begin(AssetManager.uiTexture); 
    	
    	Slot slot = buttonGroup.router.slots[buttonGroup.endLeftSlot];
		this.spriteBatch.draw(slot.posX, slot.posY , cardScale * 0.75f, cardScale * 0.75f, AssetManager.panelRegions[0]);
		this.spriteBatch.draw(slot.posX, slot.posY , cardScale * 0.75f, cardScale * 0.75f, AssetManager.numberRegions[4]);
		slot = buttonGroup.router.slots[buttonGroup.endRightSlot];
		this.spriteBatch.draw(slot.posX, slot.posY , cardScale * 0.75f, cardScale * 0.75f, AssetManager.panelRegions[1]);
		this.spriteBatch.draw(slot.posX, slot.posY , cardScale * 0.75f, cardScale * 0.75f, AssetManager.numberRegions[3]);
		
		this.spriteBatch.end();    	
    	this.textRenderer.drawText(0.0f, cardScale * -55.5f + limit, this.activity.getResources().getString(R.string.strWanttoEndGame1), 0, 25);
    }

	public void applyScoreBonus()
	{
		int score = GameActivity.saveData.getRating();
		float tmp1 = CountryIndex.getBlendWeight(this.game.rightPiles.cardCount, score);
		// The rating is divided by 10 with integer division before the lookup. The product is
		// truncated toward zero; for example, a spacing of 40 and a weight of 0.37 give 14.8,
		// which becomes 14.
		int tmp2 = (int) ((float)(CountryIndex.getSpacingForWidth(GameActivity.saveData.getRating() / 10)) * tmp1);
		// Sets a floor so the stored minusRating is never below 10, even when the weight is very
		// small. For example, 40 times 0.1 is 4, which is raised to 10.
		if (tmp2 < 10)
		{
			tmp2 = 10;
		}
		GameActivity.saveData.minusRating = tmp2;
		this.bonusApplied = true;
		// cardCount / 10 is integer division, so counts 0 to 9 share one bucket, 10 to 19 share
		// the next, and so on.
		this.game.rightPiles.rankIndex = rankBucket(this.game.rightPiles.cardCount / 10);
	}
	
	/**
	 * Restores the per-game drag and spacing values to their starting state. The board flags are
	 * cleared before swipeY runs.
	 */
	public void resetGameState()
	{
		this.animating3 = false;
		this.timeLeft = 0.0f;
		this.colSpacing = 2.0f;
		this.dragX = 0.0f;
		this.dragY = 0.0f;
		this.ballTextures = false;
		
		this.board.clearFlags();
		this.swipeY();
	}
			
	/**
	 * A fresh game restores the saved game when savedIndex is 0 or more. Otherwise it starts a
	 * random stage in the range 0 to stageNum - 1, and stageNum must be positive for nextInt. A
	 * replay stores the given seed on the model before applying it.
	 */
	public void startGame(boolean isReplay, int seed)
	{
		if (!isReplay)
		{
			this.setMode(1);
			if (GameActivity.saveData.savedGame.savedIndex > -1)
			{
				this.restoreSavedGame();
			}
			else
			{
				this.applyMove(isReplay, GameActivity.random.nextInt(GameActivity.stageNum), false);
			}			
		}
		else
		{
			this.setMode(2);
			this.game.seed = seed;
			this.applyMove(isReplay, seed, true);
			// With GameFlags enabled, a replay starts with hintCount set to 1100.
			if (GameFlags.enabled)
				this.hintCount = 1100;
		}
	}
	
	/**
	 * The two arrays are read as pairs by index: hintTexts[i] goes with playerScores[i]. Names and
	 * scores may repeat.
	 */
	public void initPlayerNames()
	{
		this.hintTexts = new String[] { "Asteris", "UltimateTum1023", "DesertEagle5503", "Aldortle09234", "Sakuranbo77", "Hypnotic3922", "sypngtic282", "HeadShot78212", "sypngtic282", "BleatingRumble8201", "SecretWeapon323", "SuperHobit0039", "SwipeBrick", "Quick58212", "LopingCentaury282", "CBon18823", "QO98023", "stanc3028", "Dynimic7738", "Dandy76395", "Blockweight33745", "ForeverFuo", "CoinDozer583", "BlockFlamingo6683", "SingSing67530", "www39233", "Yokohama11754", "Suezcanal", "authority863", "Bulgari88457", "Hommemoe66744", "Horseqiee9938", "Iceman", "Sypngticm673", "BlackHorse4433", "Linkpin3525", "Pumkinmark", "Gamjaya53", "Pumpumuku", "Rockupi700312", "Hypnotic11003", "Alerttufu27163", "SuperAleola", "JHeodfe", "Chiropractic586", "BoBos686963", "PlayRodiy98990", "SymponySkill", "MedalofHonor78823", "BakeSnack51039", "Guilty", "DrLee", "nougat", "eiadsje", "cvdfkemdfdfdfw", "hardening", "SELinux", "Amandasol", "supermoon3029134", "lostark03921", "Bootover", "friendspop87954", "Familypop", "overwatch09524", "mostepicsaga", "worldcg078728", "epicover72983", "alttapony", "Repeatrophy", "Earthquake44031", "trello5959", "heattheroad79", "owener", "netquo", "entrophy66659", "Dedicated23211", "molumn", "oogling", "sodofmelody", "transact1797", "eaeuwjw", "partbieae5", "iocontidesa2", "cadaza32", "Champingo382", "rououaw27", "euywuec", "alleow9932", "tqoewppo", "InViliy22", "nutronqew", "googleusers53532", "enarwiqi", "Xoen591", "poranto", "eGriQLa", "ruapower", "iubberblast480", "ewerwer", "Pinecone703", "consalard532", "eenorideng15", "secnsencnd", "Sudano483" };
		this.playerScores = new int[] { 222, 94, 97, 193, 104, 172, 172, 80, 66, 104, 192, 168, 117, 173, 200, 76, 172, 102, 76, 76, 193, 104, 38, 139, 168, 104, 104, 76, 200, 76, 76, 95, 173, 173, 207, 98, 205, 167, 192, 222, 222, 98, 102, 165, 212, 222, 31, 125, 31, 193, 222, 94, 97, 193, 104, 172, 172, 80, 66, 104, 192, 168, 117, 173, 200, 76, 172, 102, 76, 76, 193, 104, 38, 139, 168, 104, 104, 76, 200, 76, 76, 95, 173, 173, 207, 98, 205, 167, 192, 222, 222, 98, 222, 102, 165, 212, 222, 31, 125, 31, 193, 193, 193, 222 };
	}
	
	/**
	 * Makes cards fully opaque again and ends any dealing state.
	 */
	public void resetAnimation()
	{
		this.cardAlpha = 1f;
		this.isDealing = false;
	}
		
	public void updateMenuState()
	{
		if (this.animator2 == null)
		{
			return;
		}
		// Clear every option highlight
		for (int i = 0; i < 25; i++)
		{
			animator2.slots[i].selected = false;
		}
		
		// Slots 0-2: game mode
		for (int i = 0; i <= 2; i++)
		{
			// A slot is lit only when its index equals gameMode + 1. gameMode -1, 0 and 1 select
			// slots 0, 1 and 2, and any other value leaves all three unlit.
			animator2.slots[i].selected = (i == (GameActivity.saveData.gameMode + 1));
		}
		
		// Slots 3-6: suit count
		if (GameActivity.saveData.suits == 0x0)
		{
			animator2.slots[3].selected = true;
		}
		else if (GameActivity.saveData.suits == 0x1)
		{
			animator2.slots[4].selected = true;
		}
		else if (GameActivity.saveData.suits == 0x2)
		{
			animator2.slots[5].selected = true;
		}
		else
		{
			animator2.slots[6].selected = true;
		}
		
		// Slots 7-10: screen mode
		for (int i = 7; i <= 10; i++)
		{
			// The offset is 8, so screenMode -1 to 2 maps onto slots 7 to 10. Values outside that
			// range light none of these slots.
			animator2.slots[i].selected = (i == (GameActivity.saveData.screenMode + 8));
		}
		
		// Slots 12-13: handedness
		if (GameActivity.saveData.rightHand == false)
		{
			animator2.slots[12].selected = true;
		}
		else
		{
			animator2.slots[13].selected = true;
		}
		
		// With effect sound off, slot 19 stays unlit from the clearing loop above.
		if (GameActivity.saveData.effectSound)
		{
			animator2.slots[19].selected = true;
		}
		
		// Music option also starts or pauses the background track
		if (GameActivity.saveData.music)
		{
			animator2.slots[20].selected = true;
			
			if (AssetManager.bgMusic != null)
			{
				AssetManager.bgMusic.play();
			}
		}
		else
		{
			if (AssetManager.bgMusic != null)
			{
				AssetManager.bgMusic.pause();
			}
		}
	}
}
