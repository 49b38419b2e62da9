/*
 * Gathers five game configuration documents into static fields. Each field reuses an already
 * parsed copy held on Game, or else parses the bundled file under jsonFiles/sf2 with libGDX's
 * JsonReader. load must run before the fields are read, and unload clears them again.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Game;

public class GameConfigManager {

    public static JsonValue abilitiesJson;
    public static JsonValue abilitySetJson;
    public static JsonValue levelXPJson;
    public static JsonValue playerSkinsJson;
    public static JsonValue dpsJson;

    public static void load() {
        // One try block covers all five loads, so an exception in one leaves every later field as
        // it was before the call, either null or its previous value.
        try {
            if (Game.abilitiesJson == null) {
                abilitiesJson = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/abilities.json"));
            } else {
                abilitiesJson = Game.abilitiesJson;
            }

            if (Game.abilitySetJson == null) {
                abilitySetJson = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/abilitySet.json"));
            } else {
                abilitySetJson = Game.abilitySetJson;
            }

            if (Game.playerSkinsJson == null) {
                playerSkinsJson = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/playerSkins.json"));
            } else {
                playerSkinsJson = Game.playerSkinsJson;

            }

            if (Game.dpsJson == null) {
                dpsJson = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/dps.json"));
            } else {
                dpsJson = Game.dpsJson;
            }

            if (Game.levelXPJson == null) {
                levelXPJson = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/levelXP.json"));
            } else {
                levelXPJson = Game.levelXPJson;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears only this class's references; the copies held on Game are untouched, so a later load
     * reuses them.
     */
    public static void unload() {
        abilitiesJson = null;
        abilitySetJson = null;
        levelXPJson = null;
        playerSkinsJson = null;
        dpsJson = null;
    }
}
