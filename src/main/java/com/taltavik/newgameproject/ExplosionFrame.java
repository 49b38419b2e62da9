/*
 * Applies an area hit in one call. blast() stores the centre, the damage and a rectangle around
 * the centre, and plays the effect if one is given. It then scans a copy of the map's game object
 * list and calls takeDamage on each enabled, not-removed object of the chosen side whose bounds
 * overlap the rectangle. explode and spawn scale the size. createExplosion also records the
 * causing entity, which is then never hit and sets the draw order. The frame callbacks are all
 * empty, so nothing happens after the call.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * A blast that lasts one frame: every object of the map whose bounds meet the blast rectangle
 * takes the damage at once, and the blast effect plays at the centre. A "playerExplosion" hurts
 * enemies, an "enemyExplosion" hurts the player. The frame is the damage source that the hit
 * objects see.
 */
public class ExplosionFrame extends GameObject {
    private static final String PLAYER_EXPLOSION = "playerExplosion";

    // The entity that caused the blast, if any (e.g. the enemy that fired a marker missile).
    public Entity owner;

    public ExplosionFrame() {
        super(556);
    }

    /**
     * @param width  blast width before scaling
     * @param height blast height before scaling
     * @param vfx    effect to play at the centre, or null for none
     */
    public void explode(Point center, int width, int height, String explosionType, float damage, VFXData vfx, float scale) {
        // The size is scaled before it is halved: width 100 at scale 1.5 spans 75 either side of
        // the centre. The effect is scaled by the same factor.
        blast(center, width * scale, height * scale, explosionType, damage, vfx, scale);
    }

    public void spawn(Point center, int width, int height, String explosionType, float damage, VFXData vfx, float scale) {
        explode(center, width, height, explosionType, damage, vfx, scale);
    }

    public void createExplosion(Point center, int width, int height, String explosionType, float damage, VFXData vfx, Entity owner) {
        // owner is set only here and cleared only by deallocate() or _deallocateClass().
        this.owner = owner;
        blast(center, width, height, explosionType, damage, vfx, 1);
    }

    private void blast(Point center, float width, float height, String explosionType, float damage, VFXData vfx, float scale) {
        position.set(center.x, center.y);
        this.damage = damage;
        // The rectangle is centred on the point. Centre (200, 300) with size 100 by 60 gives left
        // 150, right 250, top 270 and bottom 330.
        left = center.x - width / 2f;
        right = center.x + width / 2f;
        top = center.y - height / 2f;
        bottom = center.y + height / 2f;
        // The blast draws one step above the entity that caused it.
        if (owner != null) {
            drawOrder = owner.drawOrder + 1;
        }

        if (vfx != null) {
            VFXData.create(vfx, center, false, 1, 0, scale, false, this, false, null);
        }

        PolygonMap map = PolygonMap.getInstance();
        // With no map or no list, the effect still plays but nothing is hit.
        if (map == null || map.gameObjectList == null) {
            return;
        }
        // The comparison is made on the constant, so a null explosionType takes the other branch
        // without failing.
        boolean hurtsEnemies = PLAYER_EXPLOSION.equals(explosionType);
        // The list is copied first, since a hit object may leave the map while taking damage.
        ArrayList targets = new ArrayList();
        targets.addAllFrom(map.gameObjectList);
        for (int i = 0; i < targets.size(); i++) {
            GameObject target = (GameObject) targets.get(i);
            // The owner is never hit by its own blast, and disabled objects or objects being
            // removed are passed over.
            if (target == null || target == owner || target.isDisabled || target.shouldRemove()) {
                continue;
            }
            // A player explosion hits objects flagged isEnemy. Every other type hits only objects
            // whose ID is 100.
            boolean isTarget = hurtsEnemies ? target.isEnemy : target.ID == 100;
            // The comparisons are inclusive, so touching edges count: a target with left 250 is
            // still hit by a blast whose right is 250.
            if (isTarget && target.right >= left && target.left <= right && target.bottom >= top && target.top <= bottom) {
                target.takeDamage(this, damage);
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
    }

    @Override
    public void update() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void deallocate() {
        owner = null;
    }

    @Override
    public void _deallocateClass() {
        owner = null;
        super._deallocateClass();
    }
}
