/*
 * Maps two configured event names onto RIGamePlayRecorder's resume and pause. The names are set
 * from outside and compared on every event.
 */
package com.taltavik.riextensions.recordingAPI;

import com.taltavik.riextensions.recorder.RIGamePlayRecorder;

/**
 * Starts and stops the gameplay recording on analytics events the config names: the start event
 * resumes the recorder, the stop event pauses it.
 */
public class ScreenRecorder {

    public static String startRecordingEvent = "";
    public static String stopRecordingEvent = "";

    public static void setStartRecordingEvent(String eventName) {
        // Null becomes the empty string, which never matches because onAnalyticsEvent ignores
        // empty names.
        startRecordingEvent = eventName == null ? "" : eventName;
    }

    public static void setStopRecordingEvent(String eventName) {
        stopRecordingEvent = eventName == null ? "" : eventName;
    }

    /** Called with each logged analytics event. */
    public static void onAnalyticsEvent(String eventName) {
        if (eventName == null || eventName.isEmpty()) return;
        // The start name is checked first, so if both names are the same the event only resumes.
        if (eventName.equals(startRecordingEvent)) RIGamePlayRecorder.resumeRecording();
        else if (eventName.equals(stopRecordingEvent)) RIGamePlayRecorder.pauseRecording();
    }
}
