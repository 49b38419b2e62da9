package com.taltavik.platform;
import com.taltavik.riextensions.utilities.collections.ArrayList;

import com.badlogic.gdx.utils.Array;

/**
 * Per-platform hooks supplied by each backend and reached through
 * GameGDX.instance.platformUtilities.
 */
public interface PlatformUtilities {

    void clearCache();

    float getDeviceScale();

    Object getStoredValue(String name);

    void hideKeyboard();

    boolean isNetworkConnected();

    Array listSavedFiles();

    void notifyUser(int i, String message);

    void releaseObject(Object o);

    boolean sendMail(String to, ArrayList recs, boolean html);

    /**
     * PlatformService.setDeviceValue passes an id and a value into these two parameters.
     */
    void setScreenSize(int width, int height);

    void showKeyboard();

    void storeValue(Object value, String name);

    String getPlatformName();

    String getDeviceId();

    String getAppName();

    void onCreate();

    void onPause();

    void onDestroy();

    void onResume();

    int getAchievementId(String name);

    /** Total RAM of the device in GB. */
    float getTotalRamGb();

    default float getTotalRam() {
        return getTotalRamGb();
    }

    /**
     * Adds the image files (FileHandle) under the asset folder to the list, from its subfolders
     * too when recursive.
     */
    void listFiles(String folder, ArrayList files, boolean recursive);

    /** The runnables posted to the application (Application.postRunnable) and not yet run. */
    Array<Runnable> getRunnables();

    /** Asks for a line of text; the answer comes back through GameGDX.dispatchMessage(id, text). */
    default void showTextInputDialog(int id, String title) {
        notifyUser(id, title);
    }

    /** Opens the game's page in the store, to rate it. */
    default void openRatingPage() {
        onResume();
    }

    static void showDialog(int type, String title, String content, String[] buttons) {
        PlatformService.showDialogNoExtra(type, title, content, buttons);
    }
}
