/*
 * Builds a level background from a JSON entry and draws it each frame. A path other than "overlay"
 * loads a wrapping bitmap that is stretched to the camera size and scrolled vertically by
 * scrollUv. For "overlay", or when loading fails, no bitmap is kept, and draw fills a rectangle
 * with the tint instead. deallocate disposes the bitmap and nulls it, so later draws take the
 * rectangle branch.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.Bitmap;

public class UVScrollingBackground {
    public Bitmap bitmap;
    public float scrollSpeed;
    public float scale = 1f;

    /**
     * Default is opaque black; it is replaced only when the JSON has a "tint" key.
     */
    public ColorRGBA tint = new ColorRGBA(0x00, 0x00, 0x00, 0xff);

    public UVScrollingBackground(JsonValue data) {
        String path;

        path = data.getString("path");
        System.out.println("<<PATH>> " + path);

        // "overlay" skips loading, leaving bitmap null and scrollSpeed at 0.
        if (!path.equals("overlay")) {
            try {
                this.bitmap = new Bitmap(path);
            } catch (Exception e) {
                this.bitmap = null;
            }

            // A missing texture is reported but construction continues, and draw then uses the
            // tinted rectangle.
            if(this.bitmap != null && this.bitmap.texture != null){
                this.bitmap.setWrapMode(1,1);
            }
            else {
                GameError.reportError("BG not found: " + path);
            }
            // A missing key gives 0, so scrollUv shifts by nothing.
            this.scrollSpeed = data.has("uvScrollSpeed") ? Float.parseFloat(data.getString("uvScrollSpeed")) : 0f;
        }

        if(data.has("tint")) {
            // Expects at least four comma-separated integers, such as "255,0,0,128", taken in
            // order as the ColorRGBA arguments.
            String[] rgbStrings = data.getString("tint").split(",");

            this.tint = new ColorRGBA(Integer.parseInt(rgbStrings[0]),
                    Integer.parseInt(rgbStrings[1]),
                    Integer.parseInt(rgbStrings[2]),
                    Integer.parseInt(rgbStrings[3]));
        }
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch, float px, float py) {
        if(this.bitmap != null) {
            if(this.bitmap.texture != null) {
                float realX = px;
                float realY = py;

                float effectiveWidth = this.bitmap.getWidth();
                float effectiveHeight = this.bitmap.getHeight();

                // scale the background so it covers the whole camera view
                float sx = CameraController.getWidth() / effectiveWidth;
                // Each axis scales separately, so aspect is not kept; a 720-wide camera over a
                // 360-wide bitmap gives sx = 2.
                float sy = CameraController.getHeight() / effectiveHeight;

                // Origin is the bitmap centre, and the half-size offset centres it on px, py in
                // screen coordinates.
                Bitmap.drawBitmap(polygonSpriteBatch, this.bitmap, Utility.toScreenX(realX) - this.bitmap.getWidth()/2,
                        Utility.toScreenY(realY) - this.bitmap.getHeight()/2, -1, -1, this.bitmap.getWidth(), this.bitmap.getHeight(),
                        0xff,0xff,0xff,0xff, this.bitmap.getWidth()/2, this.bitmap.getHeight()/2, 0, sx, sy);
            }
        }else{
            // The fixed 720 by 1680 reference cancels out, so effectiveWidth equals the camera
            // width: 720 * (w / 720) = w.
            float sx = CameraController.getWidth() / 720f;
            float sy = CameraController.getHeight() / 1680;

            float effectiveWidth = 720 * sx;
            float effectiveHeight = 1680 * sy;

            Bitmap.drawRectColored(polygonSpriteBatch, GameManager.screenHeight/2f - effectiveWidth/2,
                    GameManager.screenHeight/2f - effectiveHeight/2, effectiveWidth, effectiveHeight, this.tint);
        }
    }

    public void scrollUv() {
        if(this.bitmap != null && this.bitmap.texture != null) {
            // Dividing by height turns the pixel speed into a UV fraction; speed 8 on a 512-tall
            // bitmap shifts by -0.015625 per call.
            this.bitmap.sprite.scroll(0, -(this.scrollSpeed / this.bitmap.getHeight()));
            this.bitmap.sprite.setFlip(false, true);
        }
    }

    public void deallocate() {
        if(this.bitmap != null) {
            this.bitmap.dispose();
        }
        // Nulling makes a repeated call skip dispose.
        this.bitmap = null;
    }
}
