// Stand-in for Audience Network's SDK setup: initialization completes at once.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static synchronized void initialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized(Context context) {
        return initialized;
    }
}
