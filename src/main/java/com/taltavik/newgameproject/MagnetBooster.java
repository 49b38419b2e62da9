/*
 * A magnet booster. Once constructed, it loads its settings, pins itself to the player's "body"
 * bone on each update and counts down a timer. Its coin lerp factors and timer are static, so each
 * new instance replaces the values shared by any earlier one. It ends either when the timer
 * expires or when activate is called; both paths stop the timer, flag removal and notify the
 * gameplay view. onDestroy then drops the "magnet" HUD icon.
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

public class MagnetBooster extends BoosterParent {
    public static Timer shieldTimer;
    public static float coinLerpX;
    public static float coinLerpY;
    public ConfigrationAttributes attributes;

    public MagnetBooster(int id, EntityMapInfo eei) {
        super(id, eei);

        initialize();
    }

    private float getFloatConfig(String key) {
        // A property on this entity's map info overrides the booster config default, and the value
        // must be a String. If neither source has the key, Float.parseFloat receives null and
        // throws.
        return Float.parseFloat((String) entityMapInfo.properties.getOrDefault(key, attributes.values.get(key)));
    }

    public void initialize(){
        // Must be assigned before any getFloatConfig call, which reads its defaults from it.
        attributes = BitmapCacher.boosterConfig;
        BitmapCacher.loadAbilityPowerUps();
        animation = new SkeletonAnimation(this, BitmapCacher.abilityPowerUpsSkeleton);
        animation.spineSkeleton.setAnimationByNameLooped("magnet", true);

        collision = new CollisionAABB(this);
        collision.collisionAABB.offsetX = 0;
        collision.collisionAABB.offsetY = 0;
        collision.setCollisionLayer("playerLayer");

        coinLerpX = getFloatConfig("CoinLerpX");
        coinLerpY = getFloatConfig("CoinLerpY");

        shieldTimer = new Timer(getFloatConfig("ShieldTimer"));
        shieldTimer.startSafely();

        Player player = ViewGameplay.playerManager.getPlayer();
        // Only a starting position, offset by the player's collision size; update moves it onto
        // the body bone.
        position.x = player.position.x + player.collision.getWidth();
        position.y =  player.position.y + player.collision.getHeight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HUDManager.removeBoosterIcon("magnet");
    }

    @Override
    public void update() {
        animation.update();
        collision.update();


        Entity player = ViewGameplay.playerManager.getPlayer();
        position.x = player.animation.spineSkeleton.skeleton.findBone("body").getWorldX();
        position.y = player.animation.spineSkeleton.skeleton.findBone("body").getWorldY();

        // Ticks only while running, so after a stop or expiry no further end is reported from
        // here.
        if (shieldTimer.isRunning()) {
            if (shieldTimer.tick()) {
                shieldTimer.stop();
                setRemove(true);
                ViewGameplay.getInstance().onMagnetBoosterEnd();
            }
        }
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are centred on position: a width of 100 at x 300 gives left 250 and right 350.
        left = position.x - collision.getWidth() / 2.0f;
        right = position.x + collision.getWidth() / 2.0f;
        top = position.y - collision.getHeight() / 2.0f;
        bottom = position.y + collision.getHeight() / 2.0f;
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        // The root bone rotation is set again on every paint, before the skeleton is drawn.
        animation.spineSkeleton.skeleton.getRootBone().setRotation(-90);

        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);

        collision.paint(polygonSpriteBatch, point);

    }


    @Override
    public void activate() {
        // Ends the booster early with the same steps as timer expiry.
        shieldTimer.stop();
        setRemove(true);
        ViewGameplay.getInstance().onMagnetBoosterEnd();
    }

    @Override
    public void delayedUpdate() {

    }
}
