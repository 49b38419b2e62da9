/*
 * Base class for pooled debris such as shell casings, skeleton pieces and blood decals. It drops
 * each piece under gravity, bounces it off collision polygons, and tilts it to a resting angle
 * before it sleeps. All subclasses share one static ObjectPool, which initPool() builds once. Each
 * subclass's initialize() is called when the particle is taken from the pool, and onDestroy()
 * resets it and returns it. A particle moves through three states in update(): falling and
 * bouncing, then rotating to rest (startResting), then sleeping. While sleeping it only slides
 * with the surface it sits on and checks whether it should be removed.
 */
package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public abstract class PermanenceParticle extends GameObject {

    public final static int THRESHOLD_REST_VELOCITY_Y = 2;

    public static int MAX_SPINE_PARTICLE_POOL_SIZE = 50;
    public static int MAX_SHELL_POOL_SIZE = 15;
    public static int MAX_BLOOD_SPLATTER_POOL_SIZE = 15;

    public static ObjectPool pool;
    public float angularVel;
    public float restitution;
    public float friction;
    public boolean startResting;
    public boolean isSleeping;
    public boolean isRegionRotated;
    public float offsetZ;
    public Bitmap bitmap;
    public float restAngleStart;
    public float restAngleEnd;
    public float restSpeed;
    private float surfaceVelocity;

    public PermanenceParticle() {
        super(355);
        // Each particle owns its own Bitmap and Sprite. Subclasses copy or set texture regions
        // into this object instead of sharing the caller's.
        bitmap = new Bitmap();
        bitmap.path = "created_by_PermanenceParticle.java";
        bitmap.sprite = new Sprite();
    }

    /**
     * Calling this more than once is harmless, because the pool is built only while it is null.
     * Each pool gets one slot more than its MAX constant. The subclasses recycle their oldest live
     * particle once the available count drops to 1 or below.
     */
    public static void initPool() {
        if (pool != null) {
            return;
        }
        try {
            pool = new ObjectPool();
            pool.createPool(SpinePermanenceParticle.class, MAX_SPINE_PARTICLE_POOL_SIZE + 1);
            pool.createPool(PlayerBulletShell.class, MAX_SHELL_POOL_SIZE + 1);
            pool.createPool(BloodSplatter.class, MAX_BLOOD_SPLATTER_POOL_SIZE + 1);
        } catch (Exception e) {
            Debug.log("Error creating bulletPool for PermanenceParticle");
            e.printStackTrace();
        }
    }

    public void initialize() {
    }

    public void checkForRemove() {
    }

    @Override
    public void delayedUpdate() {

    }

    private void move() {

        // Only x moves here, by the particle's own speed plus the speed of the surface it sits on,
        // scaled by deltaTime. So a sleeping particle keeps drifting with a moving surface.
        position.x += (velocity.x + surfaceVelocity) * deltaTime;
    }

    @Override
    public void onDestroy() {
        // The particle is reset before it is recycled, so whatever the pool hands out next already
        // has no parent, texture or velocity.
        reset();
        pool.recycle(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        Bitmap.drawBitmapRotated(polygonSpriteBatch, bitmap, position.x - cameraPos.x - bitmap.getWidth() / 2, position.y - cameraPos.y - bitmap.getHeight() / 2 + offsetZ, bitmap.getWidth() / 2, bitmap.getHeight() / 2, rotation, getScaleX(), getScaleY());
    }

    @Override
    public void reset() {
        breakFromParent();
        setRemove(false);
        setScale(1);

        // This drops the texture reference without disposing it. The texture belongs to whatever
        // supplied the region. The rest flags are not cleared here; initialize() clears them.
        bitmap.texture = null;
        position.set(0, 0);
        velocity.y = 0;
        velocity.x = 0;
        gravity = 0f;
        maxVelocityY = 0f;
        drawOrder = 0;
        angularVel = 0f;
        surfaceVelocity = 0f;
    }

    @Override
    public void update() {

        if (isSleeping) {
            move();
            checkForRemove();
            return;
        }

        if (startResting) {

            move();

            // restSpeed grows by 0.1 each frame, so the lerp fraction rises and the rotation
            // closes on restAngleEnd. Once it is within 20 degrees it snaps there and the particle
            // sleeps.
            rotation = Utility.lerpAngle(restAngleStart, restAngleEnd, restSpeed);
            restSpeed += .1f;
            float absRot = Math.abs(rotation - restAngleEnd);
            if (absRot < 20) {
                rotation = restAngleEnd;
                isSleeping = true;
            }
            return;
        }

        GameObjectUtils.applyGravity(gameObject);
        CollisionPoly polygon = GameObjectUtils.checkGroundCollision(gameObject, CollisionPoly.MASK_PARTICLE_COLLISION);

        // The particle is detached every frame and reattached below only if the ground polygon has
        // a parent entity, so it rides along with moving platforms.
        breakFromParent();
        if (polygon != null) {
            surfaceVelocity = polygon.surfaceVelocityX;

            // ride along with the platform the polygon belongs to
            Entity parent = polygon.parentEntity;
            if (parent != null) {
                parent.addChild(this);
            }
        }

        rotation += angularVel * deltaTime;

        move();
        // position.z eases 10% of the way toward the particle's random offsetZ each frame.
        position.z = Utility.interpolate(position.z, offsetZ, 0.1f);
        if (!isOnGround) {
            return;
        }

        // Each landing flips vertical speed and scales it by restitution. Example with restitution
        // 0.6: landing at 10 gives -6 and it bounces; landing at 5 gives -3 and it bounces;
        // landing at 3 gives -1.8, which is within the threshold of 2, so it starts resting.
        velocity.y = -restitution * velocity.y;
        if (Math.abs(velocity.y) > THRESHOLD_REST_VELOCITY_Y) {
            isOnGround = false;
            // Friction removes that fraction of horizontal speed on each bounce. A value of 0.5
            // halves it, and 1 stops it.
            velocity.x -= friction * velocity.x;

            rotation = Utility.atan2Degrees(velocity.y, velocity.x) + angularVel * deltaTime;
        } else {
            startResting = true;
            velocity.x = 0;

            restAngleStart = Utility.normalizeAngle360(rotation);
            // The settling speed starts proportional to spin, so with angularVel 0 the first
            // frames barely move toward restAngleEnd.
            restSpeed = 0.01f * angularVel;

            // Unrotated images settle flat at 0 or 180 degrees, whichever half-circle they are in.
            // Atlas-rotated regions settle at 90 or 270 instead.
            if (!isRegionRotated) {
                if (restAngleStart < 90 || restAngleStart > 270) {
                    restAngleEnd = 0;
                } else {
                    restAngleEnd = 180;
                }
            } else {
                if (restAngleStart > 0 && restAngleStart < 180) {
                    restAngleEnd = 90;
                } else {
                    restAngleEnd = 270;
                }
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        // The bounds use the unscaled bitmap size, ignoring the scale set in initialize().
        left = position.x - bitmap.getWidth() / 2;
        right = position.x + bitmap.getWidth() / 2;
        top = position.y - bitmap.getHeight() / 2;
        bottom = position.y + bitmap.getHeight() / 2;
    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String s) {

    }

    public void initialize(Bitmap bitmap, float rotation, float scaleX, float scaleY, float positionX, float positionY, float velX, float velY, float angularVel, float restitution, float friction, float drawOrder) {
        this.bitmap = bitmap;
        position.set(positionX, positionY, 0);
        this.velocity.y = velY;
        this.velocity.x = velX;
        // Gravity and the fall-speed cap are set after the values are copied, so subclasses that
        // want different physics must change them after this call. isRegionRotated is not set
        // here; the caller sets it.
        this.gravity = 1f;
        this.maxVelocityY = 20;
        this.rotation = rotation;
        setScale(scaleX, scaleY);
        this.drawOrder = drawOrder;
        this.angularVel = angularVel;
        this.restitution = restitution;
        this.friction = friction;
        this.startResting = false;
        this.isSleeping = false;
        // The random offsetZ, between -20 and 20, shifts the drawn y position so particles landing
        // at the same height spread out visually.
        this.offsetZ = PlatformService.randomFloatBetween(-20, 20);
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
