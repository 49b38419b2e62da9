// Stand-in for the Kochava tracker: it keeps its configuration; with no Kochava server there is no
// attribution, so getAttribution is empty and the attribution listener is never called.
package com.kochava.base;

import android.content.Context;

public final class Tracker {
    private static Configuration configuration;

    private Tracker() {
    }

    public static synchronized void configure(Configuration config) {
        configuration = config;
    }

    public static String getAttribution() {
        return "";
    }

    public static class Configuration {
        private String appGuid;
        private AttributionUpdateListener attributionUpdateListener;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            attributionUpdateListener = listener;
            return this;
        }
    }
}
