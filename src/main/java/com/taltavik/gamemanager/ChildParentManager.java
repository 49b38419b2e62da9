/*
 * link walks the map's entity list, then the static decorations, then the game object map, and
 * hands each entity to linkToParent. That method reads the parent name from the map attributes if
 * it is not yet set. It looks the name up in the entity map, then in the game object map. It
 * re-parents the entity only when the found parent differs from the current one.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.LinkedList;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Builds the parent/child tree of map entities: an entity names its parent in its "belongsTo"
 * attribute, and once all entities of a map exist each one is added to its parent's children.
 * A name that is not an entity (a path) is left for PathWay.
 */
public class ChildParentManager {

    public static void link(LinkedList entities, DictionaryKeyValue entityMap, ArrayList staticDecorations, DictionaryKeyValue gameObjectMap) {
        // The three sources are linked in this order, each in the same way.
        java.util.Iterator iterator = entities.getList().iterator();
        while (iterator.hasNext()) {
            linkToParent((Entity) iterator.next(), entityMap, gameObjectMap);
        }
        for (int i = 0; i < staticDecorations.size(); i++) {
            linkToParent((Entity) staticDecorations.get(i), entityMap, gameObjectMap);
        }
        // Takes the map's values as an array before linking them.
        Object[] gameObjects = gameObjectMap.values();
        for (int i = 0; i < gameObjects.length; i++) {
            linkToParent((Entity) gameObjects[i], entityMap, gameObjectMap);
        }
    }

    /**
     * Links one entity made after the map was built (a wave spawn).
     */
    public static void registerWithParent(Entity entity) {
        // Uses PolygonMap's static maps, so those must already hold the built map.
        linkToParent(entity, PolygonMap.entityMap, PolygonMap.gameObjectMap);
    }

    public static void linkToParent(Entity entity, DictionaryKeyValue entityMap, DictionaryKeyValue gameObjectMap) {
        if (entity == null) {
            return;
        }
        // The name is taken from the attributes only when none is set, so a name set earlier is
        // kept.
        if (entity.parentNameFromMap == null && entity.entityMapInfo != null && entity.entityMapInfo.attributes != null) {
            entity.setParentName(entity.entityMapInfo.attributes);
        }
        String parentName = entity.parentNameFromMap;
        // A missing, empty or self-naming parent name ends here, so an entity is never made its
        // own child.
        if (parentName == null || parentName.equals("") || parentName.equals(entity.name)) {
            return;
        }
        // The entity map is searched first, so an entity there wins over a game object with the
        // same name.
        Entity parent = entityMap == null ? null : (Entity) entityMap.get(parentName);
        if (parent == null && gameObjectMap != null) {
            parent = (Entity) gameObjectMap.get(parentName);
        }
        // Nothing happens if the parent is already linked, so linking twice does not add the child
        // again; otherwise the entity leaves its old parent first, so it stays in only one
        // children list.
        if (parent != null && parent != entity.parent) {
            entity.breakFromParent();
            parent.addChild(entity);
        }
    }
}
