/*
 * A straight-moving enemy bullet that handles its own collisions. It damages only the player, and
 * only when the player is neither immune nor invincible and reports that it can take damage.
 * onCollision returns false whatever it hits. It does nothing on terrain, draws its Spine
 * skeleton, and its debug view shows currentHP. The static pool and config are set up and torn
 * down the same way as the other pooled bullets, and onDestroy returns the bullet to the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class ScorpioBossBullet extends Bullet {
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    public boolean isDeallocating = false;
    ///////////////Static Methods////////////////////////

    public static void _deallocateStatic() {

        // The config is freed first; then every pooled bullet is torn down and its list cleared
        // before the pool itself is deallocated.
        if (ScorpioBossBullet.config != null) {
            ScorpioBossBullet.config.deallocate();
        }
        ScorpioBossBullet.config = null;

        if (ScorpioBossBullet.pool != null) {
            Object[] o = ScorpioBossBullet.pool.objects.values();
            for (int i = 0; i < ScorpioBossBullet.pool.objects.size(); i++) {
                ArrayList<ScorpioBossBullet> list = ((ArrayList) o[i]);
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        list.get(j)._deallocateClass();
                    }
                }

                list.clear();
            }
            ScorpioBossBullet.pool.deallocate();
        }
        ScorpioBossBullet.pool = null;
    }

    public static void _initStatic() {
        ScorpioBossBullet.config = null;
        ScorpioBossBullet.pool = null;
    }

    public void _deallocateClass() {
        if (isDeallocating) return;

        isDeallocating = true;

        super._deallocateClass();
        isDeallocating = false;

    }
    ///////////////////Object specific////////////////////////
    protected ScorpioBossBullet() {
        super(0, 0);
    }

    @Override
    public void onBulletDie() {
        hide = true;
    }

    @Override
    public boolean onCollision(GameObject go) {
        // only the player (ID 100) takes damage from this bullet
        if (go.ID == 100) {
            // The cast relies on ID 100 always belonging to a Player; any other class carrying
            // that ID would throw ClassCastException here.
            Player player = (Player) go;
            // The gates run in order: immunity, then invincibility, then canTakeDamage.
            // damageObject runs only when all three pass.
            if (!player.isImmune && !player.isInvincible) {
                if (player.canTakeDamage()) {
                    damageObject(player);
                }
            }
        }
        // Returns false both after dealing damage and after hitting anything else.
        return false;
    }

    @Override
    public void onCollisionBullet(GameObject go) {

    }

    @Override
    public void onCollisionFirstHit(GameObject go) {

    }

    @Override
    public void updateBullet() {
        BulletUtils.advancePosition(bullet, 1);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    /**
     * Empty override, so the terrain check does nothing for this bullet.
     */
    @Override
    public void checkForTerrain() {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // The debug view prints currentHP at the given point.
        drawString(polygonSpriteBatch, "" + currentHP, 0, point);
    }

    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onDestroy() {
        // Returns the instance to the static pool for reuse.
        pool.returnObject(this);
    }
}
