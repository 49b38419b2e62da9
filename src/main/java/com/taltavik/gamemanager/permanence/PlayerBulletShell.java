/*
 * Spawns ejected bullet casings as pooled permanence particles. It copies the caller's sprite into
 * the particle's own bitmap and draws the casing just behind the player. Live shells are tracked
 * oldest first in liveParticleList, so the oldest is flagged for removal when the pool is nearly
 * empty, or when it leaves the paint rectangle.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;

public class PlayerBulletShell extends PermanenceParticle {

    static LinkedList<PlayerBulletShell> liveParticleList = new LinkedList<>();

    public static void generate(Bitmap bitmap, float rotation, float scale, float x, float y, float vX, float vY, float aV, float restitution, float friction) {

        PlayerBulletShell shell = (PlayerBulletShell) pool.getObject(PlayerBulletShell.class);
        if (shell == null) {
            Bullet.showBulletPoolEmptyMsg("PlayerBulletShell");
            return;
        }
        // The sprite state is copied into the pooled bitmap, so changing the caller's sprite later
        // does not affect the shell.
        shell.bitmap.sprite.set(bitmap.sprite);
        shell.isRegionRotated = false;
        shell.initialize(shell.bitmap, rotation, scale, scale, x, y, vX, vY, aV, restitution, friction, ViewGameplay.playerManager.getPlayer().drawOrder - 1.0f);

        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), shell, shell.name);

        // Player type 2 overrides the physics only after initialize(), because initialize() sets
        // gravity and maxVelocityY itself. With restitution 0, the first landing gives a vertical
        // speed of 0, so the shell rests immediately. With friction 1, any horizontal speed left
        // at that landing is zeroed.
        int playerType = ViewGameplay.playerManager.getPlayer().playerType;
        if (playerType == 2) {
            shell.gravity *= 0.1f;
            shell.maxVelocityY *= 0.1f;
            shell.restitution = 0f;
            shell.friction = 1;
            shell.angularVel *= 0.25f;
            shell.velocity.x *= .3f;
            shell.velocity.y *= .5f;
        }
    }

    @Override
    public void checkForRemove() {
        if (!Utility.entityOverlapsRect(this, PolygonMap.paintRect)) {
            setRemove(true);
            liveParticleList.remove(this);
        }
    }

    @Override
    public void initialize(Bitmap bitmap, float rotation, float scaleX, float scaleY, float positionX, float positionY, float velX, float velY, float angularVel, float restitution, float friction, float drawOrder) {

        super.initialize(bitmap, rotation, scaleX, scaleY, positionX, positionY, velX, velY, angularVel, restitution, friction, drawOrder);
        // Shells are appended in spawn order, so getFirst() below is the oldest live shell.
        liveParticleList.add(this);

        // pool nearly exhausted: recycle the oldest live shell
        int maxLive = pool.getAvailableCount(PlayerBulletShell.class);
        if (maxLive <= 1) {
            PlayerBulletShell particle = (PlayerBulletShell) liveParticleList.getFirst();
            particle.setRemove(true);
            liveParticleList.remove(particle);
        }
    }

}
