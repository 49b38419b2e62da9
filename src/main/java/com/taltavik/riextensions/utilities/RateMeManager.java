package com.taltavik.riextensions.utilities;
import com.taltavik.debug.Debug;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the in-app review state. The cached reviewInfo from RateMeManager$1 is what
 * RateMeManager$2 needs before it can show the prompt.
 */
public class RateMeManager implements LifeCycleEventListener {

    public static ReviewManager reviewManager = null;
    public static ReviewInfo reviewInfo = null;
    public static RateMeDialogueListener dialogueListener;
    public static ExecutorService executor;

    /**
     * Returns its argument and stores nothing, so calls to it have no lasting effect.
     */
    public static long lastPromptTime(long set){
        return set;
    }

    /**
     * Echoes the flag back without recording it anywhere.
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
     * Shuts down the old executor before replacing it, so results still pending are handled by a
     * single thread. Each call registers another lifecycle listener.
     */
    public static void reset() {
        RateMeManager.reviewManager = null;
        RateMeManager.reviewInfo = null;
        if(RateMeManager.executor!=null)
            RateMeManager.executor.shutdown();
        RateMeManager.executor = Executors.newSingleThreadExecutor();
        ExtensionManager.lifeCycleListeners.add(new RateMeManager());
    }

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
