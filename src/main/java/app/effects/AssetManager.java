/*
 * Holds every texture, texture region, sound and music handle the game uses as public static
 * fields, so other code reads them directly with no instance. loadTextures creates the UI, board,
 * card and rank textures, cuts regions from them, loads the sound effects and background music,
 * and sets assetsLoaded last. loadWorldTextures loads the world texture and its regions
 * separately. reloadAssets re-reads only the textures that exist and restarts music when allowed.
 * resetPools empties the two 200-slot pools and rebuilds blankRegion. loadTextures reads
 * GameActivity.saveData, so that must be set before it runs.
 */
package app.effects;

import app.audio.Music;
import app.audio.Sound;
import app.graphics.Texture;
import app.graphics.TextureRegion;
import app.ui.GameEntry;
import app.ui.GameScreen;
import com.google.android.gms.common.images.ImageManager;
import com.jaltebex.impl.GLGame;
import com.jaltebex.spidersolitaire.GameActivity;

public class AssetManager {
    /**
     * Stays null until loadWorldTextures runs; loadTextures never sets it, which is why
     * reloadAssets checks it for null.
     */
    public static Texture worldTexture;
    public static Texture uiTexture;
    public static Texture boardTexture;
    public static Texture boardTexture2;
    public static Texture cardsTexture;
    public static Texture rankTexture;
    /**
     * Set to true only as the last step of loadTextures, so it stays false if any earlier load in
     * that method throws.
     */
    public static boolean assetsLoaded;

    public static GameEntry playerRankEntry;
    public static ImageManager imageManager;

    public static final GameEntry lockPrimary = new GameEntry();
    public static final GameEntry opponentEntry = new GameEntry();

    /**
     * rankingEntries and texturePool are final, so their 200 slots are emptied in place by
     * resetPools rather than replaced with new arrays.
     */
    public static final GameEntry[] rankingEntries = new GameEntry[200];
    public static final GameScreen[] texturePool = new GameScreen[200];

    public static final TextureRegion[] worldTiles = new TextureRegion[237];
    public static final TextureRegion[] worldIcons = new TextureRegion[6];
    public static final TextureRegion[] panelRegions = new TextureRegion[2];
    public static final TextureRegion[] dotRegions = new TextureRegion[3];
    public static final TextureRegion[] buttonRegions = new TextureRegion[2];
    public static final TextureRegion[] bannerRegions = new TextureRegion[4];
    /**
     * Unlike most region arrays here, numberRegions and the three board arrays are not final, so
     * code elsewhere may swap in a different array.
     */
    public static TextureRegion[] numberRegions = new TextureRegion[12];
    public static final TextureRegion[] toggleRegions = new TextureRegion[2];
    public static final TextureRegion[] toggleAltRegions = new TextureRegion[2];
    public static TextureRegion[] boardRegions = new TextureRegion[4];
    public static TextureRegion[] boardShadowRegions = new TextureRegion[4];
    public static TextureRegion[] boardCornerRegions = new TextureRegion[4];
    public static final TextureRegion[] cardRegions = new TextureRegion[52];
    public static final TextureRegion[] cardBackRegions = new TextureRegion[3];
    public static final TextureRegion[] rankRegions = new TextureRegion[30];
    public static final TextureRegion[] suitRegions = new TextureRegion[12];
    public static final TextureRegion[] rankLabelRegions = new TextureRegion[3];

    public static TextureRegion pixelRegion;
    public static TextureRegion cardFaceTall;
    public static TextureRegion cardSlotTop;
    public static TextureRegion cardSlotLine;
    public static TextureRegion cardSlotBottom;
    public static TextureRegion cardBackTall;
    public static TextureRegion cardBackBig;
    public static TextureRegion cardFaceBig;
    public static TextureRegion jokerCard;
    public static TextureRegion pileMarker;
    public static TextureRegion circleIcon;
    public static TextureRegion cardFaceAlt;
    public static TextureRegion starIcon;
    public static TextureRegion cardShadow;
    public static TextureRegion cardHighlight;
    public static TextureRegion blankRegion;

