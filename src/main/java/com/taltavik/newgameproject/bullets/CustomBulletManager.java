/*
 * Keeps the shared bullet lists and runs each frame's update, paint and collision passes over
 * them. updateBullets first moves queued bullets from the main list to the secondary list. It then
 * updates each live bullet, removes finished ones along with their game objects, registers those
 * inside the paint rectangle and inserts them into the map grid. paintBullets then draws trails,
 * one-frame paint entities and cached bodies of the registered bullets, and checkBulletCollisions
 * pairs bullets with collision objects, secondary objects and any active rotating shield. A
 * three-level screen grid (2, 4 and 8 cells per axis) lets updateCells record the cells an entity
 * covers and isBulletInCells test another object against them; both share the cell-size fields set
 * by setCellSize and per-UID cell caches.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.FormationBulletSpawner.FormationManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingBouncyShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingLaserShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingShield;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;

/**
 * Lists are owned by the instance, but pendingBullets is static, so it is shared and replaced
 * whenever any instance initializes.
 */
public class CustomBulletManager {
    /**
     * Bullets queued to leave bullets for secondaryObjects; the move happens at the start of the
     * next updateBullets, not when queued.
     */
    public static ArrayList pendingBullets;
    /**
     * Set only by getInstance; constructing directly does not assign it, and dispose keeps the
     * same instance.
     */
    public static CustomBulletManager instance;
    //Slot holds the UID of a bullet registered for painting this frame, -1 if free
    public int[] uidSlots = new int[2000];
    /**
     * Objects tested against every bullet in checkBulletCollisions; its size is re-read on every
     * loop pass.
     */
    public ArrayList collisionObjects;
    /**
     * Bullets registered for painting this frame; cleared at the start of updateBullets, refilled
     * through registerBullet, then walked by paintBullets.
     */
    public ArrayList trailEntities;
    /**
     * Scratch grid geometry written by setCellSize for one level at a time; getCellIndices and
     * getCellIndex read whatever level was set last, so setCellSize must run right before them.
     */
    public int cellWidth;
    public int cellHeight;
    public int columnCount;
    public int rowCount;
    /**
     * Keys are UIDs; paintBullets calls cachePaint on each entry, and updateBullets clears it
     * every frame.
     */
    public DictionaryKeyValue bulletsByUid;
    public DictionaryKeyValue bulletsByKeyA;
    public DictionaryKeyValue bulletsByKeyB;
    public DictionaryKeyValue bulletsByKeyC;
    public DictionaryKeyValue bulletsByKeyD;
    /**
     * Only applied to CustomBullet objects
     */
    public ArrayList bullets;
    /**
     * Bullets moved here from pendingBullets; updated in a second pass of updateBullets and used
     * as extra collision targets.
     */
    public ArrayList secondaryObjects;
    /**
     * Entities whose trails are drawn on the next paintBullets only; the list is cleared after
     * that pass, so they must be added again each frame.
     */
    public ArrayList paintEntities;
    /**
     * Divisions per axis for grid levels 0 to 2, giving 2x2, 4x4 and 8x8 cells over the screen.
     */
    public static final int[] gridScales = new int[] {(int)Math.pow(2, 1), (int)Math.pow(2, 2), (int)Math.pow(2, 3)};
    public int cacheSize = 0;
    /**
     * Per-level cached cell index keyed by UID modulo cacheSize; 0 marks an empty entry, and UIDs
     * that differ by a multiple of 800 share one entry.
     */
    public short[] cellCacheLevel0;
    public short[] cellCacheLevel1;
    public short[] cellCacheLevel2;
    /**
     * Cells covered by the entity passed to updateCells, one array per level; before any
     * updateCells call each level holds the single cell 0.
     */
    public int[][] cellsByLevel = new int[3][1];

    /**
     * Runs the same reset as dispose, leaving the instance with empty lists, free slots and empty
     * caches.
     */
    public CustomBulletManager() {

        initialize();
        resetCellCaches();
    }


