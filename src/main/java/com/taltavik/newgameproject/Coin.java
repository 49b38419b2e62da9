/*
 * Provides a collectible coin that spawns with a random direction and speed and drifts while its
 * speed decays. It is kept inside the camera's left and right edges. Once the player touches it,
 * or collectAllCoins is set, it eases toward the player with a growing pull and is collected
 * within 20 units. Collection adds one coin, or two with the doubleCoins ability, and flags the
 * coin for removal. An active MagnetBooster timer also pulls it toward the player.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class Coin extends GameObject {
    public final static int collectAnimation = PlatformService.hashStringKey("coin");
    public final static int idleAnimation = PlatformService.hashStringKey("coin");
    public boolean collected;
    /**
     * Set on player contact; from then on update pulls the coin toward the player until it is
     * collected.
     */
    public boolean playerTouched;
    public float speedMultiplier = 5;
    /**
     * Starts at 0.09 and grows by 0.01 every frame after contact, e.g. 0.19 after ten frames, so
     * the pull tightens over time.
     */
    public float attractFactor;

    public Coin(float x, float y) {
        super(359);
        position.set(x, y);

        // A random whole-degree angle gives a unit direction, and speedMultiplier, between 3 and
        // 5, scales it.
        float angle = PlatformService.randomIntBetween(0, 360);
        velocity.set(Utility.cosDegrees(angle), Utility.sinDegrees(angle));
        speedMultiplier = PlatformService.randomFloatBetween(3, 5);

        BitmapCacher.loadCoinFrames();
        animation = new FrameAnimation(this);
        animation.addFrameSet(BitmapCacher.coinFrames, 1200);
        collision = new CollisionAABB(this);
        collision.setCollisionType("onlyWithPlayer");
        attractFactor = 0.09f;
        // Sound id 111 is registered here and used by collect.
        SoundManager.loadSound(111, "audio/player/coinCollected.ogg");
    }

    public Coin(float x, float y, int minSpeed, int maxSpeed) {
        // Runs the base constructor, then rerolls the direction and picks a speed from the given
        // range, e.g. 10 to 20 for a burst.
        this(x, y);
        float angle = PlatformService.randomIntBetween(0, 360);
        velocity.set(Utility.cosDegrees(angle), Utility.sinDegrees(angle));
        speedMultiplier = PlatformService.randomFloatBetween(minSpeed, maxSpeed);
    }


    /**
     * Spawns a burst of coins around the given point.
     * 
     * @param point The point around which the coins will be spawned.
     */

    public static void spawnCoinBurst(Point point){
        // Each coin is added to the map entities, gets a random vertical velocity from .1 to 2,
        // and draws five orders above the player.
        int burstSize = PlatformService.randomIntBetween(40, 50);
        Coin[] coins = new Coin[burstSize];
        for(int i = 0; i < burstSize; i++){
            coins[i] = new Coin(point.x, point.y, 10, 20);
            PolygonMap.getInstance().entities.add(coins[i]);
            coins[i].velocity.y = PlatformService.randomFloatBetween(.1f, 2);
            coins[i].velocity.x = PlatformService.randomFloat(coins[i].velocity.x);
            coins[i].drawOrder = ViewGameplay.playerManager.getPlayer().drawOrder+5;
        }
    }


    public static Coin spawnCoin (float x, float y) {
        Coin coin = new Coin(x, y);
        PolygonMap.getInstance().entities.add(coin);
        return coin;
    }

    public static Coin spawnCoinWithVelocity (float x, float y, float velocityY) {
        Coin coin = new Coin(x, y);
        coin.velocity.y = velocityY;
        PolygonMap.getInstance().entities.add(coin);
        return coin;
    }

    @Override
    public void update() {
        Entity player = ViewGameplay.playerManager.getPlayer();
        // Before contact, and unless collectAllCoins is set, this branch only adds to
        // PolygonMap.totalCount; once either holds, the coin eases toward the player.
        if (!playerTouched && !ViewGameplay.collectAllCoins) {
            PolygonMap.totalCount++;
        }
        else {
            // Distance is measured before this frame's pull; a squared distance under 400 means
            // within 20 units.
            float dis = Utility.squaredPointDistance(player.position, position);
            position.x = Utility.interpolate(position.x, player.position.x, attractFactor);
            position.y = Utility.interpolate(position.y, player.position.y, attractFactor);
            attractFactor += 0.01f;
            if (dis < 400) collect();
        }


        // In levels with a manifest, vertical motion is not scaled by speedMultiplier.
        if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getId())) {
            position.x += velocity.x * speedMultiplier * deltaTime;
            position.y += velocity.y * deltaTime;
        }
        else {
            position.x += velocity.x * speedMultiplier * deltaTime;
            position.y += velocity.y * speedMultiplier * deltaTime;
        }
        // speedMultiplier is reduced through Utility.deadzoneLerp every frame, so drift slows
        // after spawning.
        speedMultiplier = Utility.deadzoneLerp(speedMultiplier, .06f);
        animation.onTick(0);
        collision.update();

        // While the magnet shield timer runs, the coin is also pulled toward the player by
        // MagnetBooster's per-axis fractions.
        if (MagnetBooster.shieldTimer != null && MagnetBooster.shieldTimer.isRunning()) {
            Entity player2 = ViewGameplay.playerManager.getPlayer();
            position.x = MathUtils.lerp(position.x, player2.position.x, MagnetBooster.coinLerpX );
            position.y = MathUtils.lerp(position.y, player2.position.y, MagnetBooster.coinLerpY );
        }
        // Both depth limits are pinned to the player's depth, e.g. depth 0 gives -500 and depth 1
        // gives -1000.
        collision.shape.minZ = (int) -(ViewGameplay.playerManager.getPlayer().depth * 500 + 500);
        collision.shape.maxZ = (int) -(ViewGameplay.playerManager.getPlayer().depth * 500 + 500);
        // If we go past the right side of the screen. go back
        if(position.x > CameraController.getRightEdge()){
            // Clamping puts the center half a collision width inside the camera edge.
            position.x = CameraController.getRightEdge() - collision.getWidth()/2f;
        }

        else if(position.x < CameraController.getLeftEdge()){
            position.x = CameraController.getLeftEdge() + collision.getWidth()/2f;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // The current frame is drawn centered on position.
        Bitmap.drawImage(polygonSpriteBatch, animation.frames[animation.currentAnimation][animation.currentFrame], position.x - animation.getFrameWidth() / 2f, position.y - animation.getFrameHeight() / 2f, point);
        collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject collider) {
        // A collected coin ignores further contacts.
        if (collected) return false;
        // The ID of 100 is checked first, then isPlayer confirms the collider is the player.
        if (collider.ID == 100) {
            if (ViewGameplay.playerManager.isPlayer(collider)) {
                playerTouched = true;
            }
        }
        return false;
    }

    /**
     * Collision is switched off so the coin cannot be touched again; the score adds one coin, plus
     * one more if doubleCoins is active, and the coin is flagged for removal.
     */
    public final void collect() {
        collected = true;
        collision.setCollisionType("ignoreCollisions");
        ScoreManager.addCoin();
        if (AbilityManager.isActive("doubleCoins")) {
            ScoreManager.addCoin();
        }
        // play sound
        SoundManager.setSoundLooping(111, false);
        setRemove(true);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if (trackIndex == collectAnimation) {
            animation.setAnimation(idleAnimation, true, -1);
        }
    }
}
