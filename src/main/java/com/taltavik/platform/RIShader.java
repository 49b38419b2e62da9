/*
 * A bitmap draw routed here swaps the batch's shader for this program, draws through
 * Bitmap.renderBitmap, and restores the shader the batch had before.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * A shader effect for bitmaps (tint flashes, colour changes). While one is set as current and
 * active, Bitmap.renderBitmap hands every bitmap draw to it, and it draws the bitmap with its
 * shader program.
 */
public class RIShader {

    public static RIShader current;

    public ShaderProgram program;
    public boolean active = true;
    public boolean drawing;

    public RIShader(ShaderProgram program) {
        this.program = program;
    }

    /**
     * False while the shader is off, or while it is drawing, so its own draw goes the plain way.
     */
    public boolean isActive() {
        return active && !drawing && program != null;
    }

    public void drawBitmap(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float rotation, float scaleX, float scaleY, int r, int g, int b, int a) {
        ShaderProgram previous = batch.getShader();
        // While drawing is set, isActive is false, so the renderBitmap call below is not handed
        // back here, which would otherwise recurse without end.
        drawing = true;
        try {
            batch.setShader(program);
            Bitmap.renderBitmap(batch, bitmap, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, rotation, scaleX, scaleY);
        } finally {
            // Done in finally so the previous shader and drawing are restored even if the draw
            // throws; otherwise later draws would stay on this program.
            batch.setShader(previous);
            drawing = false;
        }
    }
}
