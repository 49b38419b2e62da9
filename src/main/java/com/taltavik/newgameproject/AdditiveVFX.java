/*
 * Provides pooled, additive-blended glow animations from one shared Spine skeleton. The create
 * overloads fill in defaults and call the full form, which takes an object from the pool.
 * initialize sets position, scale, rotation, colour and time scale, starts the chosen animation
 * and adds the object to the map. Each update can follow a bone or the caller, re-applies the
 * transform and advances the animation. paint queues on the additive manager's layer or draws
 * directly. When the animation completes, the caller is notified, the object is marked for
 * removal, and onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Pooled glow effect: one animation of the additive VFX skeleton
 * (BitmapCacher.additiveVfxSkeleton), drawn with additive blending so it brightens what is
 * behind it. In gameplay it is drawn by the AdditiveObjectManager of its layer together with the
 * other additive objects; elsewhere it draws itself.
 */
public class AdditiveVFX extends GameObject {
    /**
     * Animation ids are hashed names, passed as animationId and stored in type.
     */
    public static final int SMALL_BLAST = PlatformService.hashStringKey("smallBlast_glow");
    public static final int MEDIUM_BLAST = PlatformService.hashStringKey("mediumBlast_glow");
    public static final int BIG_BLAST = PlatformService.hashStringKey("bigBlast_glow");
    public static final int GIANT_BLAST = PlatformService.hashStringKey("giantBlast_glow");
    public static final int PLAYER_LASER_MUZZLE = PlatformService.hashStringKey("playerLaserMuzzle");
    public static final int ENERGY_BALL_13 = PlatformService.hashStringKey("energyBall13");

    /**
     * At most this many effects exist at once; past that, the create methods return null.
     */
    private static final int POOL_SIZE = 40;
    // Additive objects are queued on the front manager, which sits just above the camera depth.
    private static final int LAYER = 1;
    public static ObjectPool pool;

    private Entity caller;
    private Bone bone;
    private boolean moveWithBone;
    private boolean rotateWithBone;
    public int loopCount;
    // While off, the effect keeps playing but is not drawn (e.g. a laser impact at the screen edge).
    private boolean visible = true;
    private boolean blockDeallocation;

    public AdditiveVFX() {
        super(436);
    }

    public static void _initStatic() {
        // A static reset drops the pool, and the next obtain builds a new one.
        pool = null;
    }

