/*
 * Tracks which body takes the controls: one of the level's players, or a ride a player has
 * boarded. enterRide hides the player, makes the ride active and attaches the controller to it.
 * transfer reverses this by picking the rider, or else the first player, and attaching that
 * player's controls again. A ride that gives up control first fills the shared TransferInfo
 * obtained through getTransferInfo(), which clears it, and then calls transfer, which reads it
 * without clearing. update() runs the same transfer when the active ride is removed while it still
 * has a rider.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Knows the level's players and which body is in control: the player itself or the ride it has
 * boarded. Rides hand control back through transfer(), described by the shared TransferInfo.
 */
public class PlayerManager {
    /**
     * What a ride tells the manager when its rider leaves it.
     */
    public static class TransferInfo {
        public Player ride;
        public int rideType;
        public boolean rideDestroyed;
        public boolean wasInstaKilled;
        /** Where the rider gets out; null keeps the rider where it is. */
        public Point exitPosition;
        /** Map entry whose properties the rider takes over, or null. */
        public EntityMapInfo entityMapInfo;

        public void clear() {
            ride = null;
            rideType = 0;
            rideDestroyed = false;
            wasInstaKilled = false;
            exitPosition = null;
            entityMapInfo = null;
        }
    }

    public ArrayList players;
    /**
     * The body under control: a player, or the ride while rider is set; null when the level has no
     * players.
     */
    public Player activePlayer;
    /** The player sitting in activePlayer while activePlayer is a ride. */
    public Player rider;
    /**
     * One instance is reused for every transfer, so its fields keep the last transfer's values
     * until the next getTransferInfo().
     */
    public TransferInfo transferInfo;
    public boolean inputBlocked;

    /**
     * Collects the players (ID 100) of the loaded level; the first one starts in control.
     */
    public PlayerManager() {
        players = new ArrayList();
        transferInfo = new TransferInfo();
        PolygonMap map = PolygonMap.getInstance();
        if (map != null && map.gameObjectList != null) {
            for (int i = 0; i < map.gameObjectList.size(); i++) {
                GameObject object = (GameObject) map.gameObjectList.get(i);
                // Both the ID and the type must match; players are kept in map order, which
                // decides who starts in control.
                if (object != null && object.ID == Player.PLAYER_ID && object instanceof Player) {
                    players.add(object);
                }
            }
        }
        if (players.size() > 0) {
            activePlayer = (Player) players.get(0);
        }
    }

    public void update() {
        // A ride that has been removed (destroyed without a transfer) gives control back.
        if (rider != null && activePlayer != null && activePlayer.shouldRemove()) {
            // getTransferInfo() clears the shared info before ride and rideDestroyed are set, so
            // exit data from an earlier transfer is not reused.
            getTransferInfo().ride = activePlayer;
            transferInfo.rideDestroyed = true;
            transfer(activePlayer);
        }
        if (inputBlocked) {
            // The offsets are zeroed every frame, so a drag that arrives while input is blocked
            // has no lasting effect.
            for (int i = 0; i < players.size(); i++) {
                ((Player) players.get(i)).dragOffset.set(0, 0);
            }
        }
    }

    public Player getPlayer() {
        return activePlayer;
    }

    public Player getActivePlayer() {
        return activePlayer;
    }

    public ArrayList getPlayers() {
        return players;
    }

    /**
     * The player riding the given body, or null.
     */
    public Player getRider(Player ride) {
        // Only the active body can have a rider, since at most one ride is boarded at a time.
        return ride == activePlayer ? rider : null;
    }

    /**
     * The shared description of the next transfer, cleared for the caller to fill in.
     */
    public TransferInfo getTransferInfo() {
        transferInfo.clear();
        return transferInfo;
    }

    /**
     * A player boards a ride: the player hides and the ride takes the controls.
     */
    public void enterRide(Player player, Player ride) {
        // Ignored while someone already rides, so a second boarding cannot overwrite rider.
        if (rider != null || ride == null || !ride.isRideable()) {
            return;
        }
        player.rideToEnter = null;
        player.deactivate();
        player.hidden = true;
        rider = player;
        // From here the ride is the active body; its state is reset and it collides on the player
        // layer before the controller is attached.
        activePlayer = ride;
        ride.initState();
        ride.collision.setLayer("playerLayer");
        ride.updateCamera();
        ControllerManager.attachPlayer(ride, ride.controls);
    }

    /**
     * The ride described by getTransferInfo() gives control back to its rider.
     */
    public void transfer(Player ride) {
        TransferInfo info = transferInfo;
        // A caller that skipped getTransferInfo still gets the ride recorded.
        if (info.ride == null) {
            info.ride = ride;
        }
        // Falls back to the first listed player when nobody is riding, and to null when the list
        // is empty.
        Player player = rider != null ? rider : (players.size() > 0 ? (Player) players.get(0) : null);
        rider = null;
        // Control moves before either onTransferred runs, so those callbacks already see the
        // player in control; the ride is told even when there is no player to return to.
        activePlayer = player;
        ride.playerInside = false;
        ride.releaseControl();
        ride.onTransferred(info);
        if (player == null) {
            return;
        }
        if (info.entityMapInfo != null && info.entityMapInfo.properties != null) {
            String typeName = (String) info.entityMapInfo.properties.get("playerType");
            if (typeName != null) {
                // Example: "land" gives 0, "water" gives 2, and any other value, such as an
                // unknown name, gives 1.
                player.playerType = typeName.equals("land") ? 0 : typeName.equals("water") ? 2 : 1;
            }
        }
        player.onTransferred(info);
        player.updateCamera();
        ControllerManager.attachPlayer(player, player.controls);
    }

    public boolean isPlayer(GameObject object) {
        // activePlayer is checked on its own because a ride in control is not in players.
        return object != null && (object == activePlayer || players.contains(object));
    }

    public boolean canTakeDamage(GameObject object) {
        return object instanceof Player && ((Player) object).canTakeDamage();
    }

    public boolean isInvulnerable(GameObject object) {
        return object instanceof Player && ((Player) object).isInvincible();
    }

    public boolean isImmune(GameObject object) {
        return object.isImmune;
    }

    public boolean isAlive(GameObject object) {
        return object instanceof Player && !((Player) object).isDead();
    }

    /**
     * Takes the input away from the players, for a camera that is driven by hand.
     */
    public void clearInput() {
        // Stays set until restoreInput, and update() keeps drag offsets at zero meanwhile.
        inputBlocked = true;
        for (int i = 0; i < players.size(); i++) {
            Player player = (Player) players.get(i);
            player.clearInput();
            player.dragOffset.set(0, 0);
            player.movementLocked = true;
        }
    }

    public void restoreInput() {
        inputBlocked = false;
        // Only unlocks movement; input cleared by clearInput is not brought back.
        for (int i = 0; i < players.size(); i++) {
            ((Player) players.get(i)).movementLocked = false;
        }
    }

    public void dispose() {
        // Only the list is emptied; the Player objects themselves are left as they are.
        players.clear();
        activePlayer = null;
        rider = null;
        transferInfo.clear();
    }
}
