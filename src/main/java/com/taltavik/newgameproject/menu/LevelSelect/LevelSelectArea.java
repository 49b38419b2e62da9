/*
 * Groups the campaign levels into named areas with per-area reward, difficulty and stamina
 * settings. Locking depends on a level's position in LevelInfo.levelList compared with the
 * unlocked id, so reordering levelList changes which levels are locked. An area's lock state and
 * unlocked count follow from its levels' lock states. _initStatic empties the static areas list.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * One area of the story: the campaign levels that share an area name, in list order, with the
 * multipliers that levels of area modes take from it and its side missions. The areas of the
 * loaded level list are kept in areas.
 */
public class LevelSelectArea {
    public static ArrayList areas = new ArrayList();

    public String name;
    public int index;
    public ArrayList levels = new ArrayList();
    public ArrayList missions = new ArrayList();
    /**
     * The defaults are those a map without its own values gets: cash 5 and XP 1.
     */
    public float cashMultiplier = 5;
    public float xpMultiplier = 1;
    public float difficultyMultiplier = 1;
    public Settings settings = new Settings();

    public LevelSelectArea(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public static void _initStatic() {
        areas = new ArrayList();
    }

    /**
     * What playing a level of the area costs.
     */
    public static class Settings {
        public int staminaCost = 1;
    }

    /**
     * The position of the level in LevelInfo.levelList, which is the index the level select and
     * LevelInfo.selectLevel use.
     */
    public static int listIndex(Level level) {
        return LevelInfo.levelList.indexOf(level);
    }

    public static boolean isLevelLocked(Level level) {
        // With locking on and test mode off, an unlocked id of 3 leaves indices 0 to 3 open and
        // locks index 4; a level absent from levelList gets index -1 and is never locked.
        return Game.isLevelLockEnabled && !Game.isTestMode && listIndex(level) > LevelInfo.getUnlockedLevelId();
    }

    /**
     * An area is locked while its first level is.
     */
    public boolean isLocked() {
        // An empty area counts as locked.
        return levels.size() == 0 || isLevelLocked((Level) levels.get(0));
    }

    public int getUnlockedCount() {
        int count = 0;
        // Each level is checked on its own, so the count holds even if locked levels are not all
        // at the end of the area.
        for (int i = 0; i < levels.size(); i++) {
            if (!isLevelLocked((Level) levels.get(i))) {
                count++;
            }
        }
        return count;
    }
}
