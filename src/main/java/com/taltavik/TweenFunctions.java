/*
 * Cubic.interpolate turns elapsed time into a value through an eased fraction and keeps no state.
 */
package com.taltavik;

/**
 * Easing curves for values that change over a set time.
 */
public class TweenFunctions {

    /**
     * Cubic ease in and out: slow at both ends, fastest half way.
     */
    public static class Cubic {

        /**
         * The value between from and to after elapsed of duration (same unit, e.g. ms). Elapsed
         * is clamped to 0..duration; a duration of 0 or less gives to.
         */
        public static float interpolate(float from, float to, float elapsed, float duration) {
            if (duration <= 0) {
                return to;
            }
            float t = Math.max(0, Math.min(1, elapsed / duration));
            // Two cubic halves meet at t = 0.5: from 0 to 100 over 1000, elapsed 250 gives 6.25,
            // 500 gives 50 and 750 gives 93.75.
            float eased = t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
            return from + (to - from) * eased;
        }
    }
}
