/*
 * Keeps one instance of each player state keyed by id (8 die, -1 empty, 121 plane fly, 15 hurt, 24
 * victory) and forwards update, input, animation events and ticks to the current one. The
 * constructor fills the table and then enters plane fly from the empty state. changeState sets the
 * new current state before calling exit on the old one and enter on the new one. die and win are
 * guarded so that a victory is never replaced by death and repeated calls do nothing. die also
 * sends analytics and stops running bullet spawners before switching.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class PlayerStateManager {
    public PlayerState currentState;
    /**
     * Only the five ids put in the constructor are stored; getState casts whatever it finds to
     * PlayerState.
     */
    public DictionaryKeyValue statesById;
    public boolean updating = false;
    public Player player;

    public PlayerStateManager(Player player) {
        this.player = player;

        statesById = new DictionaryKeyValue();

        statesById.put(8, new PlayerStateDie(player, this));
        statesById.put(-1, new PlayerStateEmpty(player, this));

        statesById.put(121, new PlayerStatePlaneFly(player, this));
        statesById.put(15, new PlayerStateHurt(player, this));
        statesById.put(24, new PlayerStateVictory(player, this));

        // Must run after the table is filled and before initCurrentState, because both look states
        // up by id.
        setupStates();

        initCurrentState();
    }

    public void update() {
        if (updating) {
            return;
        }

        updating = true;

        if (currentState != null) {
            currentState.update();
        }

        updating = false;
    }

    public void onAction(int inputIndex) {
        // No null check: these rely on currentState being set, which the constructor guarantees
        // through initCurrentState.
        currentState.onAction(inputIndex);
    }

    public void onAnimationEvent(int trackIndex, float trackTime, String eventName) {
        currentState.onAnimationEvent(trackIndex, trackTime, eventName);
    }

    public void changeState(PlayerState nextState) {
        PlayerState prevState = currentState;
        // The new state is assigned before the callbacks, so exitState and enterState already see
        // it as current. prevState must not be null.
        currentState = nextState;

        prevState.exitState(nextState);
        nextState.enterState(prevState);
    }

    public final void sendDieAnalytics() {
        try {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue playerDieInfo = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
            playerDieInfo.put("lives", "NA");
            // For example, a position of 10.5, 3.0 is sent as "(10.5 , 3.0)".
            playerDieInfo.put("playerPosition", "(" + player.position.x + " , " + player.position.y + ")");
            playerDieInfo.put("currency", PlayerWallet.getBalance(1) + "");
            playerDieInfo.put("level", LevelInfo.getCurrentLevel().getLevelName() + "");
            // The unlocked level id plus one is stored as an int, while the other entries are
            // strings.
            playerDieInfo.put("unlockedLevel", LevelInfo.getUnlockedLevelId() + 1);
            AnalyticsManager.sendEvent("PlayerDie", playerDieInfo, false);
        } catch (Exception e) {
            Debug.printError("Error While Creating Analytics View gamePlay Event");
        }
    }



    /**
     * subType is ignored; every death uses the state with id 8.
     */
    public final PlayerState getDieState(int subType) {
        return getState(8);
    }

    public final PlayerState getPlaneFlyState() {
        return getState(121);
    }

    public PlayerState getState(int stateId) {
        return (PlayerState) statesById.get(stateId);
    }

    public final void setupStates() {
    }

    public boolean canTransition() {
        return true;
    }

    public void initCurrentState() {
        // On the first call currentState is null, so the empty state becomes the previous state
        // and enter never receives null.
        PlayerState exitingState = currentState;

        if (exitingState == null) {
            exitingState = getState(-1);
        }

        // If a state is active, it exits toward plane fly and is then passed as the previous
        // state. If it is already plane fly, it exits and re-enters itself.
        if (currentState != null) {
            currentState.exitState(getPlaneFlyState());
            exitingState = currentState;
        }

        currentState = getPlaneFlyState();

        currentState.enterState(exitingState);
    }

    public boolean isDying() {
        return (currentState.stateId == 8);
    }

    public void onHit(Entity entity) {
    }

    public boolean isBlocked() {
        return false;
    }

    public void die(Entity entity, int subType, boolean instantKill) {
        // Victory wins over death: once the state is 24, deaths are ignored, and a second death
        // while dying is ignored too.
        if (currentState.stateId == 24) {
            return;
        }
        if (isDying()) {
            return;
        }
        if (player.attachedVfx != null) {
            player.attachedVfx.setRemove(true);
        }

        PlayerState state = getDieState(subType);
        ((PlayerStateDie) state).startDeath(entity, subType, instantKill);
        // The die animation is set on the gameplay view's player by its hashed name, without
        // looping.
        ViewGameplay.instance.getPlayer().animation.spineSkeleton.setAnimationLooped(PlatformService.hashStringKey("die"), false);

        sendDieAnalytics();

        // Stop any running bullet spawners attached to the player
        ArrayList<Entity> list = ViewGameplay.instance.getPlayer().childrenList;
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Entity entity1 = (Entity) iterator.next();
                // Children with ID 353 are cast to BulletSpawner, so that ID must only be used by
                // spawners. Only spawners whose timer is running are deactivated.
                if (entity1 != null && entity1.ID == 353) {
                    BulletSpawner mySpawner = (BulletSpawner) entity1;
                    if (mySpawner.spawnTimer.isRunning()) {
                        mySpawner.setActive(false);
                    }
                }
            }
        }

        // The switch comes last, so analytics and spawner shutdown happen while the old state is
        // still current.
        changeState(state);

    }

    public void onSpawn(int subtype, Entity systemEntity) {
    }

    public void onPause() {
    }
    public void onReset() {
    }

    public void onResume() {
    }

    public void win() {
        // Only a second win is blocked; a win during death is not checked and replaces the die
        // state.
        if (currentState.stateId == 24) {
            return;
        }

        PlayerState state = getState(24);
        changeState(state);
    }

    public void onTick() {
        currentState.refresh();
    }

    /**
     * The player leaves the level: it is played out like a win.
     */
    public void exit() {
        win();
    }

    public void revive() {
        // A null result means the current state offers no revive, and the state is left unchanged.
        PlayerState state = currentState.getReviveState();
        if (state != null) {
            changeState(state);
        }
    }
}
