// Stands in for Play Games' LeaderboardScore: one player's best score and its rank.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {
    private final Player holder;
    private final long rawScore;
    private final String tag;
    private final long rank;

    /** rank is 1 for the top score; 0 while the score is only stored and not yet ranked. */
    public LeaderboardScore(Player holder, long rawScore, String tag, long rank) {
        this.holder = holder;
        this.rawScore = rawScore;
        this.tag = tag;
        this.rank = rank;
    }

    public long getRank() {
        return rank;
    }

    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    public Player getScoreHolder() {
        return holder;
    }

    public String getScoreTag() {
        return tag;
    }

    public long getRawScore() {
        return rawScore;
    }

    public Uri getScoreHolderIconImageUri() {
        return holder.getIconImageUri();
    }
}
