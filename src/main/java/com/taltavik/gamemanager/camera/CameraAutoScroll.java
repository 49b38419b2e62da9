/*
 * Global easing state for auto-scroll, advanced once per call to step; reset stops it at rest.
 */
package com.taltavik.gamemanager.camera;

/**
 * Automatic scrolling of the camera. scrollSpeed is the share (0 to 1) of the full speed reached
 * so far: it eases in when scrolling starts and out when it stops, and moving objects blend their
 * own speed by it.
 */
public class CameraAutoScroll {
    public static float scrollSpeed;
    public static boolean active;
    /** How much scrollSpeed changes per frame while easing. */
    public static float ease = 0.02f;

    /** Advances the easing and returns this frame's scroll distance for the given full speed. */
    public static float step(float fullSpeed) {
        if (active) {
            // With ease 0.02, full speed is reached after 50 steps. For example, after 10 steps a
            // full speed of 4 gives 0.8 per frame.
            scrollSpeed = Math.min(1f, scrollSpeed + ease);
        } else {
            scrollSpeed = Math.max(0f, scrollSpeed - ease);
        }
        return fullSpeed * scrollSpeed;
    }

    public static void reset() {
        scrollSpeed = 0;
        active = false;
    }
}
