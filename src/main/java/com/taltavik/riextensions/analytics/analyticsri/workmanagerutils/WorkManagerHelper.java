/*
 * Schedules and tracks background analytics uploads through WorkManager, using the "ri_analytics"
 * tag to find its own jobs. enqueueUpload first asks getRemainingWorkerSlots how many of the
 * configured maximum workers are still free, then builds a one-time request that carries the
 * payload, URL and timeouts as input data and needs a connected network. getUnsentEvents and
 * flushCompletedEvents read the "DATA" strings back from those jobs and hand them to
 * RIAnalyticsAgent, either to rebuild event objects or to report finished uploads before pruning.
 * Every WorkManager call uses ExtensionManager.activityContext, and each query blocks the calling
 * thread on Future.get until the job list arrives.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WorkManagerHelper {

    /**
     * Cancels each job under the tag whose state is anything other than RUNNING, so enqueued,
     * blocked and finished entries are all cancelled while uploads already in progress finish.
     * Each cancel has its own try block, so one failing id does not stop the rest of the loop.
     */
    public static void cancelNonRunningWork(String tag) {
        try {
            Future<List<WorkInfo>> future = WorkManager.getInstance((Context) ExtensionManager.activityContext)
                    .getWorkInfosByTag(tag);

            try {
                List<WorkInfo> workInfoList = null;
                workInfoList = future.get();
                for (int i = 0; i < workInfoList.size(); i++) {
                    try {
                        WorkInfo workInfo = workInfoList.get(i);
                        if (workInfo.getState() != WorkInfo.State.RUNNING) {
                            WorkManager.getInstance((Context) ExtensionManager.activityContext).cancelWorkById(workInfo.getId());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Deletes from the extension preferences every key that Utility.isValidUuid accepts and leaves
     * all other keys alone. Keys are gathered from a copy of the preference map first and then
     * removed one by one through Storage.remove. The elapsed milliseconds are printed to standard
     * output.
     */
    public static void clearStoredAnalyticsKeys() {
        try {
            long start = System.currentTimeMillis();
            ArrayList<String> allkeys = new ArrayList<>();
            SharedPreferences sharedPref = Utility.getExtensionPrefs();
            Map<String, Object> allEntries = new HashMap<>();
            allEntries.putAll(sharedPref.getAll());

            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                String key = entry.getKey();
                // Null keys and keys that are not UUIDs are skipped.
                if (entry.getKey() == null || !Utility.isValidUuid(key)) {
                    continue;
                }
                allkeys.add(key);
            }

            for (int i = 0; i < allkeys.size(); i++) {
                Storage.remove(allkeys.get(i));
            }

            long end = System.currentTimeMillis();
            System.out.println("CLEAR_TIME>>" + (end - start));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Rebuilds the events that are still in flight. Payloads come from the output "DATA" of
     * SUCCEEDED jobs and from the progress "DATA" of RUNNING jobs; enqueued and other states add
     * nothing. RIAnalyticsAgent.getEventsContent turns these payloads into newline-separated text.
     * Each line is parsed as JSON and converted with parseEvent. If anything outside the per-line
     * handling fails, an empty list is returned instead.
     */
    public static com.taltavik.riextensions.utilities.collections.ArrayList getUnsentEvents() {
        try {
            com.taltavik.riextensions.utilities.collections.ArrayList<String> filesInAnalyticsDir = new com.taltavik.riextensions.utilities.collections.ArrayList<>();
            Future<List<WorkInfo>> future = WorkManager.getInstance((Context) ExtensionManager.activityContext)
                    .getWorkInfosByTag("ri_analytics");

            List<WorkInfo> workInfoList = null;
            workInfoList = future.get();
            for (int i = 0; i < workInfoList.size(); i++) {
                WorkInfo workInfo = workInfoList.get(i);
                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                    RIAnalyticsDebug.log("succeeded Worker, Data is " + workInfo.getOutputData().getString("DATA"), "WorkManagerHelper");
                    filesInAnalyticsDir.add(workInfo.getOutputData().getString("DATA"));
                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                    RIAnalyticsDebug.log("Running Worker, Data is " + workInfo.getProgress().getString("DATA"), "WorkManagerHelper");
                    // A running worker's progress holds whatever it last reported, so this reads
                    // the payload it is currently sending.
                    filesInAnalyticsDir.add(workInfo.getProgress().getString("DATA"));
                } else if (workInfo.getState() == WorkInfo.State.ENQUEUED) {
                }
            }
            String filesContent = RIAnalyticsAgent.getEventsContent(filesInAnalyticsDir);
            // For example, "{e1}\n{e2}\n" splits into two fragments, because split drops trailing
            // empty strings.
            String[] files_fragmented = filesContent.split("\n");

            com.taltavik.riextensions.utilities.collections.ArrayList transitFiles = new com.taltavik.riextensions.utilities.collections.ArrayList<>();

            for (String event : files_fragmented) {
                try {
                    // Empty fragments and single characters are skipped, since neither can be a
                    // JSON object. A fragment that fails to parse is printed and skipped, so the
                    // other events are still returned.
                    if (event.length() > 1) {
                        RIAnalyticsDebug.log("Adding Event to transit list = " + event, "WorkManagerHelper");
                        JSONObject eventJSON = new JSONObject(event);
                        transitFiles.add(RIAnalyticsAgent.parseEvent(eventJSON));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return transitFiles;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return new com.taltavik.riextensions.utilities.collections.ArrayList();
    }

    /**
     * The free slot count is the configured maximum minus the number of ENQUEUED and RUNNING jobs
     * under "ri_analytics", clamped at zero. For example, with a maximum of 5, three enqueued jobs
     * and one running job leave 1 slot, and seven active jobs give 0 rather than -2. If the query
     * throws, queueSize keeps the count reached so far, which can be 0 and report the full
     * maximum.
     */
    public static int getRemainingWorkerSlots() {
        Future<List<WorkInfo>> future = WorkManager.getInstance((Context) ExtensionManager.activityContext)
                .getWorkInfosByTag("ri_analytics");

        int queueSize = 0;
        int enqueued = 0;
        int running = 0;
        try {
            List<WorkInfo> workInfoList = null;
            workInfoList = future.get();
            for (int i = 0; i < workInfoList.size(); i++) {
                WorkInfo workInfo = workInfoList.get(i);
                if (workInfo.getState() == WorkInfo.State.ENQUEUED) {
                    queueSize++;
                    enqueued++;
                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                    queueSize++;
                    running++;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RIAnalyticsDebug.log("Running Workers " + running + " Enqueued Workers " + enqueued, "WorkManagerHelper");
        return Math.max(0, AppInitializeConfig.getInstance().getMaxWorkerCount() - queueSize);
    }

    /**
     * Collects the payloads of SUCCEEDED jobs, passes them to
     * RIAnalyticsAgent.handleUploadedEvents, and then prunes finished work.
     */
    public static void flushCompletedEvents() {
        com.taltavik.riextensions.utilities.collections.ArrayList<String> completedEvents = new com.taltavik.riextensions.utilities.collections.ArrayList<>();
        try {

            Future<List<WorkInfo>> future = WorkManager.getInstance((Context) ExtensionManager.activityContext)
                    .getWorkInfosByTag("ri_analytics");

            try {
                List<WorkInfo> workInfoList = null;
                workInfoList = future.get();
                for (int i = 0; i < workInfoList.size(); i++) {
                    try {
                        WorkInfo workInfo = workInfoList.get(i);
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            completedEvents.add(workInfo.getOutputData().getString("DATA"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                RIAnalyticsAgent.handleUploadedEvents(completedEvents);
                // pruneWork deletes WorkManager's records of finished work, so later calls to
                // getUnsentEvents and this method no longer see these jobs. It runs after the
                // handler so the payloads are passed on before their records are removed.
                WorkManager.getInstance((Context) ExtensionManager.activityContext).pruneWork();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false only when no worker slot is free. A null payload returns true without
     * scheduling anything, and an exception while building or enqueuing also ends in true. So a
     * true result does not prove that a request was queued.
     */
    public static boolean enqueueUpload(String data, String requestParams, long delay, String url, String... tag) {
        if (data == null) {
            return true;
        }
        try {
            if (getRemainingWorkerSlots() <= 0) {
                RIAnalyticsDebug.log("Max Worker Limit Reached...", "WorkManagerHelper");
                return false;
            }

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED).build();

            WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AnalyticsUploadWorker.class);
            // Delay, schedule time and payload are stored as strings, and only the two timeouts
            // are stored as ints. The "" + data concatenation stores the payload text itself.
            builder.setInputData(new Data.Builder()
                    .putString("delay", "" + delay)
                    .putString("SCHEDULE_TIME", "" + System.currentTimeMillis())
                    .putString("URL", url)
                    .putString("DATA", "" + data)
                    .putString("REQUEST_PARAMS", requestParams)
                    .putInt("CONNECTION_TIMEOUT", AppInitializeConfig.getInstance().getConnectionTimeout())
                    .putInt("RESPONSE_READ_TIMEOUT", AppInitializeConfig.getInstance().getResponseReadTimeout())
                    .build()
            );

            // Tags come only from the caller. The queries in this class find a request only if
            // "ri_analytics" is among them.
            for (int i = 0; i < tag.length; i++) {
                builder.addTag(tag[i]);
            }

            WorkRequest request = null;

            // The delay is in seconds. Zero adds no initial delay, so the request waits only for a
            // connected network.
            if (delay != 0) {
                request = builder
                        .setConstraints(constraints)
                        .setInitialDelay(delay, TimeUnit.SECONDS)
                        .build();
            } else {
                request = builder
                        .setConstraints(constraints)
                        .build();
            }

            WorkManager.getInstance((Context) ExtensionManager.activityContext).enqueue(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }
}
