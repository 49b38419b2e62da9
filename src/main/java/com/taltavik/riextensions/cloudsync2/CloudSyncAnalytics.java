/*
 * Builds cloud-sync analytics events and sends them through AnalyticsManager, either at once or
 * deferred until a later call. A deferred event is encoded by saveEventForLater into one string
 * preference in the non-cloud prefs file. sendPendingEventsFromStorage later decodes every stored
 * event, sends each one, and then empties that preference. Some reporters choose the path with a
 * sendAfterRestart flag, while the clear-data and restored-and-restart reports always defer. The
 * static includeUploadResponse flag decides whether upload responses and failure messages are
 * reported.
 */
package com.taltavik.riextensions.cloudsync2;

import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class CloudSyncAnalytics {

    /**
     * When false, reportUploadResponseReceived sends nothing and reportUploadFailed sends its
     * event without the message; as an unset static boolean it starts false.
     */
    public static boolean includeUploadResponse;

    public static void reportUploadFailed(String errorMsg) {
        if (errorMsg == null) errorMsg = "null";
        DictionaryKeyValue extraDetails = new DictionaryKeyValue();
        if (includeUploadResponse) extraDetails.put("uploadResponse", errorMsg);
        AnalyticsManager.logEvent("cloudDataUploadFailed", extraDetails, false);
    }

    public static void reportClearDataAndRestart() {
        // An id absent under uidBeforeCloudRestart reads as "", and saveEventForLater drops empty
        // values, so the stored event then carries only its name.
        String prevUid = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", "");
        DictionaryKeyValue extraDetails = new DictionaryKeyValue();
        extraDetails.put("prev_installation_id", prevUid);
        saveEventForLater("cloudSyncClearDataAndRestart", extraDetails);
    }

    public static void reportSyncConflict() {

        AnalyticsManager.logEvent("cloudSyncConflict", new DictionaryKeyValue(), false);

    }

    public static void reportDataUploaded() {
        AnalyticsManager.logEvent("cloudSyncDataUploaded", new DictionaryKeyValue(), false);
    }

    public static void reportDataUploading(SendPrefsToCloudInfo sendPrefsInfo) {
        DictionaryKeyValue extraDetails = new DictionaryKeyValue();
        // The first non-null user info wins, in the order Amazon, Google, Facebook; only when all
        // three are null does the stored-string fallback below run.
        if (sendPrefsInfo.amazonUserInfo != null) {
            extraDetails.put("platform", "Amazon");
        } else if (sendPrefsInfo.googleUserInfo != null) {
            extraDetails.put("platform", "Google");
        } else if (sendPrefsInfo.facebookUserInfo != null) {
            extraDetails.put("platform", "Facebook");
        } else {
            // "---" is the default for a missing preference. Any other value marks that platform,
            // checked here in the order Facebook, Google, Amazon. If all three are "---", the
            // event is sent with no platform detail.
            String facebookStr = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
            String googleStr = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
            String amazonStr = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");

            if (!facebookStr.equalsIgnoreCase("---")) extraDetails.put("platform", "Facebook");
            else if (!googleStr.equalsIgnoreCase("---")) extraDetails.put("platform", "Google");
            else if (!amazonStr.equalsIgnoreCase("---")) extraDetails.put("platform", "Amazon");
        }

        AnalyticsManager.logEvent("cloudSyncDataUploading", extraDetails, false);

    }

    public static void reportDataRestoredAndRestart() {
        String prevUid = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", "");

        DictionaryKeyValue extraDetails = new DictionaryKeyValue();
        extraDetails.put("prev_installation_id", prevUid);

        saveEventForLater("cloudSyncDataRestoredAndRestart", extraDetails);
    }

    public static void reportRestoring(String newUid, boolean sendAfterRestart) {
        DictionaryKeyValue extraDetails = new DictionaryKeyValue();
        extraDetails.put("next_installation_id", newUid);

        // Deferred events are held in preferences until sendPendingEventsFromStorage runs, instead
        // of being logged now.
        if (sendAfterRestart) saveEventForLater("cloudSyncRestoring", extraDetails);
        else AnalyticsManager.logEvent("cloudSyncRestoring", extraDetails, false);
    }

    public static void reportUploadResponseReceived(String response) {
        // Nothing at all is reported unless includeUploadResponse is set.
        if (!includeUploadResponse) return;

        if (response == null) response = "null";
        DictionaryKeyValue extraDetails = new DictionaryKeyValue();
        extraDetails.put("response", response);
        AnalyticsManager.logEvent("cloudUploadResponseReceived", extraDetails, false);

    }

    public static void reportDataQuery(SendPrefsToCloudInfo sendPrefsInfo) {
        DictionaryKeyValue extraDetails = new DictionaryKeyValue();
        extraDetails.put("info", sendPrefsInfo.describe());
        AnalyticsManager.logEvent("cloudSyncDataQuery", extraDetails, false);
    }

    /**
     * Only delegates, so both names decode, send and clear the same stored queue.
     */
    public static void flushPendingEvents(){
        sendPendingEventsFromStorage();
    }

    public static void sendPendingEventsFromStorage() {
        String eventsEncoded = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", "");
        // An empty queue skips decoding, but the preference is still rewritten as "" below.
        if (eventsEncoded != null && !eventsEncoded.equals("")) {
            // Reverses saveEventForLater's encoding. For example,
            // "analyticEventName_dfgequals_cloudSyncRestoring_xyzparam_next_installation_id_dfgequals_u1"
            // yields the event cloudSyncRestoring with next_installation_id=u1.
            String[] events = eventsEncoded.split("_abcevent_");

            for (int j = 0; j < events.length; j++) {
                String event = events[j];
                DictionaryKeyValue eventData = new DictionaryKeyValue();
                String[] params = event.split("_xyzparam_");
                for (int i = 0; i < params.length; i++) {
                    String[] keyValue = params[i].split("_dfgequals_");
                    eventData.put(keyValue[0], keyValue[1]);
                }
                String eventName = (String) eventData.get("analyticEventName");
                // The name travels inside the params only for storage, so it is taken out before
                // the remaining pairs are sent as the event's details.
                eventData.remove("analyticEventName");

                CloudSyncUtils.log("sent analytic " + eventName + "_" + eventData.toString(), CloudSyncAnalytics.class);
                AnalyticsManager.logEvent(eventName, eventData, false);
            }
        }
        // The queue is cleared after sending, so each stored event is sent once by this method.
        Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", "");

    }

    // Stored as key_dfgequals_value pairs joined by _xyzparam_; separate events are joined by _abcevent_
    public static void saveEventForLater(String event, DictionaryKeyValue extraDetails) {
        // The event name is stored as an ordinary pair under analyticEventName, so an extraDetails
        // key with that same name replaces it.
        DictionaryKeyValue eventData = new DictionaryKeyValue();
        eventData.put("analyticEventName", event);
        for (Object o : extraDetails.keys()) {
            // Keys and values are cast to String, so extraDetails must hold only strings.
            eventData.put((String) o, (String) extraDetails.get(o));
        }

        String encoded = null;
        Iterator it = eventData.keyIterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = (String) eventData.get(key);
            // Null or empty values are left out. For example, a prev_installation_id of "" encodes
            // only "analyticEventName_dfgequals_cloudSyncClearDataAndRestart".
            if (value != null && !value.equals("")) {
                String paramStr = key + "_dfgequals_" + value;
                if (encoded == null) encoded = paramStr;
                else encoded += "_xyzparam_" + paramStr;
            }
        }

        // Nothing is stored when every value, including the event name, is null or empty.
        if (encoded == null) return;

        String eventsEncoded = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", "");
        // A new event is appended after those already queued, so sending keeps the order in which
        // events were saved.
        if (!eventsEncoded.equals(""))
            encoded = eventsEncoded + "_abcevent_" + encoded;
        CloudSyncUtils.log("save event analytic in storage " + encoded, CloudSyncAnalytics.class);
        Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", encoded);
    }

    public static void reportSignInClicked(String platformName) {
        if (platformName == null) platformName = "null";
        DictionaryKeyValue extraDetails = new DictionaryKeyValue();
        extraDetails.put("platform", platformName);
        AnalyticsManager.logEvent("cloudSyncSignInClicked", extraDetails, false);
    }

    public static void reportSignInFailed(String platformName, String msg) {
        if (platformName == null) platformName = "null";
        DictionaryKeyValue extraDetails = new DictionaryKeyValue();
        extraDetails.put("platform", platformName);
        // Unlike platformName, msg is put as given, without a null check.
        extraDetails.put("reason", msg);

        AnalyticsManager.logEvent("cloudSyncSignInFailed", extraDetails, false);
    }

    public static void reportSignInSuccess(String platformName, boolean enable_sync) {
        if (platformName == null) platformName = "null";
        DictionaryKeyValue extraDetails = new DictionaryKeyValue();
        extraDetails.put("platform", platformName);
        AnalyticsManager.logEvent("cloudSyncSignInSuccess", extraDetails, false);
    }

    public static void reportSignOutClicked(String platformName) {
        if (platformName == null) platformName = "null";
        DictionaryKeyValue extraDetails = new DictionaryKeyValue();
        extraDetails.put("platform", platformName);
        AnalyticsManager.logEvent("cloudSyncSignOutClicked", extraDetails, false);
    }

    public static void reportSignOutFailed(String platformName, boolean sendAfterRestart) {
        if (platformName == null) platformName = "null";
        DictionaryKeyValue extraDetails = new DictionaryKeyValue();
        extraDetails.put("platform", platformName);

        // Deferring keeps the event in preferences until sendPendingEventsFromStorage sends it.
        if (sendAfterRestart) saveEventForLater("cloudSyncSignOutFail", extraDetails);
        else AnalyticsManager.logEvent("cloudSyncSignOutFail", extraDetails, false);
    }

    public static void reportSignOutSuccess(String platformName, boolean sendAfterRestart) {
        if (platformName == null) platformName = "null";
        DictionaryKeyValue extraDetails = new DictionaryKeyValue();
        extraDetails.put("platform", platformName);

        if (sendAfterRestart) saveEventForLater("cloudSyncSignOutSuccess", extraDetails);
        else AnalyticsManager.logEvent("cloudSyncSignOutSuccess", extraDetails, false);
    }

}
