/*
 * Plays one tutorial animation on a skeleton that every scene shares, and keeps it running until
 * the animation completes or a skip event arrives. The constructor loads the skeleton, hashes the
 * scene name into sceneId and starts that animation. From then on, update advances the animation
 * only while currentAnimation is not -1, and paint draws the skeleton every frame. Both completion
 * of sceneId and event 12 set currentAnimation to -1. Only the skip event also marks the object
 * for removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * One tutorial scene: an animation of the tutorial scene skeleton named by the scene (e.g.
 * "drone"), played once. When it has played, animation.currentAnimation is -1 and the screen
 * lets the player go on; event 12 (skip) ends it at once.
 */
public class TutorialScene extends GameObject {
    private static final int SKIP_EVENT = 12;

    public int sceneId;

    public TutorialScene(String sceneName, float x, float y) {
        super(438);
        BitmapCacher.loadTutorialScene();
        // sceneId is both the animation id passed to setAnimation and the id that
        // animationStateComplete compares against, so the two always agree.
        sceneId = PlatformService.hashStringKey(sceneName);
        position.set(x, y);
        animation = new SkeletonAnimation(this, BitmapCacher.tutorialSceneSkeleton);
        animation.setAnimation(sceneId, true, 1);
        // Advancing once in the constructor poses the skeleton before the first paint.
        animation.update();
    }

    public static void _initStatic() {
        // Only the static reference in BitmapCacher is cleared; instances already built keep the
        // animation they were given.
        BitmapCacher.tutorialSceneSkeleton = null;
    }

    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        if (eventId == SKIP_EVENT) {
            // The animation is stopped before removal is requested, so no further animation steps
            // run in the frames before the object leaves.
            animation.currentAnimation = -1;
            setRemove(true);
        }
    }

    @Override
    public void update() {
        // After completion or skip the skeleton is no longer advanced, but paint still draws its
        // last pose.
        if (animation.currentAnimation != -1) {
            animation.update();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        SpineSkeleton.drawAtPoint(batch, animation.spineSkeleton.skeleton, cameraPosition);
    }

    @Override
    public void animationStateComplete(int animationId) {
        // Completions of any other animation id are ignored, so only the scene's own animation
        // ends it.
        if (animationId == sceneId) {
            animation.currentAnimation = -1;
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void _deallocateClass() {
        // The null check lets a repeated call, after animation was already cleared, still reach
        // the superclass cleanup.
        if (animation != null) {
            animation.deallocate();
        }
        animation = null;
        super._deallocateClass();
    }
}
