/*
 * Runs the ad, review, remote-config and analytics paths through a real start, with remote values,
 * consent, the shown-ad count and adShowing reset before and after every test. inGame reaches a
 * game with one move made, after an update pass that handles consent and ad loading.
 * endGameForNew, giveUp and setWins then steer how a game ends. The tests read BoardView flags,
 * InterstitialAd.shows and the logged analytics events to see what was shown, requested or logged.
 */
package com.jaltebex.spidersolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/** Ads with consent, the review request, remote config and analytics, through the real start. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Every remote key a test sets, so each one can be reset to 0 around the tests and no value
     * leaks between them.
     */
    static final String[] KEYS = {"app_vercode", "stage_num", "iMiddleAdTime", "iNoneFaceActive", "iAppPowerType"};

    /**
     * Runs both before and after every test: consent on, no interstitial shown, and no ad marked
     * as showing.
     */
    @Before
    @After
    public void resetStandIns() {
        for (String key : KEYS) FirebaseRemoteConfig.getInstance().setValue(key, 0);
        UserMessagingPlatform.getConsentInformation(null).consentGiven = true;
        InterstitialAd.shows = 0;
        GameActivity.adShowing = false;
    }

    /** Starts, passes the tutorial, lets an update pass consent and load an ad, makes a move. */
    static Host inGame() {
        return inGame(true);
    }

    static Host inGame(boolean idleLooper) {
        Host host = new Host();
        host.idleLooper = idleLooper;
        host.toGame();
        host.activity.runUpdateLoop();
        BoardView v = host.view();
        // Taps columns 0 to 9 in turn and stops at the first tap that yields a move.
        for (int i = 0; i < 10 && v.game.moveCount == 0; i++) host.tapCard(i);
        assertEquals(1, v.gameMode);
        assertTrue(v.game.moveCount > 0);
        return host;
    }

    /** Game button, New game, 1 suit, then Yes on "end this game?". */
    static void endGameForNew(Host host) {
        host.toolbar(2);
        host.toolbar(5);
        host.toolbar(5);
        assertTrue(host.view().endGameConfirmShown);
        host.press(host.view().buttonGroup.newGameButton);
    }

    static void setWins(int wins) {
        // Zeroes wins in every non-null slot first so only slot 0's total counts. For example,
        // setWins(3) leaves a total of 3.
        for (int i = 0; i < 9; i++) if (GameActivity.saveData.statistics[i] != null) GameActivity.saveData.statistics[i].wins = 0;
        GameActivity.saveData.statistics[0].wins = wins;
    }

    static List<String> events(Host host) {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(host.activity).events) {
            // Flattens each event into "name key=value" strings, one per parameter, so a whole log
            // compares as a list.
            for (String k : e.params.keySet()) names.add(e.name + " " + k + "=" + e.params.get(k));
        }
        return names;
    }

    // Consent, MobileAds and a loaded interstitial; a timed game ended on the third win shows it,
    // and the restart flow puts the player back into a fresh game.
    @Test
    public void adShowsAfterATimedGameAndPlayGoesOnInANewGame() {
        Host host = endTimedGameOnThirdWin();
        assertEquals(1, InterstitialAd.shows);
        assertTrue(host.view().restartAfterAd);
        backInAFreshGame(host);
    }

    @Test
    public void withoutConsentNoAdShowsAndPlayGoesOnAsIfItHadClosed() {
        UserMessagingPlatform.getConsentInformation(null).consentGiven = false;
        Host host = endTimedGameOnThirdWin();
        assertEquals(0, InterstitialAd.shows);
        assertFalse(host.view().adLoading);
        backInAFreshGame(host);
    }

    /** A game past the middle-ad time, ended for a new one with three wins. */
    static Host endTimedGameOnThirdWin() {
        Host host = inGame();
        setWins(3);
        // A player time of 61 puts the game past the middle-ad time. With three wins, ending the
        // game is due an ad.
        host.view().game.playerSide.time = 61;
        endGameForNew(host);
        return host;
    }

    /** After the ad, or in its place, the restart flow puts the player into a fresh game. */
    static void backInAFreshGame(Host host) {
        BoardView v = host.view();
        // 1.2 seconds of frames and one update pass finish the ad or its absence. The flags then
        // clear and play resumes at move 0.
        host.run(1.2f);
        host.activity.runUpdateLoop();
        assertFalse(v.restartAfterAd);
        assertFalse(GameActivity.adShowing);
        assertEquals(1, v.gameMode);
        assertEquals(0, v.game.moveCount);
    }

    @Test
    public void thirdWinShowsTheAdOnNewGameFromTheResult() {
        Host host = inGame();
        BoardView v = host.view();
        setWins(2);
        v.game.playerSide.time = 61;
        // Winning from 2 wins makes the third. The result screen (mode 3) shows with adShowing
        // already set, and the ad appears once OK is pressed and the loop runs.
        v.game.won = true;
        host.run(1f);
        assertEquals(3, v.gameMode);
        assertTrue(GameActivity.adShowing);
        host.press(v.buttonGroup.resultOkButton);
        host.activity.runUpdateLoop();
        assertEquals(1, InterstitialAd.shows);
        backInAFreshGame(host);
    }

    @Test
    public void adsFollowTheWinTotals() {
        Host host = inGame();
        BoardView v = host.view();
        StringBuilder due = new StringBuilder();
        // For each total from 1 to 23, requestAdOrReview runs with both flags cleared, and a total
        // counts as due if either flag is set. The expected list is every third win up to 9, then
        // 10, every even total from 12 to 20, and each of 21 to 23.
        for (int wins = 1; wins <= 23; wins++) {
            setWins(wins);
            v.adCheckPending = false;
            v.reviewRequested = false;
            v.requestAdOrReview();
            if (v.adCheckPending || v.reviewRequested) due.append(wins).append(' ');
        }
        assertEquals("3 6 9 10 12 14 16 18 20 21 22 23 ", due.toString());
    }

    // The tenth win asks for a review.
    @Test
    public void tenthWinRequestsAReview() {
        Host host = inGame();
        BoardView v = host.view();
        setWins(9);
        v.game.playerSide.time = 61;
        v.game.won = true;
        host.run(1f);
        assertEquals(3, v.gameMode);
        assertTrue(v.reviewRequested);
        // The review manager is created only on the next update pass, which also clears the
        // request.
        assertNull(host.activity.reviewManager);
        host.activity.runUpdateLoop();
        assertFalse(v.reviewRequested);
        assertNotNull(host.activity.reviewManager);
    }

    // Remote config.
    @Test
    public void remoteValuesAreReadWithTheirFloors() {
        // Values set before Host is built are read during startup. After a restart, stage_num -3
        // falls back to 500000 and iMiddleAdTime 0 is raised to 1.
        FirebaseRemoteConfig.getInstance().setValue("stage_num", 7);
        FirebaseRemoteConfig.getInstance().setValue("iMiddleAdTime", 4);
        FirebaseRemoteConfig.getInstance().setValue("iNoneFaceActive", 1);
        Host host = new Host();
        assertEquals(7, GameActivity.stageNum);
        assertEquals(4, GameActivity.middleAdTime);
        assertEquals(1, GameActivity.noneFaceActive);
        FirebaseRemoteConfig.getInstance().setValue("stage_num", -3);
        FirebaseRemoteConfig.getInstance().setValue("iMiddleAdTime", 0);
        host.restart();
        assertEquals(500000, GameActivity.stageNum);
        assertEquals(1, GameActivity.middleAdTime);
    }

    @Test
    public void powerTypeMakesBackAskBeforeClosing() {
        FirebaseRemoteConfig.getInstance().setValue("iAppPowerType", 1);
        // inGame(false) does not idle the looper, so back reaches the activity. Power type 1 then
        // opens the quit dialog instead of finishing.
        Host host = inGame(false);
        host.back();
        assertTrue(host.view().quitDialogShown);
        assertFalse(host.activity.isFinishing());
    }

    // Analytics.
    @Test
    public void wonAndGivenUpDealsAndOnlineMatchesAreLogged() {
        Host host = inGame();
        BoardView v = host.view();
        List<FirebaseAnalytics.Event> log = FirebaseAnalytics.getInstance(host.activity).events;
        log.clear();
        // dealType 1 logs as WinningDeal and 0 as RandomDeal, keyed by game mode and suit count,
        // with the seed as the value.
        v.game.dealType = 1;
        int seed = v.game.seed;
        v.game.won = true;
        host.run(1f);
        assertEquals(List.of("WinningDeal Gamemode0_Suits1_WIN=" + seed), events(host));
        host.press(v.buttonGroup.resultOkButton);
        host.run(1.2f);
        host.activity.runUpdateLoop();
        assertEquals(1, v.gameMode);
        log.clear();
        // Both give-ups at 36 moves log an event, while the one at 35 moves adds none.
        giveUp(host, 0, 36);
        giveUp(host, 1, 36);
        giveUp(host, 0, 35);
        assertEquals(List.of("RandomDeal Gamemode0_Suits1_LOSE=" + v.game.seed, "WinningDeal Gamemode0_Suits1_LOSE=" + v.game.seed), events(host));
        log.clear();
        host.signIn();
        host.activity.runUpdateLoop();
        v.searchRequested = true;
        host.untilMatch();
        // Signing in and requesting a search leads to an online match, logged with a room number
        // built from the rating divided by 1000. For example, a rating of 1234 gives RoomNum[01].
        assertEquals(List.of("OnlineMatch AI=RoomNum[0" + GameActivity.saveData.getRating() / 1000 + "]"), events(host));
    }

    /** Game button, Restart, then Restart on the question, with the given deal type and move count. */
    static void giveUp(Host host, int dealType, int moves) {
        // Sets the deal type and move count directly, so the logged event depends only on these
        // two values.
        host.view().game.dealType = dealType;
        host.view().game.moveCount = moves;
        host.toolbar(2);
        host.toolbar(7);
        assertTrue(host.view().restartConfirmShown);
        host.press(host.view().buttonGroup.restartButton);
    }
}
