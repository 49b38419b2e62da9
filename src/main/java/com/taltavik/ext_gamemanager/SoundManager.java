/*
 * Registers sounds under caller-chosen indices, then plays, queries and stops them by index.
 * Loading normalizes the path, hashes it and maps index to hash and hash to Sound, so indices
 * naming the same file share one clip and its throttles. Plays run through
 * ExtensionGDX.executeAsync and can report back to an optional SoundCallBack.
 */
package com.taltavik.ext_gamemanager;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class SoundManager {

    public static DictionaryKeyValueTyped<Integer, Sound> soundsByHash;
    public static DictionaryKeyValueTyped<Integer, Integer> hashByIndex;

    public static void initMaps(){
        soundsByHash = new DictionaryKeyValueTyped<Integer, Sound>();
        hashByIndex = new DictionaryKeyValueTyped<Integer, Integer>();
    }

    public static void loadSound(int index, String path){
        loadSoundWithLimit(index, path, -1);
    }

    /**
     * Normalizes the path first, so "\sfx\hit\" becomes "sfx/hit.ogg". The index is mapped before
     * the load is tried, so after a failed load it yields no Sound. A path loaded again keeps its
     * first Sound and that Sound's instance limit.
     */
    public static void loadSoundWithLimit(int index, String path, int instances) {
        if (soundsByHash==null)  {
            soundsByHash = new DictionaryKeyValueTyped<Integer, Sound>();
        }
        if (hashByIndex==null)  {
            hashByIndex = new DictionaryKeyValueTyped<Integer, Integer>();
        }

        path = path.replace('\\', '/');
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        // Any path that contains ".ogg" anywhere is left unchanged.
        if(!path.contains(".ogg"))
            path = path + ".ogg";

        int hash = PlatformService.hashStringKey(path);
        hashByIndex.put(index, hash);

        if (soundsByHash.containsKey(hash)) {

            return;
        }

        try {
            Sound sound = new Sound(path, instances);
            soundsByHash.put(hash, sound);
        } catch (GdxRuntimeException e) {
            Debug.log("Sound Not Found: " + path, Debug.ERROR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs hashByIndex to exist, which initMaps or any load ensures.
     */
    public static Sound getSound(int index){
        Integer hash = (Integer) hashByIndex.get(index);
        return (Sound) soundsByHash.get(hash);
    }

    public static boolean isPlaying(int index, long soundID) {
        if (soundsByHash == null) {
            return false;
        }
        Sound sound = getSound(index);
        if(sound != null)
            return sound.isPlaying(soundID);
        return false;
    }

    /**
     * Does nothing when volume is zero, when nothing has been loaded, or when
     * ExtensionGDX.initialized is true. The callback gets the instance id only for looping plays;
     * a one-shot play reports -1.
     */
    public static void play(int soundIndex, float volume, boolean loop, SoundCallBack soundCallBack) {
        if(volume == 0.0f)
            return;
        if (soundsByHash == null) {
            return;
        }

        if (ExtensionGDX.initialized) {
            return;
        }

        Sound sound = getSound(soundIndex);
        if(sound != null){
            ExtensionGDX.executeAsync(new Runnable() {
                @Override
                public void run() {
                    long id = sound.play(volume, loop);
                    if(soundCallBack != null){
                        soundCallBack.onPlayed(soundIndex, volume == 0.0f ? -1 : (loop ? id : -1));
                    }
                }
            });
        }
    }

    public static void  playWithCallback(int index, float volume, boolean loop, String path, SoundCallBack callback) {
        play(index, volume, loop, callback);
    }

    /**
     * A soundId of -1 stops every instance of that sound.
     */
    public static void stop(int index, long soundId) {
        if (soundsByHash == null) {
            return;
        }
        Sound sound = getSound(index);
        if(sound != null)
            sound.stopById(soundId);
    }
}
