/*
 * Pooled missile with two launch modes chosen at spawn. A dropping missile starts in FLY, rotated
 * 90, and only falls under gravity at half movementSpeed. Otherwise it plays DROP, and
 * animationStateComplete chains IGNITE and then FLY; until FLY is current it falls with unscaled
 * velocity, and once FLY is current it moves only horizontally. On death it hides and may spawn an
 * in-air explosion, and onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class AircraftMissile extends Bullet {

	public static ConfigrationAttributes missileConfig;
	public static ObjectPool missilePool;
	public boolean isDropping;

	public static void _initStatic() {
		missileConfig = null;
		missilePool = null;
	}

	/**
	 * Deallocates every pooled missile and clears each list before deallocating the pool and
	 * nulling the statics.
	 */
	public static void _deallocateStatic() {
		if (missileConfig != null) missileConfig.release();
		missileConfig = null;
		if (missilePool != null) {
			Object[] lists = missilePool.objectLists.getAllValues();
			for (int i = 0; i < missilePool.objectLists.size(); i++) {
				ArrayList list = (ArrayList) lists[i];
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j) != null) {
						((AircraftMissile) list.get(j))._deallocateClass();
					}
				}
				list.clear();
			}
			missilePool.deallocate();
		}
		missilePool = null;
	}

	protected AircraftMissile() {
		super(0, 0);
	}

	public static AircraftMissile spawn(BulletData data,boolean isDropping) {
		AircraftMissile ms = (AircraftMissile) missilePool.getObject(AircraftMissile.class);
		// Returns null, after a message, when the pool has no free missile.
		if (ms == null) {
			showBulletPoolEmptyMsg("AircraftMissile");
			return null;
		}

		ms.launch(data,isDropping);

		PolygonMap.getInstance().entities.add(ms);
		PolygonMap.getInstance().gameObjectList.addElement(ms);

		return ms;
	}

	public boolean deallocating = false;

	@Override
	public void _deallocateClass() {
		// Prevents re-entrant deallocation.
		if (deallocating) return;
		deallocating = true;
		super._deallocateClass();
		deallocating = false;
	}

	@Override
	public void animationEvent(int trackIndex, float time, String eventName) {
	}

	@Override
	public void animationStateComplete(int state) {
		// DROP completing starts IGNITE, and IGNITE completing starts FLY, which updateBullet
		// treats as the horizontal phase.
		if (state == Constants.BulletState.DROP) {
			animation.setAnimation(Constants.BulletState.IGNITE, false, 1);
		}else if(state == Constants.BulletState.IGNITE){
			animation.setAnimation(Constants.BulletState.FLY, false, -1);
		}
	}

	public void launch(BulletData data, boolean isDropping) {
		super.initialize();
		readBulletData(data);

		// The owner is taken from the spawner recorded in the data.
		owner = data.spawner;
		this.isDropping = isDropping;

		animation.spineSkeleton.skeleton.setSlotsToSetupPose();
		if(isDropping) {
			animation.setAnimation(Constants.BulletState.FLY, false, -1);
			// Dropping missiles skip DROP and IGNITE and are drawn rotated 90.
			rotation = 90;
		}else{
			animation.setAnimation(Constants.BulletState.DROP, false, 1);
		}
		animation.spineSkeleton.skeleton.getRootBone().setScale(data.scaleX, data.scaleY);

		float hp = data.hp;
		// An hp of 0 in the data falls back to the config baseHP; for example hp 40 stays 40,
		// while hp 0 becomes baseHP.
		if (hp == 0) hp = missileConfig.baseHP;
		currentHP = hp;
		maxHP = hp;
		damage = missileConfig.damage;
		movementSpeed = missileConfig.moveSpeed;
		gravity = missileConfig.gravity;
		maxVelocityY = missileConfig.maxFallSpeed;

		// Setting some basic values alike a player bullet
		setRemove(false);
		// Clears the hide flag that onBulletDie set during the previous use of this pooled object.
		hide = false;
		damagedObject.clear();
		updateObjectBounds();
		collision.update();
		collision.setLayer("playerBullet");

		super.postInitialize(data);
	}

	@Override
	public void updateBullet() {
		if(isDropping){
			applyGravity();
			// Halves the speed factor; velocity.y 10, movementSpeed 4 and deltaTime 0.02 move it
			// 0.4.
			position.y += velocity.y * deltaTime * movementSpeed / 2;
			return;
		}
		if(animation.currentAnimation == Constants.BulletState.FLY) {
			position.x += velocity.x * movementSpeed * deltaTime;
		}else {
			applyGravity();
			// In DROP and IGNITE the fall ignores movementSpeed.
			position.y += velocity.y * deltaTime;
		}
	}

	@Override
	public void onBulletDie() {
		hide = true;
		// The explosion plays only when no impact VFX data is set, the impact has not played, and
		// the missile overlaps the object-remove rect.
		if (impactVFXData == null && !isImpactPlayed) {
			if (Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect)){
				VFX.createVFX(VFX.IN_AIR_EXPLOSION, impactVFXBone.getWorldX(), impactVFXBone.getWorldY(), false, 1, this);
			}
		}
	}

	@Override
	public void onDestroy() {
		missilePool.returnObject(this);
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

}
