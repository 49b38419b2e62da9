/*
 * Victory state with id 24. On entry it starts a 2-second timer, plays a victory animation chosen
 * by character type and fades out the music. Action input plays a victory action animation, and an
 * animation event on track 46 spawns the victory effect. When the timer fires, it ends the level,
 * or completes the game on the last level, then stops the timer. It never returns a next state,
 * and the manager ignores later wins and deaths while it is current.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateVictory extends PlayerState {
    public Timer victoryTimer;
    public boolean updating =  false;

    public PlayerStateVictory(Player player, PlayerStateManager manager) {
        super(player, manager);
        stateId = 24;
        // Created once in the constructor and restarted on each entry, so every victory gets a
        // fresh 2-second wait.
        victoryTimer = new Timer(2.0f);
    }

    @Override
    public void onEnter(PlayerState fromState) {
        playVictoryAnimation();
        MusicManager.fadeOutAndStop();
    }

    @Override
    public void onExit(PlayerState toState) {

    }
    @Override
    public void onAction(int inputIndex) {
        if (player.characterType == 2) {
            player.animation.setAnimation(player.animNames.victoryActionType2, false, -1);
        } else {
            player.animation.setAnimation(player.animNames.victoryActionType1, false, -1);
        }
    }

    @Override
    public void update() {
        if (updating) {
            return;
        }

        updating = true;

        if (victoryTimer != null) {
            victoryTimer.unlock();
        }
        super.update();

        updating = false;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float trackTime, String eventName) {
        if (trackIndex == 46) {
            player.spawnVictoryEffect();
        }
    }

    @Override
    public PlayerState nextState() {
        if (victoryTimer.tick()) {
            // A level that is not the last ends through the view instance; the last level goes
            // through the static completion call.
            if(!LevelInfo.currentGameMode.isLastLevel) {
                ViewGameplay.getInstance().endLevel();
            } else{
                ViewGameplay.onLevelComplete();
            }
            // Stopped after firing so the end-of-level call is not repeated on later checks.
            victoryTimer.stop();
        }
        return null;
    }

    private void playVictoryAnimation() {
        // The timer starts before the animation, so the 2 seconds count from entry rather than
        // from when the animation ends.
        victoryTimer.startSafely();
        if (player.characterType == 2) {
            player.animation.setAnimation(player.animNames.victoryAnimType2, false, 1);
        } else {
            player.animation.setAnimation(player.animNames.victoryAnimType1, false, 1);
        }
    }
}
