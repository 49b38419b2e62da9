/*
 * Plays repeated explosion effects at random bones of an owner's skeleton, timed by a Timer that
 * advances with the owner's deltaTime. start() arms the timer and fires one explosion at once.
 * update() must be called every frame and fires another explosion each time the timer reports that
 * the interval has passed. stop() only halts the timing; clear() also marks the owner's playing
 * effects for removal; dispose() drops every reference.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * A chain of explosions over an object's skeleton, e.g. a bomb site going off: while running,
 * every interval one of the explosion effects plays on a random bone, with the explosion sound.
 */
public class DieExplosions {
    private GameObject owner;
    private int[] explosionIds;
    private int soundId;
    private Array bones;
    private Timer timer;
    private boolean running;
    /**
     * Holds the effects that explode() created, so clear() can remove them. Finished effects stay
     * listed until clear() or dispose() empties the list.
     */
    private final ArrayList<VFX> playing = new ArrayList<>();

    /**
     * @param explosionIds VFX animation ids to pick from
     * @param soundId      sound played with every explosion
     * @param interval     seconds between two explosions
     * @param bones        bones of the owner's skeleton where explosions appear
     */
    public DieExplosions(GameObject owner, int[] explosionIds, int soundId, float interval, Array bones) {
        this.owner = owner;
        this.explosionIds = explosionIds;
        this.soundId = soundId;
        this.bones = bones;
        this.timer = new Timer(interval);
    }

    public void start() {
        running = true;
        timer.startSafely();
        // The first explosion goes off at once, not one interval after start.
        explode();
    }

    public void stop() {
        running = false;
        timer.stop();
    }

    /**
     * Removes the explosions still playing.
     */
    public void clear() {
        running = false;
        for (int i = 0; i < playing.size(); i++) {
            // A finished effect may already be reused by another caller.
            if (playing.get(i).getCaller() == owner) {
                playing.get(i).setRemove(true);
            }
        }
        playing.clear();
    }

    public void update() {
        // advance is only called while running, so the time spent stopped is never fed to the
        // timer.
        if (running && timer.advance(owner.deltaTime)) {
            explode();
        }
    }

    private void explode() {
        // With no bones or no effect ids there is nowhere or nothing to play, so neither an effect
        // nor the sound is produced.
        if (bones == null || bones.size == 0 || explosionIds.length == 0) {
            return;
        }
        // A new bone and a new effect id are drawn independently for every explosion.
        Bone bone = (Bone) bones.get(PlatformService.randomIntBelow(bones.size));
        int id = explosionIds[PlatformService.randomIntBelow(explosionIds.length)];
        VFX vfx = VFX.createVFX(id, bone.getWorldX(), bone.getWorldY(), 1, owner);
        if (vfx != null) {
            playing.add(vfx);
        }
        // The sound plays even when createVFX returned null.
        SoundManager.playSoundIfAudible(soundId, 1f, false, "DieExplosions");
    }

    /**
     * Unlike clear(), this only forgets the playing effects and does not mark them for removal.
     * Afterwards owner and timer are null, so the object must not be started or updated again.
     */
    public void dispose() {
        running = false;
        playing.clear();
        owner = null;
        bones = null;
        if (timer != null) {
            timer.stop();
        }
        timer = null;
    }
}
