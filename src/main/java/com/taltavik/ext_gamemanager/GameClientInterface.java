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

    /** Asset bundle names of the game, in order. */
    default String[] getAssetBundleNames() {
        return getNames();
    }

    /** Bundle names of the game's scenes (maps), in order. */
    default String[] getSceneBundleNames() {
        return getTags();
    }

    /** Every bundle the game may download. */
    default String[] getAllBundleNames() {
        return getConfigKeys();
    }

    /** Bundles that are neither assets nor scenes. */
    default String[] getOtherBundleNames() {
        return getPermissions();
    }

    /** Extra parameters sent with a bundle download request. */
    default HashMap getBundleRequestParameters() {
        return getCache();
    }

    /** Id of the menu view, where the game goes when a bundle cannot be had. */
    default int getMenuViewId() {
        return getOrientation();
    }

    /** Leaves the current view for the menu view. */
    default void showMenuView() {
        flush();
    }

    /** Stops what the game runs for the current view (its loading), before the view changes. */
    default void prepareViewChange() {
        clearState();
    }

    /** The bundle of the view being opened is missing: the game shows its download view. */
    default void onBundleMissing() {
        clearDialogs();
    }

    /** True while promos must stay hidden (a pack offer or another popup is showing). */
    default boolean isPromoPaused() {
        return isEnabled();
    }

    /** The view or screen shown now, or null. */
    default GameViewInterface getCurrentScreen() {
        return getCurrentView();
    }

    /** Index of the promo spot active in the current view, or -1. */
    default int getCurrentSpotIndex() {
        return getSessionCount();
    }

    /** Opens the view with this id, once the bundle it needs is there. */
    void setGameView(int viewId);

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
