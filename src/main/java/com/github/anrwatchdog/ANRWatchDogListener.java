/*
 * RIAnrWatchDog.report calls onAppNotResponding on the listener kept in
 * ExtensionManager.anrListener, once per hang.
 */
package com.github.anrwatchdog;

/**
 * Receives the app's ANR reports (ExtensionManager.setAnrListener): onAppNotResponding with the
 * ANR once the main thread has been blocked past the ANR timeout, onMainThreadBlocked with how long
 * it has been blocked so far when the watchdog's interceptor asks.
 */
public interface ANRWatchDogListener {
    void onAppNotResponding(ANRError error);

    void onMainThreadBlocked(long duration);
}
