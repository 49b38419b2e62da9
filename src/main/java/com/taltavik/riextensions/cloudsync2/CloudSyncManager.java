/*
 * Runs one exchange with the sync server for each request, keeping all session state in static
 * fields. Uploads, sign-ins, sign-outs and real-user-data fetches each build a
 * SendPrefsToCloudInfo and reach sendPrefsToCloud, mostly through the single-threaded
 * workerExecutor that init creates. That method uploads through CloudSyncUploader, parses the
 * reply and branches on its status string: download the newer server copy and restart, accept the
 * upload, open a conflict view, or wipe local storage and restart. Pending sign-in and sign-out
 * callbacks wait in signInListener and signOutListener until the reply handling or
 * onSendPrefsFailure completes and clears them. Provider user info, the installation id and
 * sign-out flags persist in the "com.taltavik.non_cloud_prefs" store, with "---" meaning "not
 * set".
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.cloudsync2.facebooklogin.FacebookLogInAPI;
import com.taltavik.riextensions.initializers.ModuleInstanceProvider;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CloudSyncManager {

    /**
     * Created by init as a single-thread executor, so queued sync requests run one at a time in
     * submission order; init must run before anything submits to it.
     */
    public static ExecutorService workerExecutor;

    /**
     * When true, uploadOnPause returns without uploading; init resets it to false.
     */
    public static boolean isUploadPaused;
    public static boolean enabled;
    public static boolean isInitialized;
    /** Cloud sync logs also outside debug builds. */
    public static boolean logsEnabled;
    /**
     * Raw reply of the latest sendPrefsToCloud call: "noInternet" when offline, null when the
     * upload threw. onSendPrefsFailure puts it in its log and failure analytics.
     */
    public static String lastResponse;
    /**
     * The "userPK" value of the latest reply, or null when there was no parsable reply or it
     * lacked that key.
     */
    public static String userPk;

    /**
     * Callback of the sign-in in flight; a reply reaches it only when the request carries user
     * info for the provider being signed in.
     */
    public static SignInListener signInListener;
    /**
     * Non-null while a sign-out is in flight. Both sign-out methods refuse to start another, and
     * reply handling checks it before any sign-in callback.
     */
    public static SignOutListener signOutListener;
    /**
     * Set to "facebook" or "google" by the sign-out methods; completeSignOut treats any value
     * other than "amazon" or "google" as Facebook.
     */
    public static String signOutProvider;

    public static int statusCode = -1;

    public static String amazonCodePairUrl = "https://api.amazon.com/auth/o2/create/codepair";
    public static String amazonTokenUrl = "https://api.amazon.com/auth/o2/token";
    public static String amazonProfileUrl = "https://api.amazon.com/user/profile";

    public static String facebookDeviceLoginUrl = "https://graph.facebook.com/v2.6/device/login";

    public static String facebookDeviceLoginStatusUrl = "https://graph.facebook.com/v2.6/device/login_status";

    public static FacebookLogInAPI facebookLogInApi;
    public static GoogleAmazonLogInAPI googleAmazonLogInApi;
    /**
     * These three are only ever set to null in this class: when the matching provider's sign-in
     * ends, and in init.
     */
    public static LogInAPIListener googleLogInListener;
    public static LogInAPIListener facebookLogInListener;
    public static LogInAPIListener amazonLogInListener;
    public static ExecutorService secondaryExecutor;

    /**
     * True from init until a success, failure or disabled outcome is reported to InitTracker; it
     * guards against reporting a second outcome.
     */
    public static boolean initPending;
    public static int retryCount;

    /**
     * Returns the stored server id when one exists. Otherwise it unzips the downloaded archive to
     * read the install id. Returns null when there is no archive or no id, or when anything
     * throws.
     */
    public static String getUidFromDownloadedFile() {
        // "---" is the default for a missing pref, so any other value is an id already saved by
        // saveInstallationId or the real-user flow.
        String uidFromServer = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "uidFromServer", "---");
        if (!uidFromServer.equals("---")) {
            return uidFromServer;
        }
        try {
            FileHandle file = Gdx.files.local("downloaded_cloud_sync.zip");
            if (file.exists()) {
                File stream = file.file();

                // One-element array used as an out-parameter, because unzipAndGetInstallId returns
                // only a success flag.
                String[] uid = new String[1];
                boolean success = CloudSyncUtils.unzipAndGetInstallId(stream, uid);
                if (success && uid[0] != null) {
                    //clear unzipped files
                    String filePath = ((Context) ExtensionManager.activityContext).getDir("", Context.MODE_PRIVATE).getParentFile().getPath();
                    // The path is the parent of a getDir result, i.e. the app's private data
                    // directory; its shared_prefs_temp folder is deleted once the id has been
                    // read.
                    Gdx.files.getFileHandle(filePath + "/shared_prefs_temp", Files.FileType.Absolute).deleteDirectory();
                    return uid[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            // Errors are caught as well as exceptions, so even a failure of that kind ends in the
            // null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The app restarts by shutting down ExtensionGDX.client on the UI thread, so the client must
     * already exist; sendPrefsToCloud waits for it before calling here.
     */
    public static void restartApp() {
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                CloudSyncUtils.log("RESTARTING APP..", CloudSyncUtils.class);
                ExtensionGDX.client.shutdown();
            }
        });
    }

    /**
     * Saves the reply's "installation_id" under uidFromServer, so getUidFromDownloadedFile later
     * returns it without unzipping. A reply without that key leaves the pref unchanged.
     */
    public static void saveInstallationId(JsonValue json) {
        String installation_id = json.getString("installation_id", null);
        if (installation_id == null)
            return;
        CloudSyncUtils.log("installation_id recieved from server: " + installation_id, CloudSyncManager.class);
        Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "uidFromServer", installation_id);
    }

    /**
     * Reports success only while init is still pending, so syncs made after startup do not report
     * again.
     */
    public static void completeInit() {
        if (initPending) {
            initPending = false;
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.success);
        }
    }

    /**
     * Runs the whole upload and reply handling synchronously on the calling thread. Queued
     * requests reach it on workerExecutor; init calls it directly.
     */
    public static void sendPrefsToCloud(final SendPrefsToCloudInfo sendPrefsToCloudInfo) {
        // Cleared first so the failure paths never report a reply from an earlier call.
        lastResponse = null;
        // Background work queued under "CLOUD_SYNC_WORKER" that has not started yet is cancelled
        // before this upload runs.
        WorkManagerHelper.cancelNonRunningWork("CLOUD_SYNC_WORKER");
        if (!Utility.isNetworkConnected()) {
            // Offline, no upload is tried; the "noInternet" marker reaches the failure log and
            // analytics, e.g. as "response_noInternet" for a failed sign-in.
            lastResponse = "noInternet";
            onSendPrefsFailure(sendPrefsToCloudInfo);
            if (initPending) {
                initPending = false;
                InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.failed);
            }
            return;
        }

        try {
            CloudSyncAnalytics.reportDataQuery(sendPrefsToCloudInfo);
            // If the upload throws, lastResponse stays null, every status check below returns
            // false, and control ends in the final failure branch.
            lastResponse = CloudSyncUploader.performUploadTask(sendPrefsToCloudInfo);
        } catch (Exception e) {
            lastResponse = null;
            e.printStackTrace();
        }

        // parseJson returns null for a null or malformed reply; every status predicate treats null
        // as "no status".
        final JsonValue json = parseJson(lastResponse);
        logResponseData(lastResponse);
        userPk = getUserPk(json);

        // Status values are matched ignoring case, in this order: "latestDataPresentOnServer",
        // "ok", "multipleDevicesDetected", "clearStorage". Any other value, or none, is a failure.
        CloudSyncAnalytics.reportUploadResponseReceived(lastResponse);
        if (isLatestDataPresentOnServer(json)) {
            //latest data present on server, download it!
            if (CloudSyncDownloader.downloadCloudSyncFile(json)) {
                // A positive table id comes only from retrieveRealUserData. This mode takes over
                // the downloaded user's id, clears stored provider info and signs out of both
                // login APIs. It also saves the table id, which makes the next init turn sync off.
                if (sendPrefsToCloudInfo.realUserDataTableId > 0) {
                    // retrieving a real user's data for testing
                    String uidFromDownloadedFile = getUidFromDownloadedFile();
                    // getUidFromDownloadedFile prefers an id already stored under uidFromServer,
                    // so with "abc" stored the new id becomes "tester_abc" without reading the
                    // archive.
                    if (uidFromDownloadedFile != null) {
                        Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "uidFromServer", "tester_" + uidFromDownloadedFile);
                        CloudSyncUtils.log("new installID: tester_" + uidFromDownloadedFile, CloudSyncUtils.class);
                        Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                        Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
                        googleAmazonLogInApi.signOut();
                        Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                        facebookLogInApi.logOut();

                        Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "realUserDataTableID", sendPrefsToCloudInfo.realUserDataTableId + "");
                        if (CloudSyncDownloader.hasDownloadedFile()) {
                            // restart to apply the downloaded data
                            restartApp();
                        }
                    } else {
                        CloudSyncUtils.log("installID NOT Found", CloudSyncUtils.class);
                    }
                    // Returns before the common restore steps, so in this mode installation_id is
                    // not saved and completeInit is not called.
                    return;
                } else if (signOutListener != null) {
                    // A pending sign-out takes precedence over any sign-in; dataFromServer is true
                    // because the server copy was just downloaded.
                    completeSignOut(true, true);
                } else if (sendPrefsToCloudInfo.amazonUserInfo != null && signInListener != null) {
                    // Storing the provider's user info JSON is what makes the matching
                    // get*StorageStr return something other than "---".
                    Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "amazonStorageStr", sendPrefsToCloudInfo.amazonUserInfo.toString());
                    signInListener.onSignInComplete(true, true);
                    signInListener = null;
                    amazonLogInListener = null;
                    CloudSyncAnalytics.reportSignInSuccess("Amazon", true);
                } else if (sendPrefsToCloudInfo.googleUserInfo != null && signInListener != null) {
                    Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "googleStorageStr", sendPrefsToCloudInfo.googleUserInfo.toString());
                    signInListener.onSignInComplete(true, true);
                    signInListener = null;
                    googleLogInListener = null;
                    CloudSyncAnalytics.reportSignInSuccess("Google", true);
                } else if (sendPrefsToCloudInfo.facebookUserInfo != null && signInListener != null) {
                    Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "facebookStorageStr", sendPrefsToCloudInfo.facebookUserInfo.toString());
                    signInListener.onSignInComplete(true, true);
                    signInListener = null;
                    facebookLogInListener = null;
                    CloudSyncAnalytics.reportSignInSuccess("Facebook", true);
                }

                // The current id is kept under uidBeforeCloudRestart before the restart applies
                // the downloaded data.
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", Utility.getRiUuid());
                CloudSyncAnalytics.reportDataRestoredAndRestart();
                saveInstallationId(json);
                completeInit();
                // reportStoredUid may sleep one second in trackRestoring, which delays the restart
                // below.
                reportStoredUid();
                if (CloudSyncDownloader.hasDownloadedFile()) {
                    // restart to apply the downloaded data
                    if (ExtensionGDX.client == null) {
                        // A thread of its own polls every 100 ms until the client is set, so the
                        // caller is not blocked.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //wait for client to be initialized
                                while (ExtensionGDX.client == null) {
                                    // The caller can return while this thread waits for
                                    // ExtensionGDX.client to be set.
                                    Utility.sleepMillis(100);
                                }
                                restartAppWhenReady();
                            }
                        }).start();
                    } else {
                        restartApp();
                    }
                }
            } else {
                // The server reported newer data, but the download failed, so the request is
                // failed.
                onSendPrefsFailure(sendPrefsToCloudInfo);
            }
        } else if (isStatusOk(json)) {
            // The upload was accepted and nothing was restored, so callbacks get dataFromServer
            // false.
            CloudSyncAnalytics.reportDataUploaded();
            if (signOutListener != null) {
                completeSignOut(true, false);
            } else if (sendPrefsToCloudInfo.amazonUserInfo != null && signInListener != null) {
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "amazonStorageStr", sendPrefsToCloudInfo.amazonUserInfo.toString());
                signInListener.onSignInComplete(true, false);
                amazonLogInListener = null;
                CloudSyncAnalytics.reportSignInSuccess("Amazon", false);
            } else if (sendPrefsToCloudInfo.googleUserInfo != null && signInListener != null) {
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "googleStorageStr", sendPrefsToCloudInfo.googleUserInfo.toString());
                signInListener.onSignInComplete(true, false);
                googleLogInListener = null;
                CloudSyncAnalytics.reportSignInSuccess("Google", false);
            } else if (sendPrefsToCloudInfo.facebookUserInfo != null && signInListener != null) {
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "facebookStorageStr", sendPrefsToCloudInfo.facebookUserInfo.toString());
                signInListener.onSignInComplete(true, false);
                facebookLogInListener = null;
                CloudSyncAnalytics.reportSignInSuccess("Facebook", false);
            }

            completeInit();
        } else if (isMultipleDevicesDetected(json)) {
            // A conflict is reported to InitTracker as pending, and initPending stays true. No
            // listener is completed here.
            CloudSyncAnalytics.reportSyncConflict();
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.pending);
            DictionaryKeyValue<String, Object> data = new DictionaryKeyValue<>();
            data.put("json", json);
            data.put("sendPrefsInfo", sendPrefsToCloudInfo);
            // The conflict view with id 13 receives the parsed reply under "json" and this request
            // under "sendPrefsInfo".
            ExtensionGDX.showView(13, data);
        } else if (isClearStorage(json)) {
            // Callbacks get the same dispatch as the download branch with dataFromServer true, but
            // completeInit is not called and local storage is wiped rather than replaced.
            if (signOutListener != null) {
                completeSignOut(true, true);
            } else if (sendPrefsToCloudInfo.amazonUserInfo != null && signInListener != null) {
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "amazonStorageStr", sendPrefsToCloudInfo.amazonUserInfo.toString());
                signInListener.onSignInComplete(true, true);
                amazonLogInListener = null;
                CloudSyncAnalytics.reportSignInSuccess("Amazon", true);
            } else if (sendPrefsToCloudInfo.googleUserInfo != null && signInListener != null) {
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "googleStorageStr", sendPrefsToCloudInfo.googleUserInfo.toString());
                signInListener.onSignInComplete(true, true);
                googleLogInListener = null;
                CloudSyncAnalytics.reportSignInSuccess("Google", true);
            } else if (sendPrefsToCloudInfo.facebookUserInfo != null && signInListener != null) {
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "facebookStorageStr", sendPrefsToCloudInfo.facebookUserInfo.toString());
                signInListener.onSignInComplete(true, true);
                facebookLogInListener = null;
                CloudSyncAnalytics.reportSignInSuccess("Facebook", true);
            }
            Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", Utility.getRiUuid());
            CloudSyncAnalytics.reportClearDataAndRestart();
            saveInstallationId(json);
            // Deleting the storage files and shutting down share one UI-thread runnable, so the
            // deletion always finishes before the shutdown.
            Utility.runOnUiThread2(new Runnable() {
                @Override
                public void run() {
                    CloudSyncUtils.log("DELETING STORAGE.1.", CloudSyncUtils.class);
                    Context context = ((Context) ExtensionManager.activityContext);
                    CloudSyncUtils.deleteStorageFiles(context);
                    CloudSyncUtils.log("RESTARTING APP..", CloudSyncUtils.class);
                    ExtensionGDX.client.shutdown();
                }
            });
        } else {
            // Any other or missing status, including a reply that failed to parse, fails the
            // request.
            onSendPrefsFailure(sendPrefsToCloudInfo);
        }
    }

    /**
     * Reparses the reply with org.json and passes its "log_data" object to
     * AnalyticsManager.logJsonEvents. A reply that fails to parse, or whose log_data is not an
     * object, is caught and only printed.
     */
    public static void logResponseData(String response) {
        try {
            JSONObject res = new JSONObject(response);
            if (res.has("log_data")) {
                JSONObject logData = (JSONObject) res.get("log_data");
                AnalyticsManager.logJsonEvents(logData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the restore with its flag true when analytics is not initialized. Otherwise it
     * reports and then blocks the calling thread for 1000 ms.
     */
    public static void trackRestoring(String uidFromDownloadedFile) {
        if (AnalyticsManager.initialized) {
            CloudSyncAnalytics.reportRestoring(uidFromDownloadedFile, false);
            Utility.sleepMillis(1000);
        } else {
            CloudSyncAnalytics.reportRestoring(uidFromDownloadedFile, true);
        }
    }

    /**
     * Requires signOutListener and signOutProvider, both set by the sign-out methods. The listener
     * is notified before the prefs change. On success the provider's stored info becomes "---" and
     * its "previously signed in" flag becomes "true" for getPreviousSignInProviders.
     */
    public static void completeSignOut(boolean success, boolean dataFromServer) {
        signOutListener.onSignOutComplete(success);
        if (success) {
            if (signOutProvider.equals("amazon")) {
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByAmazon", "true");
                googleAmazonLogInApi.signOut();
                CloudSyncAnalytics.reportSignOutSuccess("Amazon", dataFromServer);
            } else if (signOutProvider.equals("google")) {
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByGoogle", "true");
                googleAmazonLogInApi.signOut();
                CloudSyncAnalytics.reportSignOutSuccess("Google", dataFromServer);
            } else {
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByFB", "true");
                facebookLogInApi.logOut();
                CloudSyncAnalytics.reportSignOutSuccess("Facebook", dataFromServer);
            }
        } else {
            if (signOutProvider.equals("google")) {
                CloudSyncAnalytics.reportSignOutFailed("Google", dataFromServer);
            } else if (signOutProvider.equals("amazon")) {
                CloudSyncAnalytics.reportSignOutFailed("Amazon", dataFromServer);
            } else {
                CloudSyncAnalytics.reportSignOutFailed("Facebook", dataFromServer);
            }
        }
        // Cleared last, which lets the next sign-out request start.
        signOutListener = null;
    }

    /**
     * Does nothing while sync is disabled; otherwise the request queues behind any already on the
     * single worker thread.
     */
    public static void sendPrefsInBackground(final SendPrefsToCloudInfo sendPrefsToCloudInfo) {
        if (!isEnabled()) return;

        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CloudSyncManager.sendPrefs(sendPrefsToCloudInfo);
            }
        });
    }

    /**
     * Called from the waiting thread once ExtensionGDX.client exists.
     */
    public static void restartAppWhenReady() {
        restartApp();
    }

    public static FacebookLogInAPI getFacebookLogInApi() {
        return facebookLogInApi;
    }

    public static void sendPrefs(SendPrefsToCloudInfo sendPrefsToCloudInfo) {
        sendPrefsToCloud(sendPrefsToCloudInfo);
    }

    public static ExecutorService getWorkerExecutor() {
        return workerExecutor;
    }

    public static GoogleAmazonLogInAPI getGoogleAmazonLogInApi() {
        return googleAmazonLogInApi;
    }

    /**
     * Returns false for a null reply or one without "status"; otherwise it compares
     * case-insensitively, so "CLEARSTORAGE" also matches.
     */
    public static boolean isClearStorage(JsonValue json) {
        if (json == null)
            return false;
        if (!json.has("status"))
            return false;

        String status = json.getString("status", "");
        return status.equalsIgnoreCase("clearStorage");
    }

    public static boolean isMultipleDevicesDetected(JsonValue json) {
        if (json == null)
            return false;
        if (!json.has("status"))
            return false;

        String status = json.getString("status", "");
        return status.equalsIgnoreCase("multipleDevicesDetected");
    }

    /**
     * The callback is answered at once with (false, false) while sync is disabled. Otherwise it
     * waits in signInListener until the follow-up sync's reply reaches it.
     */
    public static void signInWithFacebook(final SignInListener callback) {
        if (!isEnabled()) {
            if (callback != null)
                callback.onSignInComplete(false, false);
            return;
        }
        CloudSyncAnalytics.reportSignInClicked("Facebook");
        signInListener = callback;

        CloudSyncUtils.log("FACEBOOK SIGN IN INITIATED", CloudSyncManager.class);
        LogInAPIListener logInListener = new LogInAPIListener() {
            @Override
            public void onFacebookLogInResult(final JSONObject res, String errorStr) {
                if (res != null)
                    CloudSyncUtils.log(res.toString(), CloudSyncManager.class);
                // buildUserInfo receives the raw result, which may be null; a null user info
                // counts as a failed login.
                final JSONObject userInfo = CloudSyncManager.getFacebookLogInApi().buildUserInfo(res);
                if (userInfo != null) {
                    // The sign-in sync is queued on the worker executor rather than run on the
                    // thread that delivered the login result.
                    CloudSyncManager.getWorkerExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            SendPrefsToCloudInfo sendPrefsToCloudInfo = new SendPrefsToCloudInfo();
                            sendPrefsToCloudInfo.isSignIn = true;
                            sendPrefsToCloudInfo.facebookUserInfo = userInfo;
                            CloudSyncManager.sendPrefs(sendPrefsToCloudInfo);
                        }
                    });
                } else {
                    if (callback != null)
                        callback.onSignInComplete(false, false);
                    facebookLogInListener = null;
                    CloudSyncAnalytics.reportSignInFailed("Facebook", errorStr);
                }
            }

            @Override
            public void onGoogleAmazonLogInResult(String requestToken, String requestSecret, String requestTokenKey) {
                //this is meant for google and amazon, not FB
            }
        };
        // Offline, the provider is never called; the callback gets (false, false) and no failure
        // is reported to analytics.
        if (Utility.isNetworkConnected()) {
            try {
                facebookLogInApi.signIn(logInListener);
            } catch (Exception e) {
                if (callback != null)
                    callback.onSignInComplete(false, false);
                facebookLogInListener = null;
                CloudSyncAnalytics.reportSignInFailed("Facebook", "csm_" + e.toString());
                e.printStackTrace();
            }
        } else {
            if (callback != null)
                callback.onSignInComplete(false, false);
            facebookLogInListener = null;
        }
    }


    /**
     * One sign-out at a time: while one is in flight, this request is dropped and its listener is
     * never called. The queued sync ends in completeSignOut because signOutListener is set.
     */
    public static void signOutFromFacebook(SignOutListener listener) {
        if (CloudSyncManager.signOutListener != null) {
            CloudSyncUtils.log("sign out in process", CloudSyncManager.class);
            return;
        }
        CloudSyncManager.signOutListener = listener;
        signOutProvider = "facebook";
        CloudSyncAnalytics.reportSignOutClicked("Facebook");

        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SendPrefsToCloudInfo sendPrefsToCloudInfo = new SendPrefsToCloudInfo();
                sendPrefsToCloudInfo.isSignOut = true;
                CloudSyncManager.sendPrefs(sendPrefsToCloudInfo);
            }
        });
    }

    /**
     * Nothing is reported when no id can be found.
     */
    public static void reportStoredUid() {
        String uidFromDownloadedFile = getUidFromDownloadedFile();
        if (uidFromDownloadedFile != null) {
            trackRestoring(uidFromDownloadedFile);
        }
    }

    /**
     * Encodes the string as a 400 by 400 QR matrix and renders it to an ARGB bitmap. The bitmap is
     * copied into a new libGDX texture through GLES20, so this must run on a thread with a current
     * GL context.
     */
    public static Texture createQrCodeTexture(String data) {
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix bitmatrix = null;
        try {
            bitmatrix = writer.encode(data, BarcodeFormat.QR_CODE,
                    400, 400);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        int w = bitmatrix.getWidth();
        int h = bitmatrix.getHeight();
        int[] pixelData = new int[w * h];
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {

                // white by default, black for set modules
                int pixel = 0xFFFFFFFF;
                if (bitmatrix.get(j, i)) {
                    pixel = 0xFF000000;
                }
                // Pixels are stored row-major: with w = 400, row 2 column 5 lands at index 2 * 400
                // + 5 = 805.
                pixelData[i * w + j] = pixel;
            }
        }
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.setPixels(pixelData, 0, w, 0, 0, w, h);
        // The texture is first sized to the bitmap. Binding it and calling texImage2D then fills
        // level 0 with the bitmap's pixels, and binding 0 leaves no texture bound.
        Texture texture = new Texture(image.getWidth(), image.getHeight(), Pixmap.Format.RGBA8888);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Once the pixels are in the texture, the bitmap is freed; the returned Texture is not
        // disposed here.
        image.recycle();
        return texture;
    }

    /**
     * Returns null when there is no parsed reply or it has no "userPK" key.
     */
    public static String getUserPk(JsonValue json) {

        if (json == null)
            return null;

        if (!json.has("userPK"))
            return null;

        return json.getString("userPK", "");
    }

    /**
     * "---" means nothing is stored: never signed in through Facebook here, or signed out since.
     */
    public static String getFacebookStorageStr() {
        return Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
    }

    public static String getGoogleStorageStr() {
        return Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
    }

    /**
     * Builds a comma list in the fixed order fb, google, amazon from flags set by completeSignOut.
     * With only the Google and Amazon flags set, the result is "google,amazon"; with none set, it
     * is null.
     */
    public static String getPreviousSignInProviders() {
        String data = null;
        if (Boolean.parseBoolean(Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByFB", "false"))) {
            data = "fb";
        }
        if (Boolean.parseBoolean(Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByGoogle", "false"))) {
            if (data == null)
                data = "google";
            else
                data += ",google";
        }
        if (Boolean.parseBoolean(Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByAmazon", "false"))) {
            if (data == null)
                data = "amazon";
            else
                data += ",amazon";
        }
        return data;
    }

    /**
     * The "0" default parses to 0, meaning real-user mode is off; sendPrefsToCloud stores a
     * positive id.
     */
    public static int getRealUserDataTableId() {
        return Integer.parseInt(Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "realUserDataTableID", "0"));
    }

    /**
     * Same flow as the Facebook sign-in, but without a network check before calling the provider.
     * Both exceptions and Errors from the provider call fail the callback.
     */
    public static void signInWithGoogle(final SignInListener callback) {
        if (!isEnabled()) {
            if (callback != null)
                callback.onSignInComplete(false, false);
            return;
        }
        CloudSyncAnalytics.reportSignInClicked("Google");
        signInListener = callback;
        CloudSyncUtils.log("GOOGLE SIGN IN INITIATED", CloudSyncManager.class);
        LogInAPIListener logInListener = new LogInAPIListener() {
            @Override
            public void onGoogleAmazonLogInResult(String authCode, String redirectUrl, String errStr) {
                // The third argument is only the error text, used as the failure reason when no
                // user info can be built.
                final JSONObject userInfo = CloudSyncManager.getGoogleAmazonLogInApi().buildUserInfo(authCode, redirectUrl);
                if (userInfo != null) {
                    CloudSyncManager.getWorkerExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            SendPrefsToCloudInfo sendPrefsToCloudInfo = new SendPrefsToCloudInfo();
                            sendPrefsToCloudInfo.isSignIn = true;
                            sendPrefsToCloudInfo.googleUserInfo = userInfo;
                            CloudSyncManager.sendPrefs(sendPrefsToCloudInfo);
                        }
                    });
                } else {
                    if (callback != null)
                        callback.onSignInComplete(false, false);
                    CloudSyncAnalytics.reportSignInFailed("Google", errStr);
                    googleLogInListener = null;
                }
            }

            @Override
            public void onFacebookLogInResult(JSONObject res, String errStr) {
                //this is meant for FB, not google or amazon
            }
        };
        try {
            googleAmazonLogInApi.signIn(logInListener);
        } catch (Exception e) {
            if (callback != null) {
                callback.onSignInComplete(false, false);
            }
            CloudSyncAnalytics.reportSignInFailed("Google", "csm_" + e.toString());
            googleLogInListener = null;
            e.printStackTrace();
        } catch (Error e) {
            if (callback != null) {
                callback.onSignInComplete(false, false);
            }
            CloudSyncAnalytics.reportSignInFailed("Google", "csm_" + e.toString());
            googleLogInListener = null;
            // A NoSuchMethodError gets an extra log hint about the build and Proguard rules.
            if (e instanceof NoSuchMethodError) {
                CloudSyncUtils.log("Library not found. Try Signed Build and check Proguard Rules", CloudSyncManager.class);
            }
            e.printStackTrace();
        }
    }

    /**
     * Same as signOutFromFacebook, with the provider recorded as "google".
     */
    public static void signOutFromGoogle(SignOutListener listener) {
        if (CloudSyncManager.signOutListener != null) {
            CloudSyncUtils.log("sign out in process", CloudSyncManager.class);
            return;
        }
        CloudSyncManager.signOutListener = listener;
        signOutProvider = "google";

        CloudSyncAnalytics.reportSignOutClicked("Google");

        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SendPrefsToCloudInfo sendPrefsToCloudInfo = new SendPrefsToCloudInfo();
                sendPrefsToCloudInfo.isSignOut = true;
                CloudSyncManager.sendPrefs(sendPrefsToCloudInfo);
            }
        });
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Same null, missing-key and case-insensitive rules as isClearStorage, matching "ok".
     */
    public static boolean isStatusOk(JsonValue json) {
        if (json == null)
            return false;
        if (!json.has("status"))
            return false;

        String status = json.getString("status", "");
        return status.equalsIgnoreCase("ok");
    }

    /**
     * Same null, missing-key and case-insensitive rules as isClearStorage, matching
     * "latestDataPresentOnServer".
     */
    public static boolean isLatestDataPresentOnServer(JsonValue json) {
        if (json == null)
            return false;
        if (!json.has("status"))
            return false;

        String status = json.getString("status", "");
        return status.equalsIgnoreCase("latestDataPresentOnServer");
    }

    /**
     * Accepts "id" or "id,playground": "42,staging" gives table 42 with playground "staging",
     * while "42" gives 42 with "prod". Null or empty input is ignored, and parsing happens on the
     * worker thread.
     */
    public static void retrieveRealUserData(final String realUserDataTableId) {
        if (realUserDataTableId == null || realUserDataTableId.equals("")) {
            return;
        }
        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CloudSyncUtils.log("retrieveRealUserData: " + realUserDataTableId, CloudSyncManager.class);
                String playground = "prod";
                int realUserTableId = 0;
                try {
                    if (realUserDataTableId.contains(",")) {
                        String values[] = realUserDataTableId.split(",");
                        // Only the first two comma-separated parts are read; a non-numeric id
                        // throws, is printed, and nothing is sent.
                        realUserTableId = Integer.parseInt(values[0]);
                        playground = values[1];
                    } else {
                        realUserTableId = Integer.parseInt(realUserDataTableId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                SendPrefsToCloudInfo sendPrefsToCloudInfo = new SendPrefsToCloudInfo();
                sendPrefsToCloudInfo.realUserDataTableId = realUserTableId;
                sendPrefsToCloudInfo.playground = playground;
                CloudSyncManager.sendPrefs(sendPrefsToCloudInfo);
            }
        });
    }

    /**
     * Each call creates a fresh worker executor and resets the session state. It reads enabled as
     * already set and never sets it true. When enabled, it registers both login APIs and runs the
     * first sync directly, and that sync's reply settles initPending.
     */
    public static void init() {
        workerExecutor = Executors.newSingleThreadExecutor();
        InitTracker.onModuleStart("CloudSyncManager.init");

        initPending = true;
        googleLogInListener = null;
        amazonLogInListener = null;
        secondaryExecutor = null;
        facebookLogInListener = null;
        isUploadPaused = false;
        lastResponse = null;
        signInListener = null;
        signOutListener = null;
        signOutProvider = null;
        userPk = null;

        if (!isEnabled()) {
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.disabled);
            initPending = false;
            CloudSyncUtils.log("CloudSync enabled: false", CloudSyncUtils.class);
            return;
        }
        // A stored real-user table id turns sync off for this session, so later isEnabled checks
        // refuse sync requests. This path returns without reporting an outcome to InitTracker.
        if (getRealUserDataTableId() > 0) {
            enabled = false;
            CloudSyncUtils.log("CloudSync force enabled: false", CloudSyncUtils.class);
            return;
        }
        CloudSyncUtils.log("CloudSync enabled: true", CloudSyncUtils.class);
        AnalyticsManager.logEvent("cloudSyncInit", new DictionaryKeyValue<String, Object>(), false);

        googleAmazonLogInApi = ModuleInstanceProvider.getGoogleAmazonLogInAPI();
        googleAmazonLogInApi.register();

        facebookLogInApi = new FacebookLogInAPI();
        facebookLogInApi.setUpCallbacks();

        CloudSyncUtils.log("(onExtensionInit)", CloudSyncUploader.class);
        sendPrefsToCloud(new SendPrefsToCloudInfo());
    }

    /**
     * Skipped while uploads are paused or sync is disabled; CloudSyncUploader does the upload
     * itself.
     */
    public static void uploadOnPause() {
        if (isUploadPaused) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        CloudSyncUploader.performUploadOnPause();
    }

    /**
     * Uses the same order as the success paths: a pending sign-out first, then the provider whose
     * user info the request carries. Each callback gets (false, false) and is cleared, with the
     * reply text sent as the failure reason prefixed "response_".
     */
    public static void onSendPrefsFailure(SendPrefsToCloudInfo sendPrefsToCloudInfo) {
        CloudSyncUtils.log("onSendPrefsFailure response: " + lastResponse, CloudSyncUtils.class);
        CloudSyncAnalytics.reportUploadFailed(lastResponse);
        if (signOutListener != null) {
            completeSignOut(false, false);
        } else if (sendPrefsToCloudInfo.amazonUserInfo != null && signInListener != null) {
            signInListener.onSignInComplete(false, false);
            signInListener = null;
            amazonLogInListener = null;
            CloudSyncAnalytics.reportSignInFailed("Amazon", "response_" + lastResponse);
        } else if (sendPrefsToCloudInfo.googleUserInfo != null && signInListener != null) {
            signInListener.onSignInComplete(false, false);
            signInListener = null;
            googleLogInListener = null;
            CloudSyncAnalytics.reportSignInFailed("Google", "response_" + lastResponse);
        } else if (sendPrefsToCloudInfo.facebookUserInfo != null && signInListener != null) {
            signInListener.onSignInComplete(false, false);
            signInListener = null;
            facebookLogInListener = null;
            CloudSyncAnalytics.reportSignInFailed("Facebook", "response_" + lastResponse);
        }
        // A failed first sync also closes the pending init as failed.
        if (initPending) {
            initPending = false;
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.failed);
        }
    }

    /**
     * Returns null for null or unparsable text, which the status predicates treat as "no status".
     */
    public static JsonValue parseJson(String responseStr) {
        if (responseStr == null) {
            return null;
        }
        try {
            JsonReader jsonReader = new JsonReader();
            JsonValue json = jsonReader.parse(responseStr);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
