/*
 * Wraps VFX.createVFX with a fixed scale and gives each created puff a draw order one lower than
 * its enemy's.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;

/**
 * Smoke puffs left behind by a damaged enemy. Each puff is a VFX played once where the smoke
 * bone is now; it stays there while the enemy moves on, so a run of puffs draws a trail.
 */
public class SmokeTrailVFX {
    /**
     * Puffs are drawn at their normal size.
     */
    private static final float PUFF_SCALE = 1f;

    public static VFX createVFX(int smokeId, Bone smokeBone, boolean moveWithBone, int loopCount, EnemyCustomAnim enemy) {
        VFX puff = VFX.createVFX(smokeId, smokeBone, moveWithBone, loopCount, PUFF_SCALE, enemy);
        // createVFX may return null, which is passed back unchanged.
        if (puff != null) {
            // Puffs go behind the enemy that leaves them.
            puff.drawOrder = enemy.drawOrder - 1;
        }
        return puff;
    }
}
