package com.taltavik.riextensions.utilities;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.riextensions.ExtensionManager;

public final class RateMeManager$2 implements Runnable {

    /**
     * Does nothing unless RateMeManager$1 has cached a ReviewInfo, which also guarantees
     * reviewManager is set.
     */
    public void run() {
        if (RateMeManager.reviewInfo != null) {
            Task<Void> launchTask = RateMeManager.reviewManager.launchReviewFlow((Activity) ExtensionManager.activityContext, RateMeManager.reviewInfo);
            RateMeManager.lastPromptTime(System.currentTimeMillis());
            RateMeManager.setReviewInProgress(true);
            launchTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                public void onComplete(@NonNull final Task<Void> task) {
                    RateMeManager.executor.submit(new Runnable() {
                        public void run() {
                            // getResult() throws if the flow failed. That happens inside the
                            // submitted task, so the exception log, the flag reset and the close
                            // callback are then skipped.
                            RateMeManager.logRateMeEvent("task " + task.getResult());
                            if(task.getException()!=null)
                                RateMeManager.logRateMeEvent("getException " + task.getException());
                            RateMeManager.setReviewInProgress(false);
                            if (RateMeManager.dialogueListener != null) {
                                // The listener is notified even when the flow did not succeed,
                                // provided getResult() above did not throw.
                                RateMeManager.dialogueListener.onDialogueClosed();
                            }
                        }
                    });
                }
            });
            launchTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                public void onSuccess(Void aVoid) {
                    RateMeManager.lastPromptTime(System.currentTimeMillis());
                }
            });
        }
    }
}
