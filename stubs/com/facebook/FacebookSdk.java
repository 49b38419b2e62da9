// Stand-in for the Facebook SDK's setup: keeps the app id and init flags; nothing connects anywhere.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;
    private static String applicationId;
    private static boolean autoInitEnabled;
    private static boolean fullyInitialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static synchronized void fullyInitialize() {
        fullyInitialized = true;
    }
}
