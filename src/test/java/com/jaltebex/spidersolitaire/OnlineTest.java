/*
 * Checks the signed-in online features through Host: sign-in and sign-out from the options list,
 * the profile's ranking list, the rating and achievements sent at a match end, and how a cloud
 * profile is merged at sign-in. Each test starts from a fresh Host already in a single game; the
 * leaderboard, achievement and Firestore maps that Host cleared are seeded and read directly.
 * Sign-in, sign-out and uploads complete only through explicit runUpdateLoop calls, so the helpers
 * place those calls after the step that asks for them.
 */
package com.jaltebex.spidersolitaire;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.effects.AssetManager;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    Host host;
    String board;

    @Before
    public void setUp() {
        host = new Host();
        host.toGame();
        // board is the leaderboard id that seed fills and that the rating and rank checks read
        // back.
        board = host.activity.getString(R.string.leaderboard_onlinerankings);
    }

    /** Answers the sign-in screen the game started with an account. */
    void answerSignIn() {
        // The first update pass starts the pending sign-in screen; the second, after the answer,
        // applies it, and half a second of frames follows.
        host.activity.runUpdateLoop();
        Intent started = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.getAction());
        host.signIn();
        host.activity.runUpdateLoop();
        host.run(0.5f);
    }

    /** Taps the login logo on the profile screen and signs in. */
    void signInFromProfile() {
        host.toolbar(1);
        // Toolbar button 1 opens the profile screen, mode 5, whose list holds the login logo while
        // signed out.
        assertEquals(5, host.view().gameMode);
        host.tap(host.view().rankingList.listX, host.view().rankingList.bandCenterY - 20);
        answerSignIn();
    }

    /**
     * Plays a match to its end by resigning: the match request (searchRequested, the flag GameActivity
     * polls to start matchmaking), then toolbar Game and the resign button.
     */
    void resignMatch() {
        host.view().searchRequested = true;
        host.untilMatch();
        assertEquals(2, host.view().gameMode);
        host.toolbar(2);
        host.press(host.view().buttonGroup.giveUpButton);
        assertEquals(4, host.view().gameMode);
        // One update pass after the result lets the end-of-match online work run; the leaderboard
        // and achievement checks after resignMatch read what it wrote.
        host.activity.runUpdateLoop();
    }

    static void seed(String board, int players) {
        Map<String, LeaderboardScore> b = new LinkedHashMap<>();
        for (int i = 0; i < players; i++) {
            // Player i scores 2000 − 10i, so rival0 has 2000 and rival39 1610; the tag's fourth
            // field, 40 − i, is what the profile shows as the level, 40 for rival0.
            b.put("p" + i, new LeaderboardScore(new Player("rival" + i, "p" + i), 2000 - i * 10, "1-0-0-" + (40 - i) + "-3", 0));
        }
        LeaderboardsClient.boards.put(board, b);
    }

    @Test
    public void signInAndOutFromOptionsRow() {
        host.toolbar(0);
        // Toolbar button 0 opens the options list, mode 6, where row 24 toggles sign-in.
        assertEquals(6, host.view().gameMode);
        assertFalse(GameActivity.signedIn);
        host.option(24);
        answerSignIn();
        assertTrue(GameActivity.signedIn);
        // The player name comes from the account Host.signIn sends, and a player id and
        // leaderboards client must be set with it.
        assertEquals("player", AssetManager.lockPrimary.playerName);
        assertFalse(AssetManager.lockPrimary.playerId.isEmpty());
        assertNotNull(host.activity.leaderboardsClient);

        host.option(24);
        // Sign-out takes two update passes before signedIn turns false and the client is dropped.
        host.activity.runUpdateLoop();
        host.activity.runUpdateLoop();
        assertFalse(GameActivity.signedIn);
        assertNull(host.activity.leaderboardsClient);

        // A sign-in screen that answers with no account: the player is told it failed.
        host.activity.onActivityResult(9001, android.app.Activity.RESULT_CANCELED, new Intent());
        // A cancelled answer shows an alert dialog and leaves the player signed out.
        android.app.AlertDialog failed = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failed != null && failed.isShowing());
        assertFalse(GameActivity.signedIn);
    }

    @Test
    public void profileShowsTopScoresRankAndMoreOnScroll() throws Exception {
        seed(board, 40);
        signInFromProfile();
        // The first load brings ten of the forty entries: indices 0 to 9 are set, 10 stays empty
        // and the list has ten rows.
        assertNotNull(AssetManager.rankingEntries[9]);
        assertNull(AssetManager.rankingEntries[10]);
        assertEquals(1, AssetManager.rankingEntries[0].rank);
        assertEquals("rival0", AssetManager.rankingEntries[0].playerName);
        assertEquals(2000, AssetManager.rankingEntries[0].score);
        assertEquals(40, AssetManager.rankingEntries[0].playerLevel);
        assertEquals(10, host.view().rankingList.rowCount);
        // loadMoreScores waits 3 s of System.nanoTime after the last top-scores load.
        Thread.sleep(3100);
        // Dragging 500 units upward asks for more scores; one update pass then fills entries up to
        // index 34, giving 35 rows.
        host.drag(0, host.view().rankingList.bandCenterY + 200, 0, host.view().rankingList.bandCenterY - 300);
        assertTrue(host.view().moreScoresRequested);
        host.activity.runUpdateLoop();
        assertNotNull(AssetManager.rankingEntries[34]);
        assertEquals(35, host.view().rankingList.rowCount);
        assertEquals("rival34", AssetManager.rankingEntries[34].playerName);
    }

    @Test
    public void playerRankAfterSignIn() {
        seed(board, 5);
        // The player's own entry, 1975, falls after the seeded 2000, 1990 and 1980, so it ranks
        // fourth in playerRankEntry and on the player's record.
        LeaderboardsClient.boards.get(board).put("g" + Integer.toUnsignedString("player@example.com".hashCode()),
                new LeaderboardScore(new Player("player", "g" + Integer.toUnsignedString("player@example.com".hashCode())), 1975, "", 0));
        signInFromProfile();
        assertEquals(4, AssetManager.playerRankEntry.rank);
        assertEquals(4, AssetManager.lockPrimary.rank);
    }

    @Test
    public void matchEndSubmitsRating() {
        signInFromProfile();
        resignMatch();
        LeaderboardScore s = LeaderboardsClient.boards.get(board).get(AssetManager.lockPrimary.playerId);
        // The submitted raw score is the rating divided by ten, tagged with the view's scoreTag.
        assertEquals(GameActivity.saveData.getRating() / 10, s.getRawScore());
        assertEquals(host.view().scoreTag, s.getScoreTag());
    }

    @Test
    public void achievementsUnlockOnceAndShow() {
        GameActivity.saveData.statistics[3].wins = 1;
        // One stored match win and, through the same ratingOffset, a stored level of 100 before
        // sign-in.
        GameActivity.saveData.playerLevelStored = GameActivity.ratingOffset + 100;
        signInFromProfile();
        // Toolbar button 4 with an update pass starts the achievements screen here.
        host.toolbar(4);
        host.activity.runUpdateLoop();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS",
                shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());
        // Resigning is a loss, so first win comes from the stored win; level 100 unlocks the level
        // 10 and 100 achievements but not 500, and one win does not reach three.
        resignMatch();
        java.util.Set<String> got = AchievementsClient.unlocked.get(AssetManager.lockPrimary.playerId);
        assertTrue(got.contains(host.activity.getString(R.string.achievement_multiplayer_first_win)));
        assertTrue(got.contains(host.activity.getString(R.string.achievement_achieving_level_10)));
        assertTrue(got.contains(host.activity.getString(R.string.achievement_achieving_level_100)));
        assertFalse(got.contains(host.activity.getString(R.string.achievement_multiplayer_3win)));
        assertFalse(got.contains(host.activity.getString(R.string.achievement_achieving_level_500)));

        // With the map cleared and three wins stored, the next match end adds only the three-win
        // achievement: those unlocked before are not sent again.
        AchievementsClient.unlocked.clear();
        GameActivity.saveData.statistics[3].wins = 3;
        resignMatch();
        assertEquals(java.util.Set.of(host.activity.getString(R.string.achievement_multiplayer_3win)),
                AchievementsClient.unlocked.get(AssetManager.lockPrimary.playerId));
    }

    /** Another device played more: its profile, stale for an hour, is in the cloud at the next sign-in. */
    @SuppressWarnings("unchecked")
    Map<String, Object> cloudFromOtherDevice() {
        signInFromProfile();
        // The profile document lies under users_test or users, keyed by the player id; whichever
        // exists is used.
        Map<String, Object> doc = FirebaseFirestore.getInstance().documents.get("users_test/" + AssetManager.lockPrimary.playerId);
        if (doc == null) doc = FirebaseFirestore.getInstance().documents.get("users/" + AssetManager.lockPrimary.playerId);
        assertEquals("player", doc.get("Name"));
        ((Map<String, Object>) doc.get("statistics0")).put("iWin", 7L);
        doc.put("iRating", 6000L);
        doc.put("LastConnectTime", new com.google.firebase.Timestamp(System.currentTimeMillis() / 1000 - 3600, 0));
        // A sign-out request with two update passes, so the next signInFromProfile reads the
        // changed document.
        host.view().signOutRequested = true;
        host.activity.runUpdateLoop();
        host.activity.runUpdateLoop();
        assertFalse(GameActivity.signedIn);
        return doc;
    }

    @Test
    public void cloudProfileWithMoreGamesIsApplied() {
        Map<String, Object> doc = cloudFromOtherDevice();
        signInFromProfile();
        // The cloud's seven wins beat the local zero, so its statistics and rating replace the
        // local ones.
        assertEquals(7, GameActivity.saveData.statistics[0].wins);
        assertEquals(6000, GameActivity.saveData.getRating());
        // one re-upload refreshed the stale time, and the read after it stopped there
        assertEquals(1, host.activity.connectRetries);
        assertNotEquals(System.currentTimeMillis() / 1000 - 3600, ((com.google.firebase.Timestamp) doc.get("LastConnectTime")).getSeconds());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cloudProfileWithFewerGamesIsKept() {
        Map<String, Object> doc = cloudFromOtherDevice();
        // Eight local wins in statistics1 give the local profile more games than the cloud's
        // seven, so the cloud data is not taken.
        GameActivity.saveData.statistics[1].wins = 8;
        int rating = GameActivity.saveData.getRating();
        signInFromProfile();
        assertEquals(0, GameActivity.saveData.statistics[0].wins);
        assertEquals(rating, GameActivity.saveData.getRating());
        // a changed setting sends the whole local profile up
        host.toolbar(0);
        // Changing options row 4 and one update pass writes iSuits 1, and statistics1 carries the
        // 8 local wins.
        host.option(4);
        host.activity.runUpdateLoop();
        assertEquals(1L, doc.get("iSuits"));
        assertEquals(8L, ((Map<String, Object>) doc.get("statistics1")).get("iWin"));
    }
}
