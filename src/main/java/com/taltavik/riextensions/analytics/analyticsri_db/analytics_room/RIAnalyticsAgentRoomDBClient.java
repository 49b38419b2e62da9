/*
 * Writes each event to the database through one background executor and marks pendingEvents. It
 * then schedules RIAnalyticsDBRoomWorker, passing WORK_NAME, to upload the queue. Uploads are
 * scheduled on focus loss, when an event is logged with uploadNow, from update once 60 seconds
 * have passed while events wait, and at release. Every insert and scheduling runs on the same
 * single thread, so a scheduling always follows the inserts queued before it.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsDBRoomWorker;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Analytics events that must survive a kill: each is stored in the SQLite event queue at once
 * (on a background thread), and an RIAnalyticsDBRoomWorker uploads the queue when the app loses
 * focus, when an event asks to go out at once, and every minute while the game runs.
 */
public class RIAnalyticsAgentRoomDBClient {

    public static final long UPLOAD_INTERVAL_MS = 60000;
    public static final String WORK_NAME = "analytics_db_worker";

    /**
     * Created lazily and replaced after release; its single thread keeps inserts and schedulings
     * in call order.
     */
    public static ExecutorService executor;
    public static long lastUploadScheduled;
    /**
     * Volatile because the executor thread sets it and update reads it on the frame thread.
     */
    public static volatile boolean pendingEvents;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        return executor;
    }

    public static void log(String message) {
        if (AppInitializeConfig.getInstance().isAnalyticsDebugEnabled()) {
            System.out.println("RIAnalyticsDBClient>> " + message);
        }
    }

    /** Stores the event; with uploadNow the queue is sent right after. */
    public static void logEvent(final String name, final HashMap params, final Object eventOffset, final boolean uploadNow) {
        // Without a context the event is dropped, not stored.
        final Context context = (Context) ExtensionManager.activityContext;
        if (context == null) return;
        // The time is taken on the calling thread, so ts records when the event was logged, not
        // when the queued insert ran.
        final long time = System.currentTimeMillis();
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    if (params != null) {
                        for (Object entry : params.entrySet()) {
                            Map.Entry e = (Map.Entry) entry;
                            // Keys and values are stored as strings, the same way
                            // RIAnalyticsAgent.logEvent stores them.
                            json.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                        }
                    }
                    RIAnalyticsDBManager.getInstance(context).getDatabase().insert(name, json, time,
                            RIAnalyticsAgent.getSessionStartTime(), eventOffset == null ? null : eventOffset.toString());
                    // Set only after a successful insert; a failed insert is printed and leaves
                    // the flag as it was.
                    pendingEvents = true;
                    if (uploadNow) scheduleUpload("event_" + name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Losing focus sends the queue, since the app may not come back. */
    public static void onFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    scheduleUpload("focus_lost");
                }
            });
        }
    }

    /** Per frame: sends the queue once a minute while events are waiting. */
    public static void update() {
        // No timed upload happens while nothing is waiting. At 60 s or more since the last
        // scheduling, the clock is reset before posting, so later frames do not post again.
        if (!pendingEvents) return;
        if (System.currentTimeMillis() - lastUploadScheduled < UPLOAD_INTERVAL_MS) return;
        lastUploadScheduled = System.currentTimeMillis();
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                scheduleUpload("interval");
            }
        });
    }

    public static void scheduleUpload(String place) {
        Context context = (Context) ExtensionManager.activityContext;
        if (context == null) return;
        // Scheduling for any reason restarts the 60-second interval and clears pendingEvents, so
        // an uploadNow or focus-loss upload also postpones the next timed one.
        lastUploadScheduled = System.currentTimeMillis();
        pendingEvents = false;
        String params = Utility.buildQueryString(Utility.buildPostParams(false));
        // The query string of request parameters is rebuilt at each scheduling.
        RIAnalyticsDBRoomWorker.scheduleWork(context, WORK_NAME, place, params, 0, RIAnalyticsAgent.getUploadUrl(), -999, 1000, false, true);
    }

    /** At exit: the queue is handed to the worker, which goes on without the app. */
    public static void release() {
        ExecutorService old = executor;
        // Cleared first, so a call after release builds a new executor instead of using the one
        // being shut down.
        executor = null;
        if (old != null) {
            old.execute(new Runnable() {
                @Override
                public void run() {
                    scheduleUpload("exit");
                }
            });
            // shutdown still runs tasks already submitted, so the exit scheduling runs after any
            // inserts that were waiting.
            old.shutdown();
        }
    }
}
