/*
 * A map light entity whose box is centred on its position and sized from the first map image times
 * the absolute scale. update and delayedUpdate only recompute that box. paint draws the image
 * additively, then sets standard alpha blending again. Without an image, width and height stay 0
 * and nothing is drawn.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

/**
 * A light placed in the map: a glow image drawn additively at its position, in its map colour.
 * It never moves; the map draws it with the other static decorations.
 */
public class StaticLight extends Entity {
    /**
     * These are OpenGL blend factor values, passed straight to setBlendFunction.
     */
    public static final int GL_SRC_ALPHA = 770;
    public static final int GL_ONE = 1;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 771;

    public Bitmap image;
    public float width;
    public float height;

    public StaticLight(EntityMapInfo info) {
        super(info);
        if (info.images != null && info.images.length > 0) {
            image = info.images[0];
            // The absolute scale keeps the box positive for mirrored lights, e.g. a 64 px image at
            // scale -2 gives width 128.
            width = image.getWidth() * Math.abs(getScaleX());
            height = image.getHeight() * Math.abs(getScaleY());
        }
        updateObjectBounds();
    }

    @Override
    public void update() {
        updateObjectBounds();
    }

    @Override
    public void delayedUpdate() {
        updateObjectBounds();
    }

    @Override
    public void resetEntity() {
        // Reset only unhides the light; position and size are untouched.
        hide = false;
    }

    @Override
    public void updateObjectBounds() {
        left = position.x - width / 2f;
        right = position.x + width / 2f;
        // top is the smaller y, so y grows downward. For example, y 100 and height 40 give top 80
        // and bottom 120.
        top = position.y - height / 2f;
        bottom = position.y + height / 2f;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        if (image == null || hide) {
            return;
        }
        batch.setBlendFunction(GL_SRC_ALPHA, GL_ONE);
        // Draws from the box's top-left corner relative to the camera, rotating about the image
        // centre. Tint components go from 0-1 floats to 0-255 ints, e.g. 0.5 becomes 127.
        Bitmap.drawBitmapTinted(batch, image, left - cameraPoint.x, top - cameraPoint.y,
                image.getWidth() / 2f, image.getHeight() / 2f, rotation, getScaleX(), getScaleY(),
                (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (tintColor.a * 255));
        // Standard source-alpha blending is set here whatever blend was in force before paint, so
        // later draws in the batch are not additive.
        batch.setBlendFunction(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // A light has no animation, so no animation events reach it.
    }

    @Override
    public void animationStateComplete(int animationId) {
        // A light has no animation, so no animation ends.
    }
}
