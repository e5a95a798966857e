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
    public final int mainButtons;
    /** Full-screen area of the options card-back/background picker. */
    public final int overlayGroup;
    /** Classic mode dialog: "Give up" and "Keep going". */
    public final int resultButton;
    public final int backButton;
    /** End-game confirm: OK and close. */
    public final int newGameButton;
    public final int closeButton;
    /** Restart confirm: OK and close. */
    public final int restartButton;
    public final int scoresButton;
    /** Power-off dialog: OK, close and the promoted app's icon. */
    public final int helpButton;
    public final int musicButton;
    public final int menuButton;
    /** Statistics reset confirm: OK and close. */
    public final int helpPanel;
    public final int helpCloseButton;
    /** Update notice: OK and close. */
    public final int winIndex;
    public final int hintsIndex;
    /** Result screens: close and OK. */
    public final int firstIndex;
    public final int secondIndex;
    /** Result screens: the three stars. */
    public final int firstSlot;
    public final int secondSlot;
    public final int thirdSlot;

    public EventRouter() {
        // All slots are allocated here, once: CardSlots stops at its first free slot.
        mainButtons = group.allocateSlot(1, 0, 0f, 0f, 2000f, 2000f);
        overlayGroup = group.allocateSlot(1, 0, 0f, 0f, 2000f, 2000f);
        resultButton = group.allocateSlot(1, 0, 0f, 0f, 150f, 50f);
        backButton = group.allocateSlot(1, 0, 0f, 0f, 150f, 50f);
        newGameButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        closeButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        restartButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        scoresButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        helpButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        musicButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        menuButton = group.allocateSlot(1, 0, 0f, 0f, 42f, 42f);
        helpPanel = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        helpCloseButton = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        winIndex = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        hintsIndex = group.allocateSlot(1, 0, 0f, 0f, 43f, 43f);
        firstIndex = group.allocateSlot(1, 0, 0f, 0f, 50f, 50f);
        secondIndex = group.allocateSlot(1, 0, 0f, 0f, 50f, 50f);
        firstSlot = group.allocateSlot(1, 0, 0f, 0f, 80f, 80f);
        secondSlot = group.allocateSlot(1, 0, 0f, 0f, 80f, 80f);
        thirdSlot = group.allocateSlot(1, 0, 0f, 0f, 80f, 80f);
    }

    /** Deactivates every slot, leaving no press or release from before. */
    public void reset() {
        group.clear();
    }

    /** Layout for BoardView.isPortrait == true (the tall screen: y spans +-400). */
    public void layoutPortrait() {
        float ls = BoardView.layoutScale;
        place(0f);
        // Below the rank panel (drawn at y 42), above the toolbar.
        group.setPosition(firstIndex, -100f, 150f);
        group.setPosition(secondIndex, 100f, 150f);
        group.setPosition(firstSlot, -200f * ls, -230f);
        group.setPosition(secondSlot, 0f, -250f);
        group.setPosition(thirdSlot, 220f * ls, -230f);
    }

    /** Layout for BoardView.isPortrait == false (the wide screen: x spans +-400). */
    public void layoutLandscape() {
        float ls = BoardView.layoutScale;
        place(-30f * ls);
        // Either side of the banner and the rank panel, which fill the middle down to the
        // toolbar; the captions (y + 70) stay above the toolbar.
        group.setPosition(firstIndex, -270f, -30f * ls + 60f);
        group.setPosition(secondIndex, 270f, -30f * ls + 60f);
        group.setPosition(firstSlot, -200f * ls, -220f * ls + 20f);
        group.setPosition(secondSlot, 0f, -220f * ls);
        group.setPosition(thirdSlot, 220f * ls, -200f * ls + 20f);
    }

    /** The dialog buttons, shifted by dy as the dialogs are drawn. */
    private void place(float dy) {
        float cs = BoardView.uiScale;
        group.setPosition(resultButton, 0f, dy - 50f);
        group.setPosition(backButton, 0f, dy + 50f);
        int[] checks = {newGameButton, restartButton, helpButton, helpPanel, winIndex};
        int[] closes = {closeButton, scoresButton, musicButton, helpCloseButton, hintsIndex};
        for (int i = 0; i < checks.length; i++) {
            group.setPosition(checks[i], -75f * cs, dy + 75f * cs);
            group.setPosition(closes[i], 75f * cs, dy + 75f * cs);
            group.setSize(checks[i], 43f * cs, 43f * cs);
            group.setSize(closes[i], 43f * cs, 43f * cs);
        }
        // The power-off dialog also shows the promoted app's icon, its name 60 below it: the icon
        // sits under the question, the two buttons below the name.
        group.setPosition(helpButton, -100f * cs, dy + 100f * cs);
        group.setPosition(musicButton, 100f * cs, dy + 100f * cs);
        group.setPosition(menuButton, 0f, dy - 15f * cs);
        group.setSize(menuButton, 42f * cs, 42f * cs);
    }
}
