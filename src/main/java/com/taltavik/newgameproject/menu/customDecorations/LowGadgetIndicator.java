/*
 * Shows or hides itself every frame, using the gadget count from VeryLowIndicator and the current
 * level's gadget requirement.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;

/**
 * Warning that the equipped gadget runs low for the current level: shown while some are left but
 * no more than the level's gadget requirement divided by 1.6, the limit Level.needsGunUpgrade
 * uses.
 */
public class LowGadgetIndicator extends DecorationImage {

    public LowGadgetIndicator(EntityMapInfo info) {
        super(info);
    }

    @Override
    public void update() {
        super.update();
        Level level = LevelInfo.getCurrentLevel();
        int count = VeryLowIndicator.getGadgetCount();
        // Example: a requirement of 8 gives a limit of 5.0, so counts 1 to 5 show the warning. A
        // count of 0 is left to VeryLowIndicator, and -1 hides it.
        visible = level != null && count > 0 && count <= level.tertiaryRequirement / 1.6f;
    }
}
