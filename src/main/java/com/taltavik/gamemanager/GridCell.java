/*
 * One rectangle of the Grid, holding its index-derived row, column and edges plus the buckets used
 * to look up what lies in it. Entities reach it two ways. addEntity appends to lists that
 * buildEntityArrays copies into arrays and then empties, and getEntity, getEntityCount and the
 * special-entity getters read those arrays. registerEntity sorts an entity into lookup maps and
 * the enemy set. The count getters read the arrays directly, so buildEntityArrays must run before
 * them.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.HashSet;

public class GridCell {
    public int row, column;
    public float left, right, top, bottom;
    public float centerX, centerY;
    public ArrayList entityList;
    public boolean dirty = false;
    public int index;
    public Entity[] cellEntities;
    public Entity[] specialEntities;
    public ArrayList specialEntityList;
    public DictionaryKeyValue polyMap;
    public HashSet enemySet;
    public DictionaryKeyValue uidEntityMap;
    public DictionaryKeyValue targetableMap;
    public DictionaryKeyValue idEntityMap;

    public GridCell(int index, int columns, int cellWidth, int cellHeight, float originX, float originY) {
        polyMap = new DictionaryKeyValue();
        entityList = new ArrayList();
        specialEntityList = new ArrayList();
        enemySet = new HashSet();
        uidEntityMap = new DictionaryKeyValue();
        targetableMap = new DictionaryKeyValue();
        idEntityMap = new DictionaryKeyValue();
        this.index = index;
        // Row-major position: index 7 with 3 columns gives row 2, column 1, so left is originX +
        // cellWidth.
        this.row = index / columns;
        this.column = index % columns;
        this.left = originX + this.column * cellWidth;
        this.right = this.left + cellWidth;
        this.top = originY + this.row * cellHeight;
        this.bottom = this.top + cellHeight;
        // Integer division halves the width before it is added, so a width of 1201 adds 600.
        this.centerX = this.left + cellWidth / 2;
        this.centerY = this.top + cellHeight / 2;
    }

    public void addPoly(CollisionPoly gameObject) {
        // Keyed by polygon id; adding the same id again replaces the earlier entry.
        this.polyMap.put(gameObject.id, gameObject);
    }

    public void addEntity(Entity entity) {
        entityList.add(entity);
        // An entity with ID 99913 lands in both the general list and the special list.
        if (entity.ID == 99913)
            specialEntityList.add(entity);
    }

    public void registerEntity(Entity g) {
        // Bullets and objects that decline cell registration stay out of the UID map, but they can
        // still enter the maps below.
        if (!g.isBullet && g.shouldAddGameObjectToCell())
            uidEntityMap.put(g.UIDInteger, g);

        if (g.targetable)
            targetableMap.put(g.UIDInteger, g.gameObject);

        // Keyed by UID rather than UIDInteger, unlike the two maps above.
        if (g.ID == 309)
            idEntityMap.put(g.UID, g);

        if (g.isEnemy)
            enemySet.add(g);
    }
    public DictionaryKeyValue getPolyMap(){
        return this.polyMap;
    }

    public void buildEntityArrays() {
        // The lists are emptied after copying, so a later rebuild holds only entities added since
        // the previous build.
        cellEntities = new Entity[entityList.size()];
        for (int i = 0; i < cellEntities.length; i++) {
            cellEntities[i] = (Entity) this.entityList.get(i);
        }
        this.entityList.clear();

        specialEntities = new Entity[specialEntityList.size()];
        for (int i = 0; i < specialEntities.length; i++) {
            specialEntities[i] = (Entity) this.specialEntityList.get(i);
        }
        this.specialEntityList.clear();

    }

    /**
     * Clears and drops the three lookup maps and the polygon map; the entity lists, the arrays and
     * the enemy set are left as they are.
     */
    public void deallocate() {

        if (polyMap != null)
            polyMap.clear();
        polyMap = null;

        if (uidEntityMap != null)
            uidEntityMap.clear();

        if (idEntityMap != null)
            idEntityMap.clear();

        if (targetableMap != null)
            targetableMap.clear();

        idEntityMap = null;
        uidEntityMap = null;
        targetableMap = null;
    }

    public int getSpecialEntityCount() {
        return this.specialEntities.length;
    }

    public Entity getEntity(int index) {
        return cellEntities[index];
    }

    public Entity getSpecialEntity(int index) {
        return specialEntities[index];
    }

    public int getEntityCount() {
        return this.cellEntities.length;
    }

    public void paintCell(PolygonSpriteBatch batch, Point cameraPoint) {
        // Four one-colour lines, RGBA 255, 69, 0, 255, trace the edges in screen space, with the
        // camera scale truncated to an int as the width.
        Bitmap.drawLine(batch, this.left - cameraPoint.x, this.top - cameraPoint.y, this.left - cameraPoint.x, this.bottom - cameraPoint.y, (int) CameraController.scale, 255, 69, 0, 255);
        Bitmap.drawLine(batch, this.right - cameraPoint.x, this.top - cameraPoint.y, this.right - cameraPoint.x, this.bottom - cameraPoint.y, (int) CameraController.scale, 255, 69, 0, 255);
        Bitmap.drawLine(batch, this.right - cameraPoint.x, this.top - cameraPoint.y, this.left - cameraPoint.x, this.top - cameraPoint.y, (int) CameraController.scale, 255, 69, 0, 255);
        Bitmap.drawLine(batch, this.right - cameraPoint.x, this.bottom - cameraPoint.y, this.left - cameraPoint.x, this.bottom - cameraPoint.y, (int) CameraController.scale, 255, 69, 0, 255);
    }

    public HashSet getEnemySet() {
        return enemySet;
    }

    public DictionaryKeyValue getIdEntityMap() {
        return idEntityMap;
    }

    public DictionaryKeyValue getUidEntityMap() {
        return uidEntityMap;
    }

    public DictionaryKeyValue getTargetableMap() {
        return targetableMap;
    }
}
