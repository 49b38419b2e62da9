/*
 * Holds the saved profile as static fields mirrored in Storage under string keys, with every value
 * written as text. load() reads each key with a default and sets loaded. init() then supplies a
 * skin from the skin config and caps stamina at maxStamina. save() writes every field back and
 * runs the listener afterwards, while the setters for single settings and progress values write
 * only their own key, at once. Some changes, such as resetSession and setMusicEnabled, touch
 * memory only and reach Storage with the next save().
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

/**
 * The saved player profile: settings (sound, music, vibration, controls), progress (rank, level,
 * last wave, checkpoint, area), lives and stamina, the chosen plane and skin, crates and tutorial
 * flags. Everything is kept in Storage; load() reads it and save() writes it back.
 */
public class PlayerProfile {
    public static final int MAX_LIVES = 5;
    /**
     * Both keys hold float text; the sound value counts as on whenever it is not zero.
     */
    public static final String MUSIC_KEY = "storageMusicMultiplier";
    public static final String SOUND_KEY = "storageSoundMultiplier";

    /**
     * Set by load(); nothing in this class clears it.
     */
    public static boolean loaded;
    /** Set when the gameplay assets must be loaded again before the next level. */
    public static boolean isLoadingRequired;
    /** The menu music keeps playing into the next view. */
    public static boolean keepMusicPlaying;

    // settings
    public static boolean vibrationEnabled = true;
    public static boolean soundOn = true;
    public static float musicVolume = 1f;
    /**
     * Default used when no controlScheme is stored; load() falls back to the same value.
     */
    public static int controlScheme = 2;

    // progress
    public static int currentRank;
    public static int playerLevel;
    public static int lastReachedWave;
    public static int checkpoint;
    public static int currentArea;
    public static int revives;
    public static boolean restartRecorded;
    public static boolean commonCrateTutorialShown;
    public static boolean rareCrateTutorialShown;
    public static int rareCrateCount;
    public static int commonCrateCount;

    // lives and stamina
    public static int lives = MAX_LIVES;
    public static int stamina;
    /**
     * Read before stamina in load(), because stamina defaults to it.
     */
    public static int maxStamina = 5;

    // plane and skin
    public static String currentPlane = "P1";
    public static String skinId;

    /** Told whenever the profile is saved; null for none. */
    public static Runnable listener;

    public static void load() {
        vibrationEnabled = readBoolean("vibrationEnabled", true);
        // Any non-zero stored number, such as "0.5", means the sound is on; only zero turns it
        // off.
        soundOn = Float.parseFloat(Storage.getString(SOUND_KEY, "1")) != 0f;
        musicVolume = Float.parseFloat(Storage.getString(MUSIC_KEY, "1"));
        controlScheme = readInt("controlScheme", 2);
        currentRank = readInt("profile_rank", 0);
        playerLevel = readInt("profile_level", 0);
        lastReachedWave = readInt("profile_lastWave", 0);
        checkpoint = readInt("profile_checkpoint", 0);
        currentArea = readInt("profile_area", 0);
        revives = readInt("profile_revives", 0);
        restartRecorded = readBoolean("profile_restartRecorded", false);
        commonCrateTutorialShown = readBoolean("profile_commonCrateTutorial", false);
        rareCrateTutorialShown = readBoolean("profile_rareCrateTutorial", false);
        rareCrateCount = readInt("profile_rareCrates", 0);
        commonCrateCount = readInt("profile_commonCrates", 0);
        lives = readInt("profile_lives", MAX_LIVES);
        maxStamina = readInt("profile_maxStamina", 5);
        // Read after maxStamina, so a profile with no stored stamina starts full: maxStamina 5
        // gives stamina 5.
        stamina = readInt("profile_stamina", maxStamina);
        currentPlane = Storage.getString("profile_plane", "P1");
        // Null when no skin was ever chosen; init() or getSkinId() supplies a default later.
        skinId = Storage.getString("profile_skin", null);
        loaded = true;
    }

