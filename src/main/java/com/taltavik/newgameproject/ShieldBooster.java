/*
 * Shield power-up that follows the player's body bone while a timer runs. Its duration comes from
 * the entity's "ShieldTimer" attribute or, when that is absent, from the booster config value,
 * parsed as a float. When the timer runs out, or when activate is called, the shield is marked for
 * removal and the gameplay view is told that the shield expired. Activation and destruction also
 * send the "shield" message to the HUD. The timer is static, so every instance reads the timer of
 * the most recently built shield.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class ShieldBooster extends BoosterParent {

    public ConfigrationAttributes config;
    public static Timer shieldTimer;

    public ShieldBooster(int id, EntityMapInfo entityMapInfo) {
        super(id, entityMapInfo);
        initialize();
    }

    public void initialize() {
        config = BitmapCacher.boosterConfig;
        BitmapCacher.loadAbilityPowerUps();
        animation = new SkeletonAnimation(this, BitmapCacher.abilityPowerUpsSkeleton);
        animation.spineSkeleton.setAnimationByNameLooped("shield", true);

        collision = new CollisionAABB(this);
        collision.aabb.offsetX = 0;
        collision.aabb.offsetY = 0;
        collision.setLayer("playerLayer");

        // Attribute and config values are stored as text, so the chosen string is parsed;
        // non-numeric text throws NumberFormatException.
        shieldTimer = new Timer(Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("ShieldTimer", config.values.get("ShieldTimer"))));
        shieldTimer.startSafely();
        Player plyr = ViewGameplay.playerManager.getPlayer();
        // Starts beside the player's collision box; the first update moves it onto the body bone.
        position.x = plyr.position.x + plyr.collision.getWidth();
        position.y = plyr.position.y + plyr.collision.getHeight();
    }


    @Override
    public void update() {
        animation.update();
        collision.update();

        Entity entity = ViewGameplay.playerManager.getPlayer();


        position.x = entity.animation.spineSkeleton.skeleton.findBone("body").getWorldX();
        position.y = entity.animation.spineSkeleton.skeleton.findBone("body").getWorldY();
        // isRunning skips a timer that has already stopped. Once tick returns true, the timer
        // stops, and removal and the expiry notice happen together.
        if (shieldTimer.isRunning() && shieldTimer.tick()) {
            shieldTimer.stop();
            setRemove(true);
            ViewGameplay.getInstance().onShieldExpired();
        }


    }

    @Override
    public void updateObjectBounds() {
        // The bounds form a box of the collision size, centred on the body-bone position.
        left = position.x - collision.getWidth() / 2f;
        right = position.x + collision.getWidth() / 2f;
        top = position.y - collision.getHeight() / 2f;
        bottom = position.y + collision.getHeight() / 2f;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        // The root bone is set to -90 on every paint, before drawing at the camera position.
        animation.spineSkeleton.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.drawAtPoint(spriteBatch, animation.spineSkeleton.skeleton, cameraPosition);

        collision.paint(spriteBatch, cameraPosition);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HUDManager.onMessage("shield");
    }

    @Override
    public boolean onCollision(GameObject other) {
        // Returns false for every collision; the shield itself reacts to nothing it touches.
        return false;
    }

    @Override
    public void activate() {
        // Ends the shield at once, with the HUD message and the same removal and expiry notice as
        // a timeout.
        HUDManager.onMessage("shield");
        shieldTimer.stop();
        setRemove(true);
        ViewGameplay.getInstance().onShieldExpired();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventLabel) {

    }

    @Override
    public void animationStateComplete(int index) {

    }
}
