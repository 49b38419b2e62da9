/*
 * Reuses the skin-following update of its parent but follows the current plane instead of the
 * equipped character skin, so the pose changes whenever the plane does.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * The player's victory pose on a GUI map: the pose's skeleton wears the skin of the current plane
 * ("P1", "P2", ...).
 */
public class DecoAnimPlayerClip extends DecoAnimCharacterSkin {

    public DecoAnimPlayerClip(SkeletonResources resources, EntityMapInfo info) {
        super(resources, info);
    }

    @Override
    public String getSkinName() {
        return PlayerProfile.getCurrentPlane();
    }
}
