/*
 * Drives online matches against the computer opponent through Host, from the search to the result
 * screen, and checks the rating arithmetic behind them. The helpers chain: singleGame passes the
 * tutorial, match adds a sign-in and calls search, and exit leaves the result screen for mode 1 so
 * another search can follow. Most checks read the static GameActivity.saveData afresh after each
 * step, which is how a test compares ratings, losses and penalties across results and restarts.
 */
package com.jaltebex.spidersolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.effects.AssetManager;
import app.ui.CountryIndex;
import app.ui.GameSave;

/** Issue 10: the online match against the computer opponent, from the search to the result. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    /** Frames with the activity's update loop polled every 0.3 s, as its handler does on a device. */
    static void loop(Host host, float seconds) {
        // Host.run calls runUpdateLoop only with pollLoop set on a finishing activity, so each 0.3
        // s of frames is followed here by one direct pass; 0.6 s gives exactly two passes.
        for (float t = 0; t < seconds; t += 0.3f) {
            host.run(0.3f);
            host.activity.runUpdateLoop();
        }
    }

    /** Past the tutorial into a single game. */
    static Host singleGame() {
        Host host = new Host();
        host.toGame();
        return host;
    }

    /** A signed-in player in a running match. */
    static Host match() {
        Host host = singleGame();
        host.signIn();
        loop(host, 0.6f);
        search(host);
        return host;
    }

    /** From a single game, the search until the match runs. */
    static void search(Host host) {
        host.toolbar(3);
        host.untilMatch();
        assertEquals(2, host.view().gameMode);
        // The extra second of frames is why the match clock is later expected just below 600
        // rather than at it.
        host.run(1f);
    }

    /** The result screen's Exit, back to a single game. */
    static void exit(Host host) {
        host.press(host.view().buttonGroup.resultCloseButton);
        host.until(1);
        host.run(1f);
    }

    @Test
    public void searchSignsInFirstWaitsAndCancels() {
        Host host = singleGame();
        BoardView v = host.view();
        host.toolbar(3);                     // the search: sign in first
        loop(host, 0.6f);
        // Not signed in, the search button only starts the sign-in screen with request code 9001
        // and leaves searchingOpponent false.
        assertEquals(9001, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);
        assertFalse(v.searchingOpponent);
        host.signIn();
        loop(host, 0.6f);
        assertTrue(v.searchingOpponent);
        assertEquals("Searching for an opponent...", v.messageBox.text);
        // searchWait must fall between 5 and 19; the cancel after 1.5 s more of polling then has
        // to stop the search.
        assertTrue(v.searchWait >= 5 && v.searchWait <= 19);
        loop(host, 1.5f);
        host.toolbar(3);                     // cancel
        loop(host, 0.3f);
        assertFalse(v.searchingOpponent);
        // Twenty more seconds, beyond the top of that range, must still leave mode 1, so the
        // cancelled search never turns into a match.
        loop(host, 20f);
        assertEquals(1, v.gameMode);
    }

    @Test
    public void matchStartsWithOpponentSameDealHudClockAndTickingScore() {
        Host host = match();
        BoardView v = host.view();
        SpiderGame g = v.game;
        boolean paired = false;
        // The opponent's name and country must appear together at one index among the 104 opponent
        // entries.
        for (int i = 0; i < 104; i++) {
            paired |= v.opponentNames[i].equals(AssetManager.opponentEntry.playerName) && v.opponentCountries[i] == AssetManager.opponentEntry.countryIndex;
        }
        assertTrue(paired);
        int player = GameActivity.saveData.getRating();
        // The opponent's rating is within 140 of the player's and a multiple of 10; its text is
        // the rating divided by ten, so 8230 shows as 823.
        assertTrue(Math.abs(g.opponentSide.rating - player) <= 140 && g.opponentSide.rating % 10 == 0);
        assertEquals(String.valueOf(g.opponentSide.rating / 10), g.opponentSide.ratingText);
        int level = g.playerSide.sideLevel;
        // The opponent's level equals the player's or is up to four above it.
        assertTrue(g.opponentSide.sideLevel >= level && g.opponentSide.sideLevel <= level + 4);
        assertTrue(g.classicMode);
        assertEquals(v.oneSuitSeed(v.matchSeedIndex), g.seed);
        // The penalty held while the match runs is what a loss would cost: the step at the shown
        // rating times the expected score, floored at 10; at equal ratings of 10000 that is 80 ×
        // 0.5 = 40.
        assertEquals(GameActivity.saveData.minusRating, (int) Math.max(10,
                CountryIndex.getRatingStep(player / 10) * CountryIndex.getExpectedScore(g.opponentSide.rating, player)));
        float clock = g.playerSide.time;
        assertTrue(clock < 600 && clock > 590);
        int before = g.opponentSide.score;
        loop(host, 10f);
        // Ten seconds of polling must take more than nine seconds off the countdown clock.
        assertTrue(g.playerSide.time < clock - 9);
        // The opponent's score falls as time passes, progress mirrors it, and the score text is
        // the integer score.
        assertTrue(g.opponentSide.score < before);
        assertEquals(g.opponentSide.score, (int) g.opponentSide.progress);
        assertEquals(String.valueOf(g.opponentSide.score), g.opponentSide.scoreText);
        float rounds = v.roundsLeft;
        before = g.opponentSide.score;
        // Up to 120 s of polling, three seconds at a time, until one round ends; by then the
        // opponent's score must have risen by more than 80.
        for (int n = 0; n < 40 && v.roundsLeft == rounds; n++) loop(host, 3f);
        assertEquals(rounds - 1, v.roundsLeft, 0);
        assertTrue(g.opponentSide.score > before + 80);
    }

    @Test
    public void givingUpEndsInResultWithExitAndRematch() {
        Host host = match();
        BoardView v = host.view();
        int losses = GameActivity.saveData.statistics[3].losses;
        int rating = GameActivity.saveData.getRating();
        int exp = GameActivity.saveData.playerExp, level = GameActivity.saveData.getPlayerLevel();
        loop(host, 6f);
        // Round ticks must already be counting, so the zero checked after the next search shows a
        // reset rather than a value never set.
        assertTrue(v.roundTicks > 0);
        // Back opens the Give up dialog through toggleGameMenu, as the Game button does; the
        // finishing activity (the package check) ignores back, so the test takes the button.
        host.toolbar(2);
        assertTrue(v.menuDialogOpen);
        host.press(v.buttonGroup.giveUpButton);
        // Giving up goes straight to mode 4 with matchState 3 and records the loss, the lower
        // rating and the experience at once.
        assertEquals(4, v.gameMode);
        assertEquals(3, v.matchState);
        assertEquals(losses + 1, GameActivity.saveData.statistics[3].losses);
        // minusRating is cleared with the result, so the penalty held during the match cannot be
        // charged a second time.
        assertEquals(0, GameActivity.saveData.minusRating);
        assertTrue(GameActivity.saveData.getRating() < rating);
        assertTrue(GameActivity.saveData.getPlayerLevel() > level || GameActivity.saveData.playerExp > exp);
        host.press(v.buttonGroup.resultOkButton);
        // resultOkButton moves matchState to 4; exit then returns it to 0 along with mode 1.
        assertEquals(4, v.matchState);
        exit(host);
        assertEquals(1, v.gameMode);
        assertEquals(0, v.matchState);
        // The next match starts its rounds afresh: no ticks carried over, the first one 3 s in.
        search(host);
        assertEquals(0, v.roundTicks, 0);
    }

    @Test
    public void clearingTimeOutAndOpponentFinishingEndTheMatch() {
        Host host = match();
        BoardView v = host.view();
        int wins = GameActivity.saveData.statistics[3].wins;
        // Marking the game won during a match reaches mode 4 within half a second and counts a
        // win.
        v.game.won = true;
        host.run(0.5f);
        assertEquals(4, v.gameMode);
        assertEquals(wins + 1, GameActivity.saveData.statistics[3].wins);

        exit(host);
        search(host);
        // One point ahead with 0.05 s left, the clock running out within 0.3 s of frames ends the
        // match as a win.
        v.game.playerSide.score = v.game.opponentSide.score + 1;
        v.game.playerSide.time = 0.05f;
        host.run(0.3f);
        assertEquals(4, v.gameMode);
        assertEquals(wins + 2, GameActivity.saveData.statistics[3].wins);

        exit(host);
        search(host);
        int losses = GameActivity.saveData.statistics[3].losses;
        // With one round left, up to 200 s of frames lets the opponent finish, and that ends in a
        // loss.
        v.roundsLeft = 1;
        for (int n = 0; n < 200 && v.gameMode == 2; n++) host.run(1f);
        assertEquals(4, v.gameMode);
        assertEquals(losses + 1, GameActivity.saveData.statistics[3].losses);
    }

    @Test
    public void leavingRunningMatchCostsPenaltyOnceOnNextLoad() {
        Host host = match();
        int penalty = GameActivity.saveData.minusRating;
        int rating = GameActivity.saveData.getRating();
        int losses = GameActivity.saveData.statistics[3].losses;
        // The penalty is held from the start of the match and is never below the floor of 10.
        assertTrue(penalty >= 10);
        // Restarting mid-match charges the penalty on the new activity's load: the rating drops by
        // it, a loss is counted and minusRating returns to 0.
        host.restart();
        assertEquals(rating - penalty, GameActivity.saveData.getRating());
        assertEquals(losses + 1, GameActivity.saveData.statistics[3].losses);
        assertEquals(0, GameActivity.saveData.minusRating);
        host.run(2f);
        // A second restart, with minusRating already 0, changes neither the rating nor the losses.
        host.restart();
        assertEquals(rating - penalty, GameActivity.saveData.getRating());
        assertEquals(losses + 1, GameActivity.saveData.statistics[3].losses);
    }

    @Test
    public void ratingWeightAndStep() {
        // Expected score of the first rating against the second: equal ratings give 0.5, 4000
        // above gives 1/11, 4000 below gives 10/11, and a 30000 gap is held at 0.005 or 0.995.
        assertEquals(0.5f, CountryIndex.getExpectedScore(8000, 8000), 1e-6);
        assertEquals(1 / 11f, CountryIndex.getExpectedScore(12000, 8000), 1e-4);
        assertEquals(10 / 11f, CountryIndex.getExpectedScore(4000, 8000), 1e-4);
        assertEquals(0.005f, CountryIndex.getExpectedScore(30000, 0), 0);
        assertEquals(0.995f, CountryIndex.getExpectedScore(0, 30000), 0);
        // The step follows the shown rating: 140 below 900, 80 from 900 to 1099, 40 from 1100.
        assertEquals(140f, CountryIndex.getRatingStep(899), 0);
        assertEquals(80f, CountryIndex.getRatingStep(900), 0);
        assertEquals(80f, CountryIndex.getRatingStep(1099), 0);
        assertEquals(40f, CountryIndex.getRatingStep(1100), 0);
    }

    @Test
    public void ratingChangeFloorAndNoLossAt700() {
        Host host = singleGame();
        BoardView v = host.view();
        GameSave save = GameActivity.saveData;
        // A win against a far weaker opponent still gains the floor of 10 (1 shown).
        save.ratingStored = GameActivity.ratingOffset + 12000;
        v.game.opponentSide.rating = 1000;
        v.handleResult(3);
        assertEquals(12010, save.getRating());
        // A loss: step times the weight, 80 * 0.5 at a shown 1000.
        save.ratingStored = GameActivity.ratingOffset + 10000;
        v.game.opponentSide.rating = 10000;
        v.handleResult(2);
        assertEquals(9960, save.getRating());
        // A loss against a far stronger opponent still costs the floor of 10.
        save.ratingStored = GameActivity.ratingOffset + 12000;
        v.game.opponentSide.rating = 30000;
        v.handleResult(2);
        assertEquals(11990, save.getRating());
        // No loss at a shown rating of 700 or less.
        save.ratingStored = GameActivity.ratingOffset + 7000;
        v.handleResult(2);
        assertEquals(7000, save.getRating());
        // The opponent is still at 30000 from the case above, so from 7010 the loss is the floor
        // of 10 and lands exactly on 7000.
        save.ratingStored = GameActivity.ratingOffset + 7010;
        v.handleResult(2);
        assertEquals(7000, save.getRating());
    }

    @Test
    public void opponentRatingAboveEightThousandStaysNear7900() {
        Host host = singleGame();
        SpiderGame g = host.view().game;
        // Thirty picks with the player at 9500: each must lie within 140 of 7900, between 7760 and
        // 8040, and not around 9500.
        for (int n = 0; n < 30; n++) {
            g.playerSide.rating = 9500;
            host.activity.startOnlineMatch();
            assertTrue(g.opponentSide.rating >= 7760 && g.opponentSide.rating <= 8040);
        }
    }
}
