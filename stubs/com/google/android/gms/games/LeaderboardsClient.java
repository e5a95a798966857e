// Stands in for Play Games' LeaderboardsClient: leaderboards kept in memory.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One public all-time collection per leaderboard; higher scores rank first, ties by first submission. */
public final class LeaderboardsClient {
    /** Each leaderboard by id: every player's best score by player id (rank 0); tests may read or clear it. */
    public static final Map<String, Map<String, LeaderboardScore>> boards = new HashMap<>();

    private final Player player;

    LeaderboardsClient(Player player) {
        this.player = player;
    }

    public static final class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    /** Keeps the player's best score and its tag. */
    public void submitScore(String leaderboardId, long score, String scoreTag) {
        synchronized (boards) {
            Map<String, LeaderboardScore> board = boards.computeIfAbsent(leaderboardId, k -> new LinkedHashMap<>());
            LeaderboardScore best = board.get(player.getPlayerId());
            if (best == null || score > best.getRawScore()) {
                board.put(player.getPlayerId(), new LeaderboardScore(player, score, scoreTag, 0));
            }
        }
    }

    /** The player's ranked score, or data holding null when the player has none. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        // timeSpan and collection are ignored in this stub, while Play Games reads the matching
        // leaderboard variant.
        for (LeaderboardScore score : ranked(leaderboardId)) {
            if (score.getScoreHolder().getPlayerId().equals(player.getPlayerId())) {
                return Task.forResult(new AnnotatedData<>(score));
            }
        }
        return Task.forResult(new AnnotatedData<>(null));
    }

    /**
     * timeSpan and collection are ignored here too, so every call reads the single all-time public
     * collection.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults) {
        return Task.forResult(new AnnotatedData<>(page(leaderboardId, maxResults)));
    }

    /** Direction 0 (next) returns the buffer's scores plus up to maxResults more; 1 (previous) the same top. */
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        int count = pageDirection == 0 ? buffer.loaded + maxResults : buffer.loaded;
        return Task.forResult(new AnnotatedData<>(page(buffer.leaderboardId, count)));
    }

    private static LeaderboardScores page(String leaderboardId, int count) {
        List<LeaderboardScore> ranked = ranked(leaderboardId);
        return new LeaderboardScores(new LeaderboardScoreBuffer(leaderboardId, ranked.subList(0, Math.min(count, ranked.size()))));
    }

    private static List<LeaderboardScore> ranked(String leaderboardId) {
        List<LeaderboardScore> sorted;
        synchronized (boards) {
            Map<String, LeaderboardScore> board = boards.get(leaderboardId);
            sorted = board == null ? new ArrayList<>() : new ArrayList<>(board.values());
        }
        sorted.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (int i = 0; i < sorted.size(); i++) {
            LeaderboardScore s = sorted.get(i);
            ranked.add(new LeaderboardScore(s.getScoreHolder(), s.getRawScore(), s.getScoreTag(), i + 1));
        }
        return ranked;
    }
}
