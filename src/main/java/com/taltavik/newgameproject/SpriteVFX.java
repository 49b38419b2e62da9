/*
 * Pooled, short-lived sprite-sheet effects that play a frame animation at a point or on a Spine
 * bone and flag themselves for removal when the animation completes. initVFXPool must run first:
 * it creates a pool of 30 objects and fills static tables keyed by hashed, normalized image paths,
 * covering animation time, base scale, fixed rotation, position offset and path replacement.
 * loadSpriteFrame caches frames per path. Every createVFX overload ends in one of two methods that
 * take an object from the pool, resolve its path through the replacement table, configure it from
 * the tables and register it with PolygonMap. On completion the caller entity is notified, and
 * onDestroy hands the object back to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class SpriteVFX extends GameObject {
	/**
	 * Maps a hashed path key to the key to use instead. It is applied one lookup deep, both when
	 * frames are loaded and when an effect is created.
	 */
	public static DictionaryKeyValue<Integer, Integer> pathReplaceList;
	/**
	 * Frame arrays per resolved key. loadSpriteFrame fills it and initialize reads it.
	 */
	public static DictionaryKeyValue<Integer, SpriteFrame[]> spriteFramesLoaded;
	/**
	 * Per-key animation time, used only when a creator passes -1 as animationTime.
	 */
	public static DictionaryKeyValue<Integer, Integer> animTime;
	public static DictionaryKeyValue<Integer, Float> scaleTable;
	/**
	 * Only the presence of a key matters here. The stored value is never read.
	 */
	public static DictionaryKeyValue<Integer, Integer> regularRotation;
	/**
	 * The offset tables are created at class load, unlike the other tables, and deallocateVFXPool
	 * sets them to null.
	 */
	private static DictionaryKeyValue<Integer, Integer> offsetArrY = new DictionaryKeyValue<>();
	private static DictionaryKeyValue<Integer, Integer> offsetArrX = new DictionaryKeyValue<>();
	public static ObjectPool pool;
	/**
	 * Notified when the animation completes, and deallocated together with this effect in
	 * _deallocateClass.
	 */
	private Entity caller;
	/**
	 * When set, update resets the position from the bone every frame.
	 */
	private boolean moveWithBone;
	private Bone bone;
	private boolean flipX;
	private float offsetX;
	private float offsetY;
	private float offset;
	/**
	 * A copy of the loop count handed to the animation in initialize.
	 */
	public int loopCount;
	public boolean isImpVFX= false;


	public SpriteVFX() {
		super(433);
		initialize();
	}

	/**
	 * Tears down every pooled instance. It walks each list in the pool's objectLists, deallocates
	 * each non-null object, empties the list, then clears and drops the pool and empties the frame
	 * cache. The other lookup tables are left as they are, unlike in deallocateVFXPool.
	 */
	public static void _deallocateStatic() {
		if (pool != null) {
			Object[] arrObject = pool.objectLists.valuesToArray();
			for (int i = 0; i < pool.objectLists.size(); i++) {
				ArrayList<SpriteVFX> arr = (ArrayList) arrObject[i];
				for (int j = 0; j < arr.size(); j++) {
					if (arr.get(j) != null)
						arr.get(j)._deallocateClass();
				}
				arr.clear();
			}
			pool.clear();
			pool = null;
		}
		if (spriteFramesLoaded != null)
			spriteFramesLoaded.clear();
		pool = null;

	}

	/**
	 * Empties the lookup tables and nulls the frame cache, path replacement, animation time and
	 * offset tables, then hands the pool to Bullet.deallocatePool. scaleTable and regularRotation
	 * are only cleared, but initVFXPool rebuilds all of them once pool is null again.
	 */
	public static void deallocateVFXPool() {
		if (spriteFramesLoaded != null)
			spriteFramesLoaded.clear();
		spriteFramesLoaded = null;
		if (pathReplaceList != null)
			pathReplaceList.clear();
		pathReplaceList = null;
		if (spriteFramesLoaded != null)
			spriteFramesLoaded.clear();
		if (animTime != null)
			animTime.clear();
		animTime = null;
		if (scaleTable != null)
			scaleTable.clear();
		if (regularRotation != null)
			regularRotation.clear();
		if (offsetArrY != null)
			offsetArrY.clear();
		offsetArrY = null;
		if (offsetArrX != null)
			offsetArrX.clear();
		offsetArrX = null;
		Bullet.deallocatePool(pool, SpriteVFX.class);
		pool = null;
	}

	/**
	 * Any animationTime other than -1 is returned unchanged. For -1 it looks up animTime under the
	 * key. If that throws, for example when unboxing a missing entry, it retries with a key
	 * rebuilt from "Images/Sprites/" plus the key's string. If both fail it prints the first
	 * exception and returns -1. Example: the smallBlast1 key with -1 gives 700.
	 */
	private int getAnimationTime(int key, int defaultTime) {
		if (defaultTime == -1) {
			try {
				return animTime.get(key);
			} catch (Exception e) {
				try {
					return animTime.get(PlatformService.hashStringKey("Images/Sprites/" + PlatformService.getHashedString(key)));
				} catch (Exception e1) {
					e.printStackTrace();
				}
			}
		}
		return defaultTime;

	}

	/**
	 * Returns the registered X offset, or 0 when the table is gone or has no entry. Unlike
	 * getOffsetY, the bone's scale does not affect it.
	 */
	private float getOffsetX(int key) {
		if (offsetArrX != null) {
			if (offsetArrX.get(key) != null) {
				return offsetArrX.get(key);
			}
		}
		return 0;
	}

	/**
	 * Reads the bone field, so initialize must set this.bone before calling it. Example:
	 * fire_smoke2 stores -60; with a bone whose X scale is 0.5 the result is -30, and with no bone
	 * it stays -60.
	 */
	private float getOffsetY(int key) {
		if (offsetArrY != null) {
			if (offsetArrY.get(key) != null) {
				return ((int) offsetArrY.get(key)) * (bone != null ? bone.getScaleX() : 1);
			}
		}
		return 0;
	}

	/**
	 * The body runs only while pool is null, so repeated calls do nothing until deallocateVFXPool
	 * or _deallocateStatic drops the pool. Any exception while building is caught and reported.
	 */
	public static void initVFXPool() {
		try {
			if (pool == null) {
				pool = new ObjectPool();
				pool.createObjects(SpriteVFX.class, 30);
				spriteFramesLoaded = new DictionaryKeyValue<>();
				animTime = new DictionaryKeyValue<>();
				regularRotation = new DictionaryKeyValue<>();
				scaleTable = new DictionaryKeyValue<>();
				pathReplaceList = new DictionaryKeyValue<>();

				// Every key here is hashStringKey of the normalized path. initialize looks
				// resString up directly, so callers must pass this same hashed form.
				animTime.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast1")), 700);
				animTime.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast2")), 700);
				animTime.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast3")), 700);
				animTime.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast4")), 700);
				animTime.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/medium/medium1")), 850);
				animTime.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/medium/medium2")), 850);
				animTime.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/medium/medium3")), 850);
				animTime.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/big/big1")), 1000);
				animTime.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 1000);
				animTime.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), 1000);
				animTime.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), 1000);
				animTime.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/sideConfetti/1")), 1500);
				animTime.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/sideConfetti_big/1")), 1500);

				// OFFSET TABLE
				if (offsetArrX == null)
					offsetArrX = new DictionaryKeyValue<>();
				if (offsetArrY == null)
					offsetArrY = new DictionaryKeyValue<>();

				// deallocateVFXPool sets both offset tables to null. The null checks above
				// recreate them on a later init so these puts have a table to write into.
				offsetArrX.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), 0);
				offsetArrY.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), -60);

				offsetArrX.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), 0);
				offsetArrY.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), -60);
				// REGULAR ROTATION TABLE
				regularRotation.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 0);
				// Keys in this table keep the caller's rotation. Every other path gets a random
				// angle in initialize.
				regularRotation.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/big/big1")), 0);
				regularRotation.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/medium/medium1")), 0);
				regularRotation.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/medium/medium2")), 0);
				regularRotation.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/medium/medium3")), 0);

				regularRotation.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), 0);
				regularRotation.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), 0);

				regularRotation.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/sideConfetti/1")), 0);
				regularRotation.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/sideConfetti_big/1")), 0);

				// MASTER SCALE TABLE
				scaleTable.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast1")), 2.6f);
				// This base scale is multiplied by the caller's sc in initialize, and paths absent
				// from the table use 1. Example: smallBlast1 with sc 1.5 gives 2.6 × 1.5 = 3.9.
				scaleTable.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast2")), 2.6f);
				scaleTable.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast3")), 2.6f);
				scaleTable.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast4")), 2.6f);

				scaleTable.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/medium/medium1")), 1.1f);
				scaleTable.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/medium/medium2")), 1.1f);
				scaleTable.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/medium/medium3")), 1.1f);

				scaleTable.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/big/big1")), 1f);

				scaleTable.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 1f);

				scaleTable.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), 1f);
				scaleTable.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")), 1f);
				// PATH REPLACE TABLE
				pathReplaceList.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/big/big1")), PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/gaint/gaint1")));

				// Because replacement happens before every later lookup, big1 is loaded and drawn
				// with gaint1's frames, table entries and key. In the same way, fire_smoke1
				// becomes fire_smoke2 and picks up its -60 Y offset.
				pathReplaceList.put(PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke1")), PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke2")));
				// BLAST
				int smallBlast1 = PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast1"));
				int smallBlast2 = PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast2"));
				int smallBlast3 = PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast3"));
				int smallBlast4 = PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast4"));

				int medium1 = PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/medium/medium1"));
				PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/medium/medium2"));
				int medium3 = PlatformService.hashStringKey(Utility.normalizePath("Images/Sprites/medium/medium3"));

				try {
					// the replacements are applied whatever the check returns
					isLowMemoryDevice();
					System.out.println("isRamLessThan");
					// The third and fourth small blasts map onto the first two, and medium3 maps
					// onto medium1. Requests for them therefore reuse the frames cached under the
					// target keys.
					pathReplaceList.put(smallBlast3, smallBlast1);
					pathReplaceList.put(smallBlast4, smallBlast2);

					pathReplaceList.put(medium3, medium1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			Debug.print("Error creating VFX Pool");
			e.printStackTrace();
		}
	}
