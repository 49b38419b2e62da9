/*
 * Manages a bomb site whose spine animation drives its lifecycle. External event 616 arms it,
 * playing ARM for blinkLoop loops, then ARMED, then EXPLODE; when EXPLODE completes, the site
 * removes itself and notifies the gameplay view. Event 614 disarms it back to idle. Animation
 * events 60 and 70 start and then stop a DieExplosions sequence built over the skeleton's bones.
 * The armed flag, the CSV config and a shared entity are static, so every site shares them;
 * _initStatic and _deallocateStatic reset them.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class BombSite extends GameObject {
	/**
	 * Static, so one flag covers every bomb site; each new site resets it to false.
	 */
	public static boolean armed;
	/**
	 * Loaded lazily, once, from the CSV and then reused by every site until _deallocateStatic
	 * disposes it.
	 */
	public static ConfigrationAttributes config;
	public static Entity sharedEntity;
	public int blinkLoop;
	public DieExplosions explosions;
	/**
	 * Re-entry guard: a nested call made while deallocation is running returns immediately instead
	 * of disposing twice.
	 */
	public boolean deallocating = false;

	public BombSite(EntityMapInfo newInfo) {
		super(350, newInfo);
		BitmapCacher.loadBombSite();
		// Must run before loadMapAttributes and createExplosions, because both read config.
		loadConstantsFromConfig();
		loadMapAttributes(newInfo);

		animation = new SkeletonAnimation(this, BitmapCacher.bombSiteSkeleton);
		BombSite.armed = false;
		animation.playAnimation(Constants.BOMB.IDLE, false, -1);
		collision = new CollisionAABB(this);
		collision.setLayer("layerPowerUp");
		createExplosions(config);
	}

	private void loadMapAttributes(EntityMapInfo info) {
		// A map property wins over the config default for gravity and for maximum downward
		// velocity.
		gravity = (info.properties.containsKey("gravity")) ? Float.parseFloat((String) info.properties.get("gravity")) : config.defaultGravity;
		maxVelocityY = (info.properties.containsKey("maxDownwardVelocity")) ? Float.parseFloat((String) info.properties.get("maxDownwardVelocity")) : config.defaultMaxVelocityY;

		// Read from the map or the CSV and truncated to an int (3.7 becomes 3), then used as the
		// loop count of the ARM animation.
		blinkLoop = (int) getConfigFloat("blinkLoop");

		platform_canBeSkipped = true;
	}

	public static void _deallocateStatic() {
		if (BombSite.sharedEntity != null) {
			BombSite.sharedEntity._deallocateClass();
		}
		BombSite.sharedEntity = null;
		if (BombSite.config != null) {
			BombSite.config.dispose();
		}
		BombSite.config = null;
	}

	public static void _initStatic() {
		BombSite.config = null;
		BombSite.sharedEntity = null;
		BombSite.armed = false;
	}

	public static void loadConstantsFromConfig() {
		if (BombSite.config != null) {
			return;
		}
		// Runs only on the first construction after a reset; later sites return early above and
		// reuse this object.
		BombSite.config = new ConfigrationAttributes("Configs/GameObjects/BombSite.csv");
	}

	public final void arm() {
		BombSite.armed = true;
		BombSite.sharedEntity = null;
		// When ARM completes, animationStateComplete moves on to ARMED and then EXPLODE.
		animation.playAnimation(Constants.BOMB.ARM, false, blinkLoop);
	}

	public final void disarm() {
		BombSite.armed = false;
		animation.playAnimation(Constants.BOMB.DISARM, false, 1);
	}

	public final void explode() {
		animation.playAnimation(Constants.BOMB.EXPLODE, false, 1);
		BombSite.armed = false;
	}

	public final float getConfigFloat(String key) {
		// A map property overrides the CSV value; if neither has the key, parseFloat receives null
		// and throws.
		return Float.parseFloat((String) entityMapInfo.properties.getOrDefault(key, config.properties.get(key)));
	}

	public void createExplosions(ConfigrationAttributes config) {
		Array boneArray = animation.spine.skeleton.getBones();
		if (config == null) {
			return;
		}
		String[] names;
		if (config.explosionNames != null) {
			// Names come from a comma-separated config string, for example "a,b" gives two names;
			// each name is hashed below for DieExplosions.
			names = Utility.splitByRegex(config.explosionNames, ",");
		} else {
			names = new String[]{"smallBlast", "inAirExplosionBIG"};
		}
		int[] hashes = new int[names.length];

		for (int i = 0; i < hashes.length; i++) {
			hashes[i] = PlatformService.hashStringKey(names[i]);
		}
		int vfx = VFX.SMALL_BLAST;
		if (config.explosionVfxName != null) {
			vfx = PlatformService.hashStringKey(config.explosionVfxName);
		}
		// A config interval of 0 is treated as unset and becomes 0.2.
		float explosionInterval = config.explosionInterval == 0 ? 0.2f : config.explosionInterval;
		explosions = new DieExplosions(this, hashes, vfx, explosionInterval, boneArray);
	}

	@Override
	public void _deallocateClass() {
		 if(deallocating ) {
			 return;
		 }
		 deallocating = true;
		if (explosions != null) {
			explosions.dispose();
		}
		explosions = null;
		super._deallocateClass();
		deallocating = false;
	}

	@Override
	public void animationEvent(int event, float trackTime, String eventName) {
		// Event 60 begins the explosion sequence; event 70 stops it and clears its state.
		if (event == 60) {
			explosions.start();
		} else if (event == 70) {
			explosions.stop();
			explosions.clear();
		}
	}

	@Override
	public void animationStateComplete(int state) {
		// Chains the arm sequence: ARM → ARMED → EXPLODE → removal with notifications.
		if (state == Constants.BOMB.ARM) {
			animation.playAnimation(Constants.BOMB.ARMED, false, 1);
		}
		else if (state == Constants.BOMB.ARMED) {
			explode();
		}
		else if (state == Constants.BOMB.EXPLODE) {
			setRemove(true);
			// Event 617 tells the gameplay view this bomb has exploded.
			ViewGameplay.instance.onEntityEvent(617, this, null);
			ViewGameplay.getGameplay().onBombSiteDone();
		}else if(state == Constants.BOMB.DISARM){
			// After a disarm, IDLE plays with the same arguments as in the constructor.
			animation.playAnimation(Constants.BOMB.IDLE,false,-1);
		}
	}

	@Override
	public boolean onCollision(GameObject obj) {
		return false;
	}

	@Override
	public void onExternalEvent(int eventID, Entity eventBy) {
		// The parent handles the event first; IDs other than 614 and 616 get no extra handling
		// here.
		super.onExternalEvent(eventID, eventBy);
		switch (eventID) {
			case 614:
				disarm();
				break;
			case 616:
				arm();
				break;
		}
	}

	@Override
	public void deallocate() {

	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
		SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spine.skeleton, point);
		collision.draw(polygonSpriteBatch, point);
	}

	@Override
	public void update() {
		GameObjectUtils.updateBounds(this);
		GameObjectUtils.updatePosition(this);

		if (explosions != null) {
			explosions.update();
		}

		animation.update();
		collision.update();
	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void resetGameObject() {

	}
}
