/*
 * Owns a game camera and a background camera, both y-down orthographic cameras centred on the
 * design area, each with an ExtendViewport whose height may grow to 1.35 times the base height.
 * Zoom is kept as a factor and applied as camera.zoom = 1 / factor. While a Spine shake runs,
 * applyZoom hands the factor to the shake, which then drives the view zoom. rotation and
 * lastOffsetX remember the angles already applied, so setRotation and scrollX turn the camera only
 * by the difference. update refreshes the game camera, then runs the translate shake and then the
 * Spine shake.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class Camera2D {

    public final float zoomOne = 1.f;
    public final float zoom135 = 1.35f;
    public final float zoom233 = 2.33f;
    public final float zoom217 = 2.17f;
    public final float zoom211 = 2.11f;
    public final float zoomTwo = 2.f;
    public final float zoom178 = 1.78f;
    public final float zoom167 = 1.67f;
    public final float zoomOneHalf = 1.5f;
    public final float zoom133 = 1.33f;
    public final float zoomOneQuarter = 1.25f;

    public OrthographicCamera gameCamera;
    public OrthographicCamera backCamera;

    public Viewport gameViewport;
    public Viewport backViewport;

    public boolean isDirty = false;

    public float zoom = 1.f;

    public float lastOffsetX = 0;
    /**
     * Angle the game camera is turned to by setRotation, in degrees.
     */
    public float rotation;

    public CamTranslateShake translateShake;
    public CamShakeSpine spineShake;

    public Camera2D() {
        // Width comes from designWidth and height from screenHeight. Both cameras and viewports are
        // built from this same pair.
        float width = GameManager.designWidth;
        float height = GameManager.screenHeight;
        gameCamera = new OrthographicCamera(width, height);
        gameCamera.setToOrtho(true);
        gameCamera.update(false);
        // Only the game camera gets a depth range of -1000 to 1000; the back camera keeps its
        // defaults.
        gameCamera.near = -1000f;
        gameCamera.far = 1000f;

        backCamera = new OrthographicCamera(width, height);
        backCamera.setToOrtho(true);
        backCamera.update(false);

        // The minimum world size is width × height, and only the height may extend; a 720 height
        // can show up to 972 units.
        gameViewport = new ExtendViewport(width, height, width, height * 1.35f, gameCamera);
        backViewport = new ExtendViewport(width, height, width, height * 1.35f, backCamera);

        // Center both cameras
        gameCamera.position.set(GameManager.designWidth / 2, GameManager.screenHeight / 2, 0f);
        backCamera.position.set(GameManager.designWidth / 2, GameManager.screenHeight / 2, 0f);
        translateShake = new CamTranslateShake();
        spineShake = new CamShakeSpine();
    }

    public static void reset() {
    }

    /**
     * Back to normal zoom, no scroll turn, and the game camera turned to the given angle.
     */
    public void reset(int rotation) {
        // Sets the stored factor and the camera zoom to 1, and scrollX(0) undoes any turn made by
        // earlier scrollX calls.
        setZoom(zoomOne);
        setViewZoom(zoomOne);
        scrollX(0);
        setRotation(rotation);
    }

    /**
     * Turns the game camera to the given angle in degrees (0 upright).
     */
    public void setRotation(float degrees) {
        // Turns by the difference from the stored angle: going from 90 to 0 calls rotate(-90).
        gameCamera.rotate(degrees - rotation);
        rotation = degrees;
        gameCamera.update(false);
    }

    public float getZoom() {
        return zoom;
    }

    public void renderSpineShake(PolygonSpriteBatch polygonSpriteBatch) {
        spineShake.render(polygonSpriteBatch);
    }

    public void applyZoom(float zoom) {
        // The exact float match returns early, leaving the camera untouched.
        if (getZoom() == zoom) {
            return;
        }

        setZoom(zoom);

        if (CamShakeSpine.shaking) {
            spineShake.setShakeScale(zoom);
            return;
        }
        // A factor of 2 gives camera.zoom 0.5, so the view covers half as many world units on each
        // axis.
        gameCamera.zoom = 1 / zoom;
        gameCamera.update(false);
    }

    public void scrollX(float x) {
        // Turns the camera rather than moving it. With lastOffsetX 0, scrollX(10) rotates by -10,
        // and a later scrollX(0) rotates back by +10.
        float offsetX = lastOffsetX - x;
        lastOffsetX = x;
        gameCamera.rotate(offsetX);
        gameCamera.update(false);
    }

    public final void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setViewZoom(float zoom) {
        // This is float division, so a factor of 0 gives an infinite zoom, not an exception.
        gameCamera.zoom = 1 / zoom;
        gameCamera.update(false);
    }

    public void update() {
        // Matrices are refreshed before the shakes run, so shake translations made in this frame
        // take effect at the next refresh, unless a shake refreshes the camera itself.
        gameCamera.update(false);
        translateShake.tick(gameCamera);
        spineShake.updateCamera(gameCamera);
    }

    public void onShakeEvent(int index, float eventliNumer, int position) {

    }

    public void onShakeMessage(int amount, int position, String message) {

    }
}
