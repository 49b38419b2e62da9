/*
 * Uploads analytics events stored in a Room database to a URL carried in the WorkManager input
 * data, in batches capped by max_events_per_request, and stores the upload task's progress JSON in
 * a private preferences file. scheduleWork and scheduleFromData write the input keys ("URL",
 * "place", "REQUEST_PARAMS", "DELAY", "APPLY_INTERNET_CONSTRAINT" and others) and enqueue a unique
 * one-time request, and doWork reads the same keys back. After a successful upload with events
 * still left while the extension is unavailable, or after a failed upload without a network
 * constraint, doWork enqueues a continuation worker with the same input. A failed upload with the
 * network constraint is retried by WorkManager with a linear 10-second backoff.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTask;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTaskProgressListener;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTaskResult;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RIAnalyticsDBRoomWorker extends Worker {


    public final Context context;
    /**
     * Holds one entry per work request id, each overwritten with the latest progress JSON; mode 0
     * is Context.MODE_PRIVATE.
     */
    public final SharedPreferences statsPreferences;

    public RIAnalyticsDBRoomWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        logMessage("Worker Created>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + context + " Ext Context : " + ExtensionManager.activityContext + " needs internet ? " + getInputData().getBoolean("APPLY_INTERNET_CONSTRAINT", false) );
        this.context =  context;
        statsPreferences = context.getSharedPreferences("com.taltavik.db_worker_stats", 0);
    }

    /**
     * True when ExtensionManager is not initialized or has no activity context; after a successful
     * upload, doWork schedules a continuation only in this state.
     */
    public static boolean isExtensionUnavailable() {
        return !ExtensionManager.initialized || ExtensionManager.activityContext == null;
    }
    /**
     * Prints only while AppInitializeConfig reports analytics debugging enabled.
     */
    public final void logMessage(String msg){
        if(AppInitializeConfig.getInstance().isAnalyticsDebugEnabled()){
            System.out.println("DBRoomWorker>> " + msg);
        }
    }
    public void logStatus(String msg, String status) {
        logMessage(msg);
    }

    @NonNull
    @Override
    public Result doWork() {

        try {

            // A request that WorkManager has already stopped ends before the database is opened.
            if(isStopped()){
                return Result.failure();                                                      //stopped
            }

            logStatus("Worker Started>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> delay ? "+getInputData().getLong("DELAY", 0L), "started");

            // The URL is required; the output data carries "url_null" so anything observing the
            // result can tell this failure apart.
            if(getInputData().getString("URL") == null){
                logStatus("URL is null, Server Request Failed", "url_invalid");
                return Result.failure(
                        new Data.Builder()
                                .putString("result", "url_null")
                                .build());                       //url null
            }

            // The default of 1000 is the same default that scheduleFromData applies.
            int maxEventsPerRequest = getInputData().getInt("max_events_per_request", 1000);

            RIAnalyticEventDB db = RIAnalyticsDBManager.getInstance(context).getDatabase();

            // Each progress report overwrites the preferences entry keyed by this request's UUID,
            // so only the latest JSON for the run is kept.
            RIAnalyticsDBUploadTaskProgressListener progressListener = new RIAnalyticsDBUploadTaskProgressListener() {
                @Override
                public void onProgress(JSONObject jsonObject) {
                    saveData(getId().toString() , jsonObject.toString());
                }

            };

            // The source label is the place plus a suffix; for example, place "NA" becomes
            // "NA_DBRoomWorker".
            RIAnalyticsDBUploadTaskResult analyticsUploadTaskResult = new
                    RIAnalyticsDBUploadTask(
                            db,
                            statsPreferences,
                            progressListener
                    ).upload(
                            maxEventsPerRequest,                                            //max_events_per_request
                            getInputData().getString("URL"),                //url
                            getInputData().getString("place") + "_DBRoomWorker",
                            getInputData().getString("REQUEST_PARAMS")      //request params
                    );

            if(analyticsUploadTaskResult.isSuccessful()){

                // The row count read after the upload is checked alongside the task's remaining
                // count. For example, remaining 0, count 12 and an uninitialized extension enqueue
                // a continuation, and the log shows 12, the larger of the two.
                long count = db.count();
                if((analyticsUploadTaskResult.getRemainingEvents() > 0 || count > 0) && isExtensionUnavailable()){
                    //schedule up continuation
                    logInternal("Task Will continue..."+Math.max(analyticsUploadTaskResult.getRemainingEvents(), count));
                    scheduleContinuation(context);
                }
                logInternal("Worker Ended>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Success - remaining events : " + Math.max(analyticsUploadTaskResult.getRemainingEvents(), count));
                return Result.success();
            }
            // A request enqueued without a network constraint is not retried. Instead, the
            // continuation request, which does require a connected network, takes over the upload,
            // and this run reports failure.
            if(!getInputData().getBoolean("APPLY_INTERNET_CONSTRAINT", false)){
                //schedule up continuation
                logMessage("Scheduling Worker...Internally with continuation task..");
                scheduleContinuation(context);                                      //schedule up continuation
                return Result.failure();
            }
            // Only requests built with the network constraint reach here; the retry uses the
            // linear 10-second backoff set in scheduleWork.
            logMessage("Worker Ended>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Retry");
            return Result.retry();

        } catch (Exception e){

        }

        // Any exception thrown inside the try block ends the run as a failure.
        return Result.failure();                               //failed for some reason somewhere
    }

    public final void logInternal(String msg) {
        if(AppInitializeConfig.getInstance().isAnalyticsDebugEnabled()){
            System.out.println("DBRoomWorkerInternal>> " + msg);
        }
    }

    public final void saveData(String id, String data) {
        // commit() writes synchronously on the worker thread, so the entry is on disk before
        // logging.
        statsPreferences.edit().putString(id, data).commit();
        logMessage("Saving Data>> " + id + "-->" + data);
    }

    /**
     * KEEP means that while a continuation with this name is pending or running, a new request is
     * dropped, so repeated calls do not stack up. The whole input data is copied, so the
     * continuation sees the same URL, place and limits. It always requires a connected network,
     * whatever APPLY_INTERNET_CONSTRAINT says.
     */
    public final void scheduleContinuation(Context context) {
        try {
            WorkManager wm = WorkManager.getInstance(context);
            String uniqueWorkName = "analytics_db_worker_continuation_task";
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(RIAnalyticsDBRoomTaskContinuationWorker.class);
            builder.setInputData(
                    this.getInputData()
            );
            Constraints constraints =  new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            builder.setConstraints(constraints);
            OneTimeWorkRequest workRequest = builder.build();
            // Enqueue the work request
            wm.enqueueUniqueWork(uniqueWorkName, ExistingWorkPolicy.KEEP, workRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void saveWorkerData(RIAnalyticsDBRoomWorker worker, String id, String data) {
        worker.saveData(id, data);
    }

    /**
     * Fills the defaults DELAY 5000 ms, AUTO_DUMP_THRESHOLD -999 and max 1000 events, then
     * schedules without blocking and with the network constraint.
     */
    public static void scheduleFromData(Context context, Data inputData) {
        String workName = inputData.getString("name");
        String place = inputData.getString("place");
        String requestParams = inputData.getString("REQUEST_PARAMS");
        long delay = inputData.getLong("DELAY", 5 * 1000);
        String metaData = inputData.getString("URL");
        long autoDumpDelayInMinutes = inputData.getLong("AUTO_DUMP_THRESHOLD", -999);
        int maxEventsPerRequest = inputData.getInt("max_events_per_request", 1000);
        scheduleWork(context, workName, place , requestParams, delay, metaData, autoDumpDelayInMinutes, maxEventsPerRequest, false , true);
    }


    /**
     * Builds the input data that doWork reads and enqueues it under workName with REPLACE, which
     * cancels any pending request of the same name. When block is true, the caller waits a bounded
     * time for the enqueue operation to finish.
     */
    public static boolean scheduleWork(Context context, String workName, String place, String requestParams, long delay, String metaData, long autoDumpDelayInMinutes, int maxEventsPerRequest, boolean block, boolean applyInternetConstraint){
        try {
            RIAnalyticsAgentRoomDBClient.log("Scheduling Worker... place = "+place + " unique_work_name = "+ workName + " delay " + delay);
            // A null or empty name falls back to "analytics_db_worker", and a null or empty place
            // falls back to "NA".
            workName = ((workName == null || workName.isEmpty()) ? "analytics_db_worker" : workName);
            place = ((place == null || place.isEmpty())? "NA" : place);

            WorkManager workManager = WorkManager.getInstance(context);
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(RIAnalyticsDBRoomWorker.class);

            Data.Builder builder1 = new Data.Builder()
                    .putString("name", workName)
                    .putString("REQUEST_PARAMS", requestParams)
                    .putLong("AUTO_DUMP_THRESHOLD", autoDumpDelayInMinutes)
                    .putLong("DELAY", delay)
                    .putString("URL", metaData)
                    .putInt("max_events_per_request", maxEventsPerRequest)
                    .putBoolean("APPLY_INTERNET_CONSTRAINT",  applyInternetConstraint)
                    .putString("place", place);

            builder.setInputData(builder1.build());

            Constraints constraints;

            if(applyInternetConstraint){
                constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();   //requires internet
            }else {
                constraints = new Constraints.Builder().build();
            }

            OneTimeWorkRequest workRequest = null;
            // A delay of 0 skips the initial delay. Any other value is in milliseconds, so 5000
            // means the worker runs no sooner than five seconds later.
            if(delay == 0){
                workRequest = builder
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
                        .build();
            }else {
                workRequest = builder
                        .setConstraints(constraints)  // Optional constraints
                        .setInitialDelay(delay, TimeUnit.MILLISECONDS) // Minimum time before execution
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS) // Retry policy
                        .build();
            }
            Operation operation = workManager.enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, workRequest); // Cancel existing, replace with new
            long time = 0;

            // Each pass adds 5 to time and sleeps, so waiting ends after at most 50 passes even if
            // the operation never completes.
            while (block && !operation.getResult().isDone() && time < 250l) {  // Wait until operation completes
                time += 5;
                PlatformService.sleep((int) 5);
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }


}
