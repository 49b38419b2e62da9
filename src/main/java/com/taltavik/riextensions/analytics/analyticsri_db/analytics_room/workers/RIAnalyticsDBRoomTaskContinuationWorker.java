/*
 * One-shot worker that passes its own input data to RIAnalyticsDBRoomWorker.scheduleFromData and
 * reports success at once. The upload itself happens in the worker scheduled there, not in this
 * one.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Runs once the network is back (it is enqueued with a connected-network constraint) and starts
 * a new RIAnalyticsDBRoomWorker with the same input, so the rest of the queue goes out.
 */
public class RIAnalyticsDBRoomTaskContinuationWorker extends Worker {

    public final Context context;

    public RIAnalyticsDBRoomTaskContinuationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {
        // Success is returned unconditionally, so this worker is never retried by WorkManager.
        RIAnalyticsDBRoomWorker.scheduleFromData(context, getInputData());
        return Result.success();
    }
}
