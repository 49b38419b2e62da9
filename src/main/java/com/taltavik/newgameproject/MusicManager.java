package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Music;
import com.taltavik.platform.Storage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static single-track music player; updateFade must be called each frame to advance fades and run
 * the queued end action.
 */
public class MusicManager {

    public static ExecutorService executor;
    public static boolean paused;

    private static final float MAX_MUSIC_VOLUME_GAME = 0.6f;

    /**
     * The action codes must stay distinct; any unmatched value means no end action after a fade.
     */
    private static final int FADE_ACTION_DO_NOTHING = -999;
    private static final int FADE_ACTION_STOP = 1000;
    private static final int FADE_ACTION_PAUSE = 1002;
    private static final int FADE_ACTION_START = 1003;
    private static final int FADE_ACTION_PARK = 1001;
    private static final int FADE_ACTION_SET_NEW_MUSIC = 1004;

    public static int fadeAction;
    public static Music currentMusic;
    public static float fadeTargetVolume;
    public static String musicPath;
    public static boolean fading;


    //Fade
    public static float pendingVolume;
    public static String pendingPath;
    public static int pendingLoop;
    public static float fadeSpeed = 0.01f;
    public static float volume;

    public static void initialize() {
        executor = Executors.newSingleThreadExecutor();

        paused = false;

        fadeAction = 0;
        currentMusic = null;
        fadeTargetVolume = 0f;
        musicPath = null;
        fading = false;


        pendingVolume = 0f;
        pendingPath = null;
        pendingLoop = 0;
        fadeSpeed = 0.01f;

    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static boolean isPlaying() {
        if (currentMusic != null) {
            return currentMusic.isPlaying();
        }
        return false;
    }

    public static boolean isPaused() {
        return paused;
    }

    //Use this method to deallocate everything related to music.
    public static void deallocate() {
        fadeAction = FADE_ACTION_DO_NOTHING;

        releaseMusic();

        fadeTargetVolume = 1f;
        musicPath = null;
        fading = false;

        pendingVolume = 1f;
        pendingPath = null;
        pendingLoop = -1;

        fadeSpeed = 0.01f;
    }

    //Use this method to reset all the previous music and load the menu music for type 1
    public static void resetMusic(int type) {
        MusicManager.stopMusic();
        MusicManager.releaseMusic();

        if (type == 1) {
            MusicManager.currentMusic = MusicManager.createMenuMusic();
        }
    }

    //Use this method to play new music without fade in
    public static void playMusic(final float volume, final String audioName, final int loopCout) {
        MusicManager.releaseMusic();
        MusicManager.currentMusic = MusicManager.createMusic(volume, audioName, loopCout);
        MusicManager.resume();
    }

    //Use this method to play new music with fade in
    public static void playMusicWithFadeIn(final float volume, final String audioName, final int loopCout) {
        MusicManager.releaseMusic();
        MusicManager.currentMusic = MusicManager.createMusic(volume, audioName, loopCout);
        MusicManager.startFadeIn();
    }

    //Use this method to create new music
    public static Music createMusic(final float volume, final String audioName, final int loopCount) {
        MusicManager.volume = volume;
        return new Music(volume, audioName, loopCount);
    }

    public static Music createMenuMusic() {
        volume = MAX_MUSIC_VOLUME_GAME;
        return new Music(MAX_MUSIC_VOLUME_GAME, "audio/music/MenuMusic.ogg", -1);
    }



    /**
     * Runs once when a fade reaches its target, then resets the speed to default and clears the
     * action.
     */
    public static void onFadeComplete() {
        switch (fadeAction) {
            case FADE_ACTION_PARK:
                break;
            case FADE_ACTION_PAUSE:
                MusicManager.pause();
                break;
            case FADE_ACTION_SET_NEW_MUSIC:
                // Starting the next track ends the current one, then clears the queue.
                MusicManager.playMusicWithFadeIn(pendingVolume, pendingPath, pendingLoop);
                pendingVolume = -1;
                pendingPath = null;
                pendingLoop = -1;
                break;
            case FADE_ACTION_STOP:
                MusicManager.stopMusic();
                break;
        }

        fadeSpeed = 0.01f;
        fadeAction = FADE_ACTION_DO_NOTHING;
    }


    //Use this method to pause music
    public static void pause() {
        if (currentMusic != null) {
            paused = true;
            currentMusic.pause();
        }
    }

    //Use this method to fade Out and Pause music
    public static void fadeOutAndPause() {
        paused = true;
        fadeTargetVolume = 0f;
        fadeAction = FADE_ACTION_PAUSE;
        fading = true;
    }

    //Use this method to resume paused music
    public static void resume() {
        if (currentMusic != null) {
            paused = false;
            currentMusic.playIfNotPlaying();
        }
    }

    //Use this method to startfade In
    public static void startFadeIn() {
        paused = false;
        // Setting the volume to 0 before reading it back makes the target whatever getVolume
        // returns afterward, not the original volume.
        currentMusic.setVolume(0f);
        fadeTargetVolume = currentMusic.getVolume();
        fadeAction = FADE_ACTION_START;
        currentMusic.playIfNotPlaying();
        fading = true;
    }

    //Use this method to fade In music
    public static void fadeInMusic(Music music) {
        paused = false;
        currentMusic = music;
        currentMusic.setVolume(0f);
        fadeTargetVolume = currentMusic.getVolume();
        fadeAction = FADE_ACTION_START;
        currentMusic.playIfNotPlaying();
        fading = true;
    }

    //Use this method to start playing already paused music
    public static void halt() {
        if (currentMusic != null) {
            paused = false;
            currentMusic.resume();
        }
    }


    //Use this method to resume music, fading its volume up from zero
    public static void fadeOutAndResume() {

        // Despite the name, this doesn't fade out: it resumes playing and ramps back to the
        // music's volume with no end action.
        if (currentMusic == null) return;

        currentMusic.setVolume(0f);
        fadeTargetVolume = currentMusic.getVolume();
        fadeAction = FADE_ACTION_PARK;
        fading = true;

        MusicManager.resume();
    }


    //Use this method to change the music volume
    public static void setVolume(float val) {
        if (currentMusic != null) {
            currentMusic.setVolume(val);
        }
    }

    //To set pending music to play
    public static void queueMusic(float volume, String name, int loopCount) {
        // Fades the current track to silence first; onFadeComplete then starts the queued track
        // with a fade-in.
        fadeTargetVolume = 0f;
        fadeAction = FADE_ACTION_SET_NEW_MUSIC;
        fading = true;

        pendingVolume = volume;
        pendingPath = name;
        pendingLoop = loopCount;
    }

    //Stops the current music
    public static void stopMusic() {
        if (currentMusic != null) {
            paused = false;
            currentMusic.stop();
        }
    }


    //Fade out and stop music
    public static void fadeOutAndStop() {
        // At 0.01 per frame, a full-volume track reaches silence in about 100 frames.
        MusicManager.fadeOutAndStopWithSpeed(0.01f);
    }

    public static void fadeOutAndStopWithSpeed(float speed) {
        fadeTargetVolume = 0f;
        fadeAction = FADE_ACTION_STOP;
        fading = true;
        fadeSpeed = speed;
    }

    //Disposes the current music to free up resources
    public static void releaseMusic() {

        // The reference is cleared only if stop and dispose both succeed; after an exception it
        // still points at the failed track.
        if (currentMusic == null) return;

        try {
            currentMusic.stop();
            currentMusic.dispose();
            currentMusic = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void updateFade() {

        if(!fading || currentMusic == null) return;

        // Steps the volume by at most fadeSpeed per frame; the exact equality check works because
        // moveTowards lands on the target.
        currentMusic.setVolume(Utility.moveTowards(currentMusic.getBaseVolume(), fadeTargetVolume, fadeSpeed));
        if (currentMusic.getBaseVolume() == fadeTargetVolume) {
            fading = false;
            onFadeComplete();
        }
    }


    public static boolean isMusicEnabled() {
        // Music counts as disabled only when the stored multiplier is exactly zero; the default is
        // "1".
        return Float.parseFloat(Storage.getString("storageMusicMultiplier", "1")) != 0f;
    }

    /**
     * Applies the music setting to the playing track: its volume is set again, and the music
     * setting's multiplier (0 when music is off) goes into it.
     */
    public static void applyMusicSetting() {
        if (currentMusic != null) {
            currentMusic.setVolume(currentMusic.getBaseVolume());
        }
    }

    /**
     * The level music fades out under the level clear screen, as it does on game over.
     */
    public static void onLevelClear() {
        fadeOutAndStop();
    }

    public static void pauseMusic() { pause(); }

    public static void pauseForDialog() { pause(); }
}
