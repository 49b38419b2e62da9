/*
 * Flies an enemy missile in a straight line toward a SniperMarker and explodes on arrival.
 * spawnMissile takes an instance from missilePool, and configure resets it, aims it at the marker
 * and puts it on the ignoreCollisions layer. The missile is then added to the entity and collision
 * lists. Each update moves it through BulletUtils and, once it is within movementSpeed of the
 * marker, snaps it onto the marker and kills it. onBulletDie spawns the explosion credited to the
 * marker's owner and marks the marker for removal.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class SniperMarkerMissile extends Bullet {
    public static ObjectPool missilePool;
    public SniperMarker marker;
    public VFXData explosionData;
    public int explosionOffsetX;
    public int explosionOffsetY;
    public boolean isDeallocating;

    /**
     * Deallocates each pooled missile list by list, clears the lists, releases the pool and leaves
     * missilePool null.
     */
    public static void _deallocateStatic(){
        if(missilePool != null) {
            // deallocate every pooled instance before releasing the pool
            Object[] poolLists = missilePool.objectTable.getAllValues();
            for (int i = 0; i < missilePool.objectTable.size(); i++) {
                ArrayList list = (ArrayList) poolLists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((SniperMarkerMissile) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            missilePool._deallocateClass();
        }
        missilePool = null;
    }
    
    public void _deallocateClass() {
        if(isDeallocating) return;
        isDeallocating = true;

        // The missile's marker is deallocated along with it.
        if(marker != null)
            marker._deallocateClass();
        marker = null;

        super._deallocateClass();

        isDeallocating = false;
    }

    public static void _initStatic(){
        missilePool = null;
    }

    protected SniperMarkerMissile() {
        super(0, 0);
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    @Override
    public void onBulletDie() {
        hide = true;
        // The explosion uses the current position, which updateBullet snaps onto the marker before
        // killing the missile.
        spawnExplosion();
        // The marker is removed together with the missile, so marker must be set when the missile
        // dies.
        marker.setRemove(true);
    }

    @Override
    public void onCollisionBullet(GameObject otherBullet) {

    }

    @Override
    public void onCollisionFirstHit(GameObject otherGameObject) {

    }

    @Override
    public void animationStateComplete(int currentIndex) {

    }

    @Override
    public void checkForTerrain() {

    }

    @Override
    public void updateBullet() {
        BulletUtils.updateMovement(bullet);

        if (isAtTarget()) {
            // Snapping first leaves the missile exactly on the marker rather than short of it or
            // past it.
            position.x = marker.position.x;
            position.y = marker.position.y;
            killBullet();
        }
    }

    @Override
    public void onDestroy() {
        missilePool.returnObject(this);
    }

    public static SniperMarkerMissile spawnMissile(BulletData otherBulletData, SniperMarker marker, float movementSpeed, float otherHP) {
        SniperMarkerMissile bullet = (SniperMarkerMissile) SniperMarkerMissile.missilePool.getObject(SniperMarkerMissile.class);

        // When the pool has no free SniperMarkerMissile, the empty-pool message is shown and null
        // is returned.
        if (bullet == null) {
            showBulletPoolEmptyMsg("SniperMarkerMissile");
            return null;
        }

        bullet.configure(otherBulletData, marker, movementSpeed, otherHP);

        // Registration happens after configure so the missile enters the lists already aimed and
        // on its collision layer.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(),bullet,null);

        return bullet;
    }

    public void configure(BulletData otherBulletData, SniperMarker marker, float movementSpeed, float otherHP) {
        // Order matters: initialize and readBulletData set the base state before the start
        // animation and bounds are computed, HP and speed are then set from the arguments, and
        // postInitialize runs last.
        initialize();
        readBulletData(otherBulletData);
        playStartAnimation();
        updateObjectBounds();
        this.currentHP = otherHP;
        maxHP = otherHP;
        this.movementSpeed = movementSpeed;

        aimAtMarker(marker);

        // The missile goes on the ignoreCollisions layer; its damage value is passed to the
        // explosion in spawnExplosion.
        collision.setLayer("ignoreCollisions");
        this.marker = marker;

        hide = false;
        setRemove(false);

        postInitialize(otherBulletData);
    }

    public final void aimAtMarker(SniperMarker marker) {
        // Example: a marker offset by (30, 40) from the missile gives length 50, so velocity is
        // (0.6, 0.8), a unit direction that movementSpeed scales.
        Vector2 aimVector = new Vector2();

        aimVector.x = marker.position.x - position.x;
        aimVector.y = marker.position.y - position.y;

        velocity.x = aimVector.x / Vector2.length(aimVector);
        velocity.y = aimVector.y / Vector2.length(aimVector);

        // atan2 takes X first, so the angle is measured from the Y axis; velocity (1, 0) gives 90
        // plus 90, a rotation of 180 degrees.
        rotation = (float) Math.toDegrees(Math.atan2(velocity.x, velocity.y)) + 90.0f;
    }

    public final void playStartAnimation() {
        // Slots return to the setup pose before START so a reused pool instance starts from a
        // clean skeleton; the root bone then takes the current scale and update applies the first
        // frame.
        animation.spineSkeleton.skeleton.setSlotsToSetupPose();
        animation.setAnimation(Constants.BulletState.START, false, -1);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
    }

    public boolean isAtTarget() {
        // The arrival radius equals movementSpeed, so a faster missile snaps from farther away.
        return Utility.pointDistance(marker.position, position) <= movementSpeed;
    }

    private void spawnExplosion() {
        // The explosion deals this missile's damage and is attributed to marker.owner.
        explosionFrame.createExplosion(position, explosionOffsetX, explosionOffsetY, "enemyExplosion", damage, explosionData, marker.owner);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }
}