    public static CustomBulletManager getInstance() {
        if (instance == null)
            instance = new CustomBulletManager();

        return instance;
    }

    /**
     * Admits a bullet for painting only if its slot, UID modulo 2000, is free, so a second
     * registration of the same UID in one frame is ignored. Example: UID 2005 uses slot 5; if slot
     * 5 already holds a UID, the bullet is not added.
     */
    public final void registerBullet(CustomBullet bullet) {
        if (uidSlots[bullet.UID % uidSlots.length] == -1) {
            trailEntities.add(bullet);
            uidSlots[bullet.UID % uidSlots.length] = bullet.UID;
            if (Debug.debugMode) {
                DebugScreenDisplay.addVisibleBullet(bullet);
            }
        }
    }

    public void addPaintEntity(Entity e) {
        paintEntities.add(e);
    }

    /**
     * Must run before isBulletInCells. Each level calls setCellSize first because getCellIndices
     * reads the shared cell-size fields, which are left at level 2 afterwards.
     */
    public void updateCells(Entity bullet, Point screenPoint, int screenWidth, int screenHeight) {
        //Level 0
        setCellSize(0, screenWidth, screenHeight);
        cellsByLevel[0] = getCellIndices(bullet, screenPoint);

        //Level 1
        setCellSize(1, screenWidth, screenHeight);
        cellsByLevel[1] = getCellIndices(bullet, screenPoint);

        //Level 2
        setCellSize(2, screenWidth, screenHeight);
        cellsByLevel[2] = getCellIndices(bullet, screenPoint);
    }

    /**
     * Cell size is the screen size divided by the level's scale, truncated, and counts are
     * recomputed from that size. Example: width 1000 at level 2 gives cellWidth 125 and
     * columnCount 8; width 1001 also gives 125 and 8. Screen dimensions below 8 make level 2 sizes
     * 0, which the later integer divisions by them cannot take.
     */
    public final void setCellSize(int level, float screenWidth, float screenHeight) {
        int scale = gridScales[level];
        cellWidth = (int) (screenWidth / (float) scale);
        cellHeight = (int) (screenHeight / (float) scale);

        columnCount = (int) (screenWidth / (float) cellWidth);
        rowCount = (int) (screenHeight / (float) cellHeight);
    }

    /**
     * Resets lists, slots and caches in place; the static instance stays set, so getInstance keeps
     * returning this object.
     */
    public void dispose() {

        initialize();
        resetCellCaches();
    }

