/*
 * A pooled bullet that never moves on its own, ignores terrain and dies when its animation state
 * completes, so its life lasts exactly one animation. Its collision bounds are padded well beyond
 * its collision shape, and its collision and impact hooks do nothing, except that it marks its
 * impact as played.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class EnergyWave extends Bullet{

    public boolean isDeallocating = false;

    /**
     * Instances come from and return to this pool; _deallocateStatic tears down every pooled
     * instance before releasing it.
     */
    public static ObjectPool bulletPool;

    public static void _initStatic(){
        bulletPool = null;
    }

    public static void _deallocateStatic(){
        if(bulletPool != null) {
            Object[] objs = bulletPool.objectLists.getAllValues();
            for (int i = 0; i < bulletPool.objectLists.size(); i++) {
                ArrayList list = (ArrayList) objs[i];
                for(int j = 0; j<list.size(); j++){
                    if(list.get(j) != null){
                        ((EnergyWave) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            bulletPool.deallocate();
        }
        bulletPool = null;
    }

    protected EnergyWave() {
        super(0, 0);
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry from super._deallocateClass.
        if(isDeallocating)
            return;

        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void updateObjectBounds() {
        // Each side is pushed out by twice the shape's size, so the box becomes five times as
        // large on each axis. Example: left 0 and width 10 give bounds -20 to 30.
        left = collision.getLeft() - collision.getWidth() * 2;
        right = collision.getRight() + collision.getWidth() * 2;
        top = collision.getTop() - collision.getHeight() * 2;
        bottom = collision.getBottom() + collision.getHeight() * 2;
    }

    @Override
    public void updateBullet() {
    }

    @Override
    public void onBulletDie() {
        hide = true;
    }

    @Override
    public void onPlayerCollision(VFXData dataGO) {
    }

    @Override
    public void onCollisionFirstHit(GameObject go) {
    }

    @Override
    public void onCollisionBullet(GameObject go) {
    }

    @Override
    public void animationStateComplete(int animState) {
        // The first completed animation state ends the bullet, whatever state it was.
        killBullet();
    }

    @Override
    public void animationEvent(int animState, float time, String eventName) {
    }

    @Override
    public void onDestroy() {
        bulletPool.returnObject(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch ps, Point cameraPoint) {
        SpineSkeleton.paint(ps, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void checkForTerrain() {
    }

    @Override
    public void playImpactVFX() {
        // Only sets the flag; no impact effect is spawned.
        isImpactPlayed = true;
    }
}