    public static TextureRegion helpIcon;
    public static TextureRegion menuButton;
    public static TextureRegion winBanner;
    public static TextureRegion loseBanner;
    public static TextureRegion scoreBanner;
    public static TextureRegion menuPanel;
    public static TextureRegion backdrop;
    public static TextureRegion resumeButton;
    public static TextureRegion buttonLabel;
    public static TextureRegion sliderLeft;
    public static TextureRegion sliderTick;
    public static TextureRegion sliderMarkA;
    public static TextureRegion sliderMarkB;
    public static TextureRegion checkmarkOff;
    public static TextureRegion checkmarkOn;
    public static TextureRegion emblem;
    public static TextureRegion newGameButton;
    public static TextureRegion dividerLine;
    public static TextureRegion arrowIcon;
    public static TextureRegion globeImage;
    public static TextureRegion worldBadge;
    public static TextureRegion logo;
    public static TextureRegion titleBanner;
    public static TextureRegion medallion;
    public static TextureRegion countPanel;
    public static TextureRegion scrollTrack;

    public static TextureRegion panelMarkA;
    public static TextureRegion panelMarkB;
    public static TextureRegion dotMarkTop;
    public static TextureRegion panelMarkC;

    /**
     * Every sound and the music start as null and stay null until loadTextures assigns them, so
     * playing one earlier would dereference null.
     */
    public static Music bgMusic = null;
    public static Sound clickSound = null;
    public static Sound pickupSound = null;
    public static Sound drawSound = null;
    public static Sound shuffleSound = null;
    public static Sound shuffleSoundAlt = null;
    public static Sound failSound = null;
    public static Sound undoSound = null;
    public static Sound winSound = null;
    public static Sound starSound = null;
    public static Sound loseSound = null;
    public static Sound flipSound = null;
    /**
     * loadTextures fills all eight slots, index k from the file named success with k+1 appended,
     * so index 0 comes from success1.ogg.
     */
    public static Sound[] successSounds = new Sound[8];

    /**
     * Nulls each slot of both pools and creates a fresh blankRegion, so that region is replaced
     * rather than reused on every call.
     */
    public static void resetPools() {
        for (int i = 0; i < texturePool.length; i++) texturePool[i] = null;
        for (int i = 0; i < rankingEntries.length; i++) rankingEntries[i] = null;
        // This is the only TextureRegion built here without a texture argument, and it is created
        // only by this method; loadTextures does not set it.
        blankRegion = new TextureRegion(128, 128, 0, 0, 128, 128);
    }

