package com.taltavik.newgameproject.sf2;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;

import org.json.JSONObject;

public class RemoteConfigReader {

    public static JSONObject remoteConfig; // Stores remote config JSON data.
    public static boolean remoteFlagEnabled = false; // Indicates if the remote flag is enabled.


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
            remoteFlagEnabled = Game.remoteFlag; // Updates the remote flag status.
            LevelInfo.loadLevelExtraInfo(Game.levelExtraInfo); // Loads extra level information.
            LevelInfo.loadDynamicDifficulty(Game.dynamicDifficulty); // Loads dynamic difficulty settings.
            LevelInfo.loadSaveMeInfo(Game.saveMeInfo); // Loads SaveMe information.
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
