/*
 * Drives a pooled missile that travels by BulletUtils.advancePosition and never hits anything
 * itself. Once its position passes CameraController.getTop(), updateBullet drops its collision,
 * hides it, flags it for removal and calls spawnSniperMarker. spawnSniperMarker places a single
 * SniperMarker at targetPosition. targetPosition must therefore be set before that happens.
 * onDestroy hands the instance back to the static pool. _deallocateStatic tears the whole pool
 * down, deallocating every pooled missile.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class AirTargetMissiles extends Bullet {
    /**
     * Shared by every missile of this class; onDestroy returns instances here, so it must be
     * assigned before any missile is destroyed, and _initStatic and _deallocateStatic reset it to
     * null.
     */
    public static ObjectPool pool = null;
    public boolean deallocating = false;
    /**
     * Owned by this missile: _deallocateClass deallocates it, and spawnSniperMarker reads its x
     * and y, so it must be non-null when the missile leaves the top of the camera.
     */
    public Point targetPosition = null;

    protected AirTargetMissiles() {
        super(0, 0);
    }

    /**
     * Walks each item list held by the pool and deallocates every non-null missile in it. It then
     * empties the list, so the pool holds no references when pool.deallocate runs.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            // The pool's lists are read through an array snapshot, while the loop bound comes from
            // the live size.
            Object[] poolItems = pool.poolItems.toArray();
            for (int i = 0; i < pool.poolItems.size(); i++) {
                ArrayList itemList = (ArrayList) poolItems[i];
                for (int j = 0; j < itemList.size(); j++) {
                    if (itemList.get(j) != null) {
                        ((AirTargetMissiles) itemList.get(j))._deallocateClass();
                    }
                }
                itemList.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }

    @Override
    public void _deallocateClass() {
        // Re-entrancy guard: a call that arrives while this missile is already deallocating
        // returns at once instead of releasing targetPosition twice.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;

        // The point is deallocated before the field is cleared, so a later call sees null and
        // skips it.
        if (targetPosition != null) targetPosition.deallocate();
        targetPosition = null;

        // The flag is cleared after the superclass finishes, so the pooled object can be
        // deallocated again after reuse.
        super._deallocateClass();
        this.deallocating = false;
    }

    /**
     * Builds an EntityMapInfo by hand and registers a SniperMarker through the same
     * EntityCreatorAlphaGuns2.addToList path used for map entities.
     */
    public final void spawnSniperMarker() {
        EntityMapInfo eMapInfo = new EntityMapInfo();
        eMapInfo.name = "SniperMarkerSingle";
        eMapInfo.position = new float[3];
        eMapInfo.position[0] = targetPosition.x;
        eMapInfo.position[1] = targetPosition.y;
        // The depth is one more than the player's drawOrder, placing the marker one step above the
        // player in draw order.
        eMapInfo.position[2] = ViewGameplay.playerManager.getPlayer().drawOrder + 1;
        eMapInfo.rotation = new float[3];
        eMapInfo.rotation[0] = 0;
        eMapInfo.rotation[1] = 0;
        eMapInfo.rotation[2] = 0;
        eMapInfo.scale = new float[3];
        eMapInfo.scale[0] = 1;
        eMapInfo.scale[1] = 1;
        // The x and y scale are 1 and the z scale is 0.
        eMapInfo.scale[2] = 0;
        eMapInfo.color = new float[4];
        eMapInfo.color[0] = 1;
        eMapInfo.color[1] = 1;
        eMapInfo.color[2] = 1;
        eMapInfo.color[3] = 1;
        // An empty property dictionary is passed, so the marker gets no map-defined properties.
        eMapInfo.properties = new DictionaryKeyValue<String, String>();
        SniperMarker marker = new SniperMarker(2, eMapInfo);
        // Set after construction and before the marker is added to the map list.
        marker.isSingle = true;
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), marker, marker.entityMapInfo.name, marker.entityMapInfo.properties);

    }

    @Override
    public void onDestroy() {
        pool.returnObject(this);
    }

    @Override
    public void onCollisionFirstHit(GameObject col) {
    }

    @Override
    public void onCollisionBullet(GameObject col) {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polySpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polySpriteBatch, this.animation.spineSkeleton.skeleton, cameraPoint);
    }


    @Override
    public void onBulletDie() {
    }

    @Override
    public void updateBullet() {
        BulletUtils.advancePosition(this, 1);
        // Once the missile leaves the top of the camera, remove it and mark its target
        if (position.y < CameraController.getTop()) {
            // Clearing collision first means the missile can't hit anything on the frame it is
            // removed.
            collision = null;
            hide = true;
            setRemove(true);
            // The marker is spawned from the current targetPosition, which this missile still owns
            // at this point.
            spawnSniperMarker();
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {

    }

}
