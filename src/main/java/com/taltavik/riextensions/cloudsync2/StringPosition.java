/*
 * Mutable holder: callers set x, y, scale or bone after construction, and draw reads them on each
 * call.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.esotericsoftware.spine.Bone;

/**
 * One line of the cloud sync conflict card: the text, centred at a bone (when set) or at x, y,
 * at its own scale times the panel's.
 */
public class StringPosition {
    public final String text;
    public float x;
    public float y;
    public float scale = 1;
    public Bone bone;

    public StringPosition(String text) {
        this.text = text;
    }

    public void draw(PolygonSpriteBatch batch, GameFont font, float parentScale) {
        if (font == null) return;
        // The bone's world position is read on every draw, so the text follows an animated bone,
        // and x and y are ignored while a bone is set.
        float px = bone != null ? bone.getWorldX() : x;
        float py = bone != null ? bone.getWorldY() : y;
        font.drawCentered(batch, text, px, py, scale * parentScale);
    }
}
