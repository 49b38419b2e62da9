/*
 * logAnalyticsEvent calls this after storing is attempted, whether or not it succeeded.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

/**
 * Told when a background notification task has finished.
 */
public interface TaskCompletionListener {
    void onComplete();
}
