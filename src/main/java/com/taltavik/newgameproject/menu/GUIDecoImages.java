package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * An image of a GUI map. It belongs to the screen rather than the world, so the world camera
 * never culls it: it is updated and drawn whatever the update rect.
 */
public class GUIDecoImages extends DecorationImage {

    public GUIDecoImages(EntityMapInfo info) {
        super(info);
        isGUIEntity = true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }
}
