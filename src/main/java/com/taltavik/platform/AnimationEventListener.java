package com.taltavik.platform;

/**
 * Receives the animation callbacks of a SpineSkeleton. Animation ids are the hashes of the
 * animation names (PlatformService.hashStringKey).
 */
public interface AnimationEventListener {

    /**
     * An event keyed in the animation: its int value, its float value (the event id) and its
     * string.
     */
    void animationEventOfSkeleton(int intValue, float eventId, String text);

    /**
     * The animation set with a loop count has played all its loops.
     */
    void animationStateCompleteOfSkeleton(int animationId);

    /**
     * Another animation replaced the one playing.
     */
    void animationInterruptedOfSkeleton(int previousAnimationId, int newAnimationId);
}
