/*
 * Declares the callbacks a game supplies, so that map loading can hand it entries and report each
 * object built.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The game's side of map loading: PolygonMap builds the engine's own entry types (decorations,
 * colliders, paths) and hands every other entry to its creator, which builds the game's objects
 * and is told about each entity and collider made.
 */
public abstract class PolygonMapEntityCreator {
    /**
     * Builds a game object, wave or spawn point entry.
     */
    public abstract void createGameObject(PolygonMap map, DictionaryKeyValue entityInfo);

    /**
     * Builds an entry of a type the engine does not know (camera rects and nodes, cinematic
     * nodes, ...).
     */
    public abstract void createCustomObject(PolygonMap map, DictionaryKeyValue entityInfo, String type);

    /**
     * Builds an entry whose type names a GUI element.
     */
    public abstract void createGUIEntity(PolygonMap map, DictionaryKeyValue entityInfo, String type);

    /**
     * Lets the game register or adjust each entity built from the map.
     */
    public abstract void onEntityCreatedEvent(PolygonMap map, Entity entity);

    /**
     * Gets the map entry alongside the collider, so the game can read keys of that entry itself.
     */
    public abstract void onColliderCreatedEvent(CollisionPoly collider, DictionaryKeyValue entityInfo);
}
