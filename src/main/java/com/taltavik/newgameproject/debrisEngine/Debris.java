/*
 * Pooled falling debris sprite. generate takes a free instance from a shared pool of 100, loads
 * its image, copies spawn position, velocity, scale and rotation from a BulletData, and registers
 * it with the polygon map through addToList. Each update applies gravity and velocity, then snaps
 * the sprite onto the polygon beneath it. Once grounded it stops and runs a removal timer, and
 * onDestroy returns it to the pool. initDebrisPool must run before generate, and must run again
 * after _deallocateStatic.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;

public class Debris extends GameObject {
	public static ObjectPool pool;
	private Bitmap image;
	/**
	 * The 2.0 duration set in the constructor is replaced by 5.0 in every initialize, and the
	 * timer only advances on frames spent on the ground.
	 */
	private Timer removeTimer;
	// The polygon the debris landed on last, tried first by the next ground look-up.
	private CollisionPoly belowCollisionPoly;

	/**
	 * Deallocates every non-null pooled instance and clears each list, then clears the pool and
	 * drops it.
	 */
	public static void _deallocateStatic() {
		ObjectPool objectPool = pool;
		if (objectPool != null) {
			Object[] lists = objectPool.objectLists.valuesToArray();
			for (int i = 0; i < pool.objectLists.size(); i++) {
				ArrayList arrayList = (ArrayList) lists[i];
				for (int i2 = 0; i2 < arrayList.size(); i2++) {
					if (arrayList.get(i2) != null) {
						((Debris) arrayList.get(i2))._deallocateClass();
					}
				}
				arrayList.clear();
			}
			pool.clear();
		}
		pool = null;
	}

	public static void _initStatic() {
		pool = null;
	}

	/**
	 * Logs and returns null when no instance is free, so callers must check the result. The
	 * BulletData is fully copied during initialize, so the caller can reuse it straight away.
	 */
	public static Debris generate(String str, BulletData bulletData) {
		Debris debris = (Debris) pool.getNewObject(Debris.class);
		if (debris == null) {
			Debug.print("Debris Pool Empty", (short) 2);
		} else {
			debris.initialize(str, bulletData);
			EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), debris, debris.name, null);
		}
		return debris;
	}

	public static void initDebrisPool() {
		if (pool == null) {
			try {
				ObjectPool objectPool = new ObjectPool();
				pool = objectPool;
				objectPool.createObjects(Debris.class, 100);
			} catch (Exception e) {
				Debug.printError("Error creating Debris Pool");
				e.printStackTrace();
			}
		}
	}

	private void readDebrisData(BulletData bulletData) {
		this.maxVelocityY = 10.0f;
		this.gravity = 0.2f;
		this.position.setValue(bulletData.spawnX, bulletData.spawnY);
		this.velocity.setValue(bulletData.directionX, bulletData.directionY);
		setScale(bulletData.scaleX, bulletData.scaleY);
		this.rotation = bulletData.reverseRotation;
	}

	@Override
	public void animationEvent(int i, float f, String str) {
	}

	@Override
	public void animationStateComplete(int i) {
	}

	@Override
	public void delayedUpdate() {
	}

	public void initialize() {
	}

	@Override
	public boolean onCollision(GameObject gameObject) {
		return false;
	}

	@Override
	public void onDestroy() {
		pool.returnObject(this);
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
		Bitmap bitmap = this.image;
		Point point2 = this.position;
		Bitmap.drawBitmapCenteredAt(polygonSpriteBatch, bitmap, point2.x, point2.y, this.rotation, getScaleX(), getScaleY(), point);
	}

	@Override
	public void resetGameObject() {
	}

	/**
	 * Probes half the image height below the centre, trying the last polygon landed on first. The
	 * centre is then set half a height above the polygon edge nearest the probe and rounded up.
	 * For example, y 100 and height 20 give a probe at 110; edges at 108 and 250 pick 108, so y
	 * becomes ceil(108 - 10) = 98.
	 */
	public void setOnGround() {
		Point point = this.position;
		float f = point.x;
		Bitmap bitmap = this.image;
		float height = point.y + (bitmap.getHeight() / 2);
		CollisionPoly polygonAtWithPrevious = PolygonMap.getInstance().getPolygonAtWithPrevious(f, height, this.belowCollisionPoly);
		// belowCollisionPoly keeps its old value, which is still tried first on the next probe.
		if (polygonAtWithPrevious == null) {
			this.isOnGround = false;
			return;
		}
		this.position.y = (float) Math.ceil(Utility.closestValue(polygonAtWithPrevious.getYIntersections(f), height) - (this.image.getHeight() / 2));
		this.isOnGround = true;
		this.belowCollisionPoly = polygonAtWithPrevious;
	}

	@Override
	public void update() {
		GameObjectUtils.applyGravity(this);
		GameObjectUtils.applyVelocity(this);
		setOnGround();
		if (this.isOnGround) {
			// Velocity is zeroed on every grounded frame, so a landed piece never slides.
			this.velocity.reset();
			if (this.removeTimer.advance(this.deltaTime)) {
				this.removeTimer.stop();
				setRemove(true);
			}
		}
	}

	private void initialize(String str, BulletData bulletData) {
		// Packing is turned off only for this load and reset straight after.
		Bitmap.setPacking(Bitmap.Packing.NONE);
		this.image = new Bitmap(str);
		Bitmap.resetPacking();
		this.removeTimer.setDuration(5.0f);
		this.removeTimer.startSafely();
		this.isOnGround = false;
		// Clears a removal flag left over from the pooled object's previous use.
		setRemove(false);
		readDebrisData(bulletData);
	}

	public Debris() {
		super(555);
		this.name = getClass().getSimpleName() + getUID();
		this.removeTimer = new Timer(2.0f);
	}
}
