/*
 * Full-screen red Spine overlay. start plays the enter animation and makes the overlay drawable.
 * When any animation on the skeleton completes, the exit animation is set and the overlay stops
 * drawing. While the overlay is active, update keeps the skeleton centred and squeezes it
 * vertically by the camera offset, and type 102 also shakes the camera on start.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenRedEffect implements AnimationEventListener
{
    public boolean isActive;
    public SpineSkeleton skeleton;
    public int enterAnim;
    public int exitAnim;
    public int loopAnim;
    public int type;

    /**
     * Loads the shared red-screen skeleton data before building the skeleton from it. The
     * animation names are hashed once into the int keys that setAnimation takes.
     */
    public ScreenRedEffect(int type)
    {
        BitmapCacher.loadRedScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.redScreenSkeleton);
        this.type = type;
        enterAnim = PlatformService.hashStringKey("hp_enter");
        loopAnim = PlatformService.hashStringKey("hp_loop");
        exitAnim = PlatformService.hashStringKey("hp_exit");
    }


    private void playExitAnim()
    {
        skeleton.setAnimation(exitAnim, 1);
    }


    private void playEnterAnim()
    {
        skeleton.setAnimation(enterAnim, 1);
    }


    public void draw(PolygonSpriteBatch spriteBatch)
    {
        if (isActive) {
            // Not drawn while Debug.hideOverlays is set or a camera cinematic runs; update still
            // advances the animation.
            if( !Debug.hideOverlays && !CameraController.isInCinematic())
                SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
        }
    }

    public void start() {
        if(type == 102)
        {
            CameraController.shakeCamera(300, 30, 30);
        }

        isActive = true;
        playEnterAnim();
    }

    public void stop() {
        // Only sets the exit animation; isActive stays true until an animation completes.
        playExitAnim();
    }

    public void update() {
        if (isActive) {
            skeleton.skeleton.setPosition(GameManager.screenHeight / 2, GameManager.screenHeight / 2);
            skeleton.update();
            // Shrinks the vertical scale by twice the camera offset against a 1280 height. For
            // example an offset of 64 gives (1280 - 128) / 1280 = 0.9.
            float scaleY = (1280.0f - GameManager.cameraOffset * 2.0f) / 1280.0f;
            skeleton.skeleton.getRootBone().setScaleY(scaleY);
        }
    }

    @Override
    public void animationEventOfSkeleton(int type, float time, String msg) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int type) {
        playExitAnim();
        isActive = false;
    }

    @Override
    public void animationInterruptedOfSkeleton(int type, int trackindex) {

    }
}
