/*
 * Forwards each FirebaseSDKInterface call straight to the matching Firebase singleton; only
 * getToken is asynchronous, answering through the callback once the messaging task completes.
 */
package com.taltavik.riextensions.initializers;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.TaskCompletionCallback;
import com.taltavik.riextensions.interfaces.sdkproviders.FirebaseSDKInterface;

/**
 * Thin adapter from the app's Firebase interface to the Firebase SDKs (messaging, crashlytics,
 * analytics).
 */
public class FirebaseSDKProvider implements FirebaseSDKInterface {

    @Override
    public void getToken(final TaskCompletionCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // Success needs both a successful task and a non-null token; a successful task with a
            // null result falls to the failure branch.
            if (task.isSuccessful() && task.getResult() != null) {
                callback.onSuccess(task.getResult());
            } else {
                Exception e = task.getException();
                // The failure value is the exception's text, or "no token" when the task carries
                // no exception.
                callback.onFailure(e == null ? "no token" : e.toString());
            }
        });
    }

    @Override
    public void recordException(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    @Override
    public void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    @Override
    public void setConsent(boolean consent) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(consent);
        // ExtensionManager.mainContext must already hold an Android Context, since it is cast for
        // the analytics instance.
        FirebaseAnalytics.getInstance((Context) ExtensionManager.mainContext).setAnalyticsCollectionEnabled(consent);
    }

    @Override
    public void setEnabled(boolean enabled) {
        FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
    }
}
