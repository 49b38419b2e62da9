/*
 * Callback through which RIAnalyticsDBUploadTask reports progress, called synchronously from its
 * upload loop.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import org.json.JSONObject;

/**
 * Told after each uploaded batch: requests made, events sent, events left, last response code.
 */
public interface RIAnalyticsDBUploadTaskProgressListener {
    void onProgress(JSONObject progress);
}
