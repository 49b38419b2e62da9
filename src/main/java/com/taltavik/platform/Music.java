/*
 * Wraps a libGDX music stream and queues all loading, playback and volume work as tasks on
 * MusicManager's executor. As a result the constructor returns before the stream exists, and the
 * playing flag reflects the last state a task recorded. activeCount rises when a load task runs
 * and falls when a dispose task runs. The effective volume is the requested volume times global
 * and profile music settings.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.PlayerProfile;

public class Music {
    public static int activeCount;

    public com.badlogic.gdx.audio.Music musicStream;
    public boolean playing;

    public float baseVolume;
    public float volume;
    public String filePath;
    public int loopFlag;

    /**
     * A leading slash is removed from the path. A loopSegmentId of -1 loops forever, and any other
     * value plays once.
     */
    public Music(float volume, String filePath, int loopSegmentId) {
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }


        this.baseVolume = volume;
        this.volume = volume;
        this.filePath = filePath;
        this.loopFlag = loopSegmentId;
        loadMusic(volume, filePath, loopSegmentId);


    }
    public static boolean setPlaying(Music music, boolean x) {
        music.playing = x;
        return x;
    }

    public static void resetCount() {
        activeCount = 0;
    }

    public float getVolume() {
        return volume;
    }

    public String getFilePath() {
        return filePath;
    }

    public float getBaseVolume() {
        return baseVolume;
    }

    public boolean isPlaying() {
        try {
            return playing;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


    public void loadMusic(final float volume, final String filePath, final int loop) {
        MusicManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Debug.print("Loading..." + filePath, (short) 64);

                try {
                    FileHandle file = AssetsBundleManager.resolveBundleFile(filePath);
                    musicStream = Gdx.audio.newMusic(file);
                    musicStream.setLooping(loop == -1);
                    // For example, volume 0.8 with masterVolume 0.5 and profile volume 1 gives 0.8
                    // × 0.5 × 0.5 × 1 = 0.2. setVolume also multiplies by Game.musicVolumeScale.
                    musicStream.setVolume(volume * Game.masterVolume * Game.masterVolume * PlayerProfile.getMusicVolume());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The count rises even when loading threw and musicStream stayed null.
                activeCount++;
            }
        });
    }


    public void pause() {


        MusicManager.getExecutor().execute(new Runnable() {
            public void run() {
                setPlaying(Music.this, false);
                musicStream.pause();
            }
        });
    }

    public void playIfNotPlaying() {
        // isPlaying reads the flag that tasks set, so a play that is still queued does not yet
        // count as playing.
        if (isPlaying() == true) return;

        if (PlayerProfile.isMusicOn() == false) return;
        MusicManager.getExecutor().execute(new Runnable() {
            public void run() {
                // This skips playback when loading failed and left musicStream null.
                if (musicStream == null)
                    return;
                setPlaying(Music.this, true);

                musicStream.play();
            }
        });
    }

    public void resume() {
        if (PlayerProfile.isMusicOn() == false) return;

        MusicManager.getExecutor().execute(new Runnable() {
            public void run() {
                setPlaying(Music.this, true);
                musicStream.play();
            }
        });
    }


    public void setVolume(final float volume) {
        MusicManager.getExecutor().execute(new Runnable() {
            public void run() {
                if (musicStream != null) {
                    musicStream.setVolume(volume * Game.masterVolume * Game.masterVolume * Game.musicVolumeScale * PlayerProfile.getMusicVolume());
                }
                Music.this.baseVolume = volume;
            }
        });

    }


    public void stop() {
        MusicManager.getExecutor().execute(new Runnable() {
            public void run() {
                if (musicStream != null) {
                    setPlaying(Music.this, false);
                    musicStream.stop();
                }
            }
        });
    }

    /**
     * activeCount is decremented and musicStream set to null inside the queued task, not when
     * dispose is called.
     */
    public void dispose() {
        MusicManager.getExecutor().execute(new Runnable() {
            public void run() {
                stop();
                if (musicStream != null) {
                    musicStream.dispose();
                }
                musicStream = null;
                activeCount--;
            }
        });
    }
}
