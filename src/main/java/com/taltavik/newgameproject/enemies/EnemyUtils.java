/*
 * Turns a position and a target into a firing angle, and draws an enemy's Spine skeleton with its
 * tint. Every aiming method ends in Utility.normalizeAngle360 applied to Utility.angleBetween,
 * either directly or through angleToTarget. The enemy, bone and point variants therefore give
 * angles on the same footing and differ only in where they measure from.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.SpineSkeleton;

/**
 * Aiming and drawing helpers shared by enemies and spawners. Angles are in degrees, 0 pointing
 * right and 90 up the screen, the convention bullets are fired with.
 */
public class EnemyUtils {

    public static float angleToTarget(float x, float y, Entity target) {
        return Utility.normalizeAngle360((float) Utility.angleBetween(x, y, target.position.x, target.position.y));
    }

    public static float angleTowardsPoint(float x, float y, Point target) {
        return Utility.normalizeAngle360((float) Utility.angleBetween(x, y, target.x, target.y));
    }

    /**
     * From the enemy towards its target; 0 when there is no target.
     */
    public static float angleTowards(Enemy enemy, Entity target) {
        // No target gives 0, which points straight to the right, so a caller firing on this result
        // still gets a usable angle.
        if (target == null) {
            return 0;
        }
        return angleToTarget(enemy.position.x, enemy.position.y, target);
    }

    /**
     * From one of the enemy's bones towards the enemy's target.
     */
    public static float angleTowards(Enemy enemy, Bone bone) {
        if (enemy.playerTarget == null) {
            return 0;
        }
        // Measures from the bone's world position, not the enemy's origin, so shots leave from the
        // bone.
        return angleToTarget(bone.getWorldX(), bone.getWorldY(), enemy.playerTarget);
    }

    /**
     * Draws the enemy's skeleton, tinted with its current tint.
     */
    public static void drawEnemy(Enemy enemy, PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (enemy.animation == null || enemy.animation.spineSkeleton == null) {
            return;
        }
        // Without a tint the skeleton keeps whatever colour it was last given.
        if (enemy.tintColor != null) {
            enemy.animation.spineSkeleton.skeleton.setColor(enemy.tintColor);
        }
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, enemy.animation.spineSkeleton.skeleton, cameraPoint);
    }
}
