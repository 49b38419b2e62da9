/*
 * Each recordFrame call appends one CSV row to an in-memory buffer. The buffer is appended to the
 * file every 60th row and then emptied. All state is static, and recordFrame itself does not look
 * at isRecording.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;

/**
 * Records, while isRecording is set, one line per rendered frame (frame number, time, current
 * view and camera position) into the local file "gameplay_record.csv", to retrace a play session.
 */
public class GameplayRecorder {

    public static boolean isRecording;
    public static int frame;
    /**
     * Rows buffered since the last file write.
     */
    public static StringBuilder pending = new StringBuilder();

    public static void recordFrame() {
        // The counter is post-incremented, so the first row is numbered 0.
        pending.append(frame++).append(',').append(System.currentTimeMillis()).append(',');
        // The view field is left empty when no view is current.
        pending.append(GameManager.currentView != null ? GameManager.currentView.name : "").append(',');
        PolygonMap map = PolygonMap.getInstance();
        // Without a map or camera a single comma is written, so the row still ends with two empty
        // coordinate fields.
        if (map != null && map.cameraPosition != null) {
            pending.append(map.cameraPosition.x).append(',').append(map.cameraPosition.y);
        } else {
            pending.append(',');
        }
        pending.append('\n');
        // Written once a second, so the file grows without a write every frame.
        if (frame % 60 == 0) {
            // The true argument appends to the file rather than overwriting it.
            Gdx.files.local("gameplay_record.csv").writeString(pending.toString(), true);
            pending.setLength(0);
        }
    }
}
