/*
 * Holds a value that changes with the level. Named level ranges come from a JSON object, usually
 * fetched by key from remote config. Each range becomes an inclusive pair of integers mapped to a
 * value converted by the type name given at construction. Lookups walk the ranges for the first
 * one that contains the level, and fall back to the default value when none does or nothing was
 * loaded.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class LevelRangeValue<T> {
    public DictionaryKeyValue rangeValues;
    public final String typeName;
    public final Object defaultValue;

    public LevelRangeValue(String type, Object defaultValue) {
        typeName = type;
        rangeValues = new DictionaryKeyValue();
        this.defaultValue = defaultValue;
    }

    public void loadFromJson(JsonValue root) {
        // The map is replaced before the null check, so a null root clears any earlier ranges. If
        // readTypedValue throws partway, the map keeps only the entries added so far.
        rangeValues = new DictionaryKeyValue();
        if (root == null) return;

        com.badlogic.gdx.utils.JsonValue.JsonIterator it = root.iterator();
        while (it.hasNext()) {
            com.badlogic.gdx.utils.JsonValue jsonValue = it.next();
            String levelRange = jsonValue.name();

            Object typedValue = readTypedValue(jsonValue, typeName);

            // Strips "level" and surrounding spaces from the key before parsing, so "level 5-9" is
            // passed on as "5-9".
            String clean = levelRange.replace("level", "").trim();
            int[] range1 = Utility.parseIntRange(clean);

            rangeValues.put(range1, typedValue);
        }
    }

    /**
     * @return value based on current level
     */
    public Object getValue() {
        return getValueForLevel(LevelInfo.getUnlockedLevelId());
    }


    public Object getValueForLevel(int level) {
        if (rangeValues == null) return defaultValue;

        Iterator it = rangeValues.keyIterator();
        while (it.hasNext()) {
            int[] range = (int[]) it.next();
            Object result = rangeValues.get(range);

            // Both bounds are inclusive. If ranges overlap, whichever range the key iterator
            // yields first wins.
            if (level >= range[0] && level <= range[1]) {
                return result;
            }
        }

        return defaultValue; // fallback default
    }




    public void loadRemoteConfig(String key){
        try {
            String levelRangeJSON = RemoteConfigManager.getConfigString(key);

            // A null or empty config string leaves the current ranges untouched. Parse or type
            // errors are caught below and only printed.
            if (levelRangeJSON != null && !levelRangeJSON.equals("")) {
                JsonReader reader = new JsonReader();
                com.badlogic.gdx.utils.JsonValue root = reader.parse(levelRangeJSON);
                loadFromJson(root);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final Object readTypedValue(JsonValue value, String type) {
        // Matching ignores case, and "int"/"integer" and "bool"/"boolean" are aliases. Any other
        // type name throws.
        String t = type.toLowerCase();
        switch (t) {
            case "float":
                return value.asFloat();
            case "int":
            case "integer":
                return value.asInt();
            case "bool":
            case "boolean":
                return value.asBoolean();
            case "string":
                return value.asString();
            default:
                throw new RuntimeException("Class Type not set: " + t);
        }
    }
}
