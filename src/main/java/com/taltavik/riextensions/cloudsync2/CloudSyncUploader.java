/*
 * Sends local sync state to a cloud endpoint as a multipart POST, either right away or through a
 * delayed WorkManager job, and throttles how often uploads happen. scheduleUpload and
 * performUploadOnPause lead to scheduleUploadWorker, which compares the time since lastUploadTime
 * with minUploadIntervalSeconds. If the interval is still running, it enqueues only a delayed
 * worker. Otherwise it enqueues a fallback worker and uploads at once through performUploadTask,
 * which builds the form fields and optional zip and calls postMultipart. The static timing fields
 * are shared state, and init must run before the executor is used; performUploadOnPause calls init
 * itself when needed.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class CloudSyncUploader
{
    /**
     * Seconds added to every worker delay, so a worker never starts sooner than this after being
     * scheduled.
     */
    public static int retryDelay = 30;
    /**
     * Minimum gap in seconds between two direct uploads; scheduleUploadWorker measures it from
     * lastUploadTime.
     */
    public static long minUploadIntervalSeconds = 20;
    /**
     * Connect and read timeouts for postMultipart, in milliseconds (30 * 1000 = 30 seconds each).
     */
    public static int connectTimeout = 30 * 1000;
    public static int readTimeout = 30 * 1000;
    /**
     * Wall-clock milliseconds of the last upload attempt, or -1 when none was stored. init loads
     * it from preferences and markUploadTime2 writes it back.
     */
    public static long lastUploadTime;
    /**
     * Single-thread executor, so upload scheduling started from performUploadOnPause runs one task
     * at a time and off the caller's thread.
     */
    public static ExecutorService executor;
    /**
     * Time in milliseconds when a throttled upload becomes allowed; set to -1 whenever no throttle
     * delay applies.
     */
    public static long nextUploadTime;

    public static void scheduleUpload()
    {
        scheduleUploadWorker();
    }

    /**
     * Builds the multipart body by hand and returns the response body text, or null if any
     * exception occurs. A text is returned for error statuses too, so a non-null result does not
     * mean the server accepted the data. Only the first element of files is sent, and it must be a
     * File.
     */
    public static String postMultipart(String urlString, String postData, ArrayList files)
    {
        String line;
        CloudSyncUtils.log("(uploading..)" + "(" + urlString + ", " + files + ")", CloudSyncUploader.class);

        long connectionStartTime = System.currentTimeMillis();
        long gettingPostStream = 0;
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(urlString);
            if (urlString.contains("https://")) conn = (HttpsURLConnection) url.openConnection();
            else conn = (HttpURLConnection) url.openConnection();

            CloudSyncUtils.log("(uploading..connection successful)" + (System.currentTimeMillis() - connectionStartTime), CloudSyncUploader.class);
            // gettingPostStream is reused as a stopwatch: it is reset before each stage so that
            // each log line shows that stage's duration.
            gettingPostStream = System.currentTimeMillis();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";

            conn.setRequestProperty("enctype", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            OutputStream poststream = conn.getOutputStream();
            CloudSyncUtils.log(":(uploading..getOutPutStream()):" + (System.currentTimeMillis() - gettingPostStream), CloudSyncUploader.class);
            gettingPostStream = System.currentTimeMillis();
            DataOutputStream dataos = new DataOutputStream(poststream);
            CloudSyncUtils.log(":(uploading..genDataOutputStream()):" + (System.currentTimeMillis() - gettingPostStream), CloudSyncUploader.class);

            gettingPostStream = System.currentTimeMillis();
            // The file part comes first in the body, under the field name "file", followed by one
            // part per form field.
            if (files.size() > 0)
            {
                File file = (File) files.get(0);
                String filename = file.getName();
                FileInputStream fin = new FileInputStream(file);

                dataos.writeBytes(twoHyphens + boundary + lineEnd);
                dataos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"" + lineEnd);
                dataos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
                dataos.writeBytes(lineEnd);

                // Reads in chunks of at most 524288 bytes (512 KiB), sized by what the stream
                // reports as available. The loop ends once read returns 0 or -1.
                int bufferSize = Math.min(fin.available(), 524288);
                byte[] buffer = new byte[bufferSize];

                int length = fin.read(buffer, 0, bufferSize);
                long zBytesWritten = 0;
                while (length > 0)
                {
                    zBytesWritten += length;

                    dataos.write(buffer, 0, length);
                    bufferSize = Math.min(fin.available(), 524288);

                    length = fin.read(buffer, 0, bufferSize);
                }
                // Each part's content must end with CRLF before the next boundary line.
                dataos.writeBytes(lineEnd);
                fin.close();
                CloudSyncUtils.log(":(uploading..bytes written)" + zBytesWritten + " Bytes : " + (System.currentTimeMillis() - gettingPostStream), CloudSyncUploader.class);
            }

            gettingPostStream = System.currentTimeMillis();

            // postData is expected in key=value&key=value form, as produced by
            // Utility.buildQueryString. Each pair becomes its own text part.
            String[] postDataFragments = postData.split("&");
            CloudSyncUtils.log(":(uploading..post param split):" + (System.currentTimeMillis() - gettingPostStream), CloudSyncUploader.class);
            gettingPostStream = System.currentTimeMillis();

            for (int i = 0; i < postDataFragments.length; i++)
            {
                if (postDataFragments[i].contains("="))
                {
                    String[] tempStrings = postDataFragments[i].split("=");

                    // split drops trailing empty strings, so "key=" gives one element and that
                    // field is left out. For "k=a=b", only "a" is sent as the value.
                    if (tempStrings.length >= 2)
                    {
                        dataos.writeBytes(twoHyphens + boundary + lineEnd);
                        dataos.writeBytes("Content-Disposition: form-data; name=\"" + tempStrings[0] + "\"" + lineEnd);
                        String contentType = "Content-Type: text/plain;charset=UTF-8" + lineEnd;
                        dataos.writeBytes(contentType);
                        dataos.writeBytes(lineEnd);

                        dataos.writeBytes(tempStrings[1]);
                        dataos.writeBytes(lineEnd);
                    }
                }
            }
            // The closing boundary has a trailing "--", which marks the end of the multipart body.
            dataos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dataos.flush();
            dataos.close();

            CloudSyncUtils.log("<<Cloud Sync Upload :(uploading..Post written)" + (System.currentTimeMillis() - gettingPostStream), CloudSyncUploader.class);
            gettingPostStream = System.currentTimeMillis();

            // getOutputStream has already opened the connection, so by this point the request is
            // written. getResponseCode then blocks until the server replies or readTimeout
            // expires.
            conn.connect();

            BufferedReader br;
            // Status codes of 400 and above have their body on the error stream. Reading the input
            // stream instead would throw for those codes.
            if (conn.getResponseCode() < 400)
            {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            }
            else
            {
                br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) sb.append(line);
            br.close();
            String res = sb.toString();
            CloudSyncUtils.log("Server response:" + res, CloudSyncUploader.class);
            CloudSyncUtils.log("Cloud Sync Upload :(Response Received..)" + (System.currentTimeMillis() - gettingPostStream), CloudSyncUploader.class);
            return res;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        finally
        {
            // Disconnect runs on both success and failure so that the connection is released. Any
            // error it raises is only printed, so the value already chosen is still returned.
            try
            {
                if (conn != null) conn.disconnect();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Must run before executor is used. Long.parseLong throws if the stored value is not numeric;
     * a missing value gives -1, which scheduleUploadWorker treats as being long past the interval.
     */
    public static void init()
    {
        executor = Executors.newSingleThreadExecutor();
        nextUploadTime = -1;
        lastUploadTime = Long.parseLong(Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "cloudSync_lastUploadTime", "-1"));
    }

    /**
     * Records the attempt time in memory and in preferences, so the throttle still holds after
     * init reloads the value.
     */
    public static void markUploadTime2()
    {
        lastUploadTime = System.currentTimeMillis();
        Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "cloudSync_lastUploadTime", "" + lastUploadTime);
    }

    /**
     * Returns at once. The skip check and the scheduling run on the executor thread, and every
     * exception is swallowed so the caller is never interrupted.
     */
    public static void performUploadOnPause()
    {
        try
        {
            CloudSyncUtils.log("performUploadTask on pause", CloudSyncUploader.class);
            if (executor == null) init();
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (PlatformService.shouldSkipCloudUpload() == false) scheduleUpload();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Builds the form fields from data, optionally zips local data, posts both, and returns the
     * server text or null. If a response arrives, it cancels pending CLOUD_SYNC_WORKER jobs,
     * including the fallback that scheduleUploadWorker just enqueued. That worker therefore only
     * runs when the direct upload got no response.
     */
    public static String performUploadTask(SendPrefsToCloudInfo data)
    {
        long t1 = System.currentTimeMillis();
        CloudSyncUtils.log("(performUploadTaskActual) start", CloudSyncUploader.class);

        DictionaryKeyValue<String, Object> postParams = Utility.buildPostParams(true);

        // A positive table id takes priority, and no sign-in fields are added in that case.
        if (data.realUserDataTableId > 0)
        {
            postParams.put("cloudSyncTableID", data.realUserDataTableId);
            postParams.put("cloudSyncTableType", data.playground);
        }
        else
        {
            // On sign-in, at most one info object is sent, checked in the order amazon, google,
            // facebook. isNewLogin is sent even when all three are null.
            if (data.isSignIn)
            {
                if (data.amazonUserInfo != null)
                {
                    postParams.put("amazonInfo", data.amazonUserInfo.toString());
                    CloudSyncUtils.log("postParam added amazonInfo=" + data.amazonUserInfo.toString(), CloudSyncManager.class);
                }
                else if (data.googleUserInfo != null)
                {
                    postParams.put("googleInfo", data.googleUserInfo.toString());
                    CloudSyncUtils.log("postParam added googleInfo=" + data.googleUserInfo.toString(), CloudSyncManager.class);
                }
                else if (data.facebookUserInfo != null)
                {
                    postParams.put("facebookInfo", data.facebookUserInfo.toString());
                    CloudSyncUtils.log("postParam added facebookInfo=" + data.facebookUserInfo.toString(), CloudSyncManager.class);
                }
                postParams.put("isNewLogin", true);
                CloudSyncUtils.log("isNewLogin=true", CloudSyncManager.class);
            }
            else
            {
                // The stored strings default to "---", which means "not stored"; the first stored
                // one is sent, in the order facebook, google, amazon.
                String facebookStorage = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                String googleStorage = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                String amazonStorage = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");

                if (!facebookStorage.equalsIgnoreCase("---"))
                {
                    postParams.put("facebookInfo", facebookStorage);
                    CloudSyncUtils.log("postParam added facebookInfo=" + facebookStorage, CloudSyncManager.class);
                }
                else if (!googleStorage.equalsIgnoreCase("---"))
                {
                    postParams.put("googleInfo", googleStorage);
                    CloudSyncUtils.log("postParam added googleInfo=" + googleStorage, CloudSyncManager.class);
                }
                else if (!amazonStorage.equalsIgnoreCase("---"))
                {
                    postParams.put("amazonInfo", amazonStorage);
                    CloudSyncUtils.log("postParam added amazonInfo=" + amazonStorage, CloudSyncManager.class);
                }
                if (data.isSignOut)
                {
                    postParams.put("signOut", "true");
                    CloudSyncUtils.log("postParam added signOut=true", CloudSyncManager.class);
                }
            }
        }

        // the local data file is only uploaded unless the cloud copy was selected
        int i = 1;
        if (data.selectedData != null)
        {
            postParams.put("selectedData", data.selectedData);
            CloudSyncUtils.log("postParam added selectedData=" + data.selectedData, CloudSyncManager.class);
            if (data.selectedData.equals("cloud")) i = 0;
        }
        ArrayList files = new ArrayList();

        Context activity = (Context) ExtensionManager.activityContext;
        if (i != 0)
        {

            CloudSyncAnalytics.reportDataUploading(data);


            File zipFile = CloudSyncUtils.createUploadZip(activity);
            // A null zip cancels pending workers and ends the upload before the upload time is
            // marked, so the throttle window is not started.
            if (zipFile == null)
            {
                WorkManagerHelper.cancelNonRunningWork("CLOUD_SYNC_WORKER");
                return null;
            }
            files.add(zipFile);
        }
        long t2 = System.currentTimeMillis();
        // The time is marked before the POST, so the throttle counts from the attempt, whether or
        // not it succeeds.
        markUploadTime2();
        CloudSyncUtils.log("(markUploadTime())" + " " + (System.currentTimeMillis() - t2), CloudSyncUploader.class);
        t2 = System.currentTimeMillis();

        String postBody = Utility.buildQueryString(postParams);

        try
        {
            String response = CloudSyncUploader.postMultipart(CloudSyncUtils.cloudSyncUrl, postBody, files);
            if (response != null)
            {
                try
                {
                    WorkManagerHelper.cancelNonRunningWork("CLOUD_SYNC_WORKER");
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            CloudSyncUtils.log("<<perform uploadTaskActual (Done):" + (System.currentTimeMillis() - t1), CloudSyncUploader.class);
            return response;
        }
        catch (Error e)
        {
            CloudSyncUtils.log("<<ERROR perform uploadTaskActual:" + (System.currentTimeMillis() - t1), CloudSyncUploader.class);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * uniqueWorkName is used only in the log message. The worker's fields come from
     * buildPostParams(false) plus the first stored provider string, and sentByWorkerThread marks
     * the request as coming from the worker.
     */
    public static void scheduleWorkerJob(String uniqueWorkName, int initialDelaySec)
    {
        CloudSyncUtils.log("scheduleWorkManagerJOB: " + uniqueWorkName, CloudSyncUploader.class);
        DictionaryKeyValue<String, Object> postParams = Utility.buildPostParams(false);
        {
            String facebookStorage = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
            String googleStorage = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
            String amazonStorage = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");

            if (!facebookStorage.equalsIgnoreCase("---"))
            {
                postParams.put("facebookInfo", facebookStorage);
                CloudSyncUtils.log("postParam added facebookInfo=" + facebookStorage, CloudSyncManager.class);
            }
            else if (!googleStorage.equalsIgnoreCase("---"))
            {
                postParams.put("googleInfo", googleStorage);
                CloudSyncUtils.log("postParam added googleInfo=" + googleStorage, CloudSyncManager.class);
            }
            else if (!amazonStorage.equalsIgnoreCase("---"))
            {
                postParams.put("amazonInfo", amazonStorage);
                CloudSyncUtils.log("postParam added amazonInfo=" + amazonStorage, CloudSyncManager.class);
            }

            postParams.put("sentByWorkerThread", true);
        }
        String postBody = Utility.buildQueryString(postParams);

        enqueueWorkRequest(initialDelaySec, CloudSyncUtils.cloudSyncUrl, postBody);

    }

    /**
     * The URL and the serialized form fields are handed to CloudSyncWorker as input data. Failures
     * to enqueue are printed and otherwise ignored.
     */
    public static void enqueueWorkRequest(int initialDelaySec, String cloudSyncUrl, String postBody)
    {
        try
        {
            // The job waits until a network connection is available, on top of its initial delay.
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

            WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder =
                    new OneTimeWorkRequest.Builder(CloudSyncWorker.class);
            builder.setInputData(new Data.Builder()
                    .putString("url", cloudSyncUrl)
                    .putString("requestParams", postBody)
                    .build());
            // This tag is what cancelNonRunningWork("CLOUD_SYNC_WORKER") targets, so the tag must
            // stay the same in all places it appears.
            builder.addTag("CLOUD_SYNC_WORKER");
            OneTimeWorkRequest workRequest = builder.setConstraints(constraints).setInitialDelay(initialDelaySec, TimeUnit.SECONDS).build();

            WorkManager.getInstance((Context) ExtensionManager.activityContext).enqueue(workRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Cancels pending workers first, so each call leaves one new worker scheduled, plus a direct
     * upload when the interval has passed.
     */
    public static void scheduleUploadWorker()
    {
        WorkManagerHelper.cancelNonRunningWork("CLOUD_SYNC_WORKER");
        long secondsSinceLastUpload = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);
        // A negative gap, which happens when lastUploadTime is in the future, is treated as
        // exactly the interval. This gives delay 0, so the upload happens at once.
        if (secondsSinceLastUpload < 0) secondsSinceLastUpload = minUploadIntervalSeconds;
        // Example: the last upload was 5 seconds ago, so delay = 20 - 5 = 15. nextUploadTime
        // becomes now + 15000 ms and the worker starts after 15 + 30 = 45 seconds. If it was 25
        // seconds ago, delay = -5 and the upload runs now.
        long delay = minUploadIntervalSeconds - secondsSinceLastUpload;
        if (delay > 0)
        {
            nextUploadTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(delay);

            scheduleWorkerJob("Scheduling Worker Since post restricted by threshold: " + (delay + retryDelay) + " sec", ((int) delay) + retryDelay);
            return;
        }

        nextUploadTime = -1;
        // The fallback worker is enqueued before the direct upload, so it is already pending if
        // that upload fails or throws. A successful response cancels it inside performUploadTask.
        scheduleWorkerJob("Scheduling Reliable Worker, Threshold exceeded", retryDelay);
        performUploadTask(new SendPrefsToCloudInfo());
    }
}
