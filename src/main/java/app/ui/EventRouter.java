package app.ui;

import com.jaltebex.spidersolitaire.BoardView;

/**
 * BoardView's touch areas: allocates every button of every screen in one CardSlots pool up
 * front, keeps their indexes and lays them out per orientation. BoardView shows and hides them
 * per screen and dialog through {@link #group}.
 */
public class EventRouter {
    public final CardSlots group = new CardSlots();

    /** Full-screen area read by the game, options, statistics, ranking and tutorial screens. */
    public final int mainArea;
    /** Full-screen area of the options card-back/background picker. */
    public final int pickerArea;
    /** Classic mode dialog: "Give up" and "Keep going". */
    public final int giveUpButton;
    public final int keepGoingButton;
    /** End-game confirm: OK and close. */
    public final int newGameButton;
    public final int newGameCancelButton;
    /** Restart confirm: OK and close. */
    public final int restartButton;
    public final int restartCancelButton;
    /** Power-off dialog: OK, close and the promoted app's icon. */
    public final int exitButton;
    public final int exitCancelButton;
    public final int promoButton;
    /** Statistics reset confirm: OK and close. */
    public final int resetStatsButton;
    public final int resetStatsCancelButton;
    /** Update notice: OK and close. */
    public final int updateButton;
    public final int updateCancelButton;
    /** Result screens: close and OK. */
    public final int resultCloseButton;
    public final int resultOkButton;
    /** Result screens: the three stars. */
    public final int firstStar;
    public final int secondStar;
    public final int thirdStar;

    public EventRouter() {
        // All slots are allocated here, once: CardSlots stops at its first free slot.
        mainArea = group.allocateSlot(1, 0, 0f, 0f, 2000f, 2000f);
        // The layouts never move this slot, so it stays centred on the origin, the screen centre.
        pickerArea = group.allocateSlot(1, 0, 0f, 0f, 2000f, 2000f);
        giveUpButton = group.allocateSlot(1, 0, 0f, 0f, 150f, 50f);
        keepGoingButton = group.allocateSlot(1, 0, 0f, 0f, 150f, 50f);
        // These are unscaled sizes; placeDialogButtons resizes the confirm buttons and the promo
        // icon by uiScale.
        newGameButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        newGameCancelButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        restartButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        restartCancelButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        exitButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        exitCancelButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        promoButton = group.allocateSlot(1, 0, 0f, 0f, 42f, 42f);
        resetStatsButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        resetStatsCancelButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        updateButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        updateCancelButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        // The result buttons and stars keep these sizes in both layouts.
        resultCloseButton = group.allocateSlot(1, 0, 0f, 0f, 50f, 50f);
        resultOkButton = group.allocateSlot(1, 0, 0f, 0f, 50f, 50f);
        firstStar = group.allocateSlot(1, 0, 0f, 0f, 80f, 80f);
        secondStar = group.allocateSlot(1, 0, 0f, 0f, 80f, 80f);
        thirdStar = group.allocateSlot(1, 0, 0f, 0f, 80f, 80f);
    }

    /** Deactivates every slot, leaving no press or release from before. */
    public void reset() {
        group.clear();
    }

    /** Layout for BoardView.isPortrait == true (the tall screen: y spans +-400). */
    public void layoutPortrait() {
        float ls = BoardView.layoutScale;
        // Portrait dialogs are drawn without a shift.
        placeDialogButtons(0f);
        // Below the rank panel (drawn at y 42), above the toolbar.
        group.setPosition(resultCloseButton, -100f, 150f);
        group.setPosition(resultOkButton, 100f, 150f);
        // The stars spread out with layoutScale but keep fixed heights; the middle one sits 20
        // units higher.
        group.setPosition(firstStar, -200f * ls, -230f);
        group.setPosition(secondStar, 0f, -250f);
        group.setPosition(thirdStar, 220f * ls, -230f);
    }

    /** Layout for BoardView.isPortrait == false (the wide screen: x spans +-400). */
    public void layoutLandscape() {
        float ls = BoardView.layoutScale;
        // Landscape dialogs move up by 30 × layoutScale; with layoutScale 1 and uiScale 1 the
        // confirm buttons land at y 45.
        placeDialogButtons(-30f * ls);
        // Either side of the banner and the rank panel, which fill the middle down to the
        // toolbar; the captions (y + 70) stay above the toolbar.
        group.setPosition(resultCloseButton, -270f, -30f * ls + 60f);
        group.setPosition(resultOkButton, 270f, -30f * ls + 60f);
        // With layoutScale 1 the stars sit at y -200, -220 and -180, so the right one is lowest.
        group.setPosition(firstStar, -200f * ls, -220f * ls + 20f);
        group.setPosition(secondStar, 0f, -220f * ls);
        group.setPosition(thirdStar, 220f * ls, -200f * ls + 20f);
    }

    /** The dialog buttons, shifted by dy as the dialogs are drawn. */
    private void placeDialogButtons(float dy) {
        float cs = BoardView.uiScale;
        // Give up sits above and keep going below, since y grows downward.
        group.setPosition(giveUpButton, 0f, dy - 50f);
        group.setPosition(keepGoingButton, 0f, dy + 50f);
        int[] checks = {newGameButton, restartButton, exitButton, resetStatsButton, updateButton};
        int[] closes = {newGameCancelButton, restartCancelButton, exitCancelButton, resetStatsCancelButton, updateCancelButton};
        // The five confirm dialogs share one layout: OK on the left and close on the right, 150 ×
        // uiScale apart.
        for (int i = 0; i < checks.length; i++) {
            group.setPosition(checks[i], -75f * cs, dy + 75f * cs);
            group.setPosition(closes[i], 75f * cs, dy + 75f * cs);
            // The sizes scale with uiScale too; uiScale 1.5 gives 64.5 units.
            group.setSize(checks[i], 43f * cs, 43f * cs);
            group.setSize(closes[i], 43f * cs, 43f * cs);
        }
        // The power-off dialog also shows the promoted app's icon, its name 60 below it: the icon
        // sits under the question, the two buttons below the name.
        group.setPosition(exitButton, -100f * cs, dy + 100f * cs);
        group.setPosition(exitCancelButton, 100f * cs, dy + 100f * cs);
        group.setPosition(promoButton, 0f, dy - 15f * cs);
        group.setSize(promoButton, 42f * cs, 42f * cs);
    }
}
