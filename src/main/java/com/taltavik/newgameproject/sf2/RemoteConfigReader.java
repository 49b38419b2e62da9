package com.taltavik.newgameproject.sf2;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;

import org.json.JSONObject;

public class RemoteConfigReader {

    public static JSONObject remoteConfig; // Stores remote config JSON data.
    public static boolean useExperimentScreens = false; // The remote flag: use the experiment save-me and game-over screens.


    /**
     * Clears the remote configuration by setting it to null.
     */
    public static void clearRemoteConfig() {
        remoteConfig = null;
    }

    /**
     * Applies the remote configuration settings to the game.
     */
    public static void applyRemoteConfig() {
        try {
            // Copies the values already held in Game; an exception in any loader stops the loaders
            // after it.
            useExperimentScreens = Game.remoteFlag; // Updates the remote flag status.
            LevelInfo.loadLevelExtraInfo(Game.levelExtraInfo); // Loads extra level information.
            LevelInfo.loadDynamicDifficulty(Game.dynamicDifficulty); // Loads dynamic difficulty settings.
            LevelInfo.loadSaveMeInfo(Game.saveMeInfo); // Loads SaveMe information.
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
