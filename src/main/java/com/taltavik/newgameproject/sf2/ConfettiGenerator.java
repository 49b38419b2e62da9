/*
 * Runs a full-screen confetti shower of 120 pieces held in parallel arrays indexed by piece. Each
 * piece has a position, scale, fall speed, sway phase and a frame animation picked at random from
 * the cached confetti frame sets. A lazily created singleton owns the state, and the constructor
 * loads the bitmaps, builds an inert owner object for the animations and seeds every piece. Each
 * frame paint2 recomputes alpha and draws, and update2 moves and animates the pieces; both do
 * nothing while alpha is 0 or below, so the alpha left by paint2 decides whether update2 runs.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ConfettiGenerator {

	// Instance

	public static ConfettiGenerator instance;

	/**
	 * Clears the singleton even when release throws, so the next getInstance builds a fresh
	 * generator and loads the confetti bitmaps again.
	 */
	public static void destroy() {

		if (instance != null) {
			try {
				instance.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		instance = null;
	}

	public static ConfettiGenerator getInstance() {
		if (instance == null) {
			instance = new ConfettiGenerator();
		}

		return instance;
	}

	public static boolean isDestroyed() {
		return instance == null;
	}

	public Point positions[];
	public float scales[];
	public float speeds[];
	public float phases[];

	public FrameAnimation animations[];

	public GameObject placeholder;

	public boolean fadingOut;
	public float alpha;

	/**
	 * Order matters: assignAnimation reads the frame arrays that loadConfetti fills, and each
	 * FrameAnimation is built with placeholder, so both must exist before initialize runs. Alpha
	 * starts at 0, so nothing is drawn or moved until paint2 raises it.
	 */
	public ConfettiGenerator() {

		BitmapCacher.loadConfetti();

		createPlaceholder();

		initialize();

		alpha = 0;

	}

	/**
	 * Resets each animation before dropping all per-piece state; paint2, update2 and setFadingOut
	 * index these arrays, so none of them may run on this instance afterwards.
	 */
	public void release() {
		if (positions != null) {
			for (int i = 0; i < this.positions.length; i++) {
				positions[i] = null;
			}
		}
		positions = null;
		if (speeds != null) {
			speeds = null;
		}
		if (scales != null) {
			scales = null;
		}
		if (phases != null) {
			phases = null;
		}

		if (animations != null) {
			for (int i = 0; i < animations.length; i++) {
				animations[i].resetAnimation();
				animations[i] = null;
			}
		}
		animations = null;

		if (placeholder != null) {
			placeholder = null;
		}

		fadingOut = false;
	}

	/**
	 * Builds a GameObject whose callbacks all do nothing; it serves only as the owner passed to
	 * each FrameAnimation.
	 */
	public final void createPlaceholder() {
		EntityMapInfo entityMapInfo = new EntityMapInfo();
		entityMapInfo.init();

		placeholder = new GameObject(-1, entityMapInfo) {
			@Override
			public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {

			}

			@Override
			public void update() {
			}

			@Override
			public void delayedUpdate() {

			}

			@Override
			public void resetGameObject() {

			}

			@Override
			public void animationEvent(int _aniId, float time, String eventName) {

			}

			@Override
			public boolean onCollision(GameObject obj2) {
				return false;
			}

			@Override
			public void animationStateComplete(int aniId) {
			}
		};
	}

	/**
	 * The index argument is not used; x is uniform in 0 to GameManager.designWidth.
	 */
	public final int randomX(int i) {
		return PlatformService.randomIntBetween(0, GameManager.designWidth);
	}

	public final float randomScale() {
		return PlatformService.randomFloatBetween(.5f, 1.0f);
	}

	public final float randomSpeed() {
		return PlatformService.randomFloatBetween(3, 6);
	}

	/**
	 * Returns a non-positive multiple of 100, so pieces start at or above the top edge in
	 * staggered rows; for example, a draw of 3 gives y = -300.
	 */
	public final float randomStartY() {
		return PlatformService.randomIntBelow(5) * -100;
	}

	/**
	 * Every piece gets its own random start state, so pieces spread across the width and fall out
	 * of step. The count 120 is written out again in each loop here and in paint2, update2 and
	 * setFadingOut, so all of them must change together.
	 */
	public final void initialize() {
		positions = new Point[120];

		scales = new float[120];
		speeds = new float[120];
		phases = new float[120];

		animations = new FrameAnimation[120];

		for (int i = 0; i < 120; i++) {
			positions[i] = new Point();
			positions[i].x = randomX(i);
			positions[i].y = randomStartY();

			speeds[i] = randomSpeed();
			phases[i] = PlatformService.randomFloat(90.0f);

			scales[i] = randomScale();

			animations[i] = new FrameAnimation(placeholder);
			assignAnimation(i);
		}
	}

	public void paint2(PolygonSpriteBatch ex) {
		// While fading out, alpha is pinned at 255 on every paint; otherwise it is eased each
		// paint with a 0.06 factor. The value left here is what update2 tests.
		if (fadingOut) {
			alpha = 255;
		} else {
			alpha = Utility.deadzoneLerp(alpha, .06f);
		}

		if (alpha <= 0) {
			return;
		}

		for (int i = 0; i < 120; i++) {
			float x = positions[i].x - (animations[i].getFrameWidth() / 2) * scales[i];
			float y = positions[i].y - (animations[i].getFrameWidth() / 2) * scales[i];

			// Draws the current frame of the piece's current frame set, with alpha truncated to an
			// int.
			Bitmap.drawFrameWithAlpha(ex, animations[i].frames[animations[i].currentAnimation][animations[i].currentFrame],
					x, y, (int) alpha);
		}
	}

	public void setFadingOut(boolean fadingOut) {
		this.fadingOut = fadingOut;

		// Turning fading out on sends every piece back to a start row and keeps its x, speed,
		// phase and animation; turning it off leaves positions as they are.
		if (fadingOut) {
			for (int i = 0; i < 120; i++) {
				positions[i].y = randomStartY();
			}
		}
	}

	public final void assignAnimation(int i) {
		// Picks one frame set from a draw below 10. Draws of 6 and 7 both select the short set,
		// which is added with 300 instead of 1200.
		switch (PlatformService.randomIntBelow(10)) {
			case 0:
				animations[i].addFrameSet(BitmapCacher.confettiRedFrames, 1200);
				break;
			case 1:
				animations[i].addFrameSet(BitmapCacher.confettiYellowFrames, 1200);
				break;
			case 2:
				animations[i].addFrameSet(BitmapCacher.confettiGreenFrames, 1200);
				break;
			case 3:
				animations[i].addFrameSet(BitmapCacher.confettiBlueFrames, 1200);
				break;
			case 4:
				animations[i].addFrameSet(BitmapCacher.confettiWhiteFrames, 1200);
				break;
			case 5:
				animations[i].addFrameSet(BitmapCacher.confettiOrangeFrames, 1200);

			case 6:
			case 7:
				animations[i].addFrameSet(BitmapCacher.confettiShortFrames, 300);
				break;

			case 8:
				animations[i].addFrameSet(BitmapCacher.confettiPinkFrames, 1200);
				break;
			case 9:
				animations[i].addFrameSet(BitmapCacher.confettiPurpleFrames, 1200);
				break;
		}
	}

	public void update2() {
		if (alpha <= 0) {
			return;
		}

		for (int i = 0; i < 120; i++) {
			// Only slower pieces, with speed below 4, sway sideways by sin(phase) times half their
			// speed; for example, speed 3 moves up to 1.5 left or right per update. Pieces at 4 or
			// more fall straight down.
			float offsetX = speeds[i] < 4 ? (float) (Math.sin(phases[i]) * speeds[i] / 2): 0f;
			positions[i].x += offsetX;
			positions[i].y += speeds[i];

			// The fall limit is compared against screenHeight; passing it respawns the piece with a
			// new x, start row and scale, keeping its speed, phase and animation.
			if (positions[i].y > GameManager.screenHeight) {
				positions[i].x = randomX(i);
				positions[i].y = randomStartY();

				scales[i] = randomScale();
			}

			// The phase advances by 0.01 times speed per update, so faster pieces sway faster;
			// speed 3 adds 0.03 each update.
			phases[i] += .01f * speeds[i];

			animations[i].updateFrame();
		}
	}
}
