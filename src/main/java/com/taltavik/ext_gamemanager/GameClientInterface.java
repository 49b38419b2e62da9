package com.taltavik.ext_gamemanager;

import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Game-side services used by ExtensionGDX and the services layer. getFontSize and getWidth give
 * the design screen's width and height (see getScreenWidth and getScreenHeight).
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

    /** Width of the game's design screen, which the services layer draws and scans in. */
    default int getScreenWidth() {
        return getFontSize();
    }

    /** Height of the game's design screen. */
    default int getScreenHeight() {
        return getWidth();
    }

    /** The button object at a point of the screen, or null; "-999" also means none. */
    default Object getButtonAt(int layer, int x, int y) {
        return fetchObject(layer, x, y);
    }

    /** The button object of the second kind the client knows at a point, or null. */
    default Object getAlternateButtonAt(int layer, int x, int y) {
        return createObject(layer, x, y);
    }

    /** Inset from the screen edges that keeps content clear of cut-outs and rounded corners. */
    default float getSafeAreaOffset() {
        return getScale();
    }

    /** The name the app is known by on the game's servers. */
    default String getAppName() {
        return getPlatformName();
    }

    /** The server said this device is a test device: turns the game's debug mode on. */
    default void setTestDevice(boolean testDevice) {
        setDebug(testDevice);
    }

    /** True while the button scanner must not look for buttons (and drops what it found). */
    boolean isScanBlocked();

    /** The button object to select first after a scan, or null. */
    Object getPreferredSelection();

    /** An HDMI display was connected. */
    void onHdmiPlugged();

    /** The HDMI display was disconnected. */
    void onHdmiUnplugged();

    /** Restarts the game from the beginning, as after a cloud save was restored. */
    void shutdown();
}
