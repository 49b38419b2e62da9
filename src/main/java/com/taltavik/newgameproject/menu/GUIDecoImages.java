/*
 * Decoration image that answers true to both culling checks, so the parent's update and draw
 * passes always include it, wherever the camera is.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * An image of a GUI map (an entry marked isGUIEntity). It belongs to the screen rather than the
 * world, so the world camera never culls it: unlike a world image it is updated and drawn
 * whatever the update rect, as Entity does for GUI entities.
 */
public class GUIDecoImages extends DecorationImage {

    public GUIDecoImages(EntityMapInfo info) {
        super(info);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // The rect is ignored, so the image keeps updating even when it lies outside the world
        // view.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }
}
