/*
 * Keeps one process-wide RIAnalyticsDBManager, created lazily by getInstance, whose single
 * RIAnalyticEventDB is opened on the application context. close releases that database and clears
 * the instance, so the next getInstance opens a fresh one.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import android.content.Context;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;

/**
 * Keeps the one event database of the process, opened on first use (from the app or from an
 * upload worker that runs without it).
 */
public class RIAnalyticsDBManager {

    public static RIAnalyticsDBManager instance;
    public final RIAnalyticEventDB database;

    public RIAnalyticsDBManager(Context context) {
        // The application context is preferred because it lives as long as the process; the given
        // context is used only when that is null.
        database = new RIAnalyticEventDB(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static synchronized RIAnalyticsDBManager getInstance(Context context) {
        if (instance == null) instance = new RIAnalyticsDBManager(context);
        return instance;
    }

    public RIAnalyticEventDB getDatabase() {
        return database;
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.database.close();
            instance = null;
        }
    }
}
