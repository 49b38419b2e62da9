/*
 * upload repeatedly takes the oldest events from the database, sends each batch through post, and
 * deletes it only after a 2xx code. After each sent batch, report builds a progress object for the
 * listener. Totals are written to the stats preferences once, after the loop. upload runs on the
 * calling thread and blocks on network I/O.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import android.content.SharedPreferences;

import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the queued events in batches: each request is a form POST of the request parameters,
 * "place" and the batch (JSON, gzipped, Base64) under "events"; a 2xx answer removes the batch
 * from the database. It stops at the first failed request or when the queue is empty. Totals are
 * kept in the stats preferences and reported to the progress listener after each batch.
 */
public class RIAnalyticsDBUploadTask {

    /**
     * Caps one upload call at 20 requests: with 100 events per request at most 2000 events leave
     * per call, and the rest stay queued and are counted in the result.
     */
    public static final int MAX_REQUESTS_PER_TASK = 20;

    public final RIAnalyticEventDB db;
    public final SharedPreferences stats;
    public final RIAnalyticsDBUploadTaskProgressListener listener;

    public RIAnalyticsDBUploadTask(RIAnalyticEventDB db, SharedPreferences stats, RIAnalyticsDBUploadTaskProgressListener listener) {
        this.db = db;
        this.stats = stats;
        this.listener = listener;
    }

    /**
     * lastCode stays -1 when the queue was already empty, and that -1 is still stored as
     * last_response_code.
     */
    public RIAnalyticsDBUploadTaskResult upload(int maxEventsPerRequest, String url, String place, String requestParams) {
        int requests = 0;
        long sent = 0;
        int lastCode = -1;
        boolean ok = true;
        while (requests < MAX_REQUESTS_PER_TASK) {
            // A maxEventsPerRequest of 0 or less is raised to 1, so the loop always advances by at
            // least one event.
            JSONArray batch = db.oldest(Math.max(1, maxEventsPerRequest));
            if (batch.length() == 0) break;
            requests++;
            lastCode = post(url, place, requestParams, batch);
            // Codes outside 200..299, including -1 from post, end the loop without deleting, so
            // the same batch is sent again on the next run.
            if (lastCode < 200 || lastCode >= 300) {
                ok = false;
                break;
            }
            // Deletes up to the id of the last element of the batch. For example, a batch holding
            // ids 5..9 removes rows up to 9, which covers the whole batch when oldest lists events
            // in ascending id order.
            long lastId = batch.optJSONObject(batch.length() - 1).optLong("id");
            db.deleteUpTo(lastId);
            sent += batch.length();
            report(requests, sent, lastCode, place);
        }
        // remaining is counted after the loop. total_events_sent accumulates across runs, and
        // apply writes the preferences asynchronously.
        long remaining = db.count();
        stats.edit()
                .putLong("total_events_sent", stats.getLong("total_events_sent", 0) + sent)
                .putLong("last_upload_time", System.currentTimeMillis())
                .putInt("last_response_code", lastCode)
                .apply();
        return new RIAnalyticsDBUploadTaskResult(ok, remaining);
    }

    /**
     * The remaining count is queried from the database on every call. Any exception, including one
     * thrown by the listener, is only printed, so it never stops the upload.
     */
    public final void report(int requests, long sent, int code, String place) {
        if (listener == null) return;
        try {
            JSONObject progress = new JSONObject();
            progress.put("requests", requests);
            progress.put("sent", sent);
            progress.put("remaining", db.count());
            progress.put("responseCode", code);
            progress.put("place", place);
            listener.onProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** One batch request; the response code, or -1 when the request could not be made. */
    public final int post(String url, String place, String requestParams, JSONArray batch) {
        HttpURLConnection conn = null;
        try {
            // requestParams is taken as already form-encoded, and place and events are appended to
            // it. For example, "a=1" with place "boot" gives "a=1&place=boot&events=…". A null
            // place is sent as "NA", and a null requestParams makes the body start with "&place=".
            String body = (requestParams == null ? "" : requestParams)
                    + "&place=" + URLEncoder.encode(place == null ? "NA" : place, "UTF-8")
                    + "&events=" + URLEncoder.encode(new Base64EncoderAndroid().encode(batch.toString()), "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // The response body is read to its end and discarded. For codes of 400 and above the
            // error stream is read instead, and it may be null.
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                if (in != null) while (in.read() != -1) ;
            }
            return code;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
