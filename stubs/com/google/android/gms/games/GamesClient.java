// Stands in for Play Games' GamesClient.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

public final class GamesClient {
    GamesClient() {
    }

    /** Popups have nowhere to show here; the view is accepted. */
    public Task<Void> setViewForPopups(View view) {
        return Task.forResult(null);
    }
}
