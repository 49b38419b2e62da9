/*
 * Static collision registry. LAYER_NAMES fixes the layer ids, reset fills a symmetric matrix of
 * which layers meet, and update runs one pass over the current map. The pass collects the active
 * objects into a shared list, tests each unordered pair once, then hands every collected object
 * and enemy bullet to the bullet manager. The collected list is static state reused between calls;
 * it is cleared at the start of each update, by reset and by deallocate.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Collision layers and which of them meet, and the per-frame pass that finds the colliding pairs
 * among the map's game objects and the enemy bullets and tells both sides.
 */
public class CollisionManager {
    /**
     * The array index is the layer id stored in Collision.type, so reordering or inserting names
     * changes the ids and the matrix rows. Index 0 is the layer that meets nothing.
     */
    public static final String[] LAYER_NAMES = {
            "ignoreCollisions",
            "playerLayer",
            "enemyLayer",
            "playerBullet",
            "enemyBulletDestroyable",
            "enemyBulletNonDestroyable",
            "layerPowerUp",
            "environmentalDamage",
            "onlyWithPlayer",
            "switch",
            "switch_with_bullet",
            "switch_with_enemy",
            "rideableVehicle"
    };

    /** collisionMatrix[a][b] is 1 when layer a and layer b collide. */
    public static int[][] collisionMatrix;

    /**
     * Rebuilt on each update. It holds only game objects that passed addCollider.
     */
    private static ArrayList colliders = new ArrayList();

    static {
        // Builds the matrix before any code can read it.
        reset();
    }

    public static int getLayerId(String name) {
        for (int i = 0; i < LAYER_NAMES.length; i++) {
            if (LAYER_NAMES[i].equals(name)) {
                return i;
            }
        }
        // Unknown and null names both fall to 0, the ignoring layer.
        return 0;
    }

    private static void allow(String a, String b) {
        int i = getLayerId(a), j = getLayerId(b);
        // Both orders are set, so a lookup need not order the pair. The diagonal is never set, so
        // two objects on the same layer never meet.
        collisionMatrix[i][j] = 1;
        collisionMatrix[j][i] = 1;
    }

    /** Rebuilds the layer matrix. */
    public static void reset() {
        int n = LAYER_NAMES.length;
        // A new int array starts all zero, so every pair not listed below does not collide.
        collisionMatrix = new int[n][n];
        allow("playerLayer", "enemyLayer");
        allow("playerLayer", "enemyBulletDestroyable");
        allow("playerLayer", "enemyBulletNonDestroyable");
        allow("playerLayer", "layerPowerUp");
        allow("playerLayer", "environmentalDamage");
        allow("playerLayer", "onlyWithPlayer");
        allow("playerLayer", "switch");
        allow("playerLayer", "rideableVehicle");
        allow("enemyLayer", "playerBullet");
        allow("enemyLayer", "environmentalDamage");
        allow("enemyLayer", "switch_with_enemy");
        allow("playerBullet", "enemyBulletDestroyable");
        allow("playerBullet", "switch_with_bullet");
        allow("playerBullet", "switch");
        colliders.clear();
    }

    /**
     * Tests every pair of updated map objects (game objects and the entities that have a collision)
     * whose layers meet, and calls onCollision on both objects of each pair that intersects.
     */
    public static void update() {
        PolygonMap map = PolygonMap.getInstance();
        // With no map or no object list there is nothing to test, and the bullet pass is skipped
        // as well.
        if (map == null || map.gameObjectList == null) {
            return;
        }
        colliders.clear();
        ArrayList objects = map.gameObjectList;
        for (int i = 0; i < objects.size(); i++) {
            addCollider(objects.get(i));
        }
        // Pickups such as coins are listed as map entities only; they meet the others too.
        if (map.entities != null) {
            java.util.Iterator entities = map.entities.getList().iterator();
            while (entities.hasNext()) {
                Object entity = entities.next();
                // The contains check keeps an object that is listed in both places from being
                // collected, and so tested, twice.
                if (entity instanceof GameObject && !colliders.contains(entity)) {
                    addCollider(entity);
                }
            }
        }
        for (int i = 0; i < colliders.size(); i++) {
            GameObject a = (GameObject) colliders.get(i);
            // j starts at i + 1, so each pair is tested once and no object is tested against
            // itself. Both sides get onCollision from that single test.
            for (int j = i + 1; j < colliders.size(); j++) {
                GameObject b = (GameObject) colliders.get(j);
                // Either side may drop its collision in onCollision.
                if (a.collision == null) {
                    // break rather than continue: once a's collision is gone, no later b can pair
                    // with it.
                    break;
                }
                if (b.collision == null || collisionMatrix[a.collision.type][b.collision.type] != 1) {
                    continue;
                }
                if (a.collision.isCollidingWith(b.collision)) {
                    a.onCollision(b);
                    // a's handler may have removed b's collision; in that case b is not told.
                    if (b.collision != null) {
                        b.onCollision(a);
                    }
                }
            }
        }
        // Enemy bullets are kept by the bullet manager, which tests them against these objects and
        // against its own collision objects.
        CustomBulletManager bulletManager = CustomBulletManager.getInstance();
        ArrayList bullets = bulletManager.getBullets();
        // Every collected object meets every bullet. Example: 20 objects and 50 bullets make 1000
        // checkCollision calls.
        for (int i = 0; i < colliders.size(); i++) {
            for (int j = 0; j < bullets.size(); j++) {
                bulletManager.checkCollision((GameObject) colliders.get(i), (CustomBullet) bullets.get(j));
            }
        }
        bulletManager.checkBulletCollisions(map.cameraPosition);
    }

    private static void addCollider(Object item) {
        GameObject object = (GameObject) item;
        // Skips null entries and objects that have no collision, sit on layer 0, are disabled or
        // were not updated last frame.
        if (object != null && object.collision != null && object.collision.type != 0 && !object.isDisabled && object.wasUpdatedLastFrame()) {
            colliders.add(object);
        }
    }

    public static void deallocate() {
        colliders.clear();
    }
}
