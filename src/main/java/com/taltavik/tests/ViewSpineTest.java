/*
 * Shows a background image with one TestObj over it. Key-up logs its position and hands it to the
 * object as the touch point, which also unpauses it; pointer-down at x 110 flips delayEnabled,
 * which makes onFinish call PlatformService.sleepThread(400) before each object update. Teardown
 * releases the object through clearSubViews and then runs DeallocateStatic.deallocateAll.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ViewSpineTest extends GameView implements AnimationEventListener {

    public TestObj spineObject;
    public boolean delayEnabled;
    public Bitmap background;
    public boolean deallocating;

    public ViewSpineTest() {
        background = new Bitmap("Images/GUI/background.png");
        // Creating the TestObj here loads the parachute skeleton as part of building the view.
        spineObject = new TestObj();
    }

    @Override
    public void onPointerDown(int firstFingerX, int firstFingerY) {
        // 110 toggles the per-frame delay
        if (firstFingerX == 110) {
            delayEnabled = !delayEnabled;

        }
    }

    @Override
    public void onPointerUp(int firstFingerX, int firstFingerY) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        // The background goes first at 0, 0, so the skeleton is painted over it.
        Bitmap.drawBitmap(polygonSpriteBatch, background, 0, 0);
        spineObject.paintEntity(polygonSpriteBatch, Point.ZERO);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int key, int x, int y) {

    }

    @Override
    public void onKeyUp(int key, int x, int y) {
        Debug.log("pointerPress: " + x + "  " + y);
        spineObject.setTouch(x, y);
    }

    @Override
    public void onPointerMove(int id, int x, int y) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinish() {
        // The sleep runs in the same call as the update, so each frame's update waits for as long
        // as sleepThread blocks.
        if (delayEnabled)
            PlatformService.sleepThread(400);
        spineObject.updateEntity();
    }

    @Override
    public void deallocate() {
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void clearSubViews() {
        // The flag stops re-entry while teardown runs; spineObject is null after the first call,
        // so a later call skips straight to resetting the flag.
        if (deallocating) return;
        deallocating = true;

        if (spineObject != null) {
            spineObject._deallocateClass();
        }
        spineObject = null;
        deallocating = false;
    }

    @Override
    public void onEventFired(int eventCode, String eventName) {

    }

    @Override
    public void onCommandArgs(int eventCode, int intArg, String[] stringArgs) {

    }

    @Override
    public void onTap(int x, int y) {

    }

    /**
     * Skeleton animation callbacks are received here but ignored.
     */
    public void animationEventOfSkeleton(int s, float f, String as) {

    }

    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    public void animationStateCompleteOfSkeleton(int i) {

    }
}
