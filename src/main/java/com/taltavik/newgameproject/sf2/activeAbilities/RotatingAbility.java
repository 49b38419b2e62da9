package com.taltavik.newgameproject.sf2.activeAbilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

/**
 * Base for effects that follow the player's ability bone, drawn one layer above the player.
 */
public class RotatingAbility extends GameObject {

    public RotatingAbility(int id) {
        super(id);
        BitmapCacher.loadAbilityPowerUps();
        animation = new SkeletonAnimation(this, BitmapCacher.abilityPowerUpsSkeleton);
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        // setupAbility runs inside the constructor, so subclass field initializers have not run
        // yet when it is called.
        setupAbility();
        baseScale = getScaleX();
    }

    // Scale chosen by setupAbility, before the ability bone factor is applied
    private float baseScale;

    // Hook for subclasses to pick their animation, collision layer and scale
    public void setupAbility(){

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, offset);

        collision.paint(polygonSpriteBatch, offset);
    }

    @Override
    public void update() {

        // The previous frame's scale is pushed to the skeleton before this frame recomputes it from
        // the bone factor.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        drawOrder = ViewGameplay.playerManager.getPlayer().drawOrder + 1f;

        position.x = ViewGameplay.playerManager.getPlayer().abilityBone.getWorldX();
        position.y = ViewGameplay.playerManager.getPlayer().abilityBone.getWorldY();

        // This multiplies the base scale, so the result tracks the bone factor each frame.
        // For example, 2 with a factor of 1.1 gives 2.2 on every frame.
        setScale(baseScale * ViewGameplay.playerManager.getPlayer().abilityBone.getScaleX());

        animation.update();

        collision.update();
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int id) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackId, float time, String name) {

    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }
}
