/*
 * Runs an airstrike booster that flies up the screen from below the camera and ends once it has
 * fully passed the camera's top edge. Each update moves it by its vertical velocity, advances its
 * animation and collision, and spawns a random blast effect whenever its spawn timer ticks. On
 * collision it damages qualifying enemies once each, records them in a list shared by every
 * instance, and clears their hit flags when the strike ends. Drawing is deferred: paint only
 * queues the booster in the map's cache, and paintFromCache draws the skeleton later.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class AirstrikeBooster extends BoosterParent {
    public Timer spawnTimer;
    /**
     * Static, so every airstrike instance shares it; it holds each object damaged so far so the
     * end-of-strike loop in update can clear their collidedWithAirstrike flags.
     */
    public static ArrayList hitObjects = new ArrayList();
    /**
     * Four effect frame folders, all loaded in initialize; each timer tick picks one at random.
     */
    public String[] blastPaths;
    public AirstrikeBooster(int instanceID, EntityMapInfo info) {
        super(instanceID, info);
        initialize();
    }

    @Override
    public void activate() {
        // Activating ends the strike at once: the booster flags itself for removal and reports the
        // end to the gameplay view without waiting to leave the screen.
        HUDManager.onMessage("airstrike");
        setRemove(true);
        ViewGameplay.getGameplay().onAirstrikeEnded();
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        animation.update();
        collision.update();
        // Once the bottom edge rises above the camera's top bound the strike is done; the hit
        // flags are reset here so a later airstrike can damage the same objects again.
        if (position.y + collision.getHeight() / 2 < CameraController.getTop()) {
            setRemove(true);
            ViewGameplay.getGameplay().onAirstrikeEnded();
            for(int i=0;i< hitObjects.size();i++){
                GameObject obj = (GameObject) hitObjects.get(i);
                obj.collidedWithAirstrike = false;
            }
        }
        if (spawnTimer.tick()) {
            // Blast x is within 500 either side of the booster, and y is 200 to 400 below it
            // because the random value is negative and subtracted: y 1000 with a roll of -300
            // gives 1300. Drawn one order behind the booster.
            SpriteVFX.createVFX(PlatformService.hashStringKey(blastPaths[PlatformService.randomIndex(blastPaths.length)]), position.x + PlatformService.randomIntBetween(-500, 500), position.y - PlatformService.randomIntBetween(-400, -200), false, 2, 0, PlatformService.randomFloatBetween(1, 2), false, 1, 1, 1, 1, null, this, 500, drawOrder - 1);
        }
    }

    @Override
    public void updateObjectBounds() {
        animation.update();
        // Subtracting a positive velocity lowers y, and smaller y is higher on screen here (top =
        // y - height/2), so the booster climbs. Bounds form a box centred on the position: x 500
        // and width 200 give left 400 and right 600.
        position.y -= velocity.y;
        left = position.x - collision.getWidth() / 2;
        right = position.x + collision.getWidth() / 2;
        top = position.y - collision.getHeight() / 2;
        bottom = position.y + collision.getHeight() / 2;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int playerState, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateID) {

    }

    @Override
    public boolean onCollision(GameObject gameobject) {
        // IDs 100, 610 and 9992 are skipped and every other ID is printed. Only ID 432 takes
        // damage, and only when alive, not immune and not already hit by an airstrike. The cast
        // assumes ID 432 is always an EnemyCustomAnim. The method always returns false.
        if (gameobject.ID != 100 && gameobject.ID != 610 && gameobject.ID != 9992) {
            System.out.println(gameobject.ID + "\t" + gameobject.name);
            if (gameobject.ID == 432 && gameobject.currentHP > 0 && !gameobject.isImmune && !gameobject.collidedWithAirstrike) {
                ((EnemyCustomAnim) gameobject).takeDamage(gameobject, 50);
                gameobject.collidedWithAirstrike = true;
                hitObjects.add(gameobject);
            }
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        // Only queues the booster; the actual draw happens in paintFromCache.
        PolygonMap.getInstance().cachedPaintEntities.add(this);
    }

    @Override
    public void paintFromCache(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, this.animation.spine.skeleton, cameraPosition);
        if(Debug.debugMode){
            collision.draw(polygonSpriteBatch, cameraPosition);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The HUD receives the same "airstrike" message on destroy as on activate.
        HUDManager.onMessage("airstrike");
    }

    public void initialize() {
        ConfigrationAttributes config = BitmapCacher.boosterConfig;
        BitmapCacher.loadAirstriker();
        animation = new SkeletonAnimation(this, BitmapCacher.airstrikerSkeleton);
        ((SkeletonAnimation) animation).spine.setAnimationLooped(PlatformService.hashStringKey("idle"), true);
        collision = new CollisionAABB(this);
        collision.bounds.offsetX = 0;
        collision.bounds.offsetY = 0;
        collision.setLayer("playerLayer");
        animation.update();
        animation.update();
        // A map property overrides the booster config value. Boosters.createBooster gives its
        // infos only an enableButton entry, so boosters built there read the config. If both
        // sources lack the key, parseFloat receives null and throws.
        velocity.y = Float.parseFloat((String) entityMapInfo.properties.getOrDefault("AirStrikeVelocityY", config.properties.get("AirStrikeVelocityY")));
        position.x = CameraController.getX();
        // Spawns centred horizontally on the camera and 550 below its centre, so it starts off the
        // bottom of the view and climbs into it.
        position.y = CameraController.getY() + 550;
        // Five draw orders above the player.
        drawOrder = ViewGameplay.playerManager.getPlayer().drawOrder + 5;

        // Ticked once per update, this timer limits blasts to one per 0.25 interval.
        spawnTimer = new Timer(0.25f);
        spawnTimer.startSafely();
        blastPaths = new String[]{"/Images/Sprites/smallBlast/smallBlast1/", "/Images/Sprites/smallBlast/smallBlast2/", "/Images/Sprites/medium/medium1/", "/Images/Sprites/medium/medium2/"};
        for (int i = 0; i < blastPaths.length; i++) {
            SpriteVFX.loadSpriteFrame(blastPaths[i]);
        }
    }
}
