/*
 * Watches system settings for changes to the music stream volume and logs a volume_adjusted
 * analytics event once the volume has stayed the same for two seconds. registerObserver builds the
 * single shared instance, replacing any previous one, and must run after
 * ExtensionManager.activityContext is set. onChange runs on a dedicated HandlerThread, compares
 * the volume with lastVolume, and schedules trackVolume on the static single-thread executor.
 * trackVolume drops the event if the app is not in the foreground when it fires.
 */
package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VolumeObserver extends ContentObserver {

    public AudioManager audioManager;
    /**
     * Seeded in the constructor with the current volume, so registering does not trigger an event
     * by itself. getCurrentVolume returns this value, or 0 before registration.
     */
    public int lastVolume = -1;
    public final int maxVolume;
    public static VolumeObserver instance;
    public static ScheduledExecutorService executor;
    public ScheduledFuture pendingTask;

    public VolumeObserver(Handler handler, AudioManager audioManager) {
        super(handler);
        this.audioManager = audioManager;
        this.lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static VolumeObserver getInstance() {
        return instance;
    }

    public static int getCurrentVolume() {
        return instance == null ? 0 : instance.lastVolume;
    }

    public static void registerObserver() {
        // On re-registration, the previous executor is shut down and the old observer unregistered
        // before new ones are created.
        if (executor != null) {
            executor.shutdown();
        }

        executor = Executors.newSingleThreadScheduledExecutor();

        Context context = (Context) ExtensionManager.activityContext;

        if(instance!= null){
            context.getContentResolver().unregisterContentObserver(instance);
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        HandlerThread handlerThread = new HandlerThread("VolumeObserver");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        instance = new VolumeObserver(handler, audioManager);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Observes the whole Settings.System tree, including descendants. The volume
                // comparison in onChange filters out changes that do not alter the music volume.
                context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, getInstance());
            }
        });
    }

    public static void trackVolume(int volume) {
        // Foreground state is checked when the delayed task fires, not when the volume changed.
        if (!ExtensionManager.isInForeground) {
            return;
        }
        logVolumeAdjusted(volume);
    }

    public static void logVolumeAdjusted(int volume) {
        com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<String, Object> params = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
        params.put("volume", volume);
        AnalyticsManager.logEvent("volume_adjusted", params, false);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Debounce: each change cancels the pending report and schedules a new one 2 seconds
        // later, so moving from 5 to 6 to 7 within 2 seconds logs only 7.
        if (lastVolume != currentVolume) {
            lastVolume = currentVolume;

            if (pendingTask != null && !pendingTask.isDone()) {
                pendingTask.cancel(false);
            }

            pendingTask = executor.schedule(() -> trackVolume(currentVolume), 2, TimeUnit.SECONDS);
        }
    }
}
