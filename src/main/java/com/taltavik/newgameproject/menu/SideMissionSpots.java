/*
 * Holds the data for one side-mission spot: which map it plays, which area owns it, and a
 * MissionInfo with its goals and the progress counters during play. The class only keeps
 * references and has no behaviour of its own.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;

/**
 * A side-mission spot of an area: the map the mission plays on, the area it belongs to, and the
 * mission's goals and progress (modes 1006 and 1007 read them through AreaInfo.selectedArea and
 * selectedSpot).
 */
public class SideMissionSpots {
    public String mapPath;
    public LevelSelectArea area;
    public MissionInfo missionInfo;

    /**
     * The MissionInfo is shared, not copied, so progress written to it is visible through every
     * holder of this spot.
     */
    public SideMissionSpots(String mapPath, LevelSelectArea area, MissionInfo missionInfo) {
        this.mapPath = mapPath;
        this.area = area;
        this.missionInfo = missionInfo;
    }

    /**
     * The goals of a side mission, one entry per stage: waves to complete and, for timed
     * missions, the time allowed. currentIndex is the stage being played (-999 when none) and the
     * primary and secondary values count the progress the HUD shows.
     */
    public static class MissionInfo {
        public float[] waveTargets;
        public float[] timeLimits;
        /**
         * A stage index reads waveTargets and timeLimits at the same position, so the two arrays
         * are parallel.
         */
        public int currentIndex = -999;
        public float primaryValue;
        public float secondaryValue;

        /**
         * The arrays are kept as given, not copied.
         */
        public MissionInfo(float[] waveTargets, float[] timeLimits) {
            this.waveTargets = waveTargets;
            this.timeLimits = timeLimits;
        }
    }
}
