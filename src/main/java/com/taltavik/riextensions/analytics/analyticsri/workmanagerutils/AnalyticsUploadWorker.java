/*
 * Runs once per enqueued batch. It reads the input keys DATA, URL, REQUEST_PARAMS and the optional
 * timeouts, posts the file's text as a form field, and maps the outcome to a WorkManager Result.
 * Success carries DATA back as output, and a missing DATA or URL is a final failure. Any exception
 * or non-2xx status asks WorkManager to retry later, and the file stays in place.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Uploads one batch file of analytics events (DATA, the file's path) to URL: a form POST of the
 * request parameters plus the batch, gzipped and Base64 encoded, under "events". A 2xx answer is
 * success, with DATA in the output so that the agent can delete the file; a network failure or
 * another answer is retried by WorkManager. A file that is gone counts as sent.
 */
public class AnalyticsUploadWorker extends Worker {

    public AnalyticsUploadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        String path = getInputData().getString("DATA");
        String url = getInputData().getString("URL");
        // The output is built before any check, so both success and failure report which file they
        // were for.
        Data output = new Data.Builder().putString("DATA", path).build();
        if (path == null || url == null) return Result.failure(output);
        File file = new File(path);
        // A missing file returns success rather than retry, so the work ends instead of retrying
        // with nothing to send.
        if (!file.exists()) return Result.success(output);

        HttpURLConnection conn = null;
        try {
            String events = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            String params = getInputData().getString("REQUEST_PARAMS");
            // Example: REQUEST_PARAMS "a=1" gives "a=1&events=<encoded>"; with no params the body
            // starts with "&events=". The Base64 text is URL-encoded because '+', '/' and '=' have
            // meaning in a form body.
            String body = (params == null ? "" : params) + "&events=" + URLEncoder.encode(new Base64EncoderAndroid().encode(events), "UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Both timeouts default to 30000 ms when the input gives none.
            conn.setConnectTimeout(getInputData().getInt("CONNECTION_TIMEOUT", 30000));
            conn.setReadTimeout(getInputData().getInt("RESPONSE_READ_TIMEOUT", 30000));
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Statuses below 400 are read from the input stream and others from the error stream,
            // which may be null. The body is read to its end and discarded.
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                if (in != null) while (in.read() != -1) ;
            }
            RIAnalyticsDebug.log("upload " + file.getName() + " -> " + code, "AnalyticsUploadWorker");
            // Only 200 to 299 counts as sent; any 3xx, 4xx or 5xx status is retried.
            if (code >= 200 && code < 300) return Result.success(output);
            return Result.retry();
        } catch (Exception e) {
            RIAnalyticsDebug.log("upload failed " + e, "AnalyticsUploadWorker");
            return Result.retry();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