    /**
     * Fills in what the stored profile cannot know yet: a first skin from the skin config.
     */
    public static void init() {
        if (skinId == null) {
            skinId = defaultSkinId();
        }
        // Example: stored stamina 7 with maxStamina 5 becomes 5; nothing is written until the next
        // save().
        if (stamina > maxStamina) {
            stamina = maxStamina;
        }
    }

    private static String defaultSkinId() {
        // Takes the skinID of the first configured skin; with no config loaded, or an empty list,
        // the id is "default".
        if (GameConfigManager.playerSkinsJson != null && GameConfigManager.playerSkinsJson.size > 0) {
            return GameConfigManager.playerSkinsJson.get(0).getString("skinID");
        }
        return "default";
    }

    public static void save() {
        Storage.putString("vibrationEnabled", vibrationEnabled + "");
        // Written as "1" or "0", which load() reads back through its non-zero test.
        Storage.putString(SOUND_KEY, soundOn ? "1" : "0");
        Storage.putString(MUSIC_KEY, musicVolume + "");
        Storage.putString("controlScheme", controlScheme + "");
        Storage.putString("profile_rank", currentRank + "");
        Storage.putString("profile_level", playerLevel + "");
        Storage.putString("profile_lastWave", lastReachedWave + "");
        Storage.putString("profile_checkpoint", checkpoint + "");
        Storage.putString("profile_area", currentArea + "");
        Storage.putString("profile_revives", revives + "");
        Storage.putString("profile_restartRecorded", restartRecorded + "");
        Storage.putString("profile_commonCrateTutorial", commonCrateTutorialShown + "");
        Storage.putString("profile_rareCrateTutorial", rareCrateTutorialShown + "");
        Storage.putString("profile_rareCrates", rareCrateCount + "");
        Storage.putString("profile_commonCrates", commonCrateCount + "");
        Storage.putString("profile_lives", lives + "");
        Storage.putString("profile_maxStamina", maxStamina + "");
        Storage.putString("profile_stamina", stamina + "");
        Storage.putString("profile_plane", currentPlane);
        // A null skin is not written, so a stored skin is never replaced by nothing.
        if (skinId != null) {
            Storage.putString("profile_skin", skinId);
        }
        // The listener runs after all keys are written, so it sees the saved state.
        if (listener != null) {
            listener.run();
        }
    }

    public static void saveProfile() {
        save();
    }

    public static void saveProgress() {
        save();
    }

    /**
     * A survival wave is done: one more wave reached, and the profile is written.
     */
    public static void flush() {
        // Incremented before save(), so the stored wave already counts the finished one.
        lastReachedWave++;
        save();
    }

    /**
     * A new level session: the restart is counted afresh.
     */
    public static void resetSession() {
        // Memory only until the next save(). Example: with checkpoint 3 stored, a restart of the
        // app before any save reads 3 again.
        restartRecorded = false;
        checkpoint = 0;
        lastReachedWave = 0;
        isLoadingRequired = false;
    }

    public static void recordRestart() {
        restartRecorded = true;
        // Written at once, unlike resetSession, which clears the flag only in memory.
        Storage.putString("profile_restartRecorded", "true");
    }

    public static void setListener(Runnable profileListener) {
        listener = profileListener;
    }

    //region settings

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static boolean isSoundEnabled() {
        return isSoundOn();
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
        Storage.putString(SOUND_KEY, on ? "1" : "0");
    }

    public static boolean isMusicOn() {
        return musicVolume != 0f;
    }

    public static float getMusicVolume() {
        return musicVolume;
    }

    public static void setMusicEnabled(boolean on) {
        // The volume becomes exactly 1 or 0, so any in-between volume is replaced; nothing is
        // stored here.
        musicVolume = on ? 1f : 0f;
    }

    /**
     * Turns the music on or off, storing it when asked, and tells the callback afterwards.
     */
    public static void setMusicOn(boolean on, boolean store, Runnable onApplied) {
        setMusicEnabled(on);
        if (store) {
            // Stored as float text, "1.0" or "0.0", which load() parses back.
            Storage.putString(MUSIC_KEY, musicVolume + "");
        }
        if (onApplied != null) {
            onApplied.run();
        }
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
        Storage.putString("vibrationEnabled", enabled + "");
    }

