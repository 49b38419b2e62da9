/*
 * Wraps a SpineSkeleton as an Animation. The constructors build or take the skeleton, place it at
 * the entity and pose it. After that, update, setPosition and refreshFrame each re-pose the
 * skeleton and end with updateBounds, so bounds always match the last pose. currentFrame counts
 * frames advanced since the animation last started over. deallocate nulls the skeleton and entity,
 * after which the other methods would dereference null.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.SpineSkeleton;

/**
 * Spine skeleton animation of an entity. Each update places the skeleton at the entity's position
 * and advances it one frame; rotation and scale of the root bone are left to the entity.
 */
public class SkeletonAnimation extends Animation {
    /**
     * These are scratch outputs for Skeleton.getBounds and are overwritten on every updateBounds
     * call, so they are only current right after it.
     */
    public final Vector2 boundsOffset = new Vector2();
    public final Vector2 boundsSize = new Vector2();
    public final FloatArray boundsVertices = new FloatArray();

    public SkeletonAnimation(Entity entity, SkeletonResources resources) {
        this(entity, new SpineSkeleton(entity, resources));
    }

    /**
     * @param preloadAnimations prepares all animations of the skeleton up front, see SpineSkeleton
     */
    public SkeletonAnimation(Entity entity, SkeletonResources resources, boolean preloadAnimations) {
        this(entity, new SpineSkeleton(entity, resources, preloadAnimations));
    }

    /**
     * Takes an existing SpineSkeleton directly. Placing it before updateWorldTransform makes the
     * first bounds match the entity's position.
     */
    public SkeletonAnimation(Entity entity, SpineSkeleton skeleton) {
        this.entity = entity;
        // The inherited spine field and spineSkeleton point at the same skeleton, and deallocate
        // clears both.
        this.spineSkeleton = spine = skeleton;
        if (entity != null) {
            skeleton.skeleton.setPosition(entity.position.x, entity.position.y);
        }
        // updateWorldTransform must run before updateBounds, because getBounds reads the posed
        // bones; a null entity leaves the skeleton where it is.
        skeleton.skeleton.updateWorldTransform();
        updateBounds();
    }

    @Override
    public void setAnimation(int animationId, boolean restart, int loopTimes) {
        // The track restarts when asked, when the id changes, or when the skeleton's own
        // animationIndex no longer matches, e.g. id 3 requested while the skeleton still plays 2.
        // Otherwise the running animation continues: loopCount is stored but not passed on, so the
        // skeleton keeps its earlier loop setting.
        if (restart || animationId != currentAnimation || spineSkeleton.animationIndex != animationId) {
            spineSkeleton.setAnimation(animationId, loopTimes);
            currentFrame = 0;
        }
        currentAnimation = animationId;
        loopCount = loopTimes;
    }

    @Override
    public void update() {
        if (entity != null) {
            spineSkeleton.skeleton.setPosition(entity.position.x, entity.position.y);
        }
        spineSkeleton.update();
        // currentFrame counts advancing updates since the last (re)start, where it is set back to
        // 0.
        currentFrame++;
        updateBounds();
    }

    /**
     * With holdPose the skeleton is moved to the entity but its animation is not applied, so it
     * keeps its current pose.
     */
    public void update(boolean holdPose) {
        if (!holdPose) {
            update();
            return;
        }
        if (entity != null) {
            spineSkeleton.skeleton.setPosition(entity.position.x, entity.position.y);
        }
        // Only world transforms are recomputed, so bones follow the new position while the last
        // applied pose stays.
        spineSkeleton.skeleton.updateWorldTransform();
        updateBounds();
    }

    /**
     * Moves the skeleton without advancing it; bones follow at once.
     */
    public void setPosition(float x, float y) {
        spineSkeleton.skeleton.setPosition(x, y);
        spineSkeleton.skeleton.updateWorldTransform();
        updateBounds();
    }

    /**
     * Drives an animation that follows a point rather than its entity (e.g. a gun on a bone): the
     * skeleton is placed and rotated there and advanced one frame.
     */
    public void setPosition(float x, float y, float rotation) {
        Skeleton skeleton = spineSkeleton.skeleton;
        skeleton.setPosition(x, y);
        // The root rotation stays as set, including through later plain update calls that do not
        // touch it.
        skeleton.getRootBone().setRotation(rotation);
        spineSkeleton.update();
        currentFrame++;
        updateBounds();
    }

    /**
     * This is an alias of the three-argument setPosition, so it also advances the animation one
     * frame.
     */
    public void setTransform(float x, float y, float rotation) { setPosition(x, y, rotation); }

    /**
     * Applies the current animation state to the skeleton without advancing time.
     */
    @Override
    public void refreshFrame() {
        spineSkeleton.applyToSkeleton();
        spineSkeleton.skeleton.updateWorldTransform();
        updateBounds();
    }

    @Override
    public void resetAnimation() {
        // The setup pose first clears bone and slot values left by the running animation. The
        // track then restarts with the stored loop count, and refreshFrame applies it without
        // advancing time.
        spineSkeleton.skeleton.setToSetupPose();
        spineSkeleton.setAnimation(currentAnimation, loopCount);
        currentFrame = 0;
        refreshFrame();
    }

    /**
     * Recomputes bounds from the attachments of the posed skeleton; a skeleton without visible
     * attachments covers just its position.
     */
    public final void updateBounds() {
        Skeleton skeleton = spineSkeleton.skeleton;
        skeleton.getBounds(boundsOffset, boundsSize, boundsVertices);
        // Infinite offsets are treated as no bounds, and the box collapses to zero size at the
        // skeleton's position.
        if (Float.isInfinite(boundsOffset.x) || Float.isInfinite(boundsOffset.y)) {
            bounds.set(skeleton.getX(), skeleton.getY(), 0, 0);
        } else {
            bounds.set(boundsOffset.x, boundsOffset.y, boundsSize.x, boundsSize.y);
        }
    }

    @Override
    public int getWidth() {
        // The cast truncates toward zero, e.g. a width of 63.9 reports 63.
        return (int) bounds.getWidth();
    }

    @Override
    public int getHeight() {
        return (int) bounds.getHeight();
    }

    @Override
    public void deallocate() {
        // The skeleton's resources are shared with other animations (caches), so only its own
        // looping sounds are stopped here.
        if (spineSkeleton != null) {
            spineSkeleton.stopAllSounds();
        }
        // Once cleared, a second deallocate skips stopAllSounds through the null check above.
        spineSkeleton = spine = null;
        entity = null;
    }
}
