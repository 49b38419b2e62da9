/*
 * The constructor maps a mode id to a name and a set of rule flags. Every flag starts false, and
 * each case turns on only the rules its mode uses. An id with no case keeps all flags off and is
 * named after the id. activate hands the id to LevelInfo, and toString returns the name.
 */
package com.taltavik;

import com.taltavik.newgameproject.LevelInfo;

/**
 * A way of playing a map, chosen by id: the level campaign (1001), the survival maps saviour
 * (1002) and mercenary (1004), boss areas (1005), the side missions of an area (1006 waves, 1007
 * waves against the clock), boss rush (1008) and time trial (1009). Each mode says which rules
 * of the game apply to it.
 */
public class GameMode {

    public static final int LEVELS = 1001;
    public static final int SAVIOUR = 1002;
    public static final int MERCENARY = 1004;
    public static final int BOSS_AREAS = 1005;
    public static final int SIDE_MISSION_WAVES = 1006;
    public static final int SIDE_MISSION_TIMED = 1007;
    public static final int BOSS_RUSH = 1008;
    public static final int TIME_TRIAL = 1009;

    public int id;
    /** Same as id. */
    public int modeId;
    public String name;

    /** Played in an area, whose settings give the stamina cost. */
    public boolean isAreaMode;
    /** Side missions, with a goal shown during play. */
    public boolean isMissionMode;
    /** Cash and XP multipliers come from the current area. */
    public boolean useAreaMultipliers;
    /** Enemies get stronger with the difficulty of the area. */
    public boolean isDifficultyScaled;
    /** Gun stats are the plain base values rather than upgraded ones. */
    public boolean useBaseStats;
    /** Gun readiness is judged by the gun state rather than by the level's requirements. */
    public boolean checkGunStatus;
    /**
     * Set only for bossRush and timeTrial.
     */
    public boolean disableGoldRewards;
    /** Pausing saves a checkpoint. */
    public boolean usesCheckpoints;
    /** Winning ends the run (onLevelComplete) rather than going on to the next map. */
    public boolean isLastLevel;

    /** Gun counts the mercenary and boss rush modes ask for instead of the level's; none by default. */
    public float primaryGunRequirement;
    public float secondaryGunRequirement;
    public float tertiaryGunRequirement;

    public GameMode(int id) {
        this.id = id;
        this.modeId = id;
        // The flags fall into groups: only levels uses base stats; saviour and mercenary are the
        // difficulty-scaled modes with checkpoints; bossAreas, both side missions, bossRush and
        // timeTrial end the run on a win.
        switch (id) {
            case LEVELS:
                name = "levels";
                useBaseStats = true;
                break;
            case SAVIOUR:
                name = "saviour";
                isAreaMode = true;
                useAreaMultipliers = true;
                isDifficultyScaled = true;
                checkGunStatus = true;
                usesCheckpoints = true;
                break;
            case MERCENARY:
                name = "mercenary";
                isDifficultyScaled = true;
                usesCheckpoints = true;
                break;
            // An area mode like saviour, but with no difficulty scaling and no checkpoints, and a
            // win ends the run.
            case BOSS_AREAS:
                name = "bossAreas";
                isAreaMode = true;
                useAreaMultipliers = true;
                checkGunStatus = true;
                isLastLevel = true;
                break;
            // The two side mission modes set the same flags and differ only in id and name.
            case SIDE_MISSION_WAVES:
                name = "sideMissionWaves";
                isAreaMode = true;
                isMissionMode = true;
                useAreaMultipliers = true;
                checkGunStatus = true;
                isLastLevel = true;
                break;
            case SIDE_MISSION_TIMED:
                name = "sideMissionTimed";
                isAreaMode = true;
                isMissionMode = true;
                useAreaMultipliers = true;
                checkGunStatus = true;
                isLastLevel = true;
                break;
            // bossRush leaves checkGunStatus off, unlike timeTrial, so its gun readiness follows
            // the level's requirements.
            case BOSS_RUSH:
                name = "bossRush";
                disableGoldRewards = true;
                isLastLevel = true;
                break;
            case TIME_TRIAL:
                name = "timeTrial";
                disableGoldRewards = true;
                checkGunStatus = true;
                isLastLevel = true;
                break;
            // Unknown ids, 1003 among them, get a generated name such as mode1003 and no rules.
            default:
                name = "mode" + id;
                break;
        }
    }

    /**
     * Makes this the mode the next map is launched in.
     */
    public void activate() {
        // Only the id is passed on; LevelInfo gets none of the flags from here.
        LevelInfo.setLaunchMode(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
