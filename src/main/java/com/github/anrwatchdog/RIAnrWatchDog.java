/*
 * Each pass clears ticked, posts a runnable to the main looper that sets it, and then sleeps
 * TIMEOUT_MS. If ticked is still false after the sleep, the main thread did not reach that
 * runnable in time. blockedSince holds the post time of the first missed tick, and reported limits
 * a hang to one report; both reset as soon as a tick runs. Interrupting the thread ends it.
 */
package com.github.anrwatchdog;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltavik.riextensions.ExtensionManager;

/**
 * The app's own ANR watchdog: a daemon thread that posts a tick to the main thread every
 * {@value #TIMEOUT_MS} ms; when a tick has not run by the next check, the main thread is blocked,
 * and the ANR (with the main thread's stack) goes to ExtensionManager's ANR listener and to the
 * log together with the recent EventLogger events. One report per hang; none while a debugger is
 * attached. It starts when made.
 */
public class RIAnrWatchDog extends Thread {
    static final int TIMEOUT_MS = 5000;
    private static final String TAG = "RIAnrWatchDog";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so the watchdog thread sees the write made on the main thread.
     */
    private volatile boolean ticked;

    public RIAnrWatchDog() {
        super("RIAnrWatchDog");
        // A daemon thread never keeps the process alive.
        setDaemon(true);
        // Starting in the constructor means that new RIAnrWatchDog() alone begins the watch.
        start();
    }

    @Override
    public void run() {
        boolean reported = false;
        long blockedSince = 0;
        while (!isInterrupted()) {
            ticked = false;
            long posted = System.currentTimeMillis();
            mainHandler.post(() -> ticked = true);
            try {
                Thread.sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (ticked) {
                reported = false;
                blockedSince = 0;
                continue;
            }
            // The first missed tick fixes the start of the hang: posted at t and checked at
            // t+5000, the first report says about 5000 ms.
            if (blockedSince == 0) blockedSince = posted;
            // While a debugger is attached, reported stays false, so a hang that outlasts the
            // debugger is reported afterwards with its full length.
            if (reported || Debug.isDebuggerConnected()) continue;
            reported = true;
            report(ANRError.NewMainOnly(System.currentTimeMillis() - blockedSince));
        }
    }

    private static void report(ANRError error) {
        Log.w(TAG, "Main thread blocked for " + error.duration + " ms; recent events: " + EventLogger.recent(), error);
        ANRWatchDogListener listener = ExtensionManager.anrListener;
        if (listener != null) listener.onAppNotResponding(error);
    }
}
