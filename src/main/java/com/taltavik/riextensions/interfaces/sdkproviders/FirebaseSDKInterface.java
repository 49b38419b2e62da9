/*
 * Firebase contract behind ModuleInstanceProvider.getFirebaseSdk; FirebaseSDKProvider passes each
 * call to the Firebase singletons, and getToken answers asynchronously through a
 * TaskCompletionCallback.
 */
package com.taltavik.riextensions.interfaces.sdkproviders;

import com.taltavik.riextensions.interfaces.TaskCompletionCallback;

/**
 * The Firebase SDKs the services layer uses: the messaging token, crash reports and the consent
 * that switches collection on or off.
 */
public interface FirebaseSDKInterface {
    /** Asks for the push token; the callback gets it as its first value. */
    void getToken(TaskCompletionCallback callback);

    /**
     * Sends a non-fatal exception to crash reporting.
     */
    void recordException(Throwable e);

    /** A line kept with the next crash report. */
    void log(String message);

    /** Collection follows the user's consent. */
    void setConsent(boolean consent);

    /** Turns the push messaging on or off. */
    void setEnabled(boolean enabled);
}
