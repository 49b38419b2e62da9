/*
 * Runs as a WorkManager job that fetches app configuration and the back-end server response in the
 * background and caches both as JSON in shared preferences. enqueueFetch schedules a unique job,
 * replacing any earlier one, that runs only with a network connection; cancelFetch cancels it by
 * the same name. doWork builds the request body from the passed params plus values gathered from
 * several preference files, posts it to two endpoints in turn and stores each parsed reply with a
 * timestamp. The job reports success only when the second post returns a body; otherwise
 * WorkManager retries it.
 */
package com.taltavik.riextensions;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ServerResponseFetchWorkerTask extends Worker {

    public Context context;

    /**
     * Static and rebuilt in each constructor, so every run starts from the fixed names, and
     * addExcludedParams then appends the server's list.
     */
    public static ArrayList ignoredParams;

    public ServerResponseFetchWorkerTask(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;

        ignoredParams = new ArrayList();
        ignoredParams.add("appInitializeJson");
        ignoredParams.add("iap_dynamic_config");
        ignoredParams.add("promo_action_json");
        ignoredParams.add("DynamicNotificationPayload");
        ignoredParams.add("ServerResponse");
        ignoredParams.add("RI_UUID");
    }

    public static void cancelFetch(Context context) {
        try {
            WorkManager.getInstance(context).cancelUniqueWork("server_response_fetch_worker");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList getIgnoredParams() {
        return ignoredParams;
    }

    public static void enqueueFetch(Context context, String params) {
        try {

            // The worker receives the base params and the app name as input data; appName selects
            // the app prefs file in buildPostParams.
            Data data = new Data.Builder().putString("REQUEST_PARAMS", params).putString("appName", Utility.getAppName()).build();

            OneTimeWorkRequest appInitializeWorkRequest = new OneTimeWorkRequest.Builder(ServerResponseFetchWorkerTask.class)
                    .setInputData(data)
                    .setConstraints(new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build())
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
                    .build();

            WorkManager.getInstance(context)
                    .enqueueUniqueWork("server_response_fetch_worker",
                            ExistingWorkPolicy.REPLACE,
                            appInitializeWorkRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addExcludedParams() {
        try {
            JSONObject jsonObject = getCachedAppInitJson();
            if (jsonObject != null) {
                if (jsonObject.has("paramExcludeList")) {
                    // Entries are split on commas only, so spaces around names stay part of them,
                    // and a repeated name is simply added again.
                    String[] excludedParams = jsonObject.getString("paramExcludeList").split(",");
                    for (int i = 0; i < excludedParams.length; i++) {
                        ignoredParams.add(excludedParams[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getAppLabel() {
        int stringId = this.context.getApplicationInfo().labelRes;
        String appName = this.context.getString(stringId);
        return appName;
    }

    public String getVersionName() {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure gives an empty string, and concatenation turns a null versionName into the
        // text null.
        return version+"";
    }

    @NonNull
    @Override
    public Result doWork() {

        // Returns retry whenever ExtensionManager.activityContext is set, so the fetch only
        // proceeds while it is null.
        if (ExtensionManager.activityContext != null) {
            return Result.retry();
        }
        try {
            String requestParams = getInputData().getString("REQUEST_PARAMS");
            // encodeParams puts & before every pair, so the gathered values append straight onto
            // the passed params.
            requestParams += encodeParams(buildPostParams());
            String sep = "&";
            requestParams += sep + "requestSource" + "=" + "server_response_fetch_worker";

            String url = "https://backend.example/DynamicConfiguration/AppInitializeConfig/";
            // Both posts use 30-second connect and read timeouts.
            String appInitResponse = postRequest(url, 30000, 30000, requestParams, "POST");

            if (appInitResponse != null) {
                try {

                    JSONObject jsonObject = new JSONObject(appInitResponse);
                    jsonObject.put("isFetchedByWorker", true);
                    // response_timestamp is the key BackEndManagerResponseUpdateThread reads to
                    // work out how old a response is.
                    jsonObject.put("response_timestamp", System.currentTimeMillis());

                    // commit writes synchronously, so the value is stored before the worker
                    // returns.
                    getNonCloudPrefs("com.taltavik.non_cloud_prefs").edit().putString("appInitializeJson", jsonObject.toString()).commit();

                    System.out.println("ServerResponseFetchWorkerTask>> Cached AppInit Response");

                } catch (Exception e) {
                }
            }





            // The same request body is posted again, whether or not the first post succeeded.
            url = "https://backend.example/BackendManager/BackendManager.php";

            String response = postRequest(url, 30000, 30000, requestParams, "POST");

            if (response != null) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.put("isFetchedByWorker", true);
                    jsonObject.put("response_timestamp", System.currentTimeMillis());

                    getNonCloudPrefs("com.taltavik.non_cloud_prefs").edit().putString("ServerResponse", jsonObject.toString()).commit();
                    // The app version at caching time is stored beside the response.
                    getNonCloudPrefs("com.taltavik.non_cloud_prefs").edit().putString("last_cached_version_name_backendmanager", getVersionName()).commit();

                    System.out.println("ServerResponseFetchWorkerTask>> Cached Server Response");


                } catch (Exception e) {
                }
            }


            // Only this second post decides the result; a failed first post alone does not cause a
            // retry.
            if (response!=null) {
                return Result.success();
            }

        } catch (Exception e) {
        }

        // Any exception or a null second response lets WorkManager retry with the linear back-off.
        return Result.retry();
    }

    public final JSONObject getCachedAppInitJson() {
        // Reads from "com.taltavik.extension", while doWork writes appInitializeJson into the
        // non-cloud prefs file.
        String appInitializeJson = getNonCloudPrefs("com.taltavik.extension").getString("appInitializeJson", null);

        if (appInitializeJson != null) {
            try {
                return new JSONObject(appInitializeJson);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Opens the private preference file of the given name; both the extension file and the
     * non-cloud file are read through it.
     */
    public final SharedPreferences getNonCloudPrefs(String nonCloudPrefsName) {
        return context.getSharedPreferences(nonCloudPrefsName, Context.MODE_PRIVATE);
    }

    public final SharedPreferences getAppPrefs(String appName) {
        if (appName == null) {
            appName = getAppLabel();
        }
        // An app named My Game gives the file com.taltavik.My_Game.
        String suffix = appName.replace(" ", "_");
        String prefix = "com.taltavik";
        String appPrefsName = prefix + "." + suffix;
        return context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * Builds form data by URL-encoding each key and the text form of its value, so key a with
     * value x y becomes &a=x+y. A null value is sent as null, and a pair that fails to encode is
     * left out.
     */
    public final String encodeParams(DictionaryKeyValue postParams) {
        Object[] keys = postParams.keys();
        String parameters = "";
        for (int i = 0; i < keys.length; i++) {
            try {
                parameters += "&" + URLEncoder.encode((String) keys[i], "UTF-8") + "=" + URLEncoder.encode("" + postParams.get((String) keys[i]), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parameters;
    }

    public final DictionaryKeyValue buildPostParams() {
        // The ignore list must be complete before filtering, so the server's exclusions are added
        // first.
        addExcludedParams();
        DictionaryKeyValue postParams = new DictionaryKeyValue();
        Map<String, Object> validPreferences = new HashMap<>();
        try {
            SharedPreferences nonCloudPreferences = getNonCloudPrefs("com.taltavik.extension");
            // First source: the extension preference file, filtered through the ignore list.
            validPreferences.putAll(nonCloudPreferences.getAll());
            for (Map.Entry<String, Object> entry : validPreferences.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!getIgnoredParams().contains(entry.getKey())) {
                        postParams.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            SharedPreferences appPreferences = getAppPrefs(getInputData().getString("appName"));
            // Second source: the app's own preference file, also filtered.
            validPreferences.clear();
            validPreferences.putAll(appPreferences.getAll());
            for (Map.Entry<String, Object> entry : validPreferences.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!getIgnoredParams().contains(entry.getKey())) {
                        postParams.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            SharedPreferences nonCloudPrefs = getNonCloudPrefs("com.taltavik.non_cloud_prefs");
            // validPreferences is not cleared here, so the app-prefs entries are walked again
            // together with the non-cloud ones; putAll lets a non-cloud value replace an app value
            // under the same key.
            validPreferences.putAll(nonCloudPrefs.getAll());
            for (Map.Entry<String, Object> entry : validPreferences.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!getIgnoredParams().contains(entry.getKey())) {
                        postParams.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        } catch (Exception e3) {
        }
        try {
            SharedPreferences remoteConfigPreferences = getNonCloudPrefs("_remote_config_");
            validPreferences.clear();
            // Remote config values come last and bypass the ignore list.
            validPreferences.putAll(remoteConfigPreferences.getAll());
            for (Map.Entry<String, Object> entry : validPreferences.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    postParams.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e4) {
        }
        try {
            // Keys come from a snapshot array, so removing entries inside the loop does not
            // disturb it; every key for which isKeyAllowed returns true is dropped.
            Object[] keys = postParams.keys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                if (ExtensionManager.isKeyAllowed(key)) {
                    postParams.remove(key);
                }
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
        return postParams;
    }

    public final String postRequest(String url, int ConnectTimeoutMs, int ReadTimeoutMs, String sendData, String method) {
        Debug.log("connection server: " + url);
        try {
            // Any http URL is rewritten to https before connecting.
            url = url.replace("http://", "https://");
            URL obj = new URL(url);
            HttpURLConnection newConn = (HttpURLConnection) obj.openConnection();
            newConn.setRequestMethod(method);
            newConn.setDoInput(true);
            newConn.setDoOutput(true);
            newConn.setConnectTimeout(ConnectTimeoutMs);
            newConn.setReadTimeout(ReadTimeoutMs);
            // Logs each key and value of the body; a value is shown only up to any second equals
            // sign in its pair.
            String[] arrMultiple = sendData.split("&");
            for (int i = 0; i < arrMultiple.length; i++) {
                if (arrMultiple[i].contains("=")) {
                    String[] arrSingle = arrMultiple[i].split("=");
                    if (arrSingle.length >= 2) {
                        Debug.log(arrSingle[0] + " ==> " + arrSingle[1]);
                    }
                }
            }
            byte[] postData = sendData.getBytes("UTF-8");
            OutputStream wr = newConn.getOutputStream();
            wr.write(postData);
            wr.flush();
            wr.close();
            newConn.connect();
            int response = newConn.getResponseCode();
            // Redirects give null instead of being followed.
            if (response == 301 || response == 302) {
                return null;
            }
            // For error statuses getInputStream throws, so these also end in null through the
            // catch.
            BufferedReader in = new BufferedReader(new InputStreamReader(newConn.getInputStream()));
            StringBuffer temp = new StringBuffer();
            while (true) {
                String s = in.readLine();
                if (s != null) {
                    // Lines are joined without separators, so line breaks in the reply are lost.
                    temp.append(s);
                } else {
                    in.close();
                    String result = temp.toString();
                    Debug.log("Server response: " + result);
                    return result;
                }
            }
        } catch (Exception e) {
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
        }
        // Any failure, from a bad URL to a timeout, returns null.
        return null;
    }
}
