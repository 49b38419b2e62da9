/*
 * Hands out pooled Spine effects that all share one skeleton asset and are each set up for one
 * animation. createVFX takes an instance from the static pool, runs initialize on it and adds it
 * to the map. After that, update moves the effect by bone, camera offset or velocity, puts the
 * scale and rotation on the skeleton's root bone, and advances the animation. Animation events and
 * the final completion are forwarded to the caller when it is a GameObject. Completion marks the
 * effect for removal, and onDestroy returns it to the pool, so each instance is reused and
 * initialize must reset everything a previous use changed.
 */
package com.taltavik.newgameproject;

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
 * Pooled Spine effect. Every effect is one animation of the shared VFX skeleton
 * (BitmapCacher.vfxSkeleton); its id is the hashed animation name. An effect plays loopCount
 * times (-1 for ever) and then leaves the map and returns to the pool. The caller hears the
 * effect's animation events and its completion.
 */
public class VFX extends GameObject {
    /**
     * The ids are hashed when the class loads, using the same hashing that VFXData applies to a
     * plain effect name, so both paths reach the same animation.
     */
    public static final int SMALL_BLAST = PlatformService.hashStringKey("smallBlast");
    public static final int IN_AIR_EXPLOSION = PlatformService.hashStringKey("inAirExplosion");
    public static final int GROUND_EXPLOSION = PlatformService.hashStringKey("groundExplosion");
    public static final int LAUNCHER_EXPLOSION = PlatformService.hashStringKey("launcherExplosion");
    public static final int PLAYER_IN = PlatformService.hashStringKey("playerIn");
    public static final int PLAYER_OUT = PlatformService.hashStringKey("playerOut");
    public static final int POD_LAND = PlatformService.hashStringKey("podLand");
    public static final int SPAWN_EFFECT_X = PlatformService.hashStringKey("spawnEffectX");
    public static final int SPAWN_EFFECT_Y = PlatformService.hashStringKey("spawnEffectY");

    /**
     * The pool size caps how many of these effects exist at once; when none is free, createVFX
     * logs and returns null.
     */
    private static final int POOL_SIZE = 30;
    public static ObjectPool pool;

    private Entity caller;
    private Bone bone;
    private boolean moveWithBone;
    private boolean rotateWithBone;
    private boolean attachToCamera;
    private float cameraOffsetX, cameraOffsetY;
    public int loopCount;
    /**
     * Blocks _deallocateClass from running again while it is already in progress.
     */
    private boolean blockDeallocation;

    public VFX() {
        super(434);
    }

