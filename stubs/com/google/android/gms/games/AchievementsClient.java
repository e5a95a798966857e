// Stands in for Play Games' AchievementsClient: achievements unlocked in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class AchievementsClient {
    /** Unlocked achievement ids by player id; tests may read or clear it. */
    public static final Map<String, Set<String>> unlocked = new HashMap<>();

    private final Player player;

    AchievementsClient(Player player) {
        this.player = player;
    }

    public void unlock(String id) {
        synchronized (unlocked) {
            unlocked.computeIfAbsent(player.getPlayerId(), k -> new LinkedHashSet<>()).add(id);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
