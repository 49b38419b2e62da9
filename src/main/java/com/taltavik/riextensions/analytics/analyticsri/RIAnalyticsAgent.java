/*
 * Buffers events in memory in pending and writes each flush of them as one new text file of JSON
 * lines. Every file in the cache folder that is not in inFlight is then handed to
 * WorkManagerHelper for upload. handleUploadedEvents, given the paths of uploads that succeeded,
 * deletes those files and clears them from inFlight. Files whose enqueue failed or whose upload is
 * still out stay on disk and are offered again at the next flush. Since inFlight lives only in
 * memory, every file left on disk is offered again after a restart. Both shared collections are
 * guarded by locking on themselves.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The app's own analytics: each event is recorded as one JSON line, events are batched into files
 * in the app's analyticsReport_cached folder, and each file is uploaded by an AnalyticsUploadWorker
 * (through WorkManagerHelper) to the analytics endpoint. A file is deleted once its upload has
 * succeeded. Batches go out when 50 events are waiting, every 30 seconds while the game runs, and
 * when the app pauses.
 */
public class RIAnalyticsAgent {

    public static final int MAX_EVENTS_PER_FILE = 50;
    public static final long FLUSH_INTERVAL_MS = 30000;
    public static final String DEFAULT_UPLOAD_URL = "https://analytics.example/RIAnalytics/collect.php";

    /** One recorded event. */
    public static class AnalyticsEvent {
        public final String name;
        public final JSONObject params;
        public final long timestamp;
        /**
         * Kept as the string given, and written to JSON only when present.
         */
        public final String eventOffset;

        public AnalyticsEvent(String name, JSONObject params, long timestamp, String eventOffset) {
            this.name = name;
            this.params = params;
            this.timestamp = timestamp;
            this.eventOffset = eventOffset;
        }

        /**
         * Writes the keys "event", "params", "ts" and "offset"; parseEvent reads the same keys
         * back, so the two must change together.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("event", name);
                json.put("params", params);
                json.put("ts", timestamp);
                if (eventOffset != null) json.put("offset", eventOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Set when the class loads, and set again by init.
     */
    public static long sessionStartTime = System.currentTimeMillis();
    public static long lastFlushTime;
    public static boolean enabled;
    public static final java.util.ArrayList<AnalyticsEvent> pending = new java.util.ArrayList<>();
    /** Files handed to an upload worker and not yet confirmed. */
    public static final Set<String> inFlight = new HashSet<>();

    /** Starts a new session (at app start). */
    public static void init() {
        sessionStartTime = System.currentTimeMillis();
        lastFlushTime = sessionStartTime;
        synchronized (pending) {
            pending.clear();
        }
        // Disabled until initialize runs, so flush leaves events waiting instead of writing them
        // before setup.
        enabled = false;
    }

    /** Analytics are set up: recorded events may go out from now on. */
    public static void initialize() {
        getCacheDir().mkdirs();
        enabled = true;
        // Restarting the interval clock here puts the first timed flush a full 30 seconds after
        // setup.
        lastFlushTime = System.currentTimeMillis();
    }

    /** Drops the events of a session that was not flushed. */
    public static void reset() {
        synchronized (pending) {
            pending.clear();
        }
    }

    public static long getSessionStartTime() {
        return sessionStartTime;
    }

