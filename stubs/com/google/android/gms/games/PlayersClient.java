// Stands in for Play Games' PlayersClient.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public final class PlayersClient {
    private final Player player;

    PlayersClient(Player player) {
        this.player = player;
    }

    /**
     * Returns the player given at construction, with no load from Play Games.
     */
    public Task<Player> getCurrentPlayer() {
        return Task.forResult(player);
    }
}
