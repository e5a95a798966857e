// Stands in for Play Core's ReviewManager: a review flow is requested, launched and completes.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public final class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo());
    }

    /** Completes once the (here instant) flow ends; it needs the ReviewInfo a request returned. */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null) {
            return Task.forException(new IllegalArgumentException("No ReviewInfo"));
        }
        return Task.forResult(null);
    }
}
