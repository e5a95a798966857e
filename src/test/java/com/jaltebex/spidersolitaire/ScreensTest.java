/*
 * Walks the screens and settings through the real start. The screens are the game (mode 1),
 * options (6), statistics (7), tutorial (8), result (3) and the screens reached from toolbar 1
 * (mode 5) and from a match (modes 2 and 4). Tests flip settings through option rows, page the
 * tutorial, follow back presses on each screen, rotate and check that taps still land, and check
 * that dialog buttons stay clear of other drawn parts. They also check orientation and view
 * requests and the update notice. Helpers v, active and until read BoardView state after each
 * simulated input.
 */
package com.jaltebex.spidersolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.GameSave;

/**
 * Screens and navigation through the real start. Frames run with the clock moved but the main
 * looper left alone, so the update loop (and the package check in it) runs only where a test
 * calls runUpdateLoop(); back presses then still reach the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * A fresh Host is built for each test in setUp, before any frame runs.
     */
    Host host;

    @Before
    public void setUp() {
        host = new Host();
        host.idleLooper = false;
    }

    BoardView v() {
        return host.view();
    }

    static String cards(String screen) {
        // Keeps describe() from "col 0" on and removes every "tap x,y" pair, signed or not, so two
        // screens compare by cards alone.
        return screen.substring(screen.indexOf("col 0")).replaceAll("tap -?\\d+,-?\\d+", "");
    }

    boolean active(int slot) {
        // Reads the active flag of the router slot at the given index, such as pickerArea or
        // mainArea.
        return v().buttonGroup.group.slots[slot].active;
    }

    void until(int mode) {
        // Runs up to 400 single frames and stops as soon as the mode matches, then asserts it. A
        // screen that never appears fails the test instead of looping forever.
        for (int i = 0; i < 400 && v().gameMode != mode; i++) host.run(Host.FRAME);
        assertEquals(mode, v().gameMode);
    }

    /** From the first start through the tutorial into a game. */
    void toGame() {
        host.toGame();
        assertEquals(1, v().gameMode);
    }

    @Test
    public void toolbarLeadsBetweenScreens() {
        toGame();
        String dealt = host.describe();
        // A stock tap deals ten cards, from 50 down to 40. Toolbar 4 during a game then brings the
        // columns back to the text from before the deal.
        host.tapStock();
        host.run(1f);
        assertTrue(host.describe().contains("stock 40"));
        host.toolbar(4);
        host.run(1f);
        assertEquals(cards(dealt), cards(host.describe()));
        host.toolbar(0);
        assertEquals(6, v().gameMode);
        host.toolbar(2);
        assertEquals(1, v().gameMode);
        host.toolbar(1);
        assertEquals(5, v().gameMode);
        host.toolbar(0);
        assertEquals(6, v().gameMode);
        host.toolbar(1);
        assertEquals(5, v().gameMode);
        // The same toolbar 4 on screen 5 requests achievements instead, so each button's action
        // depends on the current screen.
        host.toolbar(4);
        assertTrue(v().achievementsRequested);
        host.toolbar(2);
        assertEquals(1, v().gameMode);
    }

    @Test
    public void optionRowsChangeSettings() {
        toGame();
        host.toolbar(0);
        GameSave save = GameActivity.saveData;
        // Option rows 4 to 6 pick the suit count as radio rows: row 4 sets 1 suit, and row 6 sets
        // 4 and unchecks row 4.
        host.option(4);
        assertEquals(1, save.suits);
        assertTrue(v().optionsMenu.slots[4].checked);
        host.option(6);
        assertEquals(4, save.suits);
        assertFalse(v().optionsMenu.slots[4].checked);
        // Rows 12 and 13 switch handedness, which moves toolbar button 0 to the other side of x =
        // 0.
        host.option(12);
        assertFalse(save.rightHanded);
        assertTrue(v().game.toolbar.buttons[0].x > 0);
        host.option(13);
        assertTrue(save.rightHanded);
        assertTrue(v().game.toolbar.buttons[0].x < 0);
        // Row 15 opens the card-back picker. In landscape, taps shift up by 30 layout units so the
        // same offsets hit in both orientations.
        host.option(15);
        assertTrue(active(v().buttonGroup.pickerArea));
        float shift = BoardView.isPortrait ? 0 : -30 * BoardView.layoutScale;
        // A tap right of centre gives card back 2, a tap left gives 0, and a tap 140 below closes
        // the picker.
        host.tap(100, shift);
        assertEquals(2, save.cardBack);
        host.tap(-100, shift);
        assertEquals(0, save.cardBack);
        host.tap(0, 140 + shift);
        assertFalse(active(v().buttonGroup.pickerArea));
        host.option(17);
        // Row 17's backgrounds form a 2x2 grid: x is -20 or +20 by c's parity, and y is -20 for c
        // 0 and 1 and +20 for c 2 and 3. Each tap sets background c.
        for (int c = 0; c < 4; c++) {
            host.tap(c % 2 == 0 ? -20 : 20, shift + (c < 2 ? -20 : 20));
            assertEquals(c, save.background);
        }
        host.tap(0, 140 + shift);
        // Row 16 shows a message box instead of changing a setting.
        host.option(16);
        assertTrue(v().messageBox.active);
        boolean fx = save.effectSound;
        // Rows 19 and 20 toggle effect sound and music.
        host.option(19);
        assertEquals(!fx, save.effectSound);
        boolean music = save.music;
        host.option(20);
        assertEquals(!music, save.music);
        host.option(0);
        assertEquals(7, v().gameMode);
        // After a restart, the option rows read back the saved suit count of 4 (row 6) and the
        // toggled music.
        host.restart();
        until(1);
        assertTrue(v().optionsMenu.slots[6].checked);
        assertEquals(!music, v().optionsMenu.slots[20].checked);
    }

    @Test
    public void tutorialPagesEndInAGame() {
        // A first start opens the tutorial, mode 8, at page 0.
        until(8);
        assertEquals(0, v().tutorialPage);
        String page0 = host.describe();
        // A tap 200 right steps forward and a tap 200 left steps back. describe() must change with
        // the page and match page 0's text again on return.
        host.tap(200, 0);
        assertEquals(1, v().tutorialPage);
        assertFalse(page0.equals(host.describe()));
        host.tap(-200, 0);
        assertEquals(0, v().tutorialPage);
        assertEquals(page0, host.describe());
        // Stepping forward through pages 1 to 4 stays in the tutorial.
        for (int p = 1; p <= 4; p++) {
            host.tap(200, 0);
            assertEquals(p, v().tutorialPage);
            assertEquals(8, v().gameMode);
        }
        // From page 4, the left tap starts the game instead of going back, with 50 cards in the
        // stock.
        host.tap(-200, 0);
        assertEquals(1, v().gameMode);
        host.run(1f);
        assertTrue(host.describe(), host.describe().contains("stock 50"));
    }

    @Test
    public void backButtonOnEachScreen() {
        until(8);
        // Back on the tutorial skips straight into a game.
        host.activity.onBackPressed();
        assertEquals(1, v().gameMode);
        host.run(0.5f);
        host.toolbar(2);
        // Back closes the game menu, and later the restart question opened from menu button 7.
        assertTrue(v().menuDialogOpen);
        host.activity.onBackPressed();
        assertFalse(v().menuDialogOpen);
        host.toolbar(2);
        // In landscape, button 7's y gets the same shift of -30 times layoutScale.
        host.tap(v().game.toolbar.buttons[7].x, v().game.toolbar.buttons[7].y + (BoardView.isPortrait ? 0 : -30 * BoardView.layoutScale));
        assertTrue(v().restartConfirmShown);
        host.activity.onBackPressed();
        assertFalse(v().restartConfirmShown);
        // Back from screen 5 and from options returns to the game. From statistics (7) it returns
        // to options (6).
        host.toolbar(1);
        host.activity.onBackPressed();
        assertEquals(1, v().gameMode);
        host.toolbar(0);
        host.option(0);
        assertEquals(7, v().gameMode);
        host.activity.onBackPressed();
        assertEquals(6, v().gameMode);
        host.activity.onBackPressed();
        assertEquals(1, v().gameMode);
        int seed = v().game.seed;
        // finishDeal(0) shows the result screen, mode 3. Back leaves it for the same deal with the
        // seed unchanged.
        v().finishDeal(0);
        assertEquals(3, v().gameMode);
        host.activity.onBackPressed();
        assertEquals(1, v().gameMode);
        assertEquals(seed, v().game.seed);
        host.run(0.3f);
        // With appPowerType 1, back during a game asks before quitting. The finally block restores
        // 0 for later tests, under which back during a game finishes the activity.
        GameActivity.appPowerType = 1;
        try {
            host.activity.onBackPressed();
            assertTrue(v().quitDialogShown);
            host.press(v().buttonGroup.exitCancelButton);
            assertFalse(v().quitDialogShown);
            host.activity.onBackPressed();
            host.press(v().buttonGroup.exitButton);
            assertTrue(v().quitRequested);
        } finally {
            GameActivity.appPowerType = 0;
        }
    }

    @Test
    public void backLeavesTheAppAndGivesUpAMatch() {
        until(8);
        host.activity.onBackPressed();
        host.run(0.5f);
        // startMatchDeal enters a match, mode 2. Back then offers Keep going, which stays and
        // makes the main area active again, or Give up, which leads to mode 4.
        v().startMatchDeal();
        host.run(0.5f);
        assertEquals(2, v().gameMode);
        host.activity.onBackPressed();
        host.press(v().buttonGroup.keepGoingButton);
        assertEquals(2, v().gameMode);
        assertTrue(active(v().buttonGroup.mainArea));
        host.activity.onBackPressed();
        host.press(v().buttonGroup.giveUpButton);
        assertEquals(4, v().gameMode);
        // Back from mode 4 returns to the game, and back during the game with appPowerType 0
        // finishes the activity.
        host.activity.onBackPressed();
        assertEquals(1, v().gameMode);
        host.run(0.3f);
        host.activity.onBackPressed();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void rotationLaysOutAgainAndTouchesFollow() {
        toGame();
        float[] tall = {v().game.toolbar.buttons[0].x, v().game.toolbar.buttons[0].y};
        // rotate() switches to landscape, so toolbar button 0 must move.
        host.rotate();
        assertFalse(BoardView.isPortrait);
        assertFalse(tall[0] == v().game.toolbar.buttons[0].x && tall[1] == v().game.toolbar.buttons[0].y);
        host.toolbar(2);
        // Screen taps from here on add the landscape shift.
        float shift = -30 * BoardView.layoutScale;
        host.tap(v().game.toolbar.buttons[7].x, v().game.toolbar.buttons[7].y + shift);
        assertTrue(v().restartConfirmShown);
        host.press(v().buttonGroup.restartCancelButton);
        assertFalse(v().restartConfirmShown);
        host.toolbar(0);
        assertEquals(6, v().gameMode);
        host.option(15);
        host.tap(100, shift + 20);
        assertEquals(2, GameActivity.saveData.cardBack);
        host.tap(0, shift + 140);
        host.option(17);
        // In landscape, background 3 is still the (+20, +20) cell and background 0 the (-20, -20)
        // cell.
        host.tap(20, shift + 20);
        assertEquals(3, GameActivity.saveData.background);
        host.tap(-20, shift - 20);
        assertEquals(0, GameActivity.saveData.background);
        host.tap(0, shift + 140);
        host.option(5);
        assertEquals(2, GameActivity.saveData.suits);
        // Back in portrait, row 4 still sets one suit.
        host.rotate();
        assertTrue(BoardView.isPortrait);
        host.option(4);
        assertEquals(1, GameActivity.saveData.suits);
        host.toolbar(1);
        assertEquals(5, v().gameMode);
    }

    static boolean overlap(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2) {
        // Boxes are given by centre and half sizes, and they overlap when both centre gaps are
        // under the summed half sizes. For example, centres 0 and 50 with half widths 20 and 20
        // give 50 < 40, which is false, so they do not overlap.
        return Math.abs(x1 - x2) < w1 + w2 && Math.abs(y1 - y2) < h1 + h2;
    }

    @Test
    public void dialogButtonsClearWhatElseIsDrawn() {
        toGame();
        // Runs the checks in the starting orientation, then again after the rotate() at the end of
        // the first turn.
        for (int turn = 0; turn < 2; turn++) {
            app.ui.EventRouter r = v().buttonGroup;
            app.ui.Slot[] s = r.group.slots;
            float cs = BoardView.uiScale;
            // appPowerType is 1 only for the back press that opens the quit dialog, and it is
            // restored in finally.
            GameActivity.appPowerType = 1;
            try {
                host.activity.onBackPressed();
            } finally {
                GameActivity.appPowerType = 0;
            }
            assertTrue(v().quitDialogShown);
            app.ui.Slot icon = s[r.promoButton];
            // Taps 60 left and right of the promo icon, 60 times uiScale below it, must neither
            // close the dialog nor quit. Only a tap on the icon requests the promo app.
            host.tap(icon.x - 60, icon.y + 60 * cs);
            host.tap(icon.x + 60, icon.y + 60 * cs);
            assertTrue(v().quitDialogShown);
            assertFalse(v().quitRequested);
            host.tap(icon.x, icon.y);
            assertTrue(v().promoAppRequested);
            // The flag is cleared by hand so the second turn's check starts from false.
            v().promoAppRequested = false;
            host.press(r.exitCancelButton);
            assertFalse(v().quitDialogShown);
            v().finishDeal(0);
            host.run(0.5f);
            app.ui.CardSlotLayout panel = v().game.playerSide.panels[2];
            for (int b : new int[]{r.resultCloseButton, r.resultOkButton}) {
                for (int i = 0; i < 5; i++) {
                    app.effects.Burst t = v().game.toolbar.buttons[i];
                    // Each result button, its box stretched 35 downward, must clear the first five
                    // toolbar buttons, taken as boxes with a half size of 32. It must also clear
                    // the area near the player's third panel.
                    assertFalse(overlap(s[b].x, s[b].y + 35, s[b].halfWidth, s[b].halfHeight + 35, t.x, t.y, 32, 32));
                }
                assertFalse(overlap(s[b].x, s[b].y, s[b].halfWidth, s[b].halfHeight, 5, panel.originY - 10, 100, 60));
            }
            // Closing the result returns to the game before the rotation for the second turn.
            host.press(r.resultCloseButton);
            assertEquals(1, v().gameMode);
            host.rotate();
        }
    }

    @Test
    public void optionRowsRaiseFlagsTheUpdateLoopTurnsIntoPages() {
        toGame();
        host.toolbar(0);
        org.robolectric.shadows.ShadowActivity a = org.robolectric.Shadows.shadowOf(host.activity);
        // Each pair holds an option row and the orientation it requests: rows 8, 9 and 10 set
        // screenMode 0, 1 and 2.
        int[][] rows = {{8, android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {9, android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE},
                {10, android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR}};
        for (int[] row : rows) {
            host.option(row[0]);
            assertEquals(row[0] - 8, GameActivity.saveData.screenMode);
            assertTrue(v().optionsMenu.slots[row[0]].checked);
            // The option row only records the choice. The requested orientation appears after the
            // update loop, run here by hand.
            host.activity.runUpdateLoop();
            assertEquals(row[1], host.activity.getRequestedOrientation());
        }
        // Rows 22 and 23 each start a VIEW activity on the next update pass.
        host.option(22);
        host.activity.runUpdateLoop();
        assertEquals(android.content.Intent.ACTION_VIEW, a.getNextStartedActivity().getAction());
        host.option(23);
        host.activity.runUpdateLoop();
        assertEquals("http://social.example/studio", String.valueOf(a.getNextStartedActivity().getData()));
    }

    @Test
    public void messageLineAndUpdateNotice() {
        toGame();
        host.toolbar(0);
        host.option(16);
        assertTrue(v().messageBox.active);
        // Row 16 shows the Comingsoon string, and the box hides again within 3 seconds of frames.
        assertEquals(host.activity.getString(R.string.Comingsoon), v().messageBox.text);
        host.run(3f);
        assertFalse(v().messageBox.active);
        host.toolbar(2);
        // A remote app_vercode one above the running versionCode marks an update. The finally
        // block puts it back to 0 so later tests see none.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setValue("app_vercode", host.activity.versionCode + 1);
        try {
            // The fetch followed by an update pass sets updateAvailable.
            host.activity.fetchRemoteConfig();
            host.activity.runUpdateLoop();
            assertTrue(v().updateAvailable);
            app.ui.EventRouter r = v().buttonGroup;
            // Toolbar 1 now opens screen 5 with the update notice over it. Cancel hands touches
            // back to the main area.
            host.toolbar(1);
            assertTrue(v().updateNoticeShown);
            host.press(r.updateCancelButton);
            assertFalse(v().updateNoticeShown);
            assertTrue(active(r.mainArea));
            assertFalse(active(r.updateCancelButton));
            // The notice appears again on each visit. Back closes it and leaves screen 5 open.
            host.toolbar(2);
            host.toolbar(1);
            assertTrue(v().updateNoticeShown);
            host.activity.onBackPressed();
            assertFalse(v().updateNoticeShown);
            assertEquals(5, v().gameMode);
            host.toolbar(2);
            host.toolbar(1);
            // The update button opens the store page for this package on the next update pass.
            host.press(r.updateButton);
            host.activity.runUpdateLoop();
            android.content.Intent market = org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity();
            assertEquals("market://details?id=" + host.activity.getPackageName(), String.valueOf(market.getData()));
        } finally {
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setValue("app_vercode", 0);
        }
    }
}
