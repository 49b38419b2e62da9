/*
 * Polls in the background and asks ExtensionManager to refetch the server response once the time
 * since the last reset, plus a head start taken from the age of the cached response, reaches a
 * threshold in minutes. Timing values come from AppInitializeConfig when the thread is built.
 * Failed refetches back off exponentially up to retryLimit, after which the timer restarts. Other
 * threads steer the loop through pause, resumeThread, resetOnServerResponse and requestStop.
 */
package com.taltavik.riextensions;

import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

public class BackEndManagerResponseUpdateThread extends Thread {
    public int retryLimit;

    public long loopSleepMs;

    public long backOffBaseMs;

    public long maxBackOffMs;

    public float thresholdMins;

    public volatile boolean paused;

    public long startTimeMs;

    public long backOffDelayMs;

    public int retryCount;

    public boolean hasError;

    /**
     * Wall-clock time in ms before which no refetch is tried; 0 means no back-off wait is pending.
     */
    public long retryAfterTime;

    public boolean stopRequested;

    /**
     * Added to elapsed time so that a cached response which is already old counts toward the
     * threshold; reset sets it back to 0.
     */
    public long headStartMs;

    public BackEndManagerResponseUpdateThread(JSONObject response) {
        loadConfig();
        reset("init");

        try {
            if (response == null) {
                // no cached response yet, so the first check fires right away
                headStartMs = Integer.MAX_VALUE;
            } else {
                long t = response.getLong("response_timestamp");
                // The head start is the response's age. A response stamped 120000 ms ago, with a
                // 5-minute threshold, makes the first refetch due 3 minutes after start.
                headStartMs = (System.currentTimeMillis() - t) ;
            }
        }
        catch (Exception e) {
            // A missing or unreadable timestamp gives no head start, so the full threshold must
            // pass.
            headStartMs = 0;
        }

        log("Started...head start ms is " + headStartMs);
    }

    public static void log(String s) {
        System.out.println("BackEndManagerResponseUpdateThread>>"+s);
    }

    public final long elapsedMs() {
        return System.currentTimeMillis() - startTimeMs ;
    }

    public final void loadConfig() {
        retryLimit = AppInitializeConfig.getInstance().getRetryLimit();
        loopSleepMs = AppInitializeConfig.getInstance().getUpdateCheckIntervalMs();
        backOffBaseMs = AppInitializeConfig.getInstance().getBackOffBaseMs();
        maxBackOffMs = AppInitializeConfig.getInstance().getMaxBackOffMs();
        thresholdMins = AppInitializeConfig.getInstance().getUpdateThresholdMins();
    }

    public void requestStop() {
        stopRequested = true;
    }

    public void pause() {
        try {
            log("Paused");
            paused = true;
        }
        catch (Exception e) {
            hasError = true;
        }
    }

    public void resumeThread() {
        try {
            log("Resumed");
            paused = false;
            // The interrupt wakes the loop from its long pause sleep.
            this.interrupt();
        }
        catch (Exception e) {
            hasError = true;
        }
    }

    public void resetOnServerResponse() {
        log("Reset on Server response");

        reset("refetch");
    }

    /**
     * Restarts the threshold timer from now and clears the retry state; retryAfterTime is left as
     * it is.
     */
    public final void reset(String type) {
        headStartMs = 0;

        retryCount = 0;

        backOffDelayMs = 0;

        startTimeMs = System.currentTimeMillis();

        log("Reset " + type);
    }


    @Override
    public void run() {

        try {


            while (!(hasError) && !stopRequested) {
                if (paused) {
                    log("Paused " + elapsedMs());
                    // sleeps until resume() interrupts the thread
                    PlatformService.sleep(Integer.MAX_VALUE);
                }

                // Only reset restarts this timer, so after a successful refetch every later pass
                // past the threshold fetches again until reset runs.
                long elapsedMs = elapsedMs() + headStartMs;

                // Minutes as a float: 300000 ms is 5.0, which meets a threshold of 5.
                if ((elapsedMs / 60000f) >= thresholdMins) {
                    // A pending back-off only gets cleared once its time has passed; the refetch
                    // itself waits for a later pass.
                    if (retryAfterTime != 0) {
                        if (System.currentTimeMillis() > retryAfterTime) {
                            retryAfterTime = 0;
                        }

                    } else {
                        log("Threshold Exceeded " + elapsedMs);

                        if (Utility.isNetworkConnected()) {
                            boolean success = ExtensionManager.refetchServerResponse("responseUpdateThreadTimeout");

                            if (!success) {
                                retryCount = retryCount + 1;
                                // With retryLimit 3, the fourth failure since the last reset
                                // restarts the full threshold wait instead of backing off.
                                if (retryCount > retryLimit) {
                                    reset("update");
                                    log("Failed, Retry Count Exceeded , Will Retry After " + thresholdMins + " mins");
                                } else {
                                    // Doubles per failure and is capped. A base of 1000 ms gives
                                    // 2000 after the first failure and 8000 after the third,
                                    // unless maxBackOffMs is lower.
                                    backOffDelayMs = Math.min(backOffBaseMs * (1L << retryCount), maxBackOffMs);
                                    log("Failed, Retry Count " + retryCount + " , backOffDelay " + backOffDelayMs);
                                    retryAfterTime = System.currentTimeMillis() + backOffDelayMs;
                                }
                            } else {
                                log("Success " + elapsedMs);
                            }
                        }
                    }
                }


                // requestStop and hasError are only seen after this sleep ends.
                PlatformService.sleep((int) loopSleepMs);
                backOffDelayMs = 0;
            }


        } catch (Exception e) {
        }


    }


}
