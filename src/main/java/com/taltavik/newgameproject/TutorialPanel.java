/*
 * Drives a Spine skeleton through three stages named by hashed ids: enter, idle, and exit after
 * dismiss. animationStateComplete makes each switch when a stage finishes. The tap area image is
 * measured once at construction and cleared when the exit ends.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * The panel behind a tutorial scene. It comes in, stays until the player taps it (image is the
 * area that takes the tap) and then goes out and leaves the map.
 */
public class TutorialPanel extends GameObject {
    /**
     * The ids are hashes of the animation names, so animationStateComplete can compare finished
     * animations against them.
     */
    private static final int ENTER = PlatformService.hashStringKey("panel_enter");
    private static final int IDLE = PlatformService.hashStringKey("panel_idle");
    private static final int EXIT = PlatformService.hashStringKey("panel_exit");

    public Rect image;
    private boolean dismissed;

    public TutorialPanel(float x, float y) {
        super(437);
        BitmapCacher.loadTutorialPanel();
        position.set(x, y);
        animation = new SkeletonAnimation(this, BitmapCacher.tutorialPanelSkeleton);
        animation.setAnimation(ENTER, true, 1);
        // The animation is advanced once before its width and height are read for the tap area.
        animation.update();
        // The tap area is centred on (x, y): at (400, 300) a 200 by 100 skeleton gives a rectangle
        // starting at (300, 250).
        image = new Rect(x - animation.getWidth() / 2f, y - animation.getHeight() / 2f, animation.getWidth(), animation.getHeight());
    }

    public static void _initStatic() {
        BitmapCacher.tutorialPanelSkeleton = null;
    }

    public void dismiss() {
        // A second dismiss would restart the exit animation, so only the first one acts.
        if (!dismissed) {
            dismissed = true;
            animation.setAnimation(EXIT, true, 1);
        }
    }

    @Override
    public void update() {
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        SpineSkeleton.drawAtPoint(batch, animation.spineSkeleton.skeleton, cameraPosition);
    }

    @Override
    public void animationStateComplete(int animationId) {
        if (animationId == ENTER) {
            // No branch handles the end of IDLE, so the panel stays idle until dismiss.
            animation.setAnimation(IDLE, true, -1);
        } else if (animationId == EXIT) {
            image = null;
            setRemove(true);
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
        image = null;
        if (animation != null) {
            animation.deallocate();
        }
        animation = null;
        super._deallocateClass();
    }
}
