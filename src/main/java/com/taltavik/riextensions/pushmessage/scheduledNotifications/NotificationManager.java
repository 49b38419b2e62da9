/*
 * Turns a JSON list of local notifications into AlarmManager alarms that broadcast to
 * AlarmReceiver, and records notification events for upload. scheduleFromConfig keeps the config
 * string in the non-cloud preferences under CONFIG_KEY before scheduling it. init reads that kept
 * string back and schedules it again, so both paths end in schedule with
 * ExtensionManager.activityContext as the context. logAnalyticsEvent reads the extras that
 * schedule wrote into the intent, so the two must agree on the extra names.
 * requestNotificationPermission installs a listener on ExtensionManager.permissionListener, and a
 * grant leads back to init.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsDBRoomWorker;
import com.taltavik.riextensions.privacy.PermissionResultListener;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local notifications: the remote config's notificationConfig lists them
 * ({"notifications": [{"id", "title", "content", "delay" (seconds), optional "payload_data",
 * "image_url", "banner", "banner_expanded", "customStyle"}]}), each is scheduled with the
 * AlarmManager and shown by AlarmReceiver when it fires. The last config is kept, so that the
 * alarms are set again at each start. Notification events are stored in the analytics database,
 * which works also when the app is not running, and uploaded by the database worker.
 */
public class NotificationManager {

    /**
     * Preference key of the last config string; scheduleFromConfig writes it and init reads it.
     */
    public static final String CONFIG_KEY = "ri_notification_config";
    /**
     * Request code sent with the POST_NOTIFICATIONS request in requestNotificationPermission.
     */
    public static final int PERMISSION_REQUEST_CODE = 5;

    /** Sets the alarms of the kept config again (they do not survive a reboot or an update). */
    public static void init() {
        // A null default means no config was ever kept, and then no alarm is set.
        // ExtensionManager.activityContext is cast to Context, so it must already be set when this
        // runs.
        String config = Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", CONFIG_KEY, null);
        if (config != null) schedule((Context) ExtensionManager.activityContext, config);
    }

    public static void scheduleFromConfig(String config) {
        // Null or blank configs return before saving, so an empty string never replaces a kept
        // config.
        if (config == null || config.trim().isEmpty()) return;
        Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", CONFIG_KEY, config);
        schedule((Context) ExtensionManager.activityContext, config);
    }

    public static void schedule(Context context, String config) {
        try {
            // Two shapes are accepted: a bare array (text starting with '[' after trimming) or an
            // object whose "notifications" key holds the array. Anything else throws into the
            // catch below, and so does any entry that fails to parse. That also ends the loop, so
            // entries after a failing one are not scheduled.
            JSONArray notifications = config.trim().startsWith("[") ? new JSONArray(config) : new JSONObject(config).getJSONArray("notifications");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // One timestamp for the whole batch, so every trigger time and every scheduleTime
            // extra is measured from the same instant.
            long now = System.currentTimeMillis();
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject n = notifications.getJSONObject(i);
                // id and delay are required, since getInt and getLong throw when they are missing.
                // id is also the PendingIntent request code, so two entries with the same id share
                // one alarm and the later entry replaces the earlier one.
                int id = n.getInt("id");
                long delaySec = n.getLong("delay");
                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.putExtra("ID", id);
                intent.putExtra("title", n.optString("title"));
                intent.putExtra("content", n.optString("content"));
                // delay and scheduleTime are stored as strings because logAnalyticsEvent only
                // copies string extras.
                intent.putExtra("delay", "" + delaySec);
                intent.putExtra("scheduleTime", "" + now);
                // payload_data is always present: it is "{}" when the entry has none, and a JSON
                // object is passed as its text.
                intent.putExtra("payload_data", n.has("payload_data") ? n.get("payload_data").toString() : "{}");
                // Optional display extras are added only when the entry has them, each in its
                // string form.
                for (String extra : new String[]{"image_url", "banner", "banner_expanded", "customStyle"}) {
                    if (n.has(extra)) intent.putExtra(extra, n.get(extra).toString());
                }
                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the
                // same id. Scheduling again from init therefore refreshes title, content and
                // scheduleTime.
                PendingIntent pending = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // Example: a delay of 3600 gives a trigger at now + 3 600 000 ms. RTC_WAKEUP uses
                // wall-clock time and wakes the device. set is inexact, so the system may deliver
                // the alarm somewhat later.
                alarmManager.set(AlarmManager.RTC_WAKEUP, now + delaySec * 1000, pending);
                Debug.log("<<ALARM>> scheduled notification " + id + " in " + delaySec + " s");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an analytics event about the notification of the intent (id, title, delay, payload,
     * failure reason, downloaded images) and lets the database worker upload it after
     * uploadDelaySec seconds, as the unique work workTag; the listener is told once the event is
     * stored.
     */
    public static void logAnalyticsEvent(String eventName, Context context, Intent intent, long uploadDelaySec, String workTag, TaskCompletionListener listener) {
        try {
            JSONObject params = new JSONObject();
            // ID falls back to 0 when the intent lacks it, and it is stored as a string like the
            // other parameters.
            params.put("ID", "" + intent.getIntExtra("ID", 0));
            // Only non-null string extras are copied, and absent ones are left out. failureReason
            // and downloadedImages are not written by schedule.
            for (String extra : new String[]{"title", "content", "delay", "payload_data", "scheduleTime", "failureReason", "downloadedImages"}) {
                if (intent.getStringExtra(extra) != null) params.put(extra, intent.getStringExtra(extra));
            }
            // The event gets the current time and is tied to the current analytics session start.
            RIAnalyticsDBManager.getInstance(context).getDatabase().insert(eventName, params, System.currentTimeMillis(), RIAnalyticsAgent.getSessionStartTime(), null);
            // The upload delay is converted to milliseconds, so 8 s becomes 8000. The work is
            // scheduled under workTag.
            RIAnalyticsDBRoomWorker.scheduleWork(context, workTag, "notification", null, uploadDelaySec * 1000, RIAnalyticsAgent.getUploadUrl(), -999, 1000, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener call sits outside the try, so it runs even when storing or scheduling
        // threw.
        if (listener != null) listener.onComplete();
    }

    /** The payload asks for the old notification event too: logged under its old name. */
    public static void fireLegacyEvent(Context context, Intent intent) {
        // The tag includes the id, so id 12 gives "12_ri_notification_legacy" and each
        // notification gets its own legacy upload. The upload follows after 8 seconds, and no
        // listener is passed.
        logAnalyticsEvent("ri_notificationReceived", context, intent, 8L, intent.getIntExtra("ID", 0) + "_ri_notification_legacy", null);
    }

    /**
     * Asks the system for the notification permission (Android 13 and later); a grant sets the
     * kept notifications again.
     */
    public static void requestNotificationPermission() {
        // Below Android 13 (API 33), POST_NOTIFICATIONS is not a runtime permission, so nothing is
        // asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        final Activity activity = (Activity) ExtensionManager.activityContext;
        // When the permission is already granted, no listener is installed and no system dialog is
        // shown.
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return;
        // This replaces whatever listener ExtensionManager held before. Only the first result is
        // checked, because only one permission is requested.
        ExtensionManager.permissionListener = new PermissionResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // An empty result array, as a cancelled request gives, counts as no grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) init();
            }
        };
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
            }
        });
    }

    /** The player agreed in the game's own question: the system is asked next. */
    public static void onPermissionGranted() {
        requestNotificationPermission();
    }
}
