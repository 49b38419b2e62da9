/*
 * Keeps the static ability registry. load turns the abilities JSON into AbilityInfo objects held
 * in abilitiesByKey and a NumberPool, then builds one AbilityPool per player level from the
 * ability-set JSON. The chest draws offers through drawAbility, which records them in
 * offeredAbilities. activate puts a confirmed choice into activeAbilities, and
 * applyActiveAbilities pushes those onto the registered bullet spawners or the player. load
 * creates all the lists, so it must run before any call that reads them.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class AbilityManager {
    public static ArrayList activeAbilities;
    public static ArrayList offeredAbilities;
    public static ArrayList levelledAbilities;
    public static DictionaryKeyValue abilitiesByKey;
    public static ArrayList<BulletSpawner> spawners;
    public static NumberPool infoPool;

    public static DictionaryKeyValue<Integer, AbilityPool> poolsByLevel;

    /**
     * Drops only the key map; the lists remain. load must run again before any lookup by key.
     */
    public static void clear() {
        abilitiesByKey = null;
    }

    public static void activate(String key) {
        // Duplicates are ignored, so confirming the same ability twice keeps a single entry.
        if (!activeAbilities.contains(abilitiesByKey.get(key))) {
            activeAbilities.add(abilitiesByKey.get(key));
        }
    }

    public static void addSpawner(BulletSpawner bulletSpawner) { registerSpawner(bulletSpawner); }

    /**
     * Creates the list lazily, so registering works again after clearSpawners has set it to null.
     * Each spawner is added at most once.
     */
    public static void registerSpawner(BulletSpawner bulletSpawner) {
        if (spawners == null)
            spawners = new ArrayList<>();
        if (!spawners.contains(bulletSpawner))
            spawners.add(bulletSpawner);
    }

    /**
     * The first level recorded for an ability wins. Later pools that list it again leave its level
     * unchanged.
     */
    public static void addLevelledAbility(AbilityInfo abilityInfo, int level) {
        if (!levelledAbilities.contains(abilityInfo)) {
            abilityInfo.setLevel(level);
            levelledAbilities.add(abilityInfo);
        }
    }

    public static void unlockPoolAbilities() {
        AbilityPool pool = poolsByLevel.get(PlayerDataManager.getCurrentLevel());
        if (pool != null) {
            pool.unlockAll();
        }
    }

    public static void clearOffered() {
        offeredAbilities.clear();
    }

    public static void clearSpawners() {
        if (spawners != null) {
            spawners.clear();
        }
        spawners = null;
    }

    public static ArrayList getActiveAbilities() {
        return activeAbilities;
    }

    public static DictionaryKeyValue getAbilitiesByKey() {
        return abilitiesByKey;
    }

    public static AbilityInfo takeInfo() {
        return (AbilityInfo) infoPool.getNext();
    }

    /**
     * Falls back to the shared info pool when there are fewer level pools than the player's level,
     * for example 10 pools at level 12. Otherwise it picks from that level's pool. Either way, the
     * result is added to the offered list, which pickAbility checks to avoid repeats.
     */
    public static AbilityInfo drawAbility() {
        AbilityInfo info;
        if (poolsByLevel.size() < PlayerDataManager.getCurrentLevel()) {
            info = takeInfo();
        } else {
            info = poolsByLevel.get(PlayerDataManager.getCurrentLevel()).pickAbility();
        }

        offeredAbilities.add(info);
        return info;
    }

    public static ArrayList getLevelledAbilities() {
        return levelledAbilities;
    }

    /**
     * Counts unlocked abilities, not active ones.
     */
    public static int countActive() {
        Object[] keyArray = abilitiesByKey.keys();
        int count = 0;
        for (int i = 0; i < keyArray.length; i++) {
            if (((AbilityInfo) abilitiesByKey.get((String) keyArray[i])).isUnlocked())
                count++;

        }
        return count;
    }

    public static void load() {

        levelledAbilities = new ArrayList();
        spawners = new ArrayList<>();
        activeAbilities = new ArrayList();
        offeredAbilities = new ArrayList();
        abilitiesByKey = new DictionaryKeyValue();


        JsonValue root = GameConfigManager.abilitiesJson;


        // Each top-level JSON entry's name is the ability key. name defaults to Not defined and
        // cost to 5.
        AbilityInfo[] infoArray = new AbilityInfo[root.size];
        for (int i = 0; i < root.size; i++) {
            String key = root.get(i).name;
            String description = root.get(i).getString("description");
            String name = root.get(i).has("name") ? root.get(i).getString("name") : "Not defined";

            String price = root.get(i).has("cost") ? root.get(i).getString("cost") : "5";
            JsonValue json = root.get(i).get("attributes");

            DictionaryKeyValue attributes = new DictionaryKeyValue();

            if (json != null) {
                for (int j = 0; j < json.size; j++) {
                    // Attributes are key=value strings; for example, scale=0.5 stores scale mapped
                    // to 0.5. Text after a second = is dropped, and an entry with no value after =
                    // throws.
                    String[] pair = json.getString(j).split("=");

                    attributes.put(pair[0], pair[1]);
                }
            }
            AbilityInfo info = new AbilityInfo(key, name, description, price, attributes);
            abilitiesByKey.put(key, info);
            infoArray[i] = info;
        }
        Debug.print("Done Reading Ability json...found " + abilitiesByKey.size() + " abilities");
        infoPool = new NumberPool(infoArray);

        //build ability pools per level
        JsonValue levelJSON = GameConfigManager.abilitySetJson;
        poolsByLevel = new DictionaryKeyValue<>();
        DictionaryKeyValue previous = new DictionaryKeyValue();

        ArrayList assignedAbilityKeys = new ArrayList();

        for (int i = 0; i < levelJSON.size; i++) {
            // An entry named 2-4 covers levels 2 to 4, and a single number covers one level. Only
            // the first and last parts are used.
            String[] levels = levelJSON.get(i).name.split("-");

            JsonValue abilities = levelJSON.get(i).get("abilities");
            // Chance that a level's pool also receives the abilities of earlier levels; defaults
            // to 100.
            int nextPoolProbability = levelJSON.get(i).has("previousPoolProbability") ? Integer.parseInt(levelJSON.get(i).getString("previousPoolProbability")) : 100;

            ArrayList group = new ArrayList();

            for (int j = 0; j < abilities.size; j++) {
                // Every key named in a set is recorded, even unknown ones, for the
                // missing-abilities report at the end. Unknown keys also raise an alert.
                if (!assignedAbilityKeys.contains(abilities.getString(j))) {
                    assignedAbilityKeys.add(abilities.getString(j));
                }
                if (abilitiesByKey.get(abilities.getString(j)) != null) {
                    group.add(abilitiesByKey.get(abilities.getString(j)));
                    addLevelledAbility((AbilityInfo) abilitiesByKey.get(abilities.getString(j)), Integer.parseInt(levels[0]));
                } else PlatformService.showSimpleAlert("Wrong Key", "Ability not found.." + abilities.getString(j));
            }
            // Every level in the range gets its own AbilityPool over the same group list.
            // pickAbility's in-place shuffle of one pool therefore reorders them all.
            for (int k = Integer.parseInt(levels[0]); k <= Integer.parseInt(levels[levels.length - 1]); k++) {
                poolsByLevel.put(k, new AbilityPool(group));
                previous.put(k, nextPoolProbability);
            }

            Debug.print("breakpoint");
        }
        Debug.print("breakpoint");

        // Walks levels 2 up to the level count, keeping last as the running union of pools so far.
        // A pool for level 1 is required. Levels without an entry reuse last itself.
        AbilityPool last = poolsByLevel.get(1);
        for (int i = 2; i <= LevelInfo.levelList.size(); i++) {
            ArrayList abilities = last.getAbilities();
            if (poolsByLevel.get(i) == null) {
                poolsByLevel.put(i, last);
            } else {
                ArrayList curr = poolsByLevel.get(i).getAbilities();

                ArrayList newList = new ArrayList();

                ArrayList uniqueList = new ArrayList();
                for (int j = 0; j < curr.size(); j++) {
                    if (!uniqueList.contains(curr.get(j))) {
                        uniqueList.add(curr.get(j));
                    }
                }
                for (int j = 0; j < abilities.size(); j++) {
                    if (!uniqueList.contains(abilities.get(j))) {
                        uniqueList.add(abilities.get(j));
                    }
                }
                // last is widened here, but abilities still holds the earlier union. For example:
                // last {A,B}, level 2 {C}, chance 50. last becomes {C,A,B}. If the roll is at most
                // 50, level 2 gets {A,B,C}; otherwise it gets only {C}. A level 3 without an entry
                // then gets {C,A,B}.
                last = new AbilityPool(uniqueList);


                int prev = (int) previous.get(i);

                // The roll happens once per level at load, so each level's merge stays fixed until
                // load runs again.
                if (PlatformService.randomIntBetween(0, 101) <= prev) {
                    newList.addAllFrom(abilities);
                }
                newList.addAllFrom(curr);

                ArrayList uniqueList2 = new ArrayList();
                for (int j = 0; j < newList.size(); j++) {
                    if (!uniqueList2.contains(newList.get(j))) {
                        uniqueList2.add(newList.get(j));
                    }
                }


                AbilityPool newPool = new AbilityPool(uniqueList2);
                poolsByLevel.put(i, newPool);

            }

        }
        Debug.print("breakpoint");

        Debug.print("");
        StringBuilder stringBuilder = new StringBuilder();
        // Reports abilities that are defined in the abilities JSON but not named by any level set.
        Object[] keyArray = abilitiesByKey.keys();
        int k = 0;
        for (int i = 0; i < keyArray.length; i++) {
            AbilityInfo info = (AbilityInfo) abilitiesByKey.get((String) keyArray[k++]);

            if (!assignedAbilityKeys.contains(info.abilityKey)) {
                stringBuilder.append("|").append(info.abilityKey);
            }
        }

        System.out.println("missing abilities:" + stringBuilder);

    }

    public static boolean isActive(String key) {
        return activeAbilities.contains(abilitiesByKey.get(key));
    }

    public static boolean hasAbility(String key) { return isActive(key); }

    public static boolean isAbilityActive(String key) { return isActive(key); }

    public static boolean isOffered(String key) {
        return offeredAbilities.contains(abilitiesByKey.get(key));
    }

    public static void reset() {
        deactivateAll();
    }

    /**
     * Clears the offers, then applies each active ability. smallerEnemyBullets passes its
     * attributes to every registered spawner, so the spawner list must be non-null when that key
     * is active. Any other key goes to the gameplay player.
     */
    public static void applyActiveAbilities() {
        offeredAbilities.clear();
        for (int i = 0; i < activeAbilities.size(); i++) {
            AbilityInfo info = (AbilityInfo) activeAbilities.get(i);
            switch (info.abilityKey) {
                case "smallerEnemyBullets":
                    for (int j = 0; j < spawners.size(); j++) {
                        BulletSpawner bulletSpawner = spawners.get(j);
                        bulletSpawner.applyAttributes(info.attributes);
                    }
                    break;
                default:
                    ViewGameplay.playerManager.getPlayer().applyAbility(info);
            }
        }
    }

    public static void offer(String key) {
        if (!offeredAbilities.contains(abilitiesByKey.get(key))) {
            offeredAbilities.add(abilitiesByKey.get(key));
        }
    }

    /**
     * Also clears the offers, and resets each ability's active flag before emptying the list.
     */
    public static void deactivateAll() {
        clearOffered();
        for (int i = 0; i < activeAbilities.size(); i++) {
            AbilityInfo info = (AbilityInfo) activeAbilities.get(i);
            info.deactivate();
        }
        activeAbilities.clear();
    }

}
