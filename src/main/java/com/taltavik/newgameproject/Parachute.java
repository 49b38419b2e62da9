/*
 * A falling parachute object that runs shared physics, snaps itself to the ground surface below it
 * and removes itself when its deploy or collapse animation ends. Tuning values come from a CSV
 * config loaded once and shared by every instance; map attributes can override gravity and maximum
 * fall speed. Once it leaves the flying animation it drifts against the displacement of the
 * SimpleObject instance. alignToGround is static and works on any GameObject with a collision
 * shape.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class Parachute extends GameObject {
	public static Bitmap parachuteImage;
	public static ConfigrationAttributes configAttributes;
	public boolean isDeallocating = false;

	/**
	 * The parachute GameObject.
	 */

	public Parachute(EntityMapInfo mapInfo){
		super(111, mapInfo);
		// Config loading must come before applyConfigValues, which falls back to its defaults. The
		// parachute assets must be cached before initAnimation reads the cached skeleton.
		loadConstantsFromConfig();
		BitmapCacher.loadParachute();
		applyConfigValues(mapInfo.attributes);
		initAnimation();
	}

	private void applyConfigValues(DictionaryKeyValue attributes){
		// A map value that is not a number makes Float.parseFloat throw.
		this.gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : configAttributes.defaultGravity;
		this.maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : configAttributes.defaultMaxVelocityY;
	}

	/*
		Aligns a GameObject to the ground of the level
	 */
	public static void alignToGround(GameObject entity) {
		Point entityPos = entity.position;

		float x = entityPos.x;
		// The ground probe is taken at the bottom edge of the collision shape, half its height
		// below the centre.
		float y = entityPos.y + (entity.collision.getHeight() / 2);

		CollisionPoly collisionPoly = PolygonMap.getInstance().getPolygonAtMasked(x, y, CollisionPoly.MASK_SURFACE);

		if (collisionPoly != null) {
			// The returned array holds pairs of a surface y followed by its angle, which is why
			// the scan steps by 2.
			float[] coords = collisionPoly.getYIntersectionsWithAngles(x);

			float minDiff = Math.abs(entity.position.y - coords[0]);
			int minIndex = 0;

			// Picks the surface whose y is nearest the centre: with position.y 100 and pairs (80,
			// 10) and (130, 0), the differences are 20 and 30, so index 0 wins.
			for (int i = 2; i < coords.length; i += 2) {
				float diff = Math.abs(entity.position.y - coords[i]);
				if (diff < minDiff) {
					minDiff = diff;
					minIndex = i;
				}
			}

			float rotation = 0;

			float gradient = coords[minIndex + 1];

			// An angle of exactly 90 leaves the rotation at 0; otherwise the sign follows the
			// moving direction.
			if (gradient != 90)
				rotation = -entity.movingDirection * gradient;

			// Shifting by 360 toward the current rotation takes the shorter turn when the gap
			// exceeds 180 degrees before smoothing.
			if (Math.abs(entity.rotation - rotation) > 180) {
				// With a current rotation of 170 and a target of -170, the gap is 340, so the
				// target becomes 190. The lerp below then gives 178.
				rotation += (rotation > entity.rotation) ? -360 : 360;
			}

			entity.rotation = Utility.lerp(entity.rotation, rotation, 0.4f);
			// Rests the bottom of the shape on the surface: a surface at y 200 and a height of 50
			// put the centre at 175, rounded up.
			entity.position.y = (float) Math.ceil(coords[minIndex] - (entity.collision.getHeight() / 2));

			entity.isOnGround = true;
		} else
			entity.isOnGround = false;

	}

	public static void _deallocateStatic()
	{
		if(configAttributes != null)
			configAttributes.dispose();
		configAttributes = null;
	}
	
	public static void _initStatic()
	{
		configAttributes = null;
	}

	private void updateWithSimpleObject() {
		if (SimpleObject.getInstance() != null) {
			position.x -= SimpleObject.getInstance().displacement.x * deltaTime;
			position.y -= SimpleObject.getInstance().displacement.y * deltaTime;
		}
	}

	public void playDeployAnimation() {
		animation.setAnimation(Constants.PARACHUTE.STATE_DEPLOY, false, 1);
	}

	public void initAnimation() {
		animation = new SkeletonAnimation(this, BitmapCacher.parachuteSkeleton);
		animation.setAnimation(Constants.PARACHUTE.STATE_FLY, false, -1);

		if (Game.useAabbCollision)
			collision = new CollisionAABB(this);
		else
			collision = new CollisionSpine(animation.spineSkeleton.skeleton);
		animation.update();
		animation.update();
	}

	public final void playCollapseAnimation() {
		animation.setAnimation(Constants.PARACHUTE.STATE_COLLAPSE, false, 1);
	}

	@Override
	public void _deallocateClass() {
		if(isDeallocating) return;
		isDeallocating = true;
		super._deallocateClass();
		isDeallocating = false;
	}

	@Override
	public void animationEvent(int trackIndex, float time, String eventName) {

	}

	@Override
	public void animationStateComplete(int trackIndex) {
		if (trackIndex == Constants.PARACHUTE.STATE_DEPLOY || trackIndex == Constants.PARACHUTE.STATE_COLLAPSE) {
			this.setRemove(true);
		}
	}

	@Override
	public void deallocate()
	{
		// The bitmap is static, so disposing it here clears it for every parachute.
		if(parachuteImage != null)
			parachuteImage.dispose();
		parachuteImage = null;
	}

	public void loadConstantsFromConfig()
	{
		// Loads the CSV only while the shared field is null; _initStatic and _deallocateStatic
		// reset it so a later instance reloads.
		if(configAttributes != null) return;
		String configPath = "Configs/GameObjects/parachute.csv";
		configAttributes = new ConfigrationAttributes(configPath);

	}

	@Override
	public void paint(PolygonSpriteBatch polySpriteBatch, Point camera) {
		SpineSkeleton.drawAtPoint(polySpriteBatch, animation.spineSkeleton.skeleton, camera);
		// The tint is set after drawing, so it shows from the next draw.
		if (tintColor != null) {
			animation.spineSkeleton.skeleton.setColor(tintColor);
		}

		if (collision != null)
			collision.paint(polySpriteBatch, camera);
	}

	@Override
	public void update() {

		GameObjectUtils.applyPhysics(this);

		// Only a parachute without children snaps to the ground or updates its collision shape.
		if (childrenList == null || childrenList.size() == 0) {
			alignToGround(this);
		}

		// Collapse starts on any ground contact once the children list exists, even when it is
		// empty.
		if (childrenList != null && isOnGround) {
			playCollapseAnimation();
		}

		if (animation.currentAnimation != Constants.PARACHUTE.STATE_FLY) {
			updateWithSimpleObject();
		}

		animation.update();
		if (childrenList == null || childrenList.size() == 0) {

			collision.update();

		} 
	}


	@Override
	public void updateObjectBounds() {
		this.left = this.position.x - (animation.getWidth() * getScaleX() / 2);
		this.right = this.position.x + (animation.getWidth() * getScaleX() / 2);
		this.bottom = this.position.y + (animation.getHeight() * getScaleY() / 2);
		// Bounds reach four full heights above the centre but only half a height below: with
		// height 20 and scale 1, top is y minus 80 and bottom is y plus 10.
		this.top = this.position.y - (animation.getHeight() * getScaleY() * 4);
	}

	@Override
	public boolean onCollision(GameObject obj) {
		return false;
	}

	@Override
	public void resetGameObject() {

	}

	@Override
	public void delayedUpdate() {

	}
	
}
