/*
 * Marks a point where a wave manager's enemies can appear, with a 100-by-100 box around its
 * position used for debug drawing. While following the camera, the point keeps the offset it had
 * from the camera the first time update ran in that mode, scaled by static factors that
 * updateCameraScale derives from the current camera size. When pinned to a parent bone, the bone's
 * world position, rotation and scale override the camera-following result. Switch and cinematic
 * events toggle camera following, the axis locks and the activated flag.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.Bitmap;

public class WaveManagerSpawnPoint extends GameObject implements CameraEventListerner {

    public boolean lockY;
    public boolean lockX;
    public boolean followCamera;
    public boolean activated;


    /**
     * Camera size captured the first time updateCameraScale runs while these are zero; shared by
     * all spawn points and reset in _deallocateClass.
     */
    public static float baseCameraWidth = 0;
    public static float baseCameraHeight = 0;
    public float offsetX;
    public float offsetY;
    public boolean offsetXSet;
    public boolean offsetYSet;
    /**
     * Static, so updateCameraScale computes them once for every spawn point.
     */
    public static float scaleX;
    public static float scaleY;
    public static float cameraX;
    public static float cameraY;
    public boolean rotateWithBone;

    public WaveManagerSpawnPoint(EntityMapInfo entityMapInfo) {
        super(-1, entityMapInfo);

        // The bounds form a box extending 50 units from the position on each side.
        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;

        lockY = Boolean.parseBoolean((String) entityMapInfo.properties.getOrDefault("lockY", "false"));
        lockX = Boolean.parseBoolean((String) entityMapInfo.properties.getOrDefault("lockX", "false"));
        followCamera = Boolean.parseBoolean((String) entityMapInfo.properties.getOrDefault("followCamera", "false"));
        // Inverted property: rotation follows the bone unless dontRotateWithParentBone is true.
        rotateWithBone = !Boolean.parseBoolean((String) entityMapInfo.properties.getOrDefault("dontRotateWithParentBone", "false"));
        activated = true;

        // Only camera-following points receive onCameraUpdate calls.
        if (followCamera) {
             CameraController.addListener(this);
        }
    }

    /**
     * Each axis is recorded once, so later camera moves keep the first offset. Example: camera x
     * 600 and position x 500 give offsetX 100.
     */
    private void computeOffsets() {
        if (!offsetXSet){
            offsetX = cameraX - position.x;
            offsetXSet = true;
        }

        if (!offsetYSet) {
            offsetY = cameraY - position.y;
            offsetYSet = true;
        }

    }

    /**
     * Example: with a base width of 1280 and a current width of 1920, scaleX is 1.5. A
     * cameraOffset of 64 gives an aspect factor of 1152/1280 = 0.9, which further scales scaleY.
     */
    public static void updateCameraScale() {

        if (baseCameraHeight == 0) {
            baseCameraHeight = CameraController.getHeight();
        }
        if (baseCameraWidth == 0) {
            baseCameraWidth = CameraController.getWidth();
        }

        float aspectRatio = (1280.0F - GameManager.cameraOffset*2) / 1280.0F;
        scaleX = CameraController.getWidth() / baseCameraWidth;
        scaleY = CameraController.getHeight() / baseCameraHeight;
        scaleY *= aspectRatio;
        cameraX = CameraController.getPositionX();
        cameraY = CameraController.getPositionY();
    }


    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void _deallocateClass() {
        // Clearing the shared base size makes the next updateCameraScale capture it afresh.
        baseCameraWidth = 0;
        baseCameraHeight = 0;
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void onCinematicEvent(String eventName, String[] data, Cinematic cinematic) {
        // lockY and lockX read data[1] through parseBoolean, which ignores case. followCamera and
        // activate read data[0] and need exactly "true".
        switch (eventName) {
            case "lockY":
                lockY = Boolean.parseBoolean(data[1]);
                break;
            case "lockX":
                lockX = Boolean.parseBoolean(data[1]);
                break;
            case "followCamera":
                followCamera = data[0].equals("true");
                break;
            case "activate":
                activated = data[0].equals("true");
                break;
            default:
                break;
        }

    }

    @Override
    public void onSwitchEvent(Switch_v2 sender, String eventName, String data) {
        // Event names not listed here are ignored.
        switch (eventName) {
            case "lockY":
                lockY = Boolean.parseBoolean(data);
                break;
            case "lockX":
                lockX = Boolean.parseBoolean(data);
                break;
            case  "followCamera":
                followCamera = data.equals("true");
                break;
            case "activate":
                activated = data.equals("true");
                break;
        }
    }

    /**
     * Repositions from the live camera using the stored offsets and the width and height ratios;
     * unlike update, it applies no aspect factor on Y. Example: offsetX 100, ratio 1.5 and camera
     * x 700 give x 550. The box is rebuilt to match the new position.
     */
    @Override
    public void onCameraUpdate() {
        if (followCamera) {
            float widthRatio = CameraController.getWidth() / baseCameraWidth;
            float editorWidthAfterRatioApplied = offsetX * widthRatio;

            if (this.position == null) {
                this.position = new Point();
            }
            this.position.x = CameraController.getPositionX() - editorWidthAfterRatioApplied;

            float heightRatio = CameraController.getHeight() / baseCameraHeight;
            float editorHeightAfterRatioApplied = offsetY * heightRatio;

            this.position.y = CameraController.getPositionY() - editorHeightAfterRatioApplied;
            top = this.position.y - 50;
            bottom = this.position.y + 50;
            right = this.position.x + 50;
            left = this.position.x - 50;
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        // The bounds are rebuilt from the position first, since update moves the point without
        // refreshing them.
        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;

        super.paintDebug(spriteBatch, cameraPoint);

        int r;
        int g;
        int b;

        // Inactive spawn points are drawn grey, active ones white
        r = 96;
        g = 96;
        b = 96;

        if (activated) {
            r = 255;
            g = 255;
            b = 255;
        }

        float[] vertices = new float[]{left, top, right, top, right, bottom, left, bottom};

        // Draws the four corners as a polyline, shifted by the negated camera point into screen
        // space.
        Bitmap.drawPolyline(spriteBatch, vertices, (int) CameraController.debugLineWidth, 4, r, g, b, 255, -cameraPoint.x, -cameraPoint.y);
    }

    @Override
    public void updateFromParent(float offsetX, float offsetY, float offsetRotation, float scaleX, float scaleY) {
        // A locked axis drops the parent's offset on that axis. With a parent bone, update copies
        // the bone's position instead, so both offsets are dropped, and rotation as well when it
        // follows the bone.
        if (lockY) offsetY = 0;
        if (lockX) offsetX = 0;

        if (parentBone != null) {
            if (rotateWithBone) {
                offsetX = offsetY = offsetRotation = 0;
            } else {
                offsetX = offsetY = 0;
            }
        }
        super.updateFromParent(offsetX, offsetY, offsetRotation, scaleX, scaleY);
    }

    @Override
    public void update() {
        // While the camera is frozen, the point stays where it is.
        if (followCamera && !CameraController.isFrozen()) {
            computeOffsets();
            float distX = offsetX * scaleX;
            position.x = cameraX - distX;

            float distY = offsetY * scaleY;
            position.y = cameraY - distY;
        }

        // Runs after the camera step, so a bone's position wins over camera following.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithBone) {
                rotation = parentBone.getRotation();
            }
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Repeats the bone step of update so the point tracks the bone after cinematic timelines
        // move it.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithBone) {
                rotation = parentBone.getRotation();
            }
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect) {
        // Always counts as on screen and global, so it keeps updating anywhere on the map.
        isGlobalEntity = true;
        return true;
    }

    @Override
    public void animationStateComplete(int trackIndex) { }

    @Override
    public void deallocate() { }
}
