// Stands in for Play Games' LeaderboardScoreBuffer: one loaded page of ranked scores.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public final class LeaderboardScoreBuffer {
    /** The leaderboard the page came from and how many top scores it held; loadMoreScores reads them. */
    public final String leaderboardId;
    public final int loaded;

    private final List<LeaderboardScore> scores;

    public LeaderboardScoreBuffer(String leaderboardId, List<LeaderboardScore> scores) {
        this.leaderboardId = leaderboardId;
        this.scores = new ArrayList<>(scores);
        this.loaded = scores.size();
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int index) {
        return scores.get(index);
    }

    /** Drops the scores; the paging position stays for loadMoreScores. */
    public void release() {
        scores.clear();
    }
}
