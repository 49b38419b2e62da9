/*
 * Each paint reads the item's stat name, value and upgrade level afresh from InformationCenter, so
 * the bar follows upgrades without being rebuilt. Position and size are fixed when the bar is
 * built. The label is drawn 0.7 of a line height plus 4 units from y, and the bar starts at y.
 */
package com.taltavik.newgameproject.menu.guiDatabar;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;

/**
 * A stat of an upgradable item as a bar: the stat's name and value above a bar filled by how far
 * the item is upgraded. While a map is loaded the bar is listed in PolygonMap.dataBars, which
 * frees it with the map.
 */
public class GUIDataBarUpgradable {
    public String itemId;
    public int statIndex;
    public float x;
    public float y;
    public float width;
    public float height;

    public GUIDataBarUpgradable(String itemId, int statIndex, float x, float y, float width, float height) {
        this.itemId = itemId;
        this.statIndex = statIndex;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // A bar built while no map is loaded is never listed, so nothing outside this object frees
        // it.
        if (PolygonMap.dataBars != null) {
            PolygonMap.dataBars.add(this);
        }
    }

    /**
     * Upgrade level over the most upgrades the item takes, from 0 to 1.
     */
    public float getFill() {
        int max = InformationCenter.getMaxUpgrade(itemId);
        if (max <= 0) {
            // An item with no upgrade steps shows a full bar instead of dividing by zero.
            return 1;
        }
        // Example: level 3 of a maximum 5 fills 0.6 of the width. Math.min keeps a level above the
        // maximum from drawing past the bar's end.
        return Math.min(1, InformationCenter.getLevel(itemId) / (float) max);
    }

    public void paint(PolygonSpriteBatch batch) {
        // Once _deallocateClass has cleared itemId, the bar draws nothing.
        if (itemId == null) {
            return;
        }
        String label = InformationCenter.getStatName(statIndex, itemId) + "  " + InformationCenter.getFormattedValue(statIndex, itemId, InformationCenter.getLevel(itemId));
        Game.gameFont.drawString(label, batch, x, y - Game.gameFont.getLineHeight() * 0.7f - 4, 255, 255, 255, 255, 0.7f);
        // The dark backing is drawn first, and the gold fill, scaled by getFill, goes over it; the
        // order sets which one shows.
        Bitmap.drawRect(batch, x, y, width, height, 40, 40, 40, 220);
        Bitmap.drawRect(batch, x, y, width * getFill(), height, 255, 190, 0, 255);
    }

    public void _deallocateClass() {
        itemId = null;
    }
}
