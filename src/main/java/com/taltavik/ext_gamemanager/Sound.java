/*
 * Wraps one libGDX sound clip with per-instance bookkeeping, two play throttles, and a shared
 * static schedule that clears that bookkeeping for one-shot plays once their clip length has
 * passed. A play goes through playLimited, which may refuse it, then startPlayback, which starts
 * the clip and, for a non-looping play, claims a slot in the 100-slot soundTimes ring. Each
 * advancePlayCounter call starts a new global play period and runs updateSoundTimes. Each expired
 * slot there calls clearPlayback, which drops the instance id from the maps and notifies the
 * listener. initSoundTimes or reset must run before the first one-shot play, because
 * registerSoundTime indexes soundTimes directly.
 */
package com.taltavik.ext_gamemanager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Timer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class Sound {

    /**
     * Global play period, cycling from 1 to 100; instances started in the same period count toward
     * the two-per-period cap in playLimited.
     */
    public static int playCounter = 1;
    /**
     * Global multiplier applied to the requested volume in playLimited and in setVolume.
     */
    public static float volumeScale = 1f;
    public com.badlogic.gdx.audio.Sound audioClip;
    public static SoundTime[] soundTimes;
    /**
     * Next ring slot to overwrite; it wraps to 0 after the last slot, so the 101st registration
     * reuses the first slot.
     */
    public static int soundTimeIndex;
    /**
     * Set by pause and cleared by resume; while it is set, updateSoundTimes neither advances nor
     * expires this sound's schedule slots.
     */
    public boolean paused;

    public boolean playing = false;
    public int duration = -1;
    /**
     * Cap on instances that playLimited counts as still overlapping; 0 or below disables the cap.
     */
    public long maxInstances = -1;
    /**
     * Estimate of instances still sounding, lowered by one for each full clip length elapsed since
     * lastPlayTime.
     */
    public long instanceCount = 0;
    public long lastPlayTime = 0;
    public SoundEventListener listener;
    public String path;
    /**
     * Ids of started instances, read by isPlaying; an entry stays until clearPlayback, stopById or
     * stopAll removes it.
     */
    public DictionaryKeyValueTyped playingIds;
    /**
     * Ids started in the current play period; playLimited empties it once playCounter has moved
     * on.
     */
    public DictionaryKeyValueTyped instanceIds;
    public DictionaryKeyValueTyped trackedIds;
    /**
     * Per-instance base volume stored by setBaseVolume and read by setVolume.
     */
    public DictionaryKeyValueTyped<Long, Float> baseVolumes = new DictionaryKeyValueTyped<Long, Float>();
    public int lastPlayCounter;

    public Sound(String path) {
        // The leading slash is dropped here, so the same file given as "/sfx/hit" and as "sfx/hit"
        // loads from the same name.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.path = path;
        try {
            // Length of the clip in milliseconds from the platform (-1 when it is not known, and
            // then playLimited does not throttle).
            duration = GameGDX.instance.platform.getAchievementId(path);
        } catch (Exception e) {
            duration = -1;
            e.printStackTrace();
        }

        // load sound
        loadAudio(path);
        playingIds = new DictionaryKeyValueTyped<Long, Boolean>(5);
        instanceIds = new DictionaryKeyValueTyped<Long, Boolean>();
        trackedIds = new DictionaryKeyValueTyped<Long, Boolean>();
    }

    public Sound(String path, int maxInstances) {
        this(path);
        // Left at -1 by the one-argument constructor, which keeps the overlap cap off.
        this.maxInstances = maxInstances;
    }

    public static void stopSoundAt(Sound sound, long endTime) {
        {
            // Only clears this instance's bookkeeping and fires the listener; the schedule passes
            // the instance id, which it holds in endTime.
            sound.clearPlayback(endTime);
        }
    }

    /**
     * Overwrites whatever the slot at soundTimeIndex held and arms its timer for the clip length
     * in seconds, for example 1500 ms becomes 1.5. The endTime argument is the instance id
     * returned by play, and expiry later hands it back to clearPlayback.
     */
    public static void registerSoundTime(long endTime, Sound sound, String path) {
        if (path == null) {
            // A null tag is stored as the empty string, the same value an unused slot holds.
            path = "";
        }
        SoundTime selectedTime = soundTimes[soundTimeIndex];
        selectedTime.sound = sound;
        selectedTime.timer.setDuration(((float) sound.duration) / 1000f);
        soundTimes[soundTimeIndex].timer.activate();
        soundTimes[soundTimeIndex].path = path;
        soundTimes[soundTimeIndex].endTime = endTime;
        soundTimeIndex++;
        if (soundTimeIndex >= soundTimes.length) {
            soundTimeIndex = 0;
        }
    }

    /**
     * Checks every slot once per call. isExpired comes last in the condition because it advances
     * the timer, so slots with no sound or a paused sound do not have their timers advanced here.
     * A failure on one slot is printed and the loop goes on to the next slot.
     */
    public static void updateSoundTimes() {
        int i = 0;
        while (soundTimes != null && i < soundTimes.length) {

            SoundTime st = soundTimes[i];

            if (st.sound != null && !st.sound.paused && st.isExpired()) {
                try {
                    st.stopSound();
                    st.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            i++;
        }
    }

    public static void initSoundTimes() {
        soundTimeIndex = 0;
        // Replacing the ring discards any pending expiries; their instance ids then stay in the
        // maps until stopped.
        soundTimes = new SoundTime[100];

        for (int i = 0; i < soundTimes.length; i++) {
            soundTimes[i] = new SoundTime();
        }
    }

    /**
     * Runs once per period, with 100 wrapping to 1. It also drives the expiry schedule, so
     * one-shot bookkeeping is cleared only as often as this is called.
     */
    public static void advancePlayCounter() {
        playCounter++;
        if (playCounter > 100) {
            playCounter = 1;
        }
        updateSoundTimes();
    }

    /**
     * pitch is an offset from normal speed, 1 + pitch, floored at 0.5: pitch -0.7 plays at 0.5 and
     * pitch 0.2 plays at 1.2. Only one-shot plays enter the expiry schedule; looping plays stay
     * tracked until they are stopped. The method returns -1 when a one-shot play fails to start.
     */
    public final long startPlayback(float volume, float pitch, float pan, boolean loop, String path) {
        long soundId;
        if (loop) {
            soundId = audioClip.loop(volume, Math.max(0.5f, 1f + pitch), pan);
        } else {
            try {
                soundId = audioClip.play(volume, Math.max(0.5f, 1f + pitch), pan);
            } catch (Exception e) {
                e.printStackTrace();
                soundId = -1;
            }
            if (soundId != -1) {
                registerSoundTime(soundId, this, path);
            }
        }
        if (soundId != -1) {
            playing = true;
        }
        return soundId;
    }

    /**
     * Answers from the tracked id map, not from the audio backend, so an id never tracked or
     * already cleared gives false.
     */
    public boolean isPlaying(long id) {
        if (duration == -1) {
            Debug.log("Sound->isPlaying: Sound duration is not set!!! " + path, Debug.WARNING);
        }

        Boolean isPlaying = (Boolean) playingIds.get(id);
        return isPlaying == null ? false : isPlaying.booleanValue();
    }

    /**
     * A name without any dot gets ".ogg" appended, so "hit" becomes "hit.ogg", and the name is
     * resolved through the asset bundles. A failed load throws rather than returning false.
     */
    public boolean loadAudio(String soundName) {
        if (!soundName.contains(".")) {
            soundName += ".ogg";
        }
        FileHandle assetHandle = AssetsBundleManager.resolveBundleFile(soundName);
        audioClip = Gdx.audio.newSound(assetHandle);
        return true;
    }

    /**
     * Called when an instance's scheduled time runs out; it drops the id from all three maps but
     * does not stop the clip itself.
     */
    public final void clearPlayback(long endTime) {
        playing = false;
        if (listener != null) {
            listener.onSoundEvent();
        }
        playingIds.remove(endTime);
        instanceIds.remove(endTime);
        baseVolumes.remove(endTime);
    }

    /**
     * Applies two throttles. Within one play period the first two starts succeed and a third
     * returns -1 until playCounter moves on. With a known clip length, instanceCount decays by
     * whole clip lengths: for duration 500, count 3 and 1200 ms elapsed, 1200/500 = 2 leaves a
     * count of 1, so a play passes maxInstances 3 and the count becomes 2. A refused play leaves
     * lastPlayTime unchanged, so the decay keeps accumulating.
     */
    public long playLimited(float volume, float pitch, float pan, boolean loop, String path) {
        if (lastPlayCounter != playCounter) {
            instanceIds.clear();
        }
        if (instanceIds.size() > 1) {
            return -1;
        }
        long soundId;
        // Scaled before either branch, so both paths start the clip at the scaled level.
        volume = volume * volumeScale;
        // With an unknown or zero length the overlap throttle is skipped, which also avoids
        // dividing by duration below.
        if (duration <= 0) {
            soundId = startPlayback(volume, pitch, pan, loop, path);
            if (soundId != -1) {
                playingIds.put(soundId, Boolean.TRUE);
                instanceIds.put(soundId, Boolean.TRUE);
                lastPlayCounter = playCounter;
            }
            return soundId;
        }
        long now = PlatformService.currentTimeMillis();
        long timeElapsed = now - lastPlayTime;
        // Integer division: less than one full clip length since the last accepted play decays
        // nothing.
        long newInstances = timeElapsed / duration;
        instanceCount -= newInstances;
        if (instanceCount < 0) {
            instanceCount = 0;
        }
        if (maxInstances > 0 && instanceCount >= maxInstances) {
            Debug.log("Cant play " + this.path + " as max exceding max instances " + maxInstances + " current " + instanceCount, Debug.INFO);
            return -1;
        }
        // Counted before the start, so a start that fails still counts toward the cap.
        instanceCount++;
        lastPlayTime = PlatformService.currentTimeMillis();
        soundId = startPlayback(volume, pitch, pan, loop, path);
        if (soundId != -1) {
            playingIds.put(soundId, Boolean.TRUE);
            instanceIds.put(soundId, Boolean.TRUE);
            lastPlayCounter = playCounter;
        }
        return soundId;
    }

    public long play(float volume, boolean loop) {
        // Uses normal pitch, centre pan and no schedule tag.
        return playLimited(volume, 0, 0, loop, null);
    }

    /**
     * Drops every tracked id and stops all instances of the clip.
     */
    public void stopAll() {
        if (audioClip == null) {
            return;
        }
        playing = false;
        playingIds.clear();
        instanceIds.clear();
        baseVolumes.clear();
        audioClip.stop();
    }

    public void stopById(long id) {
        playing = false;
        // -1, which is also what a refused or failed play returns, stops every instance instead of
        // one.
        if (id == -1) {
            stopAll();
            return;
        }
        playingIds.remove(id);
        instanceIds.remove(id);
        baseVolumes.remove(id);
        audioClip.stop(id);
    }

    public void stop() {
        stopAll();
    }

    public void stop(long id) {
        stopById(id);
    }

    /**
     * Stops the instance; callers use this to cut a tracked loop short.
     */
    public void seek(long id) {
        stopById(id);
    }

    public long playLooping(boolean loop) {
        return play(1f, loop);
    }

    /**
     * Plays the sound; the tag names the play in the stop schedule.
     */
    public long playWithTag(float volume, boolean loop, String tag) {
        return playLimited(volume, 0, 0, loop, tag);
    }

    public void pause() {
        paused = true;
        audioClip.pause();
    }

    public void resume() {
        paused = false;
        audioClip.resume();
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The volume the instance was started with; later setVolume calls scale it.
     */
    public void setBaseVolume(long id, float volume) {
        baseVolumes.put(id, volume);
    }

    /**
     * Sets the instance's volume to its base volume (1 when none was set) times the given factor.
     */
    public void setVolume(long id, float volume) {
        Float base = baseVolumes.get(id);
        audioClip.setVolume(id, (base == null ? 1f : base) * volume * volumeScale);
    }

    public void dispose() {
        // Tracking is cleared and the instances are stopped before the clip is released.
        stopAll();
        audioClip.dispose();
    }

    /**
     * Loads a sound for the game under the hash of its path and returns that id.
     */
    public static int loadSound(String path) {
        int id = PlatformService.hashStringKey(path);
        com.taltavik.newgameproject.SoundManager.loadSound(id, path);
        return id;
    }

    /**
     * Back to the start state: an empty stop schedule and the counters at their first values.
     */
    public static void reset() {
        // Existing Sound objects and the ids they track are left as they are.
        playCounter = 1;
        volumeScale = 1f;
        initSoundTimes();
    }

    /**
     * One slot in the expiry ring, holding the sound, the instance id (in endTime) and a timer set
     * to the clip length.
     */
    public static class SoundTime {
        public Sound sound;
        public Timer timer;
        public long endTime;
        public String path;

        public SoundTime() {
            path = "";
            // registerSoundTime replaces the 999-second duration before it arms the slot.
            timer = new Timer(999f);
        }

        public void stopSound() {
            if (sound != null) {
                Sound.stopSoundAt(sound, endTime);
            }
        }

        public boolean isExpired() {
            // The timer is deactivated as it fires, so a slot reports expiry once until it is
            // armed again.
            if (timer.update()) {
                timer.deactivate();
                return true;
            }
            return false;
        }

        public void reset() {
            endTime = -1;
            // With sound null, updateSoundTimes skips the slot until it is reused.
            sound = null;
            path = "";
            timer.deactivate();
        }

        @Override
        public String toString() {
            return " Sound = " + sound + " endTime " + timer.getEndTime();
        }
    }
}
