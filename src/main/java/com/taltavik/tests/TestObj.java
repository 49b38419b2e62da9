/*
 * Plays a fixed chain of parachute skeleton animations and draws debug markers around them. The
 * constructor starts shoot_multi_1 and animationStateComplete picks the next animation as each one
 * completes; update randomly tints the skeleton's first slot and advances the animation unless
 * paused, while paint draws the skeleton, the current animation name, two marker segments, a
 * crosshair at the last touch and the HUD. _deallocateClass releases the cached bone and aim point
 * under a reentry guard.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TestObj extends GameObject {

    public Point aimPoint;
    public float scale;
    public Bone rootBone;
    public float radius;
    public Slot slot;
    public boolean deallocating;
    public float touchX;
    public float touchY;

    public boolean paused;

    protected TestObj() {
        super(0);
        // The test plays the parachute skeleton's shooting animations.
        BitmapCacher.loadParachute();
        animation = new SkeletonAnimation(this, BitmapCacher.parachuteSkeleton);
        rootBone = animation.spineSkeleton.skeleton.getRootBone();
        slot = animation.spineSkeleton.skeleton.getSlots().first();
        // aimPoint is centred on designWidth horizontally and screenHeight vertically: with
        // designWidth 1280 and screenHeight 720 it is (640, 360).
        aimPoint = new Point(GameManager.designWidth / 2.0f, GameManager.screenHeight / 2.0f);
        scale = 50;
        radius = 100;
        animation.setAnimation(PlatformService.hashStringKey("parachute_shoot_multi_1"), false, 1);
    }

    /**
     * Draws two segments from drawPoint's coordinates with point as a further argument; they
     * differ only in whether scale or radius is passed and in their three color values.
     */
    public final void drawMarkers(PolygonSpriteBatch spriteBatch, Point point, Point drawPoint) {
        Bitmap.drawSegment(spriteBatch, drawPoint.x, drawPoint.y, this.scale, GameManager.screenHeight, point, 255, 255, 0);
        Bitmap.drawSegment(spriteBatch, drawPoint.x, drawPoint.y, this.radius, GameManager.screenHeight, point, 255, 0, 255);

    }

    public void setTouch(int x, int y) {
        touchX = x;
        touchY = y;

        paused = false;
    }

    public void deallocate() {
    }

    public void _deallocateClass() {
        // A call made while teardown is already running returns at once; the flag is cleared at
        // the end, so a later call runs the teardown again, with aimPoint already null and
        // skipped.
        if (this.deallocating) {
            return;
        }

        this.deallocating = true;

        rootBone = null;

        if (aimPoint != null) {
            aimPoint.deallocate();
        }
        aimPoint = null;

        super._deallocateClass();

        this.deallocating = false;


    }

    public void animationEvent(int id, float trackId, String name)
    {
    }

    public void animationStateComplete(int animationId)
    {
        // Each completion selects the next animation: multi_1 to multi_2, multi_2 to multi_3,
        // multi_3 to hpRegerationPart2Loop, and that one is set again with true as its second
        // argument. Any other id leaves the animation unchanged.
        if (animationId == PlatformService.hashStringKey("hpRegerationPart2Loop")) {
            animation.setAnimation(PlatformService.hashStringKey("hpRegerationPart2Loop"), true, 1);
        } else if (animationId == PlatformService.hashStringKey("parachute_shoot_multi_1")) {
            animation.setAnimation(PlatformService.hashStringKey("parachute_shoot_multi_2"), false, 4);
        } else if (animationId == PlatformService.hashStringKey("parachute_shoot_multi_2")) {
            animation.setAnimation(PlatformService.hashStringKey("parachute_shoot_multi_3"), false, 1);
        } else if (animationId == PlatformService.hashStringKey("parachute_shoot_multi_3")) {
            animation.setAnimation(PlatformService.hashStringKey("hpRegerationPart2Loop"), false, 1);
        }

    }

    public void resetGameObject()
    {
    }

    public void paint(PolygonSpriteBatch spriteBatch, Point p)
    {

        SpineSkeleton.drawAtPoint(spriteBatch, this.animation.spineSkeleton.skeleton, Point.ZERO);
        drawString(spriteBatch, "anim " + PlatformService.getHashedString(this.animation.currentAnimation), -100, p);
        drawMarkers(spriteBatch, p, aimPoint);
        Bitmap.drawCrosshair(spriteBatch, this.touchX, this.touchY);
        HUDManager.render(spriteBatch);
    }

    public void update()
    {
        // The HUD advances before the paused check, so it keeps updating while the skeleton is
        // held.
        HUDManager.update();

        if (paused) {
            return;
        }

        // Alternates the slot tint between two colors on random frames
        if (PlatformService.randomInt() % 2 == 0) {
            this.slot.getColor().set(Color.RED);
        } else {
            this.slot.getColor().set(1.0f, 1.0f, 1.0f, 1.0f);
        }

        animation.update();

    }

    public boolean onCollision(GameObject obj)
    {
        return false;
    }

    public void delayedUpdate()
    {
    }
}
