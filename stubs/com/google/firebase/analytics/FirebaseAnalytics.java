// Stand-in for Firebase Analytics: while collection is on, each event goes to the Android log
// (tag FirebaseAnalytics) with the user id; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private String userId;
    private boolean collectionEnabled = true;
    /**
     * A new id each process; the real one persists across launches until reset or reinstall.
     */
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        // Kept only for this process; the real setting persists across app launches.
        collectionEnabled = enabled;
    }

    /** The app instance id: one local id for this process. */
    public Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }

    public synchronized void setUserProperty(String name, String value) {
        if (collectionEnabled) Log.i("FirebaseAnalytics", "user property " + name + " = " + value);
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (collectionEnabled) Log.i("FirebaseAnalytics", "user " + userId + ": " + name + " " + params);
    }
}
