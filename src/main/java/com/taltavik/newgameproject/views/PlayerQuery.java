/*
 * Finds the level's players by scanning the current PolygonMap's object list for Player objects
 * carrying the player id, and caches the result in players. getPlayer prefers the gameplay view's
 * PlayerManager and falls back to the first cached player. deallocate drops the cache, so the next
 * call scans again.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Finds the players of the level the gameplay view has loaded, before and after its
 * PlayerManager exists. The players are looked up in the map (objects with the player id) on
 * first use after the map has them, and kept until deallocate.
 */
public class PlayerQuery {
    public ArrayList players;

    public ArrayList getPlayerList() {
        // An empty result is rebuilt on every call, so a scan made before the map has its players
        // is retried on the next call; once a player is found the list is kept.
        if (players == null || players.size() == 0) {
            players = new ArrayList();
            PolygonMap map = PolygonMap.getInstance();
            // With no map or no object list the result is an empty list, never null.
            if (map != null && map.gameObjectList != null) {
                for (int i = 0; i < map.gameObjectList.size(); i++) {
                    GameObject object = (GameObject) map.gameObjectList.get(i);
                    // Both the class and the id must match; a Player object with another id is
                    // skipped.
                    if (object instanceof Player && object.ID == Player.PLAYER_ID) {
                        players.add(object);
                    }
                }
            }
        }
        return players;
    }

    /**
     * The body in the player's control: the one the PlayerManager gives (the player or its ride)
     * once there is one, the level's first player before that; null while the level has none.
     */
    public Player getPlayer() {
        if (ViewGameplay.playerManager != null && ViewGameplay.playerManager.getPlayer() != null) {
            return ViewGameplay.playerManager.getPlayer();
        }
        ArrayList list = getPlayerList();
        // Null only when the manager has no player and the scan found none.
        return list.size() > 0 ? (Player) list.get(0) : null;
    }

    public void deallocate() {
        if (players != null) {
            players.clear();
        }
        players = null;
    }

    /**
     * Same as deallocate.
     */
    public void release() {
        deallocate();
    }
}
