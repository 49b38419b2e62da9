/*
 * Drives a radar skeleton's animation chain as an animation listener: when the enter animation
 * completes it loops idle, and when exit completes it loops blank. The skeleton field must be
 * assigned before any completion callback arrives, because the callback reads it without a check.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

class AirStrikeRadar implements AnimationEventListener {
	/**
	 * Ids are hashed once from the animation names so the completion callback can compare plain
	 * ints.
	 */
	public static final int enterAnimId = PlatformService.hashStringKey("enter");
	public static final int exitAnimId = PlatformService.hashStringKey("exit");
	public static final int idleAnimId = PlatformService.hashStringKey("idle");
	public static final int blankAnimId = PlatformService.hashStringKey("blank");

	public SpineSkeleton skeleton;



	@Override
	public void animationEventOfSkeleton(int animId, float trackTime, String eventName) {}

	@Override
	public void animationStateCompleteOfSkeleton(int animId) {
		if(animId == exitAnimId)
			skeleton.setAnimationLooped(blankAnimId, true);
		else if(animId == enterAnimId)
			skeleton.setAnimationLooped(idleAnimId, true);
	}

	@Override
	public void animationInterruptedOfSkeleton(final int fromAnimId, final int toAnimId) {}

	public void deallocate() {}
}
