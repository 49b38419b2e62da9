/*
 * Wraps a libGDX model instance and its AnimationController, and turns per-animation event lists
 * into callbacks on a GameObject. Each update advances the animation by a fixed 1/60 s, fires
 * every event whose time has passed, and returns true once when an animation ends. onLoop clears
 * the fired flags, so events fire again on every loop. eventsByAnimation must be set before
 * update, because the event methods read it without a null check.
 */
package com.taltavik.platform;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector3;
import com.taltavik.gamemanager.GameObject;

public class Model3D implements AnimationController.AnimationListener {

	public static void releaseTempVector() {
		tempVector = null;
	}

	public Model model;
	public ModelInstance modelInstance;
	public AnimationController animationController;
	public AnimationController.AnimationDesc animationDesc;
	public DictionaryKeyValue eventsByAnimation;
	public GameObject gameObject;
	public static Vector3 tempVector = new Vector3();

	public boolean disposed, locked;
	public boolean animationEnded;

	@Override
	public void onEnd(AnimationController.AnimationDesc animation) {
		animationEnded = true;
	}

	@Override
	public void onLoop(AnimationController.AnimationDesc animation) {
		resetAnimationEvents();
	}

	public void resetPlayed() {
		if (locked)
			return;
		locked = false;
	}

	public void fireAnimationEvents() {
		// Events are stored by animation id. Dividing by 60 turns a frame into seconds: an event
		// at frame 30 fires once the animation time reaches 0.5 s, and only once per play or loop.
		Event[] events = (Event[]) eventsByAnimation.getValue(animationDesc.animation.id);
		if (events == null)
			return;
		for (Event event : events) {
			if (!event.fired && animationDesc.time >= event.frame / 60f) {
				event.fired = true;
				if (gameObject != null) {
					gameObject.animationEvent(event.id, event.value, event.data);
				}
			}
		}
	}

	public void resetAnimationEvents() {
		Event[] events = (Event[]) eventsByAnimation.getValue(animationDesc.animation.id);
		if (events == null)
			return;
		for (int i = 0, nn = events.length; i < nn; i++)
			events[i].fired = false;
	}

	public void playAnimation(String id, int times) {
		if (id == null) {
			throw new IllegalArgumentException("animation not found!!!: " + id);
		}
		// Passing this as the listener routes the controller's end and loop notices to onEnd and
		// onLoop.
		animationDesc = animationController.setAnimation(id, times, this);
	}

	public boolean update() {
		// The step is a fixed 1/60 s whatever the real frame time, so animation speed follows the
		// call rate.
		animationController.update(1 / 60f);
		if (animationDesc != null)
			fireAnimationEvents();
		// The flag is cleared as it is read, so each end of an animation yields true exactly once.
		if (animationEnded) {
			animationEnded = false;
			return true;
		}

		return false;
	}
}
