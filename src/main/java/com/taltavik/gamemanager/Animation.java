/*
 * Subclasses supply setAnimation, update, size and deallocate, and the rest of the methods are
 * aliases or helpers built on them. The fields are shared state that subclasses fill. refreshFrame
 * only clamps the frame index into the current frame set, and setPosition moves the owning entity.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

/**
 * What an entity shows: frame sets (FrameAnimation), a Spine skeleton (SkeletonAnimation) or a
 * particle timeline (TimelineFXAnimation). The owning entity advances it once per update and
 * draws it in paint.
 */
public abstract class Animation {
    /**
     * The entity this animation belongs to; it receives animationStateComplete and its deltaTime
     * scales frame timing.
     */
    public Entity entity;
    /**
     * Frame sets, one row per animation id; only frame animations fill it.
     */
    public SpriteFrame[][] frames;
    /**
     * Id of the animation being played: the frame set index for frame animations, the hashed
     * animation name for skeletons.
     */
    public int currentAnimation;
    /**
     * Index of the shown frame in the current frame set, or the number of updates a skeleton
     * animation has been played for.
     */
    public int currentFrame;
    /**
     * Remaining plays; -1 repeats forever and 0 holds the last frame.
     */
    public int loopCount = -1;
    /**
     * The skeleton of a skeletal animation, null otherwise.
     */
    public SpineSkeleton spineSkeleton;
    /** spineSkeleton under the name some callers read; SkeletonAnimation sets both together. */
    public SpineSkeleton spine;
    /**
     * The particle timeline of a timeline animation, null otherwise.
     */
    public TimelineFXAnimation activeAnimation;
    /**
     * World area covered by the animation after the last update (skeletal animations).
     */
    public Rect bounds = new Rect();

    /**
     * Plays the animation with the given id. The same id restarts only when restart is true;
     * loopTimes -1 repeats forever.
     */
    public abstract void setAnimation(int animationId, boolean restart, int loopTimes);

    /**
     * Advances the animation by one game frame.
     */
    public abstract void update();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Returns the height, so length and height are always equal.
     */
    public int getLength() { return getHeight(); }

    public abstract void deallocate();

    public void playAnimation(int animationId, boolean restart, int loopTimes) { setAnimation(animationId, restart, loopTimes); }

    public void play(int animationId, boolean restart, int loopTimes) { setAnimation(animationId, restart, loopTimes); }

    public void updateFrame() {
        update();
    }

    /**
     * Advances the animation by the given number of frames at once.
     */
    public void updateFrame(int frameCount) {
        // A count of zero or less does nothing; each step goes through updateFrame, so an override
        // of it applies to every step.
        for (int i = 0; i < frameCount; i++) {
            updateFrame();
        }
    }

    public void onTick(int frameCount) {
        // Advances exactly one step whatever frameCount is.
        updateFrame();
    }

    public int getFrameWidth() {
        return getWidth();
    }

    public int getFrameHeight() {
        return getHeight();
    }

    public void setFrame(int frame) {
        // No range check is made here; refreshFrame later sends an out-of-range index back to 0.
        currentFrame = frame;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /**
     * Back to the first frame of the current animation.
     */
    public void resetAnimation() {
        // Keeps currentAnimation and loopCount unchanged.
        currentFrame = 0;
    }

    public void reset() { resetAnimation(); }

    /**
     * Makes what is shown match the current state without advancing time. For frame sets it keeps
     * the frame index inside the current set.
     */
    public void refreshFrame() {
        // With no frame sets, an id out of range or an empty row, nothing changes.
        if (frames != null && currentAnimation >= 0 && currentAnimation < frames.length && frames[currentAnimation] != null) {
            // An index out of range goes back to 0: in a set of 4 frames, 4 or -1 becomes 0.
            if (currentFrame >= frames[currentAnimation].length || currentFrame < 0) {
                currentFrame = 0;
            }
        }
    }

    public void refresh() { refreshFrame(); }

    public void apply() { refreshFrame(); }

    /**
     * Only frame animations hold frame sets.
     */
    public void addFrameSet(SpriteFrame[] frameSet, int durationMs) {
        // Throws unless a subclass overrides it.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no frame sets");
    }

    /**
     * Places the animation in the world; frame animations are drawn at their entity, so only
     * skeletons and effects move here.
     */
    public void setPosition(float x, float y) {
        if (entity != null) {
            // Moves the owning entity itself; with no entity the call has no effect.
            entity.position.set(x, y);
        }
    }

    public void dispose() { deallocate(); }
}
