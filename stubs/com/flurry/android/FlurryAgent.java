// Stand-in for the Flurry agent: sessions, user id, events and payments go to the Android log
// (tag FlurryAgent) once the agent is built; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean built;
    private static String userId;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context) {
        if (built) Log.i(TAG, "session start");
    }

    public static synchronized void onEndSession(Context context) {
        if (built) Log.i(TAG, "session end");
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    /**
     * The timed flag is ignored, so no timed event is ever started or ended.
     */
    public static synchronized void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (built) Log.i(TAG, "user " + userId + ": " + eventId + " " + parameters);
    }

    public static synchronized void logPayment(String productName, String productId, int quantity, double price,
                                               String currency, String transactionId, Map<String, String> parameters) {
        if (built) Log.i(TAG, "user " + userId + ": payment " + productId + " x" + quantity + " " + price + " " + currency
                + " " + transactionId + " " + parameters);
    }

    public static class Builder {
        private boolean logEnabled;
        private int logLevel = Log.WARN;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        /**
         * Consent, crash capture and session continuation settings are ignored; only the logging
         * options are kept.
         */
        public Builder withConsent(FlurryConsent consent) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withLogLevel(int level) {
            logLevel = level;
            return this;
        }

        public void build(Context context, String apiKey) {
            synchronized (FlurryAgent.class) {
                built = true;
            }
            if (logEnabled) Log.println(logLevel, TAG, "built for key " + apiKey);
        }
    }
}
