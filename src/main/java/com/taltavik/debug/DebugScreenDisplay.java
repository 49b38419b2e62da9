/*
 * All state is static and shared. Callers fill named values, info and line lists, timed messages,
 * queued drawables and identity-keyed counters between frames. update prunes expired messages.
 * paint draws the queued quads, then, if shown, the counter lines, values, info, lines and
 * messages in that order, each advancing the y cursor. Last, it clears the per-frame counters.
 * refresh empties the text for a new view, and reset also clears flags, messages and drawables.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.ArrayList;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * On-screen debug readout: named values, info lines, timed messages and per-frame counters
 * (entities, skeleton and bullet updates), drawn as text from the top left corner down.
 */
public class DebugScreenDisplay {

    public static DebugScreenDisplay instance;

    /** Performance values are collected (render calls, pixel fill). */
    public static boolean enabled;
    /** The readout is drawn. */
    public static boolean isShown;
    /** Bitmap counts the pixels it draws and the texture pixels it reads. */
    public static boolean showPixelStats;

    /** Text cursor, set back to the corner before every frame. */
    public static int x, y;

    /**
     * clearFrameCounters never resets this one, so it keeps its last value until set again.
     */
    public static int entityCount;
    public static int skeletonUpdateCount;
    public static int updatedBulletCount;

    /**
     * Insertion order is kept, so values show in the order first set; setting an existing name
     * replaces the text in place without moving it.
     */
    public static LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
    /**
     * Holds ready-made "name: value" strings that pile up until refresh or reset, so the same call
     * twice shows two lines.
     */
    public static ArrayList infoList = new ArrayList();
    public static ArrayList lineList = new ArrayList();
    /**
     * Holds Message objects that update drops once their end time passes.
     */
    public static ArrayList messages = new ArrayList();
    /**
     * Filled between frames and emptied by paint after drawing, so each queued quad is drawn once.
     */
    public static ArrayList debugDrawables = new ArrayList();

    /** Objects counted this frame, each once. */
    public static IdentityHashMap<Object, Boolean> trackedEntities = new IdentityHashMap<Object, Boolean>();
    /**
     * Neither reset nor clearFrameCounters clears this map, so its size counts every object
     * registered since it was last emptied.
     */
    public static IdentityHashMap<Object, Boolean> registeredEntities = new IdentityHashMap<Object, Boolean>();
    public static IdentityHashMap<Object, Boolean> visibleBullets = new IdentityHashMap<Object, Boolean>();
    public static IdentityHashMap<Object, Boolean> updatedBullets = new IdentityHashMap<Object, Boolean>();
    /**
     * Update counts keyed by listener class simple name, with "none" for a null listener.
     */
    public static LinkedHashMap<String, Integer> skeletonUpdatesByListener = new LinkedHashMap<String, Integer>();

    /**
     * Text is drawn at half size, and the line step uses the same factor.
     */
    public static final float TEXT_SCALE = 0.5f;

    public static DebugScreenDisplay getInstance() {
        if (instance == null) {
            instance = new DebugScreenDisplay();
        }
        return instance;
    }

    /**
     * Clears the flags, text, messages, drawables and per-frame counters; registeredEntities,
     * entityCount and the cursor are left as they are.
     */
    public static void reset() {
        enabled = isShown = showPixelStats = false;
        values.clear();
        infoList.clear();
        lineList.clear();
        messages.clear();
        debugDrawables.clear();
        clearFrameCounters();
    }

    // ---------------------------------------------------------------- values

    public static void showValue(String name, Object value) {
        // String.valueOf turns a null value into the text "null", and a float is shown in its
        // boxed form, such as "1.5".
        values.put(name, String.valueOf(value));
    }

    public static void addDebugText(String name, Object value) {
        showValue(name, value);
    }

    public static void addDebugValue(String name, Object value) {
        showValue(name, value);
    }

    public static void addValue(String name, float value) {
        showValue(name, value);
    }

    public static void clearValues() {
        values.clear();
    }

    /**
     * A new view starts with an empty readout.
     */
    public static void refresh() {
        // Messages, drawables and counters are kept, so timed messages outlive the change of view.
        values.clear();
        infoList.clear();
        lineList.clear();
    }

    public static void addInfo(String name, String value) {
        infoList.add(name + ": " + value);
    }

    public static void addLine(String name, String value) {
        // Name and value are joined with no separator: addLine("fps", "60") shows "fps60".
        lineList.add(name + value);
    }

