/*
 * Shows the badge only while the selected item equals the rifle the information center picks for
 * the player's current rank. Both are recomputed on every update, so a change of rank or of
 * selection shows at once.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * The "recommended" badge: shown while the selected item is the rifle recommended for the
 * player's rank (the first enabled rifle at or above it).
 */
public class DecorationImageRecommendedGun extends DecorationImage {

    public DecorationImageRecommendedGun(EntityMapInfo info) {
        super(info);
    }

    @Override
    public void update() {
        super.update();
        String selected = GUIData.getSelectedItemName();
        // A null selection hides the badge, and because equals is called on the selection, a null
        // recommended rifle hides it too.
        visible = selected != null && selected.equals(InformationCenter.findRifleItem(PlayerProfile.currentRank));
    }
}