    /**
     * Each Texture must be created before the regions that name it, which is why every texture
     * load sits directly above its block of regions.
     */
    public static void loadTextures(GLGame glGame) {
        uiTexture = new Texture(glGame, "TexUi.png");

        scrollTrack = new TextureRegion(uiTexture, 965, 26, 4, 80);
        checkmarkOn = new TextureRegion(uiTexture, 1006, 116, 10, 10);
        checkmarkOff = new TextureRegion(uiTexture, 822, 71, 10, 10);
        panelMarkA = new TextureRegion(uiTexture, 966, 96, 1, 10);
        panelMarkB = new TextureRegion(uiTexture, 1009, 20, 1, 2);
        dotMarkTop = new TextureRegion(uiTexture, 1009, 16, 1, 2);
        panelMarkC = new TextureRegion(uiTexture, 1005, 71, 10, 10);

        panelRegions[0] = new TextureRegion(uiTexture, 8, 69, 114, 118);
        panelRegions[1] = new TextureRegion(uiTexture, 132, 69, 114, 118);

        dotRegions[0] = new TextureRegion(uiTexture, 1009, 36, 1, 1);
        dotRegions[1] = new TextureRegion(uiTexture, 1009, 32, 1, 1);
        dotRegions[2] = new TextureRegion(uiTexture, 1009, 28, 1, 1);

        numberRegions[0] = new TextureRegion(uiTexture, 208, 5, 53, 54);
        numberRegions[1] = new TextureRegion(uiTexture, 67, 5, 71, 54);
        numberRegions[2] = new TextureRegion(uiTexture, 8, 5, 49, 54);
        numberRegions[3] = new TextureRegion(uiTexture, 269, 14, 35, 35);
        numberRegions[4] = new TextureRegion(uiTexture, 314, 17, 46, 36);
        numberRegions[5] = new TextureRegion(uiTexture, 361, 4, 44, 56);
        numberRegions[6] = new TextureRegion(uiTexture, 148, 6, 52, 51);
        numberRegions[7] = new TextureRegion(uiTexture, 473, 5, 14, 55);
        numberRegions[8] = new TextureRegion(uiTexture, 499, 3, 35, 57);
        numberRegions[9] = new TextureRegion(uiTexture, 545, 5, 36, 54);
        numberRegions[10] = new TextureRegion(uiTexture, 673, 5, 49, 59);
        numberRegions[11] = new TextureRegion(uiTexture, 322, 140, 74, 46);

        // Index 1 is assigned before index 0; the order has no effect, since each slot is written
        // once.
        buttonRegions[1] = new TextureRegion(uiTexture, 7, 209, 80, 80);
        buttonRegions[0] = new TextureRegion(uiTexture, 117, 209, 80, 80);

        bannerRegions[0] = new TextureRegion(uiTexture, 9, 332, 201, 92);
        bannerRegions[1] = new TextureRegion(uiTexture, 245, 332, 201, 92);
        bannerRegions[2] = new TextureRegion(uiTexture, 9, 433, 201, 92);
        bannerRegions[3] = new TextureRegion(uiTexture, 245, 433, 201, 92);

        countPanel = new TextureRegion(uiTexture, 535, 78, 60, 40);
        titleBanner = new TextureRegion(uiTexture, 192, 540, 300, 150);
        medallion = new TextureRegion(uiTexture, 327, 196, 113, 113);
        helpIcon = new TextureRegion(uiTexture, 218, 210, 80, 80);
        menuButton = new TextureRegion(uiTexture, 411, 15, 54, 34);
        winBanner = new TextureRegion(uiTexture, 578, 196, 386, 89);
        loseBanner = new TextureRegion(uiTexture, 579, 296, 389, 89);
        scoreBanner = new TextureRegion(uiTexture, 654, 389, 252, 89);
        menuPanel = new TextureRegion(uiTexture, 17, 540, 165, 172);
        backdrop = new TextureRegion(uiTexture, 558, 557, 450, 450);
        resumeButton = new TextureRegion(uiTexture, 313, 70, 98, 34);
        buttonLabel = new TextureRegion(uiTexture, 316, 108, 92, 28);
        sliderLeft = new TextureRegion(uiTexture, 420, 68, 3, 34);
        sliderTick = new TextureRegion(uiTexture, 433, 68, 1, 34);
        sliderMarkA = new TextureRegion(uiTexture, 476, 71, 1, 28);
        sliderMarkB = new TextureRegion(uiTexture, 492, 71, 1, 28);
        emblem = new TextureRegion(uiTexture, 9, 712, 110, 117);
        newGameButton = new TextureRegion(uiTexture, 604, 6, 60, 60);
        dividerLine = new TextureRegion(uiTexture, 969, 115, 1, 71);
        arrowIcon = new TextureRegion(uiTexture, 427, 114, 30, 32);
        logo = new TextureRegion(uiTexture, 271, 725, 287, 68);

        toggleRegions[0] = new TextureRegion(uiTexture, 655, 71, 39, 39);
        toggleRegions[1] = new TextureRegion(uiTexture, 655, 116, 39, 39);
        toggleAltRegions[0] = new TextureRegion(uiTexture, 607, 71, 39, 39);
        toggleAltRegions[1] = new TextureRegion(uiTexture, 607, 116, 39, 39);

        // Both board textures get the same coordinates: indices 0 and 1 come from boardTexture and
        // indices 2 and 3 repeat them on boardTexture2.
        boardTexture = new Texture(glGame, "TexBoard.png");

        boardRegions[0] = new TextureRegion(boardTexture, 522, 212, 500, 810);
        boardRegions[1] = new TextureRegion(boardTexture, 12, 212, 500, 810);
        // Each shadow region repeats the first three numbers of the matching boardRegions entry
        // and changes only the last, 214 instead of 810.
        boardShadowRegions[0] = new TextureRegion(boardTexture, 522, 212, 500, 214);
        boardShadowRegions[1] = new TextureRegion(boardTexture, 12, 212, 500, 214);
        boardCornerRegions[0] = new TextureRegion(boardTexture, 673, 448, 200, 200);
        boardCornerRegions[1] = new TextureRegion(boardTexture, 163, 448, 200, 200);

        boardTexture2 = new Texture(glGame, "TexBoard2.png");

        // Slots 2 and 3 of each board array are filled only here, so all four slots are set once
        // this block finishes.
        boardRegions[2] = new TextureRegion(boardTexture2, 522, 212, 500, 810);
        boardRegions[3] = new TextureRegion(boardTexture2, 12, 212, 500, 810);
        boardShadowRegions[2] = new TextureRegion(boardTexture2, 522, 212, 500, 214);
        boardShadowRegions[3] = new TextureRegion(boardTexture2, 12, 212, 500, 214);
        boardCornerRegions[2] = new TextureRegion(boardTexture2, 673, 448, 200, 200);
        boardCornerRegions[3] = new TextureRegion(boardTexture2, 163, 448, 200, 200);

        cardsTexture = new Texture(glGame, "TexCards.png");

        pixelRegion = new TextureRegion(cardsTexture, 983, 976, 2, 2);
        cardBackBig = new TextureRegion(cardsTexture, 134, 874, 87, 125);
        cardFaceTall = new TextureRegion(cardsTexture, 528, 712, 95, 133);
        cardSlotTop = new TextureRegion(cardsTexture, 628, 712, 95, 20);
        cardSlotLine = new TextureRegion(cardsTexture, 628, 773, 95, 1);
        cardSlotBottom = new TextureRegion(cardsTexture, 628, 825, 95, 20);
        pileMarker = new TextureRegion(cardsTexture, 906, 946, 57, 70);
        circleIcon = new TextureRegion(cardsTexture, 853, 957, 40, 40);
        cardFaceAlt = new TextureRegion(cardsTexture, 825, 712, 87, 125);
        jokerCard = new TextureRegion(cardsTexture, 745, 922, 85, 94);
        starIcon = new TextureRegion(cardsTexture, 648, 930, 87, 86);
        cardHighlight = new TextureRegion(cardsTexture, 235, 835, 146, 184);
        cardShadow = new TextureRegion(cardsTexture, 529, 869, 102, 140);
        cardBackTall = new TextureRegion(cardsTexture, 534, 874, 87, 125);
        cardFaceBig = new TextureRegion(cardsTexture, 922, 712, 87, 125);

        // Steps the first offset by 92 for each back, so i=2 gives 2 + 2*92 = 186, at the same 647
        // offset as the other two.
        for (int i = 0; i < 3; i++) cardBackRegions[i] = new TextureRegion(cardsTexture, 2 + i * 92, 647, 87, 125);
        // Lays the 52 card regions out 11 per row: i % 11 picks the column with a stride of 92,
        // and i / 11 picks the row with a stride of 129. For example, i=15 gives 1 + 4*92 = 369
        // and 1 + 1*129 = 130, and i=51 gives 1 + 7*92 = 645 and 1 + 4*129 = 517, so the rows used
        // are 0 to 4.
        for (int i = 0; i < 52; i++) cardRegions[i] = new TextureRegion(cardsTexture, 1 + i % 11 * 92, 1 + i / 11 * 129, 89, 127);

        rankTexture = new Texture(glGame, "TexRank.png");

        // This loop and the next two fill indices 0-8, 10-18 and 20-28, with a stride of 111 along
        // each row and the rows at 13, 130 and 247.
        for (int i = 0; i < 9; i++) rankRegions[i] = new TextureRegion(rankTexture, 12 + i * 111, 13, 106, 112);
        for (int i = 0; i < 9; i++) rankRegions[10 + i] = new TextureRegion(rankTexture, 12 + i * 111, 130, 106, 112);
        for (int i = 0; i < 9; i++) rankRegions[20 + i] = new TextureRegion(rankTexture, 12 + i * 111, 247, 106, 112);
        // Fills the gaps the three row loops leave at indices 9, 19 and 29, so all 30 slots are
        // set. For example, i=1 writes index 19 at 637 + 116 = 753.
        for (int i = 0; i < 3; i++) rankRegions[9 + i * 10] = new TextureRegion(rankTexture, 133, 637 + i * 116, 106, 112);

        // Lays the 12 regions out four per row: i=5 gives 362 + 1*164 = 526 and 452 + 1*190 = 642.
        for (int i = 0; i < 12; i++) suitRegions[i] = new TextureRegion(rankTexture, 362 + i % 4 * 164, 452 + i / 4 * 190, 159, 185);
        // Steps only the second offset, by 117, giving 671, 788 and 905 for i = 0, 1 and 2.
        for (int i = 0; i < 3; i++) rankLabelRegions[i] = new TextureRegion(rankTexture, 12, 671 + i * 117, 106, 112);

        // Each sound comes from the GLGame audio object by file name, so the sound fields depend
        // on glGame being the same game that later plays them.
        clickSound = glGame.getAudio().newSound("click.ogg");
        pickupSound = glGame.getAudio().newSound("pickupcard.ogg");
        drawSound = glGame.getAudio().newSound("drawcard.ogg");
        shuffleSound = glGame.getAudio().newSound("newshuffle.ogg");
        shuffleSoundAlt = glGame.getAudio().newSound("newshuffle1.ogg");
        failSound = glGame.getAudio().newSound("failpickupcard.ogg");
        undoSound = glGame.getAudio().newSound("clickundo.ogg");
        winSound = glGame.getAudio().newSound("winninghorn.ogg");
        starSound = glGame.getAudio().newSound("getstar.ogg");
        loseSound = glGame.getAudio().newSound("losing.ogg");
        flipSound = glGame.getAudio().newSound("flipcard.ogg");
        successSounds[0] = glGame.getAudio().newSound("success1.ogg");
        successSounds[1] = glGame.getAudio().newSound("success2.ogg");
        successSounds[2] = glGame.getAudio().newSound("success3.ogg");
        successSounds[3] = glGame.getAudio().newSound("success4.ogg");
        successSounds[4] = glGame.getAudio().newSound("success5.ogg");
        successSounds[5] = glGame.getAudio().newSound("success6.ogg");
        successSounds[6] = glGame.getAudio().newSound("success7.ogg");
        successSounds[7] = glGame.getAudio().newSound("success8.ogg");

        // The null check guards playback when no music object is returned. Music loops at 0.7
        // volume and starts here when the music setting is on.
        bgMusic = glGame.getAudio().newMusic("bgmmaccarybay.ogg");
        if (bgMusic != null) {
            bgMusic.setLooping(true);
            bgMusic.setVolume(0.7f);
            if (GameActivity.saveData.music) bgMusic.play();
        }

        // Reached only after every texture, region, sound and the music call above have run
        // without throwing.
        assetsLoaded = true;
    }

