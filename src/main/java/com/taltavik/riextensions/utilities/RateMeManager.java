/*
 * Shows the Play in-app review prompt in two steps. prefetchReview asks Play for a review flow and
 * caches the resulting ReviewInfo, and launchReview then uses that cached value to show the prompt
 * over the current activity. Both task callbacks hand their work to a single-thread executor, so
 * the cache and the listener are updated one at a time, in the order the results arrive. reset
 * clears the cache, replaces the executor and registers an instance for lifecycle events, whose
 * hooks do nothing.
 */
package com.taltavik.riextensions.utilities;
import com.taltavik.debug.Debug;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the in-app review state. The reviewInfo cached by prefetchReview is what launchReview
 * needs before it can show the prompt.
 */
public class RateMeManager implements LifeCycleEventListener {

    /**
     * Created on the first prefetch from the activity context, then reused until reset.
     */
    public static ReviewManager reviewManager = null;
    /**
     * Null until a prefetch succeeds, and set back to null when a prefetch fails.
     */
    public static ReviewInfo reviewInfo = null;
    /**
     * Optional. When set, it is told once per launch, after the prompt's task ends with either
     * success or failure.
     */
    public static RateMeDialogueListener dialogueListener;
    public static ExecutorService executor;

    /**
     * Returns the given time as is; nothing is stored.
     */
    public static long lastPromptTime(long set){
        return set;
    }

    /**
     * Returns the given flag as is; nothing is stored.
     */
    public static boolean setReviewInProgress(boolean val){
        return val;
    }

    public static void logRateMeEvent(String message) {
        logRateMe(message);
    }

    public static void logRateMe(String message) {
        Debug.log("RATE_ME " + message);
    }

    /**
     * shutdown lets tasks already queued on the old executor finish, while new ones go to the
     * fresh executor. Each call adds one more listener instance, so calling reset twice registers
     * two.
     */
    public static void reset() {
        RateMeManager.reviewManager = null;
        RateMeManager.reviewInfo = null;
        if(RateMeManager.executor!=null)
            RateMeManager.executor.shutdown();
        RateMeManager.executor = Executors.newSingleThreadExecutor();
        ExtensionManager.lifeCycleListeners.add(new RateMeManager());
    }

    public static void prefetchReview() {
        if (RateMeManager.reviewManager == null) {
            RateMeManager.reviewManager = ReviewManagerFactory.create((Context) ExtensionManager.activityContext);
        }

        // The Play task reports on the main thread, and the result is handled on the executor
        // instead.
        RateMeManager.reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            public void onComplete(@NonNull final Task<ReviewInfo> task) {
                RateMeManager.executor.submit(new Runnable() {
                    public void run() {
                        if (task.isSuccessful()) {
                            RateMeManager.reviewInfo = (ReviewInfo)task.getResult();
                            RateMeManager.logRateMeEvent("Successful rateMe cached ");
                        } else {
                            // The cast expects a ReviewException. Setting reviewInfo to null makes
                            // a later launchReview do nothing.
                            RateMeManager.logRateMeEvent("ERROR " + ((ReviewException)task.getException()).getErrorCode());
                            RateMeManager.reviewInfo = null;
                        }

                    }
                });
            }
        });
    }

    /**
     * Does nothing unless prefetchReview has cached a ReviewInfo, which also guarantees
     * reviewManager is set.
     */
    public static void launchReview() {
        if (RateMeManager.reviewInfo != null) {
            // The context must be an Activity for the prompt to show. reviewInfo is kept
            // afterwards, so a later call reuses the same value.
            Task<Void> launchTask = RateMeManager.reviewManager.launchReviewFlow((Activity) ExtensionManager.activityContext, RateMeManager.reviewInfo);
            RateMeManager.lastPromptTime(System.currentTimeMillis());
            RateMeManager.setReviewInProgress(true);
            launchTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                public void onComplete(@NonNull final Task<Void> task) {
                    // Runs on success and on failure alike, so the listener hears that the prompt
                    // ended in both cases.
                    RateMeManager.executor.submit(new Runnable() {
                        public void run() {
                            RateMeManager.logRateMeEvent("task " + (task.isSuccessful() ? task.getResult() : null));
                            if(task.getException()!=null)
                                RateMeManager.logRateMeEvent("getException " + task.getException());
                            RateMeManager.setReviewInProgress(false);
                            if (RateMeManager.dialogueListener != null) {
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

    /**
     * Every lifecycle hook in this class is empty.
     */
    @Override
    public void onPause(Object activity) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onCreate(Object bundle) {

    }

    @Override
    public void onResume(Object activity) {

    }

    @Override
    public void onDestroy(Object activity) {

    }
}
