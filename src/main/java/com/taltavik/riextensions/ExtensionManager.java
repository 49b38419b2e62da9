/*
 * Static hub that starts the game's extension modules, holds their shared state in public static
 * fields and passes Android lifecycle events on to them. Startup runs in stages: initEarly builds
 * providers, executors and the main-thread handler and sets the listener lists to null, init
 * creates those lists again and records launch data, and initModules loads cached state, starts
 * timers and watchdogs and initializes the SDKs. Once consent is resolved, initOnConsent runs a
 * worker thread that fetches the server response and hands it to analytics, ads and dynamic
 * config. Later, lifecycle, focus, permission and activity-result calls reach every registered
 * listener, and refetchServerResponse repeats the request and applies it again.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.github.anrwatchdog.EventLogger;
import com.github.anrwatchdog.RIAnrWatchDog;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.analytics.InstallReferrerUtility;
import com.taltavik.riextensions.InstallReferrer.IntentDataLogger;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.PerformanceObserver;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.RealUserLoadingGUI;
import com.taltavik.riextensions.initializers.ModuleInstanceProvider;
import com.taltavik.riextensions.interfaces.AudioFocusListener;
import com.taltavik.riextensions.interfaces.CrashSaviourListener;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;
import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.interfaces.sdkproviders.AppsFlyerSDKInterface;
import com.taltavik.riextensions.interfaces.sdkproviders.FirebaseSDKInterface;
import com.taltavik.riextensions.privacy.ConsentDialogue;
import com.taltavik.riextensions.ConsentListener;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.privacy.PermissionResultListener;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.GetLocalizedText;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.VolumeObserver;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.File;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionManager {

    /**
     * Wall-clock millis when init ran; set once per init call.
     */
    public static long initTime;
    public static CrashSaviourListener crashSaviourListener;
    public static GetLocalizedText localizedTextProvider;
    public static ConsentListener consentListener;
    public static ANRWatchDogListener anrListener;
    public static ANRWatchDogListener anrInterceptListener;
    /**
     * Raw list of LifeCycleEventListener objects. initEarly sets it to null and init creates it
     * again, so the notify methods must handle a null list.
     */
    public static ArrayList lifeCycleListeners;
    public static ArrayList secondaryListeners;
    public static PermissionResultListener permissionListener;
    /**
     * Number of launches so far, including this one; updateLaunchCount reads it from prefs and
     * increments it, so a first launch gives 1.
     */
    public static int launchCount;
    public static boolean userConsent;
    public static String getOffersString = "";
    /**
     * Days since first launch as returned by Utility; stays null until updateLaunchCount succeeds.
     */
    public static String dayNum;
    public static String notificationId = "NA";
    public static String installReferrer = "NA";
    public static String country = "";
    public static String installSource;
    /**
     * Zero while in the foreground; markBackground stores the stop time and onStart2 passes it on
     * before markForeground clears it.
     */
    public static long lastStopTimeMillis;
    /**
     * Lower-cased keys checked by isKeyAllowed; matching ignores case because both add and lookup
     * lower-case with the English locale.
     */
    public static HashSet<String> knownKeys;
    public static String campaignReferrer;
    public static DictionaryKeyValueTyped currencySymbols;
    public static ExecutorService backgroundExecutor;
    public static ExecutorService remoteConfigExecutor;
    public static BackEndManagerResponseUpdateThread responseUpdateThread;
    public static String installTimestamp;
    /**
     * Maps an event name to a prefix string; filled with two entries in initEarly.
     */
    public static HashMap<String, String> notificationPrefixes;

    // ========== Ad Networks ==========
    public static Ads adsProvider;
    /**
     * Handler bound to the main looper, created at the end of initEarly; the touch-block timer
     * posts to it.
     */
    public static Handler mainHandler;

    // === DYNAMIC CONFIG & SPECIAL OFFERS ===
    public static DynamicConfig dynamicConfigProvider;
    /**
     * One shared instance reused by keepScreenOnTemporarily and releaseScreenHold, so
     * removeCallbacks can cancel the exact runnable that was posted.
     */
    public static Runnable hideRunnable;

    // ========== IAP ==========
    public static Iap iapProvider;
    /**
     * Mirrors whether the window is currently marked not touchable by keepScreenOnTemporarily.
     */
    public static boolean keepScreenOn;

    // ========== Other Platform Specific Classes ==========
    public static InstallReferrerProvider installReferrerProvider;
    public static PerformanceObserver performanceObserver;
    public static PlatformInfoProvider platformInfoProvider;
    public static HdmiListener hdmiListener;
    public static FirebaseSDKInterface firebaseSdk;
    /**
     * File and directory names mapped to byte sizes, rebuilt by each analyseStorage call.
     */
    public static DictionaryKeyValueTyped<String, Long> fileSizes;
    public static AppsFlyerSDKInterface appsFlyerSdk;
    public static long cacheSizeBytes;
    public static boolean isTestDevice;
    public static long sharedPrefsSize;
    public static boolean isFireTv;
    public static long dynamicIapSize;
    public static long sessionStartTime;
    public static long filesSize;
    /**
     * Parsed copy of the server response cached for the current app version, loaded in
     * initModules; null when no cache exists or parsing failed.
     */
    public static JSONObject cachedResponse;
    /**
     * Whole days since install_timestamp, set by computeRetentionDay.
     */
    public static int retentionDay;
    /**
     * Latest parsed server response; null until fetchServerFeedback succeeds, and reset to null by
     * init.
     */
    public static JSONObject serverFeedback;
    /**
     * The activity in use; onResume2 sets it back to mainContext. Many methods cast it to Context
     * or Activity.
     */
    public static Object activityContext;
    public static Object mainContext;
    public static Object appObject;
    public static Intent launchIntent;
    public static DictionaryKeyValue idsDict;
    public static String pendingMessage = "";
    public static boolean initialized;
    public static boolean exited;
    /**
     * True only when the payload in use came from the prefs cache because the live request failed.
     */
    public static boolean usingCachedResponse;
    /**
     * Set when fetchServerFeedback finishes its non-test branch, whatever the result;
     * refetchServerResponse waits for it.
     */
    public static boolean serverFeedbackReady;
    public static boolean isInForeground;
    public static boolean testMode;
    /**
     * While true, the remote-config wait loop in initModules sleeps without counting the time
     * toward its timeout.
     */
    public static boolean remoteConfigPaused;
    public static DictionaryKeyValue analyticsParams;
    /** Extras of the launch intent, sent with the server requests. */
    public static DictionaryKeyValue intentExtras = new DictionaryKeyValue();
    /** Device ids (Android id, app set id) may be collected: the player gave consent. */
    public static boolean deviceIdCollectionAllowed;
    /** A device id the game sets for child-directed builds, sent instead of the usual ids. */
    public static String customDeviceUid;
    /** The player has opened the offer wall and may get a reward for an install. */
    public static boolean offerWallClicked;

    /**
     * Casts the activity object; throws ClassCastException if a non-Context was passed to init or
     * initEarly.
     */
    public static Context getContext() {
        return (Context) activityContext;
    }

    public static void setRemoteConfigPaused(boolean paused) {
        System.out.println("RC timer paused: " + paused);
        remoteConfigPaused = paused;
    }

    /**
     * Returns an Integer 0 before dayNum is known and the String afterwards, so callers get
     * Object.
     */
    public static Object getDayNum() {
        if (dayNum == null) {
            return 0;
        }
        return dayNum;
    }

    public static void setCampaignReferrer(String campaignReferrer) {
        ExtensionManager.campaignReferrer = campaignReferrer;
    }

    /**
     * Calls getExtras without a null check, so the intent must carry extras; logNotificationClick
     * checks this before calling.
     */
    public static String getIntentExtra(Intent data, String key, String defaultValue) {
        return data.getExtras().getString(key, defaultValue);
    }

    /**
     * Moves a value from Storage into the non-cloud prefs file and deletes it from Storage. Values
     * equal to defaultValue, including a missing key, stay where they are.
     */
    public static void migrateStoredPref(String key, String defaultValue) {
        String cur = Storage.read(key, defaultValue);
        if (cur != null && !cur.equals(defaultValue)) {
            Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", key, cur);
            Storage.remove(key);
        }
    }

    /**
     * Adds the total size of the files directory and the sizes of selected entries, in MB strings;
     * a missing entry is reported as "0". Any failure is printed and leaves the entries already
     * added.
     */
    public static void addStorageSizes(DictionaryKeyValue<String, Object> infoData, DictionaryKeyValueTyped<String, Long> mapFilesSizes) {
        try {
            infoData.put("files_totalSizeMB", formatMb(filesSize));
            infoData.put("assets_bundles", formatMb((Long) mapFilesSizes.getOrDefault("assets_bundles", 0L)));
            infoData.put("assets_bundles_extracted", formatMb((Long) mapFilesSizes.getOrDefault("assets_bundles_extracted", 0L)));
            infoData.put("analyticsReport_cached", formatMb((Long) mapFilesSizes.getOrDefault("analyticsReport_cached", 0L)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of migrateStoredPref: copies a non-default value from the non-cloud prefs back into
     * Storage and removes it from the prefs file.
     */
    public static void restoreNonCloudPref(String key, String defaultValue) {
        String cur = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", key, defaultValue);
        if (cur != null && !cur.equals(defaultValue)) {
            Storage.save(key, cur);
            Utility.removeSharedPref("com.taltavik.non_cloud_prefs", key);
        }
    }

    /**
     * This install's id among the apps of the same developer: made once and kept in the non-cloud
     * prefs.
     */
    public static String getAppSetId() {
        // A null default tells a missing id apart from a stored one, so the UUID is only created
        // on the first call and then reused.
        String id = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "ri_app_set_id", null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "ri_app_set_id", id);
        }
        return id;
    }

    /** Post params the server asked not to be sent (AppInitializeConfig "excludedPostParams"). */
    public static boolean isExcludedPostParam(String key) {
        // Without a config or without the key, every param is allowed.
        JSONObject config = AppInitializeConfig.getInstance().getConfig();
        if (config == null || !config.has("excludedPostParams")) return false;
        org.json.JSONArray excluded = config.optJSONArray("excludedPostParams");
        for (int i = 0; excluded != null && i < excluded.length(); i++) {
            if (key.equals(excluded.optString(i))) return true;
        }
        return false;
    }

    public static String getInstallSource() {
        return installSource;
    }

    public static void migrateRiUuid() {
        // "---" marks an absent key, so nothing happens unless an RI_UUID value is stored in the
        // non-cloud prefs.
        String controlStoredUuid = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "RI_UUID", "---");
        if (controlStoredUuid.equals("---")) return;
        // This moves RI_UUID into Storage and deletes it from the non-cloud prefs; the next line
        // keeps a copy there under a different key.
        restoreNonCloudPref("RI_UUID", "");
        Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "RI_NON_SYNCED_RI_UUID", controlStoredUuid);
    }

    public static String getCampaignReferrer() {
        return campaignReferrer;
    }

    public static Intent getLaunchIntent() {
        return launchIntent;
    }

    public static String getNotificationId() {
        // Falls back to "NA" when notificationId is null.
        return (notificationId == null ? "NA" : notificationId);
    }

    /**
     * Builds MB entries from sizes collected by computeDirectorySize. Every key holding
     * "com.taltavik." but not ".bak" is added without that prefix, so
     * "com.taltavik.non_cloud_prefs.xml" is reported as "non_cloud_prefs.xml".
     */
    public static void addSharedPrefsSizes(DictionaryKeyValue<String, Object> data, DictionaryKeyValueTyped<String, Long> map) {
        try {
            data.put("shared_prefs_totalSizeMB", formatMb(sharedPrefsSize));
            data.put("store_data_keys", formatMb((Long) map.getOrDefault("_remote_config_.xml", 0L)));
            data.put("remote_config_keys", formatMb((Long) map.getOrDefault("_ri_remote_config_.xml", 0L)));
            Object[] sizesKeys = map.keys();
            for (int i = 0; i < sizesKeys.length; i++) {
                String key = sizesKeys[i].toString();
                if (key.contains("com.taltavik.") && !key.contains(".bak")) {
                    data.put(key.replace("com.taltavik.", ""), formatMb((Long) map.getOrDefault(key, 0L)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Summarizes serverFeedback in one line, e.g. "v42, sd_rc_3, sd_ra_, sd_iap_NA, NA, lc_5" when
     * remote_asset, iap_pack and response_time are absent. serverFeedback must be non-null and
     * hold remote_config.sd_rule_number, or this throws.
     */
    public static String buildServerFeedbackSummary() throws JSONException {
        String sdRcRuleNumber =
                serverFeedback.getJSONObject("remote_config").getString("sd_rule_number");
        String sdRaRuleNumber = "";
        if (serverFeedback.has("remote_asset")) {
            sdRaRuleNumber =
                    serverFeedback.getJSONObject("remote_asset").getString("sd_rule_number");
        }
        String version = Utility.getAppVersionCode();
        String sdRuleNumber =
                (serverFeedback.has("iap_pack") ?
                        serverFeedback.getJSONObject("iap_pack").getString("sd_rule_number") :
                        "NA");
        String time = (serverFeedback.has("response_time") ?
                serverFeedback.getString("response_time") : "NA");
        String lc = "" + launchCount;
        return "v" + version + ", sd_rc_" + sdRcRuleNumber + ", sd_ra_" + sdRaRuleNumber + ", sd_iap_" + sdRuleNumber
                + ", " + time + ", lc_" + lc;
    }

    /**
     * Fills serverFeedback, trying a live request first, then the prefs cache saved for the same
     * app version name, then the bundled defaultServerFeedback.json. In test mode it parses
     * testJson.json and skips the request, analytics and serverFeedbackReady.
     */
    public static void fetchServerFeedback() {

        InitTracker.onModuleStart("getServerFeedback");

        JSONObject updateServerResponseObject = null;
        // Cleared first so a failed fetch does not leave the previous response in place.
        serverFeedback = null;

        if (testMode) {
            String string = Utility.readTextFile(true, "testJson.json");
            try {
                serverFeedback = new JSONObject(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            Log.d("ExtensionManager", "Getting String Response From Server ");
            // Loaded before the query is built, so the stored referrer goes out with the request
            // params.
            setCampaignReferrer(Storage.read("campaignReferrer", "NA"));

            String query = Utility.buildQueryString(Utility.buildPostParams(true));

            // Wait for the AssetBundleManager to init
            long startTimeAB = System.currentTimeMillis();
            InitTracker.onModuleStart("AssetBundleManager_wait");
            // On non-async platforms this polls every 16 ms, with no time limit, until the asset
            // bundle manager has initialized, so its metadata exists before it is read.
            if (!PlatformService.isAsyncPlatform()) {
                while (!AssetsBundleManager.isInitialized()) {
                    Utility.sleepMillis(16);
                }
            }
            // Bundle names are only appended to the query when isReady() returns false.
            boolean abDisabled = AssetsBundleManager.isReady(); // check if disabled
            if (!abDisabled) {    // wait for AB only if it's enabled
                long abWait = System.currentTimeMillis() - startTimeAB;
                Debug.log("Wait Time>>" + abWait);
                AssetsBundleManager.BundlesMetaData metaData = AssetsBundleManager.getBundlesMetaData();
                if (metaData.bundleList != null && !metaData.bundleList.isEmpty()) {
                    query += "&bundleName=" + metaData.bundleList;
                    query += "&initialize=true";
                }
                InitTracker.onModuleComplete("AssetBundleManager_wait", InitTracker.status.success);
            } else {
                InitTracker.onModuleComplete("AssetBundleManager_wait", InitTracker.status.disabled);
            }

            long t1 = System.currentTimeMillis();
            // Request id 99 is the key under which Utility.getServerResponseCache stores a failure
            // reason, read back below.
            String payload = Utility.requestServerAndCache("https://backend.example/BackendManager/BackendManager.php", query, "POST", 99);
            long t2 = System.currentTimeMillis();

            if (payload == null) {
                Debug.log("Failed to get ad orders from server");
                try {
                    DictionaryKeyValue<String, Object> reportData = new DictionaryKeyValue<>();
                    DictionaryKeyValue cache = Utility.getServerResponseCache();
                    if (cache != null && cache.hasKey(99)) {
                        reportData.put("reason", cache.get(99));
                    }
                    reportData.put("isInternetConnected", Utility.isNetworkConnected());
                    if (installTimestamp != null) {
                        reportData.put("install_timestamp", installTimestamp);
                    }
                    AnalyticsManager.logEvent("ri_serverFeedbackFailed", reportData, false);
                    // schedule the task to fetch the server response
                    if (AppInitializeConfig.getInstance().fetchResponseInWorker) {
                        // Builds the worker query with buildPostParams(false) instead of the true
                        // used for the live request.
                        ServerResponseFetchWorkerTask.enqueueFetch((Context) activityContext, Utility.buildQueryString(Utility.buildPostParams(false)));
                    }
                } catch (Exception ignored) {}

            } else {
                DictionaryKeyValue<String, Object> data = new DictionaryKeyValue<>();
                data.put("isInternetConnected", Utility.isNetworkConnected());
                data.put("timeInSec", (t2 - t1) / 1000f);
                if (Utility.isNetworkConnected()) data.put("isWiFi", Utility.isWifiConnected());
                if (installTimestamp != null) {
                    data.put("install_timestamp", installTimestamp);
                }
                AnalyticsManager.logEvent("ri_serverFeedbackReceived", data, false);
            }

            if (AppInitializeConfig.getInstance().isServerResponseCacheEnabled()) {
                System.out.println("ResponseCache>> Server response cache is enabled");
                if (payload == null) {
                    //Get last cached response
                    if (Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "").equals(Utility.getAppVersionName())) {
                        usingCachedResponse = true;
                        System.out.println("ResponseCache>> Server response will read from cache");
                        payload = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "ServerResponse", null);
                    } else {
                        usingCachedResponse = false;
                        System.out.println("ResponseCache>> Version does not match for cached Server Response");
                        Utility.removeSharedPref("com.taltavik.non_cloud_prefs", "ServerResponse");
                    }
                } else {
                    usingCachedResponse = false;
                    System.out.println("ResponseCache>> Server response will save in cache");
                    try {
                        updateServerResponseObject = new JSONObject(payload);
                        // The timestamp is added before caching, so a cached payload later read
                        // back still shows when it was fetched.
                        updateServerResponseObject.put("response_timestamp", System.currentTimeMillis());
                        saveServerResponseCache(updateServerResponseObject.toString());
                    } catch (JSONException e) {
                        // A malformed server payload is not cached; it fails to parse again below
                        // and serverFeedbackReady is still set.
                        updateServerResponseObject = null;
                        e.printStackTrace();
                    }

                }
            }
            try {
                if (payload == null) {
                    // Last fallback: libGDX internal assets. When that file is missing too,
                    // payload stays null and the module is marked failed.
                    FileHandle fileHandle = Gdx.files.internal("defaultServerFeedback.json");
                    if (fileHandle.exists()) {
                        payload = fileHandle.readString();
                    }
                }

                if (payload != null) {

                    // Reuses the object parsed for caching, which already holds
                    // response_timestamp, instead of parsing again.
                    if (updateServerResponseObject != null) {
                        serverFeedback = updateServerResponseObject;
                    } else {
                        serverFeedback = new JSONObject(payload);
                    }

                    Log.d("ExtensionManager", "Successful String response from server ");

                    InitTracker.onModuleComplete("getServerFeedback", InitTracker.status.success);

                    // A cached response carrying isFetchedByWorker was stored by the background
                    // fetch worker; its arrival is reported separately.
                    if (usingCachedResponse && serverFeedback.has("isFetchedByWorker")) {
                        DictionaryKeyValue<String, Object> data = new DictionaryKeyValue<>();
                        data.put("isInternetConnected", Utility.isNetworkConnected());
                        data.put("isWiFi", Utility.isWifiConnected());
                        data.put("response_timestamp", serverFeedback.getString("response_timestamp"));
                        AnalyticsManager.logEvent("ri_serverFeedbackReceivedFromWorker", data, false);
                    }

                    if (serverFeedback.has("isTestDevice")) {
                        if (serverFeedback.getBoolean("isTestDevice")) {

                            isTestDevice = true;
                            ExtensionGDX.client.setTestDevice(isTestDevice);

                            RealUserLoadingGUI.onTestDeviceDetected();
                        }
                    }
                } else {
                    InitTracker.onModuleComplete("getServerFeedback", InitTracker.status.failed);
                }

                Utility.getInstalledApps();
            } catch (Exception e) {
                Debug.log("getServerFeedback Server Response exception");
                e.printStackTrace();
            }
            // Set even after an exception above, so threads waiting on it never stall because of a
            // bad payload.
            serverFeedbackReady = true;
        }
    }

    /**
     * Uses the fourth field as the payload unless it is null or the text "null", e.g.
     * "30|Hi|Back|null" gives "{}".
     */
    public static String getPayloadFromParts(String[] parts) {
        return parts[3] != null && !parts[3].equals("null") ? parts[3] : "{}";
    }

    /**
     * Keeps initModules off the main thread: from the main thread it starts a thread named init_1,
     * otherwise it renames the current thread and runs inline.
     */
    public static void startInitThread() {
        if (Utility.isMainThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initOnThread();
                }
            }, "init_1").start();
        } else {
            Thread.currentThread().setName("init_1");
            initModules();
        }
    }

    /**
     * Sets up ANR detection unless both timeouts in AppInitializeConfig are -1. A -1 timeout
     * counts as 5000 ms when sizing the watchdog.
     */
    public static void startAnrWatchdog() {
        try {
            // If both anrTimeout and anrInterceptorTimeout set to -1 no anr will be checked.
            if (AppInitializeConfig.getInstance().anrTimeout != -1 ||
                    AppInitializeConfig.getInstance().anrInterceptorTimeout != -1) {

                int anrTimeout = (AppInitializeConfig.getInstance().anrTimeout == -1 ?
                        5000 :
                        AppInitializeConfig.getInstance().anrTimeout);

                int anrInterceptorTimeout = (AppInitializeConfig.getInstance().anrInterceptorTimeout == -1 ?
                        5000 :
                        AppInitializeConfig.getInstance().anrInterceptorTimeout);

                if (AppInitializeConfig.getInstance().useRIAnrWatchDog) {
                    new RIAnrWatchDog();
                } else {
                    // The watchdog checks at the smallest of both timeouts, capped at 5000 ms.
                    // Example: anrTimeout 8000 and interceptor -1 (so 5000) give 5000; anrTimeout
                    // 3000 and interceptor 4000 give 3000.
                    ANRWatchDog anrWatchDog = new ANRWatchDog(Math.min(Math.min(anrTimeout, anrInterceptorTimeout), 5000));

                    // ANRs are only reported while anrTimeout is not -1
                    anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
                        @Override
                        public void onAppNotResponding(final ANRError anrError) {
                            // The config is read when each ANR fires, so setting anrTimeout to -1
                            // later silences reports without restarting the watchdog.
                            if (AppInitializeConfig.getInstance().anrTimeout > -1) {
                                ANRWatchDogListener l = ExtensionManager.anrListener;
                                if (l != null) {
                                    l.onAppNotResponding(anrError);
                                }
                            }
                        }
                    });

                    // Make sure interceptor is disabled with -1 before attaching it
                    if (AppInitializeConfig.getInstance().anrInterceptorTimeout > -1) {
                        anrWatchDog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                            @Override
                            public long intercept(long duration) {
                                // Fires at most once per listener: the field is cleared after the
                                // first call, so later blocks are not reported until
                                // setAnrListener sets it again.
                                if (duration >= AppInitializeConfig.getInstance().anrInterceptorTimeout) {
                                    ANRWatchDogListener l = ExtensionManager.anrInterceptListener;
                                    if (l != null) {
                                        l.onMainThreadBlocked(duration);
                                        ExtensionManager.anrInterceptListener = null;
                                    }
                                }
                                // Returns the time left until anrTimeout, e.g. 8000 - 5000 = 3000
                                // ms; the watchdog library holds back the ANR report while this is
                                // positive.
                                return anrTimeout - duration;
                            }
                        });
                    }

                    // ANRs are reported even when a debugger is attached.
                    anrWatchDog.setIgnoreDebugger(true);
                    anrWatchDog.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpauses the remote-config timer and starts thread init_2, which runs each startup step in
     * its own try block so one failing step does not stop the next. The consent listener is told
     * at once, without waiting for that thread.
     */
    public static void initOnConsent(Object activity, final DictionaryKeyValue consentData) {
        setRemoteConfigPaused(false);
        InitTracker.onModuleComplete("GDPR", InitTracker.status.success);
        Debug.log("CONSENT STRING:----> initOnConsent");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs before the server fetch, using the retentionDay that
                    // computeRetentionDay set in initModules.
                    recordRetentionDay();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    GDPR.setUserConsent(userConsent);
                } catch (Exception e) {
                }


                try {
                    CloudSyncManager.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    InitTracker.onModuleStart("getInstallSourceInfo");
                    // API 30 and later use getInstallSourceInfo; older versions use
                    // getInstallerPackageName. A null installer, or any Throwable such as a
                    // missing package, becomes "UnknownSource".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        String packageName = Utility.getPackageName2();
                        String installer = ((Context) activityContext).getPackageManager().
                                getInstallSourceInfo(packageName).getInstallingPackageName();
                        ExtensionManager.setInstallSource(installer);
                    } else {
                        ExtensionManager.setInstallSource(((Context) activityContext).getPackageManager().getInstallerPackageName(((Context) activityContext).getPackageName()));
                    }
                    if (ExtensionManager.getInstallSource() == null) {
                        ExtensionManager.setInstallSource("UnknownSource");
                    }

                    InitTracker.onModuleComplete("getInstallSourceInfo", InitTracker.status.success);


                } catch (Throwable e) {
                    InitTracker.onModuleComplete("getInstallSourceInfo", InitTracker.status.failed);
                    ExtensionManager.setInstallSource("UnknownSource");
                    e.printStackTrace();
                }

                try {
                    if (userConsent) {
                        AppInitializeConfig.getInstance().applyUserConsent();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    //Add Device Id to appsflyer
                    AppsFlyerManager.getInstance().setDeviceId();
                } catch (Exception is) {
                }

                try {
                    // get server feedback
                    fetchServerFeedback();
                    if (AppInitializeConfig.getInstance().isResponseUpdateThreadEnabled()) {
                        // The thread gets serverFeedback as it stands now, which may be null when
                        // every source failed.
                        setResponseUpdateThread(new BackEndManagerResponseUpdateThread(serverFeedback));
                        getResponseUpdateThread().start();
                    }
                } catch (Exception is) {
                }

                try {
                    AnalyticsManager.initialize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    AdManager.init();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                try {
                    // Old config is cleared before the new response is applied so entries from a
                    // previous session do not remain.
                    dynamicConfigProvider.clearConfig();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }

                //Process IAP offers received from Remote Config
                try {
                    dynamicConfigProvider.applyConfig(serverFeedback);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }


                try {
                    installReferrerProvider.fetchInstallReferrer();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Push Notifications
                try {
                    // Runs on the single-thread background executor, so it is serialized with
                    // onNotificationClicked tasks.
                    backgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ExtensionManager.processPendingNotifications();
                            handleLaunchIntent(((Activity) activity).getIntent());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                firebaseSdk.setConsent(userConsent);
                try {
                    WorkManagerHelper.clearStoredAnalyticsKeys();
                } catch (Exception e) {
                }

                try {
                    InitTracker.onModuleStart("AnalyseStorage");
                    analyseStorage(((Context) activityContext));
                    InitTracker.onModuleComplete("AnalyseStorage", InitTracker.status.success);
                } catch (Exception e) {
                    InitTracker.onModuleComplete("AnalyseStorage", InitTracker.status.failed);
                }

                try {
                    // The stored id defaults to the new one, so a first run never logs
                    // deviceUID_updated; the current id is then saved for the next comparison.
                    String newUUID = Utility.getDeviceId();
                    String oldUUID = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs",
                            ExtensionConstants.DEVICEID_KEY, newUUID);
                    if (!newUUID.equals(oldUUID)) {
                        DictionaryKeyValue<String, Object> data = new DictionaryKeyValue<>();
                        data.put("userConsent", userConsent);
                        AnalyticsManager.logEvent("deviceUID_updated", data, false);
                    }
                    Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs",
                            ExtensionConstants.DEVICEID_KEY, newUUID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                InitTracker.sendInitAnalytics();
            }
        }, "init_2");
        thread.start();
        if (consentListener != null) {
            if (userConsent) {
                consentListener.onConsentGranted();
            } else {
                consentListener.onConsentDenied();
            }
        }
    }

    /**
     * Built on the main thread with the activity; setPerformanceObserver publishes it to the
     * static field.
     */
    public static void startPerformanceObserver(final JSONObject dataRecord) {
        try {
            Utility.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ExtensionManager.setPerformanceObserver(
                            new PerformanceObserver((Context) activityContext, dataRecord)
                    );
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates session and day count
     */
    public static void updateLaunchCount() {
        // A missing or unparsable stored count restarts counting at 0, so this launch becomes 1.
        try {
            String uuu = Utility.getStringPref("launchCount", "0");
            launchCount = Integer.parseInt(uuu);
        } catch (Exception e) {
            launchCount = 0;
            Debug.log("EXCEPTION IN LAUNCH COUNT" + e.getMessage());

            e.printStackTrace();
        }


        try {
            launchCount = launchCount + 1;
            Utility.saveExtensionString("launchCount", "" + launchCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // save first install version
            if (launchCount == 1 && Utility.getStringPref("firstInstallVersion", "---").equals("---")) {
                Utility.saveExtensionString("firstInstallVersion", "" + Integer.parseInt(Utility.getAppVersionCode()));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            dayNum = Utility.getDaysSinceFirstLaunch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets per-session state and records first-launch data. idsDict is checked only after the
     * context and some fields are already set; a null throws InvalidParameterException.
     */
    public static void init(Object currentActivity, DictionaryKeyValue idsDict, Object gameController) {

        setCampaignReferrer("init");

        ExtensionManager.knownKeys = new HashSet<>();

        ExtensionManager.activityContext = currentActivity;
        ExtensionManager.mainContext = currentActivity;

        // Track time at which framework was initialised
        ExtensionManager.initTime = System.currentTimeMillis();

        // Reset values so they do not carry over from a previous session
        ExtensionManager.serverFeedbackReady = false;
        ExtensionManager.serverFeedback = null;
        ExtensionManager.notificationId = "NA";

        // Forces English formatting, e.g. dots in the DecimalFormat used by formatMb.
        Locale.setDefault(Locale.ENGLISH);

        analyticsParams = new DictionaryKeyValue<>();

        if (idsDict == null)
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");

        launchIntent = null;
        ExtensionManager.appObject = gameController;
        ExtensionManager.idsDict = idsDict;

        // Created here after initEarly set them to null; listeners registered before init are
        // lost.
        ExtensionManager.lifeCycleListeners = new ArrayList<>();
        ExtensionManager.secondaryListeners = new ArrayList<>();
        ExtensionManager.exited = false;

        usingCachedResponse = false;

        isFireTv = false;

        sessionStartTime = System.currentTimeMillis();
        updateLaunchCount();

        // First-launch path: saves the first launch date and install timestamp and logs first_open
        // with the timestamp just stored.
        if (launchCount == 1) {
            try {
                Utility.saveExtensionString("firstLaunchDate", Utility.getTodayDateString());
            } catch (Exception e) {

            }

            try {
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "install_timestamp", "" + System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                DictionaryKeyValue<String, Object> firstLaunch = new DictionaryKeyValue<>();
                String timestamp = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs",
                        "install_timestamp", null);
                if (timestamp != null) {
                    firstLaunch.put("install_timestamp", timestamp);
                }
                AnalyticsManager.logEvent("first_open", firstLaunch, false);

            } catch (Exception e) {

            }
            Debug.log("<<DynamicIAP>> LaunchCount " + launchCount);
            Utility.saveExtensionString("DynamicIAPCloudSync", "false");
        }

        // Read after the first-launch save, so it is set on the first launch as well.
        installTimestamp = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs",
                "install_timestamp", null);

        installReferrer = "NA";

        try {
            InstallReferrerUtility.init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        detectFireTv();

        //  rehash AB metadata
        AssetsBundleManager.reset();
        ExtensionGDX.reset();
        //  Create AdManager executor
        AdManager.createExecutors();

        AppInitializeConfig.reset();
        RemoteConfigManager.init();
        RIGamePlayRecorder.reset();

        // reset Perf Obs
        if (performanceObserver != null) performanceObserver.release();
        performanceObserver = null;
    }

    /**
     * Stops any response update thread left from an earlier session, then initializes modules in
     * sequence. NoClassDefFoundError is caught for some modules so classes that fail to load do
     * not stop the rest.
     */
    public static void initSdks(DictionaryKeyValue idsDict) {
        try {
            if (responseUpdateThread != null) {
                responseUpdateThread.resetOnServerResponse();
                responseUpdateThread.interrupt();
                responseUpdateThread.requestStop();
            }
            responseUpdateThread = null;
        } catch (Exception e) {
        }

        try {
            Utility.reset();
        } catch (Exception e) {
        }

        try {
            AppsFlyerManager.initialize();
        } catch (Exception e) {
        }

        try {
            AdManager.loadHardCodedWaterfall();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // PromoAnimManager
        try {
            PromoAnimationManager.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Storage.init();
            // buildType from idsDict is stored, defaulting to "NA".
            Storage.save("buildType", (String) idsDict.getOrDefault("buildType", "NA"));

        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        try {
            PushMessageManager.startNotificationThread();
        } catch (NoClassDefFoundError error) {
            error.printStackTrace();
        } catch (Exception e) {
            reportException(e);
        }
        //  INIT IAP
        try {
            iapProvider.initialize();
        } catch (NoClassDefFoundError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }

        try {
            InitTracker.onModuleStart("NotifManager.init");
            NotificationManager.init();
            InitTracker.onModuleComplete("NotifManager.init", InitTracker.status.success);
        } catch (Exception e) {
            InitTracker.onModuleComplete("NotifManager.init", InitTracker.status.failed);
            e.printStackTrace();
        }
    }

    /**
     * Undoes keepScreenOnTemporarily: clears the flag and makes the window touchable again. Must
     * run on the UI thread, as the main-handler post ensures.
     */
    public static Runnable createClearFlagRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Make the activity's window touchable again
                setKeepScreenOn(false);
                ((Activity) activityContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        };
    }

    public static boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    /**
     * Blocking POST; initModules runs it on its own thread and stores the raw reply string on
     * PermissionManager.
     */
    public static void fetchPermissionPolicy() {
        String permissionPolicyUrl = "https://backend.example/PrivacyPolicyGDPR/permission.php";
        String query = Utility.buildQueryString(Utility.buildPostParams(true));
        PermissionManager.permissionConfig = Utility.requestServerString(permissionPolicyUrl, query, "POST");
    }

    /**
     * Logs ri_day_start_D<n> once per new retention day up to retentionDayLimit. Example: stored
     * 1, retentionDay 2, limit 7 saves 2 and logs D2; retentionDay 8 is skipped. A negative limit
     * turns this off.
     */
    public static void recordRetentionDay() {
        String dayPreferenceRecorded = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs",
                "recordedRetentionDay", "-1");
        int todaysValue = Integer.parseInt(dayPreferenceRecorded);
        if (AppInitializeConfig.getInstance().retentionDayLimit >= 0) {
            if (retentionDay > AppInitializeConfig.getInstance().retentionDayLimit) {
                return;
            }

            if (retentionDay > todaysValue) {
                System.out.println("new_DAY! " + retentionDay);
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "recordedRetentionDay", "" + retentionDay);
                DictionaryKeyValue<String, Object> sendDay = new DictionaryKeyValue<>();
                AnalyticsManager.logEvent("ri_day_start_D" + retentionDay, sendDay, false);
            } else {
                System.out.println("new_DAY_Ignored! " + retentionDay);
            }
        }
    }

    /**
     * Passes the result to every listener; an exception from one listener ends the loop, so later
     * listeners are skipped.
     */
    public static void notifyActivityResult(int requestCode, int resultCode, Object data) {
        Locale.setDefault(Locale.ENGLISH);

        if (ExtensionManager.lifeCycleListeners == null || ExtensionManager.lifeCycleListeners.size() == 0)
            return;
        try {

            for (int i = 0; i < ExtensionManager.lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) ExtensionManager.lifeCycleListeners.get(i)).onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logNotificationClick(Intent data) {
        //Launch Analytics
        try {
            if (data != null && data.getExtras() != null) {
                DictionaryKeyValue<String, Object> notifData = new DictionaryKeyValue<>();
                // Only intents that carry a "delay" extra are counted as notification clicks.
                if (data.getExtras().containsKey("delay")) {
                    notifData.put("delay", getIntentExtra(data, "delay", "NA"));
                    notifData.put("title", getIntentExtra(data, "title", "NA"));
                    notifData.put("content", getIntentExtra(data, "content", "NA"));
                    notifData.put("payload_data", getIntentExtra(data, "payload_data", "{}"));
                    AnalyticsManager.logEvent("ri_notificationClicked", notifData, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void notifyBackKey(Object controller) {
        Debug.log("ExtensionManager#onBackKey()");
        if (ExtensionManager.lifeCycleListeners == null || ExtensionManager.lifeCycleListeners.size() == 0)
            return;
        try {
            for (int i = 0; i < ExtensionManager.lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) ExtensionManager.lifeCycleListeners.get(i)).onBackKey(controller);
            }


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Main init body, run off the main thread through startInitThread. Loads migrated and cached
     * prefs, starts the remote-config timer, loads AppInitializeConfig, starts watchdogs and SDKs,
     * and calls initOnConsent when consent is already resolved.
     */
    public static void initModules() {
        try {
            // Store the intent the activity was launched with
            setLaunchIntent(((Activity) ExtensionManager.activityContext).getIntent());
            // Must run before initOnConsent, whose recordRetentionDay reads retentionDay.
            computeRetentionDay();

            // An empty facebookClientToken string resource throws an Error; the catch below only
            // handles Exception, so the Error leaves initModules.
            if (((Activity) ExtensionManager.activityContext).getString(R.string.facebookClientToken).equals("")) {
                String ErrorMessage = "NOTE>> MISSING FACEBOOK CLIENT TOKEN!!!!!!!!! Please add " + "facebookClientToken" + " to string.xml";
                throw new Error(ErrorMessage);
            }

            cachedResponse = null;

            try {
                // Values are first migrated between the non-cloud prefs and Storage, and only then
                // is the cached response read from the non-cloud prefs.
                migrateRiUuid();
                migrateStoredPref("last_cached_version_name_backendmanager", "");
                migrateStoredPref("ServerResponse", null);
                migrateStoredPref("appInitializeJson", null);
                if (Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "").equals(Utility.getAppVersionName())) {
                    String cachedResponseString = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs",
                            "ServerResponse", null);
                    cachedResponse = new JSONObject(cachedResponseString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Default Remote Config TimeOut Value
            int maxTimeMillis = 15000;

            //Check for local storage RC timeOut value
            try {
                // A stored value that is not a number keeps the 15000 ms default.
                maxTimeMillis = Integer.parseInt(Storage.read("remote_config_timeout_ms", "" + 15000));
            } catch (Exception e) {
                System.out.println("Timeout is not valid");
            }
            // One-element array so the anonymous runnable can replace the timeout after the server
            // value arrives.
            final long[] maxTime = {maxTimeMillis};

            // Counts waiting time only while the timer is not paused; the server may replace the timeout
            remoteConfigExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    long startRCAt = System.currentTimeMillis();
                    long actualWaitTime = 0;
                    final int SLEEP = 500;
                    try {
                        // Counts only unpaused 500 ms sleeps. Example: the default 15000 needs 30
                        // unpaused sleeps; a server value of 6000 (any value but -999) ends the
                        // loop after 12.
                        while (actualWaitTime < maxTime[0]) {
                            //Check for server value
                            long serverValue = AppInitializeConfig.getInstance().getRemoteConfigTimeout();
                            if (serverValue != -999L) {
                                maxTime[0] = serverValue;
                            }
                            Thread.sleep(SLEEP);
                            if (!isRemoteConfigPaused()) {
                                actualWaitTime += SLEEP;
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Runs after the timeout passes, or at once after an interruption.
                    RemoteConfigManager.applyCachedConfig(startRCAt);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Marks the remote-config start time right before AppInitializeConfig loads.
            RemoteConfigManager.markStartTime();
            long s = System.currentTimeMillis();
            AppInitializeConfig.initialize();
            Log.d("ExtensionManager", "App Initialize config " + (System.currentTimeMillis() - s));
        } catch (Exception e) {
            InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.status.failed);
        }

        //1. try Record the session referrer
        try {
            if (AppInitializeConfig.getInstance().logIntentData) {
                try {
                    IntentDataLogger.logIntentData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }
        try {
            if (AppInitializeConfig.getInstance().shouldLoadEmptyWebView) {
                AdManager.loadEmptyWebView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }

        // -----------------------------------------------------------------------
        // SETUP ANR WATCHDOG
        // -----------------------------------------------------------------------
        try {
            startAnrWatchdog();
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }

        try {
            VolumeObserver.registerObserver();
        } catch (Exception e) {
            reportException(e);
            e.printStackTrace();
        }
        // ----------------------------------------------------------------------
        // INITIALIZATION - Framework level
        // ----------------------------------------------------------------------
        initSdks(idsDict);

        //Start thread for getting permission config
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                fetchPermissionPolicy();
            }
        });
        thread.start();

        // Falls back to "NA" until setCountry stores a code.
        country = Utility.getStringPref("country", "NA");

        //Set As true till fetchServerFeedback ends
        setRemoteConfigPaused(true);

        // initOnConsent clears the pause as its first step; if consent is not resolved here, the
        // pause lasts until initOnConsent runs.
        if (GDPR.isConsentResolved()) {
            initOnConsent(activityContext, idsDict);
        }
        // Set even when consent is pending, so it only means module setup has run.
        initialized = true;
    }

    /**
     * First setup stage: picks the provider implementations, resets module state and listeners,
     * and creates new single-thread executors. Tasks still queued on the old executors are dropped
     * by shutdownNow.
     */
    public static void initEarly(Object activity) {
        performanceObserver = null;
        hideRunnable = null;
        keepScreenOn = false;
        activityContext = activity;
        mainContext = activity;
        notificationPrefixes = new HashMap<>();
        notificationPrefixes.put("Level_Clear", "level_clear_");
        notificationPrefixes.put("ri_ad_impression", "ad_impression_");

        // Provider implementations come from ModuleInstanceProvider; later code calls them without
        // null checks.
        adsProvider = ModuleInstanceProvider.getAds();
        dynamicConfigProvider = ModuleInstanceProvider.getDynamicConfig();
        iapProvider = ModuleInstanceProvider.getIap();
        installReferrerProvider = ModuleInstanceProvider.getInstallReferrerProvider();
        platformInfoProvider = ModuleInstanceProvider.getPlatformInfoProvider();
        firebaseSdk = ModuleInstanceProvider.getFirebaseSdk();
        appsFlyerSdk = ModuleInstanceProvider.getAppsFlyerSdk();


        // A pending background fetch from an earlier run is cancelled; fetchServerFeedback may
        // enqueue a new one if the live request fails.
        ServerResponseFetchWorkerTask.cancelFetch((Context) activityContext);
        RIAnalyticsMigrationUploadWorker.schedule((Context) activityContext);
        Utility.resetRiUuid();
        ConsentDialogue.reset();
        GDPR.reset();

        markForeground();
        InitTracker.reset();
        RIAnalyticsAgent.init();
        EventLogger.start();
        EventLogger.log("RI_onCreate");
        PushMessageManager.setExitListener(null);

        PushMessageManager.setListener(null);

        AppsFlyerManager.reset();
        crashSaviourListener = null;
        localizedTextProvider = null;
        consentListener = null;
        anrListener = null;
        anrInterceptListener = null;
        lifeCycleListeners = null;
        secondaryListeners = null;
        permissionListener = null;

        // Currency codes mapped to the display symbols listed below.
        currencySymbols = new DictionaryKeyValueTyped<>();
        currencySymbols.put("USD", "$");
        currencySymbols.put("INR", "₹");
        currencySymbols.put("GBP", "£");
        currencySymbols.put("EUR", "€");
        currencySymbols.put("IDR", "Rp");
        currencySymbols.put("BRL", "R$");
        try {
            if (backgroundExecutor != null) backgroundExecutor.shutdownNow();
            // Single thread, so queued notification tasks run one at a time in submission order.
            backgroundExecutor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (remoteConfigExecutor != null) remoteConfigExecutor.shutdownNow();
            remoteConfigExecutor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Loads the AsyncTask class on this thread; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        }
        // release any previous states

        try {
            iapProvider.shutdown();
        } catch (Exception e) {
        }

        try {
            dynamicConfigProvider.initialize();
        } catch (Exception e) {
        }

        try {
            AnalyticsManager.reset();
        } catch (Exception e) {
        }

        try {
            AdManager.reset();
        } catch (Exception e) {
        }
        // Needs activityContext to be an Activity, set a few lines above.
        registerHdmiReceiver();

        mainHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConsentDialogue.preload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks for permanent music-stream focus, only when the config enables it and the activity
     * implements the focus-change listener. The request result code goes to the listener when one
     * is given.
     */
    public static void requestAudioFocus2(AudioFocusListener listener) {
        try {
            if (AppInitializeConfig.getInstance().requestAudioFocus) {
                if (activityContext instanceof AudioManager.OnAudioFocusChangeListener) {
                    // Request audio focus so that our audio can be heard
                    AudioManager am = (AudioManager) ((Activity) activityContext).getSystemService(
                            Context.AUDIO_SERVICE);

                    int grant = am.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) activityContext,
                            // Use the music stream.
                            AudioManager.STREAM_MUSIC,
                            // Request permanent focus.
                            AudioManager.AUDIOFOCUS_GAIN);

                    System.out.println("<<AUDIO>> EXT " + grant);
                    if (listener != null) {
                        listener.onAudioFocusResult(grant);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets exited before the early return, so it holds even when no listeners are registered.
     * Listeners get onExit and the list is then emptied.
     */
    public static void onExit2(Object e) {
        performanceObserver = null;
        RIAnalyticsAgent.release();
        RIAnalyticsAgentRoomDBClient.release();
        EventLogger.log("RI_onExit");
        AdManager.onExit();
        Debug.log("ExtensionManager#onExit()");
        ExtensionManager.exited = true;
        if (ExtensionManager.lifeCycleListeners == null || ExtensionManager.lifeCycleListeners.size() == 0)
            return;
        try {
            for (int i = 0; i < ExtensionManager.lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) ExtensionManager.lifeCycleListeners.get(i)).onExit(e);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        ExtensionManager.lifeCycleListeners.clear();
    }

    public static void initOnThread() {
        initModules();
    }

    public static void notifyFocusChanged(final boolean hasFocus, final String activityName, final String location) {

        handleFocusChanged(hasFocus, activityName, location, null);
    }

    public static boolean isRemoteConfigPaused() {
        return remoteConfigPaused;
    }

    /**
     * Logs the focus change to analytics and both agents, flushes the agent when focus is lost,
     * tells listeners, and pauses or resumes the response update thread to match.
     */
    public static void handleFocusChanged(final boolean hasFocus, final String activityName, final String location, HashMap extraParams) {
        //Extension Listeners
        if (platformInfoProvider != null && !hasFocus) {
            platformInfoProvider.onFocusLost();
        }

        Debug.log("ExtensionManager#FocusChanged(" + hasFocus + ") Activity : " + activityName);

        try {
            Debug.log("ExtensionManager#onFocusChanged(" + hasFocus + ")");
            // Analytics Listeners
            DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
            params.put("hasFocus", hasFocus);
            AnalyticsManager.logEventNow("onWindowFocusChanged", params, false, true);

            HashMap<String, String> extra = new HashMap<String, String>();
            extra.put("hasFocus", "" + hasFocus);
            extra.put("currentActivity", "" + activityName);
            extra.put("session_num", "" + launchCount);
            // dayNum may still be null here.
            extra.put("day_num", dayNum);

            if (extraParams != null && !extraParams.isEmpty()) {
                extra.putAll(extraParams);
            }

            RIAnalyticsAgent.logEvent("onWindowFocusChangedSynchronous", extra, null);
            RIAnalyticsAgentRoomDBClient.logEvent("onWindowFocusChangedSynchronous", extra, null, true);

            // Events are flushed when focus is lost, since the app may be stopped next.
            if (!hasFocus) {
                RIAnalyticsAgent.flush();
            }
            RIAnalyticsAgentRoomDBClient.onFocusChanged(hasFocus);

            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onFocusChanged(hasFocus, location);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (hasFocus) {
            if (responseUpdateThread != null) {
                responseUpdateThread.resumeThread();
            }
        } else {
            if (responseUpdateThread != null) {
                responseUpdateThread.pause();
            }
        }

        if (performanceObserver != null) {
            performanceObserver.setActivityName(activityName);
        }

    }

    public static Runnable getScreenOffRunnable() {
        return createClearFlagRunnable();
    }

    public static void markForeground() {
        lastStopTimeMillis = 0L;
        isInForeground = true;
        if (performanceObserver != null) {
            performanceObserver.resume();
        }
    }

    /**
     * Returns its argument so the setter can be used inline.
     */
    public static PerformanceObserver setPerformanceObserver(PerformanceObserver performanceObserver2) {
        performanceObserver = performanceObserver2;
        return performanceObserver2;
    }

    // Remembers when the app was stopped; read again in onStart
    public static void markBackground() {
        lastStopTimeMillis = System.currentTimeMillis();
        isInForeground = false;
        if (performanceObserver != null) {
            performanceObserver.pause();
        }
    }

    public static void requestAudioFocusSafe(AudioFocusListener listener) {
        requestAudioFocus2(listener);
    }

    /**
     * Queued on the single-thread background executor, like the launch intent handling in
     * initOnConsent, so pending notification prefs are processed before the click is logged.
     */
    public static void onNotificationClicked(final Intent data) {
        try {
            backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    processPendingNotifications();
                    handleLaunchIntent(data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BackEndManagerResponseUpdateThread getResponseUpdateThread() {
        return responseUpdateThread;
    }

    public static void onPause2(Object controller) {
        Debug.log("ExtensionManager#onPause()");
        Locale.setDefault(Locale.ENGLISH);
        EventLogger.log("RI_onPause");
        RIAnalyticsAgent.onPause();
        CloudSyncManager.uploadOnPause();
        // CloudSyncManager.uploadOnPause runs even when no listeners are registered; game-time
        // tracking and listener calls do not.
        if (ExtensionManager.lifeCycleListeners == null || ExtensionManager.lifeCycleListeners.size() == 0)
            return;

        if (AppInitializeConfig.getInstance().trackGameTimeSpent) {
            Thread ti = new Thread(new Runnable() {
                @Override
                public void run() {
                    Utility.updateGameTimeSpent();
                }
            });
            ti.start();
        }
        try {
            for (int i = 0; i < ExtensionManager.lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) ExtensionManager.lifeCycleListeners.get(i)).onPause(controller);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static BackEndManagerResponseUpdateThread setResponseUpdateThread(final BackEndManagerResponseUpdateThread backEndManagerResponseUpdateThread) {
        responseUpdateThread = backEndManagerResponseUpdateThread;
        return responseUpdateThread;
    }

    /**
     * Only request code 5 reaches permissionListener, once: it is cleared after the call. Each
     * permission is then logged as granted or denied, and an empty grantResults array counts every
     * permission as denied.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (permissionListener != null && requestCode == 5) {
            System.out.println("<<Permission>> onRequestPermissionResult.." + requestCode + "-" + permissions + "-" + grantResults);
            permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            permissionListener = null;
        }
        try {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults.length == 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsManager.logPermissionDenied(permissions[i]);
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsManager.logPermissionGranted(permissions[i]);
                }
            }
        } catch (Exception e) {}
    }

    public static void processPendingNotifications() {
        processPendingNotificationPrefs();
    }

    /**
     * Restores activityContext to mainContext, the activity stored by init or initEarly.
     */
    public static void onResume2(Object controller) {
        sessionStartTime = System.currentTimeMillis();
        Debug.log("ExtensionManager#onResume()");
        EventLogger.log("RI_onResume");
        Locale.setDefault(Locale.ENGLISH);
        markForeground();
        activityContext = mainContext;
        if (ExtensionManager.lifeCycleListeners == null || ExtensionManager.lifeCycleListeners.size() == 0)
            return;

        try {
            for (int i = 0; i < ExtensionManager.lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) ExtensionManager.lifeCycleListeners.get(i)).onResume(controller);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void handleLaunchIntent(Intent data) {
        logNotificationClick(data);
    }

    public static void onStart2() {
        EventLogger.log("RI_onStart");
        Debug.log("ExtensionManager#onStart()");
        Locale.setDefault(Locale.ENGLISH);
        // The stop time is passed on before markForeground sets it to 0; reversing these calls
        // would always pass 0.
        AppInitializeConfig.getInstance().onStart(lastStopTimeMillis);
        markForeground();

        if (ExtensionManager.lifeCycleListeners == null || ExtensionManager.lifeCycleListeners.size() == 0)
            return;

        try {
            for (int i = 0; i < ExtensionManager.lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) ExtensionManager.lifeCycleListeners.get(i)).onStart();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public static void onStop2() {
        EventLogger.log("RI_onStop");
        markBackground();
        Debug.log("ExtensionManager#onStop()");
        if (ExtensionManager.lifeCycleListeners == null || ExtensionManager.lifeCycleListeners.size() == 0)
            return;
        try {
            for (int i = 0; i < ExtensionManager.lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onStop();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean setKeepScreenOn(boolean keepOn) {
        keepScreenOn = keepOn;
        return keepOn;
    }

    /**
     * Calls from the main thread or a GL thread are moved to a new thread; other threads request
     * focus directly.
     */
    public static void requestAudioFocusOnThread(final AudioFocusListener listener) {
        if (Utility.isMainThread() || (Thread.currentThread().getName().toLowerCase().contains("glthread"))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestAudioFocusSafe(listener);
                }
            }).start();
        } else {
            requestAudioFocus2(listener);
        }
    }

    public static Runnable getHideRunnable() {
        return hideRunnable;
    }

    /**
     * Reads a snapshot of the extension prefs and logs one ri_notificationReceived event per
     * stored notification entry, then removes those keys through Storage.
     */
    public static void processPendingNotificationPrefs() {
        HashSet<String> toRemove;
        HashMap<String, Object> modifyNot;
        try {
            toRemove = new HashSet<>();
            SharedPreferences settings = Utility.getExtensionPrefs();
            Map<String, ?> allEntries = settings.getAll();
            modifyNot = new HashMap<>();
            modifyNot.putAll(allEntries);
        } catch (Exception e) {
            return;
        }

        // Report the received notifications; a malformed entry ends the pass before anything is removed
        try {
            for (Map.Entry<String, Object> entry : modifyNot.entrySet()) {
                if (entry == null || entry.getKey() == null) {
                    continue;
                }
                String key = entry.getKey();

                if (key.startsWith("alarm_notification_received_")) {
                    toRemove.add(key);
                    // "|"-separated delay, title, content and an optional payload, e.g.
                    // "30|Hi|Come back" is logged with payload "{}". Too few fields are caught
                    // just below, and the key is still removed.
                    String[] complete_notif = ((String) entry.getValue()).split("\\|");
                    try {
                        DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
                        params.put("delay", complete_notif[0]);
                        params.put("title", complete_notif[1]);
                        params.put("content", complete_notif[2]);
                        if (complete_notif.length > 3) {
                            params.put("payload", getPayloadFromParts(complete_notif));
                        } else {
                            params.put("payload", "{}");
                        }

                        AnalyticsManager.logEvent("ri_notificationReceived", params, false);
                    } catch (Exception e) {
                    }
                }

                if (key.startsWith("notification_received_")) {
                    toRemove.add(key);
                    // Underscore-separated delay, title and content; entries with fewer than three
                    // fields are skipped, and the key is still removed.
                    String[] complete_notif = ((String) entry.getValue()).split("_");
                    try {
                        DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
                        params.put("delay", complete_notif[0]);
                        params.put("title", complete_notif[1]);
                        params.put("content", complete_notif[2]);
                        AnalyticsManager.logEvent("ri_notificationReceived", params, false);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            return;
        }

        Iterator<String> iterator = toRemove.iterator();
        while (iterator.hasNext()) {
            try {
                Storage.remove(iterator.next());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Runnable setHideRunnable(Runnable hideRunnable2) {
        hideRunnable = hideRunnable2;
        return hideRunnable2;
    }

    public static void reportException(Exception e) {
        firebaseSdk.recordException(e);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Synchronized, so concurrent refetches run one after another. Polls every 100 ms until ads
     * and the first server response are ready, then requests again and applies the result. Returns
     * false when the request or parsing fails.
     */
    public synchronized static boolean refetchServerResponse(String requestSource) {
        long timeTaken = 0;
        long time1;
        String result;
        long time2;
        try {
            while (!AdManager.initialized || !serverFeedbackReady) {
                // Counts the ms waited for the readiness flags; reported as waitTime.
                timeTaken += 100;
                PlatformService.sleep(100);
            }
            time1 = System.currentTimeMillis();
            result = fetchRefetchResponse(requestSource);
            time2 = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            JSONObject rs = new JSONObject(result);
            rs.put("response_timestamp", System.currentTimeMillis());
            AdManager.parseWaterfall(rs);
            // Ad spots already loaded before the new waterfall; each is passed to showWhenReady
            // after reporting.
            com.taltavik.riextensions.utilities.collections.ArrayList adsToDrop = AdManager.getLoadedSpots();
            // A fresh response makes any queued background fetch unneeded.
            ServerResponseFetchWorkerTask.cancelFetch((Context) activityContext);
            try {
                DictionaryKeyValue<String, Object> reportData = new DictionaryKeyValue<>();
                reportData.put("isInternetConnected", Utility.isNetworkConnected());
                reportData.put("timeInSec", (time2 - time1) / 1000f);
                reportData.put("adsToDrop", joinAdsToDrop(adsToDrop));
                reportData.put("waitTime", timeTaken);
                reportData.put("requestSource", requestSource);
                if (Utility.isNetworkConnected()) {
                    reportData.put("isWiFi", Utility.isWifiConnected());
                }
                if (installTimestamp != null) {
                    reportData.put("install_timestamp", installTimestamp);
                }
                AnalyticsManager.logEvent("ri_serverFeedbackRefetch", reportData, false);
                if (responseUpdateThread != null) {
                    responseUpdateThread.resetOnServerResponse();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < adsToDrop.size(); i++) {
                AdManager.showWhenReady((String) adsToDrop.get(i));
            }

            //  Saving serverResponse in cache
            if (AppInitializeConfig.getInstance().isServerResponseCacheEnabled()) {
                System.out.println("ResponseCache>> Server response cache is enabled");
                saveServerResponseCache(rs.toString());
            }

            try {
                RemoteConfigManager.applyUpdate(rs, RemoteConfigManager.RemoteConfigState.refetched);
            } catch (Exception e) {
                Debug.log("Error in remote config re-fetching");
                e.printStackTrace();
            }

            try {
                // Dynamic IAP config is only processed when none exists yet, so an existing pack
                // is kept.
                if (DynamicConfigManager.iapPackJson == null) {
                    try {
                        DynamicConfigManager.processConfig(rs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (rs.has("isTestDevice") && rs.getBoolean("isTestDevice")) {
                isTestDevice = true;
                ExtensionGDX.client.setTestDevice(isTestDevice);

                RealUserLoadingGUI.onTestDeviceDetected();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores keys lower-cased with the English locale, e.g. "Level_Clear" as "level_clear".
     */
    public static void addKnownKey(String key) {
        if (ExtensionManager.knownKeys == null) {
            ExtensionManager.knownKeys = new HashSet<>();
        }
        String k = key;
        k = k.toLowerCase(Locale.ENGLISH);
        ExtensionManager.knownKeys.add(k);
    }

    /**
     * Same request as the first fetch plus isRequestForRefetch and requestSource, under cache id
     * 101. Returns null on an exception or failure; a failed request also logs its cached reason.
     */
    public static String fetchRefetchResponse(String requestSource) {
        String response;
        try {
            DictionaryKeyValue params = Utility.buildPostParams(true);
            params.put("isRequestForRefetch", "true");
            params.put("requestSource", requestSource);
            String query = Utility.buildQueryString(params);
            response = Utility.requestServerAndCache(
                    "https://backend.example/BackendManager/BackendManager.php",
                    query, "POST", 101);
        } catch (Exception e) {
            return null;
        }
        if (response == null) {
            try {
                DictionaryKeyValue<String, Object> reportData = new DictionaryKeyValue<>();
                DictionaryKeyValue cache = Utility.getServerResponseCache();
                if (cache != null && cache.hasKey(101)) {
                    reportData.put("reason", cache.get(101));
                }
                reportData.put("isInternetConnected", Utility.isNetworkConnected());
                reportData.put("requestSource", requestSource);
                if (installTimestamp != null) {
                    reportData.put("install_timestamp", installTimestamp);
                }
                AnalyticsManager.logEvent("ri_serverFeedbackRefetchFailed", reportData, false);
            } catch (Exception ignored) {}
            return null;
        }
        return response;
    }

    /**
     * Walks the app's data directory, the parent of filesDir. The counters are reset first because
     * computeDirectorySize only assigns them when it finds a match.
     */
    public static void analyseStorage(Context c) {
        long t = System.currentTimeMillis();
        fileSizes = new DictionaryKeyValueTyped<String, Long>();
        dynamicIapSize = 0L;
        filesSize = 0L;
        sharedPrefsSize = 0L;
        cacheSizeBytes = 0L;
        long ans = computeDirectorySize(c.getFilesDir().getParentFile());
        long t1 = System.currentTimeMillis();
        Log.d("storageAnalyserResult", "App uses " + ans + " total bytes Calculated in " + (t1 - t) + " MS");

        DictionaryKeyValue<String, Object> infoData = new DictionaryKeyValue<>();
        infoData.put("totalSizeMB", formatMb(ans));
        addSharedPrefsSizes(infoData, fileSizes);
        addStorageSizes(infoData, fileSizes);
        infoData.put("dynamiciap", formatMb(dynamicIapSize));
        Log.d("storageAnalyserResult", infoData.toString());
        AnalyticsManager.logEvent("ri_app_storage_info", infoData, false);
    }

    /**
     * Registers for the HDMI_PLUGGED broadcast on the activity.
     */
    public static void registerHdmiReceiver() {
        hdmiListener = new HdmiListener();
        IntentFilter intentFilter = new IntentFilter("android.intent.action.HDMI_PLUGGED");
        ((Activity) activityContext).registerReceiver(hdmiListener, intentFilter);
    }

    /**
     * Returns the total bytes under rootFile by recursion. Also records directories whose path
     * ends in shared_prefs, app_dynamiciap or files (a later match overwrites an earlier one) and
     * files whose names match the listed patterns.
     */
    public static long computeDirectorySize(File rootFile) {
        long totalSize = 0L;
        String folderName;
        for (File f : rootFile.listFiles()) {
            String path = f.getPath();
            if (f.isDirectory()) {
                long size = computeDirectorySize(f);
                totalSize += size;
                if (path.endsWith("/shared_prefs")) {
                    sharedPrefsSize = size;
                }
                if (path.endsWith("/app_dynamiciap")) {
                    dynamicIapSize = size;
                }
                if (path.endsWith("/files")) {
                    filesSize = size;
                }
                if (path.endsWith("/assets_bundles") || path.endsWith("/assets_bundles_extracted")) {
                    fileSizes.put(f.getName(), size);
                }

            } else {
                totalSize += f.length();
                folderName = f.getName();
                // Each branch stores the name and length; a name matching several patterns is
                // stored once.
                if (folderName.contains("com.taltavik")) {
                    fileSizes.put(folderName, f.length());
                } else if (folderName.contains("_remote_config_")) {
                    fileSizes.put(folderName, f.length());
                } else if (folderName.contains("_ri_remote_config_")) {
                    fileSizes.put(folderName, f.length());
                } else if (folderName.contains("analyticsReport_cached")) {
                    fileSizes.put(folderName, f.length());
                }

            }
        }

        if (rootFile.isDirectory()) {
            if (Debug.debugMode)
                Log.d("storageAnalyser", rootFile.getAbsolutePath() + " uses " + totalSize + " bytes");
        }
        return totalSize;
    }

    /**
     * Saves the response and the current app version name together; fetchServerFeedback and
     * initModules only use the cached response when the version name matches.
     */
    public static void saveServerResponseCache(String result) {
        if (AppInitializeConfig.getInstance().isServerResponseCacheEnabled()) {
            Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "ServerResponse", result);
            Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", Utility.getAppVersionName());
        }
    }

    /**
     * Bytes to MB with three decimals, e.g. 1572864 gives "1.500". A value that rounds to "0.000"
     * becomes "0".
     */
    public static String formatMb(long sizeBytes) {
        DecimalFormat df = new DecimalFormat("#0.000");
        String ans = df.format(sizeBytes / (1024f * 1024f));
        if (ans.equals("0.000")) ans = "0";
        return ans;
    }

    /**
     * Both the ANR listener and the one-shot block listener are set to the same object.
     */
    public static void setAnrListener(ANRWatchDogListener l) {
        anrListener = l;
        anrInterceptListener = l;
    }

    public static void computeRetentionDay() {
        // A missing install_timestamp defaults to now, giving day 0. Whole days are counted, so 36
        // hours after install gives 1.
        long installTime = Long.parseLong(
                Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "install_timestamp", "" + System.currentTimeMillis()));
        long diff = System.currentTimeMillis() - installTime;
        retentionDay = (int) (diff / (1000L * 60 * 60 * 24));
    }

    public static void setConsentListener(ConsentListener consentListener) {
        ExtensionManager.consentListener = consentListener;
    }

    // Blocks touch input on the activity window until released or the configured delay passes
    public static void keepScreenOnTemporarily() {
        // Does nothing unless the config enables touch blocking. A duration of 0 or less leaves
        // the window untouchable until releaseScreenHold runs.
        if (!AppInitializeConfig.getInstance().isTouchBlockEnabled()) return;
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the UI thread because window flags are changed here.
                    setKeepScreenOn(true);
                    ((Activity) activityContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    long sleepTime = AppInitializeConfig.getInstance().getTouchBlockDuration();
                    if (sleepTime > 0) {
                        if (getHideRunnable() == null) {
                            setHideRunnable(getScreenOffRunnable());
                        }
                        getMainHandler().postDelayed(getHideRunnable(), sleepTime);
                    }
                } catch (Exception e) {}
            }
        });
    }

    public static void setCountry(String countryCode) {
        // Null or empty codes are ignored, so the current country stays.
        if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
            country = countryCode;
            Storage.save("country", countryCode);
        }
    }

    public static void releaseScreenHold() {
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clears the flag and cancels any pending timed release, so a later timer
                    // cannot fire.
                    setKeepScreenOn(false);
                    ((Activity) activityContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if (getHideRunnable() != null) {
                        getMainHandler().removeCallbacks(getHideRunnable());
                    }
                } catch (Exception e) {}
            }
        });
    }

    public static void detectFireTv() {
        // matches needs the whole model string to be "AFTN"; otherwise the package manager is
        // asked for the fire_tv system feature.
        isFireTv = Build.MODEL.matches("AFTN") || ((Context) activityContext).getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    public static boolean isKeyAllowed(String key) {
        // Any valid UUID passes without being in knownKeys.
        if (Utility.isValidUuid(key)) return true;
        if (knownKeys == null) {
            return false;
        }
        String k = key.toLowerCase(Locale.ENGLISH);
        return ExtensionManager.knownKeys.contains(k);
    }

    public static void setInstallSource(String installSource2) {
        installSource = installSource2;
    }

    public static String getInstallReferrer() {
        return installReferrer;
    }

    /**
     * Copies every non-null extra as a string into a new intentExtras, which is emptied when there
     * is no intent or no extras.
     */
    public static void setLaunchIntent(Intent data) {
        launchIntent = data;
        intentExtras = new DictionaryKeyValue();
        if (data != null && data.getExtras() != null) {
            for (String key : data.getExtras().keySet()) {
                Object value = data.getExtras().get(key);
                if (value != null) intentExtras.put(key, value.toString());
            }
        }
    }

    /**
     * Comma-joins the spot names, e.g. ["a","b"] gives "a,b"; an empty list gives "".
     */
    public static String joinAdsToDrop(com.taltavik.riextensions.utilities.collections.ArrayList list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append((String) list.get(i));
            if (i < list.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Each call also logs the id to analytics.
     */
    public static void setNotificationId(String s) {
        notificationId = s;
        DictionaryKeyValue<String, Object> notif = new DictionaryKeyValue<>();
        notif.put("notification_id", notificationId);
        AnalyticsManager.logEvent("firebase_notification_id_initialized", notif, false);
    }
}
