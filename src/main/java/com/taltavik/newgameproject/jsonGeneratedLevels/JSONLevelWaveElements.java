/*
 * Turns one wave's JSON settings into enemies bound to skeleton bones, then releases them one at a
 * time on a timer. The calls rely on an order: setAvailableBones fills the slot matches and resets
 * the bone lists; prepareEnemies files every map row under its parent and registers the wave's
 * enemy rows; startWave creates every enemy up front into the spawnedEnemies queue; update then
 * runs each frame. Each timer tick, or the warning screen closing on a boss wave, places the head
 * of the queue in the map. The element asks its owner to remove it either when the queue empties
 * or, when it waits for enemies to die, once the destroyed count reaches the created count.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.WaveManagerSpawnPoint;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class JSONLevelWaveElements implements DestroyObjectListener, ScreenWarningExitListener {
    /**
     * Counts enemies whose map info was built while waitForEnemiesToDie is on, and
     * onObjectDestroyed compares destroyedCount against it. Otherwise it stays 0, and the
     * destroyed count, which is already 1 after its first step, never matches it.
     */
    public float enemyCount;
    //Attributes =========================================================
    //Wave Settings
    public boolean isBossWave;
    /**
     * Names of spawn point entities, cycled by nextSpawnLocation when no spawnPointGroup pool
     * exists.
     */
    public String[] spawnLocations;
    public Timer spawnTimer;
    public int spawnLocationIndex;
    public String spawnPointGroup;
    /**
     * Built in startWave from the spawn point children of the spawnPointGroup entity; when set it
     * takes precedence over spawnLocations.
     */
    public NumberPool spawnPointPool;
    public String[] enemyNames;
    /**
     * Copied into each enemy's removeTimer attribute only when above 0.
     */
    public float removeTimer;
    /**
     * When true, shooting enemies are created after the slot and plain enemies, so they come last
     * in the spawn queue.
     */
    public boolean spawnShootingAfterWave;
    public String entryPath;
    /**
     * Passed unchanged as each enemy's entryPathDeltaTime attribute.
     */
    public String deltaTime = "1";
    /**
     * One value gives a fixed interval, two or more give a random one between the first two; see
     * getSpawnInterval.
     */
    public float[] enemyIntervals;
    public float[] shootingIntervals;
    public Timer waveTimer = new Timer(0.01f);
    public int speedY = 0;
    public String formation;
    public int formationOffset = 0;
    /**
     * Overwritten with 1 at the end of the constructor for boss waves.
     */
    public int totalEnemies = 10;
    public ArrayList spawnedEnemies = new ArrayList(); //Enemies created but not yet placed in the map
    
    public int remainingEnemies;//Available bones left to spawn on
    public float destroyedCount;
    
    //Data map of all enemyNames with their group like (nasiliEnemy, blueEnemy)
    public DictionaryKeyValue enemyGroups = new DictionaryKeyValue();
    
    //Data map of each slot with its standard group enemyName
    public DictionaryKeyValue slotGroups = new DictionaryKeyValue();
    
    //List of the slots we will match from the available list
    public ArrayList matchedSlots = new ArrayList();
    
    //Data map of each shooting enemy bone name and its group name
    public DictionaryKeyValue shootingEnemyGroups = new DictionaryKeyValue();
    
    //Group names of the shooting enemies that were spawned on the formation
    public ArrayList entryPathEnemyNames = new ArrayList();
    
    //Bone names used by the shooting enemies
    public ArrayList shootingEnemyNames = new ArrayList();
    
    //Map of all the enemies with index to spawn (So specific index enemynames have a different name)
    public DictionaryKeyValue shootingEnemyByIndex = new DictionaryKeyValue();
    
    /**
     * Group names from both shooting settings, appended once per bone or index, so a group can
     * appear several times; getSpawnInterval only tests membership.
     */
    public ArrayList shootingGroupNames = new ArrayList();
    
    //Map For Storing Parent Attachments =================================
    public DictionaryKeyValue childrenByParent = new DictionaryKeyValue();
    
    
    /**
     * The wave that supplies the skeleton, the bone lookup and the delayed flag, and removes this
     * element when it finishes.
     */
    public final JSONLevelWave owner;
    /**
     * When false, formation shooting enemies get the '---' entry path instead of entryPath.
     */
    public boolean applyEntryPathToShooting = true;
    /**
     * Decides what ends the element: the destroyed count matching in onObjectDestroyed when true,
     * the empty queue in placeAndSpawnEnemy when false.
     */
    public boolean waitForEnemiesToDie = true;
    
    /**
     * Bone data still free to bind an enemy to; each spawn path removes the bone it uses, so a
     * bone holds at most one enemy.
     */
    public ArrayList availableBones;
    /**
     * Bone data of shooting bones that were still in availableBones when startWave ran; only these
     * get formation enemies.
     */
    public ArrayList formationBones;
    /**
     * Text before the first '_' of formationWithEntry; when set, enemies are placed at their bone
     * and get parentBoneLerp 1.
     */
    public String formationEntryName;
    /**
     * Suffix source for unique enemy names; it is pre-incremented, so the first enemy gets '_1'.
     */
    public int uniqueIdCounter = 0;
    
    /**
     * Reads only the keys that are present, so absent keys keep the field defaults above. List
     * values are strings split on ',' and ranges on '-'; a non-numeric interval throws
     * NumberFormatException from Float.parseFloat.
     */
    public JSONLevelWaveElements(JSONLevelWave jSONLevelWave, JsonValue jsonLevelWaveElements) {
        this.owner = jSONLevelWave;
        
        if (jsonLevelWaveElements.has("isBossWave")) {
            isBossWave = jsonLevelWaveElements.getBoolean("isBossWave");
        }
        
        if (jsonLevelWaveElements.has("enemyToSpawn")) {
            enemyNames = jsonLevelWaveElements.getString("enemyToSpawn").split(",");
        }
        
        if (jsonLevelWaveElements.has("totalEnemiesToSpawn")) {
            totalEnemies = jsonLevelWaveElements.getInt("totalEnemiesToSpawn");
        }
        
        if (jsonLevelWaveElements.has("removeTimer")) {
            removeTimer = jsonLevelWaveElements.getFloat("removeTimer");
        }
        
        if (jsonLevelWaveElements.has("spawnShootingEnemiesAfterWave")) {
            spawnShootingAfterWave = jsonLevelWaveElements.getBoolean("spawnShootingEnemiesAfterWave");
        }
        
        if (jsonLevelWaveElements.has("entryPath")) {
            entryPath = jsonLevelWaveElements.getString("entryPath");
        }
        
        if (jsonLevelWaveElements.has("deltaTime")) {
            deltaTime = jsonLevelWaveElements.getString("deltaTime");
        }
        
        if (jsonLevelWaveElements.has("applyEntryPathForShootingEnemies")) {
            applyEntryPathToShooting = jsonLevelWaveElements.getBoolean("applyEntryPathForShootingEnemies");
        }
        
        if (jsonLevelWaveElements.has("waitForEnemiesToDie")) {
            waitForEnemiesToDie = jsonLevelWaveElements.getBoolean("waitForEnemiesToDie");
        }
        // For example '0.5-1.5' gives {0.5, 1.5} and '2' gives {2}.
        if (jsonLevelWaveElements.has("intervalBetweenEnemies")) {
            String intervalBetweenEnemies = jsonLevelWaveElements.getString("intervalBetweenEnemies");
            String[] enemyIntervalStr = intervalBetweenEnemies.split("-");
            enemyIntervals = new float[enemyIntervalStr.length];
            for (int i = 0; i < enemyIntervalStr.length; i++) {
                enemyIntervals[i] = Float.parseFloat(enemyIntervalStr[i]);
            }
        }
        
        if (jsonLevelWaveElements.has("intervalBetweenShootingEnemies")) {
            String intervalBetweenEnemies = jsonLevelWaveElements.getString("intervalBetweenShootingEnemies");
            String[] enemyIntervalStr = intervalBetweenEnemies.split("-");
            shootingIntervals = new float[enemyIntervalStr.length];
            for (int i = 0; i < enemyIntervalStr.length; i++) {
                shootingIntervals[i] = Float.parseFloat(enemyIntervalStr[i]);
            }
        }
        
        if (jsonLevelWaveElements.has("intervalBetweenWaves")) {
            String intervalBetweenWaves = jsonLevelWaveElements.getString("intervalBetweenWaves");
            waveTimer = new Timer(Float.parseFloat(intervalBetweenWaves));
        }
        // Each comma entry is 'enemy-attachment' and is stored with the attachment name as key, so
        // 'redEnemy-wing' maps wing to redEnemy; setAvailableBones then matches slot attachments
        // against these keys.
        if (jsonLevelWaveElements.has("enemyGrouping")) {
            String enemyGroups2 = jsonLevelWaveElements.getString("enemyGrouping");
            String[] enemyGroupingStr = enemyGroups2.split(",");
            for (int i = 0; i < enemyGroupingStr.length; i++) {
                String[] splitedSubSring = enemyGroupingStr[i].split("-");
                enemyGroups.put(splitedSubSring[1], splitedSubSring[0]);
            }
        }
        if (jsonLevelWaveElements.has("speedY")) {
            speedY = jsonLevelWaveElements.getInt("speedY");
        }
        // Each array entry is 'group-bone1,bone2': each bone name goes once into
        // shootingEnemyNames and maps to the group. An entry without '-' throws inside the try and
        // is skipped.
        if (jsonLevelWaveElements.has("shootingEnemyToSpawn")) {
            String[] multipleShootingEnemyNames = jsonLevelWaveElements.get("shootingEnemyToSpawn").asStringArray();
            for (int i = 0; i < multipleShootingEnemyNames.length; i++) {
                try {
                    String shootSplit[] = multipleShootingEnemyNames[i].split("-");
                    String groupName = shootSplit[0];
                    String subShootingSplit[] = shootSplit[1].split(",");
                    for (int m = 0; m < subShootingSplit.length; m++) {
                        if (!shootingEnemyNames.contains(subShootingSplit[m])) {
                            shootingEnemyNames.add(subShootingSplit[m]);
                        }
                        shootingEnemyGroups.put(subShootingSplit[m], groupName);
                        shootingGroupNames.add(groupName);
                    }
                } catch (Exception e) {
                }
            }
        }
        // Each entry is 'group-i1,i2' and maps each spawnEnemies loop position to the group that
        // replaces the plain name there; 'sniper-0,4' puts sniper at positions 0 and 4. A
        // non-integer index throws, as this loop has no try.
        if (jsonLevelWaveElements.has("shootingEnemyToSpawnAtIndex")) {
            String[] MultipleshootingEnemyToSpawn = jsonLevelWaveElements.get("shootingEnemyToSpawnAtIndex").asStringArray();
            for (int i = 0; i < MultipleshootingEnemyToSpawn.length; i++) {
                String shootSplit[] = MultipleshootingEnemyToSpawn[i].split("-");
                String groupName = shootSplit[0];
                String indexList[] = shootSplit[1].split(",");
                for (int k = 0; k < indexList.length; k++) {
                    shootingEnemyByIndex.put(Integer.valueOf(indexList[k]), groupName);
                    shootingGroupNames.add(groupName);
                }
            }
        }
        
        if (jsonLevelWaveElements.has("spawnLocation")) {
            String spawnLocation = jsonLevelWaveElements.getString("spawnLocation");
            spawnLocations = spawnLocation.split(",");
        }
        if (jsonLevelWaveElements.has("spawnPointGroup")) {
            spawnPointGroup = jsonLevelWaveElements.getString("spawnPointGroup");
        }
        if (jsonLevelWaveElements.has("formation")) {
            formation = jsonLevelWaveElements.getString("formation");
        }
        
        if (jsonLevelWaveElements.has("formationOffset")) {
            formationOffset = jsonLevelWaveElements.getInt("formationOffset");
            
        }
        
        // Read after 'formation', so this key wins when both exist. The value must contain '_':
        // 'swoop_grid' gives formationEntryName 'swoop', while a value with no '_' makes substring
        // throw.
        if (jsonLevelWaveElements.has("formationWithEntry")) {
            formation = jsonLevelWaveElements.getString("formationWithEntry");
            formationEntryName = formation.substring(0, formation.indexOf("_"));
        }
        
        // Runs last, so a boss wave always counts a single enemy whatever totalEnemiesToSpawn
        // says.
        if (isBossWave) {
            totalEnemies = 1;
        }
    }
    
    /**
     * Fired by the warning screen that spawnNextEnemy shows on boss waves: the level music stops,
     * the queued boss is placed, and the listener is cleared so a later exit does not place again.
     */
    @Override
    public void onWarningExit() {
        JSONLevelMap.getInstance().stopLevelMusic();
        placeAndSpawnEnemy((EnemyCustomAnim) spawnedEnemies.get(0));
        ((ScreenWarning) ViewGameplay.warningScreen).setExitListener(null);
    }
    
    /**
     * Compares a running count with enemyCount; both hold whole numbers small enough for float
     * equality to be exact. Once they match, the owner drops this element.
     */
    @Override
    public void onObjectDestroyed(GameObject gameobject) {
        if (++destroyedCount == enemyCount) {
            owner.removeElement(this);
        }
    }
    
    /**
     * Queues the enemy and builds its children and hp switches while it still has its plain map
     * name, because childrenByParent is keyed by that name; only after that is the name made
     * unique. pendingAnimName keeps the plain name for the group checks in getSpawnInterval. Null
     * input returns null and leaves the queue untouched.
     */
    public final EnemyCustomAnim registerSpawnedEnemy(EnemyCustomAnim enemyCustomAnim) {
        if (enemyCustomAnim == null)
            return null;
        
        spawnedEnemies.add(enemyCustomAnim);
        PolygonMap.entitiesByName.put(enemyCustomAnim.name, enemyCustomAnim);
        
        attachChildEnemies(enemyCustomAnim);
        activateHpSwitchTargets(enemyCustomAnim);
        
        enemyCustomAnim.pendingAnimName = enemyCustomAnim.name;
        // With a plain name 'drone', the first call gives 'drone_1' and the next 'drone_2'.
        enemyCustomAnim.name = enemyCustomAnim.name + "_" + ++uniqueIdCounter;
        enemyCustomAnim.destroyObjectListener = this;
        enemyCustomAnim.position.copyFrom(enemyCustomAnim.position);
        enemyCustomAnim.entryFromParent = true;
        enemyCustomAnim.attachToParentBone();
        if (formationEntryName != null) {
            enemyCustomAnim.parentBoneLerp = 1;
        }
        return enemyCustomAnim;
    }
    
    //Creates the bullet spawner named by the entity and the spawners that one activates in turn
    public final void activateBulletSpawners(PolygonMap map, EntityCreatorAlphaGuns2 creator, Entity entity) {
        // The value is read as 'x-name' and only the part after the first '-' is used; a value
        // with no '-' does nothing.
        String bulletSpawnerToActivate = (String) entity.entityMapInfo.attributes.get("bulletSpawnerToActivate");
        if (bulletSpawnerToActivate != null) {
            String[] spawnerSplit = bulletSpawnerToActivate.split("-");
            if (spawnerSplit.length > 1) {
                String spawnerName = spawnerSplit[1];
                // Boss waves read rows from entityMap and other waves from objectMap, as
                // everywhere in this class.
                DictionaryKeyValue mapRow = isBossWave ? (DictionaryKeyValue) JSONLevelMap.getInstance().entityMap.get(spawnerName)
                        : (DictionaryKeyValue) JSONLevelMap.getInstance().objectMap.get(spawnerName);
                EntityMapInfo entityMapInfo = new EntityMapInfo();
                entityMapInfo.initFromMapRow(map, mapRow);
                Entity spawner = creator.getGameObject(map, entityMapInfo);
                PolygonMap.getInstance().addEntity(spawner);
                PolygonMap.entitiesByName.put(spawner.name, spawner);
                // Recursing before createdAllObjects builds the whole chain first, so each spawner
                // finishes set-up only after every spawner it activates exists; the chain goes on
                // as long as each new spawner names another.
                activateBulletSpawners(map, creator, spawner);
                spawner.createdAllObjects();
            }
        }
    }
    
    //Creates all the children registered for this entity
    public final void attachChildEnemies(Entity parent) {
        // childrenByParent is filled by prepareEnemies, so no children are found before that call.
        // One creator is made per call and passed down to every child.
        EntityCreatorAlphaGuns2 creator = new EntityCreatorAlphaGuns2();
        PolygonMap map = PolygonMap.getInstance();
        ArrayList children = (ArrayList) childrenByParent.get(parent.name);
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                createChildEntity(parent, creator, map, (DictionaryKeyValue) children.get(i));
            }
        }
    }
    
    //Creates the hp switches named by the enemy that are not in the map yet
    public final void activateHpSwitchTargets(EnemyCustomAnim enemy) {
        // The value is a comma list of 'x-name' entries, and the text after the first '-' of each
        // is the switch name.
        String hpSwitchToActivate = (String) enemy.entityMapInfo.attributes.get("hpSwitchToActivate");
        if (hpSwitchToActivate != null) {
            String[] switches = hpSwitchToActivate.split(",");
            for (int i = 0; i < switches.length; i++) {
                String switchName = switches[i].split("-")[1];
                // Switches already registered by name are skipped, so a switch named by several
                // enemies is created once and shared.
                if (!PolygonMap.entitiesByName.hasKey(switchName)) {
                    EntityCreatorAlphaGuns2 creator = new EntityCreatorAlphaGuns2();
                    PolygonMap map = PolygonMap.getInstance();
                    DictionaryKeyValue mapRow = isBossWave ? (DictionaryKeyValue) JSONLevelMap.getInstance().entityMap.get(switchName)
                            : (DictionaryKeyValue) JSONLevelMap.getInstance().objectMap.get(switchName);
                    EntityMapInfo entityMapInfo = new EntityMapInfo();
                    entityMapInfo.initFromMapRow(map, mapRow);
                    Entity hpSwitch = creator.getGameObject(map, entityMapInfo);
                    PolygonMap.entitiesByName.put(switchName, hpSwitch);
                    hpSwitch.createdAllObjects();
                    PolygonMap.getInstance().addEntity(hpSwitch);
                }
            }
        }
    }
    
    //Creates the child from its map row if its parent is the given entity, then its own children
    public final void createChildEntity(Entity parent, EntityCreatorAlphaGuns2 creator, PolygonMap map, DictionaryKeyValue mapRow) {
        String attr = (String) mapRow.get("attributes");
        if (attr != null) {
            // The parent name is read from the row's ';'-separated attributes and compared with
            // parent.name.
            String parentName = findParentName(attr.split(";"));
            if (parentName != null && parentName.equals(parent.name)) {
                EntityMapInfo entityMapInfo = new EntityMapInfo();
                entityMapInfo.initFromMapRow(map, mapRow);
                // The child is registered and attached but not added to the map here;
                // placeAndSpawnEnemy adds the placed enemy's direct children.
                Entity child = creator.getGameObject(map, entityMapInfo);
                PolygonMap.entitiesByName.put(child.name, child);
                parent.addChild(child);
                if (child instanceof BulletSpawner) {
                    activateBulletSpawners(map, creator, child);
                }
                child.createdAllObjects();
                // Recursion builds grandchildren under this child by its map name.
                attachChildEnemies(child);
            }
        }
    }
    
    /**
     * Counting happens here, so every created enemy adds to enemyCount, even one whose row is
     * missing. A missing row shows an error and no row is read into the info. The entry-path,
     * timing and power-up attributes then override whatever the row set.
     */
    public final EntityMapInfo createEnemyMapInfo(PolygonMap map, String enemyName) {
        if (waitForEnemiesToDie) {
            enemyCount++;
        }
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        if (isBossWave) {
            if (JSONLevelMap.getInstance().entityMap.hasKey(enemyName)) {
                entityMapInfo.readMapRow(map, (DictionaryKeyValue) JSONLevelMap.getInstance().entityMap.get(enemyName));
            } else {
                GameError.showError("Enemy Not Found in Map :" + enemyName);
            }
        } else {
            if (JSONLevelMap.getInstance().objectMap.hasKey(enemyName)) {
                entityMapInfo.readMapRow(map, (DictionaryKeyValue) JSONLevelMap.getInstance().objectMap.get(enemyName));
            } else {
                GameError.showError("Enemy Not Found in Map :" + enemyName);
            }
        }
        // With entryPath set, the enemy rotates with its movement but not with its parent bone;
        // without one, '---' is stored.
        if (entryPath != null) {
            entityMapInfo.attributes.put("entryPathAnim", entryPath);
            entityMapInfo.attributes.put("rotateWithMovement", "true");
            entityMapInfo.attributes.put("dontRotateWithParentBone", "true");
        } else {
            entityMapInfo.attributes.put("entryPathAnim", "---");
        }
        if (removeTimer > 0) {
            entityMapInfo.attributes.put("removeTimer", removeTimer + "");
        }
        entityMapInfo.attributes.put("entryPathDeltaTime", deltaTime + "");
        entityMapInfo.attributes.put("ignoreParentBoneTime", "0");
        // Every enemy starts without a power-up; startWave turns it on for at most one enemy.
        entityMapInfo.attributes.put("canGivePowerUp", "false");
        return entityMapInfo;
    }
    
    /**
     * Files every objectMap and entityMap row under its parent, then collects each distinct enemy
     * row name this wave uses and hands its row to addMapInfo. Slot names come from slotGroups, so
     * setAvailableBones must run first for them to be included. registerChildEntity appends, so a
     * second call would file every child again.
     */
    public void prepareEnemies() {
        //Group every map row under the name of its parent
        
        Object keys[] = JSONLevelMap.getInstance().objectMap.keys();
        for (int i = 0; i < keys.length; i++) {
            registerChildEntity((DictionaryKeyValue) JSONLevelMap.getInstance().objectMap.get(String.valueOf(keys[i])));
        }
        
        
        keys = JSONLevelMap.getInstance().entityMap.keys();
        for (int i = 0; i < keys.length; i++) {
            registerChildEntity((DictionaryKeyValue) JSONLevelMap.getInstance().entityMap.get(String.valueOf(keys[i])));
        }
        
        
        ArrayList list = new ArrayList();
        ArrayList enemyNamesList = new ArrayList();
        if (enemyNames != null) {
            for (int i = 0; i < enemyNames.length; i++) {
                list.add(isBossWave ? (DictionaryKeyValue) JSONLevelMap.getInstance().entityMap.get(enemyNames[i]) : (DictionaryKeyValue) JSONLevelMap.getInstance().objectMap.get(enemyNames[i]));
                if (!enemyNamesList.contains(enemyNames[i])) {
                    enemyNamesList.add(enemyNames[i]);
                }
            }
        }
        
        //Add the slot groups pending enemyNames to the list
        keys = slotGroups.values();
        for (int i = 0; i < keys.length; i++) {
            String val = (String) keys[i];
            if (!enemyNamesList.contains(val)) {
                enemyNamesList.add(val);
            }
        }
        
        //Add the shooting enemyNames to the list
        keys = shootingEnemyGroups.values();
        for (int i = 0; i < keys.length; i++) {
            String val = (String) keys[i];
            if (!enemyNamesList.contains(val)) {
                enemyNamesList.add(val);
            }
        }
        
        //Add the index enemyNames to the list
        keys = shootingEnemyByIndex.values();
        for (int i = 0; i < keys.length; i++) {
            String val = (String) keys[i];
            if (!enemyNamesList.contains(val)) {
                enemyNamesList.add(val);
            }
        }
        
        //Now loop over all enemyNamesList to add the map info of each enemy
        Debug.log("");
        for (int i = 0; i < enemyNamesList.size(); i++) {
            String name = (String) enemyNamesList.get(i);
            DictionaryKeyValue mapRow = null;
            
            if (isBossWave) {
                mapRow = (DictionaryKeyValue) JSONLevelMap.getInstance().entityMap.get(name);
            } else {
                mapRow = (DictionaryKeyValue) JSONLevelMap.getInstance().objectMap.get(name);
            }
            
            if (mapRow == null) {
                GameError.showError("Enemy Not found " + name);
            }
            
            JSONLevelMap.getInstance().addMapInfo(mapRow);
        }
        
    }
    
    //File the map row under the name of its parent
    public final void registerChildEntity(DictionaryKeyValue mapRow) {
        // For attributes 'parent=boss;speed=2' the row is appended to the list under 'boss'; rows
        // without a parent entry are ignored.
        String attr = (String) mapRow.get("attributes");
        if (attr != null) {
            String[] attriList = attr.split(";");
            String parentName = findParentName(attriList);
            if (parentName != null) {
                ArrayList childrenList = (ArrayList) childrenByParent.get(parentName);
                if (childrenList == null)
                    childrenList = new ArrayList();
                childrenList.add(mapRow);
                childrenByParent.put(parentName, childrenList);
            }
        }
    }
    
    /**
     * Returns the text between the first and second '=' of the first entry that contains 'parent='
     * anywhere in it, so 'parent=boss' gives 'boss'; returns null when no entry does.
     */
    public final String findParentName(String[] attrArray) {
        for (int i = 0; i < attrArray.length; i++) {
            if (attrArray[i].contains("parent=")) {
                return attrArray[i].split("=")[1];
            }
        }
        return null;
    }
    
    /**
     * The index is raised before it is read, so for locations a,b,c the calls return b, c, a, b
     * and so on. spawnLocations must be set.
     */
    public final String nextSpawnLocation() {
        spawnLocationIndex++;
        return spawnLocations[spawnLocationIndex % spawnLocations.length];
    }
    
    /**
     * Creates every enemy of the wave into the queue, then starts the timer for the first one and
     * may grant a power-up. It needs setAvailableBones first, for availableBones and
     * formationBones, and at least one created enemy, because it reads the first queue entry.
     */
    public void startWave() {
        
        //Check if there is a spawn point group
        if (spawnPointGroup != null) {
            //Find the coresponding entity in polygon map
            Entity entity = (Entity) PolygonMap.entitiesByName.get(spawnPointGroup);
            //Now retrieve all the wave manager spawn points attatched to it.
            if (entity != null) {
                // An entity with no children leaves spawnPointPool null; one with children builds
                // the pool from just its WaveManagerSpawnPoint children.
                ArrayList childrenList = entity.childrenList;
                if (childrenList != null && childrenList.size() > 0) {
                    ArrayList spawnPointList = new ArrayList();
                    for (int i = 0; i < childrenList.size(); i++) {
                        Entity ent = (Entity) childrenList.get(i);
                        if (ent instanceof WaveManagerSpawnPoint) {
                            spawnPointList.add((WaveManagerSpawnPoint) ent);
                        }
                    }
                    WaveManagerSpawnPoint[] arrGame = new WaveManagerSpawnPoint[spawnPointList.count()];
                    for (int i = 0; i < arrGame.length; i++) {
                        arrGame[i] = (WaveManagerSpawnPoint) spawnPointList.get(i);
                    }
                    spawnPointPool = new NumberPool(arrGame);
                }
            }
        }
        
        PolygonMap polygonMap = PolygonMap.getInstance();
        
        //Move the available bones used by the shooting enemies into the formation bones
        for (int i = 0; i < shootingEnemyNames.count(); i++) {
            String slotName = (String) shootingEnemyNames.get(i);
            Bone selectedBone = owner.findBone(slotName);
            if (!formationBones.contains(selectedBone.getData())) {
                if (!availableBones.contains(selectedBone.getData())) {
                    if (Debug.debugMode)
                        PlatformService.showSimpleAlert("Bone Missing From Formation", "Bone Name " + selectedBone.toString());
                } else {
                    formationBones.add(selectedBone.getData());
                }
            }
        }
        
        long startTime = System.currentTimeMillis();
        long endTime;
        
        // The order of these calls fixes the queue order, and so the spawn order.
        if (spawnShootingAfterWave) {
            // The shooting bones leave availableBones first, so the slot and plain enemies cannot
            // bind to them.
            removeFormationBones();
            // Slot enemies take their own bones first, so the plain enemies get only what is left.
            spawnFromSlots(polygonMap);
            spawnEnemies(polygonMap, remainingEnemies);
            spawnFormationEnemies(polygonMap);
        } else {
            // Here shooting enemies take their formation bones first and come first in the queue.
            spawnFormationEnemies(polygonMap);
            spawnFromSlots(polygonMap);
            spawnEnemies(polygonMap, remainingEnemies);
        }
        endTime = System.currentTimeMillis();
        System.out.println("<<LOADING>> Enemies : " + (endTime - startTime));
        //Set the first timer
        spawnTimer = new Timer(getSpawnInterval((EnemyCustomAnim) spawnedEnemies.get(0)));
        // The first delay uses the first queued enemy's interval; placeAndSpawnEnemy sets the
        // later ones.
        spawnTimer.startSafely();
        
        //Give a power up to a random enemy that has children
        ArrayList parentChildArray = new ArrayList();
        ArrayList noChildArray = new ArrayList();
        
        // Only enemies with at least one child are candidates for the power-up.
        for (int i = 0; i < spawnedEnemies.count(); i++) {
            ArrayList arrArray = ((EnemyCustomAnim) spawnedEnemies.get(i)).childrenList;
            if (arrArray != null && arrArray.size() > 0) {
                parentChildArray.add(spawnedEnemies.get(i));
            } else {
                noChildArray.add(spawnedEnemies.get(i));
            }
        }
        
        // owner.delayed allows only one power-up per owning wave: the first element to grant one
        // sets it and later ones skip. If the draw picks an enemy with powerUpDisabled, no
        // power-up is given.
        if (parentChildArray.size() > 0) {
            EnemyCustomAnim ecAnim = (EnemyCustomAnim) parentChildArray.get(PlatformService.randomIntBetween(0, parentChildArray.size()));
            if (!ecAnim.powerUpDisabled && !this.owner.delayed) {
                ecAnim.canGivePowerUp = true;
                this.owner.delayed = true;
            }
        }
        
    }
    
    /**
     * Takes each shooting bone out of availableBones and lowers remainingEnemies by one per bone
     * name, whether or not the bone was still listed.
     */
    public final void removeFormationBones() {
        for (int i = 0; i < shootingEnemyNames.count(); i++) {
            String slotName = (String) shootingEnemyNames.get(i);
            Bone selectedBone = owner.findBone(slotName);
            availableBones.remove(selectedBone.getData());
            remainingEnemies--;
        }
    }
    
    /**
     * Stores the free bones, sets remainingEnemies to their count and resets formationBones. When
     * enemyGroups has entries, each skeleton slot whose current attachment name is a key there and
     * whose bone is free is matched to that enemy name; a slot appears once in matchedSlots
     * however often it matches.
     */
    public void setAvailableBones(ArrayList availableBones) {
        this.remainingEnemies = availableBones.size();
        this.availableBones = availableBones;
        formationBones = new ArrayList();
        if (enemyGroups.size() > 0) {
            Array slotList = owner.skeleton.skeleton.getSlots();
            for (int i = 0; i < slotList.size; i++) {
                if (((Slot) slotList.get(i)).getAttachment() != null) { //Check if the slot has an attachment attached to it.
                    String slotAttachmentName = ((Slot) slotList.get(i)).getAttachment().getName();
                    BoneData slotBoneData = ((Slot) slotList.get(i)).getBone().getData();
                    if (enemyGroups.hasKey(slotAttachmentName) && this.availableBones.contains(slotBoneData)) {
                        slotGroups.put(slotList.get(i), enemyGroups.get(slotAttachmentName));
                        if (!matchedSlots.contains(slotList.get(i))) {
                            matchedSlots.add(slotList.get(i));
                        }
                    }
                }
            }
        }
        Debug.log("");
        
    }
    
    /**
     * Creates one enemy for each matched slot whose bone is still free, then removes that bone, so
     * a second slot on the same bone is skipped. A failure on one slot is printed and the loop
     * goes on.
     */
    public final void spawnFromSlots(PolygonMap polygonMap) {
        for (int i = 0; i < matchedSlots.size(); i++) {
            Slot slot = (Slot) matchedSlots.get(i);
            Bone parentBone = slot.getBone();
            String enemyName = (String) slotGroups.get(slot);
            try {
                if (availableBones.contains(parentBone.getData())) {
                    remainingEnemies--;
                    EnemyCustomAnim ec = (EnemyCustomAnim) polygonMap.createEnemyFromInfo(createEnemyMapInfo(polygonMap, enemyName));
                    ec.setParentBone(parentBone);
                    registerSpawnedEnemy(ec);
                    availableBones.remove(parentBone.getData());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * For each shooting bone in formationBones, creates an enemy from that bone's group, binds it
     * to the bone and records the group name so getSpawnInterval uses the shooting intervals for
     * it.
     */
    public final void spawnFormationEnemies(PolygonMap polygonMap) {
        for (int i = 0; i < shootingEnemyNames.count(); i++) {
            String slotName = (String) shootingEnemyNames.get(i);
            Bone selectedBone = owner.findBone(slotName);
            if (formationBones.contains(selectedBone.getData())) {
                String childName = (String) shootingEnemyGroups.get(shootingEnemyNames.get(i));
                EntityMapInfo ent = createEnemyMapInfo(polygonMap, childName);
                if (!applyEntryPathToShooting) {
                    ent.attributes.put("entryPathAnim", "---");
                }
                EnemyCustomAnim ec = (EnemyCustomAnim) polygonMap.createEnemyFromInfo(ent);
                ec.setParentBone(selectedBone);
                registerSpawnedEnemy(ec);
                entryPathEnemyNames.add(childName);
                availableBones.remove(selectedBone.getData());
                remainingEnemies--;
            }
        }
    }
    
    /**
     * Shooting intervals apply when the enemy's plain name is a shooting group and
     * shootingIntervals has values; otherwise enemyIntervals apply. No intervals give 0, one value
     * gives a fixed delay, and two or more give a random value between the first two, so '0.5-1.5'
     * yields a delay between 0.5 and 1.5.
     */
    public float getSpawnInterval(EnemyCustomAnim ec) {
        float selectedIntervals[] = enemyIntervals;
        if (entryPathEnemyNames.contains(ec.pendingAnimName) || shootingGroupNames.contains(ec.pendingAnimName)) {
            if (shootingIntervals != null && shootingIntervals.length > 0) {
                selectedIntervals = shootingIntervals;
            }
        }
        if (selectedIntervals == null) {
            return 0;
        } else if (selectedIntervals.length == 1) {
            return selectedIntervals[0];
        } else {
            return PlatformService.randomFloatBetween(selectedIntervals[0], selectedIntervals[1]);
        }
        
    }
    
    /**
     * Splits count evenly over enemyNames, and the last name takes any remainder. For count 7 and
     * 3 names, enemiesPerGroup is 2: positions 0-1 use the first name, 2-3 the second, 4-5 the
     * third, and 6 reaches index 3, which is clamped back to the third. enemyNames must be set
     * when count is above 0.
     */
    public final void spawnEnemies(PolygonMap polygonMap, int count) {
        if (count <= 0) {
            return;
        }
        
        int enemiesPerGroup = Math.max(1, count / enemyNames.length);
        int index = 0;
        
        for (int i = 0; i < count; i++) {
            
            // Each group holds at least one enemy, so with fewer enemies than names each enemy
            // takes the next name.
            if (i > 0 && i % enemiesPerGroup == 0) {
                index++;
            }
            
            if (index >= enemyNames.length) {
                index = enemyNames.length - 1;
            }
            
            String enemyName = enemyNames[index];
            // A shooting group from shootingEnemyToSpawnAtIndex replaces the plain name at that
            // position.
            String overridedEnemyName = (String) shootingEnemyByIndex.get(i);
            
            if (overridedEnemyName != null) {
                enemyName = overridedEnemyName;
            }
            if (enemyName != null) {
                EnemyCustomAnim ec = (EnemyCustomAnim) polygonMap.createEnemyFromInfo(createEnemyMapInfo(polygonMap, enemyName));
                // Each enemy takes the first free bone, so at least count bones must be free;
                // remainingEnemies is not lowered here.
                if (owner.skeleton != null) { //Bind the enemy to the next available bone
                    ec.setParentBone(owner.skeleton.skeleton.findBone(((BoneData) availableBones.get(0)).getName()));
                    availableBones.removeAt(0);
                }
                registerSpawnedEnemy(ec);
            }
        }
    }
    
    /**
     * Positions the enemy, adds it and its direct children to the map, removes it from the queue
     * and sets up the next spawn. Position precedence: a formation with entry puts it at its bone
     * after forceBounds, then comes the spawn point pool, then the named spawn locations, and last
     * the parent bone's world position.
     */
    public final void placeAndSpawnEnemy(EnemyCustomAnim enemy) {
        enemy.saveOldParameters();
        if (formationEntryName != null) {
            enemy.forceBounds();
            enemy.position.copyFrom(new Point(enemy.parentBone.getWorldX(), enemy.parentBone.getWorldY()));
            enemy.updateAnimation();
            enemy.updateObjectBounds();
        } else {
            if (spawnPointPool != null) {
                WaveManagerSpawnPoint channel = (WaveManagerSpawnPoint) spawnPointPool.getNext();
                enemy.position.copyFrom(channel.position);
                
                enemy.updateAnimation();
                enemy.updateObjectBounds();
            } else if (spawnLocations != null) {
                WaveManagerSpawnPoint channel = (WaveManagerSpawnPoint) PolygonMap.entitiesByName.get(nextSpawnLocation());
                enemy.position.copyFrom(channel.position);
                
                enemy.updateAnimation();
                enemy.updateObjectBounds();
            } else {
                enemy.position.copyFrom(new Point(enemy.parentBone.getWorldX(), enemy.parentBone.getWorldY()));
                enemy.updateAnimation();
                enemy.updateObjectBounds();
            }
        }
        // The attached spawners and children move to the spawn place with the enemy.
        enemy.updateChildren();
        // Added after the position is set so the map sees the final bounds; as a game object it
        // also takes part in the collisions.
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), enemy, null, null);
        
        //initialize attachments
        enemy.createdAllObjects();
        if (enemy.childrenList != null) {
            for (int i = 0; i < enemy.childrenList.size(); i++) {
                Entity en = (Entity) enemy.childrenList.get(i);
                PolygonMap.getInstance().addEntity(en);
            }
        }
        
        spawnedEnemies.remove(enemy);
        
        //initialize Timer For next Spawn
        if (spawnedEnemies.size() == 0) {
            spawnTimer.stop();
            // When waiting for deaths, onObjectDestroyed removes the element instead.
            if (!waitForEnemiesToDie) {
                owner.removeElement(this);
            }
        } else {
            float interval = getSpawnInterval((EnemyCustomAnim) spawnedEnemies.get(0));
            spawnTimer.setDuration(interval);
            // A zero interval places the next enemy at once through spawnNextEnemy, which calls
            // back here, so a wave with no intervals places its whole queue in one call chain.
            if (interval == 0) {
                spawnNextEnemy();
            }
        }
    }
    
    /**
     * Boss waves defer placement: the warning screen is shown, and onWarningExit places the enemy
     * when it closes. Other waves place the head of the queue at once.
     */
    public final void spawnNextEnemy() {
        EnemyCustomAnim ec = (EnemyCustomAnim) spawnedEnemies.get(0);
        
        if (isBossWave) {
            JSONLevelMap.getInstance().resumeMusic();
            ViewGameplay.showScreen(ViewGameplay.warningScreen);
            ((ScreenWarning) ViewGameplay.warningScreen).setExitListener(this);
        } else {
            placeAndSpawnEnemy(ec);
        }
        
    }
    
    /**
     * Must run after startWave, which creates spawnTimer; each tick that fires places the next
     * queued enemy.
     */
    public void update() {
        
        if (spawnTimer.tick()) {
            spawnNextEnemy();
        }
    }
}
