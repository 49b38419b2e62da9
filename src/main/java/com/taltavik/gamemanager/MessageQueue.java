/*
 * Holds the debug text lines that reset builds from PolygonMap's static counters, and draws them
 * with paint; dispose just empties the list.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Lines of per-frame map statistics shown over the game while debugging: the map's counters are
 * taken into the queue after the entities updated (reset), and drawn in the map's message pass.
 */
public class MessageQueue {
    public final ArrayList<String> messages = new ArrayList<>();

    /**
     * Starts the frame's messages from the map counters gathered during the entity update.
     */
    public void reset() {
        // Cleared even when not debugging, so paint then draws nothing.
        messages.clear();
        if (!Debug.debugMode) {
            return;
        }
        messages.add("counted " + PolygonMap.totalCount + ", updated " + PolygonMap.updateCount);
        messages.add("spawned " + PolygonMap.spawnCount + ", killed " + PolygonMap.killCount + ", hits " + PolygonMap.hitCount);
    }

    public void paint(PolygonSpriteBatch batch) {
        // Lines start at y 40 and move 20 pixels down each, at scale 0.6 and a fixed left margin
        // of 10.
        float y = 40;
        for (int i = 0; i < messages.size(); i++) {
            Bitmap.drawTextScaled(batch, messages.get(i), 10, y, 0.6f);
            y += 20;
        }
    }

    public void dispose() {
        messages.clear();
    }
}
