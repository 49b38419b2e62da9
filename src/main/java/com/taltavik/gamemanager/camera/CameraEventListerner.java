/*
 * Callback the camera calls on each listener after every update.
 */
package com.taltavik.gamemanager.camera;

/**
 * Told after every camera move, so objects pinned to the view can follow it.
 */
public interface CameraEventListerner {
    void onCameraUpdate();
}