    public static void initAdditiveVFXPool() {
        if (pool != null) {
            return;
        }
        try {
            // The shared skeleton is loaded first, because initialize builds each pooled object's
            // animation from it.
            BitmapCacher.loadAdditiveVfx(false);
            pool = new ObjectPool();
            pool.createObjects(AdditiveVFX.class, POOL_SIZE);
        } catch (Exception e) {
            Debug.print("Error creating Additive VFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * Full form. timeScale speeds the animation up (above 1) or down; drawOrder places it among
     * the map's entities. With moveWithBone it follows the bone, or the caller when bone is null.
     * Returns null when the pool is empty.
     */
    public static AdditiveVFX createAdditiveVFX(int animationId, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX,
                                                float r, float g, float b, float a, float timeScale, Entity caller, boolean rotateWithBone, Bone bone, int drawOrder) {
        AdditiveVFX vfx = obtain();
        if (vfx != null) {
            vfx.initialize(animationId, x, y, moveWithBone, loopCount, rotation, scale, flipX, r, g, b, a, timeScale, caller, rotateWithBone, bone, drawOrder);
        }
        return vfx;
    }

    /**
     * Draws just above the caller.
     */
    public static AdditiveVFX createAdditiveVFX(int animationId, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX,
                                                float r, float g, float b, float a, float timeScale, Entity caller, boolean rotateWithBone, Bone bone) {
        // drawOrder is truncated, then raised by one. For example, a caller at 10.7 gives 11; a
        // null caller gives 0.
        int drawOrder = caller != null ? (int) caller.drawOrder + 1 : 0;
        return createAdditiveVFX(animationId, x, y, moveWithBone, loopCount, rotation, scale, flipX, r, g, b, a, timeScale, caller, rotateWithBone, bone, drawOrder);
    }

    public static AdditiveVFX createAdditiveVFX(int animationId, float x, float y, int loopCount, Entity caller) {
        return createAdditiveVFX(animationId, x, y, false, loopCount, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animationId, Point position, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, Entity caller) {
        return createAdditiveVFX(animationId, position.x, position.y, moveWithBone, loopCount, rotation, scale, flipX, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animationId, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, Entity caller) {
        return createAdditiveVFX(animationId, x, y, moveWithBone, loopCount, rotation, scale, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    /**
     * The glow of a sprite explosion on a bone: it starts at the bone and follows it while
     * moveWithBone holds.
     */
    public static AdditiveVFX createAdditiveVFX(int animationId, int loopCount, Entity caller, boolean moveWithBone, Bone bone) {
        // The bone must be non-null; its current world position is the start point.
        return createAdditiveVFX(animationId, bone.getWorldX(), bone.getWorldY(), moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, 1, caller, false, bone);
    }

    private static AdditiveVFX obtain() {
        if (pool == null) {
            initAdditiveVFXPool();
        }
        AdditiveVFX vfx = pool == null ? null : (AdditiveVFX) pool.getObject(AdditiveVFX.class);
        if (vfx == null) {
            Debug.print("Additive VFX Pool Empty");
        }
        return vfx;
    }

    private void initialize(int animationId, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX,
                            float r, float g, float b, float a, float timeScale, Entity caller, boolean rotateWithBone, Bone bone, int drawOrder) {
        this.caller = caller;
        this.bone = bone;
        this.moveWithBone = moveWithBone;
        // Rotating with a bone requires a bone, so applyTransform never reads a null one.
        this.rotateWithBone = rotateWithBone && bone != null;
        this.loopCount = loopCount;
        this.type = animationId;
        this.visible = true;
        position.set(x, y);
        // With moveWithBone, followTarget overrides the x, y just set.
        followTarget();
        velocity.set(0, 0);
        this.rotation = rotation;
        setScale(scale);
        if (flipX) {
            // The flip negates the X scale after setScale, so a flip at scale 1.5 gives (-1.5,
            // 1.5).
            setScale(-getScaleX(), getScaleY());
        }
        this.drawOrder = drawOrder;

        // Each pooled object builds its animation once and keeps it across reuses; only
        // _deallocateClass drops it.
        if (animation == null) {
            animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        }
        animation.spineSkeleton.skeleton.getColor().set(r, g, b, a);
        animation.spineSkeleton.setTimeScale(timeScale);
        applyTransform();
        animation.setAnimation(animationId, true, loopCount);
        // One update before measuring gives the bounds the animation's size from the start.
        animation.update();
        updateObjectBounds();
        setVolume();
        setRemove(false);
        int viewId = GameManager.currentView.viewId;
        isGUIEntity = viewId != 500 && viewId != 524;
        // Every reuse adds the object to the map again; setRemove(false) above clears any earlier
        // removal mark.
        PolygonMap.getInstance().addEntity(this);
    }

    /**
     * With moveWithBone the effect sits on its bone, or on its caller when it has no bone.
     */
    private void followTarget() {
        if (!moveWithBone) {
            return;
        }
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else if (caller != null) {
            position.x = caller.position.x;
            position.y = caller.position.y;
        }
    }

    private void applyTransform() {
        Skeleton skeleton = animation.spineSkeleton.skeleton;
        skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // The bone's world rotation is added to the own rotation. For example, 10 plus a bone at
        // 90 gives 100.
        skeleton.getRootBone().setRotation(rotateWithBone ? rotation + bone.getWorldRotationX() : rotation);
    }

    public void removeAdditiveVFX() {
        setRemove(true);
    }

    public void turnOnSpineVFXCreation() {
        visible = true;
    }

    public void turnOffSpineVFXCreation() {
        visible = false;
    }

    @Override
    public void update() {
        followTarget();
        // Velocity is zeroed on every initialize and reset, so this moves the effect only when a
        // caller sets a velocity.
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        applyTransform();
        animation.update();
        updateObjectBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (!visible) {
            return;
        }
        // In gameplay the layer 1 manager takes the effect and draws it later at its own depth;
        // when no manager exists, it draws right away.
        if (!AdditiveObjectManager.playVFX(LAYER, this)) {
            paintAdditiveDirect(batch, cameraPosition);
        }
    }

    /**
     * Draws with the destination factor set to GL_ONE, then puts normal alpha blending back.
     */
    public void paintAdditiveDirect(PolygonSpriteBatch batch, Point cameraPosition) {
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        // The additive blend lasts only for this draw; the saved functions go back on the batch.
        SpineSkeleton.drawAtPoint(batch, animation.spineSkeleton.skeleton, cameraPosition);
        batch.setBlendFunction(src, dst);
    }

    @Override
    public void animationStateComplete(int animationId) {
        // Callers that are not GameObjects get no notice. The effect is removed after its
        // animation ends in either case.
        if (caller instanceof GameObject) {
            ((GameObject) caller).onAdditiveVFXComplete(this, animationId);
        }
        setRemove(true);
    }

    @Override
    public void animationEvent(int trackIndex, float value, String event) {
        // Animation events are only forwarded to GameObject callers.
        if (caller instanceof GameObject) {
            ((GameObject) caller).onAdditiveVFXEvent(this, trackIndex, value, event);
        }
    }

    @Override
    public void updateObjectBounds() {
        // The box is the animation's size times the absolute scale, centred on the position, so a
        // flipped effect has a positive extent.
        float halfWidth = animation.getWidth() * Math.abs(getScaleX()) / 2f;
        float halfHeight = animation.getHeight() * Math.abs(getScaleY()) / 2f;
        left = position.x - halfWidth;
        right = position.x + halfWidth;
        top = position.y - halfHeight;
        bottom = position.y + halfHeight;
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Returning true from these three overrides means the effect is never culled or placed in
        // the grid, and the bounds check always passes.
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onDestroy() {
        // References are dropped before the object goes back to the pool, so a reused object holds
        // nothing from its last use.
        caller = null;
        bone = null;
        if (pool != null) {
            pool.returnObject(this);
        }
    }

    @Override
    public void deallocate() {
        caller = null;
        bone = null;
    }

    @Override
    public void _deallocateClass() {
        // The flag makes a call made while one is still running return at once.
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        caller = null;
        bone = null;
        if (animation != null) {
            animation.deallocate();
        }
        animation = null;
        super._deallocateClass();
        blockDeallocation = false;
    }
}
