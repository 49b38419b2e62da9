/*
 * Immutable value returned by RIAnalyticsDBUploadTask.upload. successful is false once any request
 * failed, and true when no request was needed. remainingEvents is the database count taken after
 * the loop.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

/**
 * Outcome of an upload task: whether every request it made succeeded, and how many events are
 * still in the database.
 */
public class RIAnalyticsDBUploadTaskResult {
    public final boolean successful;
    public final long remainingEvents;

    public RIAnalyticsDBUploadTaskResult(boolean successful, long remainingEvents) {
        this.successful = successful;
        this.remainingEvents = remainingEvents;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public long getRemainingEvents() {
        return remainingEvents;
    }
}
