/*
 * Pooled bullet that handles terrain itself, so checkForTerrain is empty and updateBullet probes
 * PolygonMap vertically, then horizontally. Landing plays landAnimation and then idleAnimation. An
 * animation event on track 1 saves and zeroes the velocity, and one on track 2 restores it as an
 * upward launch with at least movementSpeed sideways. Each wall hit reverses x and counts a
 * bounce; the sixth kills the bullet. Gravity is capped at maxVelocityY.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class BouncyBullet extends Bullet {
	public static ConfigrationAttributes bouncyConfig;
	public static ObjectPool bouncyPool;
	/**
	 * Holds velocity while a track 1 event freezes the bullet, until a track 2 event restores it.
	 */
	public Point savedVelocity;
	public int bounceCount;
	public int idleAnimation;
	public int landAnimation;

	public static void _initStatic() {
		bouncyConfig = null;
		bouncyPool = null;
	}

	public static void _deallocateStatic() {
		if (bouncyConfig != null) bouncyConfig.release();
		bouncyConfig = null;
		if (bouncyPool != null) {
			Object[] lists = bouncyPool.objectLists.getAllValues();
			for (int i = 0; i < bouncyPool.objectLists.size(); i++) {
				ArrayList list = (ArrayList) lists[i];
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j) != null) {
						((BouncyBullet) list.get(j))._deallocateClass();
					}
				}
				list.clear();
			}
			bouncyPool.deallocate();
		}
		bouncyPool = null;
	}

	protected BouncyBullet() {
		super(0, 0);
	}
	
	public boolean deallocating = false;

	@Override
	public void _deallocateClass() {
		if (deallocating) return;
		deallocating = true;
		// Releases the saved velocity point before the base teardown.
		if (savedVelocity != null) savedVelocity.release();
		savedVelocity = null;
		super._deallocateClass();
		deallocating = false;
	}

	@Override
	public void animationEvent(int trackIndex, float time, String eventName) {
		if(trackIndex == 1){
			savedVelocity.set(velocity);
			velocity.zero();
		}
		if(trackIndex == 2){
			velocity.set(savedVelocity);
			// Sideways speed is raised to at least movementSpeed in magnitude, with the direction
			// from Utility.signOrOne; a larger speed is kept.
			velocity.x = (Math.abs(velocity.x) < movementSpeed) ? Utility.signOrOne(velocity.x) * movementSpeed : velocity.x;
			// Launches upward; with maxVelocityY 600, a saved y of 200 gives -600 and a saved y of
			// 600 gives -600.
			velocity.y = (velocity.y < maxVelocityY) ? -maxVelocityY : -velocity.y;
		}
	}

	@Override
	public void animationStateComplete(int state) {
		if(state == landAnimation){
			animation.setAnimation(idleAnimation, false, -1);
		}
	}

	@Override
	public void applyGravity() {
		velocity.y += gravity * deltaTime;
		// Clamps the fall speed; with maxVelocityY 500, y 490 plus a 30 step is capped at 500.
		if(velocity.y > maxVelocityY) {
			velocity.y = maxVelocityY;
		}
	}

	@Override
	public void checkForTerrain() {

	}

	@Override
	public void updateBullet() {
		bounceVertical();
		bounceHorizontal();
	}

	public final void bounceVertical(){
		PolygonMap polyMap = PolygonMap.getInstance();

		// Negative y means rising, so the top edge is probed; otherwise the bottom edge is probed.
		int direction =  (velocity.y < 0) ? 1 : 0;
		float y = ((direction != 0) ? top : bottom) + velocity.y * deltaTime;

		CollisionPoly p = polyMap.getPolygonAt(position.x, y);

		if (p != null && !p.isPassThrough) {
			float yDiff = direction != 0 ? -1 : 1;
			// Snaps y to the polygon edge intersection nearest the probe, then offsets by half the
			// collision height so the bullet rests against it.
			y = Utility.closestValue(p.getIntersectionsAtX(p.hitX), y);
			position.y = y - yDiff * collision.getHeight() / 2;
			if (direction != 0) {
				// A ceiling hit replaces upward velocity with a tiny downward value, so gravity
				// takes over next frame.
				velocity.y = deltaTime * 2;
			} else {
				// A floor hit holds position and plays the land animation; animationStateComplete
				// then switches to idle.
				animation.setAnimation(landAnimation, false, 1);

			}
		}else{
			applyGravity();
			position.y += velocity.y * deltaTime;
		}
	}

	public final void bounceHorizontal(){
		PolygonMap polyMap = PolygonMap.getInstance();

		// Zero velocity counts as moving left.
		int direction =  (velocity.x * deltaTime > 0) ? 1 : -1;
		//Check for target polygon
		float xDiff = direction * collision.getWidth() / 2;
		float x = position.x + xDiff + velocity.x * deltaTime;
		CollisionPoly p = polyMap.getPolygonAt(x, position.y);

		if (p != null && !p.isPassThrough) {
			velocity.x = -velocity.x;
			bounceCount++;
			// The count is tested after incrementing, so the sixth wall hit kills the bullet.
			if(bounceCount > 5) {
				killBullet();
			}
		}else{
			position.x += velocity.x * deltaTime;
		}
	}

	@Override
	public void paintBullet(PolygonSpriteBatch polyBatch, Point cameraOffset) {
		SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraOffset);
	}

	@Override
	public void onCollisionFirstHit(GameObject gameObject) {

	}

	@Override
	public void onCollisionBullet(GameObject gameObject) {

	}

	@Override
	public void onBulletDie() {

	}

	@Override
	public void onDamageObject(float damage, GameObject collidedObject) {
		// The sound plays only for enemies that are not already dead.
		if (collidedObject.isEnemy && !(collidedObject.enemy.isDead) ) {
			SoundManager.playSoundAsync(229, volume, false);
		}
	}

	@Override
	public void onDestroy() {
		bouncyPool.returnObject(this);
	}
}
