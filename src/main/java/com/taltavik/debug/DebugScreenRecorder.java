/*
 * The lazily created singleton captures the whole back buffer as a Pixmap on each paint while
 * recording. It writes the Pixmap to a numbered PNG and disposes it. setRecording restarts
 * numbering only when recording turns on. Any write failure logs the error and turns recording
 * off.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.ScreenUtils;

/**
 * "Screen Recorder" option of the debug layer: while recording, every painted frame is written
 * as a PNG image to the local folder "debug_recording", numbered from 0 for each recording.
 */
public class DebugScreenRecorder {

    public static DebugScreenRecorder instance;

    public boolean recording;
    public int frameIndex;

    public static DebugScreenRecorder getInstance() {
        if (instance == null) {
            instance = new DebugScreenRecorder();
        }
        return instance;
    }

    public static boolean isRecording() {
        // Checks without creating the instance, so asking never allocates a recorder.
        return instance != null && instance.recording;
    }

    public void setRecording(boolean recording) {
        // Numbering restarts only on an off-to-on change; calling setRecording(true) again while
        // recording continues the count, and a new recording overwrites frame_0.png and onward.
        if (recording && !this.recording) {
            frameIndex = 0;
        }
        this.recording = recording;
    }

    /**
     * Captures the frame painted so far. Runs on the render thread, after the frame's passes.
     */
    public void paint(PolygonSpriteBatch batch) {
        if (!recording) return;
        // Reads the full back buffer from the origin; the Pixmap holds native memory, hence the
        // dispose in finally.
        Pixmap frame = ScreenUtils.getFrameBufferPixmap(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        try {
            // The post-increment makes the first file frame_0.png, and the index advances even
            // when the write fails.
            PixmapIO.writePNG(Gdx.files.local("debug_recording/frame_" + frameIndex++ + ".png"), frame);
        } catch (Exception e) {
            Debug.printError("DebugScreenRecorder: frame not written", e);
            // Stopping after a failure keeps the same error from repeating every frame.
            recording = false;
        } finally {
            frame.dispose();
        }
    }
}
