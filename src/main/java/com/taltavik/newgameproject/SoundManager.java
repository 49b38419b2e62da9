/*
 * Keeps a static registry of game sounds and passes play, loop, seek, pause, resume, stop and
 * release requests to them. Loading normalizes each path and hashes it to a tag. It then maps the
 * caller's numeric id to that tag in soundKeys and stores one Sound per tag in sounds, so ids that
 * name the same file share a single Sound. Every play path first checks that the registry exists,
 * that the current gameplay screen id is not 400 and that the player profile has sound enabled.
 * Some calls act at once on the caller's thread, while others post their work through
 * GameGDX.postRunnable to run later.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.Sound;

public class SoundManager{

    /**
     * Tag-to-Sound map; values() is what the bulk pause, resume, stop and release loops walk, one
     * entry per distinct file.
     */
    public static DictionaryKeyValue sounds;
    /**
     * Caller id to tag map; several ids may hold the same tag.
     */
    public static DictionaryKeyValue soundKeys;

    /**
     * Pauses each stored Sound directly on the caller's thread; resumeAll undoes it, and the popup
     * hooks at the end pair the two.
     */
    public static void pauseAll(){
        if (sounds == null) {
            return;
        }

        Object[] allSounds = sounds.values();
        for (Object allSound : allSounds) {
            Sound sound = ((Sound) allSound);
            sound.pause();
        }
    }

    public static void stopSound(int soundID) {
        if (sounds == null) {
            return;
        }

        final Sound sound = getSound(soundID);
        if (sound != null) {
            // The Sound is looked up now but stopped later in the posted runnable, unlike
            // seekSound, which acts on the caller's thread.
            GameGDX.postRunnable(new Runnable() {
                @Override
                public void run() {
                    sound.stop();
                }
            });
        }
    }

    public static void seekSound(int soundID, long milliSec) {
        if (sounds == null) {
            return;
        }

        final Sound sound = getSound(soundID);
        if (sound != null) {
            sound.seek(milliSec);
        }
    }

    public static void stopAll(){
        if (sounds == null) {
            return;
        }

        Object[] allSounds = sounds.values();
        for (Object allSound : allSounds) {
            Sound sound = ((Sound) allSound);
            sound.stop();
        }
    }

    /**
     * Replaces both maps with empty ones, dropping references to any loaded Sound without
     * disposing it; releaseAll disposes before clearing.
     */
    public static void initialize() {
        sounds = new DictionaryKeyValue();
        soundKeys = new DictionaryKeyValue();
    }

    public static void loadSound(int id, String soundPath) {
        loadSoundWithLimit(id, soundPath, -1);
    }

    public static void loadSoundWithLimit(int id, String soundPath, int limit) {
        if (sounds == null) {
            sounds = new DictionaryKeyValue();
        }

        if (soundKeys == null) {
            soundKeys = new DictionaryKeyValue();
        }

        // For example \audio\gui\equip becomes /audio/gui/equip, then audio/gui/equip once the
        // leading slash goes, then audio/gui/equip.ogg, so the same file spelled either way hashes
        // to one tag.
        soundPath = soundPath.replace('\\', '/');

        //remove the first "/" if required from the string names
        if (soundPath.startsWith("/")) {
            soundPath = soundPath.substring(1);
        }
        //remove the "/" at end if required from the string names
        if (soundPath.endsWith("/")) {
            soundPath = soundPath.substring(0, soundPath.length() - 1);
        }

        // Only a name without any extension gets ".ogg", as Sound.loadAudio does.
        if (!soundPath.contains(".")) {
            soundPath += ".ogg";
        }

        int soundTag = PlatformService.hashStringKey(soundPath);

        // The id is mapped before the duplicate check, so a second id for an already loaded path
        // reuses that Sound; the mapping also stays when construction below fails, leaving the id
        // pointing at a tag with no Sound stored.
        soundKeys.put(id, soundTag);

        if (sounds.containsKey(soundTag)) {
            return;
        }
        // A failed load is only printed, so one bad file does not stop the rest of a load group.
        try {
            sounds.put(soundTag, new Sound(soundPath, limit));
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static Sound findSound(int id) {
        return getSound(id);
    }

    /**
     * Reads both maps without a null check, so it needs initialize or a prior load; the play and
     * stop methods guard sounds first, but findSound calls straight through.
     */
    public static Sound getSound(int id) {
        return (Sound) sounds.get(soundKeys.get(id));
    }

    public static boolean isSoundPlaying(int id, long instanceID) {
        if (sounds == null) {
            return false;
        }

        Sound sound = getSound(id);
        return (sound != null) && sound.isPlaying(instanceID);

    }

    public static void loadIntroSounds() {

    }

    public static void loadGuiSounds() {
        SoundManager.loadSound(152, "audio/gui/insufficient.ogg");
        SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");
        SoundManager.loadSound(159, "audio/gui/tabsChange.ogg");
        SoundManager.loadSound(160, "audio/gui/equip.ogg");
    }

    public static void loadHudSounds() {

    }

    public static void loadMenuSounds() {

    }

    public static void loadVictorySounds() {
        SoundManager.loadSound(223, "audio/gui/letterImpact.ogg");
        SoundManager.loadSound(367, "audio/gui/incrementing.ogg");
        SoundManager.loadSound(Constants.SOUND.victory, "audio/victory.ogg");
    }

    public static void loadBulletSounds() {
        SoundManager.loadSound(229, "audio/surrounding/bulletHit.ogg");
    }

    public static void loadWorldSounds() {

    }

    public static void loadPowerUpSounds() {
        SoundManager.loadSound(222, "audio/player/powerUp/powerUp.ogg");
    }

    public static void loadEnemySounds() {

    }

    public static void loadExplosionSounds() {
        // The only load here with an explicit limit of 1; the others pass -1 through loadSound.
        // SMALL_BLAST and LAUNCHER_EXPLOSION name the same file, so they share one Sound.
        SoundManager.loadSoundWithLimit(224, "audio/explosion/combo_Firework.ogg", 1);
        SoundManager.loadSound(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg");
        SoundManager.loadSound(VFX.LAUNCHER_EXPLOSION, "audio/explosion/smallExplosion.ogg");
        SoundManager.loadSound(VFX.GROUND_EXPLOSION, "audio/explosion/bigExplosion.ogg");
    }

    public static void resumeAll(){
        if (sounds == null) {
            return;
        }

        Object[] allSounds = sounds.values();
        for (Object allSound : allSounds) {
            Sound sound = ((Sound) allSound);
            sound.resume();
        }
    }

    /**
     * Returns -1 when the registry is missing, screen 400 is current, sound is disabled or the id
     * has no Sound; otherwise returns the value from playWithTag, which runs on the caller's
     * thread.
     */
    public static long playSound(final int id, float volumeLeft_Right, boolean brlooping, String message) {
        // sounds are muted while the screen with id 400 is shown
        Screen screen = ViewGameplay.currentScreen;
        boolean isGameSuspended = screen != null && screen.screenId == 400;

        if (sounds == null || isGameSuspended) {
            return -1;
        }

        if (!PlayerProfile.isSoundEnabled()){
            return -1;
        }

        Sound sound = getSound(id);

        if (sound == null) {
            return -1;
        }

        return sound.playWithTag(volumeLeft_Right, brlooping, message);
    }

    public static void playSoundAsync(int id, final float volume, final boolean bloop) {

        playSoundWithCallback(id, volume, bloop, null);

    }


    public static void playSoundWithCallback(final int id, final float volume, final boolean bloop, final SoundCallBack callback) {

        // A zero volume ends here before any other check, so the callback is never called for it;
        // it is likewise skipped when any later gate returns.
        if (volume == 0) {
            return;
        }

        Screen screen = ViewGameplay.currentScreen;
        boolean isGameSuspended = screen != null && screen.screenId == 400;

        if (sounds == null || isGameSuspended) {
            return;
        }

        if (!PlayerProfile.isSoundEnabled()){
            return;
        }

        Sound sound = getSound(id);
        if (sound == null ) {
            return;
        }

        final Sound finalSound = sound;
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                long soundId = finalSound.play(volume,bloop);
                if(callback != null) {
                    // Only looping plays hand the instance id to the callback; a one-shot play
                    // reports -1.
                    long soundOrFlag = (volume == 0 || !bloop) ? -1 : soundId;
                    callback.onPlayed(id, soundOrFlag);
                }
            }
        });
    }

    public static void setSoundLooping(int id, final boolean bloop) {
        Screen screen = ViewGameplay.currentScreen;
        boolean isGameSuspended = screen != null && screen.screenId == 400;

        if (sounds == null || isGameSuspended) {
            return;
        }

        if (!PlayerProfile.isSoundEnabled()){
            return;
        }

        Sound sound = getSound(id);
        final Sound finalSound = sound;
        if (sound != null) {
            // Unlike the play methods this returns nothing and runs playLooping later on the
            // posted runnable, so the value it returns is dropped.
            GameGDX.postRunnable(new Runnable() {
                @Override
                public void run() {
                    finalSound.playLooping(bloop);
                }
            });
        }
    }

    public static long playSoundSimple(int id, float volumeLeft_Right, boolean brlooping) {
        return playSound(id, volumeLeft_Right, brlooping, null);
    }

    // Other forms the callers use.
    public static long playSound(int id, float volumeLeft_Right, boolean brlooping) {
        return playSoundSimple(id, volumeLeft_Right, brlooping);
    }

    public static long playSound(int id, boolean brlooping) {
        return playSoundLooped(id, brlooping);
    }

    /**
     * No volume or tag is passed here; the gates match playSound and the result of playLooping is
     * returned as is.
     */
    public static long playSoundLooped(int id, boolean brlooping) {
        Screen screen = ViewGameplay.currentScreen;
        boolean isGameSuspended = screen != null && screen.screenId == 400;

        if (sounds == null || isGameSuspended) {
            return -1;
        }

        if (!PlayerProfile.isSoundEnabled()){
            return -1;
        }

        Sound sound = getSound(id);

        if (sound == null) {
            return -1;
        }
        return sound.playLooping(brlooping);
    }


    public static long playSoundIfAudible(int id, float volumeLeft_Right, boolean brlooping, String message) {
        // Skips only a silent one-shot; volume 0 with looping true still goes on to playSound and
        // its gates.
        if (volumeLeft_Right == 0 && !brlooping){
            return -1;
        }

        return playSound(id,volumeLeft_Right,brlooping,message);
    }

    public static void playSoundAsyncWithCallback(int id,final float volume,final boolean brlooping,String message, SoundCallBack  callback) {
        // Delegates to playSoundWithCallback, so the same gates and the zero-volume early return
        // apply.
        playSoundWithCallback(id,volume,brlooping,callback);
    }

    public static void releaseAll(){
        if (sounds == null) {
            return;
        }

        Object[] allSounds = sounds.values();

        // Each distinct Sound is disposed once, since shared files have one entry in sounds.
        for (int i = 0; i < allSounds.length; i++) {
            Sound sound = ((Sound) allSounds[i]);
            sound.dispose();
        }
        // Both maps are emptied but kept, so later load calls refill them without needing
        // initialize.
        sounds.clear();
        soundKeys.clear();
    }

    /**
     * Pairs a sound id with an end time; toString formats both as text.
     */
    public static class SoundTime{
        public int soundId;
        public double endTime;


        @Override
        public String toString() {
            return " ID = " + soundId + " endTime " + endTime ;
        }
    }

    public static void stopAllSounds() { stopAll(); }

    /**
     * Stops every Sound but keeps them loaded; releaseAll is what disposes them.
     */
    public static void reset() { stopAll(); }

    // Game sounds pause while a system popup is up and resume when it closes.
    public static void onPopupShown() { pauseAll(); }

    public static void onPopupClosed() { resumeAll(); }
}
