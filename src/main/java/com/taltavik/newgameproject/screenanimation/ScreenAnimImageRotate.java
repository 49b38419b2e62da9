/*
 * Zoom-and-spin transition around a head image. In state 0 the head turns by angleStep and shrinks
 * by scaleStep until its scale drops below 1e-6; in state 2 it turns back and grows, with an
 * accelerating step, until its scale reaches 6.5. Each update recomputes four black rectangles
 * around the scaled head, so draw shows the head through an opening that shrinks and widens with
 * it. The last angle and scale are kept in static fields, which state 1 reads to resume from the
 * previous angle. load must come before update or draw, because it creates the bitmap and the
 * rectangles.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

public class ScreenAnimImageRotate extends ScreenAnim {

    public int alpha;
    public Rect topRect, bottomRect, leftRect, rightRect;

    public float angle, scale, scaleStep, angleStep;
    public Bitmap headBitmap;
    public float centerX, centerY;
    public float zoomLimit;
    public static float lastAngle, lastScale;

    public static void preloadAssets() {


    }

    @Override
    public void unloadBitmaps() {
        // Only clears the reference; dispose is what releases the bitmap.
        headBitmap = null;
        Debug.log("DISPOSED ScreenAnimImageRotate");
    }


    public boolean disposing = false;
    @Override
    public void dispose() {
        // The flag blocks only calls made during disposal and is reset at the end, so a repeated
        // call runs again over null fields.
        if (disposing)
            return;
        disposing = true;

        if(headBitmap != null)
            headBitmap.dispose();
        headBitmap = null;

        if(topRect != null)
            topRect.dispose();
        topRect = null;

        if(bottomRect != null)
            bottomRect.dispose();
        bottomRect = null;

        if(leftRect != null)
            leftRect.dispose();
        leftRect = null;

        if(rightRect != null)
            rightRect.dispose();
        rightRect = null;

        super.dispose();
        disposing = false;
    }

    public float halfWidth, halfHeight;

    @Override
    public void load() {
        // A fresh Bitmap is opened on every load, and dispose releases it.
        headBitmap = new Bitmap("Images/GUI/playerDieScreen/head.png");
        setState(0);

        // These first rectangles use whatever scale, centerX and centerY hold at this point;
        // update overwrites all four with set() on every call.
        float offsetY = scale * headBitmap.getHeight();
        float offsetX = scale * headBitmap.getWidth();

        topRect = new Rect(-10, -10, GameManager.screenHeight + 20, centerY + 10);
        bottomRect = new Rect(-10, centerY + offsetY - 20, GameManager.screenHeight + 10, GameManager.screenHeight - offsetY - centerY + 10);
        leftRect = new Rect(-10, centerY - 20, centerX + 10, offsetY + 10);
        rightRect = new Rect(centerX + offsetX - 20, centerY - 20, GameManager.screenHeight - offsetX - centerX + 10, offsetY + 10);


        finished = false;
    }

    @Override
    public void draw(PolygonSpriteBatch gl) {
        Bitmap.drawRect(gl, topRect.getX(), topRect.getY(), topRect.getWidth(), topRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.drawRect(gl, bottomRect.getX(), bottomRect.getY(), bottomRect.getWidth(), bottomRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.drawRect(gl, leftRect.getX(), leftRect.getY(), leftRect.getWidth(), leftRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.drawRect(gl, rightRect.getX(), rightRect.getY(), rightRect.getWidth(), rightRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.drawBitmapRotated(gl, headBitmap, centerX, centerY, halfWidth, halfHeight, angle, scale, scale);

    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 1:
                // Entering state 1 pins scale at 1e-6 rather than zero, and takes angle from the
                // static lastAngle written at the end of the previous update.
                scale = 1e-6f;
                angle = lastAngle;
                break;
        }

        if (state == 0) {
            angle = 0;
            scale = 2;
            alpha = 255;
            zoomLimit = 2;
        }
    }

    @Override
    public void update() {
        switch (getState()) {
            case 0:
                // Both steps apply once per update; for example, starting from scale 2 with
                // scaleStep 0.25, scale reaches 0 on the 8th update and state 1 follows.
                angle += angleStep;
                scale -= scaleStep;

                if (scale < 1e-6f)
                    setState(1);

                break;
            case 2:
                angle -= angleStep;
                scale += scaleStep;
                // scaleStep grows by 0.003 on every update, so the growth speeds up: starting from
                // 1e-6 with scaleStep 0.05, scale passes 6.5 after about 52 updates. The field
                // keeps its grown value afterwards.
                scaleStep += 0.003f;

                if (scale >= 6.5f)
                    setState(3);
                break;
        }

        alpha = alpha > 255 ? 255 : alpha;
        float scaledHeight = scale * headBitmap.getHeight();
        float scaledWidth = scale * headBitmap.getWidth();

        centerX = GameManager.screenHeight / 2 - headBitmap.getWidth() / 2;
        centerY = GameManager.screenHeight / 2 - headBitmap.getHeight() / 2;

        // top-left corner of the scaled head, centred on screen
        float offsetX = GameManager.screenHeight / 2 - scaledWidth / 2.0f;
        float offsetY = GameManager.screenHeight / 2 - scaledHeight / 2.0f;

        // padding is a quarter of the scaled width, with a floor of 20. A width of 100 at scale 2
        // gives 50; at scale 0.5 it gives 12.5, which is raised to 20. Each rectangle extends this
        // far over the head's edge.
        float padding = 0.25f * headBitmap.getWidth() * scale;
        padding = padding < 20 ? 20 : padding;

        halfWidth = headBitmap.getWidth() / 2;
        halfHeight = headBitmap.getHeight() / 2;
        // Each rectangle reaches 10 or 20 past the screen edges beyond the head's scaled bounds,
        // built from offsetX, offsetY, scaledWidth and scaledHeight.
        topRect.set(-10, -10, GameManager.screenHeight + 20, offsetY + padding);
        bottomRect.set(-10, offsetY + scaledHeight - padding, GameManager.screenHeight + 10, GameManager.screenHeight - scaledHeight - offsetY + padding + 10);
        leftRect.set(-10, offsetY - 20, offsetX + padding, scaledHeight + 20);
        rightRect.set(offsetX + scaledWidth - padding, offsetY - 20, GameManager.screenHeight - scaledWidth - offsetX + padding + 10, scaledHeight + 20);

        // These are stored statically after every update, so any instance that enters state 1
        // resumes from the angle last computed here.
        lastAngle = angle;
        lastScale = scale;
    }

}
