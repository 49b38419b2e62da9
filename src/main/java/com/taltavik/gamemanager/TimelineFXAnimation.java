/*
 * Plays a particle effect for an entity as an Animation and manages the sounds the effect lists.
 * The constructor makes this the active animation. Only when particles are enabled does it load
 * the effect and create it at the entity's position and scale; otherwise particleEffect stays null
 * and the effect methods do nothing. start begins the effect and plays one randomly chosen sound
 * set. Looping sound handles are kept in playingSounds so that update can refresh their volume and
 * pause can stop them.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.Sound;

public class TimelineFXAnimation extends Animation
{
    public ParticleEffect      particleEffect;
    /**
     * Read when sounds are played in start, so it must be set before start for those sounds to
     * loop and be tracked.
     */
    public boolean             loop;
    public int                 frameCounter;
    /**
     * Maps each sound id to its playback handle, for looping sounds only. A repeated id keeps only
     * the last handle.
     */
    public DictionaryKeyValue  playingSounds;

    public TimelineFXAnimation(String name, String path, Entity sourceRef) {
        entity        = sourceRef;
        float spaceScaleX = sourceRef.getScaleX();
        float spaceScaleY = sourceRef.getScaleY();
        activeAnimation = this;
        if (Game.particlesEnabled) {
            ParticleEffectManager.getInstance()
                                            .load(name);
            //Create particle effect.
            Point p = sourceRef.position;
            particleEffect = ParticleEffectManager.createEffect(name, path, p.x, p.y, 0, -1, spaceScaleX, spaceScaleY, null, false, sourceRef);
        }
        playingSounds = new DictionaryKeyValue();
    }

    /**
     * Fixed 300 × 300 size, independent of the effect.
     */
    @Override
    public int getWidth() {
        return 300;
    }

    @Override
    public int getHeight() {
        return 300;
    }

    @Override
    public void setAnimation(int i, boolean loop, int timeMs) {

    }

    @Override
    public void setFrame(int i) {

    }

    @Override
    public void update() {
        if (particleEffect != null) {
            particleEffect.update();
            // The counter reaches 31 before the check passes and then restarts at 0, so fadeSounds
            // runs on every 31st update.
            frameCounter++;
            // Refresh the volume of looping sounds every 30 updates
            if (frameCounter > 30) {
                fadeSounds();
                frameCounter = 0;
            }
        }
    }

    public void render(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        if (particleEffect != null) {
            particleEffect.paint(spriteBatch, cameraPoint);
        }
    }

    public void setCollision(CollisionAABB collision) {
        if (particleEffect != null)
            particleEffect.collision = collision;
    }

    public void setSpeed(float speed) {
        if (particleEffect != null)
            particleEffect.setSpeed(speed);
    }

    public void setPosition(float x, float y) {
        if (particleEffect != null)
            particleEffect.setPosition(x, y);
    }

    public void setScale(float scale) {
        if (particleEffect != null)
            particleEffect.setScale(scale);
    }

    /**
     * Angles are truncated to int, so 45.9 becomes 45.
     */
    public void setAngle(float angle) {
        if (particleEffect != null)
            particleEffect.setAngle((int) angle);
    }

    public void setRotation(float angle) {
        if (particleEffect != null)
            particleEffect.setRotation((int) angle);
    }

    public void setOpacity(float opacity) {
        if (particleEffect != null)
            particleEffect.setOpacity(opacity);
    }

    public void setLoop(boolean val) {
        loop = val;
    }

    public void start() {
        if (particleEffect != null) {
            particleEffect.start();
            playSounds();
        }
    }

    public final void playSounds() {
        // Reads particleEffect without a null check; start calls it only when the effect exists.
        Integer[][] soundIds = particleEffect.soundIds;
        if (soundIds != null) {
            // One row of soundIds is chosen at random, and every id in that row is played at the
            // entity's volume.
            int randomSoundIndex = PlatformService.getRandom(soundIds.length);
            Integer[] playSounds = soundIds[randomSoundIndex];
            for (int i = 0; i < playSounds.length; i++) {
                Integer soundID = playSounds[i];
                long handleId = SoundManager.playSoundSimple(
                        soundID, entity.volume, loop);

                // A handle of -1 means the sound was not started, so nothing is tracked for it.
                if(handleId == -1){
                    continue;
                }

                // Non-looping sounds are not tracked, so pause and fadeSounds never reach them.
                if(loop)
                    playingSounds.put(soundID, handleId);
            }

        }

    }

    public void pause() {
        if (particleEffect != null) {
            particleEffect.pause();
            stopSounds();
        }
    }

    /**
     * Stops every tracked sound through stopSound and removes it with the iterator, leaving
     * playingSounds empty.
     */
    public final void stopSounds() {
        Iterator iterator = playingSounds.keyIterator();
        while (iterator.hasNext()) {
            Integer soundId = (Integer) iterator.next();
            Long handleId = (Long) playingSounds.get(soundId);
            stopSound(soundId, handleId);
            iterator.remove();
        }
    }

    public final void stopSound(Integer soundId, Long handleId) {
        // Passes the id and handle to SoundManager.seekSound.
        SoundManager.seekSound(soundId, handleId);
    }

    /**
     * Follows the entity's volume; at zero or below the sound is stopped and removed rather than
     * kept silent.
     */
    public final void fadeSounds() {
        Iterator iterator = playingSounds.keyIterator();

        while (iterator.hasNext()) {
            Integer soundId = (Integer) iterator.next();
            Long handleId = (Long) playingSounds.get(soundId);
            Sound sound = SoundManager.findSound(soundId);
            float volume = entity.volume;
            if (volume <= 0.0f) {
                stopSound(soundId, handleId);
                iterator.remove();
                continue;
            }
            // An entry whose sound isn't found stays in the map with its volume unchanged.
            if (sound != null)
                sound.setVolume(handleId, volume);
        }
    }

    @Override
    public void deallocate() {

    }
}
