/*
 * Rebuilds the list of story areas from the level list and tracks which area is being played. init
 * must run after LevelInfo.levelList is filled, and find and isLocked look areas up in the list it
 * builds.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;

/**
 * The areas of the story and which one is in play. current and currentArea both name the area
 * being played (the map reads its multipliers through current, waves and the pause screen read
 * currentArea); selectedArea and selectedSpot name the side-mission spot chosen, if any.
 */
public class AreaInfo {
    public static LevelSelectArea current;
    public static LevelSelectArea currentArea;
    public static SideMissionSpots selectedArea;
    public static Object selectedSpot;

    /**
     * Groups LevelInfo.levelList by area name into LevelSelectArea.areas, in the order the areas
     * first appear, and makes the area of the current level (or the first area) current.
     */
    public static void init() {
        // Clearing first lets init run again without doubling the areas.
        LevelSelectArea.areas.clear();
        selectedArea = null;
        selectedSpot = null;
        for (int i = 0; i < LevelInfo.levelList.size(); i++) {
            Level level = (Level) LevelInfo.levelList.get(i);
            LevelSelectArea area = find(level.getArea());
            if (area == null) {
                // The second argument is the area's position in the list, 0 for the first area
                // met.
                area = new LevelSelectArea(level.getArea(), LevelSelectArea.areas.size());
                LevelSelectArea.areas.add(area);
            }
            area.levels.add(level);
        }
        // Falls back to the first area when there is no current level or its area is not found.
        // With no levels at all, both current fields end up null.
        LevelSelectArea area = LevelInfo.getCurrentLevel() == null ? null : find(LevelInfo.getCurrentLevel().getArea());
        if (area == null && LevelSelectArea.areas.size() > 0) {
            area = (LevelSelectArea) LevelSelectArea.areas.get(0);
        }
        selectArea(area);
    }

    public static void selectArea(LevelSelectArea area) {
        current = area;
        currentArea = area;
    }

    /**
     * Finds an area by the area itself, its name, or its name given as a number.
     */
    public static LevelSelectArea find(Object area) {
        // An area object is returned as is, even one not in the list.
        if (area instanceof LevelSelectArea) {
            return (LevelSelectArea) area;
        }
        if (area == null) {
            return null;
        }
        // String.valueOf lets a number match by text, so 2 finds an area named "2"; the first area
        // with that name wins.
        String name = String.valueOf(area);
        for (int i = 0; i < LevelSelectArea.areas.size(); i++) {
            LevelSelectArea a = (LevelSelectArea) LevelSelectArea.areas.get(i);
            if (name.equals(a.name)) {
                return a;
            }
        }
        return null;
    }

    /**
     * An area that does not exist counts as locked.
     */
    public static boolean isLocked(Object area) {
        LevelSelectArea a = find(area);
        return a == null || a.isLocked();
    }
}
