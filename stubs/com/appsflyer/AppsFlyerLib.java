// Stand-in for the AppsFlyer SDK: no attribution server is reached; the SDK starts, keeps the
// customer user id, gives a local AppsFlyer id, logs events to the Android log, and reports an
// organic install (no conversion data) to the conversion listener when started.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public final class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final String appsFlyerUid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
    private AppsFlyerConversionListener conversionListener;
    private String customerUserId;
    private boolean started;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void start(Context context, String devKey) {
        AppsFlyerConversionListener listener;
        synchronized (this) {
            if (started) return;
            started = true;
            listener = conversionListener;
        }
        // Called on the caller's thread before start returns; the real SDK reports later, after
        // reaching its server.
        if (listener != null) listener.onConversionDataSuccess(Collections.<String, Object>singletonMap("af_status", "Organic"));
    }

    public String getAppsFlyerUID(Context context) {
        return appsFlyerUid;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyerLib", "user " + customerUserId + ": " + eventName + " " + eventValues);
    }
}
