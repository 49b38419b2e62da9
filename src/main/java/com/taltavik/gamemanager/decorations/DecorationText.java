/*
 * Draws a fixed string of map text at the entity's position, tinted by a colour read once from the
 * map attributes. The constructor parses the attributes and sizes the bounds. Each update and
 * delayed update re-derives the bounds box from the text length and scale. Painting draws relative
 * to the camera and skips empty or hidden text.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

/**
 * Text placed in the map: the "text" attribute drawn at the entity's position in the
 * "color" attribute (r,g,b,a) at the entity's scale.
 */
public class DecorationText extends Entity {
    public String text;
    /**
     * Colour channels r, g, b, a in 0 to 255; the default is opaque white.
     */
    public int[] color = {255, 255, 255, 255};

    public DecorationText(EntityMapInfo info) {
        super(info);
        // A missing "text" attribute gives an empty string, which paint skips.
        text = (String) info.attributes.getOrDefault("text", "");
        String colorStr = (String) info.attributes.get("color");
        if (colorStr != null) {
            // The parts fill the channels in order. For example, "200,100,50" sets r, g and b, and
            // alpha stays 255. Parts past the fourth are ignored, and a part that is not an
            // integer throws NumberFormatException.
            String[] parts = colorStr.split(",");
            for (int i = 0; i < parts.length && i < 4; i++) {
                color[i] = Integer.parseInt(parts[i].trim());
            }
        }
        updateObjectBounds();
    }

    public void changeText(String newText) {
        text = newText;
    }

    @Override
    public void updateObjectBounds() {
        // Width is estimated at 10 units per character on each side. For example, "Hello" at scale
        // 2 gives halfWidth 5*10*2 = 100, a box 200 wide. Height is a fixed 20 each way per unit
        // of scale.
        float halfWidth = text.length() * 10 * Math.abs(getScaleX());
        float halfHeight = 20 * Math.abs(getScaleY());
        left = position.x - halfWidth;
        right = position.x + halfWidth;
        top = position.y - halfHeight;
        bottom = position.y + halfHeight;
    }

    @Override
    public void update() {
        updateObjectBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        // text is also null after _deallocateClass, so this check keeps a freed entity from
        // drawing.
        if (text == null || text.isEmpty() || hide) {
            return;
        }
        // Only the X scale reaches the draw call; the Y scale affects the bounds alone.
        Bitmap.drawTextColoredScaled(batch, text, position.x - cameraPoint.x, position.y - cameraPoint.y, color[0], color[1], color[2], color[3], getScaleX());
    }

    @Override
    public void _deallocateClass() {
        text = null;
        super._deallocateClass();
    }

    /** Has no skeleton animation of its own, so no animation completes on it. */
    @Override
    public void animationStateComplete(int trackIndex) {
        Debug.print(name + ": unexpected animation completion " + trackIndex);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        Debug.print(name + ": unexpected animation event " + eventName);
    }

    /** Bounds are refreshed after the frame's moves, for the grid and the paint checks. */
    @Override
    public void delayedUpdate() {
        updateObjectBounds();
    }

    @Override
    public void resetEntity() {
        // Puts the entity back at its map position and re-fits the box there.
        position.x = entityMapInfo.position[0];
        position.y = entityMapInfo.position[1];
        updateObjectBounds();
    }
}
