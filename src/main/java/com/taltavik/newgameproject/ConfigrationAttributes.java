/*
 * Reads a key/value config once, in the constructor, and exposes it both as a raw dictionary and
 * as typed fields. Each field is filled through getFloat, getBoolean or getString, which return
 * the given default when a row is missing. A missing file is reported and replaced by an empty
 * dictionary, so every field then takes its default. dispose and its aliases clear the references,
 * so the getters must not be called after that.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Default values of one kind of game object, read from a "key;value" config file under
 * Configs/GameObjects. Every row is kept as a string in {@link #values}; map attributes of an
 * entity override these rows. The typed fields below are the rows that several objects read
 * directly, parsed once here; a missing row leaves its field at the default given here.
 */
public class ConfigrationAttributes {
    /**
     * Kept so that getFloat can name the file when it reports a bad row.
     */
    public String path;

    /**
     * All rows, key to string value. The other names refer to the same dictionary; callers use
     * whichever name their object kind was written with.
     */
    public DictionaryKeyValue values;
    public DictionaryKeyValue attributes;
    public DictionaryKeyValue properties;
    public DictionaryKeyValue keyValues;
    public DictionaryKeyValue defaultValues;
    public DictionaryKeyValue csv;

    // Health and damage.
    public float HP;
    /**
     * Reads the same HP row as HP, so the two always start equal.
     */
    public float hp;
    public float baseHP;
    public float maxHealth;
    public float damage;
    public boolean isDestroyable;
    public int range;

    // Movement.
    public float speed;
    public float alternateSpeed;
    public float moveSpeed;
    public float movementSpeed;
    public float fastSpeed;
    public float slowSpeed;
    public float gravity;
    public float maxFallSpeed;
    public float maxVelocityY;
    public float defaultGravity;
    public float defaultMaxVelocityY;

    // Homing and chasing.
    public float fastHomingRate;
    public float slowHomingRate;
    public float timeoutSeconds;
    public float enemyChaserAngularVelocity;
    public float playerChaserAngularVelocity;

    // Timed objects.
    public float activeTime;
    public float removeTime;

    // Waves and wave managers.
    public String defaultIntervals;
    public boolean defaultIsSequence;
    public boolean defaultSequence;
    public boolean defaultLoop;
    public boolean defaultActivated;

    // Explosions.
    public String explosionNames;
    public String explosionVfxName;
    public float explosionInterval;
    public int bulletImpactVFX;

    public ConfigrationAttributes(String path) {
        this.path = path;
        values = LoadResources.loadKeyValues(path);
        if (values == null) {
            Debug.print("Config not found: " + path);
            values = new DictionaryKeyValue();
        }
        attributes = properties = keyValues = defaultValues = csv = values;

        HP = getFloat("HP", 0);
        hp = getFloat("HP", 0);
        baseHP = getFloat("baseHP", 0);
        maxHealth = getFloat("maxHealth", 0);
        damage = getFloat("damage", 0);
        isDestroyable = getBoolean("isDestroyable", false);
        // The cast truncates toward zero, so a range of 2.7 becomes 2.
        range = (int) getFloat("range", 0);

        speed = getFloat("speed", 0);
        // Falls back to speed, so this line must stay after the speed line; with the row speed;3
        // and no alternateSpeed row, both fields are 3.
        alternateSpeed = getFloat("alternateSpeed", speed);
        moveSpeed = getFloat("moveSpeed", 0);
        movementSpeed = getFloat("movementSpeed", 0);
        fastSpeed = getFloat("fastSpeed", 0);
        slowSpeed = getFloat("slowSpeed", 0);
        gravity = getFloat("gravity", 0);
        maxFallSpeed = getFloat("maxFallSpeed", 0);
        maxVelocityY = getFloat("maxVelocityY", 0);
        // Reads the gravity row again, so defaultGravity always starts equal to gravity;
        // defaultMaxVelocityY comes from the maxDownwardVelocity row, not from maxVelocityY.
        defaultGravity = getFloat("gravity", 0);
        defaultMaxVelocityY = getFloat("maxDownwardVelocity", 0);

        fastHomingRate = getFloat("fastHomingRate", 0);
        slowHomingRate = getFloat("slowHomingRate", 0);
        timeoutSeconds = getFloat("timeoutSeconds", 0);
        enemyChaserAngularVelocity = getFloat("enemyChaserAngularVelocity", 0);
        playerChaserAngularVelocity = getFloat("playerChaserAngularVelocity", 0);

        activeTime = getFloat("activeTime", 0);
        removeTime = getFloat("removeTime", 0);

        // Without an intervals row the string 1-1 is used.
        defaultIntervals = getString("intervals", "1-1");
        defaultIsSequence = getBoolean("isSequence", false);
        // defaultIsSequence and defaultSequence both come from the isSequence row and so always
        // start equal.
        defaultSequence = getBoolean("isSequence", false);
        defaultLoop = getBoolean("isLoop", false);
        defaultActivated = getBoolean("isActivated", false);

        explosionNames = getString("explosionNames", null);
        explosionVfxName = getString("explosionVfxName", null);
        explosionInterval = getFloat("explosionInterval", 0);
        String impact = getString("bulletImpactVFX", null);
        // Stores the hash of the name, not the name; 0 is set when no bulletImpactVFX row exists.
        bulletImpactVFX = impact == null ? 0 : PlatformService.hashStringKey(impact);
    }

    public final String getString(String key, String defaultValue) {
        Object value = values.get(key);
        // A key that is missing, or that maps to null, gives the default.
        return value == null ? defaultValue : (String) value;
    }

    /**
     * A row that does not parse as a number is reported and the default is used.
     */
    public final float getFloat(String key, float defaultValue) {
        String value = getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Accepts forms such as 3, 2.5 or 1e3 and ignores whitespace around the number.
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            Debug.print("Config " + path + ": " + key + " is not a number: " + value);
            return defaultValue;
        }
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        // Only true, in any letter case, gives true; any other value present, even yes or 1, gives
        // false and not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * Drops the rows. The dictionary may be shared through the file cache of LoadResources, so
     * only this object's references are cleared.
     */
    public void dispose() {
        values = attributes = properties = keyValues = defaultValues = csv = null;
        // The string fields are cleared as well, while the numeric and boolean fields keep their
        // values.
        defaultIntervals = explosionNames = explosionVfxName = null;
    }

    /**
     * release, deallocate and _deallocateClass do nothing but call dispose.
     */
    public void release() { dispose(); }

    public void deallocate() { dispose(); }

    public void _deallocateClass() { dispose(); }
}
