/*
 * Wraps a timeline particle effect as a game object that is placed at a point or a skeleton bone
 * and tinted, scaled and drawn above an optional caller entity. createVFX builds and initializes
 * an instance and can add it to the polygon map. Each update follows the bone, moves by the x
 * velocity, drifts against the SimpleObject displacement and pushes the position into the effect.
 * A finished emission can mark the effect for removal and is passed on to the caller's game
 * object. Destroyed effects go back to a shared static pool of 75, which initVFXPool must create
 * first.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class ParticleFX extends GameObject {

	// VFX Pool
	public static ObjectPool pool;
	public float boundsMultiplier = 1;
	public boolean isImpVFX = false;

	boolean blockDeallocation = false;

	public String animName;

	private Entity caller;
	private Bone bone;
	private boolean moveWithBone;
	private boolean removeOnEmissionComplete;
	private CollisionAABB particleEffectCollisionAABB;

	public ParticleFX() {
		super(354);
		initialize();
	}

	public static void _deallocateStatic() {
		if (pool != null) {
			// Walks every list in the pool, deallocating each non-null effect and clearing its
			// list before the pool itself is cleared.
			Object[] gameObjects = pool.objectLists.values();

			for (int i = 0; i < pool.objectLists.size(); i++) {
				ArrayList poolValues = (ArrayList) gameObjects[i];

				for (int j = 0; j < poolValues.size(); j++) {
					Object value = poolValues.get(j);
					if(value != null)
						((ParticleFX)value)._deallocateClass();
				}
				poolValues.clear();
			}
			pool.clear();
		}

		pool = null;
	}


	public static ParticleFX createVFX(String name, float x, float y, boolean moveWithBone, int type, float rotation, float scale, boolean useOldParticleRotation, float r, float g, float b, float a, Bone bone, Entity caller, boolean removeOnEmissionComplete, boolean attachToCamera, boolean addtoPolygonMap) {
		ParticleFX vfx = new ParticleFX();
		// An effect without a caller plays at full volume; one with a caller takes the caller's
		// volume.
		vfx.volume = (caller == null) ? 1 : caller.volume;
		vfx.initialize(name, x, y, moveWithBone, type, rotation, scale, useOldParticleRotation, r, g, b, a, bone, caller, removeOnEmissionComplete, attachToCamera);
		vfx.gameObject = null;

		if (addtoPolygonMap)
			PolygonMap.getInstance().addEntity(vfx);
		return vfx;
	}

	/**
	 * Deallocates the pool of VFX
	 */
	public static void deallocateVFXPool() {
		// Pooled effects are torn down through the shared helper on Bullet, and the static
		// reference is then dropped.
		Bullet.deallocatePool(pool, ParticleFX.class);
		pool = null;
	}

	/**
	 * Initializes the VFX pool.
	 */
	public static void initVFXPool() {
		try {
			pool = new ObjectPool();
			pool.createPool(ParticleFX.class, 75);
		} catch (Exception e) {
			Debug.print("Error creating VFX Pool");
			e.printStackTrace();
		}
	}

	/**
	 * removes the VFX;
	 */
	private void removeVFX() {
		setRemove(true);
	}

	//###################################################################################################
	//	METHOD OVERRIDING
	//###################################################################################################

	@Override
	public void _deallocateClass() {
		// The flag stops a second call while one is still running. Deallocating an effect also
		// deallocates its caller entity.
		if (blockDeallocation)
			return;
		blockDeallocation = true;

		if (caller != null)
			caller._deallocateClass();
		caller = null;
		bone = null;

		super._deallocateClass();
		blockDeallocation = false;
	}

	@Override
	public boolean areObjectBoundsInsideRect_forSound(Rect cameraRect) {
		// An effect counts as audible only when its position point lies inside the camera
		// rectangle, whatever its bounds.
		return cameraRect.contains(position);
	}

	@Override
	public void deallocate() {
		caller = null;
	}

	public void initialize() {}

	@Override
	public void onDestroy() {
		// Returns this instance to the shared pool, so pool must have been created by initVFXPool
		// before any effect is destroyed.
		pool.returnObject(this);
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
		// An effect with a caller is drawn only while that caller allows timeline effects.
		if (caller != null && !caller.showTimelineVFX)
			return;

		if (animation != null && animation.activeAnimation != null) {
			animation.activeAnimation.render(polygonSpriteBatch, cameraPoint);
		}
		if (particleEffectCollisionAABB != null) {
			particleEffectCollisionAABB.paint(polygonSpriteBatch, cameraPoint);
		}
	}

	@Override
	public void particleEffectComplete(ParticleEffect effectName) {
		super.particleEffectComplete(effectName);
		// When removal is flagged, the completed emission marks the effect for removal before the
		// caller's game object is told.
		if (removeOnEmissionComplete)
			removeVFX();

		if (caller != null && caller.gameObject != null) {
			caller.gameObject.particleEffectComplete(effectName);
		}
	}

	@Override
	public void resetGameObject() {
		velocity.set(0, 0);
	}

	// INITIATES THE IMAGE
	private void initialize(String name, float x, float y, boolean moveWithBone, int type, float rotation, float scale, boolean useOldParticleRotation, float r, float g, float b, float a, Bone bone, Entity caller, boolean removeOnEmissionComplete, boolean attachToCamera)
	{
		// A given bone overrides the x and y arguments for the starting position.
		if (bone != null) {
			this.position.x = bone.getWorldX();
			this.position.y = bone.getWorldY();

		} else {
			this.position.x = x;
			this.position.y = y;
		}

		velocity.set(0, 0);

		this.moveWithBone = moveWithBone;
		this.bone = bone;
		setScale(scale);
		this.rotation = rotation;
		this.caller = caller;

		// Draws just above the caller when one is given.
		if (caller != null)
			this.drawOrder = caller.drawOrder + 1.0F;

		animName = name;
		// ANIMATION ----------------------
		String Folder = "Images/GameObjects/particleEffects/" + name + "/";

		// If the effect assets fail to load, the error is only logged. Update later marks an
		// effect with no animation for removal.
		try {
			animation = new TimelineFXAnimation(Folder, name, this);

			animation.activeAnimation.start();
			// The effect writes its extent into this box, and updateObjectBounds reads it.
			particleEffectCollisionAABB = new CollisionAABB(null);
			animation.activeAnimation.setCollision(particleEffectCollisionAABB);

		} catch (RuntimeException ex) {
			try {
				String log = "ParticleFX Effect Missing: " + name + " From  " + caller;
				Debug.print(log, (short) 4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		tintColor.set(r, g, b, a);
		updateObjectBounds();

		setVolume();

		// Cleared explicitly so that a reused instance does not keep an earlier removal flag.
		this.setRemove(false);

		int currentGameManagerState = GameManager.currentView.viewId;
		// The effect counts as a GUI entity in every view except ids 500 and 524.
		isGUIEntity = currentGameManagerState != 500 && currentGameManagerState != 524;

	}

	@Override
	public void animationEvent(int trackIndex, float time, String event) {

	}

	@Override
	public void animationStateComplete(int id){

	}

	//###################################################################################################
	//	CLASS METHODS
	//###################################################################################################

	@Override
	public void delayedUpdate()
	{
		
	}
	
	@Override
	public boolean onCollision(GameObject obj) {
		return false;
	}

	public void setBone(Bone bone) {
		this.bone = bone;
	}

	/**
	 * Sets a angle of emit to an particle effect.
	 */
	public void setEmitterAngle(float angle) {
		if (animation != null && animation.activeAnimation != null) {
			animation.activeAnimation.setAngle(angle);
		}
	}

	/**
	 * Sets a rotation to an particle effect.
	 */
	public void setParticleRotation(float angle) {
		if (animation != null && animation.activeAnimation != null) {
			animation.activeAnimation.setRotation(angle);
		}
	}

	@Override
	public void setRemove(boolean remove) {
		super.setRemove(remove);
	}

	/**
	 * Marks the VFX to be removed once its emission completes.
	 */
	public void setRemoveOnEmissionComplete() {
		// Once set, the flag stays on for this instance; nothing here clears it again.
		removeOnEmissionComplete = true;
	}

	/**
	 * Sets the velocity to the particle effect game object.
	 */
	public void setVelocity(float vx, float vy) {
		velocity.x = vx;
		velocity.y = vy;
	}

	/**
	 * Pauses the particle emission.
	 */
	public void stopEmission() {
		if (animation != null && animation.activeAnimation != null) {
			animation.activeAnimation.pause();
		}
	}

	@Override
	public String toString()
	{
		final StringBuffer sb = new StringBuffer();
		// Produces text such as "[ParticleFX :: name: animName]" from the object name and the
		// effect name.
		sb.append("[").append(getClass().getSimpleName()).append(" :: ").append(name).append(": ").append(animName).append("]");
		return sb.toString();
	}

	@Override
	public void update() {
		// Following the bone needs a non-null bone, set here or through setBone.
		if (moveWithBone) {
			position.x = bone.getWorldX();
			position.y = bone.getWorldY();
		}

		// Only the x velocity moves the effect in this method.
		position.x += velocity.x * deltaTime;

		if (animation != null) {
			animation.activeAnimation.setPosition(position.x, position.y);
			animation.update();
		} else
			setRemove(true);

		if (SimpleObject.getInstance() != null) {
			position.x -= (SimpleObject.getInstance().displacement.x) * deltaTime;
			position.y -= (SimpleObject.getInstance().displacement.y) * deltaTime;

		}

	}

	@Override
	public void updateObjectBounds() {
		// Without a measured box the bounds are a square of 20 times boundsMultiplier, so a
		// multiplier of 1 gives position plus or minus 10.
		if (particleEffectCollisionAABB == null || particleEffectCollisionAABB.getWidth() <= 0) {
			this.left = this.position.x - boundsMultiplier * 10;
			this.right = this.position.x + boundsMultiplier * 10;
			this.top = this.position.y - boundsMultiplier * 10;
			this.bottom = this.position.y + boundsMultiplier * 10;

		} else {

			this.left = this.particleEffectCollisionAABB.getLeft();
			this.right = this.particleEffectCollisionAABB.getRight();
			this.top = this.particleEffectCollisionAABB.getTop();
			this.bottom = this.particleEffectCollisionAABB.getBottom();

			// A box wider or taller than 800 is replaced by an 800-unit span centred on the
			// position; a box 1000 wide becomes x minus 400 to x plus 400.
			if ((this.right - this.left) > 800) {
				this.left = this.position.x - 400;
				this.right = this.position.x + 400;
			}

			if ((this.bottom - this.top) > 800) {
				this.top = this.position.y - 400;
				this.bottom = this.position.y + 400;
			}

		}

	}

}