    /**
     * Runs once per loading; a second call keeps the pool built by the first.
     */
    public static void initVFXPool() {
        if (pool != null) {
            return;
        }
        // Failures are logged rather than thrown; if loadVfx fails, pool stays null and createVFX
        // returns null.
        try {
            BitmapCacher.loadVfx(false);
            pool = new ObjectPool();
            pool.createObjects(VFX.class, POOL_SIZE);
        } catch (Exception e) {
            Debug.print("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * Full form. Returns null when the pool is empty or not built. rotateWithBone adds the bone's
     * world rotation to the effect every frame; attachToCamera keeps the effect at the same place
     * on screen while the camera moves.
     */
    public static VFX createVFX(int animationId, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX,
                                float r, float g, float b, float a, Bone bone, Entity caller, boolean rotateWithBone, boolean attachToCamera) {
        if (pool == null) {
            initVFXPool();
        }
        // pool is checked again because initVFXPool may have failed and left it null.
        VFX vfx = pool == null ? null : (VFX) pool.getObject(VFX.class);
        if (vfx == null) {
            Debug.print("VFX Pool Empty");
            return null;
        }
        // initialize runs before addEntity, so the effect is already posed and bounded when the
        // map first sees it.
        vfx.initialize(animationId, x, y, moveWithBone, loopCount, rotation, scale, flipX, r, g, b, a, bone, caller, rotateWithBone, attachToCamera);
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }

    public static VFX createVFX(int animationId, float x, float y, int loopCount, Entity caller) {
        return createVFX(animationId, x, y, false, loopCount, 0, 1, false, 1, 1, 1, 1, null, caller, false, false);
    }

    public static VFX createVFX(int animationId, float x, float y, int loopCount, float scale, Entity caller) {
        return createVFX(animationId, x, y, false, loopCount, 0, scale, false, 1, 1, 1, 1, null, caller, false, false);
    }

    public static VFX createVFX(int animationId, float x, float y, boolean moveWithBone, int loopCount, Entity caller) {
        return createVFX(animationId, x, y, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, null, caller, false, false);
    }

    public static VFX createVFX(int animationId, Point position, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, Entity caller) {
        return createVFX(animationId, position.x, position.y, moveWithBone, loopCount, rotation, scale, flipX, 1, 1, 1, 1, null, caller, false, false);
    }

    /**
     * Starts at the bone, which then sets the position while moveWithBone holds.
     */
    public static VFX createVFX(int animationId, Bone bone, boolean moveWithBone, int loopCount, float scale, Entity caller) {
        // The start point is the bone's current world position, so bone must not be null.
        return createVFX(animationId, bone.getWorldX(), bone.getWorldY(), moveWithBone, loopCount, 0, scale, false, 1, 1, 1, 1, bone, caller, false, false);
    }

    private void initialize(int animationId, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX,
                            float r, float g, float b, float a, Bone bone, Entity caller, boolean rotateWithBone, boolean attachToCamera) {
        this.bone = bone;
        // A bone is needed to follow or to rotate, so both flags are cleared without one and
        // update and applyTransform never read a null bone.
        this.moveWithBone = moveWithBone && bone != null;
        this.rotateWithBone = rotateWithBone && bone != null;
        this.attachToCamera = attachToCamera;
        this.caller = caller;
        this.loopCount = loopCount;
        this.type = animationId;
        position.set(x, y);
        velocity.set(0, 0);
        this.rotation = rotation;
        setScale(scale);
        // The flip negates the X scale after it is set: scale 1.5 with flipX gives an X scale of
        // -1.5 and a Y scale of 1.5.
        if (flipX) {
            setScale(-getScaleX(), getScaleY());
        }
        // With a caller the effect is drawn one step above it; without one the draw order is left
        // unchanged.
        drawOrder = caller != null ? caller.drawOrder + 1 : drawOrder;
        // The offset is taken once, here. For example, an effect created at x 500 with the camera
        // at x 200 gets an offset of 300, so when the camera reaches 260, update places the effect
        // at 560.
        if (attachToCamera) {
            Point camera = PolygonMap.getInstance().cameraPosition;
            cameraOffsetX = x - camera.x;
            cameraOffsetY = y - camera.y;
        }

        // A pooled instance keeps its SkeletonAnimation between uses; only the first initialize
        // builds one.
        if (animation == null) {
            animation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
        }
        Skeleton skeleton = animation.spineSkeleton.skeleton;
        skeleton.getColor().set(r, g, b, a);
        // The root bone is posed before setAnimation and the first update, so the first frame
        // already has the right scale and rotation.
        applyTransform();
        animation.setAnimation(animationId, true, loopCount);
        animation.update();
        updateObjectBounds();
        setVolume();
        // Clears the removal flag left over from this instance's previous use.
        setRemove(false);
        // Effects outside the gameplay views are drawn with the GUI.
        int viewId = GameManager.currentView.viewId;
        isGUIEntity = viewId != 500 && viewId != 524;
    }

    public Entity getCaller() {
        return caller;
    }

    private void applyTransform() {
        Skeleton skeleton = animation.spineSkeleton.skeleton;
        Bone root = skeleton.getRootBone();
        root.setScale(getScaleX(), getScaleY());
        // With rotateWithBone, the bone's current world rotation is added each time: a base
        // rotation of 10 on a bone at 30 gives 40.
        root.setRotation(rotateWithBone ? rotation + bone.getWorldRotationX() : rotation);
    }

    @Override
    public void update() {
        // moveWithBone takes priority over attachToCamera. Velocity is then added on top of
        // whichever position was chosen, and it stays 0 unless something sets it after initialize.
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else if (attachToCamera) {
            Point camera = PolygonMap.getInstance().cameraPosition;
            position.x = camera.x + cameraOffsetX;
            position.y = camera.y + cameraOffsetY;
        }
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        // The transform is applied again every frame so that bone rotation and scale changes are
        // picked up before the animation advances.
        applyTransform();
        animation.update();
        updateObjectBounds();
    }

    /**
     * The last loop has played: the caller hears about it and the effect leaves the map.
     */
    @Override
    public void animationStateComplete(int animationId) {
        if (caller instanceof GameObject) {
            ((GameObject) caller).onVFXComplete(this, animationId);
        }
        // The caller hears of the completion before the removal flag is set.
        setRemove(true);
    }

    @Override
    public void animationEvent(int trackIndex, float value, String event) {
        if (caller instanceof GameObject) {
            ((GameObject) caller).onVFXEvent(this, trackIndex, value, event);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        SpineSkeleton.drawAtPoint(batch, animation.spineSkeleton.skeleton, cameraPosition);
    }

    @Override
    public void updateObjectBounds() {
        // abs keeps the bounds correct for flipped effects: width 100 at X scale -2 gives a half
        // width of 100, so left is x - 100 and right is x + 100.
        float halfWidth = animation.getWidth() * Math.abs(getScaleX()) / 2f;
        float halfHeight = animation.getHeight() * Math.abs(getScaleY()) / 2f;
        left = position.x - halfWidth;
        right = position.x + halfWidth;
        top = position.y - halfHeight;
        bottom = position.y + halfHeight;
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Together with areObjectBoundsInsideRect returning true and shouldAddGameObjectToCell
        // returning false, this keeps effects updating whatever the camera rect is.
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
        // Only velocity is cleared here; initialize resets everything else on the next use.
        velocity.set(0, 0);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onDestroy() {
        // References are dropped before the instance goes back to the pool, so an idle pooled
        // effect holds no caller or bone.
        caller = null;
        bone = null;
        if (pool != null) {
            pool.returnObject(this);
        }
    }

    @Override
    public void deallocate() {
        // Unlike onDestroy, this does not return the instance to the pool.
        caller = null;
        bone = null;
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        // The flag is set before the superclass cleanup, so any call back into this method during
        // it returns at once. It is cleared afterwards so that a later deallocation still runs.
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
