/*
 * Runs one spawn wave. Map entities join the wave named by their parentWave attribute, and
 * sequence waves are then sorted by order_in_wave. startWave counts the entities, builds a random
 * index pool for non-sequence waves and spawns the first entity. Each update then advances a timer
 * whose delay is drawn from the wave's interval range, and advanceToNextEntity bumps the counters
 * and spawns again. A spawned entity gets scaled HP and is placed at a chosen spawn point, then
 * handed to the map at once or held in pendingEntities until a spawn VFX finishes. Counters fed by
 * events 606 and 607, together with the WaveManager's loop flag, decide whether a finished wave
 * removes itself or resets.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ChildParentManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;

public class Wave extends GameObject implements EntityLifecycleListener{
    /**
     * Shared by every wave and loaded once by loadConstantsFromConfig; it supplies the default
     * interval string and sequence flag when a wave's map attributes omit them.
     */
    public static ConfigrationAttributes waveConfig;

    public WaveManager waveManager;
    /**
     * Passed to the manager's setWaveTimer when the wave starts.
     */
    public float waveNumber;
    public int spawnCount;
    public boolean isSequence;

    /**
     * Set from entities.size() in startWave; remainingEntities is kept as totalEntities minus
     * spawnedCount.
     */
    public int totalEntities;
    public int remainingEntities;
    /**
     * Slot in entities of the entity being spawned; in random mode it is overwritten by the index
     * drawn from spawnOrderPool.
     */
    public int currentIndex;

    public int spawnedCount;
    /**
     * Incremented on event 606 and decremented on event 607 in onExternalEvent; compared against
     * spawnLimit in updateSpawnTimer.
     */
    public int aliveEnemyCount;
    public boolean isActive;
    public Entity currentEntity;
    public Timer spawnTimer;
    /**
     * Built only for non-sequence waves, by initSpawnOrderPool in startWave.
     */
    public NumberPool spawnOrderPool;
    /**
     * Moves with aliveEnemyCount and gates isSpawnConditionMet when waitForEnemiesToDie is set.
     */
    public int activeEntityCount;

    /**
     * Turned on by the limitSpawnedEnemies attribute or by the switch event of the same name.
     */
    public boolean hasSpawnLimit = false;
    public int spawnLimit;

    /**
     * Minimum and maximum spawn delay as strings; spawnNextEntity parses elements 0 and 1, so the
     * source string needs both parts, as in "2-5".
     */
    public String[] intervals;
    /// Whether this wave counts as a survival wave
    public boolean countAsSurvivalWave;

    /**
     * Filled in onCreatedAllObjects and stays null when the wave has no waveEndSwitch attribute.
     */
    public ArrayList waveEndSwitches;
    /**
     * Makes a nested _deallocateClass call return at once while a teardown is in progress.
     */
    public boolean isDeallocating = false;
    public boolean waitForEnemiesToDie;

    /**
     * Releases the shared config and clears it, so the next loadConstantsFromConfig loads the CSV
     * again.
     */
    public static void _deallocateStatic() {
        if (waveConfig != null) {
            waveConfig.release();
        }
        waveConfig = null;
    }

    public static void _initStatic() {
        waveConfig =  null;
    }

    /**
     * Maps a spawn VFX UID to the entity waiting for that VFX to finish; filled in
     * addCurrentEntityToMap and read in onVFXComplete.
     */
    public DictionaryKeyValue pendingEntities;
    /**
     * Filled by addEntity during linking, reordered by sortEntitiesByOrder and replaced slot by
     * slot in reinitEntities.
     */
    public ArrayList entities;
    public Wave(EntityMapInfo entityInfo) {
        super(-1, entityInfo);

        // Must run before loadWaveAttributes, which falls back on waveConfig defaults.
        loadConstantsFromConfig();
        pendingEntities = new DictionaryKeyValue();
        loadWaveAttributes(entityInfo.attributes);
        this.entities = new ArrayList<>();

        registerForlifecycleListener(this);
    }

    ////////////////////////////////////////////////////
    //// INITIALIZATION
    ////////////////////////////////////////////////////

    private void loadWaveAttributes(DictionaryKeyValue attribs) {
        // Reads the interval, sequence, survival, wait and limit settings from the map attributes,
        // using config defaults for the first two.
        String intervalString = attribs.containsKey("intervalBetweenTwoObjects")
                ? (String) attribs.get("intervalBetweenTwoObjects")
                : waveConfig.defaultIntervals;

        // For example, "1.5-3" gives ["1.5", "3"].
        this.intervals = Utility.splitByRegex(intervalString, "-");

        this.isSequence = attribs.containsKey("isSequence")
                ? Boolean.parseBoolean((String) attribs.get("isSequence"))
                : waveConfig.defaultIsSequence;

        // Only the key's presence counts, so any value, even "false", turns this on.
        this.countAsSurvivalWave = attribs.containsKey("countAsSurvivalWave");
        // A missing key gives true; any value other than a case-insensitive "true" gives false.
        this.waitForEnemiesToDie = Boolean.parseBoolean((String) attribs.getOrDefault("waitForEnemiesToDie","true"));

        if (attribs.containsKey("limitSpawnedEnemies")) {
            this.hasSpawnLimit = true;
            // A non-numeric value throws NumberFormatException here.
            this.spawnLimit = Integer.parseInt((String) attribs.get("limitSpawnedEnemies"));
        }
    }

    /**
     * Splits the comma list of spawn point names into the entity, applies an optional scale, and
     * returns the parentWave attribute, which is null when it is absent.
     */
    public static String setupEntityFromMapInfo(Entity e) {
        String parentWaveName = (String) e.entityMapInfo.attributes.get("parentWave");
        e.spawnPointsFromWave = Utility.splitByRegex((String) e.entityMapInfo.attributes.get("spawnlocations"), ",");
        if (e.entityMapInfo.attributes.get("scale") != null) {
            e.setScale(Float.parseFloat((String) e.entityMapInfo.attributes.get("scale")));
        }
        return parentWaveName;
    }

    public static void readOrderInWave(Entity e) {
        // An entity without order_in_wave gets slot 0.
        e.order_in_wave = Integer.parseInt((String) e.entityMapInfo.attributes.getOrDefault("order_in_wave", "0"));
    }

    /**
     * Works in two passes: first every entity joins its wave, then sequence waves are sorted, so
     * each sort sees all of that wave's entities.
     */
    public static void linkEntitiesToWaves(DictionaryKeyValue entities) {
        // entities assigned to waves.
        Object[] keys = entities.keys();
        // The call below that sets up an entity from its map info runs for every entry, even one
        // whose wave is then not found.
        for (int i = 0; i < keys.length; i++) {
            Entity e = (Entity) entities.get(keys[i]);
            String parentWaveName = setupEntityFromMapInfo(e);
            Wave wave = (Wave) PolygonMap.waves.get(parentWaveName);

            // An entity that names no known wave gets no order and no createdAllObjects call here.
            if (wave == null) {
                continue;
            }

            wave.addEntity(e);
            readOrderInWave(e);
            e.createdAllObjects();
        }

        // sort entities in the wave.
        DictionaryKeyValue waveMap = PolygonMap.waves;
        // Second pass: sorts each sequence wave now that all entities are attached.
        Iterator names = waveMap.keyIterator();
        while (names.hasNext()) {
            Wave wave = (Wave) PolygonMap.waves.get(names.next());
            if (wave.isSequence) {
                wave.sortEntitiesByOrder();
            }
        }
    }

    public static void loadConstantsFromConfig() {
        // Do only once.
        if (waveConfig != null) {
            return;
        }

        waveConfig = new ConfigrationAttributes("Configs/GameObjects/Wave.csv");
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        if (entityMapInfo.attributes.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ArrayList<Switch_v2>();
            String[] switchNames = Utility.splitByRegex((String) entityMapInfo.attributes.get("waveEndSwitch"), ",");
            for (int i = 0; i < switchNames.length; i++) {
                Switch_v2 s = (Switch_v2) PolygonMap.switchesByName.get(switchNames[i]);
            waveEndSwitches.add(s);
            }
        }
    }

    ////////////////////////////////////////////////////
    //// WAVE CONTROL
    ////////////////////////////////////////////////////

    public final void triggerWaveEndSwitches() {
        // Triggers every resolved end switch in list order.
        if (waveEndSwitches == null) return;

        Iterator waveEndSwitchIterator = waveEndSwitches.iterator();
        while (waveEndSwitchIterator.hasNext()) {
            Switch_v2 s = (Switch_v2) waveEndSwitchIterator.next();
            s.trigger();
        }
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void startWave() {
        // Survival waves pause the HUD before spawning starts.
        if (countAsSurvivalWave) {
            HUDManager.onPause();
        }

        totalEntities = entities.size();
        if (!isSequence) {
            // Sequence waves walk the list by index instead of drawing from a pool.
            initSpawnOrderPool();
        }
        // spawnedCount is pre-incremented, so the first entity counts as spawned before it is
        // spawned; with 5 entities and spawnedCount 0 this gives spawnedCount 1 and
        // remainingEntities 4.
        remainingEntities = totalEntities - (++spawnedCount);
        isActive = true;
        waveManager.setWaveTimer(waveNumber);
        spawnNextEntity();
    }

    public void deactivate() { isActive = false;}

    public void activate() { isActive = true;}

    public void reinitEntities() {
        // First pass rebuilds each entity from its stored map info and registers the new object by
        // name; the second pass then wires parents, spawn settings and order once every slot holds
        // its new object, and paths are relinked last.
        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity) entities.get(i);

            // Entities whose ID Constants.isIgnoredId accepts, and ID 9992, keep their existing
            // object in both passes.
            if (Constants.isIgnoredId(e.ID) || e.ID == 9992) continue;

            EntityMapInfo info = e.storedEntityMapInfo;
            // The set replaces the old entity in the same slot.
            Entity newEntity = waveManager.creator.getGameObject(PolygonMap.getInstance(), info);
            entities.set(i, newEntity);
            PolygonMap.switchesByName.put(newEntity.name, newEntity);
        }
        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity)entities.get(i);

            if (Constants.isIgnoredId(e.ID) || e.ID == 9992) {
                continue;
            }

            ChildParentManager.registerWithParent(e);
            e.createdAllObjects();
            setupEntityFromMapInfo(e);
            Wave.readOrderInWave(e);
        }
        PathWay.relinkEntities(PolygonMap.getInstance().paths, entities);
    }

    public final void initSpawnOrderPool() {
        // Fills the pool with indices 0 to size-1; for 3 entities that is {0, 1, 2}, and
        // spawnNextEntity draws from it in random mode.
        int size = entities.size();
        Integer[] order = new Integer[size];
        for (int i = 0; i < size; i++) {
            order[i] = i;
        }
        spawnOrderPool = new NumberPool(order);
    }
    public boolean isAllSpawned() {
        // False while entities is null.
        return entities != null && spawnedCount >= entities.size();
    }

    ////////////////////////////////////////////////////
    //// SPAWNING LOGIC
    ////////////////////////////////////////////////////

    public final void advanceToNextEntity() {
        // Steps to the next entity, updates both counters and spawns again; updateSpawnTimer calls
        // it when the timer fires, and addCurrentEntityToMap calls it to skip ID 9992 entries.
        currentIndex++;
        spawnedCount++;
        remainingEntities = totalEntities - spawnedCount;
        spawnNextEntity();
    }

    /**
     * Sequence waves take entities in list order by currentIndex; otherwise the entity comes from
     * spawnOrderPool, and spawning stops once spawnedCount exceeds the list size.
     */
    public final void spawnNextEntity() {
        // Handle normal wave (sequence)
        if (isSequence && currentIndex < entities.size()) {
            currentEntity = (Entity) entities.get(currentIndex);

            // Apply HP scaling
            float baseHP = currentEntity.maxHP;
            // For example, maxHP 100, waveCycle 2 and nextIndex 10 give 100 + 100 * 2 * 0.1 = 120;
            // maxHP is overwritten, so an entity spawned again is scaled from its already scaled
            // value.
            float scaledHP = baseHP + baseHP * waveManager.waveCycle * ((float) waveManager.nextIndex / 100f);
            currentEntity.maxHP = scaledHP;

            // Apply area difficulty if enabled
            if (LevelInfo.currentGameMode.isDifficultyScaled && currentEntity.isEnemy) {
                // With a multiplier of 1.5, the 120 above becomes 180, and resetHP is given the
                // new maximum.
                currentEntity.maxHP = scaledHP * AreaInfo.currentArea.difficultyMultiplier;
                currentEntity.resetHP(currentEntity.maxHP);
            }
            // Set after the difficulty step, so currentHP matches the final maxHP.
            currentEntity.currentHP = currentEntity.maxHP;

            currentEntity.setRemove(false);
            currentEntity.parentWave = this;

            Enemy enemy = currentEntity.enemy;
            if (enemy != null) {
                enemy.enemyNotNormalSpawn = true;
            }
            // Event 606 is sent to the entity with itself as source before it is positioned.
            currentEntity.onExternalEvent(606, currentEntity);

            // Find spawn point and position entity
            Point spawnPointPos = findSpawnPoint().position;
            // findSpawnPoint returns a spawn point or the WaveManager itself. Its own Point is
            // overwritten with a player coordinate for a moment, so the original values are saved
            // here and restored after positioning, leaving the spawn point where it was.
            float savedSpawnX = spawnPointPos.x;
            float savedSpawnY = spawnPointPos.y;
            // Only one axis follows the player, and X wins when both flags are set.
            if (currentEntity.SpawnAtPlayerX) {
                spawnPointPos.x = ViewGameplay.instance.getPlayer().position.x;
            }
            else if (currentEntity.SpawnAtPlayerY) {
                spawnPointPos.y = ViewGameplay.instance.getPlayer().position.y;
            }

            // Parachute spawns always take the spawn position; otherwise an ID 9992 entity keeps
            // its current position.
            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(spawnPointPos);
                currentEntity.createParachuteObject();
                if (currentEntity.enemy != null) {
                    currentEntity.enemy.parachuteTimer.setDuration(10f);
                }
            } else {
                if (currentEntity.ID != 9992) {
                    currentEntity.position.set(spawnPointPos);
                }
            }
            spawnPointPos.x = savedSpawnX;
            spawnPointPos.y = savedSpawnY;

            if (currentEntity.enemy != null) {
                currentEntity.enemy.onSpawnStart();
            }

            // Event 604 goes to the entity with the WaveManager as source.
            currentEntity.onExternalEvent(604, waveManager);

            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.attachEntity(currentEntity, -1);
            }

            // When the next list entry has this entity as its parent, a zero-delay timer makes the
            // child spawn on the next update.
            if (entities.size() > currentIndex + 1 && ((Entity)entities.get(currentIndex + 1)).parent.equals(currentEntity)) {
                spawnTimer = new Timer(0f);
            }
            else {
                // Otherwise the delay is random between the two interval bounds, for example
                // between 2 and 5 for "2-5".
                spawnTimer = new Timer(PlatformService.randomFloatBetween(Float.parseFloat(intervals[0]), Float.parseFloat(intervals[1])));
            }

            spawnTimer.startSafely();
            // Runs after the timer starts, because the ID 9992 path in addCurrentEntityToMap stops
            // it again.
            addCurrentEntityToMap();
        } else if (spawnedCount <= entities.size()) {
            // Handle random order in wave
            currentIndex = (Integer)spawnOrderPool.next();
            currentEntity = (Entity) entities.get(currentIndex);

            float baseHP = currentEntity.maxHP;
            float scaledHP = baseHP + baseHP * waveManager.waveCycle * ((float) waveManager.nextIndex / 100f);
            currentEntity.maxHP = scaledHP;
            currentEntity.currentHP = scaledHP;

            if (LevelInfo.currentGameMode.isDifficultyScaled && currentEntity.isEnemy) {
                currentEntity.maxHP = scaledHP * AreaInfo.currentArea.difficultyMultiplier;
                // resetHP receives the multiplied maximum, since currentHP above still holds the
                // unmultiplied value.
                currentEntity.resetHP(currentEntity.maxHP);
            }

            currentEntity.setRemove(false);
            currentEntity.parentWave = this;
            Enemy enemy = currentEntity.enemy;
            if (enemy != null) {
                enemy.enemyNotNormalSpawn = true;
                enemy.onSpawnStart();
            }
            currentEntity.onExternalEvent(606, currentEntity);

            Point spawnPointPos = findSpawnPoint().position;
            float savedSpawnX = spawnPointPos.x;
            float savedSpawnY = spawnPointPos.y;
            if (currentEntity.SpawnAtPlayerX) {
                spawnPointPos.x = ViewGameplay.instance.getPlayer().position.x;
            }
            else if (currentEntity.SpawnAtPlayerY) {
                spawnPointPos.y = ViewGameplay.instance.getPlayer().position.y;
            }

            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(spawnPointPos);
                currentEntity.createParachuteObject();
                if (currentEntity.enemy != null) {
                    currentEntity.enemy.parachuteTimer.setDuration(10f);
                }
            } else {
                if (currentEntity.ID != 9992) {
                    currentEntity.position.set(spawnPointPos);
                }
            }
            spawnPointPos.x = savedSpawnX;
            spawnPointPos.y = savedSpawnY;

            currentEntity.onExternalEvent(604, waveManager);

            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.attachEntity(currentEntity, -1);
            }

            // Checks the list neighbour of the drawn index, not the next index the pool will give.
            if (entities.size() > currentIndex + 1 && ((Entity)entities.get(currentIndex + 1)).parent.equals(currentEntity)) {
                spawnTimer = new Timer(0f);
            }
            else {
                spawnTimer = new Timer(PlatformService.randomFloatBetween(Float.parseFloat(intervals[0]), Float.parseFloat(intervals[1])));
            }

            spawnTimer.startSafely();

            addCurrentEntityToMap();
        }
    }
    public final boolean isSpawnConditionMet() {
        // For example, with waitForEnemiesToDie true and activeEntityCount 2 this is false, so the
        // wave cannot end yet.
        return !waitForEnemiesToDie || activeEntityCount <= 0;
    }

    public final void addCurrentEntityToMap() {
        // Decides by ID whether the current entity is added to the map now, later, or not at all.
        Entity spawnEffectVFX = null;
        if (currentEntity.ID == 9992) {
            // ID 9992 entries are never added; the wave moves straight to the next entity, or
            // checks for its end when none remain, so several in a row are skipped within one call
            // chain.
            if (remainingEntities > 0) {
                spawnTimer.stop();
                advanceToNextEntity();
                return;
            } else if (remainingEntities <= 0) {
                checkWaveEnd();
                return;
            }

        } else if (currentEntity.ID == 44) {
            // ID 44 entities are not added to the map here.
            return;
        } else if (currentEntity.ID == 432) {
            // For ID 432 with a warning line, a spawn VFX is drawn along the entity's X or Y axis
            // at screen centre, with this wave passed in as the last argument, and the entity is
            // held back until that VFX completes.
            if (currentEntity.showWarningLine) {
                if (currentEntity.SpawnAtPlayerX) {
                    spawnEffectVFX = VFX.createVFX(VFX.SPAWN_EFFECT_X, currentEntity.position.x, Utility.toWorldY(GameManager.screenHeight / 2f), 120, 5.0f, this);
                }

                else if (currentEntity.SpawnAtPlayerY) {
                    spawnEffectVFX = VFX.createVFX(VFX.SPAWN_EFFECT_Y, Utility.toWorldX(GameManager.designWidth / 2f), currentEntity.position.y , 120, 5.0f, this);
                }

            }

        }

        if (spawnEffectVFX != null) {
            System.out.println("Adding TO list = " + spawnEffectVFX.UID + " currentGameEntity " + currentEntity);
            // Keyed by the VFX UID, so onVFXComplete can find the entity waiting for it.
            pendingEntities.put(spawnEffectVFX.UID, currentEntity);
        } else {
            // Without a spawn VFX the entity joins the map at once, under this wave's map name and
            // attributes.
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), currentEntity, entityMapInfo.name, entityMapInfo.attributes);
        }
    }

    public final void updateSpawnTimer() {
        if (remainingEntities > 0) {
            // While the limit is reached the timer does not advance, so spawning pauses; for
            // example, with limit 3 and 3 alive enemies nothing happens until event 607 lowers the
            // count.
            boolean isSpawnLimitReached = hasSpawnLimit && aliveEnemyCount >= spawnLimit;
            if (isSpawnLimitReached) {
                return;
            }

            float reductionOfInterval = 0.0f;

            //if in the special powerup ability it reduces the powerUp spawn interval
            if (AbilityManager.isActive("reducePowerUpInterval") && waveManager.isSpecialWave) {
                // The bonus is added to the frame time, so the timer fills faster; for example,
                // 0.016 plus a powerUpSpeed of 0.5 advances it by 0.516.
                reductionOfInterval = ViewGameplay.instance.getPlayer().powerUpSpeed;
            }

            // advance reports true once the delay has elapsed; the timer is stopped before the
            // next spawn replaces it.
            if (spawnTimer != null && spawnTimer.advance(deltaTime + reductionOfInterval)) {
                spawnTimer.stop();
                advanceToNextEntity();
            }

        } else {
            // Once nothing remains to spawn, each update checks whether the wave can end.
            checkWaveEnd();
        }
    }

    public final void checkWaveEnd() {
        // A non-looping manager removes the wave once all entities are spawned and the spawn
        // condition holds.
        if (isAllSpawned() && !waveManager.loop && isSpawnConditionMet()) {
            setRemove(true);
            onWaveComplete();
        } else if (isAllSpawned() && waveManager.loop && isSpawnConditionMet()) {
            // A looping manager resets the counters instead, so startWave can run the wave again.
            resetEntity();
            onWaveComplete();
        } else if (isAllSpawned() && waveManager.loop && waveManager.waves.size() == 1) {
            // The only wave of a looping group ends without
            // waiting for its enemies to die.
            resetEntity();
            onWaveComplete();
        }
    }

    public final void checkSingleEntityEnd() {
        // update uses this instead of updateSpawnTimer when the wave holds exactly one entity;
        // startWave has already left remainingEntities at 0 there, so this check decides on the
        // first update.
        if (remainingEntities <= 0) {
            if (!waveManager.loop && isSpawnConditionMet()) {
                setRemove(true);
                onWaveComplete();
            } else if (waveManager.loop && isSpawnConditionMet()) {
                resetEntity();
                onWaveComplete();
            } else if (waveManager.loop && waveManager.waves.size() == 1) {
                // The only wave of a looping group ends without
                // waiting for its enemies to die.
                resetEntity();
                onWaveComplete();
            }
        }
    }
    public final void onWaveComplete() {
        // Stops any pending spawn delay before completion handling.
        if (spawnTimer != null) {
            spawnTimer.stop();
        }

        if (countAsSurvivalWave) {
            PlayerProfile.flush();
            // In difficulty-scaled mode with a locked current area, every player's controller
            // exits and the method returns, so end switches and the manager timer reset are
            // skipped.
            if (LevelInfo.currentGameMode.isDifficultyScaled && AreaInfo.isLocked(PlayerProfile.getCurrentArea())) {
                Player player = null;

                Iterator players = ViewGameplay.instance.getPlayers().iterator();
                while (players.hasNext()) {
                    player = (Player) players.next();
                    player.controller.exit();
                }

                return;
            }

            // Uses the manager's current wave number, not this wave's field.
            HUDManager.onScaleChanged(waveManager.currentWave.waveNumber);
        }

        triggerWaveEndSwitches();

        waveManager.resetTimer();
    }

    public final void sortEntitiesByOrder() {
        // Places each entity in the slot given by order_in_wave; for orders A=2, B=0, C=1 the list
        // becomes [B, C, A]. An out-of-range order is reported and that entity dropped, leaving
        // its slot null, while a duplicate order throws RuntimeException out of this method.
        int slots = entities.size();
        Entity[] ordered = new Entity[slots];

        for (int i = 0; i < entities.size(); i++) {
            Entity entity = (Entity) entities.get(i);
            try {
                int orderIdx = entity.order_in_wave;

                if (ordered[orderIdx] != null) {
                    throw new RuntimeException("Order In Wave slot is not empty: " + entity + ", " + name + ", order:" + entity.order_in_wave);
                }

                ordered[orderIdx] = entity;
            } catch (ArrayIndexOutOfBoundsException e) {
                GameError.report(name + ": invalid order_in_wave: " + entity.order_in_wave + ", " + entity.name);
            }
        }

        // The list is rebuilt with all slots, so an empty slot is added as a null entry and the
        // size stays the same.
        entities.clear();
        // Re-add entities in sorted order.
        for (int i = 0; i < slots; i++) {
            Entity entity = (Entity) ordered[i];
            entities.add(entity);
        }
    }

    ////////////////////////////////////////////////////
    //// HELPERS / FINDING FREE SPAWN POINTS
    ////////////////////////////////////////////////////

    public GameObject findSpawnPoint() {
        ArrayList allowedSpawns = new ArrayList();
        // Check all spawn points listed for the current entity
        for (String listedSpawnPoint : currentEntity.spawnPointsFromWave) {
            // Collect active spawn points with a matching name
            for (int j = 0; j < waveManager.spawnPoints.size(); j++) {
                // A point that matches more than one listed name, or a name listed twice, is added
                // each time, which weights the random pick.
                WaveManagerSpawnPoint spawn = (WaveManagerSpawnPoint) waveManager.spawnPoints.get(j);
                if (spawn.activated && spawn.name.equalsIgnoreCase(listedSpawnPoint)) {
                    allowedSpawns.add(spawn);
                }
            }
        }

        if (allowedSpawns.size() > 0) {
            // With SpawnAtPlayerX the point closest to the player in X is chosen; one only counts
            // if it lies under 9999 units away, and otherwise a random point is used.
            if (currentEntity.SpawnAtPlayerX) {
                float minDistance = 9999.0f;
                int minDistanceIndex = -1;
                for (int i = 0; i < allowedSpawns.size(); i++) {
                    WaveManagerSpawnPoint sp = (WaveManagerSpawnPoint) allowedSpawns.get(i);

                    float distance = Math.abs(ViewGameplay.instance.getPlayer().position.x - sp.position.x);

                    if (distance < minDistance) {
                        minDistance = distance;
                        minDistanceIndex = i;
                    }
                }

                // If we found a valid spawn point, use that instead of random
                if (minDistanceIndex >= 0) {
                    return (GameObject)allowedSpawns.get(minDistanceIndex);
                }

                return (GameObject)allowedSpawns.get(PlatformService.randomIndex(allowedSpawns.size()));
            } else {
                // Choose Random Active Spawn Point
                return (GameObject)allowedSpawns.get(PlatformService.randomIndex(allowedSpawns.size()));
            }

        } else if (waveManager.spawnPoints.size() > 0 && waveManager.spawnPoints.get(0) != null) {
            // When no named point matches, every activated point is a candidate; here
            // SpawnAtPlayerY also picks the point nearest in Y.
            ArrayList defaultSpawns = new ArrayList();
            for (int i = 0; i < waveManager.spawnPoints.size(); i++) {
                if (((WaveManagerSpawnPoint) waveManager.spawnPoints.get(i)).activated) {
                    defaultSpawns.add(waveManager.spawnPoints.get(i));
                }
            }

            if (currentEntity.SpawnAtPlayerX) {
                float minDistance = 9999.0f;
                int minDistanceIndex = -1;
                for (int i = 0; i < defaultSpawns.size(); i++) {
                    WaveManagerSpawnPoint sp = (WaveManagerSpawnPoint) defaultSpawns.get(i);
                    float distance = Math.abs(ViewGameplay.instance.getPlayer().position.x - sp.position.x);

                    if (distance < minDistance) {
                        minDistance = distance;
                        minDistanceIndex = i;
                    }
                }
                if (minDistanceIndex >= 0) {
                    return (GameObject)defaultSpawns.get(minDistanceIndex);
                } else {
                    return (GameObject)defaultSpawns.get(PlatformService.randomIndex(defaultSpawns.size()));
                }
            } else if (currentEntity.SpawnAtPlayerY){
                // Same nearest-point search as above, measured on the Y axis.
                float minDistance = 9999.0f;
                int minDistanceIndex = -1;
                for (int i = 0; i < defaultSpawns.size(); i++) {
                    WaveManagerSpawnPoint sp = (WaveManagerSpawnPoint) defaultSpawns.get(i);
                    float distance = Math.abs(ViewGameplay.instance.getPlayer().position.y - sp.position.y);

                    if (distance < minDistance) {
                        minDistance = distance;
                        minDistanceIndex = i;
                    }
                }
                if (minDistanceIndex >= 0) {
                    return (GameObject)defaultSpawns.get(minDistanceIndex);
                } else {
                    return (GameObject)defaultSpawns.get(PlatformService.randomIndex(defaultSpawns.size()));
                }
            } else {
                return (GameObject)defaultSpawns.get(PlatformService.randomIndex(defaultSpawns.size()));
            }
        }

        // With no spawn points at all, the WaveManager itself supplies the position.
        return waveManager;
    }

    ////////////////////////////////////////////////////
    //// OBJECT CORE METHODS
    ////////////////////////////////////////////////////

    @Override
    public void _deallocateClass() {
        // Tears down the manager, timer, pool and end switches, then the base class; the flag is
        // cleared at the end so a later call can run again.
        if (isDeallocating) return;

        isDeallocating = true;

        if (waveManager != null) waveManager._deallocateClass();

        waveManager = null;

        if (spawnTimer != null)
        {
            spawnTimer.unlock();
        }
        spawnTimer = null;

        spawnOrderPool = null;

        if (waveEndSwitches != null) {
            for (int i = 0; i < waveEndSwitches.size(); i++) {
                if (waveEndSwitches.get(i) != null) {
                    ((Switch_v2) waveEndSwitches.get(i))._deallocateClass();
                }
            }
            waveEndSwitches.clear();
        }
        waveEndSwitches = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void update() {
        // An inactive wave neither spawns nor checks for its end.
        if (!isActive) return;

        if (entities.size() == 1) {
            checkSingleEntityEnd();
        } else {
            updateSpawnTimer();
        }
    }



    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPos) {
        // Draws wave info only in debug mode and only while the wave is active.
        if(!Debug.debugMode)
            return;
        if (!isActive) return;
        if (Debug.debugMode) {
            DebugScreenDisplay.showWaveInfo(this, activeEntityCount);
        }
    }

    @Override
    public boolean onCollision(GameObject obj2) {
        return false;
    }

    @Override
    public void animationStateComplete(int animID) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // The rect is not consulted; visibility follows the manager's activated flag.
        return this.waveManager.activated;
    }

    @Override
    public void onAwake() {

    }

    @Override
    public void resetEntity() {
        // Clears the spawn counters and stops the timer but leaves aliveEnemyCount and
        // activeEntityCount as they are, so those carry over into a looped run.
        this.totalEntities = 0;
        this.remainingEntities = 0;
        this.currentIndex = 0;
        this.spawnedCount = 0;
        this.isActive = false;
        if (spawnTimer != null) {
            spawnTimer.stop();
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        // Waves stay out of the grid cells and are updated whatever the camera rect.
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;
    }

    @Override
    public void onExternalEvent(int eventID, Entity source) {
        super.onExternalEvent(eventID, source);

        // Events 606 and 607 move both counters by one; nothing stops them from going below zero.
        if (eventID == 606) {
            aliveEnemyCount++;
            activeEntityCount++;
        } else if (eventID == 607) {
            activeEntityCount--;
            aliveEnemyCount--;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String eventId, float param) {
        // Lets a switch set the limit at run time; the cast truncates, so 3.7 gives a limit of 3.
        if (eventId.equals("limitSpawnedEnemies")) {
            this.hasSpawnLimit = true;
            this.spawnLimit = (int)param;
        }
    }


    @Override
    public void onVFXComplete(VFX sender, int animID) {
        System.out.println("VFX oomplete = " + sender.UID + " anim " + PlatformService.getHashedString(animID));
        super.onVFXComplete(sender, animID);
        // Adds the entity held for this VFX to the map; the entry stays in pendingEntities after
        // the add.
        Entity pendingEntity = (Entity) pendingEntities.get(sender.UID);
        if (pendingEntity != null) {
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), pendingEntity, entityMapInfo.name, entityMapInfo.attributes);
        }
    }

    @Override
    public void onEntityAdded(Entity entity) {

    }

    @Override
    public void onEntityRemoved(Entity entity) {

    }

    @Override
    public void onLifecycleEvent(int eventId, Entity entity, Object[] args) {

    }
}