    /**
     * Records an event; params is a Map of parameter name to value, eventOffset (a string of
     * milliseconds since the session start) tells when a queued event happened.
     */
    public static void logEvent(String name, Object params, Object eventOffset) {
        JSONObject json = new JSONObject();
        // Only a Map adds parameters; any other params value, null included, gives an empty
        // object. Every key and value is turned into a string, so 3 becomes "3" and a null value
        // becomes "null".
        if (params instanceof Map) {
            for (Object entry : ((Map) params).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                try {
                    json.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        AnalyticsEvent event = new AnalyticsEvent(name, json, System.currentTimeMillis(), eventOffset == null ? null : eventOffset.toString());
        boolean full;
        synchronized (pending) {
            pending.add(event);
            full = pending.size() >= MAX_EVENTS_PER_FILE;
        }
        RIAnalyticsDebug.log("event " + name + " " + json, "RIAnalyticsAgent");
        // The 50th waiting event triggers a flush on the caller's thread, so the file is written
        // by whichever thread logged that event.
        if (full) flush();
    }

    /** Per frame: sends the waiting events once the flush interval has passed. */
    public static void update() {
        if (!enabled) return;
        // Example: if the last flush was 10 s ago, nothing happens. At 30 s or more, the clock is
        // reset first, so the frames that follow do not start more background flushes.
        if (System.currentTimeMillis() - lastFlushTime < FLUSH_INTERVAL_MS) return;
        lastFlushTime = System.currentTimeMillis();
        boolean any;
        synchronized (pending) {
            any = !pending.isEmpty();
        }
        // An empty queue still resets the clock but starts no thread. Files left over from a
        // refused enqueue then wait for a flush that has events, or for a pause.
        if (any) {
            Utility.executeInBackground(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            });
        }
    }

    public static void onPause() {
        flush();
        WorkManagerHelper.flushCompletedEvents();
    }

    /** At exit: what is still waiting is written out so that it is sent later. */
    public static void release() {
        flush();
        enabled = false;
    }

    /**
     * Writes the waiting events to a new batch file and hands every batch file that no worker has
     * yet to an upload worker. Before initialize the events stay waiting.
     */
    public static void flush() {
        // Returns before touching the queue when analytics are disabled or there is no context,
        // since getCacheDir needs the activity context.
        if (!enabled || ExtensionManager.activityContext == null) return;
        java.util.ArrayList<AnalyticsEvent> batch;
        synchronized (pending) {
            // The batch is copied and the queue cleared in one locked step, so events logged
            // during the write go to the next batch.
            batch = new java.util.ArrayList<>(pending);
            pending.clear();
        }
        lastFlushTime = System.currentTimeMillis();
        if (!batch.isEmpty()) {
            File dir = getCacheDir();
            dir.mkdirs();
            // Names carry the write time in milliseconds and the event count, for example
            // events_<millis>_50.txt for a full batch.
            File file = new File(dir, "events_" + System.currentTimeMillis() + "_" + batch.size() + ".txt");
            StringBuilder content = new StringBuilder();
            for (AnalyticsEvent e : batch) content.append(e.toJson().toString()).append('\n');
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
                synchronized (pending) {
                    // A failed write puts the batch back at the front in its original order and
                    // skips enqueueing, so the events are kept for the next flush.
                    pending.addAll(0, batch);
                }
                return;
            }
        }
        // Runs even for an empty batch, so files left from earlier runs or refused enqueues are
        // offered again.
        enqueueWaitingFiles();
    }

    public static void enqueueWaitingFiles() {
        File[] files = getCacheDir().listFiles();
        // listFiles returns null when the folder is missing or cannot be read.
        if (files == null) return;
        // The request parameters are built once per pass and shared by every file in it.
        String params = Utility.buildQueryString(Utility.buildPostParams(false));
        for (File file : files) {
            String path = file.getAbsolutePath();
            synchronized (inFlight) {
                if (inFlight.contains(path)) continue;
            }
            // A refused enqueue stops the pass; this file and the ones after it stay unmarked and
            // are tried at the next flush. A path is marked in flight only after its enqueue
            // succeeds.
            if (!WorkManagerHelper.enqueueUpload(path, params, 0, getUploadUrl(), "ri_analytics")) {
                return;
            }
            synchronized (inFlight) {
                inFlight.add(path);
            }
        }
    }

    /** The analytics endpoint: the "analyticsUploadUrl" setting of the app, if it gives one. */
    public static String getUploadUrl() {
        Object url = ExtensionManager.idsDict == null ? null : ExtensionManager.idsDict.get("analyticsUploadUrl");
        // Any non-null setting is used through toString; a null idsDict or a missing entry falls
        // back to DEFAULT_UPLOAD_URL.
        return url != null ? url.toString() : DEFAULT_UPLOAD_URL;
    }

    public static File getCacheDir() {
        // Requires ExtensionManager.activityContext to be a Context; the folder sits under the
        // app's internal files directory.
        return new File(((Context) ExtensionManager.activityContext).getFilesDir(), "analyticsReport_cached");
    }

    /** The event lines of the given batch files, one JSON event per line. */
    public static String getEventsContent(ArrayList files) {
        // Files are appended in list order. Null entries, missing files and files that fail to
        // read are skipped, so the result may hold fewer events than were asked for. Each file
        // already ends every line with '\n', so the contents join without separators.
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            Object path = files.get(i);
            if (path == null) continue;
            File file = new File(path.toString());
            if (!file.exists()) continue;
            try {
                content.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content.toString();
    }

    public static AnalyticsEvent parseEvent(JSONObject json) {
        // Missing fields fall back to defaults: no params gives an empty object, and no offset
        // gives null. A missing event name gives "" and a missing ts gives 0.
        return new AnalyticsEvent(json.optString("event"), json.optJSONObject("params") == null ? new JSONObject() : json.optJSONObject("params"),
                json.optLong("ts"), json.has("offset") ? json.optString("offset") : null);
    }

    /** The uploads of these batch files succeeded: the files go. */
    public static void handleUploadedEvents(ArrayList files) {
        for (int i = 0; i < files.size(); i++) {
            Object path = files.get(i);
            if (path == null) continue;
            // The result of delete is not checked; the path leaves inFlight either way.
            new File(path.toString()).delete();
            synchronized (inFlight) {
                inFlight.remove(path.toString());
            }
        }
        synchronized (inFlight) {
            // Any other path whose file no longer exists is dropped as well, so inFlight holds
            // only files that are still on disk.
            for (Iterator<String> it = inFlight.iterator(); it.hasNext(); ) {
                if (!new File(it.next()).exists()) it.remove();
            }
        }
    }
}
