/*
 * Runs one map-placed group of enemy waves. Static register methods attach Wave and
 * WaveManagerSpawnPoint entities to the manager named in their belongsTo property, and an
 * "activation" switch event starts play. startWaves sorts the waves, builds a random index pool
 * when not sequential, and spawns the first wave. From then on, update counts down waveTimer; each
 * time it expires, update bumps sequenceIndex and waveIndex and lets advanceWave choose between
 * spawning the next wave, starting a new cycle, or finishing. Settings come from entity
 * properties, falling back to a shared static config loaded once from a CSV file.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class WaveManager extends GameObject implements EntityLifecycleListener {

    /**
     * Shared by every manager; loaded lazily by loadConstantsFromConfig and cleared by _initStatic
     * and _deallocateStatic.
     */
    public static ConfigrationAttributes config;
    public boolean loop;
    public boolean activated;
    public Entity waveSwitch;
    /**
     * Interval bounds as strings, from a value like "3-5" split on '-'. Index 0 seeds the first
     * timer, and indices 0 and 1 bound the random delays in createTimer.
     */
    public String[] intervals;
    public boolean sequential;
    public boolean activatedByWaveSwitch;
    /**
     * Holds wave indices 0 to waves.size()-1 rather than waves; built only in startWaves, and only
     * when sequential is false.
     */
    public NumberPool randomPool;
    /**
     * One-based; a value above 1 skips earlier waves, and only in sequential mode.
     */
    public int startWave;
    public boolean disposed = false;

    public int nextIndex = 0;
    public ArrayList waves;
    public ArrayList spawnPoints;
    public Timer waveTimer;
    /**
     * Counts passes through the whole wave list, starting at 1; waves are added to the map's
     * entity list only during the first cycle.
     */
    public int waveCycle;
    public EntityCreatorAlphaGuns2 creator;
    /**
     * sequenceIndex picks the wave in sequential mode, while waveIndex counts the waves run in the
     * current cycle in either mode; advanceWave resets both at the end of a cycle.
     */
    public int sequenceIndex;
    public int waveIndex;
    public Wave currentWave;
    public boolean isSpecialWave;

    public WaveManager(EntityMapInfo entityMapInfo) {
        super(99998, entityMapInfo);
        loadConstantsFromConfig();
        loadConfig(entityMapInfo.properties);

        waves = new ArrayList();
        spawnPoints = new ArrayList();
        // The first timer uses the lower interval bound; setWaveTimer replaces it later.
        waveTimer = new Timer(Float.parseFloat(intervals[0]));
        waveCycle = 1;
        creator = new EntityCreatorAlphaGuns2();
        // Example: startWave 3 with sequential true sets both indices to 2, so the first spawn is
        // the third wave after sorting.
        if (startWave > 1 && sequential) {
            sequenceIndex = startWave - 1;
            waveIndex = sequenceIndex;
        }
        if (name.equals("Wave_Manager.018")) {
            isSpecialWave = true;
        }
    }

    private void loadConfig(DictionaryKeyValue dictionary) {

        // Each setting falls back to the static config when the property is absent. The booleans
        // go through parseBoolean, so any value other than "true" in any letter case means false.
        if (dictionary.containsKey("intervalBetweenTwoWaves")) {
            intervals = Utility.splitByRegex((String) dictionary.get("intervalBetweenTwoWaves"), "-");
        } else {
            intervals = Utility.splitByRegex(config.defaultIntervals, "-");
        }

        if (dictionary.containsKey("isLoop")) {
            loop = Boolean.parseBoolean((String) dictionary.get("isLoop"));
        } else {
            loop = config.defaultLoop;
        }

        if (dictionary.containsKey("isSequence")) {
            sequential = Boolean.parseBoolean((String) dictionary.get("isSequence"));
        } else {
            sequential = config.defaultSequence;
        }

        if (dictionary.containsKey("isActivatedFormWaveSwitch")) {
            activatedByWaveSwitch = Boolean.parseBoolean((String) dictionary.get("isActivatedFormWaveSwitch"));
        } else {
            activatedByWaveSwitch = config.defaultActivated;
        }

        startWave = Integer.parseInt((String) dictionary.getOrDefault("startWaveAt", "1"));
    }

    /**
     * Hands each wave to the manager whose map name equals the wave's belongsTo property; waves
     * with no matching manager stay unattached. The delayForNextWave property is stored in
     * waveNumber, and the waveNumber property is stored in spawnCount, which is the key
     * sortWavesByDelay orders by.
     */
    public static void registerWaves(DictionaryKeyValue wavesDict) {
        Object[] objs = wavesDict.keys();

        for (int i = 0; i < objs.length; i++) {
            Wave wave = (Wave) wavesDict.get(objs[i]);

            String belongsTo = (String) wave.entityMapInfo.properties.get("belongsTo");

            WaveManager waveManager = (WaveManager) PolygonMap.entitiesByName.get(belongsTo);

            if (wave.entityMapInfo.properties.get("delayForNextWave") != null) {
                wave.waveNumber = Float.parseFloat((String) wave.entityMapInfo.properties.get("delayForNextWave"));
            }

            if (wave.entityMapInfo.properties.get("waveNumber") != null) {
                wave.spawnCount = Integer.parseInt((String) wave.entityMapInfo.properties.get("waveNumber"));
            }
            if (waveManager != null) {
                waveManager.addWave(wave, waveManager);
            }

        }

    }

    private void createRandomPool() {
        // Only indices go into the pool, so spawnCurrentWave maps each draw back through
        // waves.get.
        Integer[] activeIndices = new Integer[waves.size()];

        for (int i = 0; i < activeIndices.length; i++) {
            activeIndices[i] = i;
        }

        randomPool = new NumberPool(activeIndices);
    }

    /**
     * A spawn point's belongsTo may list several comma-separated manager names, such as "A,B". The
     * point is added to each manager found, so one point can serve several managers.
     */
    public static void registerSpawnPoints(DictionaryKeyValue spawnPointsDict) {
        Object[] objs = spawnPointsDict.keys();

        for (int i = 0; i < objs.length; i++) {
            WaveManagerSpawnPoint sp = (WaveManagerSpawnPoint) spawnPointsDict.get(objs[i]);

            if (sp.entityMapInfo.properties.get("belongsTo") != null) {
                String[] belongsTo = Utility.splitByRegex((String) sp.entityMapInfo.properties.get("belongsTo"), ",");

                for (int j = 0; j < belongsTo.length; j++) {
                    WaveManager waveManager = (WaveManager) PolygonMap.entitiesByName.get(belongsTo[j]);

                    if (waveManager != null) {
                        waveManager.addSpawnPoint(sp);
                    }
                }

            }

        }

    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }

        config = null;
    }

    /**
     * Bubble sort, ascending by spawnCount; the strict greater-than keeps waves with equal counts
     * in their original order. Each swap uses removals and insertions: for [count 3, count 1] the
     * two waves trade places to give [count 1, count 3].
     */
    public static void sortWavesByDelay(ArrayList arr) {
        int n = arr.size();

        for (int i = 0; i < n; i++) {
            for (int j = 1; j < (n - i); j++) {

                if (((Wave) arr.get(j - 1)).spawnCount > ((Wave) arr.get(j)).spawnCount) {
                    Wave temp = (Wave) arr.get(j - 1);
                    Wave temp2 = (Wave) arr.get(j);

                    arr.removeAt(j - 1);
                    arr.insert(j - 1, temp2);

                    arr.removeAt(j);
                    arr.insert(j, temp);
                }

            }
        }

    }

    public static void _initStatic() {
        config = null;
    }

    /**
     * Loads the CSV only while config is null, so every manager after the first reuses the same
     * object.
     */
    public static void loadConstantsFromConfig() {
        if (config != null) {
            return;
        }

        config = new ConfigrationAttributes("Configs/GameObjects/WaveManager.csv");
    }

    public void addSpawnPoint(WaveManagerSpawnPoint wmsp) {
        spawnPoints.add(wmsp);
    }

    public void addWave(Wave w, WaveManager wm) {
        w.waveManager = wm;
        waves.add(w);
    }

    /**
     * Called after both indices were bumped. Returns true when it handled the end of the list
     * itself, and false when update should simply spawn the next wave. Without loop, the manager
     * either finishes or, when driven by a wave switch, rewinds all waves and deactivates so a
     * later activation event can replay them from the start.
     */
    public boolean advanceWave() {
        if ((!loop && waveIndex >= waves.size())) {
            if (!activatedByWaveSwitch) {
                finishWaveManager();
            } else {
                for (int i = 0; i < waves.size(); i++) {
                    ((Wave) waves.get(i)).reinitEntities();
                }

                waveIndex = 0;
                sequenceIndex = 0;
                activated = false;
            }
            return true;
        }

        // Reached only with loop true: a new cycle starts at once with every wave reinitialised.
        if (waveIndex >= waves.size()) {
            waveCycle++;
            waveIndex = 0;
            sequenceIndex = 0;

            for (int i = 0; i < waves.size(); i++) {
                ((Wave) waves.get(i)).reinitEntities();
            }

            spawnCurrentWave();
            return true;
        }

        return false;
    }

    /**
     * Sequential mode takes waves in sorted order. Otherwise a wave is drawn from randomPool while
     * waveIndex shows fewer than waves.size() waves have run this cycle. In both paths the wave is
     * added to the map only on cycle 1, then reset, unflagged for removal, made current and
     * started. When neither condition holds, nothing spawns.
     */
    public final void spawnCurrentWave() {
        if (sequential && sequenceIndex < waves.size()) {
            Wave wave = (Wave) waves.get(sequenceIndex);
            if (waveCycle == 1) {
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), wave, entityMapInfo.name, entityMapInfo.properties);
            }
            wave.reset();
            wave.setRemove(false);
            currentWave = wave;
            wave.startWave();
        } else if (waveIndex < waves.size()) {
            Wave wave = (Wave) waves.get((Integer) randomPool.next());

            if (waveCycle == 1) {
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), wave, entityMapInfo.name, entityMapInfo.properties);
            }
            wave.reset();
            wave.setRemove(false);
            currentWave = wave;

            wave.startWave();
        }
    }

    /**
     * A delay of -1 yields a random delay through createTimer.
     */
    public void setWaveTimer(float delay) {
        waveTimer = createTimer(delay);
    }

    /**
     * The switch is looked up here from this manager's own belongsTo property. Event 604 is sent
     * to it before the manager flags itself for removal.
     */
    public void finishWaveManager() {
        CameraController.unlockCamera();
        findWaveSwitch();
        if (waveSwitch != null) {
            waveSwitch.onExternalEvent(604, this);
        }
        setRemove(true);
    }

    public void findWaveSwitch() {
        String belongsToName = (String) entityMapInfo.properties.get("belongsTo");

        waveSwitch = ((Entity) PolygonMap.entitiesByName.get(belongsToName));

        if (waveSwitch == null) {
            Debug.print("ERORR :Exist Switch Not Found!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + belongsToName);
        }
    }

    @Override
    public void _deallocateClass() {
        // disposed is set while teardown runs so a nested call returns early; it is cleared again
        // at the end.
        if (disposed) {
            return;
        }

        disposed = true;

        if (waves != null) {
            for (int i = 0; i < waves.size(); i++) {
                if (waves.get(i) != null) {
                    ((Wave) waves.get(i))._deallocateClass();
                }
            }
            waves.clear();
        }

        waves = null;

        if (spawnPoints != null) {
            for (int i = 0; i < spawnPoints.size(); i++) {
                if (spawnPoints.get(i) != null) {
                    ((WaveManagerSpawnPoint) spawnPoints.get(i))._deallocateClass();
                }
            }
            spawnPoints.clear();
        }

        spawnPoints = null;

        creator = null;
        randomPool = null;
        if (currentWave != null) {
            currentWave._deallocateClass();
        }

        currentWave = null;

        super._deallocateClass();
        disposed = false;
    }

    // A delay of -1 picks a random interval between the two configured bounds
    public Timer createTimer(float delay) {
        // Example: intervals from "3-5" give a timer between 3 and 5. Any other delay, including
        // 0, is used as it is.
        if (delay == -1) {
            return new Timer(PlatformService.randomFloatBetween(Float.parseFloat(intervals[0]), Float.parseFloat(intervals[1])));
        } else {
            return new Timer(delay);
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void onEntityRemoved(Entity a) {
    }

    @Override
    public void onEntityAdded(Entity a) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect) {
        // Counts as visible only while activated.
        return activated;
    }

    /**
     * Sorting must come before createRandomPool and the first spawn, because pool indices and
     * sequential indices both refer to positions in the sorted list.
     */
    public final void startWaves() {
        sortWaves();
        if (!sequential) {
            createRandomPool();
        }
        spawnCurrentWave();
    }

    public void pauseWave() {
        activated = false;
        if (currentWave != null) {
            currentWave.deactivate();
        }
    }

    public void resetWaves() {
        for (int i = 0; i < waves.size(); i++) {
            ((Wave) waves.get(i)).reinitEntities();
        }
    }

    public final void sortWaves() {
        sortWavesByDelay(waves);
    }

    public void resetTimer() {
        waveTimer.startSafely();
    }

    @Override
    public void onSwitchEvent(Switch_v2 sender, String eventName, float value) {

        // The activated check keeps repeated activation events from restarting the waves; a value
        // of 0 ends the manager outright.
        if (eventName.equalsIgnoreCase("activation")) {
            if (value == 1.0f) {

                if (!activated) {
                    Debug.print("Activate WaveManager: " + this);
                    activated = true;
                    startWaves();
                }
            } else if (value == 0) {
                finishWaveManager();
            }
        }

        // Pause and resume toggle the current wave only while waveTimer is not running. During a
        // countdown they change just the activated flag, which stops update from advancing the
        // timer.
        if (eventName.equalsIgnoreCase("pause") && value == 1.0f) {
            Debug.print("Pause WaveManager: " + this);
            activated = false;
            if (currentWave != null && !waveTimer.isRunning()) {
                currentWave.deactivate();
            }
        }

        if (eventName.equalsIgnoreCase("resume") && value == 1.0f) {
            Debug.print("Resume WaveManager: " + this);
            activated = true;
            if (currentWave != null && !waveTimer.isRunning()) {
                currentWave.activate();
            }
        }

        // Locks or unlocks both the camera and the active player's movement together; values other
        // than 1 and 0 do nothing.
        if (eventName.equalsIgnoreCase("lockScreenAndPlayer")) {
            if (value == 1.0f) {
                CameraController.lockCamera();
                ViewGameplay.playerManager.getActivePlayer().movementLocked = true;
            } else if (value == 0.0f) {
                CameraController.unlockCamera();
                ViewGameplay.playerManager.getActivePlayer().movementLocked = false;
            }
        }
        if (eventName.equalsIgnoreCase("scale")) {
            setScale(value);
        }

        if (eventName.equalsIgnoreCase("rotation")) {
            rotation = value;
        }
    }

    @Override
    public void update() {
        if (!activated) {
            return;
        }

        if (waveTimer.advance(deltaTime)) {
            waveTimer.stop();

            sequenceIndex++;
            // Both indices move forward before advanceWave, which compares waveIndex with
            // waves.size() to detect the end of a cycle.
            waveIndex++;

            if (!advanceWave()) {
                spawnCurrentWave();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {

    }

    @Override
    public void setKeepAlive() {
        // Defaults to true; only kept-alive managers register their name with the map.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.properties.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            PolygonMap.getInstance().registerEntityName(this);
        }
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Marked global and updated every frame regardless of the camera rect, so its timer keeps
        // running off screen.
        isGlobalEntity = true;
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onAwake() {

    }

    @Override
    public void onEntityEvent(int id, Entity entity, Object[] data) {
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationStateComplete(int i) {

    }
}
