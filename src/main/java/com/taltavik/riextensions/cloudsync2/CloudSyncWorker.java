/*
 * Reads url and requestParams from the input data, builds the upload zip with CloudSyncUtils, and
 * posts it with CloudSyncUploader.postMultipart. The upload time is recorded only after a response
 * arrives.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;

/**
 * The reliable upload of cloud sync: when the app could not upload (or was throttled), this
 * worker zips the saved data and posts it with the request parameters to the cloud sync URL once
 * the network is there, retrying until the server answers.
 */
public class CloudSyncWorker extends Worker {

    public final Context context;

    public CloudSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {
        String url = getInputData().getString("url");
        String params = getInputData().getString("requestParams");
        // Missing input or a zip that could not be built ends the work as a failure, which
        // WorkManager does not retry.
        if (url == null || params == null) return Result.failure();
        java.io.File zip = CloudSyncUtils.createUploadZip(context);
        if (zip == null) return Result.failure();
        ArrayList files = new ArrayList();
        files.add(zip);
        String response = CloudSyncUploader.postMultipart(url, params, files);
        // A null response asks WorkManager to run the work again later. Any non-null response
        // counts as success, whatever its content.
        if (response == null) return Result.retry();
        CloudSyncUploader.markUploadTime2();
        CloudSyncUtils.log("worker upload response: " + response, CloudSyncWorker.class);
        return Result.success();
    }
}
