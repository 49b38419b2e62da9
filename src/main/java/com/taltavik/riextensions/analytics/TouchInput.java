/*
 * Immutable record of one pointer: its id, where it went down, and when; all fields are set once
 * in the constructor, and getTouchDownTime returns the time.
 */
package com.taltavik.riextensions.analytics;

/**
 * One pointer that is down on the screen, with when it went down; the performance observer
 * reports the first touch's time with an unresponsive UI thread.
 */
public class TouchInput {
    public final int pointerId;
    public final float x;
    public final float y;
    public final long touchDownTime;

    public TouchInput(int pointerId, float x, float y, long touchDownTime) {
        this.pointerId = pointerId;
        this.x = x;
        this.y = y;
        this.touchDownTime = touchDownTime;
    }

    public long getTouchDownTime() {
        return touchDownTime;
    }
}
