/*
 * Grows an inclusive pixel box outward from an origin point as points are included, and can clip
 * it to an area. When the owner is a GUIObject, the centre and size are read live from that object
 * instead of the box. render outlines the box from that centre and size, so a tracked outline
 * follows its owner.
 */
package com.taltavik.ext_gamemanager.buttonScanner;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.Rect;

/**
 * The screen area a scanned button covers, grown point by point as the scanner finds more of it.
 * A rect owned by a GUI object follows that object when it moves.
 */
public class ButtonRect {

    /** First point where the scanner found the button. */
    public int originX;
    public int originY;

    public int left, top, right, bottom;

    /** Outline colour in debug drawing. */
    public Color color = Color.WHITE;
    public Object owner;
    /** The owner, when it is a GUI object whose position can be followed; else null. */
    public GUIObject trackedObject;

    public void setOwner(Object owner) {
        this.owner = owner;
        // Collapses the box to the origin point, so the origin must be set before and any earlier
        // growth is discarded.
        left = right = originX;
        top = bottom = originY;
        // Any other kind of owner leaves trackedObject null, so size and centre come from the
        // grown box.
        trackedObject = owner instanceof GUIObject ? (GUIObject) owner : null;
    }

    public void include(int x, int y) {
        // For a box at 10,10, include(14, 7) gives left 10, right 14, top 7 and bottom 10.
        left = Math.min(left, x);
        right = Math.max(right, x);
        top = Math.min(top, y);
        bottom = Math.max(bottom, y);
    }

    public void clipTo(Rect area) {
        // Clipping a box that lies outside the area can leave left past right, which makes the
        // computed width zero or negative.
        left = (int) Math.max(left, area.getLeft());
        top = (int) Math.max(top, area.getTop());
        right = (int) Math.min(right, area.getRight());
        bottom = (int) Math.min(bottom, area.getBottom());
    }

    public int getRight() {
        return right;
    }

    /** Centre x. */
    public float getX() {
        // The average is taken as a float, so left 10 and right 13 give 11.5.
        return trackedObject != null ? trackedObject.centerX : (left + right) / 2f;
    }

    /** Centre y. */
    public float getY() {
        return trackedObject != null ? trackedObject.centerY : (top + bottom) / 2f;
    }

    public float getWidth() {
        // Bounds are inclusive, so a single point is 1 wide and 10 to 13 is 4 wide.
        return trackedObject != null ? trackedObject.width : right - left + 1;
    }

    public float getHeight() {
        return trackedObject != null ? trackedObject.height : bottom - top + 1;
    }

    /**
     * A colour that stays the same for the same object, from the bytes of its hash.
     */
    public static Color colorFromHash(int hash) {
        // The top byte is ignored; for example, hash 0x00FF8000 gives red 1, green 128/255 and
        // blue 0.
        return new Color(((hash >> 16) & 0xFF) / 255f, ((hash >> 8) & 0xFF) / 255f, (hash & 0xFF) / 255f, 1f);
    }

    public void render(PolygonSpriteBatch batch) {
        // Components are scaled back to 0 to 255 and truncated, as the draw call takes integers.
        int r = (int) (color.r * 255), g = (int) (color.g * 255), b = (int) (color.b * 255);
        // Corners come from the centre and size rather than the stored bounds, so a tracked
        // outline moves with its owner.
        float x1 = getX() - getWidth() / 2, y1 = getY() - getHeight() / 2;
        float x2 = x1 + getWidth(), y2 = y1 + getHeight();
        Bitmap.drawPolyline(batch, new float[]{x1, y1, x2, y1, x2, y2, x1, y2}, 2, 4, r, g, b, 255, 0, 0);
    }
}