    /**
     * True only when b's cell matches one of the cells recorded by updateCells at all three
     * levels; the first level without a match returns false. getCellIndex uses b's position, not
     * its bounds, and returns a cached index once a non-zero one is stored, so later moves of b
     * are not seen until resetCellCaches runs.
     */
    public boolean isBulletInCells(Entity bullet, Bullet b, Point screenPoint, int screenWidth, int screenHeight) {

        levels:
        for (int i = 0; i < 3; i++) {
            // Needed before getCellIndex at each level, because a cache miss computes the cell
            // from the shared cell-size fields.
            setCellSize(i, screenWidth, screenHeight);
            int[] cell = cellsByLevel[i];

            int currentIndex = getCellIndex(i, b, screenPoint);
            for (int index : cell) {
                //Go to next level if current index is in cell, return true at last level. else return false
                if (currentIndex == index) {
                    // A match moves on to the next level; a match at level 2 means all three
                    // matched.
                    if (i == 2) return true;
                    continue levels;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Tests a pair only if both have collision shapes, the bullet was updated last frame, and the
     * collision matrix allows the game object's type to meet the bullet's type.
     */
    public final void checkCollision(GameObject gameObject, CustomBullet bullet) {
        if (bullet.collision == null
                || gameObject.collision == null
                || !bullet.wasUpdatedLastFrame())
            return;

        if (CollisionManager.collisionMatrix[gameObject.collision.type][bullet.collision.type] == 1) {
            if (gameObject.collision.isCollidingWith(bullet.collision)) {
                gameObject.onCollision(bullet);
                {
                    // Checked again so that if the game object's callback cleared either
                    // collision, the bullet's callback is skipped.
                    if(gameObject.collision != null && bullet.collision != null)
                    {
                        bullet.onCollision(gameObject);
                    }
                }
            }
        }
    }

    /**
     * Bullet count is read once at entry, while collisionObjects.size() is re-read each pass. With
     * no secondary objects, each collision object is tested against every bullet, then every
     * bullet against each rotating shield that currently exists.
     */
    public void checkBulletCollisions(Point pos) {
        int secondaryObjectsLength = secondaryObjects.size();
        int bulletsLength = bullets.size();
        if (secondaryObjectsLength == 0) {
            for (int i = 0; i < collisionObjects.size(); i++) {
                GameObject gameObject = (GameObject) collisionObjects.get(i);
                for (int bulletIndex = 0; bulletIndex < bulletsLength; bulletIndex++) {
                    CustomBullet bullet = (CustomBullet) bullets.get(bulletIndex);
                    checkCollision(gameObject, bullet);
                    // Re-reads the element at index i after the callbacks have run.
                    gameObject = (GameObject) collisionObjects.get(i);
                }
            }
            for (int bulletIndex = 0; bulletIndex < bulletsLength; bulletIndex++) {
                CustomBullet bullet = (CustomBullet) bullets.get(bulletIndex);
                if (RotatingShield.hasInstance()){
                    checkCollision(RotatingShield.getInstance(), bullet);
                }
                if (RotatingBouncyShield.hasInstance()){
                    checkCollision(RotatingBouncyShield.getInstance(), bullet);
                }
                if (RotatingLaserShield.hasInstance()) {
                    checkCollision(RotatingLaserShield.getInstance(), bullet);
                }
            }
        } else if (secondaryObjectsLength > 0) {
            for (int i = 0; i < secondaryObjectsLength; i++) {
                GameObject gameObject = (GameObject) secondaryObjects.get(i);
                for (int bulletIndex = 0; bulletIndex < bulletsLength; bulletIndex++) {
                    CustomBullet bullet = (CustomBullet) bullets.get(bulletIndex);
                    checkCollision(gameObject, bullet);
                    for (int j = 0; j < collisionObjects.size(); j++) {
                        GameObject collisionGameObject = (GameObject) collisionObjects.get(j);
                        checkCollision(collisionGameObject, bullet);
                    }
                    if (RotatingShield.hasInstance()) {
                        checkCollision(RotatingShield.getInstance(), bullet);
                    }
                    if (RotatingBouncyShield.hasInstance()){
                        checkCollision(RotatingBouncyShield.getInstance(), bullet);
                    }
                    if (RotatingLaserShield.hasInstance()) {
                        checkCollision(RotatingLaserShield.getInstance(), bullet);
                    }
                    gameObject = (GameObject) secondaryObjects.get(i);
                }
            }
        } else {
            for (int bulletIndex = 0; bulletIndex < bulletsLength; bulletIndex++) {
                CustomBullet bullet = (CustomBullet) bullets.get(bulletIndex);
                for (int i = 0; i < collisionObjects.size(); i++) {
                    GameObject collisionGameObject = (GameObject) collisionObjects.get(i);
                    checkCollision(collisionGameObject, bullet);
                }
                if (RotatingShield.hasInstance()) {
                    checkCollision(RotatingShield.getInstance(), bullet);
                }
                if (RotatingBouncyShield.hasInstance()){
                    checkCollision(RotatingBouncyShield.getInstance(), bullet);
                }
                if (RotatingLaserShield.hasInstance()) {
                    checkCollision(RotatingLaserShield.getInstance(), bullet);
                }
            }
        }
    }

    /**
     * Fresh short arrays are all zero, which getCellIndex reads as empty, so every cell index is
     * recomputed after this.
     */
    public void resetCellCaches() {
        cacheSize = 10 * 80;
        cellCacheLevel0 = new short[cacheSize];
        cellCacheLevel1 = new short[cacheSize];
        cellCacheLevel2 = new short[cacheSize];
    }

    /**
     * Releases the formation manager, replaces every list and dictionary so references taken
     * earlier keep the old collections, and marks all 2000 UID slots free.
     */
    public void initialize() {
        FormationManager.releaseInstance();
        // The old static list is cleared before replacement, so anything still holding it sees it
        // empty.
        if (pendingBullets != null)
            pendingBullets.clear();
        pendingBullets = null;
        pendingBullets = new ArrayList();
        paintEntities = new ArrayList();
        bullets = new ArrayList();
        secondaryObjects = new ArrayList();
        collisionObjects = new ArrayList();
        trailEntities = new ArrayList();
        bulletsByUid = new DictionaryKeyValue();
        bulletsByKeyB = new DictionaryKeyValue();
        bulletsByKeyC = new DictionaryKeyValue();
        bulletsByKeyD = new DictionaryKeyValue();
        bulletsByKeyA = new DictionaryKeyValue();
        bulletsByKeyA = new DictionaryKeyValue();
        for (int i = 0; i < uidSlots.length; i++) {
            uidSlots[i] = -1;
        }
    }

    /**
     * Returns the live list, not a copy; updateBullets itself removes from it through this getter.
     */
    public ArrayList getBullets() {
        return bullets;
    }

    /**
     * Returns all cell indices covered by the bounds of the bullet
     */

    public final int[] getCellIndices(Entity bullet, Point sceneDrawPoint) {
        // Each shifted coordinate is cast to int, then integer division truncates toward zero, so
        // values within one cell left of or above the origin land in column or row 0.
        float gridLeft = bullet.left;
        float gridTop = bullet.top;

        float gridRight = bullet.right - sceneDrawPoint.x;
        float gridBottom = bullet.bottom - sceneDrawPoint.y;

        int startX = (int) (gridLeft - sceneDrawPoint.x) / cellWidth;
        int startY = (int) (gridTop - sceneDrawPoint.y) / cellHeight;
        int endX = (int) gridRight / cellWidth;
        int endY = (int) gridBottom / cellHeight;

        //Bounds lie in a single cell
        int minStartIndex = startY * columnCount + startX;
        int minEndIndex = startY * columnCount + endX;
        int maxStartIndex = endY * columnCount + startX;

        // Equal indices (row * columnCount + column) for the top-left, top-right and bottom-left
        // corners mean the bounds sit in one cell.
        if (minStartIndex == minEndIndex && minEndIndex == maxStartIndex) {
            return new int[]{minStartIndex};
        }

        // Example: columnCount 4, columns 1 to 2, rows 0 to 1 gives corner indices 1, 2 and 5, so
        // 2 columns and |1 - 5| / 4 + 1 = 2 rows.
        int indexXCount = Math.abs(minStartIndex - minEndIndex) + 1;
        int indexYCount = Math.abs(minStartIndex - maxStartIndex) / columnCount + 1;

        //Array containing indices
        int[] indices = new int[indexXCount * indexYCount];
        int k = 0;

        //First index is start cell index
        int index = minStartIndex;

        // Fills column by column, stepping down each column by columnCount; the example above
        // yields 1, 5, 2, 6.
        for (int x = 0; x < indexXCount; x++) {
            indices[k] = index;
            k++;

            for (int y = 1; y < indexYCount; y++) {
                index += columnCount;
                indices[k] = index;
                k++;
            }
            // The increment also advances minStartIndex, which then holds the top cell of the next
            // column.
            index = ++minStartIndex; //Next x index
        }

        return indices;
    }

    /**
     * Cell lookup by position, memoised per level. A stored 0 reads as empty, so objects in cell 0
     * are recomputed on every call; a level outside 0 to 2 keeps -999, computes and stores
     * nothing.
     */
    public final int getCellIndex(int cellCacheLevelIndex, Entity gameObject, Point pos) {
        int index = -999;
        switch (cellCacheLevelIndex) {
            case 0:
                index = (cellCacheLevel0[gameObject.UID % cacheSize] != 0) ? cellCacheLevel0[gameObject.UID % cacheSize] : -999;
                break;
            case 1:
                index = (cellCacheLevel1[gameObject.UID % cacheSize] != 0) ? cellCacheLevel1[gameObject.UID % cacheSize] : -999;
                break;
            case 2:
                index = (cellCacheLevel2[gameObject.UID % cacheSize] != 0) ? cellCacheLevel2[gameObject.UID % cacheSize] : -999;
                break;
        }

        if (index != -999) return index;

        // Uses the object's position point, unlike getCellIndices which uses bounds, together with
        // the cell-size fields from the last setCellSize.
        Point gameObjectPosition = gameObject.position;

        int gridLeft = (int) (gameObjectPosition.x - pos.x) / cellWidth;
        int gridTop = (int) (gameObjectPosition.y - pos.y) / cellHeight;

        short cellIndex = (short)(gridTop * columnCount + gridLeft);

        switch (cellCacheLevelIndex) {
            case 0:
                cellCacheLevel0[gameObject.UID % cacheSize] = cellIndex;
                break;
            case 1:
                cellCacheLevel1[gameObject.UID % cacheSize] = cellIndex;
                break;
            case 2:
                cellCacheLevel2[gameObject.UID % cacheSize] = cellIndex;
                break;
        }
        return cellIndex;
    }

    public ArrayList getSecondaryObjects() {
        return secondaryObjects;
    }

    /**
     * Order matters in a sprite batch: trails of registered bullets, then trails of paint
     * entities, then per registered bullet its debug shapes and cached paint, so those draw over
     * all trails.
     */
    public void paintBullets(PolygonSpriteBatch polygonSpriteBatch) {

        //Cache
        Object[] bulletCache = bulletsByUid.keys();
        PolygonMap map = PolygonMap.getInstance();
        // Fills each bullet's paint cache first, walking the keys array taken before the loop.
        for (Object uid : bulletCache) {
            ((CustomBullet) bulletsByUid.get((Integer) uid)).cachePaint(polygonSpriteBatch);
        }
        for (int i = 0; i < trailEntities.size(); i++) {
            Entity e = (Entity) trailEntities.get(i);

            // Entities flagged for removal are skipped here but stay in the list.
            if (!e.shouldRemove()) {
                e.paintTrail(polygonSpriteBatch, PolygonMap.getInstance().cameraPosition);
            }
        }

        for (int i = 0; i < paintEntities.size(); i++) {
            Entity e = (Entity) paintEntities.get(i);

            if (!e.shouldRemove()) {
                e.paintTrail(polygonSpriteBatch, map.cameraPosition);
            }
        }

        // paintEntities lasts one frame; addPaintEntity must be called again for the next frame.
        paintEntities.clear();

        //Debug and cached paint
        for (int j = 0; j < trailEntities.size(); j++) {

            Entity e = (Entity) trailEntities.get(j);

            if (!e.shouldRemove()) {
                e.entityPaintDebug(polygonSpriteBatch, map.cameraPosition);
                e.paintFromCache(polygonSpriteBatch, map.cameraPosition);

            }
        }
    }

    /**
     * Update Bullets each frame
     */
    public void updateBullets() {
        FormationManager.getInstance().update();

        //Move pending bullets to secondary objects
        int pendingBulletsLength = pendingBullets.size();
        // Queued bullets leave the main list and join secondaryObjects; both calls go through
        // getInstance, so this relies on this object being the shared instance.
        for (int i = 0; i < pendingBulletsLength; i++) {
            CustomBullet pendingBullet = (CustomBullet) pendingBullets.get(i);
            getInstance().getBullets().remove(pendingBullet);
            getInstance().getSecondaryObjects().add(pendingBullet);
        }
        pendingBullets.clear();

        // Paint registrations are rebuilt from scratch below; bullets not reached or outside the
        // paint rectangle are not drawn this frame.
        trailEntities.clear();
        Iterator iterator = bullets.iterator();
        PolygonMap.spawnCount += bullets.size();
        bulletsByUid.clear();
        PolygonMap map = PolygonMap.getInstance();
        while (iterator.hasNext()) {
            CustomBullet bullet = (CustomBullet) iterator.next();
            if (bullet != null) {
                // Frees the bullet's slot first so registerBullet below can take it; disabled
                // bullets free it too but then stay in the list without update or paint.
                uidSlots[bullet.UID % uidSlots.length] = -1;

                if (bullet.isDisabled) continue;

                // Bullets not updated on the previous frame are woken before updating.
                if (!bullet.wasUpdatedLastFrame()) {
                    bullet.wakeUp();
                }

                map.updateGridCell(bullet);

                // Updates are skipped while the entity editor is editing, but the bullet still
                // gets removal, paint and grid handling. An exception is logged and the loop goes
                // on, so one failing bullet does not halt the others.
                try {
                    if (!DebugEntityEditor.isEditing){
                        bullet.updateEntity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PlatformService.logException("BulletException",e);
                }

                if (Debug.debugMode) {
                    DebugScreenDisplay.updatedBulletCount++;
                    DebugScreenDisplay.addUpdatedBullet(bullet);
                }

                // Removal destroys the bullet, drops it through the iterator, and detaches its
                // game object and children from the map list.
                if (bullet.shouldRemove()) {

                    bullet.destroy();
                    iterator.remove();
                    Entity gameObject = bullet.gameObject;
                    if (gameObject != null) {
                        gameObject.removeChildrenOnSelfRemove();
                        map.gameObjectList.remove(gameObject);
                    }

                    continue;
                }

                // This bounds test runs before updateObjectBounds, so it sees the bounds stored on
                // the previous pass.
                if (bullet.areObjectBoundsInsideRect(PolygonMap.paintRect))
                    registerBullet(bullet);

                bullet.updateObjectBounds();

                // Only bullets with a game object go into the map grid.
                if (bullet.gameObject != null) {

                    map.grid.insert(bullet);
                }
            }
        }

        // Same pass for secondary bullets; here an update exception is reported through GameError,
        // with that report itself guarded so it cannot break the loop.
        iterator = secondaryObjects.iterator();
        while (iterator.hasNext()) {
            CustomBullet bullet = (CustomBullet) iterator.next();
            if (bullet != null) {
                uidSlots[bullet.UID % uidSlots.length] = -1;

                if (bullet.isDisabled) continue;

                if (!bullet.wasUpdatedLastFrame()) {
                    bullet.wakeUp();
                }

                map.updateGridCell(bullet);

                try {
                    if (!DebugEntityEditor.isEditing) {
                        bullet.updateEntity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        GameError.report("Exception in: " + bullet);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                if (Debug.debugMode) {
                    DebugScreenDisplay.updatedBulletCount++;
                    DebugScreenDisplay.addUpdatedBullet(bullet);
                }

                if (bullet.shouldRemove()) {

                    bullet.destroy();
                    iterator.remove();
                    Entity gameObject = bullet.gameObject;
                    if (gameObject != null) {
                        gameObject.removeChildrenOnSelfRemove();
                        map.gameObjectList.remove(gameObject);
                    }

                    continue;
                }

                if (bullet.areObjectBoundsInsideRect(PolygonMap.paintRect))
                    registerBullet(bullet);

                bullet.updateObjectBounds();

                if (bullet.gameObject != null) {

                    map.grid.insert(bullet);
                }
            }
        }
    }
}
