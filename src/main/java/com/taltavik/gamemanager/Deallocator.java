/*
 * Clears object references by reflection, one class level at a time from the runtime class upward,
 * or clears only the given class's statics.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Drops the references an object (or a class, for its statics) holds, so what they point to can be
 * collected once the object is done with. Primitive and final fields are left as they are; nothing
 * referenced is disposed here, since it may be shared.
 */
public class Deallocator {

    /**
     * @param target       the object, or a Class when staticFields is true
     * @param stopAtClass  fields declared in this class and its superclasses are kept; null walks
     *                     the whole hierarchy
     * @param staticFields true clears the static fields of the target class instead of instance
     *                     fields
     */
    public static void deallocate(Object target, Class stopAtClass, boolean staticFields) {
        if (target == null) {
            return;
        }
        // When staticFields is true but the target is not a Class, the statics of the target's own
        // class are cleared.
        Class type = staticFields && target instanceof Class ? (Class) target : target.getClass();
        // Field.set ignores its instance argument for static fields, so null is passed in that
        // case.
        Object instance = staticFields ? null : target;
        // Example: with C extends B extends A and stopAtClass B, only C's fields are cleared.
        // Fields declared in Object are never touched.
        while (type != null && type != Object.class && type != stopAtClass) {
            Field[] fields = type.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                int modifiers = field.getModifiers();
                // Only non-final reference fields of the requested kind, static or instance, are
                // set to null.
                if (Modifier.isStatic(modifiers) != staticFields || Modifier.isFinal(modifiers) || field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(instance, null);
                } catch (Exception e) {
                    // A field that cannot be cleared is logged and skipped, and the remaining
                    // fields are still cleared.
                    Debug.log("Deallocator: cannot clear " + type.getSimpleName() + "." + field.getName());
                }
            }
            if (staticFields) {
                break;
            }
            type = type.getSuperclass();
        }
    }

    public static void deallocateObject(Object target, Class stopAtClass, boolean staticFields) { deallocate(target, stopAtClass, staticFields); }
}
