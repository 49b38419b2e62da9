/*
 * Keeps parallel arrays: targets and messages are indexed by step, highlights and colors by
 * phrase. step moves forward only through nextStep, which pointer releases from GUIGameView and
 * onGUIExternalEvent drive. paint draws messages[step] until finished is set. Hit tests and frames
 * subtract PolygonMap.cameraOffset, so map entity bounds line up with screen coordinates.
 * Completion is saved as a tutorialDone_ key, which isDone checks.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

/**
 * A step-by-step tutorial over a GUI view: each step frames one map entity (by name) and shows a
 * message under it, with the listed phrases drawn in their colours. A step ends when the player
 * taps the framed entity or when the GUI event the tutorial waits for arrives; after the last
 * step the tutorial is finished. A tutorial with an id of 0 or more is remembered as done in
 * storage; the callers that track their tutorials themselves set the id to -1.
 */
public class GameTutorial {
    /**
     * The constructor never sets id, so it starts at 0 and the tutorial is saved as done unless
     * the caller changes it.
     */
    public int id;
    public int advanceEventId;
    public String[] targets;
    public String[] messages;
    public String[] highlights;
    public Color[] colors;
    public int step;
    public boolean finished;

    public GameTutorial(int advanceEventId, String[] targets, String[] messages, String[] highlights, Color[] colors) {
        this.advanceEventId = advanceEventId;
        this.targets = targets;
        this.messages = messages;
        this.highlights = highlights;
        this.colors = colors;
        this.step = 0;
        // With no messages the tutorial starts finished, so paint and taps skip it.
        this.finished = messages == null || messages.length == 0;
    }

    public static boolean isDone(int id) {
        return Storage.getString("tutorialDone_" + id, null) != null;
    }

    public void onGUIExternalEvent(int eventId) {
        // Only advanceEventId advances the step; a finished tutorial ignores all events.
        if (!finished && eventId == advanceEventId) {
            nextStep();
        }
    }

    /**
     * A tap on the framed entity (or anywhere, for a step without a target on the map) ends the
     * step. Returns whether the tap was taken by the tutorial.
     */
    public boolean onPointerReleased(int x, int y) {
        if (finished) {
            return false;
        }
        Entity target = getTarget();
        // The bounds are exclusive, so a tap exactly on an edge misses. With left 100, right 300
        // and camera x 50, a tap at x 200 hits because 50 < 200 < 250.
        if (target == null || (x > target.left - offsetX() && x < target.right - offsetX()
                && y > target.top - offsetY() && y < target.bottom - offsetY())) {
            nextStep();
            return true;
        }
        return false;
    }

    public final void nextStep() {
        step++;
        // messages sets the step count; targets may be shorter, and the later steps then have no
        // frame and accept any tap.
        if (step >= messages.length) {
            finished = true;
            if (id >= 0) {
                // The stored value only marks presence, since isDone checks for any non-null
                // string.
                Storage.putString("tutorialDone_" + id, "true");
            }
        }
    }

    public final Entity getTarget() {
        // A step past the end of targets, or no loaded map, means no target.
        if (targets == null || step >= targets.length || PolygonMap.entityMap == null) {
            return null;
        }
        return (Entity) PolygonMap.entityMap.get(targets[step]);
    }

    public static float offsetX() {
        return PolygonMap.cameraOffset == null ? 0 : PolygonMap.cameraOffset.x;
    }

    public static float offsetY() {
        return PolygonMap.cameraOffset == null ? 0 : PolygonMap.cameraOffset.y;
    }

    public void paint(PolygonSpriteBatch batch) {
        if (finished) {
            return;
        }
        Entity target = getTarget();
        // Without a target the message sits at 80% of the screen height.
        float textY = GameManager.screenHeight * 0.8f;
        if (target != null) {
            float cx = (target.left + target.right) / 2 - offsetX();
            float cy = (target.top + target.bottom) / 2 - offsetY();
            Bitmap.drawSelectionCorners(batch, cx, cy, target.right - target.left, target.bottom - target.top);
            // The message goes under the target, or above it when the target is low on screen.
            textY = cy + (target.bottom - target.top) / 2 + 40;
            // With screen height 720 the limit is 612; a target centred at 600 and 60 tall gives
            // 600 + 30 + 40 = 670, so the text moves to 600 - 30 - 40 - lineHeight.
            if (textY > GameManager.screenHeight * 0.85f) {
                textY = cy - (target.bottom - target.top) / 2 - 40 - Game.gameFont.getLineHeight();
            }
        }
        drawMessage(batch, messages[step], textY);
    }

    /**
     * Draws the message centred on one line, word by word, colouring the words that belong to a
     * highlight phrase.
     */
    public final void drawMessage(PolygonSpriteBatch batch, String message, float y) {
        float scale = 0.8f;
        // The whole message is measured at scale 0.8, so the backing rectangle and the centring
        // use the width the words add up to.
        float width = Game.gameFont.getStringWidth(message) * scale;
        // The text is centred on designWidth, while its vertical place uses screenHeight.
        float x = GameManager.designWidth / 2.0f - width / 2;
        // The box has a margin of 20 on each side and 10 above and below, in black at alpha 160 of
        // 255.
        Bitmap.drawRect(batch, x - 20, y - 10, width + 40, Game.gameFont.getLineHeight() * scale + 20, 0, 0, 0, 160);
        String[] words = message.split(" ");
        for (int i = 0; i < words.length; i++) {
            Color color = colorOf(message, words[i]);
            int r = color == null ? 255 : (int) (color.r * 255);
            int g = color == null ? 255 : (int) (color.g * 255);
            int b = color == null ? 255 : (int) (color.b * 255);
            Game.gameFont.drawString(words[i], batch, x, y, r, g, b, 255, scale);
            // Each word advances by its width plus one space, matching a single-spaced message;
            // repeated spaces yield empty words that still add one space width.
            x += Game.gameFont.getStringWidth(words[i] + " ") * scale;
        }
    }

    public final Color colorOf(String message, String word) {
        if (highlights == null) {
            return null;
        }
        // Non-alphanumeric characters are stripped, so "Shop." matches the highlight word "Shop".
        String bare = word.replaceAll("[^A-Za-z0-9]", "");
        for (int i = 0; i < highlights.length; i++) {
            String[] parts = highlights[i].split("[ ,]+");
            for (int j = 0; j < parts.length; j++) {
                // A word is coloured only when the whole phrase also occurs in the message; with
                // highlight "Gun Shop", the "Shop." in "Open the Gun Shop." is coloured, but a
                // lone "Shop" elsewhere is not. The first matching phrase wins.
                if (parts[j].length() > 0 && parts[j].equals(bare) && message.contains(highlights[i])) {
                    // A phrase without a colour at its index falls back to green.
                    return colors != null && i < colors.length ? colors[i] : Color.GREEN;
                }
            }
        }
        return null;
    }

    public void deallocate() {
        targets = null;
        messages = null;
        highlights = null;
        colors = null;
        // Setting finished stops paint and input from reading the nulled arrays.
        finished = true;
    }
}
