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
}
