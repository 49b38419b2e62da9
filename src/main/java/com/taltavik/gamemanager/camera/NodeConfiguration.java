package com.taltavik.gamemanager.camera;

/**
 * Camera behaviour of one camera node: how it scrolls, where it keeps its target and how fast it
 * eases there.
 */
public class NodeConfiguration {
    /** Keep the player inside the view horizontally / vertically. */
    public boolean isTrapPlayerX;
    public boolean isTrapPlayerY;
    /** 1 locks scrolling along the axis, -1 leaves it free. */
    public byte lockScrollX = -1;
    public byte lockScrollY = -1;
    /** Index into CamNode.scrollFunctionNames. */
    public int scrollFunction;
    /** Where the target sits relative to the view centre. */
    public float offsetX;
    public float offsetY;
    /** Share of the remaining distance covered per frame. */
    public float lerp = 0.1f;
    /** View size relative to the design size; 1 shows the design size. */
    public float scaleMax = 1f;
    /** Auto-scroll speed in units per frame. */
    public float scrollSpeed = 2f;

    public void copyFrom(NodeConfiguration other) {
        isTrapPlayerX = other.isTrapPlayerX;
        isTrapPlayerY = other.isTrapPlayerY;
        lockScrollX = other.lockScrollX;
        lockScrollY = other.lockScrollY;
        scrollFunction = other.scrollFunction;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        lerp = other.lerp;
        scaleMax = other.scaleMax;
        scrollSpeed = other.scrollSpeed;
    }
}
