/*
 * Implements a collectible power-up that either falls under gravity to the ground or, when
 * moveInScreen is set, bounces inside the camera view, and expires through a flight timer followed
 * by a remove timer. Construction loads the shared CSV config once and reads attributes, with
 * per-entity values overriding config defaults. It then sets up the skeleton animation and AABB
 * collision. Touching a player does one of two things. It starts an attraction that applies the
 * gun effect once within 400 units, or, for ad variants, it pauses for a rewarded ad whose reward
 * spawns a fresh flying power-up of the chosen variant in place.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PowerUps extends GameObject implements AdEventListener {

    /**
     * Matched case-insensitively as substrings by isPowerUpVariant, so a name with a suffix after
     * a dot still matches.
     */
    public static final String[] variantNames = {
            "PowerUpVariant1", "PowerUpVariant2", "PowerUpVariant3", "PowerUpVariant4",
            "PowerUpVariant5"
    };
    /**
     * Fallback pool for ad variants without a powerUpList attribute and for random collision IDs;
     * with a single entry, every random pick returns it.
     */
    public static final String[] chaserGunNames = {
            "PowerUpChaserGun",
    };
    public static final int idleAnimationId = PlatformService.hashStringKey("powerupIdle");
    public static final int powerupTypeId = PlatformService.hashStringKey("powerup");
    /**
     * Shared by all instances, created by the first power-up that loads constants and released by
     * _deallocateStatic.
     */
    public static ConfigrationAttributes config = null;

    /**
     * Shared across instances; applyEffect raises it by one while it is at most 5, so it stops at
     * 6.
     */
    public static int powerUpLevel = 1;
    /**
     * Set by a non-ad collision with a player; update then pulls the power-up toward the player
     * until it is close enough to apply.
     */
    public boolean pendingPickup;
    public String spawnerKey = "";
    public Timer flightTimer;
    public Timer removeTimer;
    public String variantName;
    public boolean isAd;
    public boolean isRandom;
    public boolean removeOnTimer;
    public boolean moveInScreen;
    public float flySpeed;
    public boolean wasPainted;
    public boolean deallocating = false;
    /**
     * Lerp fraction toward the player, grown by 0.01 on each attracting update, so 0.3 becomes
     * 0.31, then 0.32.
     */
    public float attractSpeed = 0.3f;
    public boolean isMovingHorizontally;


    public PowerUps(EntityMapInfo entityMapInfo) {
        this(entityMapInfo, false);
    }

    /**
     * initialize has already read jumpSpeedY from attributes, so a horizontal power-up starts with
     * a negative vertical velocity, which skips ground checks and, through updateCollisionLayer,
     * ignores collisions until that velocity turns non-negative.
     */
    public PowerUps(EntityMapInfo entityMapInfo, boolean isMovingHorizontally) {
        super(112, entityMapInfo);

        initialize();
        if (isMovingHorizontally) {
            velocity.y = -jumpSpeedY;
        }

        this.isMovingHorizontally = isMovingHorizontally;
    }

    public static boolean isPowerUpVariant(String name) {
        for (String variantName : variantNames) {
            if (Utility.containsIgnoreCase(name, variantName)) {
                return true;
            }
        }
        return false;
    }

    public static void spawn(String powerUpVariantName, Point spawnPoint) {
        // A random number is appended after a dot to make the entity name distinct.
        String entityName = powerUpVariantName + "." + PlatformService.getRandom(100);
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
        entityMapInfo.init(
                entityName,
                new float[]{spawnPoint.x, spawnPoint.y, spawnPoint.z},
                new float[3],
                new float[]{1, 1, 1},
                new float[]{1, 1, 1, 1},
                attributes
        );

        // Spawned power-ups always have removeOnTimer on, so their flight timer starts as soon as
        // the idle animation plays.
        entityMapInfo.attributes.put("hasBox", "false");
        entityMapInfo.attributes.put("isRandom", "false");
        entityMapInfo.attributes.put("isFlying", "true");
        entityMapInfo.attributes.put("removeOnTimer", "true");

        // Passing true gives the upward start and the per-frame horizontal drift in
        // updateCollisionLayer.
        PowerUps powerUps = new PowerUps(entityMapInfo, true);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerUps, entityMapInfo.name, attributes);
    }

    public static void _deallocateStatic() {
        if (config != null) config.deallocate();
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    private void loadConstantsFromConfig() {
        if (config == null) config = new ConfigrationAttributes("Configs/GameObjects/powerUps.csv");
        // Both timer durations come from the config's activeTime and removeTime columns.
        this.flightTimer = new Timer(config.activeTime);
        this.removeTimer = new Timer(config.removeTime);
    }

    private void updateWithSimpleObject() {
        if (SimpleObject.getInstance() != null) {
            // Shifts the power-up opposite to the scene object's move velocity, e.g. a velocity x
            // of 200 at deltaTime 0.5 moves it 100 to the left.
            this.position.x -= SimpleObject.getInstance().moveVelocity.x * deltaTime;
            this.position.y -= SimpleObject.getInstance().moveVelocity.y * deltaTime;
        }
    }

    public final void pickUp() {

        // Owners of the removeAds purchase, premium players and players with ads disabled get the
        // variant at once; others see a rewarded ad, and this object receives the outcome through
        // the AdEventListener callbacks.
        if (InformationCenter.isPurchased("removeAds") || (Game.isPremium || Game.adsDisabled)) {
            spawnVariant();
            setRemove(true);
        } else {

            ViewGameplay.pauseForAd();
            Game.showRewardedAd(null, this, "PowerUp");
        }
    }

    public void applyEffect(Player player) {

        ViewGameplay.playerManager.getPlayer();
        System.out.println("Last known activated.." + spawnerKey);

        // The gun set is chosen by spawnerKey, a random namespace drawn during animation setup; a
        // null result adds no guns, but the level still rises.
        ArrayList powerUpGuns = BulletSpawnerPowerUpVariants.getLegacySpawners(spawnerKey);

        if (powerUpGuns != null) {

            player.addPowerUpGuns(powerUpGuns);

        }

        if (powerUpLevel <= 5) {
            powerUpLevel++;
        }
    }

    public void removeSelf() {
        setRemove(true);
    }

    /**
     * Closing or dismissing the ad resumes play and removes the power-up without a reward; only
     * onAdRewarded spawns the variant.
     */
    @Override
    public void onAdClosed() {
        ScreenPause.exitPause();
        removeSelf();
    }

    @Override
    public void onAdDismissed() {
        ScreenPause.exitPause();
        removeSelf();
    }

    @Override
    public void onAdRewarded() {
        Debug.print("//** Giving In Game reward");
        giveReward();
    }

    public void giveReward() {
        SoundManager.setSoundLooping(153, false);
        // A replacement flying power-up of variantName appears at the current position before this
        // one is marked for removal.
        spawnVariant();
        setRemove(true);
    }

    public final void updateTimers() {
        // Two-phase lifetime: when the flight timer fires it stops and the remove timer starts,
        // and when the remove timer fires the object is marked for removal.
        if (this.flightTimer.update(deltaTime)) {
            this.flightTimer.stop();
            this.removeTimer.start();
        }
        if (this.removeTimer.update(deltaTime)) {
            setRemove(true);
        }
    }

    public final String randomChaserGunName() {
        return chaserGunNames[PlatformService.getRandom(chaserGunNames.length)];
    }

    public final void spawnVariant() {
        spawn(variantName, position);
    }

    @Override
    public void animationEvent(int winIndex, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int winIndex) {

    }

    @Override
    public void _deallocateClass() {
        // Guards against reentry while the timers are released and nulled ahead of the base class
        // teardown.
        if (this.deallocating) return;
        this.deallocating = true;

        if (this.flightTimer != null) this.flightTimer.deallocate();
        this.flightTimer = null;
        if (this.removeTimer != null) this.removeTimer.deallocate();
        this.removeTimer = null;

        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onDestroy() {
        // With a parent wave, event 607 is routed through onExternalEvent, which relays it to the
        // wave.
        if (parentWave != null) onExternalEvent(607, this);
    }

    @Override
    public void onExternalEvent(int eventID, Entity parent) {
        super.onExternalEvent(eventID, parent);
        // Events 606 and 607 are relayed to parentWave with the wave itself as source, so
        // parentWave must be set when either arrives.
        switch (eventID) {
            case 606:
                this.parentWave.onExternalEvent(606, this.parentWave);
                break;
            case 607:
                this.parentWave.onExternalEvent(607, this.parentWave);
                break;
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onAwake() {

    }

    @Override
    public void onSleep() {
        super.onSleep();
        // A power-up that has been drawn at least once is removed when it goes to sleep; one never
        // drawn is kept.
        setRemove(wasPainted);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // A power-up marked for removal keeps updating even when the base check would skip it.
        return shouldRemove() || super.shouldUpdateObject(cameraRect);
    }

    @Override
    public void setKeepAlive() {
        // Defaults to true, so unless the map says otherwise the entity name is registered with
        // the map.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            PolygonMap.getInstance().registerEntityName(this);
        }
    }

    public final void bounceInCameraBounds() {
        this.position.x += this.velocity.x * deltaTime;
        this.position.y += this.velocity.y * deltaTime;
        // Keeps the object inside the camera with a margin of 5% of the view size on each side;
        // crossing a margin reverses that velocity component and clamps to the margin, e.g. max X
        // 2000 and width 1000 clamp x to 1950.
        if (this.position.x > CameraController.getMaxX() - 0.05 * CameraController.getWidth()) {
            this.velocity.x = -this.velocity.x;
            this.position.x = CameraController.getMaxX() - 0.05f * CameraController.getWidth();
        } else if (this.position.x < CameraController.getMinX() + 0.05 * CameraController.getWidth()) {
            this.velocity.x = -this.velocity.x;
            this.position.x = CameraController.getMinX() + 0.05f * CameraController.getWidth();
        }

        if (this.position.y > CameraController.getMaxY() - 0.05 * CameraController.getHeight()) {
            this.velocity.y = -this.velocity.y;
            this.position.y = CameraController.getMaxY() - 0.05f * CameraController.getHeight();
        } else if (this.position.y < CameraController.getMinY() + 0.05 * CameraController.getHeight()) {
            this.velocity.y = -this.velocity.y;
            this.position.y = CameraController.getMinY() + 0.05f * CameraController.getHeight();
        }
    }

    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            // Bounds are the collision box size scaled by the object's scale and centred on
            // position; nothing changes while collision is null.
            this.left = this.position.x - (this.collision.getWidth() * getScaleX() / 2);
            this.right = this.position.x + (this.collision.getWidth() * getScaleX() / 2);
            this.top = this.position.y - (this.collision.getHeight() * getScaleY() / 2);
            this.bottom = this.position.y + (this.collision.getHeight() * getScaleY() / 2);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        drawAnimation(polygonSpriteBatch, point);
        drawBounds(polygonSpriteBatch, point);
        // Recorded so onSleep can tell whether the power-up was ever drawn.
        wasPainted = true;
    }

    public final void drawAnimation(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        collision.paint(polygonSpriteBatch, point);
        drawBounds(polygonSpriteBatch, point);
    }

    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
    }

    public final void loadEntityAttributes() {
        // Each value comes from getAttribute, so an entity attribute overrides the config column
        // of the same name; a key missing from both makes the parse throw.
        maxHP = Float.parseFloat(getAttribute("HP"));
        currentHP = maxHP;

        gravity = Float.parseFloat(getAttribute("gravity"));
        maxVelocityY = Float.parseFloat(getAttribute("maxDownwardVelocity"));

        flySpeed = Float.parseFloat(getAttribute("flySpeed"));

        isRandom = Boolean.parseBoolean(getAttribute("isRandom"));
        removeOnTimer = Boolean.parseBoolean(getAttribute("removeOnTimer"));

        jumpSpeedY = Float.parseFloat(getAttribute("jumpHeight"));
        jumpSpeedX = Float.parseFloat(getAttribute("jumpSpeed"));

        moveInScreen = Boolean.parseBoolean(getAttribute("moveInScreen"));

        // Only names containing "Ad", ignoring case, go on to ad setup, which swaps in the
        // config's ad gravity, fall speed and ad HP and picks the variant to spawn.
        if (!Utility.containsIgnoreCase(this.name, "Ad")) return;

        gravity = Float.parseFloat((String) config.attributes.get("adGravity"));
        maxVelocityY = Float.parseFloat((String) config.attributes.get("adMaxDownwardVelocity"));

        maxHP = Float.parseFloat(getAttribute("HPAdPowerUp"));
        currentHP = maxHP;

        isAd = true;

        if (entityMapInfo.attributes.containsKey("powerUpList")) {
            // powerUpList is comma-separated and one entry is picked at random, e.g. "A,B,C" gives
            // A, B or C.
            String[] extraMessages = Utility.splitByRegex((String) this.entityMapInfo.attributes.get("powerUpList"), ",");
            this.variantName = extraMessages[PlatformService.getRandom(extraMessages.length)];
        } else {
            this.variantName = randomChaserGunName();
        }
    }

    public String getAttribute(String str) {
        // Entity attributes win and the config value is the fallback; config must already be
        // loaded, which loadConstantsFromConfig does first.
        return (String) this.entityMapInfo.attributes.getOrDefault(str, config.attributes.get(str));
    }

    public void setupAnimationAndCollision() {
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
        String colID = (isRandom) ? randomChaserGunName() : this.name;
        // the trimmed name is not used
        if (colID.contains(".")) {
            colID.substring(0, colID.indexOf("."));
        }

        // In-screen movers start moving diagonally at flySpeed on both axes.
        if (moveInScreen) this.velocity.set(flySpeed, flySpeed);
        this.spawnerKey = BulletSpawnerPowerUpVariants.getRandomNamespace();

        // playAnimation also starts the flight timer when removeOnTimer is set, which needs the
        // timers created by loadConstantsFromConfig.
        playAnimation(idleAnimationId);
        animation.update();

        collision = new CollisionAABB(this);
        collision.setLayer("layerPowerUp");
    }

    public final void playAnimation(int animID) {
        animation.setAnimation(animID, false, -1);
        if (removeOnTimer) this.flightTimer.start();
    }

    public final void updateCollisionLayer() {
        // Drifts by jumpSpeedX while airborne, and switches collisions off while the vertical
        // velocity is negative, so the power-up can be touched only once that velocity is zero or
        // positive.
        if (!this.isOnGround) {
            position.x += jumpSpeedX * deltaTime;
        }

        if (velocity.y < 0) {
            collision.setLayer("ignoreCollisions");
        } else {
            collision.setLayer("layerPowerUp");
        }
    }

    public void initialize() {
        BitmapCacher.loadPowerUp();
        SoundManager.loadPowerUpSounds();

        // Order matters: config before attributes and attributes before animation, since each step
        // reads what the previous one set.
        loadConstantsFromConfig();
        loadEntityAttributes();
        setupAnimationAndCollision();

        targetable = false;
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        // Only objects with ID 100 that the player manager recognises as players trigger pickup,
        // and a power-up already marked for removal ignores further contacts.
        if (!shouldRemove() && gameObject.ID == 100) {

            if (ViewGameplay.playerManager.isPlayer(gameObject)) {
                if (isAd) {
                    pickUp();
                } else {
                    pendingPickup = true;
                }
            }
        }
        return false;
    }

    @Override
    public void update() {
        // Draw order is kept 0.1 below the player's.
        drawOrder = ViewGameplay.playerManager.getPlayer().drawOrder - 0.1f;

        if (!CameraController.isTransitioning()) {

            // While ads are disabled, ad power-ups are marked for removal.
            if (Game.adsDisabled) {
                if (isAd) {
                    this.setRemove(true);
                }
            }

            if (moveInScreen) {
                updateTimers();
                bounceInCameraBounds();
            } else {
                GameObjectUtils.applyGravity(gameObject);
                // Ground is checked only while the vertical velocity is zero or positive; once
                // grounded, a parent with ID 111 is released and the timers and scene drift
                // advance.
                if (velocity.y >= 0) {
                    GameObjectUtils.handleGroundCollision(gameObject, CollisionPoly.groundMask | CollisionPoly.platformMask);
                    if (isOnGround) {
                        if (parent.ID == 111) {
                            breakFromParent();
                        }
                        updateTimers();
                        updateWithSimpleObject();
                    }
                } else {
                    isOnGround = false;
                }
            }

            if (isMovingHorizontally) {
                updateCollisionLayer();
            }

            if (pendingPickup && !ViewGameplay.playerManager.getPlayer().isDead()) {
                // Distance is taken before the lerp moves the object, so the 400 threshold applies
                // to the position before this step.
                float distance = Utility.distance(ViewGameplay.playerManager.getPlayer().position, this.position);

                // Each update covers the fraction attractSpeed of the remaining gap, e.g. from
                // 1000 away at 0.3 the gap shrinks to 700.
                position.x = Utility.lerp(this.position.x, ViewGameplay.playerManager.getPlayer().position.x, attractSpeed);
                position.y = Utility.lerp(this.position.y, ViewGameplay.playerManager.getPlayer().position.y, attractSpeed);
                attractSpeed += 0.01f;

                if (distance < 400) {
                    SoundManager.playSoundAsync(222, 1, false);
                    applyEffect(ViewGameplay.playerManager.getPlayer());

                    AdditiveVFX.createAdditiveVFX(
                            PlatformService.hashStringKey("powerupTaken"), 0, 0, true, 1,
                            0, 1, false, 1, 1, 1, 1, 1, ViewGameplay.playerManager.getPlayer(), false, null,
                            (int) (ViewGameplay.playerManager.getPlayer().drawOrder - 5)
                    );
                    setRemove(true);
                }
            }

            // The collision Z range is pinned to one value taken from the player's depth; depth 1
            // gives -4000.
            collision.layerInfo.minZ = (int) -(ViewGameplay.playerManager.getPlayer().depth * 2000 + 2000);
            collision.layerInfo.maxZ = (int) -(ViewGameplay.playerManager.getPlayer().depth * 2000 + 2000);

            // Animation and collision update after the Z range is set; during camera transitions
            // only the animation advances.
            animation.update();
            collision.update();

        } else {
            animation.update();
        }
    }
}
