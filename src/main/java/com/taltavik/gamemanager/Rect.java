/*
 * Stores a rectangle by its edges and offers getters, setters that move or resize it, scaling
 * about the centre, an inclusive point test and debug outlines drawn with Bitmap lines. Position
 * setters keep the width or height, size setters keep the left or top edge, and scaling keeps the
 * centre. Copies carry the id tag along with the edges.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * Axis-aligned rectangle kept as its four edges; y grows downwards, so top is less than bottom.
 * The constructor and the setters take x, y, width and height.
 */
public class Rect {
    /**
     * Edges are stored instead of a size, so width and height are always worked out as right -
     * left and bottom - top.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;
    /**
     * Tags a rect so that entities can tell the shared map rects apart, e.g. 1001 for the paint
     * rect. 0 when untagged.
     */
    public int id;

    public Rect() {
    }

    public Rect(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    /**
     * Example: set(10, 20, 30, 40) gives left 10, top 20, right 40, bottom 60.
     */
    public void set(float x, float y, float width, float height) {
        this.left = x;
        this.top = y;
        this.right = x + width;
        this.bottom = y + height;
    }

    /**
     * The id is copied as well, so a copy of a tagged map rect still reads as that rect; dispose,
     * by contrast, keeps the id.
     */
    public void copyFrom(Rect other) {
        this.left = other.left;
        this.right = other.right;
        this.top = other.top;
        this.bottom = other.bottom;
        this.id = other.id;
    }

    public float getX() { return left; }

    public float getY() { return top; }

    public float getLeft() { return left; }

    public float getRight() { return right; }

    public float getTop() { return top; }

    public float getBottom() { return bottom; }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    public float getCenterX() {
        return (left + right) * 0.5f;
    }

    public float getCenterY() {
        return (top + bottom) * 0.5f;
    }

    /**
     * Moves the rect so its left edge is at x, keeping its width.
     */
    public void setX(float x) {
        // The width is read before left moves, since reading it afterwards would give the wrong
        // right edge. Example: left 10, right 40, then setX(100) gives right 130.
        float width = getWidth();
        this.left = x;
        this.right = x + width;
    }

    /**
     * Moves the rect so its top edge is at y, keeping its height.
     */
    public void setY(float y) {
        float height = getHeight();
        this.top = y;
        this.bottom = y + height;
    }

    public void setPosition(float x, float y) {
        setX(x);
        setY(y);
    }

    /**
     * Keeps the left edge and moves the right one.
     */
    public void setWidth(float width) {
        this.right = this.left + width;
    }

    /**
     * Keeps the top edge and moves the bottom one.
     */
    public void setHeight(float height) {
        this.bottom = this.top + height;
    }

    /**
     * Scales width and height about the centre: 2 doubles the size and keeps the centre in place.
     */
    public void scaleBy(float scaleX, float scaleY) {
        // Example: left 0, right 10, top 0, bottom 20 scaled by 2 has its centre at (5, 10) and
        // becomes left -5, right 15, top -10, bottom 30.
        float cx = getCenterX();
        float cy = getCenterY();
        float halfWidth = getWidth() * scaleX * 0.5f;
        float halfHeight = getHeight() * scaleY * 0.5f;
        this.left = cx - halfWidth;
        this.right = cx + halfWidth;
        this.top = cy - halfHeight;
        this.bottom = cy + halfHeight;
    }

    public void inflate(float scale) { scaleBy(scale, scale); }

    /**
     * Scaling works on the current size, not on some original size, so calling setScale(2) twice
     * makes the rect four times as wide and tall.
     */
    public void setScale(float scale) { scaleBy(scale, scale); }

    /**
     * scaleHeight and setScaleY change only the height, about the vertical centre.
     */
    public void scaleHeight(float scaleY) { scaleBy(1, scaleY); }

    public void setScaleY(float scaleY) { scaleBy(1, scaleY); }

    public boolean contains(float x, float y) {
        // All four edges count as inside, so (right, bottom) is contained.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public boolean contains(Point p) {
        return contains(p.x, p.y);
    }

    /**
     * Outlines the rect in screen space, for debugging.
     */
    public void paint(PolygonSpriteBatch batch) {
        // Drawn with no offset, thickness 2 and opaque red.
        drawOutline(batch, 0, 0, 2, 255, 0, 0, 255);
    }

    /**
     * Outlines the rect offset by the camera point and writes the label with the size at its top
     * left corner.
     */
    public void drawDebug(PolygonSpriteBatch batch, String label, Point camera, int r, int g, int b, int a, int thickness) {
        drawOutline(batch, camera.x, camera.y, thickness, r, g, b, a);
        // The size follows the label with no separator and is truncated toward zero: the label "hp
        // " on a 40.7 by 30 rect gives "hp 40x30".
        Bitmap.drawTextColored(batch, label + (int) getWidth() + "x" + (int) getHeight(), left - camera.x, top - camera.y, r, g, b, a);
    }

    public final void drawOutline(PolygonSpriteBatch batch, float offsetX, float offsetY, int thickness, int r, int g, int b, int a) {
        float l = left - offsetX;
        float rt = right - offsetX;
        float t = top - offsetY;
        float bt = bottom - offsetY;
        // Four lines drawn in the order top, right, bottom, left, each with the offset subtracted
        // from the edges.
        Bitmap.drawLine(batch, l, t, rt, t, thickness, r, g, b, a);
        Bitmap.drawLine(batch, rt, t, rt, bt, thickness, r, g, b, a);
        Bitmap.drawLine(batch, rt, bt, l, bt, thickness, r, g, b, a);
        Bitmap.drawLine(batch, l, bt, l, t, thickness, r, g, b, a);
    }

    /**
     * Rects hold no resources; disposing collapses the rect to an empty one at the origin.
     */
    public void dispose() {
        // id is not reset, so a disposed rect keeps its tag.
        left = right = top = bottom = 0;
    }

    public void deallocate() { dispose(); }

    public void release() { dispose(); }

    @Override
    public String toString() {
        // Example: left 10, top 20, right 40, bottom 60 prints Rect[10.0, 20.0 - 40.0, 60.0].
        return "Rect[" + left + ", " + top + " - " + right + ", " + bottom + "]";
    }
}
