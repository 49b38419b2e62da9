package com.taltavik.newgameproject.sf2.particleSystem;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.AnimationEventListener;

/**
 * Particle based visual effect.
 * <p>
 * Lifecycles management is the responsibility of {@link GdxParticleVFXManager}.
 * <p>
 * When the {@code ParticleEffect} has played to the end. It will be automatically removed from the
 * {@code PolygonMap}.
 */
public class GdxParticleVFX extends GameObject implements AnimationEventListener {
    /**
     * Underlying pooled effect obtained from the {@code GdxParticleEffectPooled}.
     */
    public GdxParticleEffect effect;
    /**
     * How many times this effect is playing.
     */
    public int loopCount;
    /**
     * Parent that created this effect.
     */
    public Entity parent;

    /**
     * The attached bone.
     */
    public Bone bone;

    /**
     * Whether the parent is the entity with ID 369; such effects are drawn through the GUI list.
     */
    public boolean fromSpecialEntity;

    /**
     * Whether this effect is following the bone.
     */
    public boolean followBone;
    /**
     * Whether this effect is rotating with bone.
     */
    public boolean rotateWithBone;

    /**
     * Create a new GdxParticleVFX
     *
     */
    protected GdxParticleVFX() {
        // Always passes 0 to the GameObject constructor; instances come from the VFX pool.
        super(0);
    }


    public GdxParticleEffect getEffect() {
        return effect;
    }


    /**
     * When a bone is given, its position overrides x and y. The effect's loop count is set after
     * initialize, so restart never sees a stale count. Note: rotateWithBone and scale are passed
     * to start as its horizontal flip and scale.
     */
    public void setup(GdxParticleEffect effect, float x, float y, boolean followBone, int loopCount, float rotationDeg, float scale, boolean rotateWithBone, int skelRelPosX, int skelRelPosY, int xOffset, int yOffset, Bone bone, Entity parent) {
        if (bone != null) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }
        velocity.set(0,0);
        this.followBone = followBone;
        this.rotateWithBone = rotateWithBone;
        this.bone = bone;
        this.setScale(scale);
        this.rotation = rotationDeg;
        this.effect = effect;
        effect.start(rotateWithBone, scale);
        if (parent != null) {
            this.parent = parent;
            // Draws just above the parent so the effect appears on top of it.
            drawOrder = parent.drawOrder + 1.0f;
        }
        updateObjectBounds();
        setRemove(false);
        hide = false;
        setLoopCount(loopCount);
        initialize();
        this.effect.setLoops(loopCount);
        fromSpecialEntity = (parent != null && parent.ID == 369);
    }

    /**
     * Set how many time the VFX is going to play. If it is -1 it will play indefinitely. 1 means it is going to play only once.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        // For infinite looping, the underlying effect's own count is raised to Integer.MAX_VALUE
        // as well.
        if (loopCount == -1) {
            effect.effect.setDuration(Integer.MAX_VALUE);
        }
    }

    public void stopEmitting() {
        effect.stop();
    }

    @Override
    public void animationEvent(int track, float time, String eventName) {
    }

    /**
     * Called when a GdxParticleVFX has finished playing; marks it for removal.
     */
    @Override
    public void animationStateComplete(int animationIndex) {
        // Removal from the map leads to onDestroy, which returns this object and its effect to
        // their pools.
        setRemove(true);
    }

    /**
     * Start emitting the {@code ParticleEffect}.
     */
    public void initialize() {
        effect.restart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GdxParticleVFXManager.release(this);
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraBoxRect) {
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPos) {
        // Effects of the ID 369 parent draw only every other call: the first call queues them into
        // the GUI list, the next one, from that list, draws and clears the flag.
        if (fromSpecialEntity) {
            if (!ignoreGUIListFlagAfterAdding) {
                PolygonMap.getInstance().addToGUIList(this);
                ignoreGUIListFlagAfterAdding = true;
            } else {
                ignoreGUIListFlagAfterAdding = false;
                effect.draw(polyBatch, cameraPos);
            }
        } else {
            effect.draw(polyBatch, cameraPos);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if (bone != null && followBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
            if (rotateWithBone){
                rotation = bone.getWorldRotationX();
            }
        }
        effect.setPosition(position.x, position.y);
        // Rotation is fed into setTime, so changes in rotation turn the emitters' rotation ranges.
        effect.setTime(rotation);
        effect.update();
        if (effect.isFinished()) animationStateComplete(-1);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect outSideRect) {
        return true;
    }

}
