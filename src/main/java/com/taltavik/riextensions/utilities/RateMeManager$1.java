package com.taltavik.riextensions.utilities;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.taltavik.riextensions.ExtensionManager;

public final class RateMeManager$1 implements Runnable {

    /**
     * Requests and caches a ReviewInfo ahead of time, so the prompt can be launched later without
     * waiting.
     */
    public void run() {
        if (RateMeManager.reviewManager == null) {
            RateMeManager.reviewManager = ReviewManagerFactory.create((Context) ExtensionManager.activityContext);
        }

        RateMeManager.reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            public void onComplete(@NonNull final Task<ReviewInfo> task) {
                // Moves the result handling onto the single-thread executor, so updates to
                // reviewInfo happen in submission order.
                RateMeManager.executor.submit(new Runnable() {
                    public void run() {
                        if (task.isSuccessful()) {
                            RateMeManager.reviewInfo = (ReviewInfo)task.getResult();
                            RateMeManager.logRateMeEvent("Successful rateMe cached ");
                        } else {
                            // Assumes every failure is a ReviewException. Any other exception type
                            // throws ClassCastException inside the executor task, and reviewInfo
                            // is then not cleared.
                            RateMeManager.logRateMeEvent("ERROR " + ((ReviewException)task.getException()).getErrorCode());
                            RateMeManager.reviewInfo = null;
                        }

                    }
                });
            }
        });
    }
}
