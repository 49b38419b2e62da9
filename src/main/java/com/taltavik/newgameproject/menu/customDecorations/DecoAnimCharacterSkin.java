/*
 * Keeps a decoration's spine skeleton dressed in a skin the player chose. Each update checks the
 * name and re-skins only when it differs from the one last applied. Subclasses choose which skin
 * is followed by overriding getSkinName.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * The player's character on a GUI map: the skeleton wears the skin of the equipped character, and
 * changes with it.
 */
public class DecoAnimCharacterSkin extends DecorationAnimation {
    /**
     * The skin name last passed to applySkin. It is set even when the skeleton lacks that skin, so
     * a missing skin is not looked up again until the name changes.
     */
    public String shownSkin;

    public DecoAnimCharacterSkin(SkeletonResources resources, EntityMapInfo info) {
        super(resources, info);
    }

    public String getSkinName() {
        return PlayerProfile.getEquippedSkinId();
    }

    /**
     * Puts the named skin on the skeleton when the skeleton has it.
     */
    public static void applySkin(Skeleton skeleton, String skinName) {
        if (skinName != null && skeleton.getData().findSkin(skinName) != null) {
            skeleton.setSkin(skinName);
            // Resets slot attachments to the setup pose of the new skin, so parts from the
            // previous skin do not stay visible.
            skeleton.setSlotsToSetupPose();
        }
    }

    @Override
    public void update() {
        String skin = getSkinName();
        // A null name leaves the current skin in place; shownSkin starts null, so the first
        // non-null name is always applied.
        if (skin != null && !skin.equals(shownSkin)) {
            shownSkin = skin;
            applySkin(animation.spineSkeleton.skeleton, skin);
        }
        super.update();
    }
}
