/*
 * Counts frames toward a duration, storing both in frames at 60 per second, and reports each time
 * the duration is passed. A running, unpaused timer grows elapsed on each tick or advance. Once
 * elapsed exceeds duration it resets to zero and returns true, so it repeats until stopped. The
 * alias methods such as activate, update and hasElapsed forward to start, stop, tick or advance.
 */
package com.taltavik.gamemanager;

public class Timer {
    public boolean locked = false;

    public float duration;
    public float elapsed;

    public boolean running;
    public boolean paused;

    public Timer(float durationSeconds) {
        setDurationSeconds(durationSeconds);
    }

    public static float framesToSeconds(float frames) { return frames / 60f; }
    public static float intFramesToSeconds(int frames) { return frames / 60f; }

    public static float secondsToFrames(float seconds) {
        return seconds * 60f;
    }

    public void unlock() { if (!locked) return; locked = false; }

    public void startSafely() {
        // A duration set from -1 second, stored as -60 frames, is not started.
        if (duration == -60) return;
        start(false);
    }

    public void start(boolean autoFinish) {
        running = true;
        resetElapsed();

        // With autoFinish, elapsed starts at the whole duration, so the next tick passes it and
        // fires. Example: with 60 frames and elapsed 60, one tick gives 61 > 60.
        if (autoFinish) {
            elapsed = (int) duration;
        }
    }

    public void stop() {
        running = false;
        resetElapsed();
    }

    /** @return Number of whole seconds this timer has been running. */
    public int getElapsedWholeSeconds() {
        // Example: 150 frames give 2.
        return (int) (elapsed / 60f);
    }

    public float getElapsedSeconds() {
        return (float) elapsed / 60f;
    }

    public float getEndTime() { return getDurationFrames(); }

    public float getDurationFrames() {
        return duration;
    }

    public float getDuration() {
        return duration / 60f;
    }

    public int getElapsedFrames() {
        return (int) elapsed;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** If duration reached <b>restarts</b> & returns true. */
    public boolean tick()
    {
        return advance(1f);
    }

    /** If duration reached <b>restarts</b> & returns true. */
    public boolean advance(float frames) {
        if (running && !paused) { //run
            elapsed += frames;

            // The test is strictly greater, so a 60-frame timer ticked once per frame fires on the
            // 61st tick. Any excess over duration is dropped on reset.
            if (elapsed > duration) { //check & reset
                resetElapsed();
                return true;
            }
        }

        return false;
    }

    public void setDuration(float durationSeconds) {
        setDurationSeconds(durationSeconds);
    }

    /** Converts seconds to frames (internal representation in this class). */
    public final void setDurationSeconds(float durationSeconds) {
        // Elapsed is cleared, but running and paused keep their values.
        duration = durationSeconds * 60f;
        resetElapsed();
    }

    public final void resetElapsed() {
        elapsed = 0;
    }
    public void start() { start(false); }

    public void activate() { start(false); }

    /**
     * Sets a new duration and starts.
     */
    public void activate(float durationSeconds) {
        setDurationSeconds(durationSeconds);
        start(false);
    }

    public void deactivate() { stop(); }

    public boolean isActive() { return running; }

    public boolean isEnabled() { return running; }

    public boolean update() { return tick(); }

    public boolean update(float frames) { return advance(frames); }

    /**
     * These checks advance the timer by one frame, so calling them more than once per frame makes
     * it run faster.
     */
    public boolean hasElapsed() { return tick(); }

    public boolean hasTimePassed() { return tick(); }

    /**
     * Frames counted since the timer last started or fired.
     */
    public int getCount() { return getElapsedFrames(); }

    /**
     * The duration in frames.
     */
    public int getTime() { return (int) duration; }

    /**
     * A timer owns nothing; releasing it just stops it.
     */
    public void deallocate() { stop(); }

    public void _deallocateClass() { deallocate(); }
}
