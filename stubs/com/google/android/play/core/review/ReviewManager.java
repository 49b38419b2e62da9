// Stand-in for Play in-app review: a review flow can always be requested, and launching it
// completes at once (Play never tells the app whether the player rated).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        // The activity and reviewInfo are ignored and no dialog is shown.
        return Tasks.forResult(null);
    }
}
