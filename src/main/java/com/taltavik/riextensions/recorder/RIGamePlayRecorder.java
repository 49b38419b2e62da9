/*
 * Keeps a list of played spans, in milliseconds since sessionStart, in static fields shared by all
 * callers. init starts a session with a span already open. pauseRecording closes the open span and
 * resumeRecording opens a new one. reset closes any open span, writes the JSON timeline through
 * save, and hands the file to RecordingManager.uploadRecording. prepareEndCard draws a PNG, and
 * onEndCardPrepared must run after it for save to name that file. Calls before init, or after
 * reset, change nothing because recording is then false.
 */
package com.taltavik.riextensions.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;
import com.taltavik.riextensions.recording.RecordingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records the timeline of a gameplay session when the recorder config asks for it: the spans in
 * which the game was being played (ads and other interruptions pause it), up to the configured
 * length. At the end of the session the timeline is written to the recordings folder (with the
 * end card, when there is one) and uploaded.
 */
public class RIGamePlayRecorder {

    /**
     * True only between an init with RecorderConfig.enabled and the next reset; every other state
     * change checks it first.
     */
    public static boolean recording;
    public static boolean paused;
    public static boolean endCardReady;
    public static long sessionStart;
    /**
     * Start of the open span; it only counts while paused is false.
     */
    public static long segmentStart;
    /**
     * Entries {"start", "end"} in ms relative to sessionStart, appended in time order.
     */
    public static JSONArray segments = new JSONArray();
    /**
     * Set by prepareEndCard only when no IOException occurred while writing; reset does not clear
     * it.
     */
    public static File endCardFile;

    public static synchronized void init() {
        // The config is read at call time, so RecorderConfig.load must run before init for its
        // settings to apply.
        recording = RecorderConfig.enabled;
        paused = false;
        endCardReady = false;
        segments = new JSONArray();
        // The session and its first span start together, so recording is running right after init.
        sessionStart = segmentStart = System.currentTimeMillis();
        Debug.log("RIGamePlayRecorder recording: " + recording);
    }

    /** Ends a session: what was recorded is written out and uploaded. */
    public static synchronized void reset() {
        if (recording) {
            // Only an open span is closed here. When paused, pauseRecording already closed the
            // last span, and closing it again would add it twice.
            if (!paused) closeSegment();
            save();
        }
        // These fields are cleared even when nothing was recorded, so the next init starts from a
        // clean state.
        recording = false;
        paused = false;
        endCardReady = false;
        segments = new JSONArray();
    }

    public static synchronized void pauseRecording() {
        if (!recording || paused) return;
        // The span is closed before paused is set, so it ends at the moment of the pause.
        closeSegment();
        paused = true;
    }

    public static synchronized void resumeRecording() {
        if (!recording || !paused) return;
        paused = false;
        // The new span starts now, so the paused time is left out.
        segmentStart = System.currentTimeMillis();
    }

    /**
     * Not synchronized itself; the callers shown, reset and pauseRecording, already hold the class
     * lock.
     */
    public static void closeSegment() {
        long now = System.currentTimeMillis();
        // Spans are clipped to maxDurationSec after sessionStart. Example: with a 60 s limit, a
        // span from 50 000 ms closed at 70 000 ms ends at 60 000 and is stored as {start 50000,
        // end 60000}.
        long limit = sessionStart + RecorderConfig.maxDurationSec * 1000L;
        long end = Math.min(now, limit);
        // This drops spans of zero or negative length, including any span that started at or after
        // the limit.
        if (end <= segmentStart) return;
        try {
            segments.put(new JSONObject().put("start", segmentStart - sessionStart).put("end", end - sessionStart));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getRecordingsDir() {
        // The folder is inside the app's internal files directory. mkdirs does nothing when it
        // already exists, and its result is not checked.
        File dir = new File(((Context) ExtensionManager.activityContext).getFilesDir(), "gameplay_recordings");
        dir.mkdirs();
        return dir;
    }

    /** Draws the end card (the configured text on black) into the recordings folder. */
    public static void prepareEndCard() {
        // The card is 640 x 360 pixels. The text is centred at x 320, with its baseline at y 190,
        // slightly below the middle.
        Bitmap card = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(36);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(RecorderConfig.endCardText, 320, 190, paint);
        File file = new File(getRecordingsDir(), "end_card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            card.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Assigned only after compress returns without an IOException.
            endCardFile = file;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled whether or not the write worked; nothing uses it afterwards.
            card.recycle();
        }
    }

    public static synchronized void onEndCardPrepared() {
        // Requires the file to exist on disk, so a card that was never written is not named in the
        // timeline.
        endCardReady = endCardFile != null && endCardFile.exists();
    }

    public static void save() {
        try {
            JSONObject timeline = new JSONObject();
            timeline.put("sessionStart", sessionStart);
            timeline.put("segments", segments);
            // Only the file name is stored, because the card sits in the same folder as the
            // timeline.
            if (endCardReady) timeline.put("endCard", endCardFile.getName());
            // The name comes from sessionStart, so each session gets its own file, and a second
            // save of the same session overwrites it.
            File file = new File(getRecordingsDir(), "session_" + sessionStart + ".json");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(timeline.toString().getBytes("UTF-8"));
            }
            // The upload is reached only after the write succeeded; any exception skips it.
            RecordingManager.uploadRecording(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
