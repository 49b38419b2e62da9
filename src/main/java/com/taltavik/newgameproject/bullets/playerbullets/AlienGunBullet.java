/*
 * Pooled bullet whose movement is left entirely to BulletUtils.updateMovement and which draws its
 * Spine skeleton each paint. Its animation, death and collision callbacks do nothing. onDestroy
 * returns it to alienGunPool, and the static config and pool are set up by _initStatic and torn
 * down by _deallocateStatic.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class AlienGunBullet extends Bullet  {
	public static ConfigrationAttributes alienGunConfig;
	public static ObjectPool alienGunPool;

	public static void _initStatic() {
		alienGunConfig = null;
		alienGunPool = null;
	}

	/**
	 * Releases the config, deallocates every pooled bullet, clears each list, then deallocates the
	 * pool.
	 */
	public static void _deallocateStatic() {
		if (alienGunConfig != null) alienGunConfig.release();
		alienGunConfig = null;
		if (alienGunPool != null) {
			Object[] lists = alienGunPool.objectLists.getAllValues();
			for (int i = 0; i < alienGunPool.objectLists.size(); i++) {
				ArrayList list = (ArrayList) lists[i];
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j) != null) {
						((AlienGunBullet) list.get(j))._deallocateClass();
					}
				}
				list.clear();
			}
			alienGunPool.deallocate();
		}
		alienGunPool = null;
	}

	protected AlienGunBullet() {
		super(0, 0);
	}

	public boolean deallocating = false;

	@Override
	public void _deallocateClass() {
		// Guard so a nested call during deallocation returns immediately.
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

	}

	@Override
	public void onBulletDie() {

	}

	@Override
	public void updateBullet() {
		// All motion, including any gravity or speed scaling, happens inside the shared helper.
		BulletUtils.updateMovement(this);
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
	public void onDestroy() {
		// Ends the bullet's use by handing it back to the shared pool for reuse.
		alienGunPool.returnObject(this);
	}
}
