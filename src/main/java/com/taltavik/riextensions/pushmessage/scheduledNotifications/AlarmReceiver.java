/*
 * Shows a scheduled local notification when an alarm broadcast arrives, and reports the outcome
 * through analytics events. onReceive keeps the broadcast alive with goAsync and runs checks on a
 * new thread: the delay extra, foreground state and notification permission. If they pass, it
 * records the alarm in shared preferences, may fire a legacy event, then starts SendNotification.
 * SendNotification loads the optional bitmaps in doInBackground and builds and posts the
 * notification in onPostExecute. Each outcome, success or failure, goes through
 * recordImpressionSuccess or recordImpressionFailure, which are where the shared pendingResult
 * gets finished.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.Arrays;

import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Set by goAsync in onReceive and finished by the impression success or failure path, possibly
     * from another thread. Until then, the receiver's broadcast stays open.
     */
    public BroadcastReceiver.PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logs the context, the intent and the ID extra, falling back to 999 when ID is absent.
        // The ID is what later posts the notification and labels each analytics event.
        Debug.log("<<ALARM>>Received pending intent with context = " + context + " and intent = " + intent);
        Debug.log("<<ALARM>>ID = " + intent.getIntExtra("ID", 999));

        // goAsync lets the work outlive onReceive's return. The broadcast ends only when
        // pendingResult.finish() is called from one of the impression paths.
        pendingResult = goAsync();
        // The work runs on a plain thread so that shared-preferences commit and the analytics call
        // stay off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delay extra decides whether this intent is treated as a scheduled
                    // notification; without it, the else branch reports "delay param missing".
                    if (intent.getStringExtra("delay") != null) {
                        try {
                            // Logs that the alarm arrived, with a label like
                            // "7_ri_notification_received_onReceiveAlarm" for ID 7. No completion
                            // listener is passed, and any exception is swallowed so logging can't
                            // block delivery.
                            NotificationManager.logAnalyticsEvent("notificationAlarmReceived", context, intent, 8L, intent.getIntExtra("ID", 0) + "_ri_notification_received_onReceiveAlarm", null);
                        } catch (Exception ignored) {
                        }

                        // don't send notifications while the app is in foreground
                        if (ExtensionManager.isInForeground) {
                            // Returning here never starts SendNotification; the broadcast is
                            // finished only by the failure path's completion listener.
                            notifyImpressionFailed(AlarmReceiver.this, intent, "App in foreground", context);
                            return;
                        }

                        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                        // Covers both a user-disabled app and a missing notification permission;
                        // either way, nothing is posted and the failure is reported.
                        if (!notificationManagerCompat.areNotificationsEnabled()) {
                            notifyImpressionFailed(AlarmReceiver.this, intent, "Permission Denied", context);
                            return;
                        }

                        // Obtains an editor on the private preferences file
                        // "com.taltavik.extension", where received alarms are recorded.
                        final SharedPreferences.Editor notiPreferences = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE).edit();

                        // Stores one pipe-joined record per ID. For example, ID 7, delay "60",
                        // title "Hi", content "Body" and payload "{}" give the key
                        // "alarm_notification_received_7" with the value "60|Hi|Body|{}". Missing
                        // extras appear as the text "null".
                        notiPreferences.putString("alarm_notification_received_" + intent.getIntExtra("ID", 999), intent.getStringExtra("delay") + "|" + intent.getStringExtra("title") + "|" + intent.getStringExtra("content") + "|" + intent.getStringExtra("payload_data"));
                        // commit writes synchronously before the notification is built; this is
                        // acceptable because it runs on the worker thread.
                        notiPreferences.commit();

                        try {
                            // The legacy event fires only when the payload JSON has a
                            // fireLegacyEvent key and a scheduleTime extra exists. Any parse error
                            // here is swallowed so a bad payload still lets the notification go
                            // out.
                            if (new JSONObject(intent.getStringExtra("payload_data")).has("fireLegacyEvent") && intent.getStringExtra("scheduleTime") != null) {
                                // Passes a copy of the intent, so any extras the callee adds do
                                // not leak into the intent used below.
                                NotificationManager.fireLegacyEvent(context, new Intent(intent));
                            }
                        } catch (Exception ignored) {
                        }
                        // doInBackground gathers bitmaps, then onPostExecute posts the
                        // notification and reports the impression. The broadcast is not finished
                        // here.
                        new SendNotification(context, intent).execute();

                    } else {
                        notifyImpressionFailed(AlarmReceiver.this, intent, "delay param missing", context);
                    }
                } catch (Exception e) {
                    // Any unexpected exception in the checks above is reported as a failure using
                    // the exception message as the reason.
                    notifyImpressionFailed(AlarmReceiver.this, intent, e.getMessage(), context);
                }
            }
        }).start();

    }

    /**
     * Static bridge so the worker thread and SendNotification can reach the receiver's instance
     * method that owns pendingResult.
     */
    public static void notifyImpressionFailed(AlarmReceiver alarmReceiver, Intent copiedIntent, String reason, Context context) {
        alarmReceiver.recordImpressionFailure(copiedIntent, reason, context);
    }

    /**
     * Marks the intent with failureReason and logs a failure event. Once the analytics call
     * reports completion, the listener finishes the broadcast.
     */
    public final void recordImpressionFailure(final Intent intent, final String reason, final Context context) {
        try {
            intent.putExtra("failureReason", reason);
            // The label joins the ID with the reason minus its spaces. For example, ID 7 and "App
            // in foreground" give "7_ri_notification_received_Appinforeground".
            NotificationManager.logAnalyticsEvent("notificationImpressionFailed", context, intent, 8L, intent.getIntExtra("ID", 0) + "_ri_notification_received_" + reason.replace(" ", ""), new TaskCompletionListener() {
                @Override
                public void onComplete() {
                    // pendingResult is null only if goAsync was never called on this instance; in
                    // that case, there is nothing to finish.
                    if (pendingResult != null) {
                        Debug.log("<<ALARM>> Finishing Broadcast receiver , Impression Failed , Reason : " + reason);
                        pendingResult.finish();
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Static accessor for the pending result held by a given receiver instance.
     */
    public static PendingResult getPendingResult(AlarmReceiver alarmReceiver) {
        return alarmReceiver.pendingResult;
    }

    /**
     * Static bridge used by SendNotification once the notification has been posted.
     */
    public static void notifyImpressionSucceeded(AlarmReceiver alarmReceiver, Intent copiedIntent, Context context) {
        alarmReceiver.recordImpressionSuccess(copiedIntent, context);
    }

    /**
     * Logs the impression with a label like "7_async_task_completed" for ID 7. Unlike the failure
     * path, it finishes the broadcast right away rather than waiting for a completion callback.
     */
    public final void recordImpressionSuccess(final Intent intent, final Context context) {
        try {
            NotificationManager.logAnalyticsEvent("notificationImpression", context, intent, 8L, intent.getIntExtra("ID", 0) + "_async_task_completed", null);
            if (pendingResult != null) {
                Debug.log("<<ALARM>> Finishing Broadcast receiver , Impression successful");
                pendingResult.finish();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Inner class, so it can call back into the enclosing receiver's impression methods. Its work
     * is split between the background bitmap phase and the posting phase.
     */
    public class SendNotification extends AsyncTask<Void, Void, DictionaryKeyValueTyped<String, Bitmap>> {

        public Context context;
        public Intent intent;
        /**
         * Written in doInBackground when image_url loads, then read in onPostExecute as the
         * notification's accent color; it stays 0 otherwise.
         */
        public int imagePixelColor;

        public SendNotification(Context context, Intent intent) {
            this.context = context;
            // Works on a copy so that downloadedImages and failureReason extras added later do not
            // alter the caller's intent.
            this.intent = new Intent(intent);
        }

        @Override
        public DictionaryKeyValueTyped<String, Bitmap> doInBackground(Void... v) {

            try {
                // Collects loaded bitmaps under the keys background, icon, image_url, banner and
                // banner_expanded. onPostExecute picks a layout from which keys hold non-null
                // bitmaps.
                final DictionaryKeyValueTyped<String, Bitmap> bitmapDictionaryKeyValueTyped = new DictionaryKeyValueTyped<>();

                //downloading the customStyle: could be image/base64
                try {
                    if (intent.hasExtra("customStyle") & intent.getStringExtra("customStyle") != null) {
                        JSONObject customStyleJson = new JSONObject(intent.getStringExtra("customStyle"));
                        if (customStyleJson.has("background")) {
                            JSONObject backgroundCustomStyleJson = customStyleJson.getJSONObject("background");
                            if (backgroundCustomStyleJson.has("url")) {
                                // A url entry takes precedence over base64 when both are present.
                                bitmapDictionaryKeyValueTyped.put("background", Utility.downloadBitmap(backgroundCustomStyleJson.getString("url")));
                            } else if (backgroundCustomStyleJson.has("base64")) {
                                byte[] decodedString = Base64.decode(backgroundCustomStyleJson.getString("base64"), Base64.DEFAULT);
                                // BitmapFactory.decodeByteArray returns null for bytes it cannot
                                // decode, so a key can hold null. Later code checks get(...) for
                                // null, not just key presence.
                                bitmapDictionaryKeyValueTyped.put("background", BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                            }
                        }

                        if (customStyleJson.has("icon")) {
                            JSONObject iconJson = customStyleJson.getJSONObject("icon");
                            if (iconJson.has("url")) {
                                bitmapDictionaryKeyValueTyped.put("icon", Utility.downloadBitmap(iconJson.getString("url")));
                            } else if (iconJson.has("base64")) {
                                byte[] decodedString = Base64.decode(iconJson.getString("base64"), Base64.DEFAULT);
                                bitmapDictionaryKeyValueTyped.put("icon", BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                //downloading image bitmap if it is available in the payload
                try {
                    // image_url is a plain URL string, unlike the JSON objects used for
                    // customStyle and banners.
                    String imageUrl = null;
                    if (intent.hasExtra("image_url")) {
                        imageUrl = intent.getStringExtra("image_url");
                    }
                    Bitmap bitmap = null;
                    if (imageUrl != null) {
                        bitmap = Utility.downloadBitmap(imageUrl);
                    }

                    if (bitmap != null) {
                        // The color is computed only for a successfully loaded image; the bitmap
                        // is stored under the same key name as the extra.
                        imagePixelColor = getDominantColor(bitmap);
                        bitmapDictionaryKeyValueTyped.put("image_url", bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                //downloading banner if it is available in the payload
                try {
                    // The banner JSON follows the same url-or-base64 shape as the customStyle
                    // entries. The banner bitmap is shown in the collapsed layouts.
                    if (intent.hasExtra("banner") & intent.getStringExtra("banner") != null) {
                        JSONObject bannerJson = new JSONObject(intent.getStringExtra("banner"));
                        if (bannerJson.has("url")) {
                            bitmapDictionaryKeyValueTyped.put("banner", Utility.downloadBitmap(bannerJson.getString("url")));
                        } else if (bannerJson.has("base64")) {
                            byte[] base64DecodedByteArray = Base64.decode(bannerJson.getString("base64"), Base64.DEFAULT);
                            bitmapDictionaryKeyValueTyped.put("banner", BitmapFactory.decodeByteArray(base64DecodedByteArray, 0, base64DecodedByteArray.length));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                //downloading banner expanded if it is available in the payload
                try {
                    // banner_expanded fills the expanded layout, or serves as the big picture when
                    // no collapsed banner exists.
                    if (intent.hasExtra("banner_expanded") && intent.getStringExtra("banner_expanded") != null) {
                        JSONObject bannerJson = new JSONObject(intent.getStringExtra("banner_expanded"));
                        if (bannerJson.has("url")) {
                            bitmapDictionaryKeyValueTyped.put("banner_expanded", Utility.downloadBitmap(bannerJson.getString("url")));
                        } else if (bannerJson.has("base64")) {
                            byte[] base64DecodedByteArray = Base64.decode(bannerJson.getString("base64"), Base64.DEFAULT);
                            bitmapDictionaryKeyValueTyped.put("banner_expanded", BitmapFactory.decodeByteArray(base64DecodedByteArray, 0, base64DecodedByteArray.length));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // May be empty if no optional image extras were present; onPostExecute then falls
                // back to the big-text style.
                return bitmapDictionaryKeyValueTyped;
            } catch (Exception e) {
                e.printStackTrace();
                // Only reached if something outside the per-image blocks throws. onPostExecute
                // treats null like an empty result in the non-custom branch.
                return null;
            }

        }

        public final int getDominantColor(Bitmap bitmap) {
            // Scaling to 1x1 with filtering blends the whole image into one pixel, so its ARGB
            // value approximates the average color.
            Bitmap smallerBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            final int result = smallerBitmap.getPixel(0, 0);
            // The scaled copy is recycled right away; the returned int does not depend on it.
            smallerBitmap.recycle();

            return result;
        }


        @Override
        public void onPostExecute(DictionaryKeyValueTyped<String, Bitmap> imageBitmapDictionaryKeyValueTyped) {
            super.onPostExecute(imageBitmapDictionaryKeyValueTyped);
            try {
                // Masks the current time to its low 28 bits, so the request code is always between
                // 0 and 268435455 and never negative. Because it changes each millisecond,
                // separate notifications get separate PendingIntents.
                int notificationRequestCode = (int) (System.currentTimeMillis() & 0xfffffff);

                NotificationChannel notificationChannel = null;
                android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String channelId = "default";
                CharSequence channelName = "General Updates";
                String channelDescription = "Default";
                int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                // Notification channels exist only from Android O on. Before O, the channel id
                // passed to the builder is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationChannel = new NotificationChannel(channelId, channelName, importance);
                    notificationChannel.setDescription(channelDescription);
                    notificationChannel.setImportance(android.app.NotificationManager.IMPORTANCE_HIGH);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }


                // PRIORITY_MAX affects the heads-up behavior only on versions before O; from O on,
                // the channel's importance governs it.
                int priority = NotificationCompat.PRIORITY_MAX;
                String title = intent.getStringExtra("title");

                String contentExpanded = intent.getStringExtra("content");
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);

                // The custom style layout is used only when a background bitmap actually loaded;
                // the icon bitmap only chooses between the two collapsed layouts.
                if (intent.hasExtra("customStyle") && intent.getStringExtra("customStyle") != null && imageBitmapDictionaryKeyValueTyped.get("background") != null) {
                    RemoteViews collapsedViews;
                    if (imageBitmapDictionaryKeyValueTyped.get("icon") != null) {
                        collapsedViews = new RemoteViews(context.getPackageName(), R.layout.custom_style_with_icon_collapsed_layout);
                    } else {
                        collapsedViews = new RemoteViews(context.getPackageName(), R.layout.custom_style_without_icon_collapsed_layout);
                    }
                    collapsedViews.setTextViewText(R.id.tv_title, title);
                    collapsedViews.setTextViewText(R.id.tv_text, contentExpanded);


                    if (imageBitmapDictionaryKeyValueTyped.get("background") != null) {
                        collapsedViews.setImageViewBitmap(R.id.custom_style_background_image, imageBitmapDictionaryKeyValueTyped.get("background"));
                    }

                    if (imageBitmapDictionaryKeyValueTyped.get("icon") != null) {
                        collapsedViews.setImageViewBitmap(R.id.custom_style_icon, imageBitmapDictionaryKeyValueTyped.get("icon"));
                    }

                    // Colors are optional. A missing background object or an unparsable color
                    // string aborts the remaining color settings, but the layout is still used.
                    try {
                        JSONObject customStyleJson = new JSONObject(intent.getStringExtra("customStyle"));
                        JSONObject backgroundCustomStyleJson = customStyleJson.getJSONObject("background");
                        if (backgroundCustomStyleJson.has("color")) {
                            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and
                            // throws on anything it cannot parse.
                            collapsedViews.setInt(R.id.custom_style_root_layout, "setBackgroundColor", Color.parseColor(backgroundCustomStyleJson.getString("color")));
                        }

                        if (customStyleJson.has("titleColor")) {
                            collapsedViews.setTextColor(R.id.tv_title, Color.parseColor(customStyleJson.getString("titleColor")));
                        }

                        if (customStyleJson.has("messageColor")) {
                            collapsedViews.setTextColor(R.id.tv_text, Color.parseColor(customStyleJson.getString("messageColor")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The same view serves as both collapsed and expanded content, so the custom
                    // style notification looks the same either way.
                    mBuilder.setSmallIcon(R.drawable.logo_24x24).setCustomContentView(collapsedViews).setCustomBigContentView(collapsedViews).setContentTitle(title).setContentText(contentExpanded).build();

                }else {
                    // Style choice, in order: an image_url bitmap with non-empty content gives a
                    // big picture with the image's dominant color. Otherwise any banner bitmap
                    // gives the banner layouts; otherwise it falls back to big text with a
                    // placeholder large icon.
                    if (imageBitmapDictionaryKeyValueTyped != null && imageBitmapDictionaryKeyValueTyped.size() > 0) {
                        if (imageBitmapDictionaryKeyValueTyped.get("image_url") != null && contentExpanded != null && !contentExpanded.equals("")) {
                            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(imageBitmapDictionaryKeyValueTyped.get("image_url")).bigLargeIcon(null));
                            mBuilder.setColorized(true);
                            mBuilder.setColor(imagePixelColor);
                            mBuilder.setContentText(intent.getStringExtra("content"));
                            mBuilder.setLargeIcon(imageBitmapDictionaryKeyValueTyped.get("image_url"));

                        } else {
                            // A banner key holding a null bitmap counts as absent here, so it
                            // falls through to the big-text fallback.
                            if (imageBitmapDictionaryKeyValueTyped.get("banner") != null || imageBitmapDictionaryKeyValueTyped.get("banner_expanded") != null) {

                                // BigPictureStyle Custom
                                Bitmap bannerBitmap = imageBitmapDictionaryKeyValueTyped.get("banner");
                                Bitmap bannerExpandedBitmap = imageBitmapDictionaryKeyValueTyped.get("banner_expanded");

                                // The two collapsed layouts differ in which one is used for
                                // heads-up versus the regular collapsed view; each gets the same
                                // banner bitmap.
                                RemoteViews collapsedViews13 = new RemoteViews(context.getPackageName(), R.layout.custom_style_notification_small_1_3);
                                RemoteViews collapsedViews23 = new RemoteViews(context.getPackageName(), R.layout.custom_style_notification_small_2_3);
                                RemoteViews expandedViews = new RemoteViews(context.getPackageName(), R.layout.custom_style_notification_large);

                                collapsedViews13.setImageViewBitmap(R.id.banner_in_custom_style, bannerBitmap);
                                collapsedViews23.setImageViewBitmap(R.id.banner_in_custom_style, bannerBitmap);
                                expandedViews.setImageViewBitmap(R.id.banner_in_custom_style, bannerExpandedBitmap);

                                // With both banners, the expanded view shows banner_expanded. With
                                // only the collapsed banner, the collapsed layout is reused when
                                // expanded. With only banner_expanded, it becomes a standard big
                                // picture with the content text.
                                if (bannerBitmap != null && bannerExpandedBitmap != null) {
                                    mBuilder.setStyle(new NotificationCompat.BigPictureStyle());
                                    mBuilder.setCustomHeadsUpContentView(collapsedViews13);
                                    mBuilder.setCustomContentView(collapsedViews23);
                                    mBuilder.setCustomBigContentView(expandedViews);
                                } else if (bannerBitmap != null) {
                                    mBuilder.setStyle(new NotificationCompat.BigPictureStyle());
                                    mBuilder.setCustomHeadsUpContentView(collapsedViews13);
                                    mBuilder.setContent(collapsedViews23);
                                    mBuilder.setCustomBigContentView(collapsedViews23);
                                } else if (bannerExpandedBitmap != null) {
                                    mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bannerExpandedBitmap).bigLargeIcon(null));
                                    mBuilder.setContentText(intent.getStringExtra("content"));
                                }

                            } else {
                                mBuilder.setContentText(intent.getStringExtra("content"));
                                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentExpanded));
                                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_placeholder));
                            }
                        }
                    } else {
                        mBuilder.setContentText(intent.getStringExtra("content"));
                        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentExpanded));
                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_placeholder));
                    }
                    // Title and small icon are set here for every non-custom style; the custom
                    // style branch set them in its own builder chain.
                    mBuilder.setContentTitle(title);
                    mBuilder.setSmallIcon(R.drawable.logo_24x24);
                }

                mBuilder.setPriority(priority);
                // Auto-cancel removes the notification once the user taps it.
                mBuilder.setAutoCancel(true);

                // Tapping opens the app's launcher activity. The extras copied below let the app
                // see which notification was opened and read its payload.
                Intent notifyIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (notifyIntent != null) {
                    // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the launcher
                    // activity at the top of the stack instead of stacking a new one.
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notifyIntent.putExtra("ID", intent.getIntExtra("ID", 0));
                    notifyIntent.putExtra("title", intent.getStringExtra("title"));
                    notifyIntent.putExtra("content", intent.getStringExtra("content"));
                    notifyIntent.putExtra("delay", intent.getStringExtra("delay"));
                    if (intent.hasExtra("payload_data")) {
                        String data = intent.getStringExtra("payload_data");
                        // An empty payload string is not forwarded, so the opened activity sees no
                        // payload_data extra at all.
                        if (data != null && !data.isEmpty()) {
                            notifyIntent.putExtra("payload_data", data);
                        }
                    }
                }

                // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
                // FLAG_UPDATE_CURRENT replaces extras if the same request code is reused.
                mBuilder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), notificationRequestCode, notifyIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

                if (notificationManager != null) {
                    // Posts under the ID extra, defaulting to 0. Posting again with the same ID
                    // replaces the earlier notification rather than adding one.
                    notificationManager.notify(intent.getIntExtra("ID", 0), mBuilder.build());
                    if (imageBitmapDictionaryKeyValueTyped != null) {
                        // Records which images loaded as a comma list without spaces. For example,
                        // keys [image_url, banner] become "image_url,banner", which the success
                        // event can report.
                        intent.putExtra("downloadedImages", Arrays.toString(imageBitmapDictionaryKeyValueTyped.getKeys()).replace("[", "").replace("]", "").replace(" ", ""));
                    }

                    notifyImpressionSucceeded(AlarmReceiver.this, intent, context);
                }

            } catch (Exception e) {
                // The string concatenation turns a null exception message into the text "null"
                // before it is passed as the reason.
                notifyImpressionFailed(AlarmReceiver.this, intent, ""+e.getMessage(), context);
                e.printStackTrace();
            }
        }
    }
}
