// Stands in for Play Games' Games: clients for the player of the signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(player(account));
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(player(account));
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(player(account));
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    /** The account's player: named by the account name before any '@', with an id made from the name. */
    static Player player(GoogleSignInAccount account) {
        String name = account.getEmail();
        int at = name.indexOf('@');
        // The player id is "g" plus the email's unsigned hash, not an id Play Games assigns.
        return new Player(at > 0 ? name.substring(0, at) : name, "g" + Integer.toUnsignedString(name.hashCode()));
    }
}
