/*
 * Runs the card game's whole screen as one OpenGL scene. update caps the frame step and dispatches
 * on gameMode, which only changeState writes, to a paired update and draw method for each screen:
 * loading, play, single and match results, profile, options, statistics and tutorial. onTouch maps
 * each touch into a centred 800-unit space and stores it as pressed, moved and released flags on
 * buttonGroup slots; each mode's update polls those flags and clears them, and changeState and the
 * toggle methods decide which slots are live. Moves reach the SpiderGame model as onTouch calls,
 * and saved games, undo and restarts rebuild the board by redealing the seed and replaying
 * recorded moves. Endings flow through finishDeal or handleResult into saveData statistics, rating
 * and experience, then into the result animation. updateLayout must run before drawing, because
 * the static scales it sets size most sprites and hit boxes.
 */
package com.jaltebex.spidersolitaire;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.core.ActivityContext;
import app.effects.Animator;
import app.effects.AssetManager;
import app.effects.Burst;
import app.effects.Card;
import app.effects.ColumnTextures;
import app.effects.IntTable;
import app.effects.Layout;
import app.effects.MoveHistory;
import app.effects.PlayerStats;
import app.effects.Table;
import app.ui.CardSlotLayout;
import app.ui.CountryIndex;
import app.ui.DeckLabels;
import app.ui.EventRouter;
import app.ui.FadingLabel;
import app.ui.GameFlags;
import app.ui.GameSave;
import app.ui.HudLayout;
import app.ui.OptionsMenu;
import app.ui.Slot;
import app.ui.SlotQueue;
import app.ui.SlotState;

import com.jaltebex.impl.GlHolder;

import effects.RankTable;
import graphics.MusicPlayer;
import graphics.SpriteBatch;
import graphics.TextRenderer;
import scene.Scene;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL scene that draws the card game board.
 */
public class BoardView extends Scene implements View.OnTouchListener, GestureDetector.OnGestureListener {
	
	/**
	 * Static and public. updateLayout writes it at the end of every layout pass, and nearly every
	 * draw routine and hit test in this class branches on it to choose portrait or landscape
	 * positions.
	 */
	public static boolean isPortrait;
	/**
	 * Recomputed by every updateLayout call from boardScale and anchor 6's y, using a 299-unit
	 * depth where faceDownShift uses 74.75.
	 */
	public static float faceUpShift;
	/**
	 * Interface scale, clamped by updateLayout to the range 0.87 to 1.1. Dialog buttons, panel
	 * frames and the text offsets inside dialogs multiply by it.
	 */
	public static float uiScale;
	public static boolean paused;
	/**
	 * Never below 1.0. It scales the background art, the loading spinner and the board shadow on
	 * the profile screen.
	 */
	public static float backgroundScale;
	/**
	 * Vertical offset that pickCardAt subtracts from the top of a column's face-up run.
	 * updateLayout derives it from boardScale and anchor 6.
	 */
	public static float faceDownShift;
	/**
	 * Card scale. Every card sprite and card hit box multiplies by it, and the 15- and 30-unit
	 * drag thresholds in processTouches are scaled by it.
	 */
	public static float boardScale;
	/**
	 * Layout scale: the shorter side in 800-unit space divided by 640. On a 1080 by 1920 screen it
	 * is 450 / 640, about 0.70. Landscape culling bands and many UI offsets multiply by it.
	 */
	public static float layoutScale;
	public float viewOffsetX;
	public float viewOffsetY;
	private boolean touchDown;
	/**
	 * Grows by 12 per second while adLoading or scoresLoading is set. Spinners cast it to an int
	 * and turn 30 degrees per whole unit.
	 */
	public float spinnerPhase;
	private boolean touchMoved;
	/**
	 * Current tutorial page. drawTutorial shows pages 0 to 4, and updateTutorial leaves the
	 * tutorial when the page reaches 5.
	 */
	public int tutorialPage;
	private int activePointerId;
	private int pointerCount;
	private String xpGainText;
	private String subtitleText;
	private String statusText;
	/**
	 * Match stage, written only through setMatchState. update runs the rival simulation, message
	 * draining and the time-up check only for values 2 to 5, and drawMatchResult picks its status
	 * line from values 0, 4, 5 and 6.
	 */
	public int matchState;
	public boolean dialogVisible;
	public String countryCode;
	public String[] labelTexts;
	public int[] labelValues;
	public String[] menuLabels;
	public String[] optionLabels;
	public int selectedOption;
	public int frameCounter;
	public int matchSeed;
	public float touchX;
	public boolean autoMoveOn;
	/**
	 * Game-logic step for the current frame: the real delta capped at 0.019 s by update.
	 */
	public float deltaTime;
	/**
	 * Screen mode, set only by changeState. update dispatches on it: 0 loading, 1 single game, 2
	 * match, 3 single result, 4 match result, 5 profile, 6 options, 7 statistics, 8 tutorial.
	 */
	public int gameMode;
	/**
	 * Seconds since the last changeState, summed from the uncapped delta. Blinking labels use its
	 * fractional part, and the loading and match-result screens wait on its whole value.
	 */
	public float animPhase;
	public float touchY;
	public float lastTouchX;
	public float scrollOffset;
	public float scrollVelocity;
	/**
	 * Rounds the simulated rival still has to play. update ends a timed match once it reaches
	 * zero.
	 */
	public float roundsLeft;
	public float titleAlpha;
	public float menuAlpha;
	public float titleOffset;
	public float menuOffset;
	/**
	 * Score the simulated rival ticks toward in an online match. startGame sets it to 1100, and
	 * handleResult sets it to zero, which stops the ticking.
	 */
	public int rivalTargetScore;
	public short pendingEvent;
	public boolean isDrawRequested;
	public boolean animating;
	GestureDetector gestureDetector;
	public boolean matchResultLeft;
	/**
	 * Whether the game menu, or the classic give-up dialog, is open. hitTestToolbar uses it to
	 * switch from toolbar slots 0 to 4 to menu slots 5 to 7.
	 */
	public boolean menuDialogOpen;
	/**
	 * When set, the menu's three rows choose 1, 2 or 4 suits instead of new game, statistics and
	 * replay.
	 */
	public boolean suitChoiceOpen;
	public boolean hintShown;
	public boolean menuShown;
	private float lastX;
	public boolean adLoading;
	private float lastY;
	public boolean statsVisible;
	private float downX;
	public boolean quitRequested;
	private float downY;
	private boolean xpBarWrapped;
	private boolean scrolling;
	private boolean zooming;
	private float flingVelocityX;
	public boolean shouldOpenGift;
	/**
	 * Vertical fling speed from onFling, clamped to plus or minus 23. Each list update multiplies
	 * it by 0.92 and scrolls by it divided by 1.5.
	 */
	public float flingVelocityY;
	public boolean isSoundActive;
	private float zoomStart;
	public boolean adVisible;
	public float adAge;
	public String statusMessage;
	private int touchSlot;
	String[] messageLines;
	/**
	 * Seconds since startResultAnimation reset it. It drives the result timeline in
	 * updateAnimation and the 3-second gate in updateStarTaps.
	 */
	public float elapsedTime;
	public int messageTimer;
	public boolean surfaceReady = false;
	public boolean surfaceChanged = false;
	public boolean firstFrame = true;
	public boolean resumed = false;
	public boolean exitRequested = false;
	private float pressTime = 0.0F;
	private float releaseTime = 0.0F;
	private float holdTime = 0.0F;
	private boolean longPressed = false;
	public int tapCount = 0;
	public boolean dragging = false;
	private boolean swiping = false;
	private int swipeDirection = 0;
	public boolean showHelp = false;
	public boolean showOptions = false;
	public boolean showScores = false;
	/**
	 * Frames counted while in mode 0. updateLoadingScreen acts at frames 9, 10 and 11, and from
	 * frame 13 it waits for the exit conditions.
	 */
	public int startupFrame = 0;
	public boolean autoMove = false;
	/**
	 * Player score captured when a result is handled or when a classic-mode release starts an auto
	 * move.
	 */
	public int prevStat = 0;
	public boolean undoRequested = false;
	public int undoCount = 0;
	public boolean hintRequested = false;
	public float hintX = 0.0F;
	public float hintY = 0.0F;
	public boolean soundChanged = false;
	public boolean musicChanged = false;
	public boolean settingsChanged = false;
	/**
	 * Banner pulse factor, ping-ponged by updatePulse between about 0.98 and 1.02 and reset to 1
	 * by resetPulse.
	 */
	private float pulseScale = 1.0F;
	private boolean pulseShrinking = false;
	/**
	 * Return value of game.update from the previous frame. While it is true, processTouches drops
	 * touches and holds back a win.
	 */
	public boolean boardBusy = false;
	public boolean promoAppRequested = false;
	public boolean rateRequested = false;
	public boolean shareRequested = false;
	/**
	 * Raised after saveData changes on many paths here; the flag is read outside this class.
	 */
	public boolean saveRequested = false;
	public boolean exitConfirmed = false;
	public boolean dealPending = false;
	public int dealStep = 0;
	public float dealTimer = 0.0F;
	public boolean needsSave;
	public float flickSpeed;
	GameActivity activity;
	/**
	 * Only its projection calls are used here: applyProjection once, then portrait or landscape
	 * layout.
	 */
	MusicPlayer camera;
	SpriteBatch spriteBatch;
	SpiderGame game;
	public OptionsMenu optionsMenu;
	/**
	 * Routes pointer events to slots. changeState and each toggle method add or remove slot
	 * indexes, so only the controls on screen take touches.
	 */
	EventRouter buttonGroup;
	/**
	 * Queue of incoming rival scores. drainMessages pops at most one entry per frame while holding
	 * its lock.
	 */
	SlotQueue scoreQueue;
	public final MoveHistory moveHistory;
	public HudLayout rankingList;
	public DeckLabels statsList;
	/**
	 * The next four arrays hold state for the three result stars, indexed 0 to 2: scale, grey
	 * level, whether a replayed pop is running, and whether the burst has already fired.
	 */
	private float[] starScales;
	private float[] starShades;
	private boolean[] starAnimating;
	private boolean[] starPopped;
	/**
	 * Only its y is used: the height the result banner eases to once the details show.
	 * updateLayout sets it per orientation and classic mode.
	 */
	private Burst bannerTarget;
	public final IntTable twoSuitSeeds;
	public final ColumnTextures oneSuitSeeds;
	public final FadingLabel messageBox;
	/**
	 * One particle burst per result star, fired when that star pops.
	 */
	private final Burst[] starBursts;
	/**
	 * Three star trails that follow the result banner at x offsets -135, -45 and +45 from centerX.
	 */
	private final Burst[] bannerTrails;
	/**
	 * Shared label builder. Each use clears it first, so labels are rebuilt without a new buffer
	 * each frame.
	 */
	StringBuffer textBuilder;
	TextRenderer textRenderer;
    public float cameraOffset;
    /**
     * Set when star slot 2 shrinks back to rest. On a win, drawResultOverlay then shows the
     * spinning backdrop.
     */
    private boolean starsSettled;
    /**
     * Stars earned, 0 to 3, from computeStars. It limits which star slots animate and which take
     * taps.
     */
    private int starCount;
    private String messageText;
    public String[] opponentNames;
    public String[] appLabels;
    /**
     * A value of 1 shows the loading spinner. startNextGame stores its id here.
     */
    public int adShowState;
    /**
     * Fraction of the experience gauge drawn on the result screen, recomputed each frame of the
     * timeline.
     */
    public float expBarFill;
    /**
     * Result banner x. It starts at -500 or +500 and eases to 0.
     */
    public float centerX;
    /**
     * Simulated rival score. It drops by one on each tick and gains 100 at each round end.
     */
    public short rivalScore;
    public boolean endGameConfirmShown;
    public boolean restartConfirmShown;
    public boolean quitDialogShown;
    private float offsetX;
    private float offsetY;
    private boolean touchActive;
    private float startX;
    private float startY;
    public int autoSaveCounter;
    public boolean busy = false;
    public boolean locked = false;
    private float timer = 0.0f;
    public int stepCount = 0;
    public float scrollX = 0.0f;
    public float scrollY = 0.0f;
    public boolean dialogOpen = false;
    public boolean hintActive = false;
    private float zoom = 1.0f;
    private boolean zoomed = false;
    public boolean undoPending = false;
    public boolean redoPending = false;
    public final Animator unlockedAchievements;
    public boolean updateAvailable = false;
    public boolean animationsOn = true;
    public boolean updateNoticeShown = false;
    /**
     * Result type for banner, colours and slide-in side: 0 win, 1 loss, 2 draw.
     */
    private int resultKind;
    /**
     * Vertical dip of the toolbar game icon while no game can be resumed.
     */
    private float bounceOffset = 0;
    /**
     * Experience value the gauge animates from, seeded by addExperience.
     */
    private float shownExp;
    private float animTime = 0;
    /**
     * Experience goal before the award. The gauge ratio uses it until a level-up wraps the bar.
     */
    private float oldExpTarget;
    /**
     * Goal for the current level, used by the profile gauge. updateStatus refreshes it.
     */
    private float expTarget;
    private float flipAngle = 0;
    /**
     * Set two seconds into the result timeline. It reveals the buttons, experience or rating, and
     * the texts, and starts the banner's rise.
     */
    private boolean resultDetailsShown;
    private boolean confirmExit = false;
    /**
     * Result banner y, eased toward bannerTarget.y once the details show.
     */
    private float centerY;
    /**
     * One above the chosen screen mode. handleOptionClick and updateStatus write it.
     */
    public int orientationRequest = 0;
    public boolean adCheckPending = false;
    public boolean pendingRedraw = false;
    public boolean signInWanted = false;
    public boolean signOutRequested = false;
    public boolean searchRequested;
    public boolean searchingOpponent;
    /**
     * Which chooser the picker shows: 0 for card backs, 2 for backgrounds. Value 1 only shows a
     * message and opens no chooser.
     */
    private int pickerKind = 0;
    public boolean facebookRequested = false;
    public boolean developerPageRequested = false;
    private String ratingChangeText;
    private boolean pickerShown = false;
    /**
     * Level number shown on the result screen. It rises when the gauge wraps.
     */
    private int shownLevel;
    public boolean clearDataConfirmShown = false;
    private String headerText;
    public float displayWidth;
    private String bonusText;
    /**
     * Goal after the award, used once the gauge has wrapped.
     */
    private float newExpTarget;
    /**
     * Whether the last addExperience call raised the level.
     */
    private boolean leveledUp;
    private boolean levelUpShown;
    public boolean interstitialRequested;
    public boolean statsOpen = false;
    public boolean resetRequested = false;
    public boolean settingsOpen = false;
	public String[] appPackages;
	/**
	 * True while a profile drag pulls past the last row. drawProfile then shows the second
	 * spinner.
	 */
	private boolean pullingPastEnd = false;
	public boolean achievementCheckPending = false;
	public int[] opponentCountries;
	public boolean directResult = false;
	public float searchWait = 0.0f;
	/**
	 * Extra ticks added to the current rival round, drawn again at each round end.
	 */
	public float dragStartX, roundExtraTicks;
	public boolean gameOver = false;
    /**
     * Index into the one-suit seed table that startMatchDeal uses for the next match deal.
     */
    public int matchSeedIndex;
    /**
     * Index into appLabels and worldIcons for the app shown in the quit dialog. chooseApps picks
     * it.
     */
    public int promoAppIndex;
    public float baseX;
    public boolean dealing;
    public boolean scoreSubmitPending;
    public String scoreTag;
    /**
     * Two-digit strings "00" to "59" for the clock, built once by initNumberLabels.
     */
    String[] digitLabels;
    private float labelScale = 0.0F;
    private int frameCount = 0;
    public boolean hasScoreHint = false;
    public int animStep2 = 0;
    public boolean reviewRequested = false;
    public float scrollAnchor;
    private int touchCount;
    public boolean ready;
    /**
     * Seconds since the last rival tick.
     */
    public float tickTimer;
    /**
     * Rival tick spacing, one second short: a tick fires once tickTimer passes tickInterval + 1.
     */
    public float tickInterval;
    public float roundTime;
    public float dealProgress;
    public float dealDelay;
    /**
     * Ticks so far in the current rival round.
     */
    public float roundTicks;
    public boolean introShown;
    private float touchStartX;
    public boolean tutorialShown;
    private float touchStartY;
    public boolean rated;
    public boolean promptShown;
    private float lastTouchY;
    private float scrollSpeed;
    public boolean moreScoresRequested;
    public boolean scoresLoading;
    /**
     * bounceTime, bounceCount and bounceReturning run the icon bounce in update: two dips, then a
     * two-second rest.
     */
    private float bounceTime = 0.0F;
    private float bounceCount = 0.0F;
    private boolean bounceReturning = false;
    public int selection = 0;
    public int pendingState = 0;
    /**
     * Seconds spent searching for an opponent. drawButtons turns the search emblem at 100 degrees
     * per second with it.
     */
    public float searchTime = 0.0F;
    public float countValue = 0.0F;
    public boolean hintVisible = false;
    public boolean menuVisible = false;
    public boolean resultShown = false;
	private float columnSpacing, gap;
	public boolean updateRequested = false;
	public boolean classicRules;
	private boolean animRemove2, animRemove;
	public float lastDealX;
	public float lastDealY;
	public boolean achievementsRequested = false;
	public float dropLimitB;
	private int cardSuitIndex;
	public float cameraTarget;
	public float cameraSpeed;
	public int selectedColumn;
	public int lastColumn;
	public boolean restartPending = false;
	public boolean showHints = false;
	public boolean restartAfterAd = false;
	public final RankTable fourSuitSeeds;
	public boolean autoSurrender;

	/**
	 * Builds every helper before the first layout pass, because updateLayout reads game.board and
	 * game.classicMode and calls layout methods on the lists. It then enters loading mode.
	 */
	public BoardView(ActivityContext activityContext, float xdpi, float ydpi) {
		
		super(activityContext);
		
		// The cast requires the context to be a GameActivity. Any other ActivityContext throws
		// ClassCastException here.
		activity = (GameActivity) activityContext;
		camera = new MusicPlayer( graphics );
		camera.applyProjection();
		spriteBatch = new SpriteBatch(graphics, 150);
			
		// game must exist before the updateLayout call at the end of the constructor, which reads
		// its board anchors.
		game = new SpiderGame();
		optionsMenu = new OptionsMenu(glGame);
		buttonGroup = new EventRouter();
		scoreQueue = new SlotQueue();
		moveHistory = new MoveHistory();
		rankingList = new HudLayout();
		statsList = new DeckLabels(glGame);
		starScales = new float[3];
		starShades = new float[3];
		starAnimating = new boolean[3];
		starPopped = new boolean[3];
		bannerTarget = new Burst();

		twoSuitSeeds = new IntTable();
		oneSuitSeeds = new ColumnTextures();
		messageBox = new FadingLabel();
		unlockedAchievements = new Animator();
		fourSuitSeeds = new RankTable();
		
        // Three pairs of points.
        starBursts = new Burst[3];
        bannerTrails = new Burst[3];
        for (int i=0; i<3; i++) {
           starBursts[i] = new Burst();
           bannerTrails[i] = new Burst();
        }
        
		// Once only.
		GL10 gl10 = graphics.gl();
        gl10.glEnable(GL10.GL_TEXTURE_2D); // Activate textures.
        gl10.glEnable(GL10.GL_BLEND); // Activate transparency.
        gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
        graphics.begin();
        
		int width = graphics.getWidth();
        textBuilder = new StringBuffer("");
        // Text uses the same 800-unit space as touches. The third argument is 800 over the surface
        // width, for example 800 / 1080, about 0.74, on a surface 1080 pixels wide.
        textRenderer = new TextRenderer(glGame, spriteBatch, 800.0f / width);

        isPortrait = true;
	    // The first layout pass always uses portrait.
	    updateLayout(true, xdpi, ydpi);
	    // State 0 clears the scene timer, so the loading screen's 0.75-second wait counts from
	    // here.
	    changeState(0);
	}
	
	/**
	 * This ping-pongs pulseScale between 0.98 and 1.02 at 0.037 per unit of delta. It overshoots a
	 * bound by at most one step before the direction flips.
	 */
	private void updatePulse(float delta) {
	    // Pulsating scale between 0.98 and 1.02.
        if (!pulseShrinking) {
            if ((pulseScale += delta * 0.037f) >= 1.02f) { // Enlarge to that size, then shrink.
                pulseShrinking = true; // Alternate.
            }            
        } else if ((pulseScale -= delta * 0.037f) <= 0.98f) {
            pulseShrinking = false; // Alternate.
        }
	}
	
	/**
	 * Mode 0 frame: a badge scaled by uiScale at the centre plus a caption. It reads only
	 * AssetManager regions and changes no game state.
	 */
	private void drawLoadingScreen() {
		
		spriteBatch.begin(AssetManager.worldTexture);
		spriteBatch.draw(0.0f, 0.0f, uiScale*1.15f, uiScale*1.15f, AssetManager.worldBadge);
		spriteBatch.end();
		
		// Draw the studio name.
		textRenderer.drawText(-500.0f, 600.0f, "Sample Studio", 0, 20);
	}

	private void initAtStartup() {
        // One-time start-up set-up: flags, names, apps, seed tables, labels and status.
        resetFlags();
        elapsedTime = 0.0f;
        
        animating = false;
        resetPulse();
        // chooseApps runs here, before the quit dialog can index appLabels with promoAppIndex.
        initPlayerNames();
        chooseApps();
        
        twoSuitSeeds.reset();
        oneSuitSeeds.reset();
        messageBox.reset();
        buttonGroup.reset();
       
        // The player's country index comes from countryCode. It later picks the flag tile in
        // drawInfo and drawProfile and is appended to scoreTag.
        AssetManager.lockPrimary.countryIndex = CountryIndex.getCountryIndex(countryCode);
        
		menuDialogOpen = false;
        suitChoiceOpen = false;
        // digitLabels must exist before any drawInfo call, because the clock text indexes it.
        initNumberLabels();
        // updateStatus creates any missing statistics slots before drawStatistics or recordResult
        // can read them.
        updateStatus();

		// Copies the saved notation into game.history, the buffer that undoMove replays and
		// saveGameState writes back.
		loadSavedHistory();
    }

	/**
	 * Starts a deal from seedValue. The shuffle flag both plays the shuffle sound and is passed to
	 * newGame. replaying is cleared first, the reverse of dealCards, which sets it.
	 */
	private void dealGame(boolean isMatch, int seedValue, boolean shuffle) {
        if (shuffle == true) {
            if ( GameActivity.saveData.effectSound == true ) {
                AssetManager.shuffleSound.play(1.0f);
            }           
        }
        
        game.replaying = false;
        game.newGame(isMatch, seedValue, shuffle);
        
        // Only non-classic games with a variant above 0 request a save as soon as they are dealt.
        if (game.classicMode == false && game.variant > 0) {
            saveRequested = true;
        }   
	}
	
	/**
	 * Rebuilds the saved single game by redealing its seed and replaying every recorded move
	 * through the same touch calls a player makes: a pick (type 0) at the recorded table and
	 * index, then a release (type 2) after setting dragDrop and dropColumn.
	 */
	private void restoreSavedGame() {
		// Only mode 1 restores. startGame calls changeState(1) before calling this, so the check
		// passes on that path.
		if (gameMode != 1) return;
		loadSavedHistory();

		game.variant = GameActivity.saveData.notation.variant;
		game.dealType = GameActivity.saveData.notation.dealType;
		game.suitCount = GameActivity.saveData.notation.suitCount;
		game.undoCount = GameActivity.saveData.notation.undoCount;
		game.seed = GameActivity.saveData.notation.seed;
		game.historyCount = GameActivity.saveData.notation.historyCount;
		game.moveCount = GameActivity.saveData.notation.moveCount;
		// The text form of the move count is derived, so it is rebuilt rather than loaded.
		game.moveCountText = String.valueOf(game.moveCount);
		game.elapsedSeconds = GameActivity.saveData.notation.elapsedSeconds;
		game.bonusScore = GameActivity.saveData.notation.bonusScore;
		game.completedSuits = GameActivity.saveData.notation.completedSuits;
		game.playerSide.setTarget(GameActivity.saveData.notation.time, GameActivity.saveData.getPlayerLevel());
		game.opponentSide.setTarget(GameActivity.saveData.notation.time, GameActivity.saveData.getPlayerLevel());

		// dealCards sets replaying, which stays set until the end of this method.
		dealCards(false);

		// Replay the saved moves; the board is flagged before the last one.
		for(int i = 0; i < game.historyCount; i++) {
			if(i < game.historyCount - 1)
			{
				game.onTouch(GameActivity.saveData.notation.srcTable[i], GameActivity.saveData.notation.srcIndex[i], 0);
				game.dragDrop = GameActivity.saveData.notation.dragDrop[i] == 1;
				game.dropColumn = GameActivity.saveData.notation.dropColumn[i];
				game.onTouch(0.0f, 0.0f, 2);
			}
			else
			{
				// Only the last move runs with replayingLastMove set, so the board handles it
				// apart from the earlier moves.
				game.board.replayingLastMove = true;
				game.onTouch(GameActivity.saveData.notation.srcTable[i], GameActivity.saveData.notation.srcIndex[i], 0);
				game.dragDrop = GameActivity.saveData.notation.dragDrop[i] == 1;
				game.dropColumn = GameActivity.saveData.notation.dropColumn[i];
				game.onTouch(0.0f, 0.0f, 2);
			}
		}
		// Snap completed suits onto their foundation anchors.
		for (int t = 0; t < 8; t++)
		{
			for (int i = 0; i < 13; i++)
			{
				if (game.board.foundations[t][i].rank > -1 && game.board.foundations[t][i].suit > -1)
				{
					// Anchors 11 to 18 are the eight foundation slots, so pile 3, for example,
					// snaps to anchor 14.
					game.board.foundations[t][i].x = game.board.anchors[t + 11].x;
					game.board.foundations[t][i].y = game.board.anchors[t + 11].y;
				}
			}
		}

		// Replayed moves score from the target set above. Each recorded undo then costs 2 points,
		// so 3 undos subtract 6, and completed suits are added back.
		game.playerSide.addScore(game.undoCount * -2);
		game.playerSide.addScore(game.completedSuits);
		game.board.replayingLastMove = false;
		game.replaying = false;
		// hasStarted is cleared, so update skips the clock until it is set again.
		game.hasStarted = false;
	}

	/**
	 * Redeals the stored seed in replay mode with shuffle on. restoreSavedGame and undoMove call
	 * it and then replay history on top; both clear replaying when they finish.
	 */
	private void dealCards(boolean isMatch) {
		game.replaying = true;
		game.board.replayingLastMove = false;
		game.newGame(isMatch, game.seed, true);
	}
	
	private void resetFlags() {
		// Reset booleans.
		shouldOpenGift = false;
		isDrawRequested = false;
		matchResultLeft = false;
		isSoundActive = false;
		adLoading = false;
	}
	
	/**
	 * Per-frame logic for modes 1 and 2: touch handling, model update, effect animation, then the
	 * dialog buttons. The buttons form one else-if chain, so at most one released button is
	 * handled per frame and any other stays flagged for a later frame.
	 */
	private void updateGame() {

	    // processTouches sees boardBusy from the previous frame, because the new value is stored
	    // only on the next line.
	    processTouches();
	    boardBusy = game.update(deltaTime);

		if (this.adLoading) {
			// The ad spinner advances 12 units per second, so drawLoadingSpinner steps 30 degrees
			// about twelve times a second.
			spinnerPhase += deltaTime * 12.0f;
		}

		// Pile anchors animate only in classic mode. The toolbar animates every frame.
		if (game.classicMode) {
			game.playerSide.sliderTrail.update(deltaTime);
			game.opponentSide.sliderTrail.update(deltaTime);
		}
		game.toolbar.animate(deltaTime);

		Slot[] items = buttonGroup.group.slots;

		// Give up closes the classic dialog and reports a concession through handleResult(1).
		if (items[buttonGroup.giveUpButton].released) {
			items[buttonGroup.giveUpButton].released = false;
			toggleGameMenu();
			handleResult(1);

		} else if (items[buttonGroup.keepGoingButton].released) {
			// Keep going only closes the dialog and clicks.
			items[buttonGroup.keepGoingButton].released = false;
			toggleGameMenu();

			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}

		} else if (items[buttonGroup.newGameButton].released) {
			// Confirming a new game closes the dialog. Once the player's time has reached the ad
			// threshold, the game goes through startNextGame(1) with the pending suit count.
			// Otherwise startNewGame records the abandoned game as a loss and deals the pending
			// type.
			items[buttonGroup.newGameButton].released = false;
			toggleEndGameConfirm();
			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}