    /**
     * Independent of loadTextures: it touches only worldTexture, worldTiles, worldIcons,
     * worldBadge and globeImage, so it can run before or after it.
     */
    public static void loadWorldTextures(GLGame glGame) {
        worldTexture = new Texture(glGame, "world.png");
        // Packs 237 tiles 20 per row with strides of 50 and 38. The last tile, i=236, gives 2 +
        // 16*50 = 802 and 2 + 11*38 = 420, so row 11 holds only 17 tiles.
        for (int i = 0; i < 237; i++) worldTiles[i] = new TextureRegion(worldTexture, 2 + i % 20 * 50, 2 + i / 20 * 38, 48, 36);
        // All six icons share the 476 offset and step by 86, so i=5 gives 9 + 5*86 = 439.
        for (int i = 0; i < 6; i++) worldIcons[i] = new TextureRegion(worldTexture, 9 + i * 86, 476, 76, 76);
        worldBadge = new TextureRegion(worldTexture, 636, 771, 378, 241);
        globeImage = new TextureRegion(worldTexture, 332, 723, 278, 278);
    }

    // Reloads every loaded texture and resumes the music when it is enabled.
    public static void reloadAssets() {
        // Every texture is checked for null, so this can run before loadWorldTextures has ever
        // been called, or before loadTextures has finished.
        if (uiTexture != null) uiTexture.reload();
        if (boardTexture != null) boardTexture.reload();
        if (boardTexture2 != null) boardTexture2.reload();
        if (worldTexture != null) worldTexture.reload();
        if (cardsTexture != null) cardsTexture.reload();
        if (rankTexture != null) rankTexture.reload();
        // Music restarts only when it was created and the saved music setting is on; with the
        // setting off it is left as it is.
        if (bgMusic != null && GameActivity.saveData.music) bgMusic.play();
    }
}
