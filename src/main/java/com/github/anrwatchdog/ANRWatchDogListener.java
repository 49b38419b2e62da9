package com.github.anrwatchdog;

/**
 * Receives the app's ANR reports (ExtensionManager.setAnrListener): r with the ANR once the main
 * thread has been blocked past the ANR timeout, g with how long it has been blocked so far when
 * the watchdog's interceptor asks.
 */
public interface ANRWatchDogListener {
    void r(ANRError error);

    void g(long duration);
}