    //endregion

    //region progress

    public static int getLastReachedWave() {
        return lastReachedWave;
    }

    public static void setCheckpoint(int code) {
        checkpoint = code;
        Storage.putString("profile_checkpoint", code + "");
    }

    public static int getCurrentArea() {
        return currentArea;
    }

    public static void addRevives(int count) {
        revives += count;
        Storage.putString("profile_revives", revives + "");
    }

    /**
     * Counts a reward granted by a watched video under its name.
     */
    public static void grantReward(String rewardName) {
        String key = "profile_reward_" + rewardName;
        // One key per reward name. Example: the first grant of a name reads the default 0 and
        // stores "1"; the next grant stores "2".
        int count = readInt(key, 0) + 1;
        Storage.putString(key, count + "");
        Debug.print("Reward granted: " + rewardName + " x" + count);
    }

    public static int getRareCrateCount() {
        return rareCrateCount;
    }

    public static int getCommonCrateCount() {
        return commonCrateCount;
    }

    //endregion

    //region lives and stamina

    public static int getLives() {
        return lives;
    }

    public static void refillLives() {
        // Always back to MAX_LIVES, 5, and written at once.
        lives = MAX_LIVES;
        Storage.putString("profile_lives", lives + "");
    }

    /**
     * Lives are back to full when they have run out.
     */
    public static void resetLives() {
        refillLives();
    }

    public static boolean hasEnoughStamina(int cost) {
        // Equal values pass, so stamina 3 covers a cost of 3; no stamina is spent here.
        return stamina >= cost;
    }

    //endregion

    //region plane and skin

    public static String getCurrentPlane() {
        return currentPlane;
    }

    public static void setCurrentPlane(String planeCode) {
        currentPlane = planeCode;
        Storage.putString("profile_plane", planeCode);
    }

    public static String getSkinId() {
        // Filled in on first read, so callers never get null; the default skin is not written to
        // Storage here.
        if (skinId == null) {
            skinId = defaultSkinId();
        }
        return skinId;
    }

    public static String getEquippedSkinId() {
        return getSkinId();
    }

    public static String getSelectedSkin() {
        return getSkinId();
    }

    public static String getCharacterName() {
        return getSkinId();
    }

    /**
     * Equips a skin; the player skeleton of the old skin is dropped so the next level loads the new
     * one.
     */
    public static void equipSkin(String newSkinId) {
        // A null id or the current skin changes nothing, so isLoadingRequired is not raised when
        // nothing changes.
        if (newSkinId == null || newSkinId.equals(skinId)) {
            return;
        }
        skinId = newSkinId;
        Storage.putString("profile_skin", newSkinId);
        // Raised so the assets are loaded again before the next level.
        isLoadingRequired = true;
    }

    //endregion

    /**
     * Draws the balances and lives along the top of a menu view.
     */
    public static void paintHUD(PolygonSpriteBatch g) {
        // The items start at 55% of the screen height and are spaced 150 apart at y 20, scale 0.7.
        // Example: a height of 720 gives x 396, 546 and 696 for the two balances and the lives.
        float x = GameManager.screenHeight * 0.55f;
        Bitmap.drawTextScaled(g, PlayerWallet.getCurrencySymbol(0) + " " + PlayerWallet.getBalance(0), x, 20, 0.7f);
        Bitmap.drawTextScaled(g, PlayerWallet.getCurrencySymbol(1) + " " + PlayerWallet.getBalance(1), x + 150, 20, 0.7f);
        Bitmap.drawTextScaled(g, "x" + lives, x + 300, 20, 0.7f);
    }

    private static int readInt(String key, int fallback) {
        try {
            // The fallback is also passed as Storage's default, so both a missing key and a
            // non-numeric value give the fallback; a stored "abc", for example, reads as the
            // fallback.
            return Integer.parseInt(Storage.getString(key, fallback + ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean readBoolean(String key, boolean fallback) {
        // parseBoolean gives true only for "true" in any letter case, so any other stored text
        // reads as false, even when the fallback is true.
        return Boolean.parseBoolean(Storage.getString(key, fallback + ""));
    }
}
