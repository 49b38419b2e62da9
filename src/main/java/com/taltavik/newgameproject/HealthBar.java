/*
 * Draws one entity's health as three layered bitmaps at a fixed screen point, reading currentHP
 * and maxHP on every paint so the bar follows the entity without updates.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.Bitmap;

/**
 * A HUD bar showing an entity's remaining health: the fill is cut to currentHP / maxHP of its
 * width, between the bar background and its outline.
 */
public class HealthBar {
    private Entity target;
    private float x;
    private float y;

    public HealthBar(Entity target, float x, float y) {
        this.target = target;
        this.x = x;
        this.y = y;
        BitmapCacher.loadHealthBars();
    }

    public void paint(PolygonSpriteBatch batch) {
        if (target == null || BitmapCacher.smallHealthBarBitmap == null) {
            return;
        }
        // With currentHP 30 and maxHP 120 the fill gets 0.25; a maxHP of zero or less gives 0, and
        // the clamp keeps overheal or negative HP within 0 to 1.
        float fraction = target.maxHP <= 0 ? 0 : Math.max(0, Math.min(1, target.currentHP / target.maxHP));
        Bitmap fill = BitmapCacher.smallHealthFillBitmap;
        Bitmap.drawBitmapPlain(batch, BitmapCacher.smallHealthBarBitmap, x, y, 0, 0, 0, 1, 1);
        Bitmap.drawBitmapPlain(batch, fill, x, y, 0, 0, 0, fraction, 1);
        Bitmap.drawBitmapPlain(batch, BitmapCacher.smallHealthOutlineBitmap, x, y, 0, 0, 0, 1, 1);
    }

    public void dispose() {
        target = null;
    }
}
