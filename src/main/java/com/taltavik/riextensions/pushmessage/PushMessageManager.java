/*
 * Pulls the notification and dialog out of the server feedback that ExtensionManager fills in, and
 * runs the notification's actions. It also manages the Firebase push token.
 * startNotificationThread runs fetchNotificationFromServer on its own thread, which waits for the
 * feedback. A valid notification then goes through onNewNotification. That method compares it with
 * the stored payload by signature, and processNotification gates it on expiry and remaining launch
 * count before doActions2 dispatches each action by its "type". Shared state is static: the
 * listeners, the worker thread and the stored "notification" payload, which persists across calls
 * so launch counts carry over.
 */
package com.taltavik.riextensions.pushmessage;

import com.taltavik.riextensions.analytics.AnalyticsManager;

import android.app.Activity;
import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.interfaces.TaskCompletionCallback;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {
    /**
     * Receives notifications through notifyListener; while it is null, notifyListener skips the
     * call.
     */
    public static PushMessageListener listener;
    /**
     * When set, an "exit" action calls it instead of finishing the current activity.
     */
    public static PushMessageExitListener exitListener;
    /**
     * Kept so that a second start can interrupt a fetch that is still running before a new thread
     * replaces it.
     */
    public static Thread notificationThread;

    /**
     * Starts a thread that processes the notification and dialog of the server feedback
     */
    public static void startNotificationThread() {
        try{
            // Interrupting only asks the old thread to stop, and the new thread starts in either
            // case.
            if(notificationThread != null && notificationThread.isAlive())
                notificationThread.interrupt();
        }catch (Exception e){
            e.printStackTrace();
        }

        notificationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchNotificationFromServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        notificationThread.start();
    }

    /**
     * Remove the message from local preferences
     */
    public static void showMessage(String messageKey){
        try{
            // Despite its name, this removes the stored payload under the key; expired and
            // replaced notifications are discarded this way.
            Utility.removeExtensionPref(messageKey);
        }catch (Exception e){e.printStackTrace();}
    }

    public static void connectToFcm() {
        try{
            Debug.log("Connecting to FCM");
            // Registration touches Firebase classes, so a build without them fails with
            // NoClassDefFoundError, which is caught here to let startup continue.
            registerFirebaseToken();
        }catch (NoClassDefFoundError e){
            Debug.log("Firebase is not implemented for this project");
            e.printStackTrace();
        }
    }

    public static void logMessage(String message){
        Debug.log("PushMessageManager >>> "+message);
    }


    public static void doAction2(final JSONObject action, boolean isPromoNotification) {
        logMessage("doAction("+action+")");

        // A missing or non-string "type" leaves this value, so the action falls through to the
        // unknown-type branch and is only logged.
        String actionType = "Unknown";

        try {
            actionType = action.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean isUiThread = false;
        try {
            if(action.has("thread")){
                // Only the exact value "ui" selects the UI thread; any other or missing value runs
                // the action on the calling thread.
                isUiThread = (action.getString("thread").equals("ui"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(actionType.equals("dialogbox")){
            try {
                DialogboxManager.showDialog(action.getJSONObject("dialogbox"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        else if(actionType.equals("url")){

            // startUrl checks the thread it runs on, so "thread":"ui" opens the URL, while running
            // inline from the notification thread sends a POST to it instead.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        startUrl(action.getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            if(isUiThread){
                Utility.runOnUiThread2(r);
            }
            else
                r.run();
        }

        else if(actionType.equals("exit")){
            logMessage("inside exit");
            // A registered exit listener takes over completely, and the activity is left open.
            if(PushMessageManager.exitListener != null) {
                logMessage("ExitListener NOT NULL");
                PushMessageManager.exitListener.onExit();
            }else {
                // finish() is posted to the UI thread; the cast assumes activityContext is an
                // Activity, and any failure is only printed.
                Utility.runOnUiThread2(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logMessage("ExitListener NULL");
                            ((Activity)ExtensionManager.activityContext).finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        else if (actionType.equals("promo_anim")){
            // Promo animations are registered only for promo notifications; otherwise the action
            // is silently ignored.
            if(isPromoNotification)
                try{ PromoAnimationManager.registerPromoAction(action); }catch (Exception e){ e.printStackTrace(); }
        }

        else{
            logMessage("Unknown action type : "+actionType);
        }


    }


    public static void doActions2(JSONArray actions, boolean isPromoNotification) {
        logMessage("doActions("+actions+")");

        // Each action is handled on its own, so a malformed entry is skipped without stopping the
        // rest.
        for(int i=0; i < actions.length(); i++){
            try {
                JSONObject action = actions.getJSONObject(i);
                doAction2(action,isPromoNotification);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public static String getStoredNotification(){
        return Utility.getStringPref("notification",null);
    }

    /**
     * Returns the literal string "null", not a null reference, when there is no payload, the JSON
     * does not parse, or "signature" is missing; with a null argument it reads the stored
     * notification instead.
     */
    public static String getSignature(String notificationPayloadJSON){
        try{
            JSONObject notificationPayload;
            if(notificationPayloadJSON == null){
                String notif = getStoredNotification();

                if(notif == null) return "null";

                notificationPayload = new JSONObject(notif);
            }else{
                notificationPayload = new JSONObject(notificationPayloadJSON);
            }
            return notificationPayload.getString("signature");
        }catch (Exception e){
            e.printStackTrace();
        }

        return "null";
    }

    public static void fetchNotificationFromServer() {

        // Each pass sleeps one second and decrements the counter by one, so the wait ends when
        // feedback arrives or after 30000 passes.
        long timeout = 30000;

        //Wait for the server feedback
        while (ExtensionManager.serverFeedback == null && timeout > 0){
            timeout--;
            Utility.sleepMillis(1000);
        }


        // The module is marked started only after the wait, so the tracker does not include the
        // waiting time.
        InitTracker.onModuleStart("getNotifFromServer");

        if(ExtensionManager.serverFeedback == null){
            logMessage("Failed to get ad orders from server");
        }

        JSONObject serverFeedback = ExtensionManager.serverFeedback;

        // The notification and the dialog each sit in their own try block, so a failure in one
        // does not skip the other.
        if(serverFeedback != null){

            JSONObject notification = null;
            boolean hasNotification = false;
            try {
                if(serverFeedback.has("notification")){
                    try {
                        notification = ExtensionManager.serverFeedback.getJSONObject("notification");
                        // This flag becomes isPromoNotification, so any notification read from the
                        // server feedback counts as a promo notification.
                        hasNotification = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // isValidNotification returns false for null, so feedback without a usable
                // "notification" object is skipped here.
                if(isValidNotification(notification)){
                    logMessage("Received notification via SERVER");
                    onNewNotification(notification, hasNotification);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {

                JSONObject dialog = null;
                if(ExtensionManager.serverFeedback.has("dialog"))
                 dialog = ExtensionManager.serverFeedback.getJSONObject("dialog");

                if(isValidNotification(dialog)){
                    logMessage("Has Dialog to process");
                    DialogboxManager.processDialogs(dialog);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Runs even when no feedback arrived; only this step decides whether the tracker records
        // success or failure.
        try {
            PromoAnimationManager.initialize();
            InitTracker.onModuleComplete("getNotifFromServer", InitTracker.status.success);
        }catch (Exception e){
            InitTracker.onModuleComplete("getNotifFromServer", InitTracker.status.failed);
            e.printStackTrace();
        }
    }



    public static void registerFirebaseToken() {
        ExtensionManager.firebaseSdk.getToken(new TaskCompletionCallback() {
            @Override
            public void onSuccess(final String ...data) {
                // The token is taken as the first callback value and set as the notification id
                // right away, on the callback's own thread.
                final String token = data[0];
                ExtensionManager.setNotificationId(token);
                // Saving the token and forwarding it run on a separate thread, so the callback
                // returns at once.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Storage.save("last_fetched_firebase_token", token);

                        Debug.log("Token Obtained");

                        try {
                            // The token is sent to appsFlyerSdk only when the app-initialize
                            // config enables it; errors there are printed and dropped.
                            if (AppInitializeConfig.getInstance().sendTokenToAppsFlyer)
                                ExtensionManager.appsFlyerSdk.sendPushToken((Context) ExtensionManager.activityContext, token);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                t.start();
            }

            @Override
            public void onFailure(String ...data) {

            }
        });
    }


    /**
     * Decrement the launch count when requested
     * @return a boolean indicating, if the launch count (before consumption) has exceeded.
     * @param requestForConsumption indicates, if we should decrement the launch count now.
     *                              Keep it false, if you just want to verify the status,
     *                              without consuming.
     */
    public static boolean checkLaunchCount(JSONObject notification,
                                            String messageId,
                                            boolean requestForConsumption){
        try {
            // The count is read as a string and parsed; if it is missing or not a number, the
            // catch path returns true, which treats it as exceeded.
            int launchCount = Integer.parseInt(notification.getString("maximum_launch_count"));

            if(requestForConsumption) {
                // The decremented payload is saved under messageId, so the next check starts from
                // the lower count.
                notification.put("maximum_launch_count", launchCount - 1);
                Utility.saveExtensionString(messageId, notification.toString());
            }

            // The result uses the count before consumption: a stored 1 is saved as 0 and returns
            // false; the next call saves -1 and returns true.
            return launchCount <= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Is notification expired
     * @return a boolean indicating, if the notification has expired.
     * @param showOnExpiry indicates, if we should discard the notification now,
     *                   if it has expired. Keep it false to only verify status.
     */
    public static boolean checkExpired(JSONObject notification, String messageId,
                                        boolean showOnExpiry){
        boolean expired;
        try {
            // The stored value is compared directly with System.currentTimeMillis(), so it must be
            // an epoch time in milliseconds; for example, 1000 is already in the past, so the
            // notification counts as expired.
            long expiryTime = Long.parseLong(notification.getString("expire_on_time"));
            expired = System.currentTimeMillis() > expiryTime;

            if(expired && showOnExpiry){
                showMessage(messageId);
            }
            return expired;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the time is missing or unparsable, the message is discarded and treated as expired
        // regardless of showOnExpiry.
        showMessage(messageId);
        return true;
    }

    public static void notifyListener(final DictionaryKeyValue notification) {
        try {
            if(listener != null)
                listener.onMessageReceived(notification);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void processNotification(JSONObject notification, boolean isPromoNotification) {
        // Both checks run before the test, so each call consumes one launch even when the
        // notification has already expired.
        boolean expired = checkExpired(notification, "notification",true);
        boolean launchExceeded = checkLaunchCount(notification, "notification",true);

        //Valid Notification? Now process it!...
        if(!expired && !launchExceeded){
            try {
                // Notifications without an "actions" array pass the checks but do nothing beyond
                // consuming a launch.
                JSONArray actions = notification.getJSONArray("actions");
            doActions2(actions,isPromoNotification);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void onNewNotification(JSONObject notification, boolean isPromoNotification) {
        logMessage("receivedNewNotification("+notification+")");

        try {
            boolean isAppInForeground = ExtensionManager.isInForeground;
            logMessage("isAppInForeground : "+ isAppInForeground);

            JSONObject oldNotificationPayload = null;
            //Check if the payload already exists in shared preferences
            try {
                // The stored copy carries the launch count consumed by earlier runs, so it takes
                // priority over a fresh copy of the same notification.
                if(Storage.read("notification", null) != null) {
                    JSONObject storedPayload = new JSONObject(Storage.read("notification", null));

                    try {
                        //A different notification replaces the stored one
                        if (!storedPayload.getString("signature").equalsIgnoreCase(notification.getString("signature"))) {
                            showMessage("notification");
                        }
                        //Same notification as the stored one, keep the stored launch count
                        else{
                            // For a repeat of the stored notification, promo animations are
                            // switched off and the stored payload, with its reduced count, is
                            // processed.
                            PromoAnimationManager.enabled = false;
                            oldNotificationPayload = storedPayload;
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                        // If either signature cannot be read, the stored payload is kept rather
                        // than replaced.
                        oldNotificationPayload = storedPayload;
                    }
                }

                // Only a first or replacing notification is saved here; a repeat keeps the stored
                // version untouched.
                if(oldNotificationPayload == null){
                    //Store the new notification
                    Storage.save("notification", notification.toString());
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }

            // A repeat processes the stored payload and anything else the incoming one. The launch
            // count is therefore consumed from the stored count.
            processNotification(oldNotificationPayload != null ? oldNotificationPayload : notification, isPromoNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void setFirebaseEnabled(boolean enabled) {
        try{
            ExtensionManager.firebaseSdk.setEnabled(enabled);
            // Disabling replaces the notification id with "NA" instead of fetching a token;
            // enabling reconnects and fetches a new one.
            if (enabled)
                connectToFcm();
            else
                ExtensionManager.setNotificationId("NA");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setExitListener(PushMessageExitListener exitListeners) {
        exitListener = exitListeners;
    }

    public static void  setListener(PushMessageListener listener){
        PushMessageManager.listener = listener;
    }

    /**
     * Opens the url on the main thread, otherwise sends a POST request to it
     */
    public static void startUrl(String url){
        logMessage("startURL("+url+")");
        // On the main thread the URL is opened through openStoreUrl; on any other thread it
        // receives a POST request with no body parameters.
        if (Utility.isMainThread())
            Utility.openStoreUrl(url);
        else
            Utility.requestServerString(url, null, "POST");
    }

    /**
     * A promo from a notification was seen: reported with the notification's signature and the
     * promo spot (tag, path, name).
     */
    public static void sendImpression(JSONObject notification, String spotTag, String spotPath, String spotName) {
        DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
        // The notification is serialised and parsed again by getSignature, so a payload without
        // "signature" reports the string "null".
        params.put("signature", notification == null ? "null" : getSignature(notification.toString()));
        params.put("spotTag", spotTag);
        params.put("spotPath", spotPath);
        params.put("spotName", spotName);
        AnalyticsManager.logEvent("ri_promo_impression", params, false);
    }

    public static boolean isValidNotification(JSONObject notification){
        if(notification == null) return false;

        // Problems are collected instead of returning early, so one log line lists every missing
        // key.
        String errors = "";

        try {
            if(!notification.has("signature")){
                errors += "signature key is missing.\n";
            }
            // The two keys must appear together, because processNotification uses both the expiry
            // and the launch count.
            if(!notification.has("maximum_launch_count") || !notification.has("expire_on_time")){
                errors += "maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";
            }

            if(!notification.has("notification_type")){
                errors += "notification_type key is missing.\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (errors.length() > 0){
            logMessage("******************************Notification has following problems******************************************* : \n"+errors);
        }

        // Valid only when no problem was recorded. A notification with all four keys passes even
        // if their values are not parsable.
        return errors.equals("");
    }

}