/**
 * True when PlatformService reports a scale of at most 2.0.
 */
private static boolean isLowMemoryDevice() {
		return PlatformService.isScaleAtMost(2.0f);
}
	/**
	 * Full form. It takes a pooled instance and returns null after a debug message when none is
	 * available. Otherwise it configures the instance, clears its gameObject link and adds it to
	 * PolygonMap. laterDrawOrder becomes the draw order directly, so the caller's draw order is
	 * not read here.
	 */
	public static SpriteVFX createVFX(int resString, float x, float y, boolean moveWithBone, int loopCount, float rotation, float sc, boolean flipX, float r, float g, float b, float a, Bone bone, Entity caller, int animationTime, float laterDrawOrder) {
		SpriteVFX sprite = (SpriteVFX) pool.getObject(SpriteVFX.class);
		if (sprite == null) {
			Debug.print("Sprite Pool Empty");
			return null;
		}
		sprite.initialize(resString, x, y, moveWithBone, loopCount, rotation, sc, flipX, r, g, b, a, bone, caller, animationTime, laterDrawOrder);
		sprite.gameObject = null;
		PolygonMap.getInstance().addEntity(sprite);
		return sprite;
	}

	/**
	 * Must run for a path before effects are created from it. The path is hashed and replaced
	 * first, so frames are stored under the same key initialize looks up. A key that is already
	 * loaded is skipped, nothing happens before initVFXPool, and an IOException is printed only
	 * outside release builds.
	 */
	public static void loadSpriteFrame(String pathIndex) {
		int index = PlatformService.hashStringKey(Utility.normalizePath(pathIndex));
		if (pathReplaceList != null) {
			if (pathReplaceList.get(index) != null) {
				index = pathReplaceList.get(index);
			}
		}

		if (spriteFramesLoaded != null && spriteFramesLoaded.get(index) == null) {
			try {
				spriteFramesLoaded.put(index, SpriteFrame.loadFrames(PlatformService.getHashedString(index)));
			} catch (IOException e) {
				if (!Game.isReleaseBuild)
					e.printStackTrace();
			}
		}

	}

	private void removeVFX() {
		setRemove(true);

	}

	/**
	 * Set for the duration of _deallocateClass, so any nested call to it on this object returns at
	 * once rather than repeating the teardown.
	 */
	boolean blockDeallocation = false;

	@Override
	public void _deallocateClass() {

		if (blockDeallocation)
			return;

		blockDeallocation = true;
		// The caller entity is deallocated along with the effect, not just unlinked.
		if (caller != null)
			caller._deallocateClass();
		caller = null;
		bone = null;
		if (animation != null) {
			animation.deallocate();
		}
		animation = null;
		animation = null;
		super._deallocateClass();

		blockDeallocation = false;
	}

	/**
	 * Returns this instance to the shared pool so createVFX can hand it out again. The next
	 * initialize resets its fields.
	 */
	@Override
	public void onDestroy() {
		pool.returnObject(this);
	}

	/**
	 * Allocates the tint color once per instance. Later uses only set its components, so reusing a
	 * pooled object creates no new Color.
	 */
	public void initialize() {
		tintColor = new Color(Color.WHITE);
	}

	@Override
	public void resetGameObject() {
		velocity.set(0, 0);
	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void animationEvent(int trackIndex, float loopCount, String event) {
	}

	/**
	 * Tells the caller which track finished before flagging removal.
	 */
	@Override
	public void animationStateComplete(int trackIndex) {
		if (caller != null) {
			caller.onSpriteVFXComplete(this, trackIndex);
		}
		removeVFX();
	}

	/**
	 * Only drops the caller reference. Unlike _deallocateClass, it does not deallocate the caller
	 * or the animation.
	 */
	@Override
	public void deallocate() {
		caller = null;
	}

	public void setVelocity(float dx, float dy) {
		velocity.x = dx;
		velocity.y = dy;
	}

	@Override
	public boolean onCollision(GameObject collider) {
		return false;
	}

	/**
	 * Effects are updated whatever the camera shows and are kept out of the spatial cells. Their
	 * bounds test always passes, while the sound test uses only the position point.
	 */
	@Override
	public boolean shouldUpdateObject(Rect cameraRect) {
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
	public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
		return rect.contains(position);
	}

	/**
	 * Draws the current frame centered on position, shifted by the camera. It pivots around the
	 * frame's center with the object's scale, which has a negative X when flipped, and with the
	 * rotation negated. Example: a 100×80 frame at position (300, 200) with camera (50, 0) is
	 * drawn from (200, 160).
	 */
	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
		Bitmap.drawFrameRotated(polygonSpriteBatch, animation.frames[animation.currentAnimation][animation.currentFrame],
				position.x - animation.getFrameWidth() / 2 - cameraPoint.x, position.y - animation.getFrameHeight() / 2 - cameraPoint.y,
				animation.getFrameWidth() / 2, animation.getFrameHeight() / 2, getScaleX(), getScaleY(), -rotation);

		// In debug mode, the frame image's path is drawn at the same corner.
		if (Debug.debugMode)
			Bitmap.drawText(polygonSpriteBatch, animation.frames[animation.currentAnimation][animation.currentFrame].image.path, position.x - animation.getFrameWidth() / 2 - cameraPoint.x,
					position.y - animation.getFrameHeight() / 2 - cameraPoint.y);

	}

	@Override
	public boolean shouldRemove() {

		return super.shouldRemove();
	}

	/**
	 * A fixed 20 by 20 box around position, regardless of frame size or scale.
	 */
	@Override
	public void updateObjectBounds() {
		left = position.x - 10;
		right = position.x + 10;
		top = position.y - 10;
		bottom = position.y + 10;
	}

	@Override
	public void update() {
		// deltaTime is forced to 1, so velocity and displacement are applied as whole per-update
		// steps.
		deltaTime = 1;
		// When following a bone, the position is overwritten from the bone every frame. Velocity
		// then adds only one step on top of that, not an accumulated drift. Both X and Y velocity
		// are applied here.
		if (moveWithBone) {
			position.x = bone.getWorldX();
			position.y = this.bone.getWorldY();
		}
		position.x += velocity.x * deltaTime;
		position.y += velocity.y * deltaTime;

		animation.update();
		// After the animation advances, the position shifts opposite to SimpleObject's
		// displacement when an instance exists. For a bone-following effect, the next update
		// overwrites this shift.
		if (SimpleObject.getInstance() != null) {
			position.x -= SimpleObject.getInstance().displacement.x * deltaTime;
			position.y -= SimpleObject.getInstance().displacement.y * deltaTime;
		}
	}

	/**
	 * Resolves res through pathReplaceList first. Every later lookup (offset, rotation, scale,
	 * frames, animation time) and the stored type use the replaced key.
	 */
	private void initialize(int res, float x, float y, boolean moveWithBone, int loopCount, float rotation, float sc, boolean flipX, float r, float g, float b, float a, Bone bone, Entity caller, int animationTime, float laterDrawOrder) {
		if (pathReplaceList.get(res) != null) {
			res = pathReplaceList.get(res);
		}
		// Stored before the offsets are read, because getOffsetY scales by the bone.
		this.bone = bone;
		// With a bone, x and y are ignored and the start point is the bone's world position plus
		// the key's offset.
		if (bone != null) {
			this.position.x = bone.getWorldX() + getOffsetX(res);
			this.position.y = bone.getWorldY() + getOffsetY(res);
		} else {
			this.position.x = x + getOffsetX(res);
			this.position.y = y + getOffsetY(res);
		}

		velocity.set(0, 0);
		this.moveWithBone = moveWithBone;
		this.type = res;
		// Keys in regularRotation keep the requested rotation. Any other key gets a random angle
		// from PlatformService.getRandom(360), and the argument is ignored.
		if (regularRotation.get(res) != null) {
			this.rotation = rotation;
		} else {
			this.rotation = PlatformService.getRandom(360);
		}

		float scale = scaleTable.get(res) != null ? scaleTable.get(res) : 1f;
		this.setScale(scale * sc);
		this.flipX = flipX;
		this.caller = caller;
		this.drawOrder = laterDrawOrder;

		// Example: smallBlast1 with sc 1 and flipX gives scale 2.6, then an X scale of -2.6, which
		// mirrors the frame in paint.
		if (flipX) {
			this.setScale(this.getScaleX() * -1, this.getScaleY());
		}
		// Frames come from the cache that loadSpriteFrame fills. A missing entry is reported under
		// its path string.
		SpriteFrame[] frames = spriteFramesLoaded.get(res);
		if (frames == null) {
			Debug.print("SPRITE NOT LOADED: " + PlatformService.getHashedString(res));
		}
		// A new FrameAnimation is built on every reuse, and _deallocateClass deallocates it.
		animation = new FrameAnimation(this);
		animation.addFrameSet(frames, getAnimationTime(res, animationTime));
		animation.setAnimation(0, true, loopCount);
		this.tintColor.set(r, g, b, a);
		updateObjectBounds();
		setVolume();
		this.setRemove(false);
		int viewId = GameManager.currentView.viewId;
		// Effects count as GUI entities in every view except views 500 and 524.
		this.isGUIEntity = viewId != 500 && viewId != 524;
		this.loopCount = loopCount;

		// With a bone, a companion additive effect is chosen by substring of the resolved path,
		// checked in this order. Example: big1 resolves to gaint1, so it gets GIANT_BLAST, while a
		// sideConfetti_big path contains "big" and gets BIG_BLAST. Without a bone, none is
		// created.
		String s = PlatformService.getHashedString(res);
		if (bone != null) {
			if (s.contains("smallBlast")) {
				AdditiveVFX.createAdditiveVFX(AdditiveVFX.SMALL_BLAST, 1, caller, moveWithBone, bone);
			} else if (s.contains("medium")) {
				AdditiveVFX.createAdditiveVFX(AdditiveVFX.MEDIUM_BLAST, 1, caller, moveWithBone, bone);
			} else if (s.contains("gaint")) {
				AdditiveVFX.createAdditiveVFX(AdditiveVFX.GIANT_BLAST, 1, caller, moveWithBone, bone);
			} else if (s.contains("big")) {
				AdditiveVFX.createAdditiveVFX(AdditiveVFX.BIG_BLAST, 1, caller, moveWithBone, bone);
			}
		}

	}

	/**
	 * Same as the full form but draws at the caller's draw order. Caller must therefore be
	 * non-null here and on every overload that reaches this one.
	 */
	public static SpriteVFX createVFX(int resString, float x, float y, boolean moveWithBone, int loopCount, float rotation, float sc, boolean flipX, float r, float g, float b, float a, Bone bone, Entity caller, int animationTime) {
		SpriteVFX sprite = (SpriteVFX) pool.getObject(SpriteVFX.class);
		if (sprite == null) {
			Debug.print("Sprite Pool Empty");
			return null;
		}
		sprite.initialize(resString, x, y, moveWithBone, loopCount, rotation, sc, flipX, r, g, b, a, bone, caller, animationTime, caller.drawOrder);
		sprite.gameObject = null;
		PolygonMap.getInstance().addEntity(sprite);
		return sprite;
	}

	/**
	 * Supplies no bone and animationTime -1, so the path's animTime entry decides the timing.
	 */
	public static SpriteVFX createVFX(int resString, float x, float y, boolean moveWithBone, int loopCount, float rotation, float sc, boolean flipX, float r, float g, float b, float a, Entity caller) {
		return createVFX(resString, x, y, moveWithBone, loopCount, rotation, sc, flipX, r, g, b, a, null, caller, -1);
	}

	public static SpriteVFX createVFX(int resString, float x, float y, int loopCount, Entity caller) {
		return createVFX(resString, x, y, false, loopCount, 0, 1, false, 1, 1, 1, 1, caller);
	}

	public static SpriteVFX createVFX(int resString, float x, float y, int loopCount, float scale, Entity caller) {
		return createVFX(resString, x, y, false, loopCount, 0, scale, false, 1, 1, 1, 1, caller);
	}

	public static SpriteVFX createVFX(int resString, Point pos, boolean moveWithBone, int loopCount, Entity caller) {
		return createVFX(resString, pos.x, pos.y, moveWithBone, loopCount, 0, 1f, false, 1, 1, 1, 1, caller);
	}

	public static SpriteVFX createVFX(int resString, Point pos, boolean moveWithBone, int loopCount, float rotation, float sc, Entity caller) {
		return createVFX(resString, pos.x, pos.y, moveWithBone, loopCount, rotation, sc, false, 1, 1, 1, 1, caller);
	}

	public static SpriteVFX createVFX(int resString, Point pos, boolean moveWithBone, int loopCount, float rotation, float sc, boolean flipX, Entity caller) {
		return createVFX(resString, pos.x, pos.y, moveWithBone, loopCount, rotation, sc, flipX, 1, 1, 1, 1, caller);
	}

	public static SpriteVFX createVFX(int resString, float x, float y, boolean moveWithBone, int loopCount, float rotation, float sc, boolean flipX, Entity caller) {
		return createVFX(resString, x, y, moveWithBone, loopCount, rotation, sc, flipX, 1, 1, 1, 1, caller);
	}

	public static SpriteVFX createVFX(int resString, float x, float y, boolean moveWithBone, int loopCount, Entity caller) {
		return createVFX(resString, x, y, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, caller);
	}

	public static SpriteVFX createVFX(int resString, float x, float y, boolean moveWithBone, int loopCount, float rotation, float sc, Entity caller) {
		return createVFX(resString, x, y, moveWithBone, loopCount, rotation, sc, false, 1, 1, 1, 1, caller);
	}

	/**
	 * Converts 0–255 channels to 0–1. For example, r = 128 gives about 0.502 and a = 255 gives 1.
	 */
	public static SpriteVFX createVFX(int resString, float x, float y, boolean moveWithBone, int loopCount, float rotation, float sc, int r, int g, int b, int a, Entity caller) {
		return createVFX(resString, x, y, moveWithBone, loopCount, rotation, sc, false, r / 255f, g / 255f, b / 255f, a / 255f, caller);
	}

	public static SpriteVFX createVFX(int resString, float x, float y, boolean moveWithBone, int loopCount, float rotation, float sc, Color c, Entity caller) {
		return createVFX(resString, x, y, moveWithBone, loopCount, rotation, sc, false, c.r, c.g, c.b, c.a, caller);
	}

	/**
	 * The bone overloads pass 0, 0 as the position because initialize takes the start point from
	 * the bone.
	 */
	public static SpriteVFX createVFX(int resString, Bone bone, boolean moveWithBone, int loopCount, Entity caller) {
		return createVFX(resString, 0, 0, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, bone, caller, -1);
	}

	public static SpriteVFX createVFX(int resString, Bone bone, boolean moveWithBone, int loopCount, boolean flipX, Entity caller) {
		return createVFX(resString, 0, 0, moveWithBone, loopCount, 0, 1, flipX, 1, 1, 1, 1, bone, caller, -1);
	}

	public static SpriteVFX createVFX(int resString, Bone bone, boolean moveWithBone, int loopCount, float sc, Entity caller) {
		return createVFX(resString, 0, 0, moveWithBone, loopCount, 0, sc, false, 1, 1, 1, 1, bone, caller, -1);
	}

	public static SpriteVFX createVFX(int resString, Bone bone, boolean moveWithBone, int loopCount, Entity caller, int animationTime) {
		return createVFX(resString, 0, 0, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, bone, caller, animationTime);
	}


}
