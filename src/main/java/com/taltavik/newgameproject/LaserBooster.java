/*
 * Runs a timed laser power-up attached to the player. While it lives, it pauses the player's
 * bullet spawners and keeps one beam entity aimed from the player's position. The constructor
 * retires any beam left by an earlier booster, then creates and registers a new one. initialize()
 * then starts the duration timer and turns the beam's collision on. Each update() refits the
 * beam's points and collision quad through updateBeam(). When the timer expires, update() runs the
 * same teardown as activate(): it restarts the paused spawners, disables the beam, flags this
 * booster for removal and notifies the gameplay view. State lives in static fields, so a new
 * booster replaces the beam and timer an earlier one used.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.ext_gamemanager.Iterator;

public class LaserBooster extends BoosterParent {

    public static boolean laserActive;
    /**
     * Duration of the current laser. initialize() builds it from the LaserTimer setting, and each
     * new booster replaces it.
     */
    public static Timer laserTimer;
    public static LaserBooster instance;
    /**
     * One beam entity shared by every booster through this static field; the constructor disables
     * the previous beam before replacing it.
     */
    public static LaserBeam laserBeam;
    /**
     * Distance from the booster to the beam's end point before rotation, used by updateBeam().
     */
    public static int beamLength;
    public static VFXData muzzleVfx;

    public LaserBooster(int id, EntityMapInfo mapInfo) {
        super(id, mapInfo);
        instance = this;
        BitmapCacher.loadLaserAnimations();
        muzzleVfx = VFXData.load("laserMuzzle");
        // A beam left by an earlier booster loses its collision and is marked deallocated before
        // the static reference is overwritten.
        if (laserBeam != null) {
            laserBeam.setCollided(false);
            laserBeam.deallocated = true;
        }
        laserBeam = new LaserBeam(77, mapInfo, damage, true, "laser5", "ray.png",muzzleVfx);
        // Start and end points begin at the booster position; updateBeam() moves them every frame.
        laserBeam.startPoint = new Point(position.x, position.y);
        laserBeam.endPoint = new Point(position.x, position.y);
        PolygonMap.getInstance().addEntity(laserBeam);
        laserBeam.setPlayerOwned(true);
        beamLength = 1200;
        // Runs only after laserBeam is assigned, because initialize() turns the new beam's
        // collision on.
        initialize();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void activate() {
        // Ends the laser early. It stops the timer, restarts the spawners and tears down the beam,
        // the same sequence update() runs on expiry.
        if (instance != null) {
            laserTimer.stop();
            ArrayList<Entity> entitiesInScene = ViewGameplay.playerManager.getPlayer().childrenList;
            if (entitiesInScene != null) {
                Iterator<Entity> it = entitiesInScene.iterator();
                while (it.hasNext()) {
                    Entity e = it.next();
                    // 353: bullet spawners attached to the player
                    if (e != null && e.ID == 353) {
                        BulletSpawner spawner = (BulletSpawner) e;
                        // Only spawners that are idle and still attached to a bone are restarted;
                        // running ones are left alone.
                        if (!spawner.spawnTimer.isRunning() && spawner.parentBone != null) {
                            spawner.activate();
                        }
                    }
                }
            }
            laserBeam.setCollided(false);
            laserBeam.deallocated = true;
            setRemove(true);
            laserActive = false;
            ViewGameplay.getInstance().onBoosterEnded();
        }
    }


    @Override
    public void updateObjectBounds() {
    }

    public final void updateBeam() {
        // The booster follows the player every frame, so the beam always starts where the player
        // is.
        position.x = ViewGameplay.playerManager.getPlayer().position.x;
        position.y = ViewGameplay.playerManager.getPlayer().position.y;
        // The end point starts beamLength to the right of the booster and is rotated about the
        // booster by rotation.
        float endPointX = Utility.rotatePointX(position.x, position.y, position.x + beamLength, position.y, this.rotation);
        float endPointY = Utility.rotatePointY(position.x, position.y, position.x + beamLength, position.y, this.rotation);
        // Under a parent with ID 100, the end height is replaced by the camera's top bound instead
        // of the rotated value.
        if (parent.ID == 100) {
            endPointY = CameraController.getTopBound();
        }
        laserBeam.startPoint.x = this.position.x;
        // The drawn start is 10 units above the booster, while the collision quad below starts at
        // the booster position itself.
        laserBeam.startPoint.y = this.position.y + 10;

        laserBeam.endPoint.x = endPointX;
        laserBeam.endPoint.y = endPointY;

        // Half-thickness of the hit area: a quarter of the scaled beam animation height, truncated
        // to int, so the full width is half that height.
        int boosterWidth = (int) (this.laserBeam.animation.getHeight() * entityMapInfo.scale[1]) / 4;
        // pointX and pointY form an offset perpendicular to the beam, of length boosterWidth, that
        // widens the line into a rectangle. Example: if the end lands at (x + 1200, y), the angle
        // is 0, pointX is 0 and pointY is boosterWidth w. The corners are then (0, w), (0, -w),
        // (1200, -w) and (1200, w).
        float angleFromHorizantal = Utility.atan((position.y - endPointY) / (position.x - endPointX));
        float pointX = Utility.sin(angleFromHorizantal) * boosterWidth;
        float pointY = boosterWidth * Utility.cos(angleFromHorizantal);

        // collision rectangle of the beam, relative to the booster position
        float xInRectRotateAtOriginPoint = endPointX - position.x;
        float yInRectRotateAtOriginPoint = endPointY - position.y;
        // Corners go start-left, start-right, end-right, end-left, so the quad winds around the
        // beam, relative to the origin set below.
        laserBeam.collision.poly.points[0].x = 0 - pointX;
        laserBeam.collision.poly.points[0].y = 0 + pointY;

        laserBeam.collision.poly.points[1].x = 0 + pointX;
        laserBeam.collision.poly.points[1].y = 0 - pointY;

        laserBeam.collision.poly.points[2].x = xInRectRotateAtOriginPoint + pointX;
        laserBeam.collision.poly.points[2].y = yInRectRotateAtOriginPoint - pointY;

        laserBeam.collision.poly.points[3].x = xInRectRotateAtOriginPoint - pointX;
        laserBeam.collision.poly.points[3].y = yInRectRotateAtOriginPoint + pointY;

        laserBeam.collision.poly.origin[0] = position.x;
        laserBeam.collision.poly.origin[1] = position.y;

        // Bounds are recomputed after the points and origin change, so collision uses this frame's
        // quad.
        laserBeam.updateObjectBounds();
    }


    @Override
    public void update() {
        updateBeam();
        // tick() is called only while the timer runs; when it reports expiry, the booster ends
        // itself.
        if (laserTimer.isRunning() && laserTimer.tick()) {
            laserTimer.stop();
            ArrayList<Entity> entitiesInScene = ViewGameplay.playerManager.getPlayer().childrenList;
            if (entitiesInScene != null) {
                Iterator<Entity> it = entitiesInScene.iterator();
                while (it.hasNext()) {
                    Entity e = it.next();
                    if (e != null && e.ID == 353) {
                        BulletSpawner spawner = (BulletSpawner) e;
                        if (!spawner.spawnTimer.isRunning() && spawner.parentBone != null) {
                            spawner.activate();
                        }
                    }
                }
            }
            setRemove(true);
            laserActive = false;
            laserBeam.setCollided(false);
            laserBeam.deallocated = true;
            ViewGameplay.getInstance().onBoosterEnded();
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPostion) {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * The LaserTimer attribute on this entity overrides the value in the booster config; either
     * must be a float string.
     */
    public void initialize() {
        String laserTime = (String) entityMapInfo.attributes.getOrDefault("LaserTimer", BitmapCacher.boosterConfig.values.get("LaserTimer"));

        laserTimer = new Timer(Float.parseFloat(laserTime));
        laserTimer.startSafely();

        ArrayList<Entity> entitiesInScene = ViewGameplay.playerManager.getPlayer().childrenList;
        if (entitiesInScene != null) {
            Iterator<Entity> it = entitiesInScene.iterator();
            while (it.hasNext()) {
                Entity e = it.next();
                if (e != null && e.ID == 353) {
                    BulletSpawner spawner = (BulletSpawner) e;
                    // Only running spawners are paused; the teardown in activate() or update()
                    // restarts them.
                    if (spawner.spawnTimer.isRunning()) {
                        spawner.setActive(false);
                    }
                }
            }
        }
        // The beam gets collision, and loses its deallocated flag, only after the spawners are
        // paused.
        laserActive = true;
        laserBeam.setCollided(true);
        laserBeam.deallocated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the HUD the laser is gone, after the base cleanup.
        HUDManager.onMessage("laser");
    }
}
