/*
 * Lets a listener hear about a GameObject being created, destroyed or raising events. Each
 * specific callback forwards by default to a general one: created goes to added, destroyed goes to
 * removed, and an event goes to onLifecycleEvent. A listener can override either form, and
 * overriding the specific one stops the forward.
 */
package com.taltavik.gamemanager;

/**
 * Told about the life of a GameObject it registered with (GameObject.registerForlifecycleListener).
 * Listeners implement only what they need; created/destroyed also reach the added/removed form.
 */
public interface EntityLifecycleListener {
    default void onEntityCreated(Entity entity) {
        onEntityAdded(entity);
    }

    default void onEntityDestroyed(Entity entity) {
        onEntityRemoved(entity);
    }

    default void onEntityEvent(int eventId, Entity entity, Object[] params) {
        onLifecycleEvent(eventId, entity, params);
    }

    default void onEntityAdded(Entity entity) {
        // Listeners that track additions override this.
    }

    default void onEntityRemoved(Entity entity) {
        // Listeners that track removals override this.
    }

    default void onLifecycleEvent(int eventId, Entity entity, Object[] params) {
        // Listeners that react to entity events override this.
    }
}
