/*
 * Flies a pod skeleton toward a point near its target, lands it with a camera shake, releases the
 * player through animation events, and then plays a take-off animation. Nothing moves or draws
 * until launched is set. Each frame, update steers the pod and snapToGround ends the flight.
 * Completion of the landing animation starts the timer, and when the timer expires the take-off
 * animation plays; its completion clears launched. The player, target, timer and launch state are
 * all assigned from outside, since the constructor sets none of them.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.SpineSkeleton;

public class DropPod extends GameObject {

    public Player player;
    public Point target;
    public boolean disposed;

    public int explosionOffsetX;
    public int explosionOffsetY;
    public ExplosionFrame explosion;
    public boolean landed;
    public VFX landingVfx;
    public boolean launched;
    public Timer timer;

    protected DropPod() {
        super(0);
    }

    /**
     * Takes an 2 coordinates and returns the X component of the normalised vector pointing towards them
     */
    public final float unitDirectionX(int x, int y) {
        // Divides the offset by its length. Example: a pod at (0, 0) and a point at (3, 4) give
        // length 5, so X is 0.6 and Y is 0.8.
        return (float) ((x - position.x) / Math.sqrt((x - position.x) * (x - position.x) + (y - position.y) * (y - position.y)));
    }

    /**
     * Takes an 2 coordinates and returns the Y component of the normalised vector pointing towards them
     */
    public final float unitDirectionY(int x, int y) {
        return (float) ((y - position.y) / Math.sqrt((x - position.x) * (x - position.x) + (y - position.y) * (y - position.y)));
    }

    /**
     * Returns true only on the frame the pod lands; it returns false once grounded, or while the
     * pod is still more than 20 units from the aim point.
     */
    public final boolean snapToGround() {

        if (isOnGround) return false;
        Point lowerTarget = new Point(target.x, target.y - player.dropPodOffset);
        if (Utility.pointDistance(position, lowerTarget) <= 20f) {
            isOnGround = true;
            position.x = lowerTarget.x;
            // The pod aims at target.y minus dropPodOffset but is placed at target.y itself.
            // Example: target (500, 300) with offset 40 is approached toward (500, 260), and
            // within 20 units of it the pod snaps to (500, 300).
            position.y = lowerTarget.y + this.player.dropPodOffset;
            return true;
        }
        return false;
    }

    @Override
    public void _deallocateClass() {
        // Blocks re-entry while the owned player, target, timer, landing VFX, explosion and the
        // superclass are torn down; the flag is reset afterwards.
        if (disposed) {
            return;
        }
        disposed = true;

        if (player != null)
            player._deallocateClass();
        player = null;

        if (target != null)
            target.deallocate();
        target = null;

        if (timer != null)
            timer.unlock();
        timer = null;

        if (landingVfx != null)
            landingVfx._deallocateClass();
        landingVfx = null;

        if (explosion != null)
            explosion._deallocateClass();
        explosion = null;

        super._deallocateClass();

        disposed = false;
    }

    @Override
    public void animationEvent(int eventIndex, float durationFrameTime, String event) {

        // Event 1 places the player at the target; event 2 puts the pod two draw layers behind the
        // player and the landing VFX one further behind, and marks the player as out of the pod.
        if (eventIndex == 1) {
            player.spawnAtPosition(target.x, target.y);
        }
        if (eventIndex == 2) {
            this.drawOrder = this.player.drawOrder - 2;
            if (landingVfx != null)
                landingVfx.drawOrder = this.drawOrder - 1;
            this.player.inDropPod = false;
        }
        if(eventIndex == 36){ // Explosion
            explosion.explode(this.position,explosionOffsetX, explosionOffsetY, "playerExplosion", damage, null , 1.2f);
            // The landing effect is anchored at the bottom of the collision shape and drawn one
            // layer behind the pod.
            landingVfx = VFX.createVFX(VFX.POD_LAND, position.x, collision.getBottom(), 1, this);
            if (landingVfx != null)
                landingVfx.drawOrder = this.drawOrder - 1;
        }
    }

    @Override
    public void animationStateComplete(int animationIndex) {
        // Landing completion starts the wait before take-off; take-off completion clears launched,
        // which halts update and paint.
        if (animationIndex == Constants.DROP_POD.landing) {
            timer.startSafely();
        } else if (animationIndex == Constants.DROP_POD.takeOff) {
            landingVfx = null;
            launched = false;
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        // Reports the pod as inside any rectangle it is tested against.
        return true;
    }

    @Override
    public void deallocate() {
        // Releases only the animation and collision; the player and landing VFX references are
        // dropped without tearing those objects down, unlike in _deallocateClass.
        if (animation != null)
            animation.deallocate();
        animation = null;
        if (collision != null)
            collision.deallocate();
        landingVfx = null;
        this.player = null;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onAwake() {
    }

    @Override
    public boolean onCollision(GameObject hitter) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        // Bounds are drawn before the launched check, so they appear even while the pod is idle.
        drawBounds(spriteBatch, cameraPosition);

        if(!launched) return;

        SpineSkeleton.drawAtPoint(spriteBatch, animation.spineSkeleton.skeleton, cameraPosition);

        collision.paint(spriteBatch, cameraPosition);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void update() {

        if(!launched) return;

        if (!isOnGround) {
            // Direction is recomputed every frame toward the offset aim point; the step length is
            // movementSpeed times deltaTime.
            velocity.x = unitDirectionX((int) target.x, (int) (target.y - player.dropPodOffset));
            velocity.y = unitDirectionY((int) target.x, (int) (target.y - player.dropPodOffset));
            position.x += movementSpeed * velocity.x * deltaTime;
            position.y += movementSpeed * velocity.y * deltaTime;
        }

        // Called after moving, so the pod snaps on the same frame it comes within range.
        snapToGround();

        // The landed flag makes the shake and the landing animation happen once; the animation is
        // not restarted if it is already current.
        if(isOnGround && !landed) {
            CameraController.shake(300,25,20);
            landed = true;

            if(animation.currentAnimation != Constants.DROP_POD.landing)
                animation.setAnimation(Constants.DROP_POD.landing,false, 1);
        }

        // The timer is started only by landing completion; when it elapses it is stopped and
        // take-off plays once.
        if (timer.advance(deltaTime)) {
            timer.stop();
            animation.setAnimation(Constants.DROP_POD.takeOff,false, 1);

        }

        animation.update();
        collision.update();

    }
}
