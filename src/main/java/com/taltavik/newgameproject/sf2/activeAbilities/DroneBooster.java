/*
 * Implements a helper drone booster that trails the player, fires player bullets through its own
 * BulletSpawner and leaves with an exit animation. The constructor maps the path name to a drone
 * type that prefixes its Spine animation names, and initialize reads offsets and lerp rates from
 * the entity's attributes or the shared booster config. ID 505050 uses the left offsets and the
 * exitRight animation; 606060 uses the right offsets and exitLeft. Each update eases the drone
 * toward the player's anchor bone, checks lifeTimer, and toggles the spawner with pausing and
 * firing; the drone removes itself when its exit animation completes.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BoosterParent;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DroneBooster extends BoosterParent {
    public ConfigrationAttributes configAttributes;
    public BulletSpawner bulletSpawner;
    public boolean exitStarted;
    public DictionaryKeyValue bulletConfig;
    public boolean bulletsStarted;
    public float droneScale;

    public String droneType = "";
    public static Timer droneTimer;
    public Timer lifeTimer;

    public float leftOffsetX;
    public float rightOffsetX;
    public float leftOffsetY;
    public float rightOffsetY;
    public float movementLerpX;
    public float movementLerpY;

    public DroneBooster(int ID, EntityMapInfo entityMapInfo, String dronePathName) {
        super(ID, entityMapInfo);
        BitmapCacher.loadDroneAssets();
        this.entityMapInfo = entityMapInfo;

        // A name not listed leaves droneType empty, so animation names reduce to their suffixes,
        // such as "_idle".
        switch (dronePathName) {
            case "targetingDroneRight":
            case "targetingDroneLeft":
                droneType = "targettingDrone";
                break;
            case "machineGunDroneRight":
            case "machineGunDroneLeft":
                droneType = "machineGunDrone";
                break;
            case "laserDroneLeft":
            case "laserDroneRight":
                droneType = "laserDrone";
                break;
            case "chaserDroneRight":
            case "chaserDroneLeft":
                droneType = "chaserDrone";
                break;
        }
        initialize();
    }

    /**
     * An entity attribute overrides the booster config for the same key; configAttributes must
     * already be set, and the chosen value must be a numeric string.
     */
    private float readFloat(String key) {
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(key, configAttributes.attributes.get(key)));
    }

    @Override
    public void activate() {
        // Ends the drone early with the same steps as lifeTimer expiry. update, activate and the
        // expiry branch all use bulletSpawner, so spawnBulletSpawner must have run first.
        lifeTimer.stop();
        bulletSpawner.setRemove(true);
        playExitAnimation();
        exitStarted = true;
    }

    private void playExitAnimation() {
        // Other IDs start no exit animation.
        if (ID == 505050)
            animation.spineSkeleton.setAnimationByNameLooped(droneType + "_exitRight", false);
        else if (ID == 606060)
            animation.spineSkeleton.setAnimationByNameLooped(droneType + "_exitLeft", false);
    }

    public final void spawnBulletSpawner() {
        EntityMapInfo info = new EntityMapInfo();
        // The spawner starts at the drone's position plus its side offset, e.g. x 100 with
        // LeftOffsetX -40 gives 60 for ID 505050.
        float bulletSpawnerX = position.x, bulletSpawnerY = position.y;

        if (ID == 505050) {
            bulletSpawnerX += leftOffsetX;
            bulletSpawnerY += leftOffsetY;
        } else if (ID == 606060) {
            bulletSpawnerX += rightOffsetX;
            bulletSpawnerY += rightOffsetY;
        }

        float scaleX = getDroneScale();
        float scaleY = getDroneScale();
        float scaleZ = getDroneScale();

        // Mirrors a map entity entry so loadFromDictionary can parse it. Position carries a fixed
        // z of 9.0, all three scale axes use getDroneScale, and the unique id keeps spawner names
        // distinct.
        DictionaryKeyValue keyValue = new DictionaryKeyValue();
        keyValue.put("name", "BulletSpawnerDynamicVariant_Drone" + PlatformService.getUniqueId());
        keyValue.put("position", "(" + bulletSpawnerX + ", " + bulletSpawnerY + " , 9.0)");
        keyValue.put("type", "gameObject");
        keyValue.put("mapPath", EntityMapInfo.currentMapPath);
        keyValue.put("attributes", "");
        keyValue.put("scale", "(" + scaleX + ", " + scaleY + ", " + scaleZ + ")");
        keyValue.put("rotation", "(0, 0, 90)");
        keyValue.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");

        info.loadFromDictionary(PolygonMap.getInstance(), keyValue);
        // Replaces the attributes just loaded with the bullet config, which sets how the spawner
        // fires.
        info.attributes = getBulletConfig();
        bulletSpawner = new BulletSpawner(info);
        PolygonMap.getInstance().addEntity(bulletSpawner);
        bulletSpawner.playerBullets = true;
        bulletSpawner.createdAllObjects();
        // Parented to the drone's root bone after creation so the spawner follows the drone
        // skeleton.
        bulletSpawner.parentBone = animation.spineSkeleton.skeleton.getRootBone();
    }

    public final float getDroneScale() {
        // A zero droneScale, the field default, counts as unset and falls back to 0.3.
        return droneScale != 0 ? droneScale : 0.3f;
    }

    public DictionaryKeyValue getBulletConfig() {
        if (bulletConfig != null)
            return bulletConfig;
        // With no config set through setBulletConfig, a new default dictionary is built on every
        // call: two simultaneous bullets 50 apart, every 0.1, damage 2.
        DictionaryKeyValue keyValue = new DictionaryKeyValue();
        keyValue.put("parent", name);
        keyValue.put("activate", "true");
        keyValue.put("angleRange", "90");
        keyValue.put("animation", "playerBullet11");
        keyValue.put("bulletDamage", "2");
        keyValue.put("bulletSpeedRange", "35");
        keyValue.put("isAdditiveAnim", "false");
        keyValue.put("parentBone", "shoot");
        keyValue.put("playerBullets", "true");
        keyValue.put("spawnInterval", "0.1");
        keyValue.put("simultaneousBullets", "2");
        keyValue.put("offsetXGap", "50");
        keyValue.put("offsetXNoOfBullets", "2");
        return keyValue;
    }

    public void respawnSpawner() {
        spawnBulletSpawner();
    }

    public void setBulletConfig(BoosterParent parent, DictionaryKeyValue bulletBooster) {
        this.bulletConfig = bulletBooster;
    }

    public void setDroneScale(float droneScale) {
        this.droneScale = droneScale;
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int state) {
        // The state id is a string hash, so it is turned back into a name to compare with the
        // type's exit animations.
        if (PlatformService.getHashedString(state).equals(droneType + "_exitRight")) {
            setRemove(true);
        } else if (PlatformService.getHashedString(state).equals(droneType + "_exitLeft")) {
            setRemove(true);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    public void initialize() {
        configAttributes = BitmapCacher.boosterConfig;
        animation = new SkeletonAnimation(this, BitmapCacher.abilityPowerUpsSkeleton);
        animation.spineSkeleton.setAnimationByNameLooped(droneType + "_idle", true);
        collision = new CollisionAABB(this);
        collision.collisionAABB.offsetX = collision.collisionAABB.offsetY = 0;
        collision.setLayer("playerLayer");

        leftOffsetX = readFloat("LeftOffsetX");
        rightOffsetX = readFloat("RightOffsetX");
        leftOffsetY = readFloat("LeftOffsetY");
        rightOffsetY = readFloat("RightOffsetY");
        movementLerpX = readFloat("MovementLerpX");
        movementLerpY = readFloat("MovementLerpY");

        // Lifetime and droneTimer
        lifeTimer = new Timer(999999);
        lifeTimer.startSafely();

        // droneTimer is static: the first drone creates it from its DroneTimer value, and later
        // drones call startSafely on that shared timer without reading their own DroneTimer.
        if (droneTimer == null)
            droneTimer = new Timer(readFloat("DroneTimer"));
        droneTimer.startSafely();

        //Initial Position
        Player player = ((Player) ViewGameplay.playerManager.getPlayer());
        // Starts offset from the player by its collision width and height; the lerp in update then
        // pulls it to its side offset.
        position.x = player.position.x + player.collision.getWidth();
        position.y = player.position.y + player.collision.getHeight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HUDManager.onMessage("drone");
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // Resets the root bone rotation to -90 every frame before drawing.
        animation.spineSkeleton.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
        collision.paint(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void update() {
        animation.updateFrame();
        collision.update();

        if (!exitStarted) {
            Player player = (Player) ViewGameplay.playerManager.getPlayer();
            if (ID == 505050) {
                // MathUtils.lerp covers a fraction of the gap each update; e.g. movementLerpX 0.2
                // with a 100 unit gap moves 20.
                position.x = MathUtils.lerp(position.x, player.anchorBone.getWorldX() + leftOffsetX, movementLerpX);
                position.y = MathUtils.lerp(position.y, player.anchorBone.getWorldY() + leftOffsetY, movementLerpY);
            } else if (ID == 606060) {
                position.x = MathUtils.lerp(position.x, player.anchorBone.getWorldX() + rightOffsetX, movementLerpX);
                position.y = MathUtils.lerp(position.y, player.anchorBone.getWorldY() + rightOffsetY, movementLerpY);
            }
        }

        // lifeTimer is ticked only while running. Once it stops, by expiry here or by activate,
        // the else branch runs on every update until the exit animation removes the drone.
        if (lifeTimer.isRunning() && lifeTimer.tick()) {
            lifeTimer.stop();
            bulletSpawner.setRemove(true);
            playExitAnimation();
            exitStarted = true;
        } else if (!lifeTimer.isRunning()) {
            bulletSpawner.setRemove(true);
            ViewGameplay.getInstance().onBoosterExpired();
        }

        // Pausing deactivates the spawner. It is activated on the first frame the player fires,
        // and again on the first firing frame after each pause.
        if (Game.isPaused) {
            bulletSpawner.setActive(false);
            bulletsStarted = false;
        } else if (((Player) ViewGameplay.playerManager.getPlayer()).isFiring && !bulletsStarted) {
            bulletsStarted = true;
            bulletSpawner.activate();
        }
    }

    @Override
    public void updateObjectBounds() {
        // The bounds are a box centred on position with the collision size; top takes the smaller
        // y.
        left = position.x - collision.getWidth() / 2;
        right = position.x + collision.getWidth() / 2;
        top = position.y - collision.getHeight() / 2;
        bottom = position.y + collision.getHeight() / 2;
    }
}
