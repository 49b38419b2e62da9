/*
 * Declares one callback that receives the two animations a mix runs between and the mix duration.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Animation;

/**
 * Told when a skeleton sets a mix between two of its animations (SpineSkeleton.setMixAndNotify).
 */
public interface SetStateListener {
    void onMixSet(Animation from, Animation to, float duration);
}
