/*
 * Plain data: command picks the action, and the other fields carry its sound or slow-motion
 * settings.
 */
package com.taltavik.platform;

/**
 * What a Spine animation event does when the skeleton fires it: play or stop a sound, or start
 * slow motion. Skeleton resources keep these by event id; SpineSkeleton carries them out.
 */
public class SpineEventData {

    public enum Command {
        PLAY_SOUND,
        STOP_SOUND,
        START_SLOW_MOTION
    }

    public Command command;

    /** Sound index for SoundManager. */
    public int soundId;
    /**
     * Starts at 1, so data that sets no volume plays at full volume.
     */
    public float volume = 1;
    /** -1 loops the sound until it is stopped; any other value plays it once. */
    public int loopCount;

    public float slowMotionFactor;
    public float slowMotionDuration;
    public float slowMotionBlendTime;
}