    public static void showWaveInfo(Object wave, int activeEntities) {
        // For example, wave "3" with 12 active shows "wave: 3 (12 active)".
        showValue("wave", wave + " (" + activeEntities + " active)");
    }

    /**
     * Shows the message for the given number of milliseconds.
     */
    public static void addMessage(String message, int durationMillis) {
        // The end time is absolute in milliseconds, so a zero or negative duration is dropped on
        // the next update; the message is also logged at once.
        messages.add(new Message(message, System.currentTimeMillis() + durationMillis));
        Debug.print(message, Debug.INFO);
    }

    public static void showMessage(String message, int durationMillis) {
        addMessage(message, durationMillis);
    }

    // ---------------------------------------------------------------- counters

    public static void registerEntity(Object entity) {
        // The identity map counts the same object once however often it is added, and counts equal
        // but distinct objects separately.
        registeredEntities.put(entity, Boolean.TRUE);
    }

    public static void trackEntity(Object entity) {
        trackedEntities.put(entity, Boolean.TRUE);
    }

    public static void addVisibleBullet(Object bullet) {
        visibleBullets.put(bullet, Boolean.TRUE);
    }

    public static void addUpdatedBullet(Object bullet) {
        updatedBullets.put(bullet, Boolean.TRUE);
    }

    public static void addUpdatedListener(AnimationEventListener listener) {
        // Updates are counted per class name, so all listeners of one class share a count; two
        // updates from one class give 2.
        String name = listener == null ? "none" : listener.getClass().getSimpleName();
        Integer count = skeletonUpdatesByListener.get(name);
        skeletonUpdatesByListener.put(name, count == null ? 1 : count + 1);
    }

    /**
     * Runs at the end of every paint, so these counters cover only what happened since the
     * previous paint.
     */
    public static void clearFrameCounters() {
        skeletonUpdateCount = 0;
        updatedBulletCount = 0;
        trackedEntities.clear();
        visibleBullets.clear();
        updatedBullets.clear();
        skeletonUpdatesByListener.clear();
    }

    /**
     * Drops messages whose time is up.
     */
    public static void update() {
        long now = System.currentTimeMillis();
        // Walks backwards so removeAt does not shift entries that have not been checked yet.
        for (int i = messages.size() - 1; i >= 0; i--) {
            // A message expires exactly at its end time, not one tick later.
            if (((Message) messages.get(i)).endTime <= now) {
                messages.removeAt(i);
            }
        }
    }

    // ---------------------------------------------------------------- drawing

    public void paint(PolygonSpriteBatch batch) {
        // Queued quads are drawn even while the readout is hidden.
        for (int i = 0; i < debugDrawables.size(); i++) {
            ((DebugDrawable) debugDrawables.get(i)).draw(batch);
        }
        debugDrawables.clear();

        // Text is drawn only when the readout is shown and a font is loaded.
        if (isShown && Bitmap.font != null) {
            drawLine(batch, "entities: " + entityCount + " tracked: " + trackedEntities.size() + " registered: " + registeredEntities.size());
            drawLine(batch, "skeleton updates: " + skeletonUpdateCount + " " + skeletonUpdatesByListener);
            drawLine(batch, "bullets updated: " + updatedBulletCount + " visible: " + visibleBullets.size());
            for (Map.Entry<String, String> value : values.entrySet()) {
                drawLine(batch, value.getKey() + ": " + value.getValue());
            }
            for (int i = 0; i < infoList.size(); i++) {
                drawLine(batch, (String) infoList.get(i));
            }
            for (int i = 0; i < lineList.size(); i++) {
                drawLine(batch, (String) lineList.get(i));
            }
            for (int i = 0; i < messages.size(); i++) {
                drawLine(batch, ((Message) messages.get(i)).text);
            }
        }
        // Counters are cleared even when nothing was drawn, so they never build up across hidden
        // frames.
        clearFrameCounters();
    }

    public final void drawLine(PolygonSpriteBatch batch, String text) {
        // Draws opaque yellow text (RGBA 255, 255, 0, 255) at the cursor.
        Bitmap.drawTextColoredScaled(batch, text, x, y, 255, 255, 0, 255, TEXT_SCALE);
        // The line step is half the font height, truncated: height 30 steps 15, and height 25
        // steps 12.
        y += (int) (Bitmap.getFontHeight() * TEXT_SCALE);
    }

    /**
     * Holds a message text and the absolute time in milliseconds when it stops showing.
     */
    public static class Message {
        public String text;
        public long endTime;

        public Message(String text, long endTime) {
            this.text = text;
            this.endTime = endTime;
        }
    }
}
