/*
 * Drives the visible flame stream of the fire gun. Each pooled instance follows the player's gun
 * bone and aim, plays a looping sound and draws a particle effect. Every 0.3 seconds it spawns a
 * PlayerFireStreamBulletCollider, which carries the damage. The stream lives only while refresh
 * keeps restarting its 0.4-second removeTimer. When that timer runs out,
 * stopEmissionAndDisconnectFromGun stops the particles and fades the sound, and
 * particleEffectComplete then marks the bullet for removal. The first constructed instance loads
 * the shared config and particle names, and _deallocateStatic tears them and the pool down.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.ext_gamemanager.Sound;

public class PlayerFireStreamBulletAnimation extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    /**
     * When the pool has no instance, this shows the empty-pool message and returns null, so
     * callers must check the result. Otherwise the instance is initialized before it is registered
     * with the map, both as an entity and as a game object.
     */
    public static PlayerFireStreamBulletAnimation generateFireStreamBullet(BulletData data) {
        PlayerFireStreamBulletAnimation bullet = (PlayerFireStreamBulletAnimation) pool.obtain(PlayerFireStreamBulletAnimation.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("PlayerFireStreamBulletAnimation");
            return null;
        }
        bullet.initialize(data);
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjectList.add(bullet);
        return bullet;
    }

    private static String PARTICLE_NAME;
    private static String CRITICAL_PARTICLE_NAME;
    private ParticleFX fireVFX;
    /**
     * Holds -1 when playSoundLooped failed; shootSound then stays null and every sound call is
     * skipped.
     */
    private long shootSoundInstanceID;
    private Sound shootSound;
    private int targetVolume;
    private float currentVolume;

    private Timer removeTimer;
    private Timer resetDamagedObjectsTimer;
    private Timer generateFireCollidersTimer;

    /**
     * One BulletData is reused for every collider spawned, with its fields overwritten before each
     * spawn.
     */
    private BulletData fireParticlesBulletData;

    private FireGun connectedGun;

    /**
     * Set while tearing down, so a nested _deallocateClass call on this instance returns at once
     * instead of running super's teardown a second time.
     */
    boolean blockDeallocation = false;

    public PlayerFireStreamBulletAnimation() {
        super(116, 1);
        isAdditiveAnim = false;
        readConfigFile();
        setCommomConfigValues(config);
        gunType = 13;
        // The three timers are 0.4 s until the stream stops unless refreshed, 0.1 s between clears
        // of the damaged-object list, and 0.3 s between collider spawns.
        removeTimer = new Timer(0.4f);
        resetDamagedObjectsTimer = new Timer(0.1f);
        generateFireCollidersTimer = new Timer(0.3f);
        fireParticlesBulletData = new BulletData();
    }

    private Sound getShootSound(boolean isCritical) {
        if (isCritical)
            return SoundManager.findSound(2191);
        else
            return SoundManager.findSound(219);
    }

    private long getShootSoundInstanceID(boolean isCritical) {
        if (isCritical)
            return SoundManager.playSoundLooped(2191, true);
        else
            return SoundManager.playSoundLooped(219, true);
    }

    /**
     * The body runs only while the static config is null. The CSV is parsed, and three copies of
     * each particle effect preloaded, once per load rather than once per pooled instance.
     */
    private void readConfigFile() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/FireGun.csv");
            PARTICLE_NAME = (String) config.csv.getValue("anim");
            CRITICAL_PARTICLE_NAME = (String) config.csv.getValue("criticalAnim");

            VFXData.preload(PARTICLE_NAME, 3);
            VFXData.preload(CRITICAL_PARTICLE_NAME, 3);
        }
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    /**
     * Deallocates the config, then walks each list held by the pool. It deallocates every non-null
     * instance and clears each list before disposing the pool, so the next constructor reloads the
     * config.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.deallocate();
        }
        config = null;

        if (pool != null) {
            Object[] pooledObjects = pool.items.toArray();
            for (int i = 0; i < pool.items.size(); i++) {
                ArrayList objects = (ArrayList) pooledObjects[i];
                for (int j = 0; j < objects.size(); j++) {
                    if (objects.get(j) != null) {
                        ((PlayerFireStreamBulletAnimation) objects.get(j))._deallocateClass();
                    }
                }
                objects.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void checkForTerrain() {

    }

    @Override
    public void updateCollision() {

    }

    @Override
    public void updateAnimation() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void checkForRemove() {
        // Leaving bulletRemoveRect skips the fade-out path, so the looped sound is stopped
        // directly and isImpactPlayed is set before killBullet.
        if (!Utility.entityOverlapsRect(this, PolygonMap.bulletRemoveRect)) {
            if (shootSound != null)
                shootSound.stop(shootSoundInstanceID);
            isImpactPlayed = true;
            killBullet();
        }
    }

    public void initialize(BulletData data) {
        initialize();
        // The spawn point written into data comes from the player's base bone, not from the
        // caller, so readBulletData places the stream at the gun.
        data.spawnX = (player = data.player).getBaseBone().getWorldX();
        data.spawnY = player.getBaseBone().getWorldY();

        readBulletData(data);

        bulletImpactVFX = isCritical ? data.criticalImpactVFX : data.bulletImpactVFX;

        String vfxName = data.critical ? CRITICAL_PARTICLE_NAME : PARTICLE_NAME;

        fireVFX = ParticleFX.createVFX(vfxName, data.spawnX, data.spawnY, true,
                1, 0f, 1f, false, 255, 255, 255,
                255, player.getBaseBone(), this, false, false, false);

        // The emitter angle is the negated aim plus 90: rotation 0 sets 90, and rotation 90 sets
        // 0.
        fireVFX.setEmitterAngle(-rotation + 90f);

        maxHP = currentHP = config.maxHealth;
        movementSpeed = config.speed;

        setRemove(false);

        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
        damagedObject.removeAll();

        updateObjectBounds();

        removeTimer.startSafely();
        resetDamagedObjectsTimer.startSafely();
        generateFireCollidersTimer.start(true);
        postInitialize(data);

        shootSound = null;
        // The sound starts at volume 0.1 and updateBullet eases it up toward 1.
        shootSoundInstanceID = getShootSoundInstanceID(isCritical);
        if (shootSoundInstanceID != -1) {
            shootSound = getShootSound(isCritical);
            currentVolume = 0.1f;
            targetVolume = 1;
            shootSound.setVolume(shootSoundInstanceID, 0.1f);
        }
    }

    @Override
    public void onBulletDie() {

    }

    public void onObstacleCollision(GameObject obstacle) {

    }

    @Override
    public void onCollisionBullet(GameObject collider) {

    }

    @Override
    public void onCollisionFirstHit(GameObject collider) {

    }

    public void onGroundCollision(Collision collision) {

    }

    @Override
    public void onDestroy() {
        pool.release(this);
        // If the stream is destroyed while still active, for example after leaving
        // bulletRemoveRect, it still detaches from the gun and stops its timer.
        if (removeTimer.isRunning()) {
            stopEmissionAndDisconnectFromGun();
            removeTimer.stop();
        }
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        fireVFX.paint(polygonSpriteBatch, cameraPoint);
    }

    // The stream effect has finished: silence it and let the bullet be removed.
    @Override
    public void particleEffectComplete(ParticleEffect effect) {
        if (shootSound != null)
            shootSound.stop(shootSoundInstanceID);
        setRemove(true);
    }

    @Override
    public void playImpactVFX() {
        if (bulletImpactVFX != 0) {
            AdditiveVFX.createAdditiveVFX(bulletImpactVFX, getImpactVFXPos(), false, 1, rotation, getScaleX() * 0.4f,
                    false, this);
        }
    }

    @Override
    public void updateBullet() {
        // The bullet follows whichever bone the player currently uses, so position, emitter and
        // spawned colliders all share one point.
        Bone b;
        if (player.isUsingAltBone()) {
            b = player.getAltBone();
        } else {
            b = player.getBaseBone();
        }

        position.x = b.getWorldX();
        position.y = b.getWorldY();

        rotation = player.getAimAngle();

        fireVFX.setBone(b);
        fireVFX.setEmitterAngle(-rotation + 90);
        fireVFX.update();

        // Without a refresh within 0.4 s the stream ends here. Stopping the timer keeps this
        // branch from firing again and blocks further collider spawns below.
        if (removeTimer.advance(deltaTime)) {
            stopEmissionAndDisconnectFromGun();
            removeTimer.stop();
        }

        if (generateFireCollidersTimer.advance(deltaTime)) {
            // The direction comes from the aim angle with y negated: rotation 0 gives (1, 0), and
            // rotation 90 gives (0, -1).
            float dX = Utility.cosDegrees(rotation);
            float dY = -Utility.sinDegrees(rotation);
            fireParticlesBulletData.spawnX = position.x;
            fireParticlesBulletData.spawnY = position.y;
            fireParticlesBulletData.directionX = dX;
            fireParticlesBulletData.directionY = dY;
            fireParticlesBulletData.hp = maxHP;
            fireParticlesBulletData.drawOrder = drawOrder + 1;
            fireParticlesBulletData.damage = damage;
            fireParticlesBulletData.critical = isCritical;
            // The spawn timer keeps running after the stream ends, but colliders are only spawned
            // while removeTimer is still running.
            if (removeTimer.isRunning()) {
                PlayerFireStreamBulletCollider.generateFireGunBullet(fireParticlesBulletData);
            }
        }

        if (resetDamagedObjectsTimer.advance(deltaTime)) {
            damagedObject.removeAll();
        }

        if (shootSound != null) {
            // Each frame the volume eases toward targetVolume by factor 0.1: toward 1 while
            // firing, and toward 0 after emission stops.
            currentVolume = Utility.interpolate(currentVolume, targetVolume, 0.1f);
            shootSound.setVolume(shootSoundInstanceID, currentVolume);
        }
    }

    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    /**
     * Keeps the stream alive: restarting removeTimer pushes its end 0.4 s out. The collider timer
     * is restarted only when it is not running, so a running spawn cycle is left untouched.
     */
    public void refresh() {
        removeTimer.startSafely();
        if (!generateFireCollidersTimer.isRunning())
            generateFireCollidersTimer.startSafely();
    }

    public void setConnectedGun(FireGun connectedGun) {
        this.connectedGun = connectedGun;
    }

    /**
     * Acts only while connectedGun is set, so calls from both updateBullet and onDestroy take
     * effect once. It clears the gun's reference, stops new particles, lets the effect remove
     * itself when emission completes, and sets the fade target to 0.
     */
    public void stopEmissionAndDisconnectFromGun() {
        if (connectedGun != null) {
            connectedGun.setStreamAnimation(null);
            setConnectedGun(null);
            fireVFX.stopEmission();
            fireVFX.setRemoveOnEmissionComplete();
            targetVolume = 0;
        }
    }
}
