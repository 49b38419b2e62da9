/*
 * Provides a map-placed camera region that, while manual control is on, eases the shared
 * CameraController rectangle toward its own bounds each frame and fades letterbox bars in over the
 * GUI. Its bounds come from updateCameraBounds: either the map entity's bounds around its
 * position, or one screen centered on a Spine bone it follows. Switch and cinematic events call
 * enableManualControl and disableManualControl. Enable saves the controller rect into manualRect
 * and makes this ViewGameplay.activeCamera; disable hands that rect back and restores input. After
 * disabling, the bars fade out, and the active-camera slot is released only once they are nearly
 * gone; shouldUpdateObject keeps this object updating until then.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class CameraObject extends GameObject {

    /**
     * Guards _deallocateClass against running again while a deallocation is already in progress.
     */
    public boolean isDeallocating  = false;


    /**
     * Scratch rectangle filled from CameraController each frame with the controller's current
     * view, which is the start point of the easing.
     */
    public Rect cameraRect = new Rect();
    /**
     * Controller rectangle captured in enableManualControl and handed back to CameraController in
     * disableManualControl.
     */
    public Rect manualRect = new Rect();
    public Rect trackedRect = new Rect();
    /**
     * Reused rectangle holding the eased view that is pushed to CameraController; the constructor
     * sizes it from the initial bounds.
     */
    public Rect cameraBounds;
    /**
     * Fraction passed to Utility.interpolate for each camera edge; "lerp" events change it, and
     * the value "default" resets it to defaultLerpSpeed.
     */
    public float lerpSpeed = .1f;
    /**
     * Current bar thicknesses as fractions of screenHeight, eased toward the letterBox targets or
     * toward zero, and read by paintOnGUI.
     */
    public float leftBarAmount;
    public float rightBarAmount;
    public float topBarAmount;
    public float bottomBarAmount;

    public float letterBoxLeftTarget; // Target percentage for left letterbox
    public float letterBoxRightTarget; // Target percentage for right letterbox
    public float letterBoxTopTarget; // Target percentage for top letterbox
    public float letterBoxBottomTarget; // Target percentage for bottom letterbox
    public float letterBoxLerpSpeed; // Speed of transition
    public float defaultLerpSpeed = .1f;
    public float overlayAlpha = 0; // Controls overlay transparency
    public boolean manualControlActive;

    public CameraObject(EntityMapInfo entityMapInfo) {
        super(9000, entityMapInfo);
        setScale(1f, 1f);
        updateCameraBounds(this.entityMapInfo);
        // Bounds are computed first, so cameraBounds starts out as this object's map rectangle.
        cameraBounds = new Rect(left, top, right - left, bottom - top);

        // Initialize letterbox values
        letterBoxLeftTarget = Float.parseFloat((String) entityMapInfo.properties.getOrDefault("letterBoxLeft", "0.00"));
        // Property values are cast to String and parsed, so a missing key uses the default shown
        // and a non-numeric string throws NumberFormatException.
        letterBoxRightTarget = Float.parseFloat((String) entityMapInfo.properties.getOrDefault("letterBoxRight", "0.00"));
        // With the 0.07 default and a screenHeight of 1080, the top bar settles at 75.6 pixels
        // thick.
        letterBoxTopTarget = Float.parseFloat((String) entityMapInfo.properties.getOrDefault("letterBoxTop", "0.07")); // 7% of the screen height
        letterBoxBottomTarget = Float.parseFloat((String) entityMapInfo.properties.getOrDefault("letterBoxBottom", "0.07")); // 7% of the screen height
        letterBoxLerpSpeed = Float.parseFloat((String) entityMapInfo.properties.getOrDefault("letterBoxLerpSpeed", "0.05")); // Speed of transition
    }

    @Override
    public void update() {
        // Skipped while a cinematic plays; updateAfterCinematicTimeLineUpdate then runs the same
        // easing, so both blocks must be changed together.
        if(isCinematicPlaying==false){
            // When following a bone, position, scale and rotation are taken from the bone's world
            // transform, which updateCameraBounds then uses to center a one-screen view.
            if (parentBone != null) {
                position.x = parentBone.getWorldX();
                position.y = parentBone.getWorldY();
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
                rotation = parentBone.getRotation();
            }

            updateCameraBounds(this.entityMapInfo);

            // Both the global controller flag and this object's flag must be set; if manual
            // control is turned off elsewhere, this camera fades its bars out even though it was
            // the one enabled.
            if(CameraController.isManualControlEnabled() && manualControlActive) {
                // Rotation is negated, so a bone rotated 10 degrees sets the camera to -10.
                GameManager.camera.setRotation(-rotation);
                CameraController.getCameraRect(cameraRect);
                // Each edge moves from the controller's current value toward this object's bound
                // by lerpSpeed, so the view glides over several frames instead of snapping.
                float lerpedLeft = Utility.interpolate(cameraRect.left, left, lerpSpeed);
                float lerpedRight = Utility.interpolate(cameraRect.right, right, lerpSpeed);
                float lerpedTop = Utility.interpolate(cameraRect.top, top, lerpSpeed);
                float lerpedBottom = Utility.interpolate(cameraRect.bottom, bottom, lerpSpeed);

                cameraBounds.setX(lerpedLeft);
                cameraBounds.setY(lerpedTop);
                // Width and height are rebuilt from the eased edges to keep cameraBounds in the x,
                // y, width, height form that setCameraRect receives.
                cameraBounds.setWidth(lerpedRight - lerpedLeft);
                cameraBounds.setHeight(lerpedBottom - lerpedTop);
                CameraController.setCameraRect(cameraBounds);

                trackedRect.copyFrom(cameraBounds);
                fadeInLetterBox();
            }else{
                fadeOutLetterBox();
            }
        }
    }


    @Override
    public void updateAfterCinematicTimeLineUpdate(){
        // Bone values are not re-read here; the position left by the cinematic timeline is used as
        // is.
        updateCameraBounds(this.entityMapInfo);
        if(CameraController.isManualControlEnabled() && manualControlActive) {
            GameManager.camera.setRotation(-rotation);
            CameraController.getCameraRect(cameraRect);
            float lerpedLeft = Utility.interpolate(cameraRect.left, left, lerpSpeed);
            float lerpedRight = Utility.interpolate(cameraRect.right, right, lerpSpeed);
            float lerpedTop = Utility.interpolate(cameraRect.top, top, lerpSpeed);
            float lerpedBottom = Utility.interpolate(cameraRect.bottom, bottom, lerpSpeed);

            cameraBounds.setX(lerpedLeft);
            cameraBounds.setY(lerpedTop);
            cameraBounds.setWidth(lerpedRight - lerpedLeft);
            cameraBounds.setHeight(lerpedBottom - lerpedTop);
            CameraController.setCameraRect(cameraBounds);

            trackedRect.copyFrom(cameraBounds);
            fadeInLetterBox();
        }else{
            fadeOutLetterBox();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Every bar is drawn opaque black. Each bar starts 100 pixels off-screen and adds 100 to
        // its length, so only the thickness from its bar amount shows.
        overlayAlpha= 255;

        // Left bar
        Bitmap.drawRect(polygonSpriteBatch, -100, -100, (GameManager.screenHeight * leftBarAmount + 100), (100 + GameManager.screenHeight), 0, 0, 0, (int) 255);

        // Right bar
        float rightThickness = (GameManager.screenHeight * rightBarAmount);
        // The right bar begins its thickness to the left of the screenHeight edge and extends past
        // it.
        Bitmap.drawRect(polygonSpriteBatch, (GameManager.screenHeight) - rightThickness, -100, (rightThickness + 100), (200 + GameManager.screenHeight), 0, 0, 0, (int) overlayAlpha);

        // Top bar
        Bitmap.drawRect(polygonSpriteBatch, -100, -100, (200 + GameManager.screenHeight), (GameManager.screenHeight * topBarAmount + 100), 0, 0, 0, (int) overlayAlpha);

        // Bottom bar
        float bottomThickness = (GameManager.screenHeight * bottomBarAmount);
        // The bottom bar mirrors the top one, starting its thickness above the screenHeight edge.
        Bitmap.drawRect(polygonSpriteBatch, -100, (GameManager.screenHeight) - bottomThickness, (200 + GameManager.screenHeight), (100 + bottomThickness), 0, 0, 0, (int) overlayAlpha);

        Bitmap.drawText(polygonSpriteBatch, "SKIP (6)", GameManager.screenHeight * .1f, GameManager.screenHeight * .9f);

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point1) {
        // Yellow outline of this object's own bounds, shifted into screen space by subtracting the
        // camera point.
        Bitmap.drawLine(polygonSpriteBatch, left - point1.x, top - point1.y, left - point1.x, bottom - point1.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - point1.x, top - point1.y, right - point1.x, top - point1.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - point1.x, bottom - point1.y, right - point1.x, bottom - point1.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, right - point1.x, bottom - point1.y, right - point1.x, top - point1.y, 3, 255, 255, 0, 255);

        // The eased cameraBounds is drawn in red so it can be compared with the target outline
        // above.
        cameraBounds.drawDebug(polygonSpriteBatch, "CameraObject ", point1, 255, 0, 0, 255, 6);
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Sets left, right, top and bottom in world units. Without a bone, it adds the bounds array
     * (read as left, top, right, bottom offsets, scaled) to position; with a bone, it centers a
     * span of screenHeight per axis. Example: position.x 500, scaleX 1 and screenHeight 1080 give
     * left -40 and right 1040.
     */
    private void updateCameraBounds(EntityMapInfo entityMapInfo) {

        float scaleX = getScaleX();
        float scaleY = getScaleY();

        if (parentBone != null) {
            // A bone-driven camera spans one screen around its position
            left = position.x - GameManager.screenHeight / 2 * scaleX;
            right = position.x + GameManager.screenHeight / 2 * scaleX;
            top = position.y - GameManager.screenHeight / 2 * scaleY;
            bottom = position.y + GameManager.screenHeight / 2 * scaleY;
        } else {

            left = position.x + entityMapInfo.bounds[0] * scaleX;
            right = position.x + entityMapInfo.bounds[2] * scaleX;
            top = position.y + entityMapInfo.bounds[1] * scaleY;
            bottom = position.y + entityMapInfo.bounds[3] * scaleY;
        }

    }

    /**
     * Called every frame while this camera is not in control, so the bars shrink gradually rather
     * than at once.
     */
    public final void fadeOutLetterBox() {
        leftBarAmount = Utility.interpolate(leftBarAmount, 0, letterBoxLerpSpeed);
        rightBarAmount = Utility.interpolate(rightBarAmount, 0, letterBoxLerpSpeed);
        topBarAmount = Utility.interpolate(topBarAmount, 0, letterBoxLerpSpeed);
        bottomBarAmount = Utility.interpolate(bottomBarAmount, 0, letterBoxLerpSpeed);
        overlayAlpha = Utility.interpolate(overlayAlpha, 0, letterBoxLerpSpeed * 1.5f); // Fade faster
        // Release the active camera once the letterboxes are invisible
        if (leftBarAmount <= 0.01f && rightBarAmount <= 0.01f && topBarAmount <= 0.01f && bottomBarAmount <= 0.01f) {
            // The UID check stops this camera from clearing another camera that has since taken
            // activeCamera.
            if(ViewGameplay.activeCamera!=null && ViewGameplay.activeCamera.getUID() == this.UID){
                ViewGameplay.activeCamera = null;
            }
        }
    }

    /**
     * Called every frame while in control, so repeated calls converge on the targets read from the
     * map properties.
     */
    public final void fadeInLetterBox() {
        leftBarAmount = Utility.interpolate(leftBarAmount, letterBoxLeftTarget, letterBoxLerpSpeed);
        rightBarAmount = Utility.interpolate(rightBarAmount, letterBoxRightTarget, letterBoxLerpSpeed);
        bottomBarAmount = Utility.interpolate(bottomBarAmount, letterBoxBottomTarget, letterBoxLerpSpeed);
        topBarAmount = Utility.interpolate(topBarAmount, letterBoxTopTarget, letterBoxLerpSpeed);
        overlayAlpha = Utility.interpolate(overlayAlpha, 255, letterBoxLerpSpeed * 1.5f); // Fade faster
    }

    public final void clearGameplayInput() {
        ViewGameplay.playerManager.clearInput();
    }


    /**
     * The saved manualRect is pushed back before manual control is switched off and the game
     * camera restored, then player input returns. activeCamera stays set here and is cleared later
     * by fadeOutLetterBox.
     */
    public final void disableManualControl() {
        manualControlActive = false;
        CameraController.setCameraRect(manualRect);
        CameraController.setManualControlEnabled(false);
        GameManager.restoreCamera();
        ViewGameplay.playerManager.restoreInput();
    }

    /**
     * Gameplay input is cleared first, then the controller's current rect is saved so
     * disableManualControl can return to it.
     */
    public final void enableManualControl() {
        clearGameplayInput();

        CameraController.getCameraRect(manualRect);
        CameraController.setManualControlEnabled(true);
        // Claiming activeCamera makes shouldUpdateObject return true for this object whatever the
        // camera rect is.
        ViewGameplay.activeCamera = this;


        manualControlActive = true;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    @Override
    public void updateFromParent(float _parentXPos, float _parentYPos, float _cosAngle, float _sinAngle,  float _flipX) {
        // update sets position from the bone's world coordinates, so the parent offset is zeroed
        // before the base class applies it.
        if(parentBone!=null) {// A bone-driven camera ignores the parent position
            _parentXPos = 0;
            _parentYPos = 0;
        }
        super.updateFromParent(_parentXPos, _parentYPos, _cosAngle, _sinAngle, _flipX);
    }

    @Override
    public void updateObjectBounds() {
        updateCameraBounds(entityMapInfo);
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        if(ViewGameplay.activeCamera!=null && ViewGameplay.activeCamera.UID == UID){
            return true;
        }
        return super.shouldUpdateObject(cameraRect);
    }

    @Override
    public void breakFromParent(){
        super.breakFromParent();
        // Clearing the bone moves updateCameraBounds to the map-bounds branch and stops update
        // from copying the bone transform.
        parentBone=null;
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObj, String eventName, String value) {
        // Checks use contains and run in this order, so a name containing both manualControlOn and
        // lerp only enables control.
        if (eventName.contains("manualControlOn")){
            enableManualControl();
        } else if (eventName.contains("manualControlOff")) {
            disableManualControl();
        } else if(eventName.contains("lerp")){
            if(value.equalsIgnoreCase("default")){
                lerpSpeed = defaultLerpSpeed;
            }else{
                // Any value other than "default" that is not numeric makes Float.parseFloat throw
                // NumberFormatException.
                lerpSpeed = Float.parseFloat(value);
            }

        }else if(eventName.equals("setParentBone")){
            // Only the exact name setParentBone matches; Spine's findBone returns null for an
            // unknown bone name, which returns the camera to map bounds.
            parentBone = parent.animation.spineSkeleton.skeleton.findBone(value);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObj, String eventName, float value) {
        if (eventName.contains("manualControlOn")){
            enableManualControl();
        } else if (eventName.contains("manualControlOff")) {
            disableManualControl();
        } else if(eventName.contains("lerp")){
            // This float overload has no "default" keyword; the value is used directly.
            lerpSpeed = value;
        }
    }



    @Override
    public void onCreatedAllObjects() {
        // Scale is reset to 1 and bounds are recomputed once all map objects exist.
        setScale(1f, 1f);
        updateCameraBounds(this.entityMapInfo);
    }

    @Override
    public void onCinematicEvent(String eventName, String[] values, Cinematic cinematic) {
        if (eventName.contains("manualControlOn")){
            enableManualControl();
        } else if (eventName.contains("manualControlOff")) {
            disableManualControl();
        } else if(eventName.contains("lerp")){
            // The lerp value is read from values[1], so the event needs at least two values.
            if(values[1].equalsIgnoreCase("default")){
                lerpSpeed = defaultLerpSpeed;
            }else{
                lerpSpeed = Float.parseFloat(values[1]);
            }

        }
    }

    @Override
    public void onCinematicStartEvent(Cinematic cinematic) {

    }



    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {

    }





    @Override
    public void _deallocateClass() {
        if(isDeallocating) return;
        isDeallocating = true;
        if (cameraBounds != null)
            cameraBounds.deallocate();
        cameraBounds = null;
        // cameraBounds is released and nulled before the base class deallocates.
        super._deallocateClass();
        isDeallocating = false;
    }
}
