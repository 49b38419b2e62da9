/*
 * Shows a direction pointer at the camera when the followed target is in a movement state other
 * than 1 but the camera's X has stayed within 1000 units of a saved value until a 10-unit timer
 * fires. update does nothing while the camera is transitioning or not following the player.
 * Otherwise it first tracks state changes, which arm or disarm the timer and hide the pointer, and
 * then compares camera X against lastCameraX. The saved X is reset on resume, on each timer
 * firing, and whenever the camera has moved 1000 or more, so any such move restarts the wait.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStoppingDetector {


    public boolean wasStopped = false;
    public Timer stopTimer = new Timer(10);
    public DirectionPointer directionPointer;
    public float lastCameraX;

    public void update() {
        if (CameraController.isTransitioning() || !CameraController.isFollowingPlayer()) {
            return;
        }

        checkStateChange();
        checkPlayerStopped();
    }

    public final void checkStateChange() {
        int currentState = CameraController.getInstance().followTarget.movementState;
        // State 1 counts as stopped; entering it disarms the timer and leaving it arms the timer
        // again.
        boolean isStopped = currentState == 1;

        if (wasStopped && !isStopped) {
            onResumed();
        } else if (!wasStopped && isStopped) {
            onStopped();
        }

        wasStopped = isStopped;
    }

    public final void checkPlayerStopped() {
        boolean notMovingFast = Math.abs(CameraController.getPosX() - lastCameraX) < 1000f;

        if (notMovingFast) {
            if (stopTimer.update(ViewGameplay.getDeltaTime())) {
                placeDirectionPointer();
                saveCameraX();
            }
        } else {

            saveCameraX();
        }
    }

    public final void onStopped() {
        stopTimer.stop();


        if (directionPointer != null) {
            directionPointer.hide();
        }
    }

    public final void onResumed() {

        saveCameraX();
        stopTimer.start();

    }

    public final void saveCameraX() {
        lastCameraX = CameraController.getPosX();
    }

    public final void placeDirectionPointer() {
        if (directionPointer == null) {
            directionPointer = new DirectionPointer(CameraController.getPosX(), CameraController.getPosY() ,ViewGameplay.playerManager.getActivePlayer().position.z);
            PolygonMap.getInstance().addGameObject(directionPointer);
        } else if (!directionPointer.areObjectBoundsInsideRect(PolygonMap.cameraRect)) {
            directionPointer.position.set(CameraController.getPosX(), CameraController.getPosY());
        }
        if (!directionPointer.isActive()) {
            directionPointer.show();
        }
    }
}
