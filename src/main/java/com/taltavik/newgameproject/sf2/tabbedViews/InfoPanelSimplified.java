/*
 * Chains a panel skeleton's intro into a looping idle and flags when its outro has ended, reacting
 * only to completion callbacks.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

public class InfoPanelSimplified implements AnimationEventListener {


    public SpineSkeleton skeleton;
    public int introAnimation;
    public int idleAnimation;
    public int outroAnimation;


    public boolean outroFinished;

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loops) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Completion indices are matched against the animation hashes; outroFinished is set only
        // here and never cleared.
        if (trackIndex == introAnimation) {
            skeleton.setAnimationLooped(idleAnimation, true);
        } else if (trackIndex == outroAnimation) {
            this.outroFinished = true;
        }
    }
}
