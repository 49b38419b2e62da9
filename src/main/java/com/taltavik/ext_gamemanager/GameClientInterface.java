package com.taltavik.ext_gamemanager;

import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Game-side services used by ExtensionGDX; the names of getters do not match how ExtensionGDX uses
 * them.
 */
public interface GameClientInterface
{
    Object createObject(int i, int i2, int i3);

    Object fetchObject(int i, int i2, int i3);

    String getStringValue(String str, String str2);

    void clearDialogs();

    void clearState();

    void flush();

    /**
     * ExtensionGDX reads this as the client version and as the right edge for overlay text.
     */
    int getFontSize();

    /**
     * ExtensionGDX reports this as the client flag.
     */
    int getHeight();

    Map getProperties();

    /**
     * ExtensionGDX reports this as the client state.
     */
    int getWidth();

    int getOrientation();

    Map getSettings();

    void initialize();

    void logEvent(String str);

    void pause();

    void refresh();

    void setDebug(boolean z);

    void setMode(int i);

    void setOffset(float f, float f2);

    void setTrackingData(String str, String str2);

    void showDialog(String str, String str2, boolean z, DialogBoxButtonInfo... dialogBoxButtonInfoArr);

    String[] getConfigKeys();

    String getPlatformName();

    GameViewInterface getCurrentView();

    boolean isEnabled();

    /**
     * While false, ExtensionGDX draws its diagnostic overlay every frame.
     */
    boolean isLoaded();

    boolean isAdsDisabled();

    String getDebugText();

    void release();

    float getScale();

    Object getHandle();

    String[] getNames();
    String[] getPermissions();
    String [] getTags();
    void reload();

    HashMap getCache();

    int getSessionCount();

    String getUserId();
}
