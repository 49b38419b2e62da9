/*
 * On each update it resolves an item id, either the player's character or the selected item,
 * checks that the information center knows it, and loads its icon. paint then draws that icon in
 * place of the map image, scaled to fit the decoration's box. When there is no id, or the image
 * path is null or empty, the icon is null and the ordinary image is painted instead.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;

/**
 * A picture slot filled with an item's icon, fitted into the map image's size: "itemInfo" slots
 * show the selected item, "playerInfo" slots the player's character. With no such item the map
 * image shows.
 */
public class DecorationImagePlayerInfo extends DecorationImage {
    public boolean showsPlayer;
    public Bitmap icon;

    public DecorationImagePlayerInfo(EntityMapInfo info) {
        super(info);
        // Any data attribute containing "playerInfo" makes the slot follow the character; anything
        // else, including a missing attribute, makes it follow the selected item.
        showsPlayer = ((String) info.attributes.getOrDefault("data", "")).contains("playerInfo");
    }

    public final String getItemId() {
        String id = showsPlayer ? PlayerProfile.getCharacterName() : GUIData.getSelectedItemName();
        return id != null && InformationCenter.containsItem(id) ? id : null;
    }

    @Override
    public void update() {
        super.update();
        String id = getItemId();
        String path = id == null ? null : InformationCenter.getImagePath(id);
        // The icon is resolved again on every update, so a change of selection or character shows
        // on the next frame.
        icon = path == null || path.length() == 0 ? null : GUIData.getItemIcon(id, path);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cPoint) {
        if (icon == null) {
            super.paint(batch, cPoint);
            return;
        }
        // Visibility is checked here only for the icon path; the parent paint handles it when no
        // icon is set.
        if (!visible || hide) {
            return;
        }
        // Uses one scale for both axes so the icon fits and keeps its shape: a 200x100 icon in a
        // 100x100 box gives min(0.5, 1) = 0.5.
        float scale = Math.min(width / icon.getWidth(), height / icon.getHeight());
        // Offsets by half the icon's size and passes its centre as the origin, so the icon is
        // centred on the decoration's position less the camera point and rotates about that
        // centre.
        Bitmap.drawBitmapRotated(batch, icon, position.x - icon.getWidth() / 2.0f - cPoint.x, position.y - icon.getHeight() / 2.0f - cPoint.y,
                icon.getWidth() / 2.0f, icon.getHeight() / 2.0f, rotation, scale, scale);
    }

    @Override
    public void _deallocateClass() {
        // Drops the icon reference before the parent cleanup.
        icon = null;
        super._deallocateClass();
    }
}
