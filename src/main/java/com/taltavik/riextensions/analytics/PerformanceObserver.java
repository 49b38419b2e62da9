/*
 * Measures frame pacing and device memory and thermal state, and runs a watchdog thread that
 * detects when the main thread stops dispatching messages. The constructor reads a JSON config and
 * builds a Choreographer callback that fills a ring of frame intervals; each time the ring wraps,
 * the ring goes to a single-thread executor that recomputes average FPS and memory and thermal
 * figures. When the UI monitor is enabled, a Printer on the main Looper posts one marker Runnable
 * per dispatched message. The monitor thread polls how long that marker has waited, and past the
 * threshold it reports stack traces and analytics and may kill the process. resume starts
 * monitoring, pause schedules a delayed stop that also parks the watchdog, and release tears both
 * down.
 */
package com.taltavik.riextensions.analytics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.util.Printer;
import android.view.Choreographer;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PerformanceObserver {

    /**
     * Static, so it is shared by every instance, and the constructor resets it to 0. A value of 0
     * means no interaction has been recorded: getRecentInteractionAge then returns -999, and the
     * kill deadline falls back to the marker post time.
     */
    private static long lastInteractionTime = 0;
    /**
     * Touch-down records, also static. When this list is non-empty, the watchdog bases its kill
     * deadline on the first element's touch-down time instead of the tolerance path.
     */
    private static ArrayList<TouchInput> touchedPointers = new ArrayList<TouchInput>();


    /**
     * Nominal frame budget, about 60 Hz. doFrame compares each interval against five times this,
     * that is 80 ms.
     */
    private long frameIntervalMs = 16;
    /**
     * 0 means no previous frame, so doFrame records nothing for the first frame after start or
     * after a stop. getDeviceStats derives timeSinceLastSystemFrameMS from this value.
     */
    private long lastFrameTimeNs = 0; // Last recorded frame time
    /**
     * "not_set" is treated by isOtherActivityOnTop as the launcher case, which makes the no-input
     * tolerance apply.
     */
    private String activityName = "not_set";
    /**
     * A single reused Runnable. markerStartNs holds its post time while it waits in the main
     * queue, and the sentinel -999 means it is not queued. The watchdog measures the wait to judge
     * whether the main thread is stuck.
     */
    private class MarkerTask implements Runnable {
        private long markerStartNs = -999;
        private long markerId;
        private long killTimeStamp;
        public boolean isPending() {
            return markerStartNs != -999;
        }

        /**
         * The write happens under the monitor lock, so the watchdog's locked read sees a complete
         * start time. markerId copies the post time, so each posting has its own id and a stall is
         * reported once per posting.
         */
        public void post2() {
            synchronized (uiThreadMonitor.lock) {
                markerId = markerStartNs = System.nanoTime();
                mainHandler.post(this);
            }
        }

        @Override
        public void run() {
            // Time from posting to running, which is how long the main queue took to reach this
            // message.
            long duration = (System.nanoTime() - markerStartNs) / 1_000_000;
            if (duration > 1000) {
                Log.d("UI_THREAD_MONITOR","Marker Task Finished in "+((System.nanoTime() - markerStartNs) / 1_000_000)+" ms");
            }
            // Resetting to the sentinel under the lock ends the pending state, so the watchdog
            // skips age checks until the next post2.
            synchronized (uiThreadMonitor.lock) {
                markerStartNs = -999;
            }
        }
    }

    /**
     * Background thread that wakes every tickMs, reads the marker state and turns a long-pending
     * marker into an ANR report and a kill deadline.
     */
    private class UIThreadMonitor extends Thread {

        private boolean stopRequested;
        /**
         * Poll interval in ms. It is truncated to int when passed to sleep.
         */
        private float tickMs = 50;
        private final Object lock = new Object();
        private final MarkerTask marker = new MarkerTask();
        /**
         * markerId of the last posting already reported. It stops the same stalled marker from
         * raising perfObserver_anrDetected on every tick.
         */
        private long lastReportedMarker;
        private boolean killEnabled;
        /**
         * Subtracted from every computed kill deadline, and also slept just before the kill.
         */
        private long killGraceMs=300;
        private final long anrThresholdMs;
        private boolean paused = false;
        private boolean bypassTouchCheck;
        private boolean bypassForegroundCheck;
        /**
         * Extra delay added to the deadline only on the no-touch path while the launcher or an
         * unnamed activity is on top.
         */
        private long noInputToleranceMs;

        public UIThreadMonitor(boolean killEnabled, long tickMs, long anrThresholdMs, boolean bypassForegroundCheck, boolean bypassTouchCheck, long noInputToleranceMs) {
            this.tickMs = tickMs;
            this.killEnabled = killEnabled;
            this.anrThresholdMs = anrThresholdMs;
            this.bypassTouchCheck = bypassTouchCheck;
            this.bypassForegroundCheck = bypassForegroundCheck;
            this.noInputToleranceMs = noInputToleranceMs;
            setName("PerfObserver_UIThreadMonitor");
        }

        /**
         * Only sets a flag. The run loop reads it at the top of each pass.
         */
        public void requestStop() {
            stopRequested = true;
        }

        /**
         * Returns -999 when no touch-down is recorded.
         */
        public long getFirstTouchTime(){
            if(!touchedPointers.isEmpty()) return touchedPointers.get(0).getTouchDownTime();
            return -999;
        }

        /**
         * Milliseconds since the last interaction, or -999 when none is recorded.
         */
        private long getRecentInteractionAge() {

            if (lastInteractionTime == 0) return -999;
            return System.currentTimeMillis() - lastInteractionTime;
        }

        private long getLastInteraction() {
            return lastInteractionTime;
        }

        /**
         * With lastInteractionTime at 0 this holds for any current wall-clock value, so the log
         * line below then prints the age -999.
         */
        private boolean hasInteracted(){
            return System.currentTimeMillis() - lastInteractionTime > 0;
        }

        /**
         * Snapshot for analytics. killTimeStamp is whatever the loop has just computed for this
         * marker.
         */
        private void sendAnrAnalytics(long markerAge,long tolerance,boolean isInForeground,String event){
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("recentInteractionAge", getRecentInteractionAge());
            params.put("deviceStats", getDeviceStats());
            params.put("markerAge", markerAge);
            params.put("touchedPointersSize", touchedPointers.size());
            params.put("killTimeStamp", marker.killTimeStamp);
            params.put("noInputToleranceMs", tolerance);
            params.put("isAppInForeground", isInForeground);
            AnalyticsManager.logEvent(event, params, false);
        }

        /**
         * Failures are swallowed so an analytics error never interrupts pause, resume or start.
         */
        private void sendPauseAnalytics(){
            try {
                DictionaryKeyValue parms = new DictionaryKeyValue();
                AnalyticsManager.logEvent("perfObserver_uiThreadMonitorOnPause", parms, false);
            } catch (Exception ignored) {
            }
        }
        private void sendResumeAnalytics(){
            try {
                DictionaryKeyValue params = new DictionaryKeyValue();
                AnalyticsManager.logEvent("perfObserver_uiThreadMonitorOnResume", params, false);
            } catch (Exception ignored) {
            }
        }
        private void sendStartAnalytics(){
            try {
                DictionaryKeyValue params = new DictionaryKeyValue();
                AnalyticsManager.logEvent("perfObserver_uiThreadMonitorOnStart", params, false);
            } catch (Exception ignored) {
            }
        }
        /**
         * Setting paused first makes pingMarker stop posting. Running the marker inline clears any
         * pending start time, so the queue delay from before the pause is not aged as a stall.
         */
        public void pauseMonitoring() {
            Log.d("UI_THREAD_MONITOR","UI is Paused");
            paused = true;
            marker.run();
            sendPauseAnalytics();
        }

        /**
         * The interrupt wakes the run loop from its long paused sleep so polling restarts.
         */
        public void resumeMonitoring() {
            try {
                sendResumeAnalytics();
                Log.d("UI_THREAD_MONITOR","UI is UnPaused");
                paused = false;
                interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Logs the start event only after the thread has been launched.
         */
        @Override
        public synchronized void start() {
            super.start();
            sendStartAnalytics();
        }

        /**
         * Called from the Looper printer on the main thread. The isPending guard keeps at most one
         * marker queued, so its age reflects the oldest undelivered ping.
         */
        public void pingMarker() {
            if (paused) return;
            if (!marker.isPending()) {
                marker.post2();
            }
        }

        @Override
        public void run() {
            try {
                while (!stopRequested) {
                    // A paused monitor parks on a very long sleep; resumeMonitoring interrupts it.
                    // The thread then loops again and resumes ticking.
                    if (paused) {
                        Log.d("UI_THREAD_MONITOR","PAUSED");
                        try {
                            PlatformService.sleep(Integer.MAX_VALUE);
                        } catch (Exception ignored) {
                        }
                        continue;
                    }
                    long markerStart;
                    long t;
                    // Reading both values under the lock pairs with post2, so the start time is
                    // never read halfway through an update.
                    synchronized (lock) {
                        markerStart = marker.markerStartNs;
                        t = getFirstTouchTime();
                    }
                    if (markerStart != -999) {
                        // Marker wait in ms. For example, with a threshold of 5000, a marker
                        // posted 5200 ms ago enters the detection branch.
                        long age = (System.nanoTime() - markerStart) / 1_000_000;

                        long tolerance = 0;
                        if (age >= anrThresholdMs && anrThresholdMs > 0) {
                            long tOut = System.currentTimeMillis();
                            // Foreground status can be forced true by config.
                            boolean isFG = ExtensionManager.isInForeground || bypassForegroundCheck;
                            if (!touchedPointers.isEmpty()) {
                                //recent touch down
                                Log.d("UI_THREAD_MONITOR","Last Interaction was touch Down");
                                // Time since the first touch-down. If it is already at or past the
                                // threshold, the deadline is now. Otherwise it is the remaining
                                // time minus the grace: with a threshold of 5000, a touch 3000 ms
                                // ago gives msTillKill 2000 and a deadline of now+1700.
                                long timeLimit = tOut - t;
                                if (timeLimit >= anrThresholdMs) {
                                    marker.killTimeStamp = ((tOut));
                                    Log.d("UI_THREAD_MONITOR","Last Interaction was "+timeLimit+" ms Ago Should probably Kill...");
                                }else{
                                    long msTillKill = anrThresholdMs - timeLimit;
                                    marker.killTimeStamp = ((tOut + msTillKill) - killGraceMs);
                                    Log.d("UI_THREAD_MONITOR","Should kill after "+msTillKill+" ms");
                                }

                            } else {
                                // The window counts as touchable unless FLAG_NOT_TOUCHABLE is set.
                                // The cast requires activityContext to be an Activity.
                                boolean isTouchable = (((Activity) ExtensionManager.activityContext).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0 || bypassTouchCheck;
                                if(hasInteracted()) {
                                    Log.d("UI_THREAD_MONITOR","Last Interaction was "+getRecentInteractionAge()+" ms ago");
                                }
                                Log.d("UI_THREAD_MONITOR","is Touchable ? "+isTouchable+" is in foreground ? "+isFG);
                                // Only with the launcher or an unnamed activity on top does the
                                // configured tolerance apply, plus 99999 when the window is not
                                // touchable. With another activity on top, tolerance stays 0 here.
                                if((!isOtherActivityOnTop(activityName))){
                                    tolerance = (noInputToleranceMs + (!isTouchable ? 99999 : 0));
                                    Log.d("UI_THREAD_MONITOR","Default Activity on Top, tolerance? "+tolerance);
                                }
                                // When the app is in the background, 99999 more pushes the
                                // deadline far out.
                                tolerance += (!isFG ? 99999 : 0);
                                long ms = tOut-age;
                                Log.d("UI_THREAD_MONITOR","Marker : "+ms+" Touch Event "+getLastInteraction());
                                // The deadline starts from the later of the marker post time
                                // (now−age) and the last interaction, then adds threshold and
                                // tolerance and subtracts the grace. For example, now=100000,
                                // age=5000, no interaction, threshold 5000 and tolerance 2000 give
                                // 95000+7000−300 = 101700.
                                marker.killTimeStamp = ((Math.max(tOut-age,getLastInteraction()) + (anrThresholdMs+tolerance) - killGraceMs));
                            }
                            Log.d("UI_THREAD_MONITOR","Final Kill MS "+marker.killTimeStamp);
                            // Recomputed because time has passed while the deadline branch ran.
                            long postedAge = (System.nanoTime() - markerStart) / 1_000_000;

                            // Reports once per marker posting. Later ticks for the same stall only
                            // reevaluate the kill.
                            if (lastReportedMarker != marker.markerId) {
                                Log.d("UI_THREAD_MONITOR","ANR DETECTED  ,marker AGE "+postedAge);

                                logAnrStackTrace(age, postedAge, getRecentInteractionAge(), touchedPointers.size(), marker.killTimeStamp, tolerance, isFG);
                                sendAnrAnalytics(postedAge,tolerance,isFG,"perfObserver_anrDetected");
                                lastReportedMarker = marker.markerId;
                            }
                            // Once the deadline passes, it logs and reports the confirmed crash,
                            // sleeps for the grace, then stops the process through three
                            // successive exit calls.
                            if (killEnabled) {
                                if (marker.killTimeStamp <= tOut) {
                                    logAnrStackTraceKill(age);
                                    sendAnrAnalytics(postedAge,tolerance,isFG,"perfObserver_anrCrashConfirmed");
                                    Log.d("UI_THREAD_MONITOR","Killing");
                                    try {
                                        Thread.sleep(killGraceMs);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Log.d("UI_THREAD_MONITOR","Killed");

                                    Process.killProcess(Process.myPid());
                                    Runtime.getRuntime().exit(0);
                                    System.exit(0);
                                }
                            }else if (marker.killTimeStamp <= tOut) {
                                Log.d("UI_THREAD_MONITOR","ANR detected, kill condition hit but killing is disabled");
                            }
                        }
                    }
                    // Sleeps between polls, so detection latency is up to tickMs past the
                    // threshold.
                    PlatformService.sleep(((int) tickMs));
                }
            } catch (Exception e) {
                // Any exception lands outside the while loop, so it ends the monitor thread for
                // good.
                e.printStackTrace();

            }
        }


    }

    /**
     * Read from config. When false, no frame callback or executor is created and startMonitoring
     * returns early.
     */
    private boolean enabled;
    private boolean uiThreadMonitorEnabled;
    /**
     * True from startMonitoring until the delayed stop task runs. It guards against posting the
     * frame callback twice.
     */
    private boolean running;
    private final Context context;
    private ExecutorService executor; // Single-thread executor
    private Choreographer.FrameCallback frameCallback;
    private final Handler mainHandler;
    private long stopOnFocusLossDelayMs = 60_000L;
    private UIThreadMonitor uiThreadMonitor;
    /**
     * The delayed stop posted by scheduleStop, kept so startMonitoring can cancel it.
     */
    private Runnable pendingStopTask;

    /**
     * Number of frame slots, set to seconds × 60. The default of 300 covers 5 s at 60 fps.
     */
    private int sampleSize = 300;
    private float[] frameTimes = new float[sampleSize];
    private int frameIndex;

    private float ramSizeMB;          // Total RAM in Megabytes
    private float availableRamMB;   // Available RAM in Megabytes

    private float usedHeapSizeInMB;      //in Megabytes
    private float maxHeapSizeInMB;       //in Megabytes
    private float availableHeapSizeInMB; //in Megabytes

    private boolean thermalHeadroomDisabled;
    private float thermalHeadroom=-999;
    private long lastThermalCheckTime;

    private float avgFpsChoreographer = 0;
    private int sampleCount;

    /**
     * Builds a JSON snapshot from the values the last async update stored. sampleDuration uses
     * integer division, so 300/60 gives 5. A NaN headroom is reported as -999. If a put throws,
     * the object is returned partly filled.
     */
    public JSONObject getDeviceStats() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("sampleDuration", (sampleSize / 60));
            jsonObject.put("avg_fps_gdx", Gdx.graphics.getFramesPerSecond());
            jsonObject.put("avg_fps_choreographer", avgFpsChoreographer);
            if(Float.isNaN(thermalHeadroom)) jsonObject.put("thermal_headroom_threshold", -999);
            else jsonObject.put("thermal_headroom_threshold", thermalHeadroom);
            jsonObject.put("ramSizeMB", ramSizeMB);
            jsonObject.put("availableRamMB", availableRamMB);
            jsonObject.put("usedHeapSizeInMB", usedHeapSizeInMB);
            jsonObject.put("availableHeapSizeInMB", availableHeapSizeInMB);
            jsonObject.put("maxHeapSizeInMB", maxHeapSizeInMB);
            jsonObject.put("timeSinceLastSystemFrameMS", (System.nanoTime() - lastFrameTimeNs) / 1_000_000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Sums every slot, including slots not written since reset, which are 0.
     */
    private float sumFrameTimes(float[] d) {
        float r = 0;
        for (int i = 0; i < d.length; i++) {
            r += d[i];
        }
        return r;
    }

    // True when a real activity name is set and it is not the launcher activity
    private boolean isOtherActivityOnTop(String s){
        // Matching is a case-insensitive substring test, so any name containing "androidlauncher"
        // counts as the launcher.
        return !(s == null || s.isEmpty() || s.toLowerCase().contains("androidlauncher") || s.toLowerCase().contains("not_set"));
    }


    /**
     * Dumps the main thread's stack and state, plus the GL thread's when it is non-null, to
     * ExtensionManager.firebaseSdk as a log line and as a recorded Throwable. It always returns
     * the same constant string.
     */
    private String logAnrStackTrace(long age, long postedAge, long recentInteractionAge, int screenCount, long killTimeStamp, long noInputToleranceMs, boolean isInForeground){
        try {
            Thread mainThread = Looper.getMainLooper().getThread();
            Thread glThread = ExtensionGDX.getMainThread();

            StackTraceElement[] uiStack = Looper.getMainLooper().getThread().getStackTrace();

            StringBuilder sb = new StringBuilder();

            sb.append("tname:main").append(" state:").append(mainThread.getState()).append("\n");
            for (int i = 0; i < uiStack.length; i++) {
                sb.append(uiStack[i].toString()).append("\n");
            }
            if (glThread != null) {
                StackTraceElement[] glStack = glThread.getStackTrace();
                sb.append("tname:glthread").append(" state:").append(glThread.getState()).append("\n");
                for (int i = 0; i < glStack.length; i++) {
                    sb.append(glStack[i].toString()).append("\n");
                }
            }

            ExtensionManager.firebaseSdk.log(sb.toString());
            ExtensionManager.firebaseSdk.recordException(new Throwable("App Not Responding for " + (age) + " MS @" + sb));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "stack_trace_missing";
    }

    /**
     * Same dump as logAnrStackTrace, but taking only the age. It is called just before the process
     * is killed.
     */
    private static void logAnrStackTraceKill(long age) {
        try {
            Thread mainThread = Looper.getMainLooper().getThread();
            Thread glThread = ExtensionGDX.getMainThread();

            StackTraceElement[] uiStack = Looper.getMainLooper().getThread().getStackTrace();

            StringBuilder sb = new StringBuilder();

            sb.append("tname:main").append(" state:").append(mainThread.getState()).append("\n");
            for (int i = 0; i < uiStack.length; i++) {
                sb.append(uiStack[i].toString()).append("\n");
            }
            if (glThread != null) {
                StackTraceElement[] glStack = glThread.getStackTrace();
                sb.append("tname:glthread").append(" state:").append(glThread.getState()).append("\n");
                for (int i = 0; i < glStack.length; i++) {
                    sb.append(glStack[i].toString()).append("\n");
                }
            }

            ExtensionManager.firebaseSdk.log(sb.toString());
            ExtensionManager.firebaseSdk.recordException(new Throwable("App Not Responding for " + (age) + " MS @" + sb));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two separate try blocks, so a failure stopping the executor or the frame callback still lets
     * the watchdog stop and the Looper printer detach. Once detached, pingMarker is no longer
     * called.
     */
    public void release() {
        try {
            if(executor != null) executor.shutdownNow();
            executor = null;
            Choreographer.getInstance().removeFrameCallback(frameCallback);
        } catch (Exception ignored) {
        }
        try {
            if (uiThreadMonitor != null) {
                uiThreadMonitor.requestStop();
                Looper.getMainLooper().setMessageLogging(null);
            }
            uiThreadMonitor = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Also cancels any stop that pause scheduled.
     */
    public void resume() {
        startMonitoring();
    }

    /**
     * Does not stop immediately. Sampling and the watchdog continue for stopOnFocusLossDelayMs.
     */
    public void pause() {
        scheduleStop();
    }

    public void setActivityName(String name) {
        this.activityName = name;
    }

    /**
     * Restarts the ring at slot 0 with a zero count, so the next wrap averages fresh frames only.
     */
    private void resetSamples() {
        if (frameTimes != null) Arrays.fill(frameTimes, 0f);
        frameIndex = 0;
        sampleCount = 0;
    }

    /**
     * If any required config key is missing or mistyped, frame sampling is disabled. The UI
     * monitor reads its own nested object separately.
     */
    public PerformanceObserver(final Context activityContext, JSONObject config) {
        this.context = activityContext;
        mainHandler = new Handler(Looper.getMainLooper());
        // Clears the static interaction time inherited from a previous instance.
        lastInteractionTime = 0;
        try {
            enabled = config.getBoolean("enabled");
            // Assumes 60 frames per second, so 5 seconds gives 300 slots.
            sampleSize = (int) (config.getDouble("profile_sample_duration_in_seconds") * 60);
            frameTimes = new float[sampleSize];
            stopOnFocusLossDelayMs = (long) (config.getDouble("stop_on_focus_loss_delay_in_seconds") * 1000);
        } catch (Exception e) {
            enabled = false;
            Log.d("PERF>>", "Performance Observer Disabled due to exception");
        }
        if (enabled) {
            Log.d("PERF>>", "Performance Observer Enabled");
            executor = Executors.newSingleThreadExecutor();

            frameCallback = new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    // The local frameIntervalMs shadows the field; the field is reached through
                    // PerformanceObserver.this.
                    long dtNs;
                    float frameIntervalMs;
                    if (lastFrameTimeNs != 0) {
                        dtNs = frameTimeNanos - lastFrameTimeNs;
                        frameIntervalMs = dtNs / 1_000_000f;
                        // Tracks the highest index reached, so after the first wrap it equals
                        // frameTimes.length.
                        sampleCount = Math.max(sampleCount, frameIndex);

                        // Wrap point. With 300 slots, frames fill 0..299; on the next frame the
                        // index is 300, the new interval goes to slot 0, and the array and count
                        // of 300 go to the executor.
                        if (frameIndex >= frameTimes.length) {

                            frameIndex = 0;
                            frameTimes[frameIndex] = frameIntervalMs;

                            updateStatsAsync(frameTimes, sampleCount);
                        } else {
                            frameTimes[frameIndex] = frameIntervalMs;
                        }

                        frameIndex++;
                        if (frameIntervalMs > PerformanceObserver.this.frameIntervalMs * 5) {
                            sumFrameTimes(frameTimes);
                        }
                    }
                    lastFrameTimeNs = frameTimeNanos;
                    // Reposts itself each frame. Removing the callback is what ends the chain.
                    Choreographer.getInstance().postFrameCallback(this);
                }
            };

        }

        try {
            // If this nested object is missing, the exception is swallowed and the monitor stays
            // off.
            JSONObject uiThreadMonitorConfig = config.getJSONObject("uiThreadMonitorConfig");
            uiThreadMonitorEnabled = uiThreadMonitorConfig.getBoolean("enabled");
            if (uiThreadMonitorEnabled) {
                Log.d("PERF>>", "UI thread Monitor Enabled");

                // kill and anr_detect_threshold_time_ms are required. tick_ms defaults to 50,
                // no_input_tolerance_ms to 0, and both bypass flags to false.
                uiThreadMonitor = new UIThreadMonitor(
                        uiThreadMonitorConfig.getBoolean("kill"),
                        uiThreadMonitorConfig.has("tick_ms") ? uiThreadMonitorConfig.getLong("tick_ms") : 50,
                        uiThreadMonitorConfig.getInt("anr_detect_threshold_time_ms"),
                        uiThreadMonitorConfig.has("bypassForegroundCheck") && uiThreadMonitorConfig.getBoolean("bypassForegroundCheck"),
                        uiThreadMonitorConfig.has("bypassTouchCheck") && uiThreadMonitorConfig.getBoolean("bypassTouchCheck"),
                        uiThreadMonitorConfig.has("no_input_tolerance_ms") ? uiThreadMonitorConfig.getLong("no_input_tolerance_ms") : 0
                );
                uiThreadMonitor.start();
                // The main Looper prints ">>>>> Dispatching" before each message. These character
                // checks match that line, so each dispatch pings the marker.
                Looper.getMainLooper().setMessageLogging(new Printer() {
                    public void println(String x) {
                        if (x.length() > 15 && x.charAt(0) == '>' && x.charAt(5) == ' ' && x.charAt(6) == 'D' && x.charAt(16) == 'g') {
                            uiThreadMonitor.pingMarker();
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
        // The watchdog is already started above; this begins frame sampling and unpauses the
        // watchdog.
        if (enabled) {
            startMonitoring();
        }
    }

    /**
     * Cancels a pending stop first, so a quick pause then resume leaves monitoring running without
     * restarting it.
     */
    public void startMonitoring() {
        try {
            if (pendingStopTask != null) {
                mainHandler.removeCallbacks(pendingStopTask);
            }
            pendingStopTask = null;
            if (!enabled) return;
            if (running) return;
            running = true;
            resetSamples();
            Choreographer.getInstance().postFrameCallback(frameCallback);
            if (uiThreadMonitorEnabled) {
                uiThreadMonitor.resumeMonitoring();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns without scheduling when not running or disabled.
     */
    private void scheduleStop() {
        try {
            if (!running) return;
            if (!enabled) return;
            pendingStopTask = new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread after the delay. It resets lastFrameTimeNs so the
                    // first frame after restart is not measured across the gap.
                    running = false;
                    lastFrameTimeNs = 0;
                    Choreographer.getInstance().removeFrameCallback(frameCallback);
                    if (uiThreadMonitorEnabled) uiThreadMonitor.pauseMonitoring();
                }
            };
            mainHandler.postDelayed(pendingStopTask, stopOnFocusLossDelayMs);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the single executor thread. The fields it writes are later read by getDeviceStats on
     * other threads.
     */
    public void updateStatsAsync(float[] fts, int s) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Step 1: Fetch current device info (cheap operations)
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);

                // Converts bytes to MB by dividing by 1024².
                ramSizeMB = (memoryInfo.totalMem / (1024f * 1024f));        // Convert bytes to MB
                availableRamMB = (memoryInfo.availMem / (1024f * 1024f));   // Convert bytes to MB

                Runtime runtime = Runtime.getRuntime();
                long allocatedBytes = runtime.totalMemory() - runtime.freeMemory();
                usedHeapSizeInMB = (allocatedBytes / (1024f * 1024f));
                long maxHeapSizeBytes = runtime.maxMemory();
                maxHeapSizeInMB =(maxHeapSizeBytes / (1024f * 1024f));
                availableHeapSizeInMB = (maxHeapSizeBytes - allocatedBytes) / (1024f * 1024f);

                if (!thermalHeadroomDisabled) {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        // Headroom is queried at most every 2 s with a 5-second forecast. If the
                        // very first reading is NaN, thermal checks are disabled permanently and
                        // report -999.
                        boolean firstTime = thermalHeadroom == -999;
                        if (System.currentTimeMillis() - lastThermalCheckTime > 2000) {

                            lastThermalCheckTime = System.currentTimeMillis();
                            float f = powerManager.getThermalHeadroom(5);
                            if (!Float.isNaN(f)) thermalHeadroom = f;
                        }
                        if (firstTime && Float.isNaN(thermalHeadroom)) {
                            thermalHeadroomDisabled = true;
                            thermalHeadroom = -999;
                        }
                    } else thermalHeadroom = Float.NaN;
                }
                // Average interval in ms, turned into frames per second. For example, a sum of
                // 5000 ms over 300 frames gives 16.67 ms, or 60 fps.
                float averageFrameInterval = sumFrameTimes(fts) / ((float) s);
                avgFpsChoreographer = 1f / averageFrameInterval * 1000f;

            }
        });
    }

}
