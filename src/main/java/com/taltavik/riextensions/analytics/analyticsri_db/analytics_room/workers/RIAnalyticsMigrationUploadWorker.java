/*
 * schedule stamps the request with the current time. doWork reads each file in the cached
 * directory that is older than that stamp as newline-separated JSON events, parses each line with
 * RIAnalyticsAgent.parseEvent and inserts it into the shared event database. When at least one
 * event was inserted, it schedules an RIAnalyticsDBRoomWorker upload tagged "migration".
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Moves the event batch files that an earlier run left in analyticsReport_cached (written before
 * the app was stopped, never confirmed uploaded) into the event database, deletes them, and
 * starts an upload of the database. Scheduled once at each start, before this run writes files.
 */
public class RIAnalyticsMigrationUploadWorker extends Worker {

    public static final String WORK_NAME = "analytics_migration_worker";
    public static final String INPUT_BEFORE = "before";

    public final Context context;

    public RIAnalyticsMigrationUploadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * KEEP drops this request while migration work of the same name is still pending or running,
     * so the earlier timestamp stays in force. The empty Constraints let it run without waiting
     * for the network.
     */
    public static void schedule(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RIAnalyticsMigrationUploadWorker.class)
                .setInputData(new androidx.work.Data.Builder().putLong(INPUT_BEFORE, System.currentTimeMillis()).build())
                .setConstraints(new Constraints.Builder().build())
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request);
    }

    @Override
    public Result doWork() {
        // A missing input yields 0, and then every file counts as newer, so nothing is moved.
        long before = getInputData().getLong(INPUT_BEFORE, 0);
        // listFiles returns null when the directory is absent or unreadable, which skips the
        // migration entirely.
        File[] files = new File(context.getFilesDir(), "analyticsReport_cached").listFiles();
        int moved = 0;
        if (files != null) {
            RIAnalyticEventDB db = RIAnalyticsDBManager.getInstance(context).getDatabase();
            for (File file : files) {
                // Files modified at or after the schedule time belong to the current run and are
                // left alone. For example, with before=1000 a file stamped 999 is migrated and one
                // stamped 1000 is not.
                if (file.lastModified() >= before) continue;
                try {
                    String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    for (String line : content.split("\n")) {
                        // Blank lines and single-character lines are skipped without parsing.
                        if (line.trim().length() <= 1) continue;
                        RIAnalyticsAgent.AnalyticsEvent event;
                        try {
                            event = RIAnalyticsAgent.parseEvent(new JSONObject(line));
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        db.insert(event.name, event.params, event.timestamp, 0, event.eventOffset);
                        moved++;
                    }
                    // Reached only when every read and insert of the file returned normally; an
                    // exception before this point leaves the file in place.
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (moved > 0) {
            // The POST parameters are built now, at migration time, and handed to the worker as a
            // string.
            String params = Utility.buildQueryString(Utility.buildPostParams(false));
            RIAnalyticsDBRoomWorker.scheduleWork(context, "analytics_db_worker", "migration", params, 0, RIAnalyticsAgent.getUploadUrl(), -999, 1000, false, true);
        }
        return Result.success();
    }
}
