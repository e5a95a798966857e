// Stands in for Play Games' Player.
package com.google.android.gms.games;

import android.net.Uri;

public final class Player {
    private final String displayName;
    private final String playerId;

    public Player(String displayName, String playerId) {
        this.displayName = displayName;
        this.playerId = playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    /** No player here has an icon image. */
    public Uri getIconImageUri() {
        return null;
    }
}
