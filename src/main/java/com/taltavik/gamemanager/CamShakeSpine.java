/*
 * Drives a camera shake from a Spine skeleton loaded from the camera-shake images, by copying the
 * changes of its "cameraBone" bone onto an orthographic camera each frame while the static shaking
 * flag is set. The constructor places the skeleton at the centre of the design area, then builds a
 * table that maps hashed event names to shake sizes 1 to 3, read from skeleton events named small,
 * medium or big. Each completion callback counts one finished loop and stops the shake once
 * shakeRepeats is reached. lastOffsetX, lastPosX and lastPosY keep the previous bone values, so
 * only per-frame differences reach the camera.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.Iterator;

public class CamShakeSpine implements AnimationEventListener {
    /**
     * Shared by every instance and read by Camera2D.applyZoom; updateCamera does nothing while it
     * is false, and the completion callback clears it.
     */
    public static boolean shaking = false;
    public Bone cameraBone;
    public SpineSkeleton skeleton;
    public DictionaryKeyValue<Integer, Integer> eventValues;
    public float lastOffsetX;
    public float shakeScale;
    public int completedLoops;
    public float lastPosX;
    public float lastPosY;
    public int shakeRepeats;

    public CamShakeSpine() {
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/cameraShake", 1.0F));
        cameraBone = skeleton.skeleton.findBone("cameraBone");
        skeleton.skeleton.setX(GameManager.designWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.skeleton.update(1.f);
        eventValues = new DictionaryKeyValue<>();
        loadEventSizes(eventValues);
    }

    /**
     * Any name other than the three sizes gives -1, which loadEventSizes treats as "not a
     * shake-size event" and skips.
     */
    public final int parseSize(String size) {
        switch (size) {
            case "small":
                return 1;
            case "medium":
                return 2;
            case "big":
                return 3;
            default:
                return -1;
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // With shakeRepeats 3, the first completion gives completedLoops 1 and publishes 2
        // remaining loops to ViewGameplay, the second publishes 1, and the third reaches 3 >= 3
        // and ends the shake.
        completedLoops++;
        if (completedLoops >= shakeRepeats) {
            shaking = false;
        } else {
            ViewGameplay.shakeLoopsRemaining = shakeRepeats - completedLoops;
            skeleton.setAnimationLooped(trackIndex, false);
        }
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public final void loadEventSizes(DictionaryKeyValue<Integer, Integer> eventValues) {
        // Walks every event defined in the skeleton data, not only the events fired by the current
        // animation.
        Iterator<EventData> animationEventIterator = skeleton.skeleton.getData().getEvents().iterator();
        while (animationEventIterator.hasNext()) {
            EventData animationEvent = animationEventIterator.next();
            int eventSize = parseSize(animationEvent.getName());
            if (eventSize != -1) {
                // Each listed event name is mapped to the shake size of this event
                String[] eventNames = Utility.splitByRegex(animationEvent.getString(), ",");
                for (int i = 0; i < eventNames.length; i++) {
                    eventValues.put(PlatformService.hashStringKey(eventNames[i]), eventSize);
                }
            }
        }
    }

    public void setShakeScale(float scale) {
        shakeScale = scale;
    }

    public void updateCamera(OrthographicCamera camera) {
        if (shaking) {
            skeleton.update();
            // The bone's rotation is read as an offset, and the camera turns by the previous value
            // minus the new one; going from 0 to 5 turns it by -5.
            float newOffsetX = cameraBone.getWorldRotationX();
            camera.rotate(lastOffsetX - newOffsetX);
            lastOffsetX = newOffsetX;
            float zoom = cameraBone.getWorldScaleX();
            // The view zoom is set through GameManager.camera, not the camera passed in, and it is
            // the bone scale times shakeScale, so 1.1 * 1.35 gives 1.485.
            GameManager.camera.setViewZoom(zoom * shakeScale);

            float newPosX = cameraBone.getWorldX();
            float newPosY = cameraBone.getWorldY();
            float dX = lastPosX - newPosX;
            float dY = lastPosY - newPosY;
            // Large jumps are not applied to the camera
            if (!(Math.abs(dX) > 20f || Math.abs(dY) > 20f)) {
                camera.translate(dX, dY);
            }
            lastPosX = newPosX;
            lastPosY = newPosY;
        }
    }
}
