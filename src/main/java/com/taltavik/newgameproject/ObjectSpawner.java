/*
 * Reads a map-placed spawn area, its attribute flags and a comma list of object types, then on
 * each timer tick picks a random type and works out a spawn point for it. The constructor must set
 * the bounds first, because loadAttributes derives the area size from them; loadAttributes builds
 * the timer from the parsed interval; parseObjectTypes fills objectTypeIds before the timer
 * starts. Each update first checks whether a counted spawner is used up and should detach itself,
 * then advances the timer while active. A global spawner picks its point along the camera's top
 * edge, and a bounded one picks it inside its own rectangle.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class ObjectSpawner extends GameObject {
	public Timer spawnTimer;
	public int spawnInterval = 2;
	public int spawnAreaWidth;
	public int spawnAreaHeight;
	public boolean hasCount;
	public int spawnsRemaining;
	public int initialSpawnCount;
	public int[] objectTypeIds;
	public boolean spawnInBounds;
	public boolean spawnSingleObject;
	public Entity singleSpawnedEntity;
	public boolean isGlobal;
	public boolean isActive = true;
	public Rect cameraBounds = new Rect();

	public static ConfigrationAttributes configAttributes;
	public boolean isDeallocating = false;
	public int facingDirection = 1;

	/**
	 * The object spawner GameObject.
	 */

	public ObjectSpawner(EntityMapInfo mapInfo){
		super(345, mapInfo);
		setBoundsFromInfo(mapInfo);
		loadAttributes(mapInfo.attributes);
		parseObjectTypes((String) mapInfo.attributes.get("objects"));
		spawnTimer.startSafely();
	}

	/**
	 * Bounds come from the map bounds offset by position; a negative scale[0] or scale[1] flips
	 * the object, so bounds[2] and bounds[0] swap to keep left on the left.
	 */
	private void setBoundsFromInfo(EntityMapInfo mapInfoObject) {
		// A negative scale on either axis counts as a flip. With position.x 100 and bounds[0] -50,
		// bounds[2] 50, a flipped object gets left 150 and right 50.
		if(mapInfoObject.scale[0] < 0 || mapInfoObject.scale[1] < 0)
			facingDirection = -1;

		if(facingDirection == -1){
			this.left = this.position.x + mapInfoObject.bounds[2];
			this.right = this.position.x + mapInfoObject.bounds[0];
		}else {
			this.left = this.position.x + mapInfoObject.bounds[0];
			this.right = this.position.x + mapInfoObject.bounds[2];
		}

		this.bottom = this.position.y + mapInfoObject.bounds[3];
		this.top = this.position.y + mapInfoObject.bounds[1];
	}

	// Loads attributes of object spawner object and populates variables
	private void loadAttributes(DictionaryKeyValue mapAttributes){
		// Each numeric attribute is stored as a string, so a value that is not a number makes
		// Integer.parseInt throw. The flag attributes count as set when their key is present,
		// whatever their value.
		if(mapAttributes.containsKey("spawnInterval")){
			spawnInterval = Integer.parseInt((String)mapAttributes.get("spawnInterval"));
		}

		if(mapAttributes.containsKey("isGlobal")){
			isGlobal = true;
		}

		if(mapAttributes.containsKey("spawnInBounds")){
			spawnInBounds = true;
		}

		if(mapAttributes.containsKey("spawnSingleObject")){
			spawnSingleObject = true;
		}

		if(mapAttributes.containsKey("count")){
			hasCount = true;
			initialSpawnCount = Integer.parseInt((String)mapAttributes.get("count"));
			spawnsRemaining = initialSpawnCount;
		}
		
		// The timer is built only after spawnInterval may have been overwritten, so the map value
		// wins over the default of 2. The area size is the signed difference, so a flipped spawner
		// gets a negative width.
		spawnTimer = new Timer(spawnInterval);
		spawnAreaWidth = (int) (this.right - this.left);
		spawnAreaHeight = (int) (this.bottom - this.top);
	}
	
	/**
	 * Disposes the config attributes shared by every spawner and clears them; _initStatic resets
	 * the same field to null.
	 */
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
	
	/**
	 * Each comma-separated entry that contains the crawler name, in any letter case, adds type 47;
	 * any other entry is dropped. With no matching entry the array is empty, and update then never
	 * spawns.
	 */
	public final void parseObjectTypes(String objectsStr) {
		ArrayList<Integer> objects = new ArrayList<Integer>();
		String[] stringArray = Utility.splitByRegex(objectsStr, ",");

		for(String obj: stringArray){
			if(obj.toUpperCase().contains("enemySmallBugBotCrawler".toUpperCase())){
				objects.add(47);
			}
		}

		objectTypeIds = new int[objects.size()];

		for (int i = 0; i < objects.size(); i++) {
			objectTypeIds[i] = objects.get(i);
		}
	}

	@Override
	public void _deallocateClass() {
		// The flag stops a second call from running while the first is still tearing down, for
		// example through the child entity or the superclass.
		if(isDeallocating) return;
		isDeallocating = true;
		if (spawnTimer != null) {
			spawnTimer.unlock();
		}
		spawnTimer = null;
		objectTypeIds = null;

		if(singleSpawnedEntity != null)
			singleSpawnedEntity._deallocateClass();
		singleSpawnedEntity = null;

		if(cameraBounds != null)
			cameraBounds.dispose();
		cameraBounds = null;

		super._deallocateClass();
		isDeallocating = false;
	}

	@Override
	public boolean areObjectBoundsInsideRect(Rect cameraRect) {
		// A global spawner always counts as inside the camera rectangle, whatever its bounds.
		return super.areObjectBoundsInsideRect(cameraRect) || isGlobal;
	}

	@Override
	public void animationEvent(int trackIndex, float time, String eventName) {

	}

	@Override
	public void animationStateComplete(int trackIndex)
	{
		
	}

	@Override
	public void deallocate()
	{
		
	}

	@Override
	public void onSwitchEvent(Switch_v2 switchRef, String eventName, float value){
		// The event name matches in any letter case; a value of exactly 1 activates the spawner
		// and any other value, such as 0 or 0.5, deactivates it.
		if(eventName.equalsIgnoreCase("activate")){
			isActive = value == 1;
		}
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint)
	{
		// Drawn only in collision-debug mode: a 50 by 50 grey square and a 6 by 6 magenta marker,
		// both centred on the position relative to the camera.
		if (Debug.drawCollisions) {
			drawBounds(polygonSpriteBatch, cameraPoint);
			Bitmap
					.drawRect(polygonSpriteBatch, position.x - (cameraPoint.x) - (25), position.y - (cameraPoint.y) - (25), 50, 50, 175, 175, 175, 255);
			Bitmap.drawRect(polygonSpriteBatch, position.x - (cameraPoint.x) - (3), position.y - (cameraPoint.y) - (3), 6, 6, 255, 0, 255, 255);
			drawBounds(polygonSpriteBatch, cameraPoint);
		}
	}

	@Override
	public void reset()
	{
		// Restores the remaining count only; hasCount and the timer keep their current state.
		spawnsRemaining = initialSpawnCount;
	}

	@Override
	public void update() {
		saveOldParameters();

		// This runs before the active check, so a used-up spawner is removed even while it is
		// switched off.
		removeWhenExhausted();

		if (!isActive) return;

		// With no object types there is nothing to pick, so the timer is not advanced and children
		// are not updated.
		if (objectTypeIds.length <= 0) return;
		if (spawnTimer.advance(deltaTime))
			trySpawn(PlatformService.randomIntBelow(objectTypeIds.length));

		updateChildren();
	}

	public final void removeWhenExhausted() {
		// Removal waits until the count is used up and no children remain, so the spawner stays
		// while its spawned children still exist.
		if (hasCount && spawnsRemaining <= 0 && this.childrenList.size() <= 0) {
			this.setRemove(true);
			breakFromParent();
		}
	}

	// Spawns a random object type, using up one of the remaining spawns when a count is set
	public final void trySpawn(int i) {
		// The type is picked again at random here, independent of the argument. With a count set,
		// each pick uses up one spawn; with a count of 3, the fourth call returns without
		// spawning.
		if (hasCount) {
			if (spawnsRemaining <= 0)
				return;

			spawnObjectAt(objectTypeIds[PlatformService.randomIntBelow(objectTypeIds.length)]);

			spawnsRemaining--;
		} else {
			spawnObjectAt(objectTypeIds[PlatformService.randomIntBelow(objectTypeIds.length)]);
		}
	}

	public final void spawnObjectAt(int entityToSpawnID) {
		// The point starts at the spawner's own position and keeps it when the spawner is neither
		// global nor bounded.
		Point newEntityPosition = new Point(this.position.x, this.position.y);

		if (spawnSingleObject) {
			// In single-object mode nothing happens while the earlier entity exists and is not
			// flagged for removal.
			if (singleSpawnedEntity != null && !singleSpawnedEntity.shouldRemove()) {


				return;
			}
		}

		if (isGlobal) {

				// The camera rectangle is written into the reused cameraBounds field rather than a
				// new Rect. With a camera left of 1000, the x picked below falls on one of 32
				// steps from 1000 to 1775.
				CameraController.getCameraRect(cameraBounds);

                // Global spawns go to a random x in 25-unit steps from the camera's left edge, 20
                // units above its top.
                newEntityPosition.x = cameraBounds.left + PlatformService.randomIntBelow(32) * 25;
                newEntityPosition.y = cameraBounds.top - 20;

		} else if (spawnInBounds) {

			// Width and height are the absolute spans between opposite edges.
			int width = (int) Math.abs(this.right - this.left);
			// A flipped spawner with left 150 and right 50 still gets a width of 100, so the
			// random offset below stays non-negative.
			int height = (int) Math.abs(this.bottom - this.top);

			newEntityPosition.x = this.left + PlatformService.randomIntBelow(width);
			newEntityPosition.y = this.top + PlatformService.randomIntBelow(height);
		}
	}

	@Override
	public void delayedUpdate()
	{
		
	}

	@Override
	public void updateObjectBounds() {
		try {
			// Re-centres the area on the current position using the stored size. Integer division
			// drops the odd unit, so a width of 101 gives a half-width of 50.
			this.left = this.position.x - (this.spawnAreaWidth / 2);
			this.right = this.position.x + (this.spawnAreaWidth / 2);
			this.top = this.position.y - (this.spawnAreaHeight / 2);
			this.bottom = this.position.y + (this.spawnAreaHeight / 2);
		}catch (Exception e){
			// A failure is only logged with the ID and stack trace, and the bounds keep whatever
			// values were already set.
			Debug.print("ID ................ " + this.ID);
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCollision(GameObject obj)
	{
		return false;
	}

	@Override
	public void resetGameObject()
	{
		
	}
	
}