			if (isAdTimeReached()) {
				game.suitCount = game.pendingSuits;
				startNextGame(1);
			} else {
				startNewGame(game.pendingDealType, true, game.pendingSuits);
			}

		} else if (items[buttonGroup.newGameCancelButton].released) {
			// Cancel only closes the confirmation.
			items[buttonGroup.newGameCancelButton].released = false;

			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}

			toggleEndGameConfirm();

		} else if (items[buttonGroup.exitButton].released) {
			// Exit only raises quitRequested. The dialog and its slots stay as they are here.
			items[buttonGroup.exitButton].released = false;
			
			quitRequested = true;
			
			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}

		} else if (items[buttonGroup.restartButton].released) {
			// Restart closes its confirmation first. The loss bookkeeping below applies only when
			// the game has at least one move.
			items[buttonGroup.restartButton].released = false;

			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}

			toggleRestartConfirm();
			
			// A loss is reported only if at least one move was made. The entry index depends on
			// the mode (variant) and the suit count. Unknown modes fall back to entry 0, and
			// mode 0 with a suit count other than 1 or 2 keeps entry 2.
			if (game.moveCount > 0) {
				
				// Pick the entry for the current game type and suit count.
				int gameType = 2;
				
				if (game.variant == 0) {
					
					if (game.suitCount == 1) {
						gameType = 0;
					} else if (game.suitCount == 2) {
						gameType = 1;
					}
					
				} else if (game.variant == 1) {
					
					if (game.suitCount == 1) {
						gameType = 6; 
					} else if (game.suitCount == 2) {
						gameType = 7;
					} else {
						gameType = 8;
					}
					
				} else {
					gameType = 0;
				}
				
				recordResult(gameType, 1);
				updateStatus();
				
				// Log the loss.
				if (game.moveCount > 35 && gameMode == 1) {
					// Analytics events are sent only for mode 1 games with more than 35 moves and
					// a non-null analytics object. dealType picks the event category, and the
					// label reads, for example, Gamemode0_Suits2_LOSE.
					if (game.dealType == 0) {
					    if (GameActivity.analytics != null) {
					        textBuilder.setLength(0);
		                    textBuilder.append("Gamemode");
		                    textBuilder.append(game.variant);
		                    textBuilder.append("_Suits");
		                    textBuilder.append(game.suitCount);
		                    textBuilder.append("_LOSE");
					        GameActivity.logEvent("RandomDeal", textBuilder.toString(), game.seed);
					    }
		                
					} else if (game.dealType == 1) {
						if (GameActivity.analytics != null) {
                            textBuilder.setLength(0);
                            textBuilder.append("Gamemode");
                            textBuilder.append(game.variant);
                            textBuilder.append("_Suits");
                            textBuilder.append(game.suitCount);
                            textBuilder.append("_LOSE");
                            GameActivity.logEvent("WinningDeal", textBuilder.toString(), game.seed);
						}
					}
				}
			}

			// Restart redeals the current seed with shuffle on.
			dealGame(false, game.seed, true);

		} else if (items[buttonGroup.restartCancelButton].released) {
			items[buttonGroup.restartCancelButton].released = false;

			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}

			toggleRestartConfirm();

		} else if (items[buttonGroup.exitCancelButton].released) {
			// togglePowerOffDialog plays the click sound itself, so this branch plays none.
			items[buttonGroup.exitCancelButton].released = false;
			togglePowerOffDialog();

		} else if (items[buttonGroup.promoButton].released) {
			// The promo button only raises promoAppRequested. The dialog stays open.
			items[buttonGroup.promoButton].released = false;

			promoAppRequested = true;

			if ( GameActivity.saveData.effectSound == true ) {
				AssetManager.clickSound.play(0.35f);
			}
		}
	}

	/**
	 * Staged start-up, one step per frame: frame 9 loads textures, frame 10 runs initAtStartup and
	 * frame 11 enables auto moves. From frame 13 it waits for loaded assets, save data, the
	 * primary lock entry and 0.75 s of scene time before leaving mode 0.
	 */
	private void updateLoadingScreen() {
		startupFrame++;
		// Staged start-up: load textures, reset the game, then enable auto moves.
		if(startupFrame == 9) {
			// assetsLoaded is cleared before loading. The exit branch below waits until it is true
			// again.
			AssetManager.assetsLoaded = false;
		    AssetManager.loadTextures(glGame);
		} else if (startupFrame == 10) {
			initAtStartup();
		} else if (startupFrame == 11) {
			autoMoveOn = true;
		} else if (startupFrame > 12
					&& animPhase >= 0.75f
					&& AssetManager.lockPrimary != null
					&& GameActivity.saveData != null) {

            if (AssetManager.assetsLoaded == true) {
            	// A first run, with no games played and no saved seed, opens the tutorial at page
            	// 0 instead of a game.
            	if( GameActivity.saveData.totalGames() <= 0 &&
						GameActivity.saveData.notation.seed <= 0) { // No saved game to resume.
            		// If any of the nested checks fails, the mode stays 0 and the test runs again
            		// next frame.
            		if (matchState == 0) {
						if (game.classicMode == false) {
							if (animating == false) {
								tutorialPage = 0;
								game.setupDeal(0);
								changeState(8);
							}
						}
					}
				} else { // Enter in the previous game state.
					// Any other player resumes through startGame, which restores the saved game
					// when one exists.
					startGame(false, matchSeed);
				}
			}
		}
	}

	/**
	 * Applies at most one queued rival score per frame. The lock on scoreQueue keeps the pop from
	 * overlapping other code that synchronizes on the same queue.
	 */
	private void drainMessages() {
		synchronized (scoreQueue) {
			SlotState s = scoreQueue.pop();
			if (s != null) updateRivalScore( s.score );
		}
	}

	/**
	 * Turns the main area's press, move and release flags into card picks, drags, drops and
	 * toolbar taps, after first handling a finished win. It returns the release result from
	 * game.onTouch, or 0 when no release reached the board.
	 */
	private int processTouches() {

		int result = 0;

		// A win waits until board animations end (boardBusy false) and is then handled once, since
		// won is cleared.
		if (game.won == true) {
		    if (boardBusy == true) return 0;
		    game.won = false;

        	if (gameMode == 1) {
                if (game.dealType == 0) {
                    if (GameActivity.analytics != null) {
                        textBuilder.setLength(0);
                        textBuilder.append("Gamemode");
                        textBuilder.append(game.variant);
                        textBuilder.append("_Suits");
                        textBuilder.append(game.suitCount);
                        textBuilder.append("_WIN");
                        GameActivity.logEvent("RandomDeal", textBuilder.toString(), game.seed);
                    }
                } else if (game.dealType == 1) {
                    if (GameActivity.analytics != null) {
                        textBuilder.setLength(0);
                        textBuilder.append("Gamemode");
                        textBuilder.append(game.variant);
                        textBuilder.append("_Suits");
                        textBuilder.append(game.suitCount);
                        textBuilder.append("_WIN");
                        GameActivity.logEvent("WinningDeal", textBuilder.toString(), game.seed);
                    }
                }

                // finishDeal(0) records the win and switches to the single result screen. The
                // touch phases below still run this frame.
                finishDeal(0);

        	} else if (gameMode == 2) {
        	    // Match mode reports the win through handleResult(0), which scores rating and
        	    // opens the match result.
        	    handleResult(0);
        	}              
	    }

	    // Each phase rereads the main area slot and clears its flag before acting, so a flag is
	    // handled at most once.
	    Slot item = buttonGroup.group.slots[buttonGroup.mainArea];

	    // down
	    if (item.pressed) {
	        item.pressed = false;

	        // The board ignores touch-downs while it is busy. The pressed flag is still cleared, so
	        // the touch is dropped rather than queued.
	        if (boardBusy == true) return 0;
	        float dX = item.touchX;
	        float dY = item.touchY;

	        if (menuDialogOpen == false) {
	            // Pick up a card; with no card hit, test the toolbar buttons.
	            if (pickCardAt(dX, dY) < 0) {
	                hitTestToolbar(dX, dY, true);
	            }
	        } else {
	            hitTestToolbar(dX, dY, true);
	        }
	    }

	    // move
	    item = buttonGroup.group.slots[buttonGroup.mainArea];
	    if ( item.moved ) {
	        item.moved = false;
	        if (boardBusy == true) return 0;

	        // Drag handling needs a held card. selectedPile at -1 means nothing is picked up.
	        if (game.selectedPile > -1) {

	            float startX = item.touchX;
	            float startY = item.touchY;
	            // pressX and pressY hold the gesture's origin, and touchX and touchY its latest
	            // position.
	            float endX = item.pressX;
	            float endY = item.pressY;
	            float xDiff = endX - startX;

	            // A release that travelled more than 15 units (scaled by boardScale) on either
	            // axis from its origin locks input and forwards the drag as a move touch (type 1).
	            // Smaller jitter leaves the card where it was picked up.
	            if (Math.abs(xDiff) > boardScale * 15.0f
	                    || Math.abs(endY - startY) > boardScale * 15.0f) {
	                game.dragMoving = true;
	            }
	            if (game.dragMoving == true) {
	                game.onTouch(startX, startY, 1);
	            }

	            // The wider 30-unit threshold marks the gesture as a real move, so a drop target
	            // is searched for. For example, with boardScale at 1.0, a 20-unit drag only counts
	            // as a move, while a 40-unit drag also looks for a slot.
	            if (Math.abs(xDiff) > boardScale * 30.0f
	                    || Math.abs(endY - startY) > boardScale * 30.0f) {
	                game.dragDrop = true;
	            }
	            if (game.dragDrop == true) {
	                findSlotAt(startX + game.dragOffsetX, startY + game.dragOffsetY);
	            }
	        }
	    }

	    // release
	    item = buttonGroup.group.slots[buttonGroup.mainArea];
	    if (item.released) {
	        item.released = false;
	        if (boardBusy == true) return 0;
	        float dX = item.touchX;
	        float dY = item.touchY;
	        int col;

	        if (game.selectedPile <= -1 && game.stockDealt == false) {

	            // Nothing picked up: test the columns, else toggle the drawer.
	            col = hitTestToolbar(dX, dY, false);

	            // col below 1 means no toolbar slot took the release (hitTestToolbar returned 0).
	            // Stock taps, unmovable-card taps and an open menu also block the drawer toggle.
	            if (game.stockTouched == false && game.unmovableTouched == false && col < 1 && this.menuDialogOpen == false) {
	                float endY = buttonGroup.group.slots[buttonGroup.mainArea].pressY;

	                // The drawer toggles only when the release is within a vertical band. In
	                // portrait the band is fixed. In landscape it scales with layoutScale. A
	                // collapsed drawer lowers the lower limit by 80 units scaled by its size.
	                float limitY = isPortrait ? 400.0f : 320.0f * layoutScale;
	                if (game.toolbar.expanded == false) {
	                    limitY -= 80.0f * game.toolbar.scale;
	                }
	                float topLimit = isPortrait ? -100.0f : (-30.0f * layoutScale);

	                // For example, in portrait with a collapsed drawer of scale 1, the band runs
	                // from -100 to 320, so a release at y 300 toggles the drawer.
	                if (endY < limitY && endY > topLimit) {
	                    game.toolbar.expanded = !game.toolbar.expanded;
	                }
	            }

	            // Both touch flags are cleared after every release, so each pick starts fresh.
	            game.stockTouched = false;
	            game.unmovableTouched = false;

	        } else {

	            // A held card, or a stock already dealt, turns the release into a drop (type 2) at
	            // the touch point.
	            result = game.onTouch(dX, dY, 2);

	            // A result of 1 from the release in classic mode starts an auto move and records
	            // the left pile count. In an online match, it also resets scrolling.
	            if (result == 1) {
	                if (game.classicMode == true) {
	                    if (GameFlags.onlineMatch == true) {
	                        scrollOffset = 0.0f;
	                        scrollVelocity = 0.0f;
	                    }
	                    autoMove = true;
	                    prevStat = game.playerSide.score;
	                }
	            }

	            game.stockTouched = false;
	            game.unmovableTouched = false;
	            // col 0 makes the check below close both menus.
	            col = 0;
	        }

	        // Only a release that opened the menu or the suit choice (result 1 from
	        // hitTestToolbar) keeps the menus open.
	        if (col != 1) {
	            this.suitChoiceOpen = false;
	            this.menuDialogOpen = false;
	        }
	    }

	    return result;
	}

    /**
     * Draws the board in painter's order: background, stock, placeholders, resting tableau cards,
     * flying tableau cards, foundations, flying foundation cards, returning stock cards and the
     * held run, then the HUD, foundation sparks and any open dialog. Later draws cover earlier
     * ones, so moving a block changes what sits on top.
     */
    private void drawGameBoard() {
        drawBackground();
        // The saved card back picks the back art for every face-down card in this pass.
        int cardBackType = GameActivity.saveData.cardBack;
        spriteBatch.begin(AssetManager.cardsTexture);
        spriteBatch.draw(game.board.anchors[0].x, game.board.anchors[0].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardBackBig);
        // A flashing anchor lays a face over its placeholder while the fractional part of
        // flashTime is below 0.5, so it blinks once per unit.
        if (game.board.anchors[0].flashing && game.board.anchors[0].flashTime - ((int) game.board.anchors[0].flashTime) < 0.5f) {
            spriteBatch.draw(game.board.anchors[0].x, game.board.anchors[0].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardFaceBig);
        }
        // stock pile: one stacked card (with shadow) per remaining deal
        int i = 0;
        // One stacked back per ten cards left in the stock, so 50 cards give five stacks. The last
        // stack has offset 0 and sits on the anchor, and earlier stacks fan out 11.5 units apart.
        while (i < game.countCards() / 10) {
            // The shadow goes first, pushed down by GameActivity.shadowOffset * boardScale and slightly
            // narrower (1.05 against 1.12). In portrait the stack fans out sideways, and
            // rightHanded flips the direction. In landscape it fans upward.
            spriteBatch.draw(game.board.anchors[0].x - (isPortrait ? (!GameActivity.saveData.rightHanded ? -1 : 1) * 11.5f * Math.abs(i - ((game.countCards() / 10) - 1)) : 0.0f), (GameActivity.shadowOffset * boardScale) + (game.board.anchors[0].y - (isPortrait ? 0.0f : Math.abs(i - ((game.countCards() / 10) - 1)) * 11.5f)), boardScale * 1.05f, boardScale * 1.07f, AssetManager.cardFaceTall);
            spriteBatch.draw(game.board.anchors[0].x - (isPortrait ? (GameActivity.saveData.rightHanded ? 1 : -1) * 11.5f * Math.abs(i - ((game.countCards() / 10) - 1)) : 0.0f), game.board.anchors[0].y - (isPortrait ? 0.0f : Math.abs(i - ((game.countCards() / 10) - 1)) * 11.5f), boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardBackRegions[cardBackType]);
            i++;
        }
        // Anchor 11 is the first foundation slot. Its placeholder is drawn alone here, and anchors
        // 12 to 18 get none.
        spriteBatch.draw(game.board.anchors[11].x, game.board.anchors[11].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardBackBig);
        // Anchors 1 to 10 are the ten tableau columns.
        for (int anchor = 1; anchor < 11; anchor++) {
            spriteBatch.draw(game.board.anchors[anchor].x, game.board.anchors[anchor].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardBackBig);
            if (game.board.anchors[anchor].flashing && game.board.anchors[anchor].flashTime - ((int) game.board.anchors[anchor].flashTime) < 0.5f) {
                spriteBatch.draw(game.board.anchors[anchor].x, game.board.anchors[anchor].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardFaceBig);
            }
        }
        // First pass: shadows under all resting cards before any face is drawn, so no shadow lands
        // on a face. Cards in flight or mid-flip are left to the later passes.
        for (int col = 0; col < 10; col++) {
            // Each column holds up to 39 rows. A rank or suit of -1 marks an empty row.
            for (int row = 0; row < 39; row++) {
                if (!game.board.tableau[col][row].inFlight && game.board.tableau[col][row].rank > -1 && game.board.tableau[col][row].suit > -1) {
                    if (!game.board.tableau[col][row].flipping) {
                        spriteBatch.draw(game.board.tableau[col][row].x, game.board.tableau[col][row].y + (GameActivity.shadowOffset * boardScale), boardScale * 1.05f, boardScale * 1.07f, AssetManager.cardFaceTall);
                    }
                }
            }
        }
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 39; row++) {
                if (!game.board.tableau[col][row].inFlight && game.board.tableau[col][row].rank > -1 && game.board.tableau[col][row].suit > -1) {
                    if (game.board.tableau[col][row].faceUp) {
                        if (!game.board.tableau[col][row].flipping) {
                            spriteBatch.draw(game.board.tableau[col][row].x, game.board.tableau[col][row].y + (GameActivity.shadowOffset * boardScale), boardScale * 1.05f, boardScale * 1.07f, AssetManager.cardFaceTall);
                            // The card art index is rank + suit * 13, so rank 4 of suit 2 is
                            // region 30.
                            spriteBatch.draw(game.board.tableau[col][row].x, game.board.tableau[col][row].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardRegions[game.board.tableau[col][row].rank + (game.board.tableau[col][row].suit * 13)]);
                            // With noneFaceActive at 1, unmovable face-up cards get the
                            // cardFaceAlt overlay.
                            if (!game.board.tableau[col][row].movable && GameActivity.noneFaceActive == 1) {
                                spriteBatch.draw(game.board.tableau[col][row].x, game.board.tableau[col][row].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardFaceAlt);
                            }
                        } else {
                            // A flipping card is drawn with its width scaled by flipScale to show
                            // the turn.
                            float flipScale = game.board.tableau[col][row].flipScale;
                            float flipAngle = game.board.tableau[col][row].flipOffset;
                            int flipStep = game.board.tableau[col][row].flipFrame;
                            spriteBatch.drawFlipped(game.board.tableau[col][row].x, game.board.tableau[col][row].y + (GameActivity.shadowOffset * boardScale), boardScale * 1.05f * flipScale, boardScale * 1.07f, 0.0f, flipAngle, AssetManager.cardFaceTall);
                            // the face shows only in the second half of the flip
                            spriteBatch.drawFlipped(game.board.tableau[col][row].x, game.board.tableau[col][row].y, boardScale * 1.12f * flipScale, boardScale * 1.07f, 0.0f, flipAngle, flipStep > 4 ? AssetManager.cardRegions[game.board.tableau[col][row].rank + (game.board.tableau[col][row].suit * 13)] : AssetManager.cardBackRegions[cardBackType]);
                        }
                    } else {
                        spriteBatch.draw(game.board.tableau[col][row].x, game.board.tableau[col][row].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardBackRegions[cardBackType]);
                    }
                }
            }
        }
        // Third pass: cards in flight are drawn last, so they pass over the resting columns.
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 39; row++) {
                if (game.board.tableau[col][row].inFlight && game.board.tableau[col][row].rank > -1 && game.board.tableau[col][row].suit > -1) {
                    if (game.board.tableau[col][row].faceUp) {
                        spriteBatch.draw(game.board.tableau[col][row].x, game.board.tableau[col][row].y + (GameActivity.shadowOffset * boardScale), boardScale * 1.05f, boardScale * 1.07f, AssetManager.cardFaceTall);
                        spriteBatch.draw(game.board.tableau[col][row].x, game.board.tableau[col][row].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardRegions[game.board.tableau[col][row].rank + (game.board.tableau[col][row].suit * 13)]);
                    } else {
                        spriteBatch.draw(game.board.tableau[col][row].x, game.board.tableau[col][row].y + (GameActivity.shadowOffset * boardScale), boardScale * 1.05f, boardScale * 1.07f, AssetManager.cardFaceTall);
                        spriteBatch.draw(game.board.tableau[col][row].x, game.board.tableau[col][row].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardBackRegions[cardBackType]);
                    }
                }
            }
        }
        // A shadow appears under foundation anchor 11 once pile 0 holds a resting first card.
        if (game.board.foundations[0][0].suit > -1 && game.board.foundations[0][0].suit > -1 && !game.board.foundations[0][0].inFlight) {
            spriteBatch.draw(game.board.anchors[11].x, game.board.anchors[11].y + (GameActivity.shadowOffset * boardScale), boardScale * 1.05f, boardScale * 1.07f, AssetManager.cardFaceTall);
        }
        for (int pile = 0; pile < 8; pile++) {
            for (int slot = 0; slot < 13; slot++) {
                if (game.board.foundations[pile][slot].inFlight) {
                    continue;
                }
                // countFoundation is read per pile to decide which resting cards are visible.
                int numberOfCards = game.board.countFoundation(pile);
                if (game.board.foundations[pile][slot].rank > -1 && game.board.foundations[pile][slot].suit > -1) {
                    // a card resting on its anchor is drawn only if it is among the top ones of the pile
                    if ((Math.abs(game.board.anchors[pile + 11].x - game.board.foundations[pile][slot].x) > 0.5f || Math.abs(game.board.anchors[pile + 11].y - game.board.foundations[pile][slot].y) > 0.5f) || (slot <= numberOfCards && slot >= numberOfCards - 2)) {
                        spriteBatch.draw(game.board.foundations[pile][slot].x, game.board.foundations[pile][slot].y + (GameActivity.shadowOffset * boardScale), boardScale * 1.05f, boardScale * 1.07f, AssetManager.cardFaceTall);
                        spriteBatch.draw(game.board.foundations[pile][slot].x, game.board.foundations[pile][slot].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardRegions[game.board.foundations[pile][slot].rank + (game.board.foundations[pile][slot].suit * 13)]);
                    }
                }
            }
        }
        // Flying foundation cards are drawn from slot 12 down, each with the cardHighlight glow
        // under it.
        for (int pile = 0; pile < 8; pile++) {
            for (int slot = 12; slot > -1; slot--) {
                if (game.board.foundations[pile][slot].inFlight && game.board.foundations[pile][slot].rank > -1 && game.board.foundations[pile][slot].suit > -1) {
                    spriteBatch.draw(game.board.foundations[pile][slot].x, game.board.foundations[pile][slot].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardHighlight);
                    spriteBatch.draw(game.board.foundations[pile][slot].x, game.board.foundations[pile][slot].y + (GameActivity.shadowOffset * boardScale), boardScale * 1.05f, boardScale * 1.07f, AssetManager.cardFaceTall);
                    spriteBatch.draw(game.board.foundations[pile][slot].x, game.board.foundations[pile][slot].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardRegions[game.board.foundations[pile][slot].rank + (game.board.foundations[pile][slot].suit * 13)]);
                }
            }
        }
        // During a return to stock, one card back per column travels to the stock.
        if (game.returningToStock) {
            for (int col = 0; col < 10; col++) {
                spriteBatch.draw(game.board.returningCards[col].x, game.board.returningCards[col].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardBackRegions[cardBackType]);
            }
        }
        // Counts the occupied held-card slots to size the frame drawn behind them.
        int cardsPerRow = 0;
        for (int slot = 0; slot < 13; slot++) {
            if (game.board.heldCards[slot].rank > -1 && game.board.heldCards[slot].suit > -1) {
                cardsPerRow++;
            }
        }
        if (cardsPerRow > 0) {
            // slot frame (top, stretched middle, bottom) behind the dealt cards
            spriteBatch.draw(game.board.heldCards[0].x + (game.board.liftOffset * boardScale), game.board.heldCards[0].y + (23 * (cardsPerRow - 1) * boardScale) - ((133.75f + (cardsPerRow - 1) * 46) * boardScale * 0.5f) + (boardScale * 3.0f) + (game.board.liftOffset * boardScale), boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardSlotTop);
            spriteBatch.draw(game.board.heldCards[0].x + (game.board.liftOffset * boardScale), game.board.heldCards[0].y + (23 * (cardsPerRow - 1) * boardScale) + (game.board.liftOffset * boardScale), boardScale * 1.12f, (133.75f + (cardsPerRow - 1) * 46) * boardScale - 20.0f * boardScale * 1.07f - boardScale * 6.0f, AssetManager.cardSlotLine);
            spriteBatch.draw(game.board.heldCards[0].x + (game.board.liftOffset * boardScale), game.board.heldCards[0].y + (23 * (cardsPerRow - 1) * boardScale) + ((133.75f + (cardsPerRow - 1) * 46) * boardScale * 0.5f) - 3.0f * boardScale + (game.board.liftOffset * boardScale), boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardSlotBottom);
        }
        for (int slot = 0; slot < 13; slot++) {
            if (game.board.heldCards[slot].rank > -1 && game.board.heldCards[slot].suit > -1) {
                spriteBatch.draw(game.board.heldCards[slot].x, game.board.heldCards[slot].y + (GameActivity.shadowOffset * boardScale), boardScale * 1.05f, boardScale * 1.07f, AssetManager.cardFaceTall);
                spriteBatch.draw(game.board.heldCards[slot].x, game.board.heldCards[slot].y, boardScale * 1.12f, boardScale * 1.07f, AssetManager.cardRegions[game.board.heldCards[slot].rank + (game.board.heldCards[slot].suit * 13)]);
            }
        }
        // The batch ends before drawInfo, which starts batches of its own, and restarts
        // afterwards.
        spriteBatch.end();
        drawInfo();
        spriteBatch.begin(AssetManager.cardsTexture);
        // sparks around foundation anchors
        for (int pile = 0; pile < 8; pile++) {
            // Each active foundation anchor emits 16 sparks. Each sprite ends its own batch, so
            // its glColor brightness applies to that sprite alone.
            if (game.board.anchors[pile + 11].active) {
                for (int j = 0; j < 16; j++) {
                    float sparkX = game.board.anchors[pile + 11].particles[j].x;
                    float sparkY = game.board.anchors[pile + 11].particles[j].y;
                    float sparkAlpha = game.board.anchors[pile + 11].particles[j].life;
                    float angle = game.board.anchors[pile + 11].age * 180.0f;
                    GlHolder.gl().glColor4f(sparkAlpha, sparkAlpha, sparkAlpha, sparkAlpha);
                    spriteBatch.drawRotated(sparkX, sparkY, 0.2f, 0.2f, angle, AssetManager.jokerCard);
                    spriteBatch.end();
                }
            }
        }
        // The colour is reset to white before the dialogs, so the spark brightness does not tint
        // them.
        GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        if (adLoading) {
            drawLoadingSpinner();
        }
        if (menuDialogOpen) {
            drawGameMenu();
        }
        if (endGameConfirmShown) {
            drawEndGameConfirm();
        }
        if (quitDialogShown) {
            drawPowerOffDialog();
        }
        if (restartConfirmShown) {
            drawRestartConfirm();
        }
    }

    /**
     * On the result screen, a tap on an earned star replays its pop animation. Nothing is checked
     * until 3 s of the result timeline have passed.
     */
    public void updateStarTaps() {
        if (elapsedTime > 3.0f) {
            // starCount limits how many of the three slots are checked. Each pressed flag is
            // cleared before replayStar runs, so a landing is reported only once.
            if (starCount > 0 && this.buttonGroup.group.slots[this.buttonGroup.firstStar].pressed) {
                this.buttonGroup.group.slots[this.buttonGroup.firstStar].pressed = false;
                replayStar(0);
            }
            if (starCount > 1 && this.buttonGroup.group.slots[this.buttonGroup.secondStar].pressed) {
                this.buttonGroup.group.slots[this.buttonGroup.secondStar].pressed = false;
                replayStar(1);
            }
            if (starCount > 2 && this.buttonGroup.group.slots[this.buttonGroup.thirdStar].pressed) {
                this.buttonGroup.group.slots[this.buttonGroup.thirdStar].pressed = false;
                replayStar(2);
            }
            // Replayed stars animate every frame once past the gate, even without new taps.
            animateReplayedStars(deltaTime);
        }
    }

    /**
     * Draws only while adShowState is 1. updateGame advances spinnerPhase while adLoading is set.
     */
    public void drawLoadingSpinner() {
        if (adShowState == 1) {
            spriteBatch.begin(AssetManager.uiTexture);
            // Casting to int before multiplying makes the spinner turn in 30 degree steps, one
            // step per whole unit of spinnerPhase.
            float angle = (int) spinnerPhase * 30;
            GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            spriteBatch.drawRotated(0.0f, 0.0f, backgroundScale * 0.75f, backgroundScale * 0.75f, angle, AssetManager.helpIcon);
            spriteBatch.end();
            // The label sits above the icon, offset by backgroundScale * 15 plus the icon's scaled half
            // size of 40.
            textRenderer.drawText(0.0f, (backgroundScale * 15.0f) + (40.0f * backgroundScale * 0.75f), "loading...", 0, 17);
        }
    }

    /**
     * Copies the live game's counters into game.history and hands the record to
     * saveData.copyNotation. The fields are the ones restoreSavedGame and loadSavedHistory read
     * back.
     */
    public void saveGameState() {
        game.history.variant = game.variant;
        game.history.dealType = game.dealType;
        game.history.suitCount = game.suitCount;
        game.history.undoCount = game.undoCount;
        game.history.historyCount = game.historyCount;
        game.history.moveCount = game.moveCount;
        game.history.seed = game.seed;
        game.history.time = game.playerSide.time;
        game.history.elapsedSeconds = game.elapsedSeconds;
        game.history.bonusScore = game.bonusScore;
        game.history.completedSuits = game.completedSuits;
        GameActivity.saveData.copyNotation(game.history);
    }

    public void drawPowerOffDialog() {
        // In landscape the dialog content is shifted by -30 * layoutScale. In portrait there is no
        // shift.
        float dialogY = isPortrait ? 0.0f : -30.0f * layoutScale;
        spriteBatch.begin(AssetManager.uiTexture);
        // A full-screen sprite tinted 0.7 is laid over the board. Its width and height swap
        // between the two orientations.
        GlHolder.gl().glColor4f(0.7f, 0.7f, 0.7f, 0.7f);
        spriteBatch.draw(0.0f, 0.0f, isPortrait ? layoutScale * 64.0f : 80.0f, isPortrait ? 80.0f : layoutScale * 64.0f, AssetManager.checkmarkOn);
        spriteBatch.end();
        GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        drawPanel(dialogY);

        // The exit button gets panel 0 with number region 4, and cancel gets panel 1 with region
        // 3, the same pairing as the other confirmations.
        Slot button = buttonGroup.group.slots[buttonGroup.exitButton];
        spriteBatch.draw(button.x, button.y, uiScale * 0.75f, uiScale * 0.75f, AssetManager.panelRegions[0]);
        spriteBatch.draw(button.x, button.y, uiScale * 0.75f, uiScale * 0.75f, AssetManager.numberRegions[4]);

        button = buttonGroup.group.slots[buttonGroup.exitCancelButton];
        spriteBatch.draw(button.x, button.y, uiScale * 0.75f, uiScale * 0.75f, AssetManager.panelRegions[1]);
        spriteBatch.draw(button.x, button.y, uiScale * 0.75f, uiScale * 0.75f, AssetManager.numberRegions[3]);

        button = buttonGroup.group.slots[buttonGroup.promoButton];
        spriteBatch.draw(button.x, button.y, uiScale * 1.05f, 1.05f * uiScale, AssetManager.buttonRegions[0]);
        spriteBatch.end();
        // The app icon comes from another texture, so the batch restarts on worldTexture.
        spriteBatch.begin(AssetManager.worldTexture);
        spriteBatch.draw(button.x, button.y, uiScale * 1.0f, uiScale * 1.0f, AssetManager.worldIcons[promoAppIndex]);
        spriteBatch.end();
        textRenderer.drawText(0.0f, (uiScale * (-75.5f)) + dialogY, context.getResources().getString(R.string.QuestionPoweroff), 0, 25);
        // Both the icon and the label are chosen by promoAppIndex, which therefore has to index within
        // worldIcons and appLabels.
        textRenderer.drawText(button.x, button.y + (60.0f * uiScale), appLabels[promoAppIndex], 0, (int) (uiScale * 17.0f));
    }

    /**
     * Updates statistics slot gameType for a result: 0 win, 1 loss, 2 draw; any other value
     * changes nothing. streak is signed: positive counts wins in a row and negative counts losses,
     * so a loss after a 4-win streak gives -1 and a win after -3 gives 1.
     */
    public void recordResult(int gameType, int result)
    {
        switch (result)
        {
            case 0:
            {
                PlayerStats[] stats = GameActivity.saveData.statistics;
                stats[gameType].wins++;
                if (stats[gameType].streak < 0)
                    stats[gameType].streak = 1;
                else
                    stats[gameType].streak++;
                if (stats[gameType].streak > stats[gameType].winStreakRecord)
                    stats[gameType].winStreakRecord = stats[gameType].streak;
                int score = game.playerSide.score;
                stats[gameType].totalScore += score;
                // Completion is stored as a whole percent, truncated: 3 of 8 runs done gives
                // 37.5, which adds 37.
                stats[gameType].totalCompletion += (int) ((float) game.completedCount / game.totalCount * 100);
                float time;
                // timed modes count down from 300
                if (gameType > 2 && gameType < 6)
                    time = 300 - game.playerSide.time;
                else
                    time = game.playerSide.time;
                // For example, a type 4 game with 180 s left on the clock adds 120 s.
                stats[gameType].totalTime = (long) (stats[gameType].totalTime + time);
                stats[gameType].totalUndoCnt += game.undoCount;
                int moves = game.moveCount;
                stats[gameType].totalMove += moves;
                // Zero means no win is on record yet, so the first win always sets minimalMove and
                // bestTime, even when its value is larger than a later one.
                if (stats[gameType].minimalMove > 0)
                {
                    if (stats[gameType].minimalMove > moves)
                        stats[gameType].minimalMove = moves;
                }
                else
                    stats[gameType].minimalMove = moves;
                if (stats[gameType].bestTime > 0)
                {
                    if (stats[gameType].bestTime > time)
                        stats[gameType].bestTime = time;
                }
                else
                    stats[gameType].bestTime = time;
                // The score record only ever rises.
                if (score > stats[gameType].scoreRecord)
                    stats[gameType].scoreRecord = score;
                break;
            }
            case 1:
            {
                PlayerStats[] stats = GameActivity.saveData.statistics;
                stats[gameType].losses++;
                if (stats[gameType].streak > 0)
                    stats[gameType].streak = -1;
                else
                    stats[gameType].streak--;
                break;
            }
            case 2:
            {
                PlayerStats[] stats = GameActivity.saveData.statistics;
                stats[gameType].draws++;
                // A draw resets the streak to 0 whichever way it ran.
                stats[gameType].streak = 0;
                break;
            }
        }
    }

    public void drawSingleResult()
    {
        drawGameBoard();
        drawResultOverlay();
    }

    public void drawMatchResult()
    {
        drawGameBoard();
        drawResultOverlay();
        // The status line blinks: it shows during the second half of each unit of animPhase, with
        // the message chosen by matchState.
        if (animPhase - (int) animPhase > 0.5f)
        {
            switch (matchState)
            {
                case 0:
                    textRenderer.drawText(0, centerY - 50, context.getResources().getString(R.string.strOppLeft), 0, 25);
                    break;
                case 4:
                    textRenderer.drawText(0, centerY - 50, context.getResources().getString(R.string.strOppWaitingforRematch), 0, 25);
                    break;
                case 5:
                    textRenderer.drawText(0, centerY - 50, context.getResources().getString(R.string.strOppWantToRematch), 0, 25);
                    break;
                case 6:
                    // In mode 6, resultKind chooses whether the opponent's side or this player's
                    // side is reported as disconnected; any other value draws no text.
                    if(resultKind == 0)
                        textRenderer.drawText(0, centerY - 50, context.getResources().getString(R.string.strOppDisconnected), 0, 25);
                    else if(resultKind == 1)
                        textRenderer.drawText(0, centerY - 50, context.getResources().getString(R.string.strMeDisconnected), 0, 25);
                    break;
            }
        }
    }

    /**
     * Every state change resets the scene timer and bounce offset before choosing which button
     * groups are visible. States 3 and 4 also reset the layout and clear menuDialogOpen, and state 8
     * opens the toolbar expanded.
     */
    public void changeState(int newState)
    {
        // gameMode is set before the switch. A value with no case, such as 0, leaves the button
        // group as it was.
        gameMode = newState;
        // reset scene timer
        animPhase = 0;
        bounceOffset = 0;

        switch (newState)
        {
            case 1:
            case 2:
                // focusIndex is 2 for play, result and tutorial states, 1 for the profile and 0
                // for options and statistics.
                game.toolbar.focusIndex = 2;
                game.toolbar.expanded = false;
                buttonGroup.group.clear();
                buttonGroup.group.add(buttonGroup.mainArea);
                break;
            case 3:
                game.toolbar.focusIndex = 2;
                resetPulse();
                menuDialogOpen = false;
                game.toolbar.expanded = false;
                buttonGroup.group.clear();
                // Result screens take only the two result buttons and the three star slots, so the
                // board ignores touches.
                buttonGroup.group.add(buttonGroup.resultCloseButton);
                buttonGroup.group.add(buttonGroup.resultOkButton);
                buttonGroup.group.add(buttonGroup.firstStar);
                buttonGroup.group.add(buttonGroup.secondStar);
                buttonGroup.group.add(buttonGroup.thirdStar);
                break;
            case 5:
                game.toolbar.focusIndex = 1;
                game.toolbar.expanded = false;
                buttonGroup.group.clear();
                // In debug mode, state 5 sets updateNoticeShown and shows two groups in place of the main
                // group.
                if (!updateAvailable)
                    buttonGroup.group.add(buttonGroup.mainArea);
                else
                {
                    updateNoticeShown = true;
                    buttonGroup.group.add(buttonGroup.updateButton);
                    buttonGroup.group.add(buttonGroup.updateCancelButton);
                }
                break;
            case 4:
                game.toolbar.focusIndex = 2;
                resetPulse();
                menuDialogOpen = false;
                game.toolbar.expanded = false;
                buttonGroup.group.clear();
                buttonGroup.group.add(buttonGroup.resultCloseButton);
                buttonGroup.group.add(buttonGroup.resultOkButton);
                buttonGroup.group.add(buttonGroup.firstStar);
                buttonGroup.group.add(buttonGroup.secondStar);
                buttonGroup.group.add(buttonGroup.thirdStar);
                break;
            case 6:
            case 7:
                game.toolbar.focusIndex = 0;
                game.toolbar.expanded = false;
                // Options and statistics both reset the statistics page to 0.
                statsList.page = 0;
                buttonGroup.group.clear();
                buttonGroup.group.add(buttonGroup.mainArea);
                break;
            case 8:
                game.toolbar.focusIndex = 2;
                menuDialogOpen = false;
                game.toolbar.expanded = true;
                buttonGroup.group.clear();
                buttonGroup.group.add(buttonGroup.mainArea);
                break;
        }
    }

    public void drawOptions()
    {
        // listOffsetY moves every row with the menu's scroll position, and rows are 70 units apart.
        // Each pass culls rows outside the visible band, which is plus or minus 400 in portrait
        // and plus or minus 320 times layoutScale in landscape.
        float rowY;
        float listOffsetY = -optionsMenu.scroll+optionsMenu.firstRowY;
        drawBackground();
        spriteBatch.begin(AssetManager.uiTexture);
        // Rows are drawn in four passes, each culled to the visible band: thin separators, thicker
        // separators, toggle images or arrows, then text.
        GlHolder.gl().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
        for (int i = 0; i < optionsMenu.slotCount; i++)
        {
            rowY = listOffsetY + (35 + (i * 70));
            if(isPortrait)
            {
                if (rowY >= -400 && rowY <= 400)
                {
                    // Rows 1, 6, 10, 13, 17, 20 and 24 skip the thin line here and get the thicker
                    // line in the next pass.
                    if(i != 1 && i != 6 && i != 10 && i != 13 && i != 17 && i != 20 && i != 24)
                    {
                        spriteBatch.draw(0, rowY, layoutScale*50, 0.1f, AssetManager.checkmarkOn);
                    }
                }
            }
            else
            {
                if (rowY >= -320*layoutScale && rowY <= 320*layoutScale)
                {
                    if (i != 1 && i != 6 && i != 10 && i != 13 && i != 17 && i != 20 && i != 24)
                    {
                        spriteBatch.draw(0, rowY, 64, 0.1f, AssetManager.checkmarkOn);
                    }
                }
            }
        }
        spriteBatch.end();
        GlHolder.gl().glColor4f(1, 1, 1, 1);
        for (int i = 0; i < optionsMenu.slotCount; i++)
        {
            rowY = listOffsetY + (35 + (i * 70));
            if(isPortrait)
            {
                if (rowY >= -400 && rowY <= 400)
                {
                    if(i == 1 || i == 6 || i == 10 || i == 13 || i == 17 || i == 20 || i == 24)
                    {
                        spriteBatch.draw(0, rowY, layoutScale*64, 0.2f, AssetManager.checkmarkOn);
                    }
                }
            }
            else
            {
                if (rowY >= -320*layoutScale && rowY <= 320*layoutScale)
                {
                    if (i == 1 || i == 6 || i == 10 || i == 13 || i == 17 || i == 20 || i == 24)
                    {
                        spriteBatch.draw(0, rowY, 80, 0.2f, AssetManager.checkmarkOn);
                    }
                }
            }
        }

        for (int i = 0; i < optionsMenu.slotCount; i++)
        {
            float rowX = optionsMenu.slots[i].x;
            rowY = optionsMenu.slots[i].y+listOffsetY;
            // The slot's visible flag picks the on or off image for a toggle row.
            int toggleImage = optionsMenu.slots[i].checked ? 1 : 0;
            if(isPortrait)
            {
                if (rowY >= -400 && rowY <= 400)
                {
                    // Rows 0, 2, 7, 11, 14, 18 and 21 get no toggle, and rows 15 to 17 and 22 to
                    // 24 get an arrow. The rest show an on or off image: row 20 switched on uses
                    // bannerRegions[3], and row 19 switched off uses bannerRegions[0]. Row 2's
                    // arrow, like its label and its click, appears only in a single game with no
                    // search running.
                    if(i != 0 && i != 2 && i != 7 && i != 11 && i != 14 && i != 18 && i != 21)
                    {
                        if(i != 15 && i != 16 && i!= 17 && i!= 22 && i!= 23 && i!= 24)
                            spriteBatch.drawAligned(rowX, rowY, i < 18 ? 0.4f : 0.5f, i < 18 ? 0.4f : 0.5f, 2, i < 18 ? AssetManager.buttonRegions[toggleImage] : AssetManager.bannerRegions[toggleImage + (i == 20 ? 2 : 0)]);
                        else
                            spriteBatch.drawRotated(rowX, rowY, 0.5f, 0.5f, 2, 90, AssetManager.menuButton);
                    }
                    else if(i == 0)
                        spriteBatch.drawRotated(rowX, rowY, 0.5f, 0.5f, 2, 90, AssetManager.menuButton);
                    else if(i == 2 && matchState == 0 && !game.classicMode && !searchingOpponent)
                        spriteBatch.drawRotated(rowX, rowY, 0.5f, 0.5f, 2, 90, AssetManager.menuButton);
                }
            }
            else
            {
                if (rowY >= -320*layoutScale && rowY <= 320*layoutScale)
                {
                    if(i != 0 && i != 2 && i != 7 && i != 11 && i != 14 && i != 18 && i != 21)
                    {
                        if(i != 15 && i != 16 && i!= 17 && i!= 22 && i!= 23 && i!= 24)
                            spriteBatch.drawAligned(rowX, rowY, i < 18 ? 0.4f : 0.5f, i < 18 ? 0.4f : 0.5f, 2, i < 18 ? AssetManager.buttonRegions[toggleImage] : AssetManager.bannerRegions[toggleImage + (i == 20 ? 2 : 0)]);
                        else
                            spriteBatch.drawRotated(rowX, rowY, 0.5f, 0.5f, 2, 90, AssetManager.menuButton);
                    }
                    else if(i == 0)
                        spriteBatch.drawRotated(rowX, rowY, 0.5f, 0.5f, 2, 90, AssetManager.menuButton);
                    else if(i == 2 && matchState == 0 && !game.classicMode && !searchingOpponent)
                        spriteBatch.drawRotated(rowX, rowY, 0.5f, 0.5f, 2, 90, AssetManager.menuButton);
                }
            }
        }

        spriteBatch.end();

        for (int i = 0; i < optionsMenu.slotCount; i++)
        {
            // Text rows use the row's top edge, without the 35-unit offset used for the lines.
            rowY = listOffsetY + (i * 70);
            if(isPortrait)
            {
                if (rowY >= -400 && rowY <= 400)
                {
                    if(i == 0)
                    {
                        textRenderer.drawText(optionsMenu.slots[i].x-30, optionsMenu.slots[i].y+listOffsetY, context.getResources().getString(R.string.strStatistics), 2, 17);
                    }
                    else if(i == 2)
                    {
                        if (matchState == 0 && !game.classicMode && !searchingOpponent)
                            textRenderer.drawText(optionsMenu.slots[i].x-30, optionsMenu.slots[i].y+listOffsetY, "How to Play?", 2, 17);
                    }
                    else if(i == 24 )
                    {
                        // Row 24 shows the sign-in status in green or red, then resets the colour
                        // to white.
                        if (GameActivity.signedIn)
                        {
                            GlHolder.gl().glColor4f(0.1f, 1, 0.1f, 1);
                            textRenderer.drawText(optionsMenu.slots[i].x-30, optionsMenu.slots[i].y+listOffsetY, context.getResources().getString(R.string.strConnected), 2, 17);
                        }
                        else
                        {
                            GlHolder.gl().glColor4f(1, 0.2f, 0.2f, 1);
                            textRenderer.drawText(optionsMenu.slots[i].x-30, optionsMenu.slots[i].y+listOffsetY, context.getResources().getString(R.string.strNotConnected), 2, 17);
                        }
                        GlHolder.gl().glColor4f(1, 1, 1, 1);
                    }
                    textRenderer.drawText(isPortrait?-230*layoutScale:-300, listOffsetY + (i * 70), optionsMenu.labels[i], 1, 20);
                }
            }
            else
            {
                if (rowY >= -320*layoutScale && rowY <= 320*layoutScale)
                {
                    if(i == 0)
                    {
                        textRenderer.drawText(optionsMenu.slots[i].x-30, optionsMenu.slots[i].y+listOffsetY, context.getResources().getString(R.string.strStatistics), 2, 17);
                    }
                    else if(i == 2)
                    {
                        if (matchState == 0 && !game.classicMode && !searchingOpponent)
                            textRenderer.drawText(optionsMenu.slots[i].x-30, optionsMenu.slots[i].y+listOffsetY, "How to Play?", 2, 17);
                    }
                    else if(i == 24 )
                    {
                        if (GameActivity.signedIn)
                        {
                            GlHolder.gl().glColor4f(0.1f, 1, 0.1f, 1);
                            textRenderer.drawText(optionsMenu.slots[i].x-30, optionsMenu.slots[i].y+listOffsetY, context.getResources().getString(R.string.strConnected), 2, 17);
                        }
                        else
                        {
                            GlHolder.gl().glColor4f(1, 0.2f, 0.2f, 1);
                            textRenderer.drawText(optionsMenu.slots[i].x-30, optionsMenu.slots[i].y+listOffsetY, context.getResources().getString(R.string.strNotConnected), 2, 17);
                        }
                        GlHolder.gl().glColor4f(1, 1, 1, 1);
                    }
                    textRenderer.drawText(isPortrait?-230*layoutScale:-300, listOffsetY + (i * 70), optionsMenu.labels[i], 1, 20);
                }
            }
        }
        drawButtons();
        if(pickerShown)
            drawChooser();
    }

    /**
     * Handles a tap on menu row i. Rows that change a saved setting set changeValue, which ends up
     * in saveRequested. Any row not listed also counts as a change.
     */
    public void handleOptionClick(int row)
    {
        boolean changeValue = false;
        switch (row)
        {
            case 0:
                // Row 0 opens statistics.
                changeState(7);
                break;
            case 2:
                // Row 2 saves the current game before the board is replaced with tutorial deal 0.
                if (matchState == 0 && !game.classicMode && !searchingOpponent)
                {
                    saveGameState();
                    tutorialPage = 0;
                    game.setupDeal(0);
                    changeState(8);
                }
                break;
            // Row 1 stores game mode 0, which updateMenuState shows as slot 1.
            case 1:
                GameActivity.saveData.gameMode = 0;
                changeValue = true;
                break;
            // Rows 3 to 6 store 0, 1, 2 or 4 suits. updateMenuState checks slots 3 to 5 for stored
            // values 0 to 2 and slot 6 for anything else.
            case 3:
                GameActivity.saveData.suits = 0;
                changeValue = true;
                break;
            case 4:
                GameActivity.saveData.suits = 1;
                changeValue = true;
                break;
            case 5:
                GameActivity.saveData.suits = 2;
                changeValue = true;
                break;
            case 6:
                GameActivity.saveData.suits = 4;
                changeValue = true;
                break;
            case 12:
                // The handedness rows re-lay the anchors and the toolbar at once for the current
                // orientation.
                GameActivity.saveData.rightHanded = false;
                if (isPortrait)
                {
                    game.board.layoutAnchorsPortrait();
                    game.toolbar.layoutPortrait();
                }
                else
                {
                    game.board.layoutAnchors();
                    game.toolbar.layoutLandscape();
                }
                changeValue = true;
                break;
            case 13:
                GameActivity.saveData.rightHanded = true;
                if (isPortrait)
                {
                    game.board.layoutAnchorsPortrait();
                    game.toolbar.layoutPortrait();
                }
                else
                {
                    game.board.layoutAnchors();
                    game.toolbar.layoutLandscape();
                }
                changeValue = true;
                break;
            // orientationRequest ends one above the chosen screen mode, so screen modes 0, 1 and 2 give
            // 1, 2 and 3.
            case 8:
                GameActivity.saveData.screenMode = 0;
                changeValue = true;
                orientationRequest = 0;
                orientationRequest++;
                break;
            case 9:
                GameActivity.saveData.screenMode = 1;
                changeValue = true;
                orientationRequest = 1;
                orientationRequest++;
                break;
            case 10:
                GameActivity.saveData.screenMode = 2;
                changeValue = true;
                orientationRequest = 2;
                orientationRequest++;
                break;
            case 19:
                changeValue = true;
                boolean sfxState = GameActivity.saveData.effectSound;
                sfxState = !sfxState;
                GameActivity.saveData.effectSound = sfxState;
                // The row's flag is kept equal to the saved toggle so that the next drawOptions shows
                // the right on or off image.
                optionsMenu.slots[19].checked = sfxState;
                break;
            case 20:
                changeValue = true;
                boolean bgmState = GameActivity.saveData.music;
                bgmState = !bgmState;
                GameActivity.saveData.music = bgmState;
                optionsMenu.slots[20].checked = bgmState;
                break;
            // Rows 15 and 17 open the chooser for card backs or backgrounds. Row 16 only shows a
            // coming-soon message.
            case 15:
                pickerKind = 0;
                toggleChooser();
                break;
            case 16:
                pickerKind = 1;
                messageBox.start(0, 1.3f, context.getResources().getString(R.string.Comingsoon));
                break;
            case 17:
                pickerKind = 2;
                toggleChooser();
                break;
            case 22:
                developerPageRequested = true;
                break;
            case 23:
                facebookRequested = true;
                break;
            case 24:
                if (GameActivity.signedIn)
                {
                    signOutRequested = true;
                }
                else
                    signInWanted = true;
                break;
            // handleOptionsTouch never passes rows 7, 11, 14, 18 or 21, the only ones that would
            // reach this case.
            default:
                changeValue = true;
                break;
        }
        // Every row plays the click sound.
        if(GameActivity.saveData.effectSound)
            AssetManager.clickSound.play(0.35f);
        // updateMenuState re-derives every check from saveData and starts or pauses the music, so
        // row 20 takes effect at once.
        updateMenuState();
        // saveRequested is assigned here, not only raised, so a row that changes no setting leaves
        // it false.
        saveRequested = changeValue;
    }

    /**
     * Draws the framed dialog. In landscape, everything moves up by 30 times layoutScale. The
     * corner shadows are mirrored by negative scale factors so that one image serves all four
     * corners.
     */
    public void drawGameMenu()
    {
        float layoutShift;
        if(isPortrait)
            layoutShift = 0;
        else
            layoutShift = -30*layoutScale;
        spriteBatch.begin(AssetManager.uiTexture);
        // The title banner sits at 150 in portrait and at 210 * layoutScale in landscape, whatever
        // layoutShift is.
        spriteBatch.draw(0, isPortrait?150:layoutScale*210, 1.5f, 1, AssetManager.titleBanner);
        spriteBatch.draw(0, layoutShift, 30, 30, AssetManager.checkmarkOff);
        spriteBatch.draw(0, layoutShift - 152, 30, 1, AssetManager.checkmarkOff);
        spriteBatch.draw(-152, layoutShift, 1, 30, AssetManager.checkmarkOff);

        spriteBatch.draw(0, layoutShift + 152, 30, 1, AssetManager.checkmarkOff);
        spriteBatch.draw(152, layoutShift, 1, 30, AssetManager.checkmarkOff);
        spriteBatch.draw(-152, layoutShift - 152, 1, 1, AssetManager.panelMarkC);
        spriteBatch.draw(152, layoutShift - 152, -1, 1, AssetManager.panelMarkC);
        spriteBatch.draw(-152, layoutShift + 152, 1, -1, AssetManager.panelMarkC);
        spriteBatch.draw(152, layoutShift + 152, -1, -1, AssetManager.panelMarkC);
        // The non-classic menu separates its three rows with two lines around button 6. The
        // classic dialog draws one line between its two buttons.
        if(!game.classicMode)
        {
            spriteBatch.draw(0, layoutShift+(game.toolbar.buttons[6].y-50), 280, 0.5f, AssetManager.dotMarkTop);
            spriteBatch.draw(0, layoutShift+(game.toolbar.buttons[6].y+50), 280, 0.5f, AssetManager.dotMarkTop);
        }
        else
            spriteBatch.draw(0, layoutShift+(game.toolbar.buttons[6].y), 280, 0.5f, AssetManager.dotMarkTop);

        spriteBatch.end();
        if(!game.classicMode)
        {
            // With suitChoiceOpen, the same three positions show the suit-count choices instead of
            // the main choices.
            if (!suitChoiceOpen)
            {
                textRenderer.drawText(game.toolbar.buttons[5].x, layoutShift+(game.toolbar.buttons[5].y), context.getResources().getString(R.string.strNewGame), 0, 30);
                textRenderer.drawText(game.toolbar.buttons[6].x, layoutShift+(game.toolbar.buttons[6].y), context.getResources().getString(R.string.strStatistics), 0, 30);
                textRenderer.drawText(game.toolbar.buttons[7].x, layoutShift+(game.toolbar.buttons[7].y), context.getResources().getString(R.string.strReplay), 0, 30);
            }
            else
            {
                textRenderer.drawText(game.toolbar.buttons[5].x, layoutShift+(game.toolbar.buttons[5].y), context.getResources().getString(R.string.str1Suits), 0, 30);
                textRenderer.drawText(game.toolbar.buttons[6].x, layoutShift+(game.toolbar.buttons[6].y), context.getResources().getString(R.string.str2Suits), 0, 30);
                textRenderer.drawText(game.toolbar.buttons[7].x, layoutShift+(game.toolbar.buttons[7].y), context.getResources().getString(R.string.str4Suits), 0, 30);
            }
        }
        else
        {
            // Classic mode labels the give-up and keep-going slots, which the button group places
            // instead of the toolbar.
            Slot giveUpSlot = buttonGroup.group.slots[buttonGroup.giveUpButton];
            textRenderer.drawText(giveUpSlot.x, giveUpSlot.y, context.getResources().getString(R.string.strGiveup), 0, 25);
            Slot keepGoingSlot = buttonGroup.group.slots[buttonGroup.keepGoingButton];
            textRenderer.drawText(keepGoingSlot.x, keepGoingSlot.y, context.getResources().getString(R.string.strKeepgoing), 0, 25);
        }
    }

    /**
     * Opening the chooser swaps mainArea for pickerArea, so handleChooserTouch gets the taps.
     * Closing it swaps them back.
     */
    public void toggleChooser()
    {
        pickerShown = !pickerShown;
        if(pickerShown)
        {
            buttonGroup.group.add(buttonGroup.pickerArea);
            buttonGroup.group.remove(buttonGroup.mainArea);
        }
        else
        {
            buttonGroup.group.remove(buttonGroup.pickerArea);
            buttonGroup.group.add(buttonGroup.mainArea);
        }
    }

    /**
     * The panel version of the dialog frame scales every offset by uiScale and is drawn wider,
     * with side edges at plus or minus 202 instead of 152.
     */
    public void drawPanel(float layoutShift)
    {
        spriteBatch.begin(AssetManager.uiTexture);
        // The banner y is fixed at 140 in portrait, but in landscape it adds layoutShift to 200 *
        // layoutScale.
        spriteBatch.draw(0, isPortrait?140:layoutScale*200+layoutShift, uiScale*1.7f, 1, AssetManager.titleBanner);
        spriteBatch.draw(0, layoutShift, uiScale*40, uiScale*30, AssetManager.checkmarkOff);
        spriteBatch.draw(0, layoutShift+(uiScale*-152), uiScale*40, 1, AssetManager.checkmarkOff);
        spriteBatch.draw(uiScale*-202, layoutShift, 1, uiScale*30, AssetManager.checkmarkOff);

        spriteBatch.draw(0, layoutShift+(uiScale*152), uiScale*40, 1, AssetManager.checkmarkOff);
        spriteBatch.draw(uiScale*202, layoutShift, 1, uiScale*30, AssetManager.checkmarkOff);
        spriteBatch.draw(uiScale*-202, layoutShift+(uiScale*-152), 1, 1, AssetManager.panelMarkC);
        spriteBatch.draw(uiScale*202, layoutShift+(uiScale*-152), -1, 1, AssetManager.panelMarkC);
        spriteBatch.draw(uiScale*-202, layoutShift+(uiScale*152), 1, -1, AssetManager.panelMarkC);
        spriteBatch.draw(uiScale*202, layoutShift+(uiScale*152), -1, -1, AssetManager.panelMarkC);
        spriteBatch.end();
    }

    /**
     * Derives every scale from the surface size and the dpi, then asks each layout owner to
     * rebuild its positions. displayWidth is the shorter side in 800-unit space, layoutScale is
     * that divided by 640, and boardScale is the card scale.
     */
    public void updateLayout(boolean portrait, float xdpi, float ydpi)
    {
        if (portrait)
        {
            camera.layoutPortrait();
            float portraitWidth = GlHolder.getWidth();
            float portraitHeight = GlHolder.getHeight();
            float portraitAspect = portraitHeight / portraitWidth;
            // For example, 1080 by 1920 has aspect 1.78, so displayWidth is 800 * 1080 / 1920 =
            // 450 and layoutScale is 450 / 640, about 0.70. boardScale starts at about 0.70 and
            // ends at (450 - 5) / 1020, about 0.436.
            if (portraitAspect < 1.4)
                displayWidth = 400.0f * portraitHeight / portraitWidth;
            else
                displayWidth = 800.0f * portraitWidth / portraitHeight;
            layoutScale = 800.0f * portraitWidth / portraitHeight / 640.0f;
            boardScale = displayWidth / 640.0f;
            if (portraitAspect < 1.4)
            {
                // Both sides share boardScale, so this holds whenever boardScale is positive and
                // the scale is always cut to 640/920 of itself.
                if (boardScale * 640.0f < boardScale * 920.0f)
                    boardScale = (boardScale * 640.0f) / 920.0f;
            } else
            {
                // As above, true for any positive boardScale, so the card scale becomes (640s - 5)
                // / 1020 for the starting scale s.
                if (boardScale * 640.0f - 5.0f < boardScale * 1020.0f)
                    boardScale = (boardScale * 640.0f - 5.0f) / 1020.0f;
            }
            // Ratio of the physical width to height (pixels over dpi), normalised by 0.59998
            // (about 0.6, a 3:5 aspect), so a screen matching that reference at 3:5 gives 1.0.
            float aspectFactor = portraitWidth / xdpi / (portraitHeight / ydpi) / 0.59998f;
            // backgroundScale never drops below 1.0; for example a ratio of 0.8 gives 1.0 and a ratio of
            // -1.3 gives 1.3, since the sign is dropped first.
            backgroundScale = (Math.abs(aspectFactor) >= 1.0f) ? Math.abs(aspectFactor) : 1.0f;
            // Keep the UI scale between 0.87 and 1.1
            uiScale = Math.abs(aspectFactor);
            if (uiScale >= 1.1f) uiScale = 1.1f;
            else if (uiScale <= 0.87f) uiScale = 0.87f;
            // bannerTarget.y, where the result banner settles, depends on classic mode, and only
            // this method sets it.
            if (bannerTarget != null) bannerTarget.y = (!game.classicMode ? -100.0f : -90.0f);
            // The button slots, game board, ranking list, options list and statistics list each
            // rebuild their positions for the new orientation.
            buttonGroup.layoutPortrait();
            game.layoutPortrait();
            rankingList.layoutPortrait();
            optionsMenu.layoutPortrait();
            statsList.layoutPortrait();
        } else
        {
            camera.layoutLandscape();
            float landscapeWidth = GlHolder.getWidth();
            float landscapeHeight = GlHolder.getHeight();
            float w2h = landscapeWidth / landscapeHeight;
            // For example, 1920 by 1080 gives w2h 1.78 and displayWidth 450. boardScale starts at
            // 450 / 653, about 0.689, and because w2h is above 1.6 it ends at (441 - 35) / 653,
            // about 0.622.
            if (w2h < 1.4)
                displayWidth = 400.0f * landscapeWidth / landscapeHeight;
            else
                displayWidth = 800.0f * landscapeHeight / landscapeWidth;
            layoutScale = 800.0f * landscapeHeight / landscapeWidth / 640.0f;
            boardScale = displayWidth / 653.0f;
            if (w2h < 1.4)
            {
                // Holds for any positive boardScale, so the card scale becomes (640s - 35) /
                // 746.2, which also subtracts a fixed 35-unit margin.
                if (boardScale * 640.0f < boardScale * 746.2f)
                    boardScale = (boardScale * 640.0f - 35.0f) / 746.2f;
            } else
            {
                if (boardScale * 640.0f - 35.0f < boardScale * 653.0f)
                {
                    if (w2h <= 1.6f)
                        boardScale = (boardScale * 640.0f - 35.0f) / 683.0f;
                    else
                        boardScale = (boardScale * 640.0f - 35.0f) / 653.0f;
                }
            }
            // Landscape swaps the sides: height over ydpi against width over xdpi. For example,
            // 1920 by 1080 at 400 dpi gives 0.5625 / 0.59998, about 0.94, so backgroundScale is
            // 1.0 and uiScale is 0.94.
            float aspectFactor = landscapeHeight / ydpi / (landscapeWidth / xdpi) / 0.59998f;
            backgroundScale = (Math.abs(aspectFactor) >= 1.0f) ? Math.abs(aspectFactor) : 1.0f;
            // Keep the UI scale between 0.87 and 1.1
            uiScale = Math.abs(aspectFactor);
            if (uiScale >= 1.1f) uiScale = 1.1f;
            else if (uiScale <= 0.87f) uiScale = 0.87f;
            if (bannerTarget != null) bannerTarget.y = (game.classicMode ? -5.0f : -15.0f) * layoutScale;
            buttonGroup.layoutLandscape();
            game.layoutLandscape();
            rankingList.layoutLandscape();
            optionsMenu.layoutLandscape();
            statsList.layoutLandscape();
        }
        // The static isPortrait takes the value of the portrait argument, and drawing code
        // elsewhere in this class branches on it.
        isPortrait = portrait;
        // faceDownShift is the distance between 80 - 74.75, scaled by boardScale, and anchor 6's
        // y. With boardScale 1 and anchor 6 at y 0 it is 5.25. pickCardAt subtracts it.
        faceDownShift = Math.abs(boardScale * 80.0f + boardScale * -74.75f - game.board.anchors[6].y);
        // Same base as faceDownShift but with a deeper offset of 299 units instead of 74.75, both
        // scaled by boardScale.
        faceUpShift = Math.abs(boardScale * 80.0f + boardScale * -299.0f - game.board.anchors[6].y);
    }

    public void drawResetConfirm()
    {
        // The landscape dialog is raised by 30 layout units; portrait keeps it centred.
        float dialogY = isPortrait ? 0.0f : -30.0f * layoutScale;
        drawPanel(dialogY);
        spriteBatch.begin(AssetManager.uiTexture);
        // Reset uses panel 0 with region 4, and cancel uses panel 1 with region 3.
        Slot positiveBtn = buttonGroup.group.slots[buttonGroup.resetStatsButton];
        spriteBatch.draw(positiveBtn.x, positiveBtn.y, uiScale * 0.75f, uiScale * 0.75f, AssetManager.panelRegions[0]);
        spriteBatch.draw(positiveBtn.x, positiveBtn.y, uiScale * 0.75f, uiScale * 0.75f, AssetManager.numberRegions[4]);
        Slot negativeBtn = buttonGroup.group.slots[buttonGroup.resetStatsCancelButton];
        spriteBatch.draw(negativeBtn.x, negativeBtn.y, uiScale * 0.75f, uiScale * 0.75f, AssetManager.panelRegions[1]);
        spriteBatch.draw(negativeBtn.x, negativeBtn.y, uiScale * 0.75f, uiScale * 0.75f, AssetManager.numberRegions[3]);
        spriteBatch.end();
        textRenderer.drawText(0.0f, dialogY - 85.5f * uiScale, context.getResources().getString(com.jaltebex.spidersolitaire.R.string.strwanttocleardata), 0, 25);
        // A resetLabel of -1 or less means no heading is chosen, so the bracketed label line is left
        // out.
        if (statsList.resetLabel > -1)
        {
            textBuilder.setLength(0);
            textBuilder.append("[ ");
            textBuilder.append(statsList.labels[statsList.resetLabel]);
            textBuilder.append(" ]");
            textRenderer.drawText(0.0f, dialogY - 25.5f * uiScale, textBuilder.toString(), 0, 25);
        }
    }

    /**
     * Refreshes derived player data from saveData: statistics labels, rating text and tier, the
     * profile title, orientationRequest, the experience goal and the options checks.
     */
    public void updateStatus()
    {
        Resources res = context.getResources();
        // All nine statistics slots are created if missing before labels load, so the reads below
        // and in drawStatistics can index them.
        for (int i = 0; i < 9; i++)
        {
            if (GameActivity.saveData.statistics[i] == null)
                GameActivity.saveData.statistics[i] = new PlayerStats();
            GameActivity.saveData.statistics[i].loadLabels(res);
        }
        if (game != null)
        {
            game.playerSide.rating = GameActivity.saveData.getRating();
            game.playerSide.ratingText = String.valueOf(GameActivity.saveData.getRating());
            // The tier uses the stored rating divided by 10. For example, 14500 gives 1450, which
            // ratingTier maps to 3.
            int levelFactor = GameActivity.saveData.getRating() / 10;
            game.playerSide.rankIndex = ratingTier(levelFactor);
            // The title reads W, wins, L, losses and a third figure in brackets, taken from labels
            // 2, 3 and 1 of statistics slot 3.
            game.playerSide.title = res.getString(com.jaltebex.spidersolitaire.R.string.W) + " " + GameActivity.saveData.statistics[3].labels[2] + " " + res.getString(com.jaltebex.spidersolitaire.R.string.L) + " " + GameActivity.saveData.statistics[3].labels[3] + "  (" + GameActivity.saveData.statistics[3].labels[1] + ")";
        }
        // orientationRequest is one more than the stored screen mode, so screen mode 0 maps to game 1.
        orientationRequest = GameActivity.saveData.screenMode + 1;
        expTarget = getExpTarget();
        updateMenuState();
    }

    public void drawStatistics()
    {
        drawBackground();
        float listOffsetY = -statsList.scroll + statsList.firstRowY;
        spriteBatch.begin(AssetManager.uiTexture);
        GlHolder.gl().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
        // 36 rows, 12 for each of the three game types, spaced 70 units apart and scrolled by scroll
        // and firstRowY.
        for (int idx = 0; idx < 4 * 9; idx++)
        {
            float rowY = listOffsetY + (70 * idx + 35);
            if (isPortrait)
            {
                // Rows outside the visible band are skipped; landscape limits scale with
                // layoutScale, portrait uses fixed plus or minus 400.
                if (rowY < -400.0f || rowY > 400.0f) continue;
            } else if (rowY < layoutScale * -320.0f || rowY > layoutScale * 320.0f) continue;
            spriteBatch.draw(0.0f, rowY, isPortrait ? layoutScale * 58.0f : 64.0f, 0.15f, AssetManager.checkmarkOn);
        }
        spriteBatch.end();
        GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        for (int idx = 0; idx < 4 * 9; idx++)
        {
            float buttonX = statsList.rows[idx].x;
            float rowY = listOffsetY + 70 * idx;
            if (isPortrait)
            {
                if (rowY < -400.0f || rowY > 400.0f) continue;
            } else if (rowY < layoutScale * -320.0f || rowY > layoutScale * 320.0f) continue;
            if (GameActivity.saveData.statistics[0] == null) continue;
            // Rows 0, 12 and 24 are headings with an arrow and a Reset label. The other rows show
            // a name on the left and a value on the right.
            if (idx == 0 || idx == 12 || idx == 24)
                spriteBatch.drawRotated(buttonX, rowY, 0.5f, 0.5f, 2, 90.0f, AssetManager.menuButton);
        }
        spriteBatch.end();
        for (int idx = 0; idx < 4 * 9; idx++)
        {
            float buttonX = statsList.rows[idx].x;
            float rowY = listOffsetY + (70 * idx);
            if (isPortrait)
            {
                if (rowY < -400.0f || rowY > 400.0f) continue;
            } else if (rowY < layoutScale * -320.0f || rowY > layoutScale * 320.0f) continue;
            if (GameActivity.saveData.statistics[0] != null)
            {
                if (idx == 0 || idx == 12 || idx == 24)
                {
                    textRenderer.drawText(0.0f, rowY, statsList.labels[idx], 0, 20);
                    textRenderer.drawText(buttonX - 30.0f, rowY, context.getResources().getString(com.jaltebex.spidersolitaire.R.string.strReset), 2, 17);
                } else
                {
                    textRenderer.drawText(isPortrait ? layoutScale * -270.0f : -300.0f, rowY, statsList.labels[idx], 1, 20);
                    // Rows 12 apart use the next statistics slot; for example idx 25 with
                    // matchSeedIndex 1 reads slot 2 + 3 = 5, label 1.
                    textRenderer.drawText(isPortrait ? layoutScale * 270.0f : 300.0f, rowY, GameActivity.saveData.statistics[idx / 12 + statsList.page * 3].labels[idx % 12], 2, 20);
                }
            }
        }
        drawButtons();
        // The heading names the page: 0 standard, 1 multiplayer, 2 the third variant.
        if (statsList.page == 0)
            textRenderer.drawText(isPortrait ? 0.0f : game.toolbar.buttons[4].x, isPortrait ? game.statusBar.barY : game.toolbar.buttons[4].y, context.getResources().getString(com.jaltebex.spidersolitaire.R.string.strStandard), 0, 22);
        if (statsList.page == 1)
            textRenderer.drawText(isPortrait ? 0.0f : game.toolbar.buttons[4].x, isPortrait ? game.statusBar.barY : game.toolbar.buttons[4].y, context.getResources().getString(com.jaltebex.spidersolitaire.R.string.strMultiPlay), 0, 22);
        if (statsList.page == 2)
            textRenderer.drawText(isPortrait ? 0.0f : game.toolbar.buttons[4].x, isPortrait ? game.statusBar.barY : game.toolbar.buttons[4].y, context.getResources().getString(com.jaltebex.spidersolitaire.R.string.strSpiderette), 0, 22);
        spriteBatch.begin(AssetManager.uiTexture);
        if (isPortrait)
        {
            // The arrows show where a page turn is possible. The left one is mirrored by a
            // negative x scale and hidden on page 0, and the right one is hidden on page 1.
            if (statsList.page != 0)
                spriteBatch.draw(layoutScale * -250.0f, game.statusBar.barY, -0.3f, 0.3f, AssetManager.medallion);
            if (statsList.page != 1)
                spriteBatch.draw(layoutScale * 250.0f, game.statusBar.barY, 0.3f, 0.3f, AssetManager.medallion);
        } else
        {
            if (statsList.page != 0)
                spriteBatch.draw(-360.0f, optionsMenu.bandCenterY, -0.45f, 0.45f, AssetManager.medallion);
            if (statsList.page != 1)
                spriteBatch.draw(360.0f, optionsMenu.bandCenterY, 0.45f, 0.45f, AssetManager.medallion);
        }
        spriteBatch.end();
        if (clearDataConfirmShown) drawResetConfirm();
    }

    /**
     * Copies the saved move list and counters from saveData.notation into game.history, the same
     * fields saveGameState writes.
     */
    public void loadSavedHistory()
    {
        if (game.history != null)
        {
            // The copy is capped at 1000 moves and stops early at the saved historyCount, so entries
            // past that index keep their old values.
            for (int idx = 0; idx < 1000; idx++)
            {
                if (idx >= GameActivity.saveData.notation.historyCount) break;
                game.history.srcTable[idx] = GameActivity.saveData.notation.srcTable[idx];
                game.history.srcIndex[idx] = GameActivity.saveData.notation.srcIndex[idx];
                game.history.dragDrop[idx] = GameActivity.saveData.notation.dragDrop[idx];
                game.history.dropColumn[idx] = GameActivity.saveData.notation.dropColumn[idx];
            }
            game.history.variant = GameActivity.saveData.notation.variant;
            game.history.dealType = GameActivity.saveData.notation.dealType;
            game.history.suitCount = GameActivity.saveData.notation.suitCount;
            game.history.undoCount = GameActivity.saveData.notation.undoCount;
            game.history.seed = GameActivity.saveData.notation.seed;
            game.history.historyCount = GameActivity.saveData.notation.historyCount;
            game.history.time = GameActivity.saveData.notation.time;
            game.history.moveCount = GameActivity.saveData.notation.moveCount;
            game.history.elapsedSeconds = GameActivity.saveData.notation.elapsedSeconds;
            game.history.bonusScore = GameActivity.saveData.notation.bonusScore;
            game.history.completedSuits = GameActivity.saveData.notation.completedSuits;
        }
    }

    /**
     * The same alpha goes into all four colour channels, which under the premultiplied blend fades
     * the banner and the text together.
     */
    public void drawMessage()
    {
        GlHolder.gl().glColor4f(messageBox.alpha, messageBox.alpha, messageBox.alpha, messageBox.alpha);
        spriteBatch.begin(AssetManager.uiTexture);
        spriteBatch.draw(0, messageBox.drawY, messageBox.bannerScale, 1.0f, AssetManager.titleBanner);
        spriteBatch.end();
        textRenderer.drawText(0, messageBox.drawY, messageBox.text, 0, messageBox.textSize);
    }

    /**
     * Advances the result timeline while animating: the banner slides in to x 0, stars pop after
     * 0.4 s, the details and the banner's rise start at 2 s, and the experience gauge moves from
     * 2.7 s. The pulse runs every frame, animating or not.
     */
    public void updateAnimation(float frameTime)
    {
        if (animating)
        {
            elapsedTime += frameTime;
            if (elapsedTime > 0.1f)
            {
                // Closes 15 times frameTime of the gap to 0 each frame. At 60 fps that is a
                // quarter of the distance, so -500 becomes -375 after one frame.
                centerX += (0.0f - centerX) * frameTime * 15.0f;
                if (Math.abs(centerX) < 1.0f && elapsedTime > 0.4f)
                {
                    animateEarnedStars(frameTime, elapsedTime, 0.4f);
                    // Once resultDetailsShown is set it is never cleared here, so later frames keep easing
                    // centerY toward bannerTarget.y.
                    if (elapsedTime > 2.0f) resultDetailsShown = true;
                }
                if (resultDetailsShown)
                {
                    centerY += (bannerTarget.y - centerY) * frameTime * 7.0f;
                    if (elapsedTime > 2.7f)
                    {
                        if (!leveledUp)
                        {
                            // Without a level-up, the gauge eases toward the stored experience by
                            // 2 times frameTime of the gap.
                            shownExp += (GameActivity.saveData.playerExp - shownExp) * frameTime * 2.0f;
                        } else if (!xpBarWrapped)
                        {
                            // With a level-up, it first fills at 20 units per second until the bar
                            // is full, then wraps: shownLevel rises and the count restarts from 0
                            // against newExpTarget.
                            if (expBarFill <= 1.0f) shownExp += 20.0f * frameTime;
                            if (expBarFill >= 1.0f)
                            {
                                shownLevel++;
                                xpBarWrapped = true;
                                shownExp = 0.0f;
                                expBarFill = 0.0f;
                            }
                        } else
                            shownExp += (GameActivity.saveData.playerExp - shownExp) * frameTime * 2.0f;
                        // The progress ratio is measured against oldExpTarget before the fling and
                        // against newExpTarget after it.
                        if (!xpBarWrapped) expBarFill = shownExp / oldExpTarget;
                        else
                            expBarFill = shownExp / newExpTarget;
                    }
                }
            }
            for (int h = 0; h < 3; h++)
            {
                // Bursts and trails step with deltaTime. Both callers pass deltaTime as frameTime,
                // so the two clocks match.
                starBursts[h].update(deltaTime);
                bannerTrails[h].step(deltaTime);
                // Trail origins follow the banner each frame, 90 units apart.
                for (int p = 0; p < 16; p++)
                    bannerTrails[h].particles[p].setOrigin(centerX + (h - 1.5f) * 90.0f, centerY);
            }
        }
        updatePulse(frameTime);
    }

	/**
	 * Draws one of five tutorial pages, chosen by tutorialPage from 0 to 4. Any other value draws
	 * no page body, but the counter line and arrows below still appear.
	 */
	public void drawTutorial()
	{
		drawGameBoard();
		int page = tutorialPage;
		if (page == 0)
		{
			spriteBatch.begin(AssetManager.uiTexture);
			GlHolder.gl().glColor4f(0.7f, 0.7f, 0.7f, 0.7f);
			// Page 0 lays a 0.7 grey layer over the board before its four lines of text.
			spriteBatch.draw(0.0f, 0.0f, isPortrait?64.0f * layoutScale:80.0f, isPortrait?80.0f:64.0f * layoutScale, AssetManager.checkmarkOn);
			spriteBatch.end();
			GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);			
			
			this.textRenderer.drawText(0.0f, isPortrait?-50.0f:-120.0f * layoutScale, this.activity.getResources().getString(R.string.strtu1), 0, 25);
			this.textRenderer.drawText(0.0f, (isPortrait?-50.0f:-120.0f * layoutScale) + 40.0f, this.activity.getResources().getString(R.string.strtu2), 0, 25);
			this.textRenderer.drawText(0.0f, (isPortrait?-50.0f:-120.0f * layoutScale) + 80.0f, this.activity.getResources().getString(R.string.strtu3), 0, 25);
			this.textRenderer.drawText(0.0f, (isPortrait?-50.0f:-120.0f * layoutScale) + 180.0f, this.activity.getResources().getString(R.string.strtu4), 0, 30);
		}
		else if (page == 1)
		{
			spriteBatch.begin(AssetManager.uiTexture);
			GlHolder.gl().glColor4f(0.2f, 0.2f, 0.2f, 0.2f);
			spriteBatch.draw(0.0f, 0.0f, isPortrait?64.0f * layoutScale:80.0f, isPortrait?80.0f:64.0f * layoutScale, AssetManager.checkmarkOn);
			spriteBatch.end();
			// Page 1 labels anchor 0 with C and the gap between anchors 5 and 6 with B, both in
			// green, and anchor 11 with A in red.
			GlHolder.gl().glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
			this.textRenderer.drawText(this.game.board.anchors[0].x, this.game.board.anchors[0].y, "C", 0, 35);
			this.textRenderer.drawText((this.game.board.anchors[5].x+this.game.board.anchors[6].x)*0.5f, this.game.board.anchors[5].y+10.0f, "B", 0, 35);
			GlHolder.gl().glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
			this.textRenderer.drawText(this.game.board.anchors[11].x, this.game.board.anchors[11].y, "A", 0, 35);
			GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

			this.textRenderer.drawText(0.0f, isPortrait?-50.0f:-50.0f * layoutScale, this.activity.getResources().getString(R.string.strtu5), 0, 25);
			this.textRenderer.drawText(0.0f, (isPortrait?-50.0f:-50.0f * layoutScale)+40.0f, this.activity.getResources().getString(R.string.strtu6), 0, 25);
			this.textRenderer.drawText(0.0f, (isPortrait?-50.0f:-50.0f * layoutScale)+80.0f, this.activity.getResources().getString(R.string.strtu7), 0, 25);
		}
		else if (page == 2)
		{
			// Page 2 draws a card back again on anchor 0, above the board.
			this.spriteBatch.begin(AssetManager.cardsTexture);
			this.spriteBatch.draw(this.game.board.anchors[0].x, this.game.board.anchors[0].y, BoardView.boardScale * 1.12f, BoardView.boardScale * 1.07f, AssetManager.cardBackRegions[GameActivity.saveData.cardBack]);
			spriteBatch.end();
			GlHolder.gl().glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
			this.textRenderer.drawText((this.game.board.anchors[5].x+this.game.board.anchors[6].x)*0.5f, this.game.board.anchors[5].y, "B", 0, 35);
			GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			this.textRenderer.drawText(-120.0f, isPortrait?-100.0f:-100.0f * layoutScale, this.activity.getResources().getString(R.string.strtu8), 1, 23);
			this.textRenderer.drawText(-120.0f, (isPortrait?-100.0f:-100.0f * layoutScale)+40.0f, this.activity.getResources().getString(R.string.strtu9), 1, 23);
			this.textRenderer.drawText(-120.0f, (isPortrait?-100.0f:-100.0f * layoutScale)+80.0f, this.activity.getResources().getString(R.string.strtu10), 1, 23);
			this.textRenderer.drawText(-120.0f, (isPortrait?-100.0f:-100.0f * layoutScale)+150.0f, this.activity.getResources().getString(R.string.strtu11), 1, 23);
			this.textRenderer.drawText(-120.0f, (isPortrait?-100.0f:-100.0f * layoutScale)+190.0f, this.activity.getResources().getString(R.string.strtu12), 1, 23);
		}
		else if (page == 3)
		{
			this.textRenderer.drawText(-120.0f, isPortrait?-100.0f:-100.0f * layoutScale, this.activity.getResources().getString(R.string.strtu14), 1, 23);
			this.textRenderer.drawText(-120.0f, (isPortrait?-100.0f:-100.0f * layoutScale)+40.0f, this.activity.getResources().getString(R.string.strtu15), 1, 23);
		}		
		else if (page == 4)
		{
			this.spriteBatch.begin(AssetManager.uiTexture);
			// Page 4 puts a check mark beside toolbar button 5's row and blinks a highlight on
			// button 2.
			this.spriteBatch.draw(-90.0f, this.game.toolbar.buttons[5].y-10.0f + (isPortrait?0.0f:-30.0f * layoutScale), 0.8f, 0.8f, AssetManager.numberRegions[4]);
			// Blink: drawn during the second half of each time unit
			if (this.animPhase-(int)this.animPhase > 0.5f) {
				this.spriteBatch.draw(this.game.toolbar.buttons[2].x, this.game.toolbar.buttons[2].y, 0.65f, 0.65f, AssetManager.panelRegions[0]);
			}
			this.spriteBatch.draw(0.0f, 170.0f, 1.5f, 1.0f, AssetManager.titleBanner);
			this.spriteBatch.end();
			
			this.textRenderer.drawText(0.0f, 170.0f, this.activity.getResources().getString(R.string.strtu19), 0, 23);			
		}	
		// The shared buffer is cleared and refilled on every call, so the page counter does not
		// build a new string each frame. tutorialPage 0 shows "1 / 5" and 4 shows "5 / 5".
		this.textBuilder.setLength(0);
		this.textBuilder.append((this.tutorialPage + 1));
		this.textBuilder.append(" / 5");
		this.textRenderer.drawText(0.0f, (isPortrait?250.0f:250.0f * layoutScale), this.textBuilder.toString(), 0, 23);
		// The arrow medallions appear only on pages 0 to 3. The back arrow needs tutorialPage
		// above 0, so the first page has only the forward arrow and the last page has none.
		if (this.tutorialPage < 4)
		{
			this.spriteBatch.begin(AssetManager.uiTexture);
			if (this.tutorialPage > 0) {
				this.spriteBatch.draw(isPortrait?-200.0f * layoutScale:-300.0f, isPortrait?250.0f:100.0f * layoutScale, -0.8f, 0.8f, AssetManager.medallion);
			}
			this.spriteBatch.draw(isPortrait?200.0f * layoutScale:300.0f, isPortrait?250.0f:100.0f * layoutScale, 0.8f, 0.8f, AssetManager.medallion);
			this.spriteBatch.end();
		}
	}
	
	/**
	 * Each call flips menuDialogOpen. Switching on changes the router's events only in classic mode.
	 * Switching off always removes the secondary and tertiary events and adds the primary one.
	 */
	public void toggleGameMenu()
	{
		menuDialogOpen = !menuDialogOpen;
		if (menuDialogOpen)
		{		
			if (game.classicMode) {
				buttonGroup.group.remove(buttonGroup.mainArea);
				buttonGroup.group.add(buttonGroup.giveUpButton);
				buttonGroup.group.add(buttonGroup.keepGoingButton);
			}
		}
		else
		{
			buttonGroup.group.remove(buttonGroup.giveUpButton);			
			buttonGroup.group.remove(buttonGroup.keepGoingButton);
			buttonGroup.group.add(buttonGroup.mainArea);
		}
	}

	/**
	 * Dims the screen, draws the panel and the confirm and cancel buttons, then two lines of text
	 * 50 units apart.
	 */
	public void drawUpdateNotice()
	{
		float dialogY = (isPortrait?0.0f:-30.0f * layoutScale);
		this.spriteBatch.begin(AssetManager.uiTexture);
		GlHolder.gl().glColor4f(0.7f, 0.7f, 0.7f, 0.7f);
		this.spriteBatch.draw(0.0f, 0.0f, isPortrait?64.0f * layoutScale:80.0f, isPortrait?80.0f:64.0f * layoutScale, AssetManager.checkmarkOn);
		this.spriteBatch.end();
		GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		drawPanel(dialogY);
		
		Slot slot = buttonGroup.group.slots[buttonGroup.updateButton];
		this.spriteBatch.draw(slot.x, slot.y , uiScale * 0.75f, uiScale * 0.75f, AssetManager.panelRegions[0]);
		this.spriteBatch.draw(slot.x, slot.y , uiScale * 0.75f, uiScale * 0.75f, AssetManager.numberRegions[4]);
		this.spriteBatch.end();
		slot = buttonGroup.group.slots[buttonGroup.updateCancelButton];
		this.spriteBatch.draw(slot.x, slot.y , uiScale * 0.75f, uiScale * 0.75f, AssetManager.panelRegions[1]);
		this.spriteBatch.draw(slot.x, slot.y , uiScale * 0.75f, uiScale * 0.75f, AssetManager.numberRegions[3]);
		this.spriteBatch.end();
		this.textRenderer.drawText(0.0f, uiScale * -75.5f + dialogY, this.activity.getResources().getString(R.string.strUpdate1), 0, 22);
		this.textRenderer.drawText(0.0f, uiScale * -25.5f + dialogY, this.activity.getResources().getString(R.string.strUpdate2), 0, 22);
	}

    public void drawEndGameConfirm()
    {    	
    	float dialogY = (isPortrait?0.0f:-30.0f * layoutScale);
		drawPanel(dialogY);
    	this.spriteBatch.begin(AssetManager.uiTexture); 
    	
    	Slot slot = buttonGroup.group.slots[buttonGroup.newGameButton];
		this.spriteBatch.draw(slot.x, slot.y , uiScale * 0.75f, uiScale * 0.75f, AssetManager.panelRegions[0]);
		this.spriteBatch.draw(slot.x, slot.y , uiScale * 0.75f, uiScale * 0.75f, AssetManager.numberRegions[4]);
		slot = buttonGroup.group.slots[buttonGroup.newGameCancelButton];
		this.spriteBatch.draw(slot.x, slot.y , uiScale * 0.75f, uiScale * 0.75f, AssetManager.panelRegions[1]);
		this.spriteBatch.draw(slot.x, slot.y , uiScale * 0.75f, uiScale * 0.75f, AssetManager.numberRegions[3]);
		
		this.spriteBatch.end();    	
    	this.textRenderer.drawText(0.0f, uiScale * -55.5f + dialogY, this.activity.getResources().getString(R.string.strWanttoEndGame1), 0, 25);
    }

	/**
	 * Works out the rating loss for leaving a match: the rating step for the player's level times
	 * the expected-score weight against the opponent, at least 10. It stores the value in
	 * minusRating and requests a save; handleResult later clears minusRating.
	 */
	public void setQuitPenalty()
	{
		int rating = GameActivity.saveData.getRating();
		float lossWeight = CountryIndex.getExpectedScore(this.game.opponentSide.rating, rating);
		int penalty = (int) (CountryIndex.getRatingStep(GameActivity.saveData.getRating() / 10) * lossWeight);
		if (penalty < 10)
		{
			penalty = 10;
		}
		GameActivity.saveData.minusRating = penalty;
		this.saveRequested = true;
		// rating / 10 is integer division, so ratings 0 to 9 share one value, 10 to 19 share
		// the next, and so on.
		this.game.opponentSide.rankIndex = ratingTier(this.game.opponentSide.rating / 10);
	}
	
	/**
	 * Resets the rival's tick state (roundTime, tickInterval, tickTimer, roundTicks). The score
	 * queue's flags are cleared before startMatchDeal runs.
	 */
	public void resetGameState()
	{
		this.searchingOpponent = false;
		this.roundTime = 0.0f;
		this.tickInterval = 2.0f;
		this.tickTimer = 0.0f;
		this.roundTicks = 0.0f;
		this.directResult = false;
		
		this.scoreQueue.clearFlags();
		this.startMatchDeal();
	}
			
	/**
	 * A fresh game restores the saved game when saveData.notation.historyCount is 0 or more. Otherwise it starts a
	 * random stage in the range 0 to stageNum - 1, and stageNum must be positive for nextInt. A
	 * replay stores the given seed on the model before applying it.
	 */
	public void startGame(boolean isMatch, int seed)
	{
		if (!isMatch)
		{
			this.changeState(1);
			// A historyCount of -1 marks that no game is saved, so a random stage is dealt without
			// shuffle.
			if (GameActivity.saveData.notation.historyCount > -1)
			{
				this.restoreSavedGame();
			}
			else
			{
				this.dealGame(isMatch, GameActivity.random.nextInt(GameActivity.stageNum), false);
			}			
		}
		else
		{
			this.changeState(2);
			this.game.seed = seed;
			// Match deals always shuffle.
			this.dealGame(isMatch, seed, true);
			// In an online match (GameFlags.onlineMatch), the deal starts with rivalTargetScore set to 1100.
			if (GameFlags.onlineMatch)
				this.rivalTargetScore = 1100;
		}
	}
	
	/**
	 * The two arrays are read as pairs by index: opponentNames[i] goes with opponentCountries[i]. Names and
	 * scores may repeat.
	 */
	public void initPlayerNames()
	{
		this.opponentNames = new String[] { "Asteris", "UltimateTum1023", "DesertEagle5503", "Aldortle09234", "Sakuranbo77", "Hypnotic3922", "sypngtic282", "HeadShot78212", "sypngtic282", "BleatingRumble8201", "SecretWeapon323", "SuperHobit0039", "SwipeBrick", "Quick58212", "LopingCentaury282", "CBon18823", "QO98023", "stanc3028", "Dynimic7738", "Dandy76395", "Blockweight33745", "ForeverFuo", "CoinDozer583", "BlockFlamingo6683", "SingSing67530", "www39233", "Yokohama11754", "Suezcanal", "authority863", "Bulgari88457", "Hommemoe66744", "Horseqiee9938", "Iceman", "Sypngticm673", "BlackHorse4433", "Linkpin3525", "Pumkinmark", "Gamjaya53", "Pumpumuku", "Rockupi700312", "Hypnotic11003", "Alerttufu27163", "SuperAleola", "JHeodfe", "Chiropractic586", "BoBos686963", "PlayRodiy98990", "SymponySkill", "MedalofHonor78823", "BakeSnack51039", "Guilty", "DrLee", "nougat", "eiadsje", "cvdfkemdfdfdfw", "hardening", "SELinux", "Amandasol", "supermoon3029134", "lostark03921", "Bootover", "friendspop87954", "Familypop", "overwatch09524", "mostepicsaga", "worldcg078728", "epicover72983", "alttapony", "Repeatrophy", "Earthquake44031", "trello5959", "heattheroad79", "owener", "netquo", "entrophy66659", "Dedicated23211", "molumn", "oogling", "sodofmelody", "transact1797", "eaeuwjw", "partbieae5", "iocontidesa2", "cadaza32", "Champingo382", "rououaw27", "euywuec", "alleow9932", "tqoewppo", "InViliy22", "nutronqew", "googleusers53532", "enarwiqi", "Xoen591", "poranto", "eGriQLa", "ruapower", "iubberblast480", "ewerwer", "Pinecone703", "consalard532", "eenorideng15", "secnsencnd", "Sudano483" };
		this.opponentCountries = new int[] { 222, 94, 97, 193, 104, 172, 172, 80, 66, 104, 192, 168, 117, 173, 200, 76, 172, 102, 76, 76, 193, 104, 38, 139, 168, 104, 104, 76, 200, 76, 76, 95, 173, 173, 207, 98, 205, 167, 192, 222, 222, 98, 102, 165, 212, 222, 31, 125, 31, 193, 222, 94, 97, 193, 104, 172, 172, 80, 66, 104, 192, 168, 117, 173, 200, 76, 172, 102, 76, 76, 193, 104, 38, 139, 168, 104, 104, 76, 200, 76, 76, 95, 173, 173, 207, 98, 205, 167, 192, 222, 222, 98, 222, 102, 165, 212, 222, 31, 125, 31, 193, 193, 193, 222 };
	}
	
	/**
	 * Resets the result banner's pulse to scale 1, growing.
	 */
	public void resetPulse()
	{
		this.pulseScale = 1f;
		this.pulseShrinking = false;
	}
		
	/**
	 * Rebuilds every options check from saveData, so drawOptions shows the stored settings.
	 */
	public void updateMenuState()
	{
		if (this.optionsMenu == null)
		{
			return;
		}
		// Clear every option highlight
		for (int i = 0; i < 25; i++)
		{
			optionsMenu.slots[i].checked = false;
		}
		
		// Slots 0-2: game mode
		for (int i = 0; i <= 2; i++)
		{
			// Game modes -1, 0 and 1 check slots 0, 1 and 2, so mode 0 checks slot 1.
			optionsMenu.slots[i].checked = (i == (GameActivity.saveData.gameMode + 1));
		}
		
		// Slots 3-6: suit count
		if (GameActivity.saveData.suits == 0x0)
		{
			optionsMenu.slots[3].checked = true;
		}
		else if (GameActivity.saveData.suits == 0x1)
		{
			optionsMenu.slots[4].checked = true;
		}
		else if (GameActivity.saveData.suits == 0x2)
		{
			optionsMenu.slots[5].checked = true;
		}
		else
		{
			optionsMenu.slots[6].checked = true;
		}
		
		// Slots 7-10: screen mode
		for (int i = 7; i <= 10; i++)
		{
			// Screen modes 0 to 2 check slots 8 to 10. Slot 7 stays unchecked for any mode that is
			// 0 or more.
			optionsMenu.slots[i].checked = (i == (GameActivity.saveData.screenMode + 8));
		}
		
		// Slots 12-13: handedness
		if (GameActivity.saveData.rightHanded == false)
		{
			optionsMenu.slots[12].checked = true;
		}
		else
		{
			optionsMenu.slots[13].checked = true;
		}
		
		if (GameActivity.saveData.effectSound)
		{
			optionsMenu.slots[19].checked = true;
		}
		
		// Music option also starts or pauses the background track
		if (GameActivity.saveData.music)
		{
			optionsMenu.slots[20].checked = true;
			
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

    /**
     * Resets the statistics of the given mode; negative modes are ignored.
     */
    public void resetStats(int gameType) {
        if (gameType <= -1) return;
        // gameType must index statistics. A value at or above its length throws
        // ArrayIndexOutOfBoundsException.
        PlayerStats s = GameActivity.saveData.statistics[gameType];
        s.wins = 0;
        s.losses = 0;
        s.draws = 0;
        s.gamesPlayed = 0;
        s.scoreRecord = 0;
        s.totalTime = 0L;
        s.minimalMove = 0;
        s.bestTime = 0L;
        s.totalScore = 0L;
        s.totalMove = 0;
        s.totalCompletion = 0L;
        s.totalUndoCnt = 0;
        s.winRate = 0.0F;
        s.streak = 0;
        s.winStreakRecord = 0;
        s.streak = 0;
    }

    public void chooseApps() {
        appLabels = new String[6];
        appPackages = new String[6];

        appLabels[0] = context.getResources().getString(R.string.str_app1);
        appPackages[0] = "com.jaltebex.solitaire";

        appLabels[1] = context.getResources().getString(R.string.str_app2);
        appPackages[1] = "com.jaltebex.spidersolitaire";

        appLabels[2] = context.getResources().getString(R.string.str_app3);
        appPackages[2] = "com.jaltebex.freecell";

        appLabels[3] = context.getResources().getString(R.string.str_app4);
        appPackages[3] = "com.jaltebex.projecto";

        appLabels[4] = context.getResources().getString(R.string.str_app5);
        appPackages[4] = "com.jaltebex.blockpuzzleultimate";

        appLabels[5] = context.getResources().getString(R.string.str_app6);
        appPackages[5] = "com.jaltebex.sweetcookiesaga";

        // nextInt(6) gives 0 to 5, and 1 and 3 are folded into 0. Index 0 comes up half the time,
        // and 2, 4 and 5 one time in six each.
        promoAppIndex = GameActivity.random.nextInt(6);
        if (promoAppIndex == 1)
            promoAppIndex = 0;
        else if (promoAppIndex == 3)
            promoAppIndex = 0;
    }

    /**
     * Only resultKind 0, a win, starts the effect on the left at -500. Every other type starts on
     * the right at +500. The three trail groups are spread 90 apart around centerX, at offsets
     * -135, -45 and +45.
     */
    public void startResultAnimation() {
        if (resultKind == 0) {
            centerX = -500.0f;
        } else if (resultKind == 1) {
            centerX = 500.0f;
        } else {
            centerX = 500.0f;
        }

        resultDetailsShown = false;
        starsSettled = false;
        xpBarWrapped = false;
        centerY = 0.0f;
        elapsedTime = 0.0f;
        // Stars restart small (0.7) and dim (0.3). starAnimating is left as it was.
        for (int i = 0; i < 3; i++) {
            starScales[i] = 0.7f;
            starShades[i] = 0.3f;
            starPopped[i] = false;
            for (int j = 0; j < 16; j++) {
                bannerTrails[i].particles[j].setOrigin(centerX + (i - 1.5f) * 90.0f, centerY);
                bannerTrails[i].particles[j].respawn();
            }
        }

        expBarFill = shownExp / oldExpTarget;
        // Setting animating starts updateAnimation's timeline.
        animating = true;
    }

    /**
     * Builds the clock labels once: 7 becomes "07" and 42 stays "42". It returns early without a
     * text renderer and does nothing when the labels already exist.
     */
    public void initNumberLabels() {
        if (textRenderer == null) {
            return;
        }
        if (digitLabels == null) {
            digitLabels = new String[60];

            for (int i = 0; i < 60; i++) {
                if (i < 10) {
                    digitLabels[i] = "0" + i;
                } else {
                    digitLabels[i] = Integer.toString(i);
                }

                // Each label, and each number from 0 to 99 after it, is drawn once here at
                // coordinates outside the plus or minus 400 board range.
                textRenderer.drawText(0.0f, -500.0f, digitLabels[i], 0, 20);
            }

            for (int i = 0; i < 100; i++) {
                textRenderer.drawText(-500.0f, -500.0f, Integer.toString(i), 0, 20);
            }
        }
    }

    /**
     * Starts a new single game of the given deal type and suit count. With abandoned set, the
     * current game first counts as a loss: the type mapping is the same as the restart button's,
     * with variant 0 at other suit counts giving type 2. The loss is then logged and a save is
     * requested.
     */
    public void startNewGame(int dealType, boolean abandoned, int suits) {
        if (abandoned) {
            int gameType;
            if (game.variant == 0) {
                int suitCount = game.suitCount;
                if (suitCount != 1) {
                    if (suitCount == 2) {
                        gameType = 1;
                    } else {
                        gameType = 2;
                    }
                } else {
                    gameType = 0;
                }
            } else if (game.variant == 1) {
                int suitCount = game.suitCount;
                if (suitCount == 1) {
                    gameType = 6;
                } else if (suitCount == 2) {
                    gameType = 7;
                } else {
                    gameType = 8;
                }
            } else {
                gameType = 0;
            }

            recordResult(gameType, 1);
            updateStatus();
            if (game.moveCount > 35 && gameMode == 1) {
                if (game.dealType == 0) {
                    if (GameActivity.analytics != null) {
                        textBuilder.setLength(0);
                        textBuilder.append("Gamemode");
                        textBuilder.append(game.variant);
                        textBuilder.append("_Suits");
                        textBuilder.append(game.suitCount);
                        textBuilder.append("_LOSE");

                        GameActivity.logEvent("RandomDeal", textBuilder.toString(), game.seed);
                    }
                } else if (game.dealType == 1 && GameActivity.analytics != null) {
                    textBuilder.setLength(0);
                    textBuilder.append("Gamemode");
                    textBuilder.append(game.variant);
                    textBuilder.append("_Suits");
                    textBuilder.append(game.suitCount);
                    textBuilder.append("_LOSE");
                    GameActivity.logEvent("WinningDeal", textBuilder.toString(), game.seed);
                }
            }

            saveRequested = true;
        }

        game.dealType = dealType;
        game.suitCount = suits;
        adLoading = false;
        if (dealType == 0) {
            Random random = GameActivity.random;
            // nextInt(100) + 1 runs from 1 to 100, so values of 30 and up (71 in 100) pick a seed
            // from the table for the suit count. The other 29 deal a random stage.
            if (random.nextInt(100) + 1 >= 30) {
                // Suit counts other than 1, 2 and 4 deal nothing in this branch.
                if (suits == 1) {
                    dealGame(false, randomOneSuitSeed(), true);
                } else if (suits == 2) {
                    dealGame(false, randomTwoSuitSeed(), true);
                } else if (suits == 4) {
                    dealGame(false, randomFourSuitSeed(), true);
                }
            } else {
                dealGame(false, random.nextInt(GameActivity.stageNum), true);
            }
        } else if (dealType == 1) {
            if (suits == 1) {
                dealGame(false, randomOneSuitSeed(), true);
            } else if (suits == 2) {
                dealGame(false, randomTwoSuitSeed(), true);
            } else if (suits == 4) {
                dealGame(false, randomFourSuitSeed(), true);
            }
        }

        // State 1 is entered even when no deal was made above.
        changeState(1);
    }

    /**
     * Shows or hides the exit dialog, swapping mainArea for the exit, cancel and promo slots. The
     * click sound plays either way.
     */
    public void togglePowerOffDialog() {
        if (GameActivity.saveData.effectSound)
            AssetManager.clickSound.play(0.35f);

        quitDialogShown = !quitDialogShown;
        if (quitDialogShown) {
            buttonGroup.group.remove(buttonGroup.mainArea);
            buttonGroup.group.add(buttonGroup.exitButton);
            buttonGroup.group.add(buttonGroup.exitCancelButton);
            buttonGroup.group.add(buttonGroup.promoButton);
        } else {
            buttonGroup.group.remove(buttonGroup.exitButton);
            buttonGroup.group.remove(buttonGroup.exitCancelButton);
            buttonGroup.group.remove(buttonGroup.promoButton);
            buttonGroup.group.add(buttonGroup.mainArea);
        }
    }

    /**
     * Restarts one star's pop at full brightness and scale 0.8, with the burst not yet fired.
     * animateReplayedStars then grows it past 0.95, fires the burst and shrinks it back.
     */
    public void replayStar(int index) {
        starShades[index] = 1.0F;
        starScales[index] = 0.8F;
        starPopped[index] = false;
        starAnimating[index] = true;
    }

    /**
     * Each flagged slot grows by 1.9 per second until it passes 0.95. It then fires its burst once
     * and shrinks back to 0.8, where the flag is cleared. When slot 2 settles, starsSettled is set.
     */
    public void animateReplayedStars(float delta) {
        for (int i = 0; i < 3; i++) {
            if (!starAnimating[i]) {
                continue;
            }
            if (!starPopped[i]) {
                if (starScales[i] <= 0.95F) {
                    // At 1.9 per second, a star grows from 0.8 past 0.95 in about 0.08 s.
                    starScales[i] += 1.9F * delta;
                    continue;
                }

                // The burst positions match where drawResultOverlay draws each star in both
                // orientations.
                float burstY = -230.0f;
                float burstX = 0.0f;
                if (i == 0) {
                    burstX = centerX - 200.0f * layoutScale;
                    if (!isPortrait) {
                        burstY = layoutScale * -220.0f + 20.0f;
                    }
                } else if (i == 1) {
                    burstX = centerX;
                    burstY = isPortrait ? -250.0f : layoutScale * -220.0f;
                } else if (i == 2) {
                    burstX = centerX + 220.0f * layoutScale;
                    if (!isPortrait) {
                        burstY = layoutScale * -200.0f + 20.0f;
                    }
                } else {
                    burstY = 0.0f;
                }
                if (GameActivity.saveData.effectSound)
                    AssetManager.starSound.play(0.5f);
                starBursts[i].burstRandom(burstX, burstY);
                starPopped[i] = true;
                continue;
            }
            if (starScales[i] <= 0.8F) {
                starScales[i] = 0.8F;
                if (i == 2)
                    starsSettled = true;
                starAnimating[i] = false;
                continue;
            }
            starScales[i] -= 1.9F * delta;
        }
    }

    /**
     * Ends the match when the player's clock drops below 0.1, with result 4 comparing scores.
     * gameMode 4 means the result screen is already up, so this fires once.
     */
    public void checkTimeUp() {
        if (game.playerSide.time < 0.1F && gameMode != 4) {
            handleResult(4);
        }
    }

    /**
     * Slot i starts only after progress, minus the offset, passes (i + 1) * 0.4, and only while i
     * is below starCount. For example, with a combo of 2 only slots 0 and 1 ever animate. Flags
     * are not cleared here, unlike animateReplayedStars.
     */
    public void animateEarnedStars(float delta, float elapsed, float delay) {
        float shown = elapsed - delay;

        for (int i = 0; i < 3; i++) {
            // With a delay of 0.4, star 0 starts at 0.8 s of elapsed time, star 1 at 1.2 s and
            // star 2 at 1.6 s.
            if (i >= starCount || !(shown > (i + 1) * 0.4f)) {
                continue;
            }

            if (!starPopped[i]) {
                if (starScales[i] <= 0.95F) {
                    starScales[i] += 1.9F * delta;
                    continue;
                }

                float burstY = -230.0f;
                float burstX = 0.0f;
                if (i == 0) {
                    burstX = centerX - 200.0f * layoutScale;
                    if (!isPortrait) {
                        burstY = layoutScale * -220.0f + 20.0f;
                    }
                } else if (i == 1) {
                    burstX = centerX;
                    burstY = isPortrait ? -250.0f : layoutScale * -220.0f;
                } else if (i == 2) {
                    burstX = centerX + 220.0f * layoutScale;
                    if (!isPortrait) {
                        burstY = layoutScale * -200.0f + 20.0f;
                    }
                } else {
                    burstY = 0.0f;
                }

                if (GameActivity.saveData.effectSound)
                    AssetManager.starSound.play(0.5f);
                starBursts[i].burstRandom(burstX, burstY);
                // Unlike a replayed star, an earned star only turns fully bright when it bursts.
                starShades[i] = 1.0f;
                starPopped[i] = true;
                continue;
            }
            if (starScales[i] <= 0.8f) {
                starScales[i] = 0.8f;
                if (i == 2)
                    starsSettled = true;
                continue;
            }
            starScales[i] -= 1.9f * delta;
        }
    }

    public void toggleResetConfirm() {
        clearDataConfirmShown = !clearDataConfirmShown;
        if (clearDataConfirmShown) {
            buttonGroup.group.remove(buttonGroup.mainArea);
            buttonGroup.group.add(buttonGroup.resetStatsButton);
            buttonGroup.group.add(buttonGroup.resetStatsCancelButton);
        } else {
            buttonGroup.group.remove(buttonGroup.resetStatsButton);
            buttonGroup.group.remove(buttonGroup.resetStatsCancelButton);
            buttonGroup.group.add(buttonGroup.mainArea);
        }
        // Stops any fling, so the list does not keep scrolling under the dialog.
        flingVelocityY = 0.0f;
    }

    /**
     * Sets the ad flag on every third total win below 10, and on every even total from 10 to 20,
     * where exactly 10 raises reviewRequested instead of adCheckPending. Any total of 0, or above 20, sets it
     * every time.
     */
    public void requestAdOrReview() {
        int wins = GameActivity.saveData.totalWins();
        if (wins > 0 && wins < 10) {
            if (wins % 3 == 0) {
                GameActivity.adShowing = true;
                adCheckPending = true;
            }
        } else if (wins >= 10 && wins <= 20) {
            if (wins % 2 == 0) {
                GameActivity.adShowing = true;
                if (wins == 10) {
                    reviewRequested = true;
                } else {
                    adCheckPending = true;
                }
            }
        } else {
            GameActivity.adShowing = true;
            adCheckPending = true;
        }
    }

    public void toggleUpdateNotice() {
        updateNoticeShown = !updateNoticeShown;
        if (updateNoticeShown) {
            // Unlike the other panels, the update notice clears the whole group. Closing it restores
            // only mainArea.
            buttonGroup.group.clear();
            // Opening adds only the update button, while handleUpdateNoticeButtons checks both the
            // update and the cancel slot.
            buttonGroup.group.add(buttonGroup.updateButton);
        } else {
            buttonGroup.group.remove(buttonGroup.updateButton);
            buttonGroup.group.remove(buttonGroup.updateCancelButton);
            buttonGroup.group.add(buttonGroup.mainArea);
        }
    }

    /**
     * Handles the end of a single game. For result 0 it records a win, scores stars and experience
     * and starts the result animation. Every call then flags the achievement check and switches to
     * the single result screen.
     */
    public void finishDeal(int result) {
        if (result == 0) {
            if (GameActivity.saveData.effectSound)
                AssetManager.winSound.play(0.7F);

            // Type 2 is kept for variant 0 at suit counts other than 1 and 2.
            int gameType = 2;
            if (game.variant == 0) {
                int suitCount = game.suitCount;
                if (suitCount != 1) {
                    if (suitCount == 2) {
                        gameType = 1;
                    }
                } else {
                    gameType = 0;
                }
            } else if (game.variant == 1) {
                int suitCount = game.suitCount;
                if (suitCount == 1) {
                    gameType = 6;
                } else if (suitCount == 2) {
                    gameType = 7;
                } else {
                    gameType = 8;
                }
            } else {
                gameType = 0;
            }

            recordResult(gameType, 0);
            starCount = computeStars();
            int base = getBonusBase();
            if (game.dealType == 0) {
                textBuilder.setLength(0);
                textBuilder.append(context.getResources().getString(R.string.strRandomdeal));
                textBuilder.append(" Bouns! +");
                // For example, 3 stars and a base of 30 show +57, while addExperience gets (0.9 +
                // 2) * 30 = 87.
                textBuilder.append((int) ((starCount * 0.3F + 1.0F) * base));
                bonusText = textBuilder.toString();
            } else {
                bonusText = "";
            }

            // A random deal (dealType 0) multiplies the base by combo * 0.3 + 2, while other
            // deals get the plain base. The shown bonus is what it adds over that base.
            addExperience(game.dealType == 0 ? (int) (base * (starCount * 0.3f + 2.0f)) : base);
            resultKind = 0;
            saveRequested = true;
            // historyCount -1 drops the finished game's move list. drawButtons and update then
            // bounce the game icon.
            game.historyCount = -1;

            updateStatus();
            startResultAnimation();
            pickerKind = 0;
            // An ad or review prompt is considered only once the player's time has reached the ad
            // threshold.
            if (isAdTimeReached())
                requestAdOrReview();
        }

        achievementCheckPending = true;
        changeState(3);
    }

    public void toggleRestartConfirm() {
        restartConfirmShown = !restartConfirmShown;
        if (restartConfirmShown) {
            buttonGroup.group.remove(buttonGroup.mainArea);
            buttonGroup.group.add(buttonGroup.restartButton);
            buttonGroup.group.add(buttonGroup.restartCancelButton);
        } else {
            buttonGroup.group.remove(buttonGroup.restartButton);
            buttonGroup.group.remove(buttonGroup.restartCancelButton);
            buttonGroup.group.add(buttonGroup.mainArea);
        }
    }

    /**
     * Scores the end of a match. Results 0 and 1 are direct (a win and a concession), 2 is a loss,
     * 3 a win and 4 compares the scores. Any other value leaves outcome at -1, which takes the
     * draw branch. It updates rating, statistics (type 3, 4 or 5 by suit count), experience and
     * texts, then opens the match result in state 4.
     */
    public void handleResult(int result) {
        // outcome: 0 = win, 1 = loss, 2 = draw
        int outcome;
        int conceded;
        if (result == 0) {
            directResult = true;
            prevStat = game.playerSide.score;
            animStep2 = 2;
            outcome = 0;
            conceded = 0;
        } else if (result == 1) {
            directResult = true;
            prevStat = game.playerSide.score;
            animStep2 = 3;
            outcome = 1;
            conceded = 1;
        } else {
            if (result == 2) {
                outcome = 1;
            } else if (result == 3) {
                outcome = 0;
            } else if (result == 4) {
                int leftScore = game.playerSide.score;
                int rightScore = game.opponentSide.score;
                if (leftScore > rightScore) {
                    outcome = 0;
                } else if (leftScore >= rightScore) {
                    outcome = 2;
                } else {
                    outcome = 1;
                }
            } else {
                outcome = -1;
            }
            conceded = 0;
        }

        GameSave save = GameActivity.saveData;
        save.minusRating = 0;
        int rating = save.getRating();
        float lossWeight = CountryIndex.getExpectedScore(game.opponentSide.rating, rating);
        float ratingStep = CountryIndex.getRatingStep(GameActivity.saveData.getRating() / 10);
        starCount = computeStars();
        int gameType = 5;
        if (outcome == 0) {
            // A win gains ratingStep * (1 - lossWeight), at least 10. The text shows a tenth of
            // it, so a gain of 150 shows +15.
            int gain = (int) (ratingStep * (1.0f - lossWeight));
            if (gain < 10) {
                gain = 10;
            }
            GameActivity.saveData.ratingStored += gain;
            // Offline wins reduce disconnectWin, which is kept at 0 or more.
            if (!GameFlags.onlineMatch) {
                GameActivity.saveData.disconnectWin--;
            }

            if (GameActivity.saveData.disconnectWin < 0) {
                GameActivity.saveData.disconnectWin = 0;
            }

            textBuilder.setLength(0);
            textBuilder.append("+");
            textBuilder.append(gain / 10);
            ratingChangeText = textBuilder.toString();
            if (game.suitCount == 1) {
                gameType = 3;
            } else if (game.suitCount == 2) {
                gameType = 4;
            }

            recordResult(gameType, 0);
            float base = getBonusBase();
            textBuilder.setLength(0);
            textBuilder.append("Winning Bouns! +");
            // For example, a base of 30 with 2 stars shows +78, while addExperience gets (0.6 + 3)
            // * 30 = 108.
            textBuilder.append((int) ((starCount * 0.3F + 2.0F) * base));
            bonusText = textBuilder.toString();
            addExperience((int) (base * (starCount * 0.3F + 3.0F)));
            resultKind = 0;
            if (GameActivity.saveData.effectSound)
                AssetManager.winSound.play(0.7F);
        } else if (outcome == 1) {
            // A loss costs ratingStep * lossWeight, at least 10, and nothing while the rating
            // divided by 10 is 700 or less.
            int loss = (int) (ratingStep * lossWeight);
            if (loss < 10)
                loss = 10;
            if (GameActivity.saveData.getRating() / 10 <= 700)
                loss = 0;

            GameActivity.saveData.ratingStored -= loss;
            textBuilder.setLength(0);
            textBuilder.append("-");
            textBuilder.append(loss / 10);
            ratingChangeText = textBuilder.toString();
            // A concession costs one star.
            if (conceded != 0) {
                if (starCount > 0)
                    starCount = starCount - 1;
            }

            if (game.suitCount == 1) {
                gameType = 3;
            } else if (game.suitCount == 2) {
                gameType = 4;
            }

            recordResult(gameType, 1);
            float base = getBonusBase();
            textBuilder.setLength(0);
            textBuilder.append("MultiPlayer Bonus! +");
            textBuilder.append((int) ((starCount * 0.3F + 0.5F) * base));
            bonusText = textBuilder.toString();
            addExperience((int) (base * (starCount * 0.3F + 1.5F)));
            resultKind = 1;
            if (GameActivity.saveData.effectSound)
                AssetManager.loseSound.play(0.5f);
        } else {
            // A draw changes no rating and gives a fifth of the base experience.
            textBuilder.setLength(0);
            textBuilder.append("+");
            textBuilder.append(0);
            ratingChangeText = textBuilder.toString();
            bonusText = "";
            int suitCount = game.suitCount;
            recordResult(suitCount == 1 ? 3 : suitCount == 2 ? 4 : 5, 2);
            addExperience(getBonusBase() / 5);
            resultKind = 2;
            if (GameActivity.saveData.effectSound)
                AssetManager.winSound.play(0.7f);
        }

        PileGroup rightSide = game.opponentSide;
        rightSide.ratingText = String.valueOf(rightSide.rating / 10);
        // scoreTag joins the wins, losses and draws of slot 3, the player level and the country
        // index with dashes.
        scoreTag =
                GameActivity.saveData.statistics[3].wins + "-"
                        + GameActivity.saveData.statistics[3].losses + "-"
                        + GameActivity.saveData.statistics[3].draws + "-"
                        + GameActivity.saveData.getPlayerLevel() + "-" + AssetManager.lockPrimary.countryIndex;

        // Zeroing rivalTargetScore stops the rival simulation in update.
        rivalTargetScore = 0;
        updateStatus();
        scoreSubmitPending = true;
        achievementCheckPending = true;
        saveRequested = true;

        // startResultAnimation must follow addExperience, because it reads shownExp and oldExpTarget to set
        // expBarFill. resultKind must also be set first, because it chooses the starting centerX.
        startResultAnimation();
        setMatchState(3);
        changeState(4);
    }

    public void toggleEndGameConfirm() {
        endGameConfirmShown = !endGameConfirmShown;
        if (endGameConfirmShown) {
            buttonGroup.group.remove(buttonGroup.mainArea);
            buttonGroup.group.add(buttonGroup.newGameButton);
            buttonGroup.group.add(buttonGroup.newGameCancelButton);
        } else {
            buttonGroup.group.remove(buttonGroup.newGameButton);
            buttonGroup.group.remove(buttonGroup.newGameCancelButton);
            buttonGroup.group.add(buttonGroup.mainArea);
        }
    }

    /**
     * Releases the text renderer and clears the sprite batch's target.
     */
    @Override
    public void dispose() {
        if (textRenderer != null) {
            textRenderer.release();
        }
        if (spriteBatch != null) {
            spriteBatch.target = null;
        }
    }

    public void addExperience(int amount) {
        int levelBefore = GameActivity.saveData.getPlayerLevel();
        this.leveledUp = false;

        int exp = GameActivity.saveData.playerExp;
        // The values captured here, the old experience, the old target and the old level, drive
        // the progress animation that startResultAnimation sets up. They must be read before playerExp and
        // the level are changed below.
        this.shownExp = exp;
        int total = exp + amount;
        int target = this.getExpTarget();
        this.oldExpTarget = target;
        this.shownLevel = GameActivity.saveData.getPlayerLevel();
        // For example, at level 5 the goal is 30. With 25 experience and 10 gained, the total of
        // 35 reaches it, the level rises and 5 carry over.
        if (total >= target) {
            if (GameActivity.saveData.getPlayerLevel() < 1500) {
                ++GameActivity.saveData.playerLevelStored;
                this.leveledUp = true;
            }

            total -= target;
            // Crossing into a new hundred, for example from 199 to 200, drops the carry to 0 and
            // re-lays the game for the current orientation.
            if (GameActivity.saveData.getPlayerLevel() % 100 == 0 && levelBefore % 100 == 99) {
                if (isPortrait) {
                    this.game.layoutPortrait();
                } else {
                    this.game.layoutLandscape();
                }

                total = 0;
            }
        }

        // At level 1500 or more, experience stays at 0.
        if (GameActivity.saveData.getPlayerLevel() < 1500) {
            GameActivity.saveData.playerExp = total;
        } else {
            GameActivity.saveData.playerExp = 0;
        }

        // The goal for the new level is read after the level has changed.
        this.newExpTarget = this.getExpTarget();
        this.textBuilder.setLength(0);
        this.textBuilder.append("+");
        this.textBuilder.append(amount);
        this.textBuilder.append(" XP");
        this.xpGainText = this.textBuilder.toString();
    }

    /**
     * Hit-tests the 25 option rows against the scrolled list. A press marks the row under the
     * finger, and a release clicks only a row that was marked, so sliding off a row cancels it. A
     * release then clears every mark.
     */
    public void handleOptionsTouch(float x, float y, boolean down) {
        OptionsMenu options = this.optionsMenu;
        float offsetY = -options.scroll + options.firstRowY;
        float width = 40.0F;
        for (int index = 0; index < 25; index++) {
            Burst[] buttons = this.optionsMenu.slots;
            float buttonX = buttons[index].x;
            float buttonY = buttons[index].y + offsetY;
            // rows 7, 11, 14, 18 and 21 take no touches
            if (index != 7 && index != 11 && index != 14 && index != 18 && index != 21) {
                if (index == 0 || index == 2 || index == 15 || index == 16 || index == 17 || index == 19 || index == 20
                        || index == 22 || index == 23 || index == 24) {
                    width = isPortrait ? layoutScale * 460.0F : 600.0F;
                }
                // The box runs from width + 10 left of the slot to 10 right of it, and 32 units up
                // and down.
                if (x >= buttonX - width - 10.0F && x <= buttonX + 10.0F && y >= buttonY - 32.0F && y <= buttonY + 32.0F) {
                    if (down) {
                        buttons[index].pressed = true;
                    } else if (buttons[index].pressed) {
                        handleOptionClick(index);
                    }
                }
            }
            if (!down) {
                this.optionsMenu.slots[index].pressed = false;
            }
        }
    }

    /**
     * Per-frame entry point: caps the step, clears the screen, runs the current mode's update and
     * draw, then the message overlay, the icon bounce, the clocks and the rival simulation.
     */
    @Override
    public void update(float delta) {
        // Game logic uses a step capped at 0.019 s so a long frame cannot jump animations. animPhase
        // and adAge still add the real delta.
        deltaTime = delta;
        if (delta > 0.019F) {
            deltaTime = 0.019F;
        }
        animPhase += delta;
        GL10 gl = GlHolder.gl();
        // The clear colour set next takes effect from the following frame's clear.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        // Each mode runs its update before its draw, so a frame shows that frame's state.
        switch (gameMode) {
            case 0:
                updateLoadingScreen();
                drawLoadingScreen();
                break;
            case 1:
            case 2:
                updateGame();
                drawGameBoard();
                break;
            case 3:
                updateSingleResult();
                drawSingleResult();
                break;
            case 4:
                updateMatchResult();
                drawMatchResult();
                break;
            case 5:
                updateProfile();
                drawProfile();
                break;
            case 6:
                updateOptions();
                drawOptions();
                break;
            case 7:
                updateStatistics();
                drawStatistics();
                break;
            case 8:
                updateTutorial();
                drawTutorial();
                break;
            default:
                break;
        }
        // The message banner is drawn over any mode.
        if (messageBox.active) {
            updateMessage();
            drawMessage();
        }
        SpiderGame current = game;
        // While no game can be resumed, the game icon dips toward -25 and springs back twice, then
        // rests until two seconds pass.
        if (current.historyCount < 0) {
            float step = deltaTime;
            bounceTime += step;
            float count = bounceCount;
            if (count <= 1.0F) {
                if (!bounceReturning) {
                    float offset = bounceOffset;
                    // The dip closes 7 times step of the gap to -25 and turns at -17. The return
                    // closes 3 times step of the gap to 10 and stops at 0.
                    if ((bounceOffset = offset + (-25.0F - offset) * step * 7.0F) <= -17.0F) {
                        bounceReturning = true;
                    }
                } else {
                    float offset = bounceOffset;
                    if ((bounceOffset = offset + (10.0F - offset) * step * 3.0F) >= 0.0F) {
                        bounceReturning = false;
                        bounceOffset = 0.0F;
                        bounceTime = 0.0F;
                        bounceCount = count + 1.0F;
                    }
                }
            } else if (bounceTime > 2.0F) {
                bounceCount = 0.0F;
            }
        }
        // The clock runs only once the game has started. In classic matches at stage 2 to 5 it
        // also drains rival messages and checks for time up.
        if (current.hasStarted) {
            current.updateClock(deltaTime, gameMode);
            if (matchState >= 2 && matchState <= 5 && game.classicMode) {
                drainMessages();
                checkTimeUp();
            }
        }
        // Online matches advance a rival score here, driven by GameActivity.random.
        if (matchState >= 2 && matchState <= 5 && GameFlags.onlineMatch) {
            int target = this.rivalTargetScore;
            if (target > 0) {
                float step = deltaTime;
                roundTime += step;
                if (game.opponentSide.score < target) {
                    float timer = tickTimer;
                    // With tickInterval 2, for example, a tick fires after about 3 s.
                    if (timer < tickInterval + 1.0F) {
                        tickTimer = timer + step;
                    } else {
                        tickTimer = 0.0F;
                        Random random = GameActivity.random;
                        int rating = GameActivity.saveData.getRating();
                        // A stored rating above 9000 gives 1 to 2 seconds and above 8500 adds 1
                        // instead of 2. For example, a rating of 9100 yields nextInt(2) + 1, so 1 or 2.
                        tickInterval = random.nextInt(rating / 10 > 900 ? 2 : 4)
                                + (GameActivity.saveData.getRating() / 10 > 850 ? 1 : 2);
                        // A round ends after roundExtraTicks + 11 ticks. It gives 100 timer back, uses
                        // up one round and draws the next length: 0 to 5 once two or fewer rounds
                        // remain, else 0 to 9.
                        if (roundTicks > this.roundExtraTicks + 11.0F) {
                            rivalScore += 100;
                            float left = roundsLeft -= 1.0F;
                            roundTicks = 0.0F;
                            this.roundExtraTicks = random.nextInt(!(left > 2.0F) ? 6 : 10);
                        }
                        // Every tick lowers the rival's score by 1, so a finished round nets +99.
                        short value = --rivalScore;
                        roundTicks += 1.0F;
                        updateRivalScore(value);
                        // When rounds run out, a timed game not already on screen 4 ends. outcome
                        // 0 (rival at least equal) passes 2 to handleResult, otherwise 0.
                        if (roundsLeft <= 0.0F) {
                            if (matchState >= 2 && matchState <= 5) {
                                SpiderGame model = game;
                                if (model.classicMode && gameMode != 4) {
                                    int outcome = model.opponentSide.score >= model.playerSide.score ? 0 : 1;
                                    tickTimer = 0.0F;
                                    handleResult(outcome == 0 ? 2 : 0);
                                }
                            }
                        }
                    }
                }
            }
        }
        // searchTime turns the search emblem.
        if (searchingOpponent) {
            searchTime += deltaTime;
        }
        // adAge uses the uncapped delta.
        adAge += delta;
    }

    /**
     * Starts a match deal. It saves a non-classic single game first, resets the deal counters,
     * takes the one-suit seed at matchSeedIndex, forces one suit and enters match stage 2 before
     * startGame deals it.
     */
    public void startMatchDeal() {
        if (!game.classicMode) {
            saveGameState();
        }
        dealDelay = 0.0F;
        dealProgress = 0.0F;
        matchSeed = oneSuitSeed(matchSeedIndex);
        game.suitCount = 1;
        setMatchState(2);
        startGame(true, matchSeed);
    }

    public void handleStatisticsTouch(float x, float y, boolean down) {
        // Stage rows use the wide width, 460 scaled in portrait or 600 in landscape.
        float width = isPortrait ? layoutScale * 460.0F : 600.0F;
        DeckLabels stages = statsList;
        float offsetY = -stages.scroll + stages.firstRowY;
        for (int index = 0; index < 36; index++) {
            Burst[] buttons = statsList.rows;
            float buttonX = buttons[index].x;
            float buttonY = buttons[index].y + offsetY;
            // only the first button of each group of twelve is a stage entry
            if ((index == 0 || index == 12 || index == 24) && x >= buttonX - width - 10.0F && x <= buttonX + 10.0F
                    && y >= buttonY - 32.0F && y <= buttonY + 32.0F) {
                if (down) {
                    buttons[index].pressed = true;
                } else if (buttons[index].pressed) {
                    if (GameActivity.saveData.effectSound) {
                        AssetManager.clickSound.play(0.35F);
                    }
                    DeckLabels current = statsList;
                    // For example, row 12 on page 1 targets slot 12 / 12 + 3 = 4.
                    int stage = current.resetSlot = index / 12 + current.page * 3;
                    current.resetLabel = index;
                    // Reset is offered only after more than two wins in that slot. Otherwise a
                    // message is shown.
                    if (GameActivity.saveData.getWins(stage) > 2) {
                        toggleResetConfirm();
                    } else {
                        messageBox.start(0.0F, 1.7F,
                                context.getResources().getString(R.string.strthreewins));
                    }
                }
            }
            if (!down) {
                statsList.rows[index].pressed = false;
            }
        }
    }

    @Override
    public void onSurfaceCreated() {
        // The camera projection must match the orientation.
        if (isPortrait) {
            camera.layoutPortrait();
        } else {
            camera.layoutLandscape();
        }
        // The blend expects premultiplied alpha.
        GlHolder.gl().glEnable(GL10.GL_TEXTURE_2D);
        GlHolder.gl().glEnable(GL10.GL_BLEND);
        GlHolder.gl().glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    public void undoMove() {
        // Undo needs at least one recorded move. Without one, only replaying is cleared.
        if (game.historyCount > 0) {
            if (GameActivity.saveData.effectSound) {
                AssetManager.undoSound.play(1.0F);
            }
            // The replay below scores every move again, so the score starts over as in restoreSavedGame.
            game.playerSide.setTarget(game.playerSide.time, GameActivity.saveData.getPlayerLevel());
            dealCards(game.classicMode);
            // lastMoveTarget packs row * 39 + column, so 80, for example, gives column 2 and row
            // 2.
            int lastMove = game.board.lastMoveTarget;
            int column = lastMove % 39;
            int row = lastMove / 39;
            int step = 0;
            SpiderGame model;
            int count;
            // Undo works by replaying every recorded move except the last from the start, then
            // placing the cards of the last move back by hand. The loop reads game afresh on each
            // pass because dealGame may change the model.
            while (true) {
                model = game;
                count = model.historyCount;
                if (step >= count) {
                    break;
                }
                MoveHistory history = model.history;
                byte fromColumn = history.srcTable[step];
                byte fromRow = history.srcIndex[step];
                if (step < count - 1) {
                    if (step == count - 2) {
                        model.board.replayingLastMove = true;
                    }
                    model.onTouch(fromColumn, fromRow, 0);
                    SpiderGame replayed = game;
                    MoveHistory replayedHistory = replayed.history;
                    replayed.dragDrop = replayedHistory.dragDrop[step] == 1;
                    replayed.dropColumn = replayedHistory.dropColumn[step];
                    replayed.onTouch(0.0F, 0.0F, 2);
                }
                SpiderGame current = game;
                if (step == current.historyCount - 1) {
                    // A last move from table 0 was a stock deal, so its cards are sent back to the
                    // stock.
                    if (fromColumn == 0) {
                        current.startReturnToStock();
                    } else if (fromColumn > 0 && column > -1 && column < 11) {
                        Table table = current.board;
                        int slot = column - 1;
                        int hidden = table.countFaceDown(slot);
                        // lay the returned cards back out along their column
                        for (int cardRow = fromRow; cardRow < 39; cardRow++) {
                            Table board = game.board;
                            Card[][] columns = board.tableau;
                            int source = fromColumn - 1;
                            Card card = columns[source][cardRow];
                            Burst[] slots = board.anchors;
                            card.x = slots[column].x;
                            float[] spacing = board.columnSpacing;
                            float base = (row + cardRow - fromRow - 6.5F) * spacing[slot];
                            float scale = uiScale;
                            float cardY = base * scale + scale * 80.0F
                                    - Math.abs(spacing[slot] * -6.5F * scale + scale * 80.0F - slots[6].y);
                            Table latest = game.board;
                            // Each hidden card in the destination column shifts the card up by its
                            // own spacing step. That step is spacing - 11.5, scaled by uiScale.
                            card.y = cardY - hidden * (34.5F - (46.0F - latest.columnSpacing[slot])) * uiScale;
                            latest.tableau[source][cardRow].inFlight = true;
                        }
                    }
                    for (int pile = 0; pile < 8; pile++) {
                        for (int position = 0; position < 13; position++) {
                            Table table = game.board;
                            Card[][] foundations = table.foundations;
                            if (foundations[pile][position].suit > -1 && foundations[pile][position].rank > -1) {
                                Burst[] slots = table.anchors;
                                int slotIndex = pile + 11;
                                foundations[pile][position].x = slots[slotIndex].x;
                                foundations[pile][position].y = slots[slotIndex].y;
                            }
                        }
                    }
                }
                step++;
            }
            // The last move is dropped from history.
            if ((model.historyCount = count - 1) < 0) {
                model.historyCount = 0;
            }
            model.board.replayingLastMove = false;
            // Each undo raises undoCount and costs 2 points per undo so far, so a second undo
            // subtracts 4 from the replayed score.
            int undos = ++model.undoCount;
            model.playerSide.addScore(undos * -2);
            SpiderGame current = game;
            current.playerSide.addScore(current.completedSuits);
            game.recordMoveCount(false);
        }
        // replaying is cleared even when there was nothing to undo.
        game.replaying = false;
    }

    /**
     * Handles a release in the chooser. Inside the 220-unit square it stores a card back
     * (pickerKind 0) or a background (pickerKind 2). Outside it, the chooser closes and a save is
     * requested.
     */
    public void handleChooserTouch() {
        EventRouter input = this.buttonGroup;
        Slot[] pointers = input.group.slots;
        int index = input.pickerArea;
        if (pointers[index].released) {
            float shiftY;
            if (isPortrait) {
                shiftY = 0.0F;
            } else {
                // In landscape the touch area sits 30 units higher, scaled by layoutScale.
                shiftY = -30.0F * layoutScale;
            }
            int choice = 0;
            pointers[index].released = false;
            float x = pointers[index].touchX;
            float y = pointers[index].touchY;
            if (x <= 110.0F && x >= -110.0F && y <= 110.0F + shiftY && y >= -110.0F + shiftY) {
                if (pickerKind != 0) {
                    if (pickerKind == 2) {
                        // two by two grid of choices, drawn at x and y 60 either side of the
                        // dialog's centre
                        int gridColumn = (int) (pointers[index].touchX / 60.0F + 1.0F);
                        // For example, a portrait tap at (60, 60) gives column 2 and row 2,
                        // clamped to 1 and 1, which is choice 3.
                        int gridRow = (int) ((pointers[index].touchY - shiftY) / 60.0F + 1.0F);
                        if (gridColumn < 0) {
                            gridColumn = 0;
                        }
                        if (gridColumn > 1) {
                            gridColumn = 1;
                        }
                        if (gridRow < 0) {
                            gridRow = 0;
                        }
                        if (gridRow > 1) {
                            gridRow = 1;
                        }
                        if (gridColumn == 0) {
                            if (gridRow == 1) {
                                choice = 2;
                            }
                        } else if (gridRow == 0) {
                            choice = 1;
                        } else if (gridRow == 1) {
                            choice = 3;
                        }
                        GameActivity.saveData.background = choice;
                    }
                } else {
                    // row of three choices
                    int picked = (int) (pointers[index].touchX / 100.0F + 1.5F);
                    if (picked >= 0) {
                        choice = picked;
                    }
                    GameActivity.saveData.cardBack = choice <= 2 ? choice : 2;
                }
                if (GameActivity.saveData.effectSound) {
                    AssetManager.clickSound.play(0.35F);
                }
            } else {
                if (GameActivity.saveData.effectSound) {
                    AssetManager.clickSound.play(0.35F);
                }
                toggleChooser();
                saveRequested = true;
            }
        }
    }

    /**
     * Per-frame logic for the profile. While the update notice shows, it takes all input.
     * Otherwise the ranking list drags, pulls for more scores, eases back and flings, and the
     * toolbar takes taps outside the list band.
     */
    public void updateProfile() {
        game.toolbar.animate(deltaTime);
        if (updateNoticeShown) {
            handleUpdateNoticeButtons();
        } else {
            if (scoresLoading) {
                spinnerPhase += deltaTime * 12.0F;
            }
            EventRouter input = this.buttonGroup;
            Slot[] pointers = input.group.slots;
            int index = input.mainArea;
            if (pointers[index].pressed) {
                pointers[index].pressed = false;
                float x = pointers[index].touchX;
                float y = pointers[index].touchY;
                HudLayout list = rankingList;
                float centerY = list.bandCenterY;
                float halfHeight = list.bandHalfHeight;
                // Only signed-in players can drag the list.
                if (y < centerY + halfHeight && y > centerY - halfHeight) {
                    if (GameActivity.signedIn) {
                        list.dragging = true;
                    }
                } else {
                    hitTestToolbar(x, y, true);
                }
            }
            pointers = this.buttonGroup.group.slots;
            index = this.buttonGroup.mainArea;
            if (pointers[index].moved) {
                pointers[index].moved = false;
                HudLayout list = rankingList;
                if (list.dragging) {
                    float scroll = list.scroll = list.scrollStart + pointers[index].pressY - pointers[index].touchY;
                    if (!moreScoresRequested) {
                        int levels = list.rowCount;
                        // pulling past the end of the list
                        if (scroll > (levels + 1 - list.visibleRows) * 90.0F && levels > 9 && levels < 200) {
                            pullingPastEnd = true;
                            spinnerPhase += (pointers[index].pressY - pointers[index].touchY) * 0.0015F;
                        }
                    }
                }
            }
            if (pointers[index].released) {
                pointers[index].released = false;
                float x = pointers[index].touchX;
                float y = pointers[index].touchY;
                if (GameActivity.signedIn) {
                    HudLayout list = rankingList;
                    if (list.dragging) {
                        list.dragging = false;
                        pullingPastEnd = false;
                        float scroll = list.scrollStart = list.scroll;
                        int levels = list.rowCount;
                        // Releasing past the end requests more scores and adds one row, up to 199.
                        if (scroll > (levels + 1 - list.visibleRows) * 90.0F && levels > 9 && levels < 200) {
                            moreScoresRequested = true;
                            scoresLoading = true;
                            if (levels < 199) {
                                list.rowCount = levels + 1;
                            }
                        }
                    } else {
                        flingVelocityY = 0.0F;
                    }
                } else {
                    // When signed out, a tap in a 750 by 250 area (times uiScale) around the login
                    // logo asks to sign in.
                    HudLayout list = rankingList;
                    float centerX = list.listX;
                    float scale = uiScale;
                    if (x >= centerX - scale * 150.0F * 2.5F && x <= centerX + 150.0F * scale * 2.5F) {
                        float centerY = list.bandCenterY;
                        if (y >= centerY - 20.0F - scale * 50.0F * 2.5F && y <= centerY - 20.0F + scale * 50.0F * 2.5F) {
                            if (GameActivity.saveData.effectSound) {
                                AssetManager.clickSound.play(0.35F);
                            }
                            this.signInWanted = true;
                        }
                    }
                }
                // The menus close unless the toolbar tap opened one.
                if (hitTestToolbar(x, y, false) != 1) {
                    this.menuDialogOpen = false;
                }
            }
            HudLayout list = rankingList;
            if (!list.dragging) {
                // ease the list back inside its bounds
                float scroll = list.scroll;
                if (scroll < 0.0F) {
                    // Rows here are 90 units apart. Overshoot closes 25 times deltaTime of the gap
                    // each frame.
                    list.scroll = scroll + -scroll * deltaTime * 25.0F;
                } else {
                    int levels = list.rowCount;
                    float rows = list.visibleRows;
                    if (levels < rows) {
                        list.scroll = scroll + -scroll * deltaTime * 25.0F;
                    } else if (scroll > (levels - rows) * 90.0F) {
                        list.scroll = scroll + ((levels - rows) * 90.0F - scroll) * deltaTime * 25.0F;
                    }
                }
                float velocity = flingVelocityY *= 0.92F;
                list.scrollStart = list.scroll -= velocity / 1.5F;
            }
        }
    }

    /**
     * True for totals 3, 6 and 9, for even totals from 10 to 20, and for 0, negative totals and
     * any total above 20.
     */
    public boolean isPromptDue() {
        int played = GameActivity.saveData.totalGames();
        return played > 0 && played < 10 ? played % 3 == 0 : played < 10 || played > 20 || played % 2 == 0;
    }

    /**
     * OK starts the next game through startNextGame(0). Close clears the saved history so that
     * startGame deals a random stage, then puts the previous seed back; if a prompt is due, an
     * interstitial is requested.
     */
    public void handleSingleResultButtons() {
        EventRouter input = this.buttonGroup;
        if (input.group.consumeFlag(input.resultOkButton)) {
            startNextGame(0);
        }
        EventRouter current = this.buttonGroup;
        if (current.group.consumeFlag(current.resultCloseButton)) {
            GameActivity.saveData.notation.historyCount = -1;
            int dealIndex = game.seed;
            startGame(false, dealIndex);
            game.seed = dealIndex;
            if (isPromptDue()) {
                interstitialRequested = true;
            }
        }
    }

    /**
     * Experience base by position within each hundred levels, multiplied by one more for every 500
     * levels. Level 534, for example, is at position 34, giving 18, times 2 for 36; a round
     * hundred such as 100 gives 60.
     */
    public int getBonusBase() {
        int tier = GameActivity.saveData.getPlayerLevel() % 100;
        int bonus = 60;
        if (tier > 0 && tier < 10) {
            bonus = 3;
        } else if (tier >= 10 && tier < 20) {
            bonus = 6;
        } else if (tier >= 20 && tier < 30) {
            bonus = 12;
        } else if (tier >= 30 && tier < 40) {
            bonus = 18;
        } else if (tier >= 40 && tier < 50) {
            bonus = 24;
        } else if (tier >= 50 && tier < 60) {
            bonus = 30;
        } else if (tier >= 60 && tier < 70) {
            bonus = 36;
        } else if (tier >= 70 && tier < 80) {
            bonus = 42;
        } else if (tier >= 80 && tier < 90) {
            bonus = 48;
        } else if (tier >= 90 && tier < 100) {
            bonus = 54;
        }
        return bonus * (GameActivity.saveData.getPlayerLevel() / 500 + 1);
    }

    public void updateSingleResult() {
        processTouches();
        handleSingleResultButtons();
        game.toolbar.animate(deltaTime);
        game.update(deltaTime);
        updateAnimation(deltaTime);
        updateStarTaps();
    }

    /**
     * Rates a finished game from 0 to 3 stars. Time counts only past 70 moves: up to 150 s (210 s
     * at level 20 or below) gives 3, up to 200 s (270 s) gives 2, and anything slower gives 1.
     * Score gives 1 up to 750, 2 up to 1100 and 3 above that. The percent of the two plus 3, over
     * 9 (or 6 at level 20 or below), maps 0 to 42 to 1 star, 43 to 65 to 2 and above 65 to 3.
     */
    public int computeStars() {
        SpiderGame current = game;
        float time;
        if (!current.classicMode) {
            time = current.playerSide.time;
        } else {
            time = 300.0F - current.playerSide.time;
        }
        int moves = current.moveCount;
        int timeStars;
        if (moves > 70) {
            if (time >= 0.0F && time <= (GameActivity.saveData.getPlayerLevel() > 20 ? 150 : 210)) {
                timeStars = 3;
            } else {
                int fastLimit = GameActivity.saveData.getPlayerLevel() <= 20 ? 210 : 150;
                if (time > fastLimit && time <= (GameActivity.saveData.getPlayerLevel() > 20 ? 200 : 270)) {
                    timeStars = 2;
                } else {
                    timeStars = 1;
                }
            }
        } else {
            timeStars = 0;
        }
        int points = game.playerSide.score;
        // For example, at level 25, 80 moves in 120 s with 800 points give (3 + 3 + 2) / 9, 88
        // percent, for 3 stars. 50 moves with 400 points give 4 / 9, 44 percent, for 2 stars.
        int percent = (int) ((timeStars + 3 + (points <= 500 || points > 500 && points <= 750 ? 1 : points > 750 && points <= 1100 ? 2 : 3))
                / (GameActivity.saveData.getPlayerLevel() > 20 ? 9.0F : 6.0F) * 100.0F);
        int rating = 2;
        if (percent >= 0 && percent <= 19 || percent > 19 && percent <= 42) {
            rating = 1;
        } else if (percent < 42 || percent > 65) {
            rating = 3;
        }
        // Below level 10, or with any bonus score, the result is 3. Under 10 moves it is 0.
        int levelRating = GameActivity.saveData.getPlayerLevel() < 10 ? 3 : rating;
        SpiderGame latest = game;
        int streakRating = latest.bonusScore <= 0 ? levelRating : 3;
        return latest.moveCount >= 10 ? streakRating : 0;
    }

    /**
     * Experience needed for the next level by position within each hundred: 30 for 1 to 9, 100 for
     * 10 to 19, then 300, 600, 1000, 1500, 3000, 4000, 5000 and 7000 for each later band of ten,
     * and 10000 at a round hundred. The result is multiplied by one more for every 500 levels, so
     * level 545 needs 1000 * 2 = 2000.
     */
    public int getExpTarget() {
        int level = GameActivity.saveData.getPlayerLevel();
        int goal = 100;
        int tier = level % 100;
        if (tier > 0 && tier < 10) {
            goal = 30;
        } else if (tier < 10 || tier >= 20) {
            goal = tier >= 20 && tier < 30 ? 300
                    : tier >= 30 && tier < 40 ? 600
                    : tier >= 40 && tier < 50 ? 1000
                    : tier >= 50 && tier < 60 ? 1500
                    : tier >= 60 && tier < 70 ? 3000
                    : tier >= 70 && tier < 80 ? 4000 : tier >= 80 && tier < 90 ? 5000 : tier >= 90 && tier < 100 ? 7000 : 10000;
        }
        return goal * (GameActivity.saveData.getPlayerLevel() / 500 + 1);
    }

    public void handleMatchResultButtons() {
        EventRouter input = this.buttonGroup;
        // OK asks for a rematch only in an online match.
        if (input.group.consumeFlag(input.resultOkButton) && GameFlags.onlineMatch) {
            setMatchState(4);
        }
        EventRouter current = this.buttonGroup;
        if (current.group.consumeFlag(current.resultCloseButton)) {
            matchResultLeft = true;
            if (GameFlags.onlineMatch) {
                setMatchState(0);
            }
            // Back always starts a fresh game on the current deal number, after setting
            // matchResultLeft.
            startGame(false, matchSeed);
        }
    }

	/**
	 * Result screen for matches. An online match is left automatically once animPhase passes 3.5
	 * s, counted from changeState(4).
	 */
	public void updateMatchResult() {
		processTouches();
		if (GameFlags.onlineMatch && animPhase > 3.5f) {
			setMatchState(0);
			GameFlags.onlineMatch = false;
		}
		handleMatchResultButtons();
		game.update(deltaTime);
		if (game.classicMode) {
			game.playerSide.sliderTrail.update(deltaTime);
			game.opponentSide.sliderTrail.update(deltaTime);
		}
		game.toolbar.animate(deltaTime);
		updateAnimation(deltaTime);
		updateStarTaps();
	}
	
	public void updateOptions() {
		game.toolbar.animate(deltaTime);
		Slot[] slots = buttonGroup.group.slots;
		int idx = buttonGroup.mainArea;
		if (slots[idx].pressed) {
			slots[idx].pressed = false;
			float x = slots[idx].touchX;
			float y = slots[idx].touchY;
			// Presses inside the band bandCenterY ± bandHalfHeight start a list drag. Every other press goes
			// to the column hit test.
			if (y < optionsMenu.bandCenterY + optionsMenu.bandHalfHeight && y > optionsMenu.bandCenterY - optionsMenu.bandHalfHeight) {
				flingVelocityY = 0;
				optionsMenu.dragging = true;
				optionsMenu.scrolled = false;
				handleOptionsTouch(x, y, true);
			} else
				hitTestToolbar(x, y, true);
		}
		if (slots[idx].moved) {
			slots[idx].moved = false;
			if (optionsMenu.dragging) {
				// The scroll is the base at touch-down plus the total drag. A drag over 5 units
				// turns the gesture into a scroll, so no row is clicked.
				float dy = slots[idx].pressY - slots[idx].touchY;
				if (Math.abs(dy) > 5)
					optionsMenu.scrolled = true;
				optionsMenu.scroll = optionsMenu.scrollStart + dy;
			}
		}
		if (slots[idx].released) {
			slots[idx].released = false;
			float x = slots[idx].touchX;
			float y = slots[idx].touchY;
			if (optionsMenu.dragging) {
				optionsMenu.dragging = false;
				optionsMenu.scrollStart = optionsMenu.scroll;
				if (!optionsMenu.scrolled)
					handleOptionsTouch(x, y, false);
				optionsMenu.scrolled = false;
			} else
				flingVelocityY = 0;
			// Only a result of 1 from the hit test keeps menuDialogOpen set. Every other release clears
			// it.
			if (hitTestToolbar(x, y, false) != 1)
				menuDialogOpen = false;
		}
		// Ease the list back inside its bounds and let the fling decay
		if (!optionsMenu.dragging) {
			// Out-of-range offsets are pulled back by deltaTime*25 of the overshoot each frame,
			// about 40% per frame at 60 fps. The upper limit treats each row as 70 units beyond
			// the visibleRows rows that fit.
			if (optionsMenu.scroll < 0)
				optionsMenu.scroll += (-optionsMenu.scroll * deltaTime * 25);
			else
				if (optionsMenu.slotCount < optionsMenu.visibleRows)
					optionsMenu.scroll += (-optionsMenu.scroll * deltaTime * 25);
				else
					if (optionsMenu.scroll > (optionsMenu.slotCount - optionsMenu.visibleRows) * 70)
						optionsMenu.scroll += (((optionsMenu.slotCount - optionsMenu.visibleRows) * 70 - optionsMenu.scroll)
								* deltaTime * 25);
			flingVelocityY *= 0.92f;
			optionsMenu.scrollStart = optionsMenu.scroll -= (flingVelocityY / 1.5f);
		}
		// While the chooser is open, its own slot is read each frame.
		if (pickerShown)
			handleChooserTouch();
	}
	
	public void updateStatistics() {
		game.toolbar.animate(deltaTime);
		if (clearDataConfirmShown) {
			Slot[] slots = buttonGroup.group.slots;
			// The reset button returns early, so the help button is not also checked on the same
			// frame. Reset itself still closes help through toggleResetConfirm.
			int idx = buttonGroup.resetStatsButton;
			if (slots[idx].released) {
				slots[idx].released = false;
				if (GameActivity.saveData.effectSound)
					AssetManager.clickSound.play(0.35f);
				messageBox.start(0.0f, 1.2f, activity.getResources().getString(R.string.strReset));
				// resetSlot was set by the tap that opened the dialog.
				resetStats(statsList.resetSlot);
				updateStatus();
				toggleResetConfirm();
				saveRequested = true;
				return;
			}
			idx = buttonGroup.resetStatsCancelButton;
			if (slots[idx].released) {
				slots[idx].released = false;
				if (GameActivity.saveData.effectSound)
					AssetManager.clickSound.play(0.35f);
				toggleResetConfirm();
				return;
			}
		} else {
			Slot[] slots = buttonGroup.group.slots;
			int idx = buttonGroup.mainArea;
			if (slots[idx].pressed) {
				slots[idx].pressed = false;
				float x = slots[idx].touchX;
				float y = slots[idx].touchY;
				if (y < statsList.bandCenterY + statsList.bandHalfHeight && y > statsList.bandCenterY - statsList.bandHalfHeight) {
					boolean startDrag = true;
					// In landscape, presses more than 300 units from the centre turn the page
					// instead of dragging. The index stays within 0 to 1.
					if (!isPortrait && !(x < 300 && x > -300)) {
						if (x > 0) {
							if (statsList.page < 1) {
								if (GameActivity.saveData.effectSound)
									AssetManager.clickSound.play(0.35f);
								statsList.scroll = 0;
								statsList.page++;
							}
						} else if (x < 0)
							if (statsList.page > 0) {
								if (GameActivity.saveData.effectSound)
									AssetManager.clickSound.play(0.35f);
								statsList.scroll = 0;
								statsList.page--;
							}
						startDrag = false;
					}
					if (startDrag) {
						flingVelocityY = 0;
						statsList.dragging = true;
						statsList.scrolled = false;
						handleStatisticsTouch(x, y, true);
					}
				} else
					if (y < -(statsList.bandCenterY + statsList.bandHalfHeight) && isPortrait) {
						if (x > 100 * layoutScale) {
							if (statsList.page < 1) {
								if (GameActivity.saveData.effectSound)
									AssetManager.clickSound.play(0.35f);
								statsList.scroll = 0;
								statsList.page++;
							}
						} else if (x < -100 * layoutScale) {
							if (statsList.page > 0) {
								if (GameActivity.saveData.effectSound)
									AssetManager.clickSound.play(0.35f);
								statsList.scroll = 0;
								statsList.page--;
							}
						}
					} else
						hitTestToolbar(x, y, true);
			}
			if (slots[idx].moved) {
				slots[idx].moved = false;
				if (statsList.dragging) {
					float dy = slots[idx].pressY - slots[idx].touchY;
					if (Math.abs(dy) > 5)
						statsList.scrolled = true;
					// The same base-plus-total-drag rule as the list above, applied to
					// statsList.scroll and scrollStart.
					statsList.scroll = statsList.scrollStart + dy;
				}
			}
			if (slots[idx].released) {
				slots[idx].released = false;
				float x = slots[idx].touchX;
				float y = slots[idx].touchY;
				if (statsList.dragging) {
					statsList.dragging = false;
					statsList.scrollStart = statsList.scroll;
					if (!statsList.scrolled)
						handleStatisticsTouch(x, y, false);
					statsList.scrolled = false;
				} else
					flingVelocityY = 0;
				hitTestToolbar(x, y, false);
			}
			if (!statsList.dragging) {
				if (statsList.scroll < 0)
					statsList.scroll += (-statsList.scroll * deltaTime * 25);
				else
					if (statsList.total < statsList.visibleRows)
						statsList.scroll += (-statsList.scroll * deltaTime * 25);
					else
						if (statsList.scroll > (statsList.total - statsList.visibleRows) * 70)
							statsList.scroll += (((statsList.total - statsList.visibleRows) * 70 - statsList.scroll) * deltaTime * 25);
				flingVelocityY *= 0.92f;
				statsList.scrollStart = statsList.scroll -= (flingVelocityY / 1.5f);
			}
		}
	}
	
	/**
	 * Stores clamped fling speeds for the list updates and returns false. The lists subtract the Y
	 * speed each frame, so at 23 the first frame scrolls 23 * 0.92 / 1.5, about 14 units.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (velocityX > 1500)
			velocityX = 1500;
		else
			if (velocityX < -1500)
				velocityX = -1500;
		if (velocityY > 23)
			velocityY = 23;
		else
			if (velocityY < -23)
				velocityY = -23;
		flingVelocityX = velocityX;
		flingVelocityY = velocityY;
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector is created on the first touch.
		if (gestureDetector == null)
			gestureDetector = new GestureDetector(activity.getApplicationContext(), this);
		// Flings are only detected in modes 5 to 7, so flingVelocityY stays at its last value in
		// the other modes.
		if (gameMode == 5 || gameMode == 6 || gameMode == 7)
			gestureDetector.onTouchEvent(event);
		if (buttonGroup.group == null)
			return false;
		int w = graphics.getWidth(), h = graphics.getHeight();
		// Touch positions are mapped to a centred board 800 units across its longer side
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				float inputX, inputY;
				if (isPortrait) {
					// Portrait maps the long side (height) to 800 units and centres x. For
					// example, at 1080x1920, x=540 gives 540*800/1920 - 1080*400/1920 = 0.
					inputX = (event.getX() * 800) / h - (w * 400) / (float) h;
					inputY = (event.getY() * 800) / h - 400;
				} else {
					// Landscape maps the width to 800 units, so x runs from -400 to 400 and y
					// is centred by the h*400/w term.
					inputX = (event.getX() * 800) / w - 400;
					inputY = (event.getY() * 800) / w - (h * 400) / (float) w;
				}
				// Down, up and move map coordinates the same way, then call onPress, onRelease or
				// onMove on the group, which sets the slot flags polled each frame.
				buttonGroup.group.onPress(inputX, inputY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if (isPortrait) {
					inputX = (event.getX() * 800) / h - (w * 400) / (float) h;
					inputY = (event.getY() * 800) / h - 400;
				} else {
					inputX = (event.getX() * 800) / w - 400;
					inputY = (event.getY() * 800) / w - (h * 400) / (float) w;
				}
				buttonGroup.group.onRelease(inputX, inputY);
				break;
			case MotionEvent.ACTION_MOVE:
				if (isPortrait) {
					inputX = (event.getX() * 800) / h - (w * 400) / (float) h;
					inputY = (event.getY() * 800) / h - 400;
				} else {
					inputX = (event.getX() * 800) / w - 400;
					inputY = (event.getY() * 800) / w - (h * 400) / (float) w;
				}
				buttonGroup.group.onMove(inputX, inputY);
				break;
		}
		// The event is always consumed once the group exists.
		return true;
	}
	
	public void updateTutorial() {
		game.update(deltaTime);
		game.toolbar.animate(deltaTime);
		int idx = buttonGroup.mainArea;
		// A tap left of centre counts tutorialPage down and a tap right of it counts up, so the
		// value stays between 0 and 5.
		if (buttonGroup.group.slots[idx].released) {
			buttonGroup.group.slots[idx].released = false;
			if (buttonGroup.group.slots[idx].touchX < 0) {
				if (tutorialPage == 4) {
					menuDialogOpen = false;
					if (game.historyCount > -1) {
						if (GameActivity.saveData.effectSound)
							AssetManager.clickSound.play(0.35f);
						startGame(false, matchSeed);
					} else {
						// When historyCount is -1, a deal is applied with suitCount and dealType
						// both forced to 1.
						game.suitCount = game.dealType = 1;
						dealGame(false, randomOneSuitSeed(), true);
						changeState(1);
					}
					return;
				} else
					if (tutorialPage > 0) {
						if (GameActivity.saveData.effectSound)
							AssetManager.clickSound.play(0.35f);
						tutorialPage--;
					}
				menuDialogOpen = false;
			} else {
				if (tutorialPage < 5) {
					if (GameActivity.saveData.effectSound)
						AssetManager.clickSound.play(0.35f);
					tutorialPage++;
					// Reaching 4 turns on menuDialogOpen. This switches the hit test from slots 0 to 4
					// over to slots 5 to 7.
					if (tutorialPage == 4) {
						game.toolbar.expanded = false;
						menuDialogOpen = true;
					}
				}
				if (tutorialPage == 5) {
					menuDialogOpen = false;
					if (game.historyCount > -1) {
						startGame(false, matchSeed);
					} else {
						game.suitCount = game.dealType = 1;
						dealGame(false, randomOneSuitSeed(), true);
						changeState(1);
					}
					return;
				}
			}
			// The board is redealt for the new page.
			game.setupDeal(tutorialPage);
		}
	}
	
	public void handleUpdateNoticeButtons() {
		if (buttonGroup.group.slots[buttonGroup.updateButton].released) {
			buttonGroup.group.slots[buttonGroup.updateButton].released = false;
			if (GameActivity.saveData.effectSound)
				AssetManager.clickSound.play(0.35f);
			// Confirming only raises updateRequested. The notice stays up.
			updateRequested = true;
		} else
			if (buttonGroup.group.slots[buttonGroup.updateCancelButton].released) {
				buttonGroup.group.slots[buttonGroup.updateCancelButton].released = false;
				if (GameActivity.saveData.effectSound)
					AssetManager.clickSound.play(0.35f);
				toggleUpdateNotice();
			}
	}		
	
	public void drawBackground() {
		int bg = GameActivity.saveData.background;
		// Backgrounds 0 and 1 are on boardTexture and 2 and 3 on boardTexture2, matching the
		// chooser's rows.
		if (bg <= 1)
			spriteBatch.begin(AssetManager.boardTexture);
		else
			spriteBatch.begin(AssetManager.boardTexture2);
		graphics.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// Landscape rotates the board by 90 degrees, so the same portrait art fills the screen.
		spriteBatch.drawRotated(0.0f, 0.0f, backgroundScale, backgroundScale, isPortrait ? 0.0f : 90.0f, AssetManager.boardRegions[bg]);
		spriteBatch.end();
	}
	
	public void drawChooser() {
		// In landscape, the frame moves up by 30*layoutScale. hitTestToolbar applies the same shift
		// to slots 5 to 7.
		float groupY = isPortrait ? 0 : -30 * layoutScale;
		spriteBatch.begin(AssetManager.uiTexture);
		spriteBatch.draw(0.0f, groupY, 30.0f, 30.0f, AssetManager.checkmarkOff);
		spriteBatch.draw(0.0f, groupY - 152.0f, 30.0f, 1.0f, AssetManager.checkmarkOff);
		spriteBatch.draw(-152.0f, groupY, 1.0f, 30.0f, AssetManager.checkmarkOff);
		spriteBatch.draw(0.0f, 152.0f + groupY, 30.0f, 1.0f, AssetManager.checkmarkOff);
		spriteBatch.draw(152.0f, groupY, 1.0f, 30.0f, AssetManager.checkmarkOff);
		spriteBatch.draw(-152.0f, groupY - 152.0f, 1.0f, 1.0f, AssetManager.panelMarkC);
		spriteBatch.draw(152.0f, groupY - 152.0f, -1.0f, 1.0f, AssetManager.panelMarkC);
		spriteBatch.draw(-152.0f, groupY + 152.0f, 1.0f, -1.0f, AssetManager.panelMarkC);
		spriteBatch.draw(152.0f, groupY + 152.0f, -1.0f, -1.0f, AssetManager.panelMarkC);
		// The close button sits at the frame's top-right corner, 150 units right of its centre and
		// 150 up.
		spriteBatch.draw(150.0f, groupY - 150.0f, 0.9f, 0.9f, AssetManager.newGameButton);
		spriteBatch.draw(150.0f, groupY - 150.0f, 0.6f, 0.6f, AssetManager.numberRegions[3]);
		spriteBatch.end();
		if (pickerKind == 0) {
			spriteBatch.begin(AssetManager.cardsTexture);
			for (int i = 0; i < 3; i++)
				spriteBatch.draw((i - 1.5f) * 100 + 50, groupY, 0.784f, 0.73499995f, AssetManager.cardBackRegions[i]);
			spriteBatch.end();
			spriteBatch.begin(AssetManager.uiTexture);
			spriteBatch.draw((GameActivity.saveData.cardBack - 1.5f) * 100 + 50, groupY - 65.0f, 0.5f, 0.5f, AssetManager.numberRegions[4]);
			spriteBatch.end();
		} else
			if (pickerKind == 2) {
				spriteBatch.begin(AssetManager.boardTexture);
				for (int i = 0; i < 2; i++)
					spriteBatch.draw(i * 60 + (i - 1) * 60, groupY - 60.0f, 0.5f, 0.5f, AssetManager.boardCornerRegions[i]);
				spriteBatch.end();
				spriteBatch.begin(AssetManager.boardTexture2);
				for (int i = 0; i < 2; i++)
					spriteBatch.draw(i * 60 + (i - 1) * 60, groupY + 60.0f, 0.5f, 0.5f, AssetManager.boardCornerRegions[2 + i]);
				spriteBatch.end();
			}
	}
	
	/**
	 * Hit-tests toolbar slots 0 to 4 and menu slots 5 to 7. A press only marks a slot; a release
	 * acts only on a marked slot and then clears every mark. It returns 0 when nothing handled the
	 * touch, 1 when the release opened the game menu or the suit choice, and 2 for other handled
	 * releases.
	 */
	public int hitTestToolbar(float x, float y, boolean press) {
		int flag = 0;
		for (int i = 0; i < 8; i++) {
			float buttonX = game.toolbar.buttons[i].x;
			float buttonY = game.toolbar.buttons[i].y;
			// Slots 0 to 4 are 64-unit squares hit only while menuDialogOpen is off. Slots 5 to 7 are
			// 300x100 areas hit only while menuDialogOpen is on and the game is not classic.
			if (i < 5) {
				if (!menuDialogOpen)
					if (x >= buttonX - 32 && x <= buttonX + 32 && y >= buttonY - 32 && y <= buttonY + 32) {
						if (press)
							game.toolbar.buttons[i].pressed = true;
						else {
							if (i == 2) {
								if (game.toolbar.buttons[i].pressed) {
									if (GameActivity.saveData.effectSound)
										AssetManager.clickSound.play(0.35f);
									// In modes 5 to 7 this slot triggers action 2 or 1 depending
									// on matchState. In other modes it swaps animations instead.
									if (gameMode == 5 || gameMode == 6 || gameMode == 7) {
										if (matchState == 2)
											changeState(2);
										else
											changeState(1);
										flag = 2;
									} else {
										if (menuDialogOpen)
											flag = 2;
										else
											flag = 1;
										toggleGameMenu();
									}
								} else
									flag = 2;
							} else
								if (i == 4) {
									// Undo in play modes, achievements on the profile.
									if (game.toolbar.buttons[i].pressed)
										if (gameMode == 2 || gameMode == 1)
											undoMove();
										else
											if (gameMode == 5) {
												if (GameActivity.saveData.effectSound)
													AssetManager.clickSound.play(0.35f);
												achievementsRequested = true;
											}
									flag = 2;
								} else
									if (i == 1) {
										if (game.toolbar.buttons[i].pressed) {
											if (GameActivity.saveData.effectSound)
												AssetManager.clickSound.play(0.35f);
											// Slot 1 opens the profile and slot 0 opens options.
											changeState(5);
										}
										flag = 2;
									} else
										if (i == 0) {
											if (game.toolbar.buttons[i].pressed) {
												if (GameActivity.saveData.effectSound)
													AssetManager.clickSound.play(0.35f);
												changeState(6);
											}
											flag = 2;
										} else
											if (i == 3) {
												// Anchor 3 starts the opponent search from a single game;
												// while the search emblem spins there it cancels it.
												if (game.toolbar.buttons[i].pressed && (searchingOpponent || gameMode == 1)) {
													if (GameActivity.saveData.effectSound)
														AssetManager.clickSound.play(0.35f);
													if (searchingOpponent)
														dragging = true;
													else
														searchRequested = true;
												}
												flag = 2;
											}
						}
					}
			} else
				if (menuDialogOpen && !game.classicMode) {
					// The same landscape shift as the menu drawing, so the hit areas line up with
					// the labels.
					float offsetY = isPortrait ? 0 : -30 * layoutScale;
					if (x >= buttonX - 150 && x <= buttonX + 150 && y >= buttonY - 50 + offsetY && y < buttonY + 50 + offsetY) {
						if (press)
							game.toolbar.buttons[i].pressed = true;
						else {
							if (i == 5) {
								if (game.toolbar.buttons[i].pressed) {
									// The first tap sets suitChoiceOpen when no suits are saved. While
									// suitChoiceOpen is set, slots 5 to 7 choose 1, 2 or 4 for pendingSuits
									// or startNewGame.
									if (!suitChoiceOpen) {
										if (GameActivity.saveData.suits != 0) {
											if (game.moveCount > 0) {
												if (gameMode == 1) {
													if (GameActivity.saveData.effectSound)
														AssetManager.clickSound.play(0.35f);
													game.pendingDealType = 0;
													game.pendingSuits = GameActivity.saveData.suits;
													toggleEndGameConfirm();
												}
											} else
												startNewGame(0, false, GameActivity.saveData.suits);
											flag = 2;
										} else {
											flag = 1;
											game.pendingDealType = 0;
											suitChoiceOpen = true;
											if (GameActivity.saveData.effectSound)
												AssetManager.clickSound.play(0.35f);
										}
									} else {
										if (game.moveCount > 0) {
											if (GameActivity.saveData.effectSound)
												AssetManager.clickSound.play(0.35f);
											game.pendingSuits = 1;
											toggleEndGameConfirm();
										} else
											startNewGame(game.pendingDealType, false, 1);
										suitChoiceOpen = false;
										flag = 2;
									}
								} else
									flag = 2;
							} else
								if (i == 6) {
									if (game.toolbar.buttons[i].pressed) {
										if (GameActivity.saveData.effectSound)
											AssetManager.clickSound.play(0.35f);
										if (suitChoiceOpen) {
											if (game.moveCount > 0) {
												game.pendingSuits = 2;
												toggleEndGameConfirm();
											} else
												startNewGame(game.pendingDealType, false, 2);
											suitChoiceOpen = false;
										} else
											changeState(7);
										flag = 2;
									}
								} else
									if (i == 7) {
										if (game.toolbar.buttons[i].pressed) {
											if (!suitChoiceOpen) {
												if (gameMode == 1) {
													if (GameActivity.saveData.effectSound)
														AssetManager.clickSound.play(0.35f);
													toggleRestartConfirm();
												}
											} else {
												if (game.moveCount > 0) {
													if (GameActivity.saveData.effectSound)
														AssetManager.clickSound.play(0.35f);
													game.pendingSuits = 4;
													toggleEndGameConfirm();
												} else
													startNewGame(game.pendingDealType, false, 4);
												suitChoiceOpen = false;
											}
										}
										flag = 2;
									}
							// Any release on slots 5 to 7 ends undo mode unless suitChoiceOpen is
							// active.
							if (!suitChoiceOpen)
								menuDialogOpen = false;
						}
					}
				}
			if (!press)
				game.toolbar.buttons[i].pressed = false;
		}
		return flag;
	}

	/**
	 * Draws the toolbar, then the clock, moves and score or the tutorial caption. In classic mode
	 * it adds the versus panel with names, ratings, progress bars, trails, flags and rank badges.
	 */
	public void drawInfo()
	{
		drawButtons();
		float timerValue = game.playerSide.time;
		if (timerValue < 0)
			timerValue = 0;
		// For example, 125.7 s shows minutes 2 and seconds 5, drawn as "02" and "05" from
		// digitLabels.
		int minutes = (int)((timerValue % 3600) / 60);
		int seconds = (int)(timerValue % 60);
		if(minutes >= 60)
			minutes = 0;
		GL10 gl = GlHolder.gl();
		if (game.classicMode)
		{
			float panelY = game.playerSide.panels[0].originY + (isPortrait ? 50 : 65*layoutScale);
			// In landscape the classic panel shifts 50 units toward the handed side. The same
			// offset is reused as ox further down.
			float panelX = isPortrait ? 0 : (GameActivity.saveData.rightHanded ? -50 : 50);
			float shiftX = (panelX -(isPortrait ? 0 : 80));
			textRenderer.drawText(game.statusBar.barX-19 + shiftX + (isPortrait ? 0 : 10), isPortrait ? game.statusBar.labelY : panelY, digitLabels[minutes], 0, 20);
			textRenderer.drawText(game.statusBar.barX + shiftX + (isPortrait ? 0 : 10), isPortrait ? game.statusBar.labelY :  panelY, ":", 0, 20);
			textRenderer.drawText(game.statusBar.barX + 18 + shiftX + (isPortrait ? 0 : 10), isPortrait ? game.statusBar.labelY : panelY, digitLabels[seconds], 0, 20);
			textRenderer.drawText((isPortrait ? 140 * layoutScale : 70) + shiftX, isPortrait ? game.statusBar.labelY: panelY, context.getResources().getString(R.string.strMove), 1, 20);
			textRenderer.drawText((isPortrait ? 290 * layoutScale : 190) + shiftX, isPortrait ? game.statusBar.labelY: panelY, game.moveCountText, 2, 20);
		}
		else
		if(gameMode == 8)
		{
			float shiftX = game.statusBar.labelOffsetX * (GameActivity.saveData.rightHanded ? 1 : -1.1f);
			textRenderer.drawText(shiftX, isPortrait ? game.statusBar.labelY: -game.toolbar.barY - 57, "Tutorial", 0, 20);
		}
		else
		{
			float shiftX = game.statusBar.labelOffsetX * (GameActivity.saveData.rightHanded ? 1 : -1.1f);
			textRenderer.drawText(game.statusBar.barX-19 + shiftX + (isPortrait ? 0 : 10), isPortrait ? game.statusBar.labelY : -game.toolbar.barY - 57, digitLabels[minutes], 0, 20);
			textRenderer.drawText(game.statusBar.barX + shiftX + (isPortrait ? 0 : 10), isPortrait ? game.statusBar.labelY : -game.toolbar.barY - 57, ":", 0, 20);
			textRenderer.drawText(game.statusBar.barX + 18 + shiftX + (isPortrait ? 0 : 10), isPortrait ? game.statusBar.labelY : -game.toolbar.barY - 57, digitLabels[seconds], 0, 20);

			textRenderer.drawText((isPortrait ? 140 * layoutScale : 70) + shiftX, isPortrait ? game.statusBar.labelY: -game.toolbar.barY - 57, context.getResources().getString(R.string.strMove), 1, 20);
			textRenderer.drawText((isPortrait ? 290 * layoutScale : 190) + shiftX, isPortrait ? game.statusBar.labelY: -game.toolbar.barY - 57, game.moveCountText, 2, 20);
			textRenderer.drawText((isPortrait ? - 300 * layoutScale : -170) + shiftX, isPortrait ? game.statusBar.labelY: -game.toolbar.barY - 57, context.getResources().getString(R.string.strScore), 1, 20);
			textRenderer.drawText((isPortrait ? -140 * layoutScale : -50)  + shiftX, isPortrait ? game.statusBar.labelY : -game.toolbar.barY - 57, game.playerSide.scoreText, 2, 20);
			// dealType 0 and 1 pick the deal-type caption. Any other value draws no caption.
			if(game.dealType == 0)
			{
				// The alignment argument switches to 2 (right) only for a right-handed landscape
				// layout.
				textRenderer.drawText(isPortrait ? -310*layoutScale : (!GameActivity.saveData.rightHanded ? 1 : -1)*31.6f, - game.toolbar.barY - 57, context.getResources().getString(R.string.strRandomdeal), isPortrait || !GameActivity.saveData.rightHanded ? 1 : 2, 19);
			}
			else
			if(game.dealType == 1)
			{
				textRenderer.drawText(isPortrait ? -310*layoutScale : (!GameActivity.saveData.rightHanded ? 1 : -1)*31.6f, - game.toolbar.barY - 57, context.getResources().getString(R.string.strWinningdeal), isPortrait || !GameActivity.saveData.rightHanded ? 1 : 2, 19);
			}
		}
		if(game.classicMode)
		{

			float lx = game.playerSide.panels[0].originX + 31;
			float rx = game.opponentSide.panels[0].originX -31;

			float py = game.playerSide.panels[0].originY + (isPortrait ? 50 : 65*layoutScale);
			float y = game.playerSide.panels[0].originY + (isPortrait ? 90 : 115*layoutScale);

			float ox = isPortrait ? 0 : (GameActivity.saveData.rightHanded ? -50 : 50);
			lx +=ox;
			rx +=ox;
			textRenderer.drawText(lx, py, AssetManager.lockPrimary.playerName, 1, 17);
			textRenderer.drawText(rx, py, AssetManager.opponentEntry.playerName, 2, 17);
			
			if(isPortrait)
			{
				textBuilder.setLength(0);
				textBuilder.append(GameActivity.saveData.getRating()/10);
				textRenderer.drawText(lx, game.playerSide.panels[0].originY, textBuilder.toString(), 1, 20);
				textRenderer.drawText(rx, game.playerSide.panels[0].originY, game.opponentSide.ratingText, 2, 20);
			}
			spriteBatch.begin(AssetManager.uiTexture);
			spriteBatch.drawAligned((isPortrait ? -310*layoutScale : -170*2) + ox, y, 1, 1, 2, AssetManager.sliderLeft);
			spriteBatch.drawAligned((isPortrait ? 310*layoutScale : 170*2) + ox, y, -1, 1, 2, AssetManager.sliderLeft);

			spriteBatch.draw(ox, y, (isPortrait ? 620*layoutScale : 340*2), 1, AssetManager.sliderTick);

			// Each progress bar is a fraction of half the track, the player's growing from the
			// left end and the rival's from the right.
			float playerMarkLength = isPortrait ? 310*layoutScale : 170*2;
			playerMarkLength*= (game.playerSide.progress/1254f);
			float playerBurstOffset = isPortrait ? 310*layoutScale : 170*2;
			playerBurstOffset*=  ((game.playerSide.progress/1254f));
			spriteBatch.drawAligned((isPortrait ? -310*layoutScale : -170*2) + ox, y, playerMarkLength, 1, 1, AssetManager.sliderMarkA);

			float rivalMarkLength = isPortrait ? 310*layoutScale : 170*2;

			rivalMarkLength *= (game.opponentSide.progress/1254f);
			float rivalBurstOffset = isPortrait ? 310*layoutScale : 170*2;

			rivalBurstOffset *=  ((game.opponentSide.progress/1254f));
			spriteBatch.drawAligned((isPortrait ? 310*layoutScale : 170*2) + ox, y, rivalMarkLength, 1, 2, AssetManager.sliderMarkB);
			float countScale = 0.7f;
			spriteBatch.draw(ox, y +1, countScale, countScale, AssetManager.countPanel);
			spriteBatch.end();
			if(game.playerSide.sliderTrail.active)
			{
				for(int i = 0; i < 10; i++ )
				{
					float particleX = game.playerSide.sliderTrail.particles[i].x;
					float particleY = game.playerSide.sliderTrail.particles[i].y;
					float particleAlpha = game.playerSide.sliderTrail.particles[i].life;
					float particleSize = game.playerSide.sliderTrail.particles[i].particleScale;
					int particleIndex = game.playerSide.sliderTrail.particles[i].state;
					gl.glColor4f(particleAlpha, particleAlpha, particleAlpha, particleAlpha);
					spriteBatch.draw((isPortrait ? -310*layoutScale: -170*2) + playerBurstOffset + particleX + ox, y + particleY, particleSize, particleSize, AssetManager.toggleRegions[particleIndex]);
					spriteBatch.end();
				}
			}
			if(game.opponentSide.sliderTrail.active)
			{
				for(int i = 0; i < 10; i++ )
				{
					// The rival's trail x is mirrored, so it spreads away from the right end.
					float particleX = -game.opponentSide.sliderTrail.particles[i].x;
					float particleY = game.opponentSide.sliderTrail.particles[i].y;
					float particleAlpha = game.opponentSide.sliderTrail.particles[i].life;
					float particleSize = game.opponentSide.sliderTrail.particles[i].particleScale;
					int particleIndex = game.opponentSide.sliderTrail.particles[i].state;
					gl.glColor4f(particleAlpha, particleAlpha, particleAlpha, particleAlpha);
					spriteBatch.draw((isPortrait ? 310*layoutScale: 170*2) - rivalBurstOffset + particleX + ox, y + particleY, particleSize, particleSize, AssetManager.toggleAltRegions[particleIndex]);
					spriteBatch.end();
				}
			}
			gl.glColor4f(1, 1, 1, 1);
			textRenderer.drawText(game.playerSide.panels[0].originX-8 + ox, y, game.playerSide.scoreText, 1, 20);
			textRenderer.drawText(game.opponentSide.panels[0].originX+8 + ox, y, game.opponentSide.scoreText, 2, 20);


			spriteBatch.begin(AssetManager.worldTexture);
			spriteBatch.draw(game.playerSide.panels[0].originX + ox, py, 0.8f, 0.8f, AssetManager.worldTiles[AssetManager.lockPrimary.countryIndex]);
			spriteBatch.draw(game.opponentSide.panels[0].originX + ox, py, 0.8f, 0.8f, AssetManager.worldTiles[AssetManager.opponentEntry.countryIndex]);
			spriteBatch.end();
			
			if(isPortrait)
			{
				spriteBatch.begin(AssetManager.rankTexture);
				int suitsPerTier = 4;
				float iconScale = game.playerSide.panels[0].scale;
				int leftRank = GameActivity.saveData.getPlayerLevel();
				if(leftRank > 1499)
				{
					leftRank = 1499;
				}
				// Rank art uses the level capped at 1499, a tier of level / 500 (at most 2) and a
				// suit of (level % 100) / 25. Level 1234, for example, gives suitRegions[1 + 2 *
				// 4] = 9 and rank region rankIndex + 20.
				int leftTier = (leftRank / 500);
				int leftSuit = (leftRank % 100) / 25;
				int leftTierClamped = (leftTier > 2 ? 2 : leftTier);
				spriteBatch.draw(game.playerSide.panels[0].originX + ox, game.playerSide.panels[0].originY, iconScale, iconScale, AssetManager.suitRegions[leftSuit + (leftTierClamped) *suitsPerTier]);
				spriteBatch.draw(game.playerSide.panels[0].originX + ox, game.playerSide.panels[0].originY - iconScale*12, iconScale, iconScale, AssetManager.rankRegions[game.playerSide.rankIndex + (leftTierClamped)*10]);
				for(int i = 0; i < 5; i++)
				{
					if(game.playerSide.panels[0].levelMarks[i].visible)
					spriteBatch.draw(game.playerSide.panels[0].levelMarks[i].posX + ox, game.playerSide.panels[0].levelMarks[i].stackY, game.playerSide.panels[0].levelMarks[i].sprScale, game.playerSide.panels[0].levelMarks[i].sprScale, AssetManager.rankLabelRegions[leftTierClamped]);
				}
				int rightRank = game.opponentSide.sideLevel;
				if(rightRank > 1499)
				{
					rightRank = 1499;
				}				
				int rightTier = (rightRank / 500);
				int rightSuit = (rightRank % 100) / 25;
				int rightTierClamped = (rightTier > 2 ? 2 : rightTier);
				iconScale = game.opponentSide.panels[0].scale;
				spriteBatch.draw(game.opponentSide.panels[0].originX + ox, game.opponentSide.panels[0].originY, iconScale, iconScale, AssetManager.suitRegions[rightSuit + (rightTierClamped) *suitsPerTier]);
				spriteBatch.draw(game.opponentSide.panels[0].originX + ox, game.opponentSide.panels[0].originY - iconScale*12, iconScale, iconScale, AssetManager.rankRegions[game.opponentSide.rankIndex + (rightTierClamped)*10]);
				for(int i = 0; i < 5; i++)
				{
					if(game.opponentSide.panels[0].levelMarks[i].visible)
					spriteBatch.draw(game.opponentSide.panels[0].levelMarks[i].posX + ox, game.opponentSide.panels[0].levelMarks[i].stackY, game.opponentSide.panels[0].levelMarks[i].sprScale, game.opponentSide.panels[0].levelMarks[i].sprScale, AssetManager.rankLabelRegions[rightTierClamped]);
				}

				spriteBatch.end();
			}
		}
	}
	/**
	 * Finds what a press at (x, y) hits, either the stock at anchor 0 or a face-up card in columns
	 * 1 to 10, and tells the game to pick it. It returns the last row index found, movable or not,
	 * or -1; a stock tap also returns -1.
	 */
	public int pickCardAt(float x, float y)
	{
		int cardIndex = -1;
		float scale = boardScale;
		float gap = (isPortrait ? 1.16f : 1.16f);
		// The hit box is the card size scaled by boardScale and widened 16% horizontally and 5%
		// vertically, then halved for use around the slot centre.
		float halfWidth = (87*scale)*gap/2.0f;
		float halfHeight = (125*scale)*(isPortrait ? 1.05f : 1.05f)/2.0f;
		for(int i = 0; i < 11; i++)
		{
			if( i == 0)
			{
				// The stock responds only while historyCount is 0 or more.
				if(x >= game.board.anchors[i].x -halfWidth && x <= game.board.anchors[i].x + halfWidth  && y >= game.board.anchors[i].y-halfHeight && y <= game.board.anchors[i].y + halfHeight && game.historyCount > -1)
				{
					int result = game.onTouch(i, 0, 0);
					// pick results 3 and 4 are refusals, each with its own message and the fail
					// sound. Every other result plays the shuffle sound. stockTouched is set in all
					// three cases.
					if(result == 3)
					{
						if(GameActivity.saveData.effectSound)
						AssetManager.failSound.play(1.0f);
						messageBox.start(120.0f, 2.0f, context.getResources().getString(R.string.canbenoblack));
					}
					else
					if(result == 4)
					{
						if(GameActivity.saveData.effectSound)
						AssetManager.failSound.play(1.0f);
						messageBox.start(120.0f, 2.0f,context.getResources().getString(R.string.thereisnocard));
					}
					else
					{
						if(GameActivity.saveData.effectSound)
						AssetManager.shuffleSoundAlt.play(1.0f);
					}
					game.stockTouched = true;

					break;
				}
			}
			else 
			if(x >= game.board.anchors[i].x -halfWidth && x <= game.board.anchors[i].x + halfWidth &&  y >= game.board.anchors[i].y-halfHeight && ( isPortrait ? (y <= (400.0f)) : ( y <= (320.0f*layoutScale - (!game.toolbar.expanded ? 74.549995f : 0)))))
			{
				// Loop index i is the anchor, and column i - 1 is the tableau index. The column
				// box reaches down to y 400 in portrait, or 320 * layoutScale in landscape, less
				// about 74.55 while the drawer is collapsed.
				int column = i-1;
				int cardCount = game.board.countTableau(column);
				int hidden = game.board.countFaceDown(column);
				int open = cardCount - hidden;

				if(cardCount > 0)
				{
					// runTop is the top edge of the first face-up card. It is derived from the fixed
					// 11.5-unit step between hidden cards, centred on 6.5 cards.
					float runTop =  (((1 + hidden)-6.5f)*11.5f)*boardScale;

					runTop = runTop + (5.75f*boardScale) - faceDownShift;

					// runBottom is the bottom of the face-up run. It uses this column's own spacing,
					// offset so the layout lines up with slot 6.
					float runBottom = game.board.columnSpacing[column]*(cardCount-6.5f)*boardScale + (((game.board.columnSpacing[column]/2.0f)*boardScale)) - Math.abs(game.board.columnSpacing[column]*-6.5f*boardScale + 80*boardScale - game.board.anchors[6].y);
					float runCenter = runTop + Math.abs(runTop - ((runBottom) - ((34.5f -(46.0f - game.board.columnSpacing[column]))*hidden*boardScale)))/2.0f;

					// touches above the first face-up card select nothing
					if(!(y <= runTop))
					{
						if (y <= runBottom - (34.5f -(46.0f - game.board.columnSpacing[column]))*hidden*boardScale)
						{
							// map the touch height onto one of the face-up cards
							int row = (int)((y - runCenter)/game.board.columnSpacing[column]/boardScale + open*0.5f);
							if (row < 0)
								row = 0;
							if (row > --open)
								row = open;
							cardIndex = row + hidden;
						}
						else
						if (y <= (cardCount-6.5f)*game.board.columnSpacing[column]*boardScale + ((game.board.columnSpacing[column]/2)*boardScale)+80*boardScale - Math.abs(game.board.columnSpacing[column]*-6.5f*boardScale + 80*boardScale - game.board.anchors[6].y)- hidden*((34.5f -(46.0f - game.board.columnSpacing[column]))) *boardScale)
						{
							open -= 1;
							cardIndex = open + hidden;
						}
						if(cardIndex > -1)
						{
							// Only a movable card is picked, and scanning stops there. Touching an
							// unmovable card sets unmovableTouched, and the loop goes on to the remaining
							// slots.
							if(game.board.tableau[column][cardIndex].movable)
							{
								game.touchX= x;
								game.touchY = y;

								game.onTouch(i, cardIndex, 0);


								break;
							}
							else
							game.unmovableTouched = true;
						}
					}
				}
			}

		}
		return cardIndex;
	}

	/**
	 * Draws the portrait status bar, the bottom toolbar and its icons and labels. The art depends
	 * on gameMode, the search state and whether a game can be resumed.
	 */
	public void drawButtons() {
		Layout toolbar = game.toolbar;
		SpriteBatch batch = this.spriteBatch;

		batch.begin(AssetManager.uiTexture);

		// tier picks the colour of the dot strip, capped at 2.
		int tier = GameActivity.saveData.getPlayerLevel() / 500;

		if (isPortrait) {
			Layout bar = game.statusBar;
			batch.draw(bar.barX, bar.barY, bar.barWidth, bar.scale,
					AssetManager.scrollTrack);
			batch.draw(bar.barX, bar.barY+21.5f, bar.barWidth*10.f, 2, AssetManager.dotRegions[tier>2?2: tier]);
		}


		// The toolbar is drawn at -barY with a negative height scale, flipping the status bar art.
		batch.draw(toolbar.barX, -toolbar.barY, toolbar.barWidth, -toolbar.scale,
				AssetManager.scrollTrack);

		batch.draw(toolbar.focusX, -toolbar.barY, layoutScale * 100,
				toolbar.scale, AssetManager.dividerLine);

		batch.draw(toolbar.buttons[0].x, toolbar.buttons[0].y-9.5f, .7f, .7f,
				AssetManager.numberRegions[0]);
		batch.draw(toolbar.buttons[1].x, toolbar.buttons[1].y-9.5f, .7f, .7f,
				AssetManager.numberRegions[1]);

		if ((this.updateAvailable)) {
			// blink during the first five units, then stay visible
			if (animPhase < 5) {
				if (animPhase - ((int) animPhase) > 0.5f)
					batch.draw(
							toolbar.buttons[1].x + 20.f,
							toolbar.buttons[1].y -24.5f, 0.6f,
							0.6f, AssetManager.arrowIcon);
			} else {
				batch.draw(toolbar.buttons[1].x + 20.f,
						toolbar.buttons[1].y -24.5f, 0.6f, 0.6f,
						AssetManager.arrowIcon);
			}
		}

		// The undo icon is hidden on the profile, options and statistics screens; the profile
		// shows the achievements icon instead.
		if ((this.gameMode != 5) && (this.gameMode != 6)
				&& (this.gameMode != 7)) {
			batch.draw(toolbar.buttons[4].x, toolbar.buttons[4].y-9.5f, .7f, .7f,
					AssetManager.numberRegions[2]);
		}

		if (!this.game.classicMode && ((this.gameMode == 1) || (this.gameMode == 8))) {
			batch.draw(toolbar.barX, -toolbar.barY - 54.f, 0.7f, 0.7f,
					AssetManager.menuButton);
		}

		// While searching, the emblem spins at 100 degrees per second with a small cancel mark.
		if (this.searchingOpponent) {
			batch.drawRotated(toolbar.buttons[3].x,
					toolbar.buttons[3].y, .55f, .55f, 100 * this.searchTime,
					AssetManager.emblem);
			batch.draw(toolbar.buttons[3].x + 20.f,
					toolbar.buttons[3].y-20.f, .3f, .3f, AssetManager.numberRegions[3]);
		}

		if (this.gameMode == 5)
			batch.draw(toolbar.buttons[4].x, toolbar.buttons[4].y-9.5f, .75f, .75f,
					AssetManager.numberRegions[9]);

		batch.end();
		batch.begin(AssetManager.cardsTexture);
		
		// The game icon carries bounceOffset while no game can be resumed.
		if (this.game.historyCount<0) {
			batch.draw(toolbar.buttons[2].x, toolbar.buttons[2].y-9.5f+bounceOffset,
					.3712f, .33599997f, AssetManager.cardRegions[0]);
		}
		else {
			batch.draw(toolbar.buttons[2].x, toolbar.buttons[2].y-9.5f,
					.3712f, .33599997f, AssetManager.cardRegions[0]);
		}
			
		batch.end();

		this.textRenderer.drawText(toolbar.buttons[0].x, toolbar.buttons[0].y + 23,
				context.getResources().getString(R.string.strOption), 0, 15);
		this.textRenderer.drawText(toolbar.buttons[1].x, toolbar.buttons[1].y + 23,
				context.getResources().getString(R.string.strProfile), 0, 15);
		this.textRenderer.drawText(toolbar.buttons[2].x, toolbar.buttons[2].y + 23,
				context.getResources().getString(R.string.strGame), 0, 15);

		if ((this.gameMode == 5) || (this.gameMode == 6) || (this.gameMode == 7)) {
			if (this.gameMode == 5) {
				this.textRenderer.drawText(toolbar.buttons[4].x, 23 + toolbar.buttons[4].y,
						context.getResources().getString(R.string.strAchievement), 0, 15);
			}

		} else {

			this.textRenderer.drawText(toolbar.buttons[4].x, toolbar.buttons[4].y + 23,
					context.getResources().getString(R.string.strUndo), 0, 15);
		}
	}

	/**
	 * Finds the drop column under the dragged card and stores it in game.dropColumn and
	 * game.altDropColumn. Where boxes overlap, the later anchor wins. altDropColumn takes the last
	 * column within twice the half width that is not itself hit, or -1.
	 */
	public int findSlotAt(final float dragX, final float dragY) {
		int primarySource = -1;
		int altSource = -1;

		// The hit box is the scaled card size widened by 16 percent and heightened by 5 percent.
		// At boardScale = 1 the half width is 87 * 1.16 / 2 = 50.46.
		float halfWidth = boardScale * 87 * 1.16f / 2;
		float halfHeight = boardScale * 125 * 1.05f / 2;

		for (int i = 0; i < 11; i++) {

			float x = this.game.board.anchors[i].x;
			float y = this.game.board.anchors[i].y;

			// the first slot is hit only inside the card, the others reach down without limit
			if (i == 0) {
				if (dragX >= (x - halfWidth) && (dragX <= (x + halfWidth)))
					if (dragY >= (y - halfHeight) && (dragY <= (y + halfHeight)))
						primarySource = i;
			} else {

				if (dragX >= (x - halfWidth) && (dragX <= (x + halfWidth)))
					if (dragY >= (y - halfHeight)) {

						primarySource = i;
					}

				if (dragX >= (x - 2 * halfWidth)
						&& (dragX <= (x + 2 * halfWidth)))
					if (dragY >= (y - halfHeight))
						if (primarySource != i)
							altSource = i;
			}
		}

		this.game.dropColumn = primarySource;
		this.game.altDropColumn = altSource;

		return primarySource;
	}


	/**
	 * Draws the result screen over the board: a dim layer, the optional spinning backdrop, the
	 * three stars, their bursts, the banner trails on a win and the pulsing banner. Once the
	 * details show, it adds the buttons, experience or rating, level badge and texts, and it
	 * finishes with the clock line.
	 */
	public void drawResultOverlay() {
		int i;
		// offset moves the details panel 20 units left, scaled by layoutScale.
		float offset = layoutScale * -20.f;

		GL10 gl = GlHolder.gl();

		SpriteBatch batch = spriteBatch;

		batch.begin(AssetManager.uiTexture);
		gl.glColor4f(0.7f, 0.7f, 0.7f, 0.7f);

		batch.draw(0, 0, isPortrait ? layoutScale * 64 : 80,
				isPortrait ? 80 : layoutScale * 64, AssetManager.checkmarkOn);

		final float scale = boardScale;

		// The spinning backdrop appears only on a win after the last star settles, turning 30
		// degrees per second of animPhase.
		if (this.starsSettled && this.resultKind == 0) {

			batch.drawRotated(this.centerX, isPortrait ? -250 : layoutScale * -220,
					1.7f * scale, 1.7f * scale, 30 * animPhase,
					AssetManager.backdrop);
		}

		this.spriteBatch.end();

		// Each panel gets its own grey level from starShades and is ended on its own, so the
		// colour set just before it applies to that panel alone.
		gl.glColor4f(this.starShades[0], this.starShades[0],
				this.starShades[0], 1);
		this.spriteBatch.draw(this.centerX - 200 * layoutScale,
				isPortrait ? -230 : (layoutScale * -220) + 20,
				starScales[0], starScales[0],
				AssetManager.menuPanel);
		this.spriteBatch.end();

		gl.glColor4f(this.starShades[1], this.starShades[1],
				this.starShades[1], 1);

		this.spriteBatch.draw(this.centerX,
				isPortrait ? -250 : layoutScale * -220, starScales[1],
				starScales[1], AssetManager.menuPanel);
		this.spriteBatch.end();

		gl.glColor4f(this.starShades[2], this.starShades[2],
				this.starShades[2], 1);
		
		this.spriteBatch.draw(this.centerX + 220 * layoutScale, isPortrait ? -230 : (layoutScale * -200) + 20,
				starScales[2], starScales[2],
				AssetManager.menuPanel);
		this.spriteBatch.end();
		
		this.spriteBatch.begin(AssetManager.cardsTexture);

		
		
		// Only active bursts from starBursts are drawn. Each sprite ends its own batch so that its
		// per-particle brightness applies only to that sprite.
		for (i = 0; i < 3; i++) {
			if (this.starBursts[i].active) {
				for (int j = 0; j < 16; j++) {
					float px = this.starBursts[i].particles[j].x;
					float py = this.starBursts[i].particles[j].y;
					float brightness = this.starBursts[i].particles[j].life;
					float rot = 180 * animPhase;
					float sz = this.starBursts[i].particles[j].particleScale;
					
					GlHolder.gl().glColor4f(brightness, brightness, brightness, brightness);
					this.spriteBatch.drawRotated(px, py, sz, sz,
							rot, AssetManager.jokerCard);
					this.spriteBatch.end();
				}
			}

		}

		if (this.resultKind == 0) {
			for (i = 0; i < 3; i++) {
				for (int j = 0; j < 16; j++) {
					final float posX = this.bannerTrails[i].particles[j].x;
					final float posY = this.bannerTrails[i].particles[j].y;
					final float brightness = this.bannerTrails[i].particles[j].life;
					final float rot = this.bannerTrails[i].particles[j].angle * 180;
					final float sz = this.bannerTrails[i].particles[j].particleScale;

					GlHolder.gl().glColor4f(brightness, brightness, brightness, brightness);
					this.spriteBatch.drawRotated(posX, posY, sz, sz,
							rot, AssetManager.starIcon);
					this.spriteBatch.end();
				}
			}

		}

		batch.begin(AssetManager.uiTexture);
		gl.glColor4f(1, 1, 1, 1);

		// The banner is stretched to 0.9 times pulseScale across and shrunk by the same factor
		// down. This keeps its area constant while it pulses. The values 0, 1 and 2 for resultKind
		// choose which banner is shown, and any other value draws none.
		if (this.resultKind == 0) {
			batch.draw(
					this.centerX, this.centerY, 0.9f * pulseScale,
					1.f / pulseScale * .9f, AssetManager.winBanner);
		} else {
			if (this.resultKind == 1) {
				batch.draw(
						this.centerX, this.centerY, 0.9f * pulseScale,
						1.f / pulseScale * .9f, AssetManager.loseBanner);
			} else if (this.resultKind == 2) {
				batch.draw(
						this.centerX, this.centerY, 0.9f * pulseScale,
						1.f / pulseScale * .9f, AssetManager.scoreBanner);
			}
		}

		if (this.resultDetailsShown) {
			// resultCloseButton and resultOkButton must be valid indexes into group.slots whenever
			// resultDetailsShown is set.
			Slot slot = this.buttonGroup.group.slots[this.buttonGroup.resultCloseButton];
			batch.draw(slot.x,
					slot.y, 0.8f, 0.8f, AssetManager.panelRegions[1]);
			batch.draw(slot.x,
					slot.y, 0.8f, 0.8f,
					AssetManager.numberRegions[3]);

			slot = this.buttonGroup.group.slots[this.buttonGroup.resultOkButton];
			batch.draw(slot.x,
					slot.y, 0.8f, 0.8f, AssetManager.panelRegions[0]);
			batch.draw(slot.x,
					slot.y, 0.8f, 0.8f,
					AssetManager.numberRegions[4]);

			batch
					.draw(-this.game.playerSide.panels[2].originX
							+ 5 + offset,
							this.game.playerSide.panels[2].originY, 1, 1, AssetManager.resumeButton);

			// The gauge is clipped to expBarFill, so it shows a partly filled bar.
			batch.drawClipped(-this.game.playerSide.panels[2].originX
					+ 5 + -46 + offset,
					this.game.playerSide.panels[2].originY, 1, 1, this.expBarFill, 1,
					AssetManager.buttonLabel);
		}

		this.spriteBatch.end();

		float iconScale;

		if (this.resultDetailsShown) {
			this.spriteBatch.begin(AssetManager.rankTexture);

			int level = GameActivity.saveData.getPlayerLevel();
			int rank = level > 1499 ? 1499 : level;
			int pipIndex = rank % 100;
			int tierIndex = level / 500;

			iconScale = this.game.playerSide.panels[2].scale;
			batch.draw(this.game.playerSide.panels[2].originX
					+ offset, this.game.playerSide.panels[2].originY, iconScale,
					iconScale, AssetManager.suitRegions[(tierIndex > 2 ? 2
							: tierIndex)
							* 4 + pipIndex / 25]);
			batch.draw(this.game.playerSide.panels[2].originX
					+ offset, this.game.playerSide.panels[2].originY - (12 * iconScale),
					iconScale, iconScale,
					AssetManager.rankRegions[(tierIndex > 2 ? 2 : tierIndex) * 10
							+ this.game.playerSide.rankIndex]);

			for (i = 0; i < 5; i++) {
				CardSlotLayout panel = this.game.playerSide.panels[2];
				if (panel.levelMarks[i].visible) {

					batch.draw(
							panel.levelMarks[i].posX
									+ offset,
							panel.levelMarks[i].stackY, panel.levelMarks[i].sprScale,
							panel.levelMarks[i].sprScale,
							AssetManager.rankLabelRegions[tierIndex > 2 ? 2
									: tierIndex]);
				}
			}
			this.spriteBatch.end();
			this.textRenderer.drawText(-this.game.playerSide.panels[2].originX
					+ 5 + offset,
					this.game.playerSide.panels[2].originY - 30, this.xpGainText, 0, 15);

			this.textRenderer.drawText(-this.game.playerSide.panels[2].originX
					+ 5 + offset,
					this.game.playerSide.panels[2].originY - 30 - 25, this.bonusText, 0, 12);

			// Mode 3 shows level and experience with Complete and New Game captions. Mode 4 shows
			// the rating change with Exit and Rematch.
			if (this.gameMode == 3) {
				this.textBuilder.setLength(0);
				textBuilder.append("Lv. ");
				textBuilder.append(this.shownLevel);
				this.textRenderer.drawText(-this.game.playerSide.panels[2].originX
						+ 5 + offset,
						this.game.playerSide.panels[2].originY, textBuilder.toString(), 0, 18);

				this.textRenderer.drawText(-this.game.playerSide.panels[2].originX
						+ 5 + offset,
						this.game.playerSide.panels[2].originY + 30,
						context.getResources().getString(R.string.strExp), 0, 15);

				final Slot closeSlot = this.buttonGroup.group.slots[this.buttonGroup.resultCloseButton];
				this.textRenderer.drawText(closeSlot.x,
						closeSlot.y + 70, context.getResources().getString(R.string.strComplete),
						0, 20);

				final Slot okSlot = this.buttonGroup.group.slots[this.buttonGroup.resultOkButton];
				this.textRenderer.drawText(okSlot.x,
						okSlot.y + 70, context.getResources().getString(R.string.strNewGame),
						0, 20);
			} else if (this.gameMode == 4) {
				// Result text is green for resultKind 0 and red for 1. Any other value keeps the
				// current colour. The colour is reset to white right after, so the following
				// labels are unaffected.
				if (this.resultKind == 0)
					gl.glColor4f(0.05f, 0.9f, 0.05f, 1);
				else if (this.resultKind == 1)
					gl.glColor4f(0.9f, 0.1f, 0.1f, 1);

				this.textRenderer.drawText(-this.game.playerSide.panels[2].originX
						+ 5 + offset,
						this.game.playerSide.panels[2].originY,
						this.ratingChangeText, 0, 18);

				gl.glColor4f(1, 1, 1, 1);

				this.textRenderer.drawText(-this.game.playerSide.panels[2].originX
						+ 5 + offset,
						this.game.playerSide.panels[2].originY + 30,
						context.getResources().getString(R.string.strRating), 0, 15);

				final Slot closeSlot = this.buttonGroup.group.slots[this.buttonGroup.resultCloseButton];
				this.textRenderer.drawText(closeSlot.x,
						closeSlot.y + 70, context.getResources().getString(R.string.strExit),
						0, 20);

				final Slot okSlot = this.buttonGroup.group.slots[this.buttonGroup.resultOkButton];
				this.textRenderer.drawText(okSlot.x,
						okSlot.y + 70, context.getResources().getString(R.string.strRematch),
						0, 20);
			}

		}

		float elapsedSeconds = this.game.playerSide.time;
		if (elapsedSeconds < 0)
			elapsedSeconds = 0;

		int minutes = (int) (elapsedSeconds % 3600 / 60);
		int seconds = (int) (elapsedSeconds % 60);

		if (minutes >= 60)
			minutes = 0;

		if ((!this.game.classicMode) && (this.gameMode != 8)) {

			offset = this.game.statusBar.labelOffsetX * (GameActivity.saveData.rightHanded ? 1 : -1.1f);

			this.textRenderer.drawText(this.game.statusBar.barX - 19 + offset
					+ (isPortrait ? 0 : 10),
					isPortrait ? this.game.statusBar.labelY : -this.game.toolbar.barY - 57,
					this.digitLabels[minutes], 0, 20);

			this.textRenderer.drawText(this.game.statusBar.barX + offset
					+ (isPortrait ? 0 : 10),
					isPortrait ? this.game.statusBar.labelY : -this.game.toolbar.barY - 57, ":",
					0, 20);

			this.textRenderer.drawText(this.game.statusBar.barX + 18 + offset
					+ (isPortrait ? 0 : 10),
					isPortrait ? this.game.statusBar.labelY : -this.game.toolbar.barY - 57,
					this.digitLabels[seconds], 0, 20);

			this.textRenderer
					.drawText(
							offset
									+ (isPortrait ? layoutScale * 140 : 70),
							isPortrait ? this.game.statusBar.labelY
									: -this.game.toolbar.barY - 57, context.getResources().getString(R.string.strMove),
							1, 20);
			this.textRenderer.drawText(offset
					+ (isPortrait ? layoutScale * 290 : 190),
					isPortrait ? this.game.statusBar.labelY : -this.game.toolbar.barY - 57,
					this.game.moveCountText, 2, 20);

			this.textRenderer.drawText(offset
					+ (isPortrait ? layoutScale * -300 : -170),
					isPortrait ? this.game.statusBar.labelY : -this.game.toolbar.barY - 57, context.getResources().getString(R.string.strScore),
					1, 20);
			this.textRenderer
					.drawText(offset + (isPortrait ? layoutScale * -140 : -50),
							isPortrait ? this.game.statusBar.labelY
									: -this.game.toolbar.barY - 57,
							this.game.playerSide.scoreText, 2, 20);
		} else if ((!this.game.classicMode) && (this.gameMode == 8)) {
			offset = this.game.statusBar.labelOffsetX * (GameActivity.saveData.rightHanded ? 1 : -1.1f);

			this.textRenderer.drawText(offset, isPortrait ? this.game.statusBar.labelY
					: -this.game.toolbar.barY - 57, "Tutorial", 0, 20);

		} else {

			float yPos = this.game.playerSide.panels[0].originY + 50;

			offset = isPortrait ? 0 : (GameActivity.saveData.rightHanded ? 50 : -50);

			if (!isPortrait) {

				offset -= 80;
			}
			this.textRenderer.drawText(this.game.statusBar.barX - 19 + offset
					+ (isPortrait ? 0 : 10),
					isPortrait ? this.game.statusBar.labelY : yPos,
					this.digitLabels[minutes], 0, 20);

			this.textRenderer.drawText(this.game.statusBar.barX + offset
					+ (isPortrait ? 0 : 10),
					isPortrait ? this.game.statusBar.labelY : yPos, ":", 0, 20);

			this.textRenderer.drawText(this.game.statusBar.barX + 18 + offset
					+ (isPortrait ? 0 : 10),
					isPortrait ? this.game.statusBar.labelY : yPos,
					this.digitLabels[seconds], 0, 20);

			this.textRenderer.drawText(offset + (isPortrait ? layoutScale * 140 : 70),
					isPortrait ? this.game.statusBar.labelY : yPos, context.getResources().getString(R.string.strMove),
					1, 20);

			this.textRenderer.drawText(offset + (isPortrait ? layoutScale * 290 : 190),
					isPortrait ? this.game.statusBar.labelY : yPos,
					this.game.moveCountText, 2, 20);
		}

	}

	/**
	 * Shows a rival score: the score and the progress bar both take it, the text is rebuilt and
	 * the trail restarts.
	 */
	public void updateRivalScore(short score)
	{
		game.opponentSide.score = score;
		game.opponentSide.progress = score;
		textBuilder.setLength(0);
		textBuilder.append(game.opponentSide.score);
		game.opponentSide.scoreText=textBuilder.toString();
		game.opponentSide.sliderTrail.reset();

	}
	public void drawRestartConfirm()
	{
		float yoff =0f;
		// In landscape the title block moves up by 30 units scaled by layoutScale.
		if( !isPortrait )
			yoff =-30*layoutScale;
		drawPanel(yoff);
		spriteBatch.begin(AssetManager.uiTexture);
		// The restart button gets panel 0 and number region 4 (the check), and the cancel button
		// gets panel 1 and region 3 (the X).
		Slot button = buttonGroup.group.slots[buttonGroup.restartButton];
		spriteBatch.draw(button.x, button.y, 0.75f*uiScale, 0.75f*uiScale, AssetManager.panelRegions[0]);	
		spriteBatch.draw(button.x, button.y, 0.75f*uiScale, 0.75f*uiScale, AssetManager.numberRegions[4]);	
		button = buttonGroup.group.slots[buttonGroup.restartCancelButton];
		spriteBatch.draw(button.x, button.y, 0.75f*uiScale, 0.75f*uiScale, AssetManager.panelRegions[1]);	
		spriteBatch.draw(button.x, button.y, 0.75f*uiScale, 0.75f*uiScale, AssetManager.numberRegions[3]);
		spriteBatch.end();
				textRenderer.drawText( 0f,(-65.5f*uiScale+yoff),
						context.getResources().getString(R.string.startrestartgame), 0, 25);
				
	}
	public void startNextGame(int id)
	{
		GameActivity.saveData.notation.historyCount=-1;
		// startGame may change the seed, so the value is saved first and put back
		// afterwards.
		int dealIndex = game.seed;
		startGame( false, game.seed);
		game.seed=dealIndex;
		// With no ad to show, the game restarts at once; otherwise id becomes adShowState and id 1
		// awards the level bonus.
		if( !isPromptDue() )
			restartGame();
		else
		{
			adShowState=id;
			if( adShowState==1 )
			requestAdOrReview();
			else
			interstitialRequested = true;
			restartAfterAd = true;
		}
	}
	/**
	 * Draws the profile: the ranking list when signed in, or a login prompt and logo when not;
	 * then the toolbar, the player's rank badge, flag, level gauge, name, title, rating and rank;
	 * and the menu and update notice when open.
	 */
	public void drawProfile()
	{
		float listX =rankingList.listX;
		float listY =-rankingList.scroll+rankingList.firstRowY;
        drawBackground();
		if( GameActivity.signedIn)
		{

            float y;

			spriteBatch.begin(AssetManager.uiTexture);
			GlHolder.gl().glColor4f(0.37f, 0.37f, 0.37f, 0.37f);
			// Rows are 90 units apart, and each row's line sits 45 below the row's text position.
			for(int i=0; i<rankingList.rowCount; i++)
			{
				y=i*90+45+listY;
				if( isPortrait)
				{
					// Rows outside the visible band are skipped, using a fixed 400 in portrait
					// and 320 scaled by layoutScale in landscape; the same test is repeated in each
					// pass so every layer drops the same rows.
					if(y<-400 || y>400)
						continue;
					
				}
				else
				{
					if( y<-320*layoutScale || y>320*layoutScale )
						continue;
				}
				spriteBatch.draw(listX, y, isPortrait?60.0f*layoutScale:52, 0.15f, AssetManager.checkmarkOn);
			}
				
			spriteBatch.end();
			GlHolder.gl().glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			if( scoresLoading )
			{
			// The help icon turns in 30 degree steps of the truncated spinnerPhase, and the second
			// icon turns the opposite way.
			spriteBatch.drawRotated(listX, (rankingList.rowCount-1)*90+listY,0.7f, 0.7f,30*((int)spinnerPhase),AssetManager.helpIcon);	
			}
			if( pullingPastEnd )
			{
			spriteBatch.drawRotated(listX, rankingList.rowCount*90+listY,0.7f, 0.7f,-30*((int)spinnerPhase),AssetManager.helpIcon);	
			}
			spriteBatch.end();
			
			for(int i=0; i<rankingList.rowCount; i++)
			{
				y=i*90+listY;
					if( isPortrait)
					{
						if(y<-400 || y>400)
							continue;
						
					}
					else
					{
						if( y<-320*layoutScale || y>320*layoutScale )
							continue;
					}
				if( AssetManager.rankingEntries[i] != null )
				{
				textRenderer.drawText(isPortrait?-230*layoutScale+listX:-210+listX, y, AssetManager.rankingEntries[i].rankLabel, 2, 20);
				textRenderer.drawText((isPortrait?-190*layoutScale+listX:-180+listX)+29.2f, y, AssetManager.rankingEntries[i].playerName, 1, 20);
				textRenderer.drawText((isPortrait?220*layoutScale+listX:200+listX), y, AssetManager.rankingEntries[i].scoreText, 2, 20);
				}	
			}	
			spriteBatch.begin(AssetManager.worldTexture);
			for(int i=0; i<rankingList.rowCount; i++)
			{				
				if( AssetManager.rankingEntries[i] != null ){
				 	
					// Flags are drawn for every entry, without the band test.
					spriteBatch.draw((isPortrait?-190*layoutScale+listX:-180+listX),  i*90+listY, 0.8f, 0.8f, AssetManager.worldTiles[AssetManager.rankingEntries[i].countryIndex]);
					
					
				}	
			}
			spriteBatch.end();
			spriteBatch.begin(AssetManager.rankTexture);
			for(int i=0; i<rankingList.rowCount; i++)
			{			
				y=i*90+listY;
				if( isPortrait)
				{
					if(y<-400 || y>400)
						continue;
					
				}
				else
				{
					if( y<-320*layoutScale || y>320*layoutScale )
						continue;
				}
				// The top three rows get podium marks from rank label regions 2, 1 and 0.
				if(  i<3  )
				{
				spriteBatch.drawRotated((isPortrait?-230*layoutScale+listX:-210+listX)-35, y, 0.35f, 0.35f,0, AssetManager.rankLabelRegions[2-i]);
				}
					if(  AssetManager.rankingEntries[i] != null ){
						float iconScale= AssetManager.rankingEntries[i].levelBadge.scale;
						// Levels are capped at 1499 before taking the remainder, so remainder runs 0 to
						// 99 and remainder/25 picks one of four suit regions per suit group; e.g. level
						// 1234 gives remainder 34, index 1+4*2 = 9.
						int remainder = Math.min(AssetManager.rankingEntries[i].playerLevel,1499)%100;
						int tier = AssetManager.rankingEntries[i].playerLevel/500;
						if(tier>2)
							tier=2;
						spriteBatch.draw((isPortrait?AssetManager.rankingEntries[i].levelBadge.originX:AssetManager.rankingEntries[i].levelBadge.landscapeX)+listX, AssetManager.rankingEntries[i].levelBadge.originY+ listY, iconScale, iconScale, AssetManager.suitRegions[remainder/25+4*tier]);
						spriteBatch.draw((isPortrait?AssetManager.rankingEntries[i].levelBadge.originX:AssetManager.rankingEntries[i].levelBadge.landscapeX)+listX, AssetManager.rankingEntries[i].levelBadge.originY-12*iconScale+ listY, iconScale, iconScale, AssetManager.rankRegions[AssetManager.rankingEntries[i].rankIndex+10*tier]);

						for( int j=0; j<5; j++ ){
						if( AssetManager.rankingEntries[i].levelBadge.levelMarks[j].visible){
						spriteBatch.draw((isPortrait?AssetManager.rankingEntries[i].levelBadge.levelMarks[j].posX:AssetManager.rankingEntries[i].levelBadge.levelMarks[j].landscapeX)+listX, AssetManager.rankingEntries[i].levelBadge.levelMarks[j].stackY+listY, AssetManager.rankingEntries[i].levelBadge.levelMarks[j].sprScale, AssetManager.rankingEntries[i].levelBadge.levelMarks[j].sprScale, AssetManager.rankLabelRegions[tier]);
						}
						}
					}
				
			}

			
			spriteBatch.end();
		}
		else
		{	
			textRenderer.drawText(listX, (rankingList.bandCenterY-60), 
					context.getResources().getString(R.string.strGooglePlayLogin), 0, 25);
			spriteBatch.begin(AssetManager.uiTexture);
			spriteBatch.draw(listX, rankingList.bandCenterY, boardScale*2.5f, boardScale*2.5f, AssetManager.logo);
			spriteBatch.end();
		}

		
		if(isPortrait ){
			if( GameActivity.saveData.background  <=  1  )
			spriteBatch.begin(AssetManager.boardTexture);
			else
			spriteBatch.begin(AssetManager.boardTexture2);
			spriteBatch.draw(0f, -188f - 107f * backgroundScale, backgroundScale, backgroundScale, AssetManager.boardShadowRegions[GameActivity.saveData.background]);
			spriteBatch.end();
			
		}
		
		drawButtons();
		
		int lev =  GameActivity.saveData.getPlayerLevel();
		int tier = lev/500;
		if(tier>2)
			tier=2;
		if( lev>1499)
			lev=1499;
		lev=lev%100;
		int suitIndex = lev/25;

			spriteBatch.begin(AssetManager.rankTexture);
			CardSlotLayout panel = game.playerSide.panels[1];
			float iconScale = panel.scale;
			spriteBatch.draw( panel.originX, panel.originY, iconScale, iconScale, AssetManager.suitRegions[suitIndex+4*tier]);
			spriteBatch.draw( panel.originX, panel.originY-12*iconScale, iconScale, iconScale, AssetManager.rankRegions[(game.playerSide.rankIndex+10*tier)]);
			for( int j=0; j<5; j++ )
			{
			if( game.playerSide.panels[1].levelMarks[j].visible)
			{
			spriteBatch.draw(game.playerSide.panels[1].levelMarks[j].posX, game.playerSide.panels[1].levelMarks[j].stackY, game.playerSide.panels[1].levelMarks[j].sprScale, game.playerSide.panels[1].levelMarks[j].sprScale, AssetManager.rankLabelRegions[tier]);
			}
			}
			spriteBatch.end();
			
			spriteBatch.begin(AssetManager.worldTexture);
			spriteBatch.draw((isPortrait?-90*layoutScale:-20-320)-15, (isPortrait?-302:0), 1, 1, AssetManager.worldTiles[AssetManager.lockPrimary.countryIndex]);
			spriteBatch.end();
			
			
			spriteBatch.begin(AssetManager.uiTexture);
			spriteBatch.draw(game.playerSide.panels[1].originX, (isPortrait?-220:-110*layoutScale) , 1, 1, AssetManager.resumeButton);
			// The bar is clipped horizontally to score divided by expTarget, so expTarget
			// sets how much score fills the bar.
			spriteBatch.drawClipped( game.playerSide.panels[1].originX-46, (isPortrait?-220:-110*layoutScale) , 1, 1,GameActivity.saveData.playerExp/expTarget,1, AssetManager.buttonLabel);
			spriteBatch.end();
			
			textBuilder.setLength(0);
			textBuilder.append("Lv. ");
			textBuilder.append(GameActivity.saveData.getPlayerLevel());
			textRenderer.drawText(game.playerSide.panels[1].originX, (isPortrait?-220:-110*layoutScale), textBuilder.toString(), 0, 20);
			
			// Names over ten characters use the smaller size 20.
			int textSize = AssetManager.lockPrimary.playerName.length()>10?20:23;
			
			textRenderer.drawText((isPortrait?-90*layoutScale+34:-310)-15, (isPortrait?-302:0), AssetManager.lockPrimary.playerName, 1, textSize);
			
			// Titles of 17 characters or fewer use size 21, and longer ones 20.
			textSize = game.playerSide.title.length()<=17?21:(game.playerSide.title.length()>17?20:(game.playerSide.title.length()>23?19:18)); 
			textRenderer.drawText((isPortrait?-90*layoutScale-24:-44-320)-15, (isPortrait?-260:80*layoutScale), game.playerSide.title, 1, textSize);
			
			textBuilder.setLength(0);
			textBuilder.append(context.getResources().getString(R.string.strRating));
			textBuilder.append(". ");
			textBuilder.append(GameActivity.saveData.getRating()/10);
			textRenderer.drawText((isPortrait?-90*layoutScale-24:-44-320)-15, (isPortrait?-220:160*layoutScale), textBuilder.toString(), 1, 21);

		if( AssetManager.playerRankEntry!= null)
		{
			 // Ranks below 10 get size 29, and all others 28.
			 textSize = AssetManager.playerRankEntry.rank < 10 ? 29 : AssetManager.playerRankEntry.rank > 9 ? 28 :
			(AssetManager.playerRankEntry.rank > 99 ? 27 : (AssetManager.playerRankEntry.rank > 999 ? 26 : textSize));
			
			textBuilder.setLength(0);
			textBuilder.append(AssetManager.playerRankEntry.rank);
			textRenderer.drawText((isPortrait?-game.playerSide.panels[1].originX:125+game.playerSide.panels[1].originX), (isPortrait?-240:-150*layoutScale), textBuilder.toString(), 0, textSize);
			textRenderer.drawText((isPortrait?-game.playerSide.panels[1].originX:125+game.playerSide.panels[1].originX), (isPortrait?-302:-260*layoutScale) , context.getString(R.string.MyRank), 0, 23);
			
			
			 
		}
		
		if( isPortrait )
		{
			spriteBatch.begin(AssetManager.uiTexture);
			spriteBatch.draw( 0f, -177f, 640f *layoutScale, 2.5f, AssetManager.panelMarkA);	
			spriteBatch.end();
		}
		
		
		if( menuDialogOpen )
			drawGameMenu();
		
	
		
		if( updateNoticeShown )
			drawUpdateNotice();
	}

	/** Maps a rating to its tier index, from 0 to 9. */
	public static int ratingTier(int rating)
	{
		// For example, 1750 gives 4. Values below 0 or above 2699 give 9.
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

	/**
	 * Every matchState change in this class goes through here.
	 */
	public void setMatchState(int mode)
	{
		matchState = mode;
	}

	@Override
	public void init() {
	}

	/**
	 * Registers this scene as the view's touch listener, so onTouch feeds the button group.
	 */
	public void attachTouchListener(View v){
		v.setOnTouchListener(this);
	}

	/**
	 * middleAdTime is in minutes, so 5 means 300 seconds on the player's clock.
	 */
	public boolean isAdTimeReached()
	{
		return game.playerSide.time >= GameActivity.middleAdTime * 60;
	}

	/**
	 * Deals a new game with the same deal type and suit count, without counting the current game
	 * as a loss.
	 */
	public void restartGame()
	{
		startNewGame(game.dealType, false, game.suitCount);
	}
	
	/**
	 * Uniform index into the seed table. An empty table makes nextInt throw
	 * IllegalArgumentException, and the same holds for the two-suit and four-suit helpers.
	 */
	public int randomOneSuitIndex()
	{
		return GameActivity.random.nextInt(oneSuitSeeds.values.length);
	}
	public int randomFourSuitIndex()
	{
		return GameActivity.random.nextInt(fourSuitSeeds.values.length);
	}

	/**
	 * The remaining gesture callbacks do nothing and return false; only onFling stores anything.
	 */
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

	public int randomTwoSuitIndex()
	{
		return GameActivity.random.nextInt(twoSuitSeeds.values.length);
	}

	public void updateMessage()
	{
		messageBox.update(deltaTime);
	}

	public int randomOneSuitSeed()
	{
		return oneSuitSeeds.values[randomOneSuitIndex()];
	}

	/**
	 * n must lie within the table. startMatchDeal passes matchSeedIndex.
	 */
	public int oneSuitSeed(int n)
	{
		return oneSuitSeeds.values[n];
	}

	public int randomFourSuitSeed()
	{
		return fourSuitSeeds.values[randomFourSuitIndex()];
	}

	public int randomTwoSuitSeed()
	{
		return twoSuitSeeds.values[randomTwoSuitIndex()];
	}

}
