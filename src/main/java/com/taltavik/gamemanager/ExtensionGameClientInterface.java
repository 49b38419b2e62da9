/*
 * Connects an extension host to this game through GameClientInterface by reading and writing
 * static state in GameManager, Game, GameGDX, Storage and PlatformService. Many methods only
 * return fixed values: empty arrays, null, constants or fixed string lists. flush, clearDialogs
 * and shutdown swap or restart the game view. Each one clears GameManager.currentView before
 * deallocating the old view, then loads a new view or restarts the game. flush runs on the calling
 * thread, while clearDialogs and shutdown post their work to the libgdx render thread with
 * Gdx.app.postRunnable.
 */
package com.taltavik.gamemanager;

import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.UserToInputMapper;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields, so every instance behaves alike; each call works on static state owned by other
 * classes.
 */
public class ExtensionGameClientInterface implements GameClientInterface {
    @Override
    public String[] getConfigKeys() {
        // Returns an empty array rather than null, so callers can loop over it without a null
        // check; getPermissions does the same.
        return new String[0];
    }

    @Override
    public Map getSettings() {
        // Returns null rather than an empty map, so any caller must check for null before using
        // the result.
        return null;
    }

    @Override
    public GameViewInterface getCurrentView() {
        // This is null while a view swap is in progress, because flush, clearDialogs and shutdown
        // clear it before deallocating the old view.
        return GameManager.currentView;
    }

    @Override
    public float getScale() {
        // Hands back GameGDX.viewOffsetY as it stands; no scale is computed here.
        return GameGDX.viewOffsetY;
    }

    @Override
    public void refresh() {
        // Only dismisses the blank box that initialize shows; nothing else is redrawn.
        PlatformService.dismissBlankBox();
    }

    @Override
    public String getStringValue(String key, String defaultValue) {
        // Reads from Storage, the same store that setTrackingData writes to, that logEvent removes
        // from and that getProperties returns in full.
        return Storage.getString(key, defaultValue);
    }

    @Override
    public boolean isAdsDisabled() {
        return false;
    }

    @Override
    public void pause() {
    }

    @Override
    public String getPlatformName() {
        return "com.taltavik.skyforce1945two";
    }

    @Override
    public String getDebugText() {
        return null;
    }

    @Override
    public int getFontSize() {
        // GameGDX.instance must already be set, or this call throws a NullPointerException;
        // getWidth relies on the same instance.
        return GameGDX.instance.getDesignWidth();
    }

    @Override
    public void setTrackingData(String key, String value) {
        Storage.putString(key, value);
    }

    @Override
    public void clearState() {
        PlatformService.clearPendingState();
    }

    @Override
    public int getSessionCount() {
        GameView gameView = GameManager.currentView;
        if (gameView == null) {
            // Returns -1 when no view is current, for example in the middle of a swap, so callers
            // cannot confuse it with an end id read from a view.
            return -1;
        }
        return gameView.getEndId();
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public boolean isLoaded() {
        // setDebug(true) clears this flag on a loaded game, so the value can change after loading.
        return Game.loaded;
    }

    @Override
    public void logEvent(String key) {
        // Removes the key from Storage instead of recording anything, so a value stored under the
        // same key by setTrackingData is gone after this call.
        Storage.remove(key);
    }

    @Override
    public int getOrientation() {
        return 505;
    }

    @Override
    public Map getProperties() {
        return Storage.getAll();
    }

    @Override
    public void flush() {
        //Reset Gameplay.
        GameView gameView = GameManager.currentView;
        // Cleared before deallocate so that getCurrentView, getSessionCount and isScanBlocked see
        // no view while the old one is torn down.
        GameManager.currentView=null;
        if (gameView != null)
            gameView.deallocate();

        // Sets the time scale to 0 before the next view loads; the loading-screen path in
        // clearDialogs passes ScreenLoading.loadProgress instead.
        ViewDownloader.setTimeScale(0);

        try {
            // A failure while disposing lists is printed and swallowed, so Game.loadView below
            // still runs.
            ListsToDisposeLists.disposeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs synchronously on the caller's thread, unlike the posted work in clearDialogs and
        // shutdown.
        Game.loadView(505);
    }

    @Override
    public boolean isEnabled() {
        // True if a dynamic config client is showing, or the current view has at least one
        // sub view; the null check short-circuits before subViews is read.
        return DynamicConfigClient.hasShowingClient()  || (GameManager.currentView != null && GameManager.currentView.subViews.size() > 0);
    }

    @Override
    public Object createObject(int first, int second, int third) {
        return null;
    }

    @Override
    public Object fetchObject(int first, int second, int third) {
        return null;
    }

    @Override
    public void initialize() {
        // Shows the blank box that refresh later dismisses.
        PlatformService.showBlankBox();
    }

    @Override
    public void setDebug(boolean enabled) {
        // Acts only on a loaded game. setDebug(true) clears Game.loaded and turns debug on, while
        // setDebug(false) leaves everything unchanged; this method never turns debug off.
        if (Game.loaded) {
            Game.loaded = !enabled;
            if (enabled) {
                Game.debugEnabled = true;
                Debug.enableDebug();
            }
        }
    }

    @Override
    public int getWidth() {
        return GameGDX.instance.getDesignHeight();
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void setOffset(float x, float y) {
    }

    @Override
    public void setMode(int mode) {
        Game.setGameMode(mode);
    }

    @Override
    public HashMap getCache() {
        // A new map is built on each call, so a caller can change it without affecting later
        // results; its one deviceUID entry is the same string that getUserId returns.
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceUID","00000000-0000-4000-8000-000000000000");
        return map;
    }

    @Override
    public void reload() {

    }

    @Override
    public void release() {
        // Only hides the on-screen keypad; no other state is released.
        PlatformService.hideKeypad();
    }

    @Override
    public String[] getNames() {
        // A new one-element array on each call; its entry is the first path in getTags written
        // with underscores.
        return new String[]{"maps_episode1_area01_mission06" };
    }

    @Override
    public Object getHandle() {
        return null;
    }

    @Override
    public void showDialog(String title, String message, boolean cancelable, DialogBoxButtonInfo... buttons) {
        // The dialog key is computed from the title alone; message, cancelable and buttons are
        // passed on to PlatformService as given.
        PlatformService.showDialogButtons(PlatformService.hashStringKey(title), title, message, cancelable, buttons);
    }

    @Override
    public void clearDialogs() {

        // Two paths follow. With a current view, work is posted only when the gameplay view is
        // showing its loading screen. With no current view, the last loaded view is torn down and
        // view 999 is loaded.
        GameView gameView = GameManager.currentView;
        if (gameView != null) {

            // 500 is the gameplay view id, 400 the loading screen id.
            if (gameView.viewId == 500 &&  ViewGameplay.currentScreen!= null && ViewGameplay.currentScreen.id == 400){
                // The cast relies on the screen with id 400 being a ScreenLoading.
                ScreenLoading screen = (ScreenLoading) ViewGameplay.currentScreen;
                // The runnable runs on the render thread on a later frame, so it reads the current
                // view again rather than using the one checked above.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        //Reset Gameplay.
                        GameView gameView = GameManager.currentView;
                        // Cleared before deallocate, for the same reason as in flush.
                        GameManager.currentView=null;
                        if (gameView != null) {
                            gameView.deallocate();
                        } else {
                            System.out.println("WEW");
                        }
                        // Only requests a collection once the old view has been released; the JVM
                        // may ignore it.
                        System.gc();
                        Game.loadView(999);
                        // Set after loadView(999), using the loading progress as it stands when
                        // the runnable runs.
                        ViewDownloader.setTimeScale(ScreenLoading.loadProgress);
                    }
                });
            }
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Game.loadedView is used here because GameManager.currentView was null when
                    // the call was made.
                    GameView loadedView = Game.loadedView;
                    if (loadedView != null)
                        loadedView.deallocate();

                    try {
                        // Disposal errors are printed so that loadView(999) still runs.
                        ListsToDisposeLists.disposeAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Game.loadView(999);
                }
            });
        }
    }
    @Override
    public String[] getTags() {
        // A new array on each call, listing the map paths of episode1 area01 in order from
        // mission06 to mission200, 195 entries in all.
        return new String[]{"maps/episode1/area01/mission06","maps/episode1/area01/mission07","maps/episode1/area01/mission08","maps/episode1/area01/mission09","maps/episode1/area01/mission10","maps/episode1/area01/mission11","maps/episode1/area01/mission12","maps/episode1/area01/mission13","maps/episode1/area01/mission14","maps/episode1/area01/mission15","maps/episode1/area01/mission16","maps/episode1/area01/mission17","maps/episode1/area01/mission18","maps/episode1/area01/mission19","maps/episode1/area01/mission20","maps/episode1/area01/mission21","maps/episode1/area01/mission22","maps/episode1/area01/mission23","maps/episode1/area01/mission24","maps/episode1/area01/mission25","maps/episode1/area01/mission26","maps/episode1/area01/mission27","maps/episode1/area01/mission28","maps/episode1/area01/mission29","maps/episode1/area01/mission30","maps/episode1/area01/mission31","maps/episode1/area01/mission32","maps/episode1/area01/mission33","maps/episode1/area01/mission34","maps/episode1/area01/mission35","maps/episode1/area01/mission36","maps/episode1/area01/mission37","maps/episode1/area01/mission38","maps/episode1/area01/mission39","maps/episode1/area01/mission40","maps/episode1/area01/mission41","maps/episode1/area01/mission42","maps/episode1/area01/mission43","maps/episode1/area01/mission44","maps/episode1/area01/mission45","maps/episode1/area01/mission46","maps/episode1/area01/mission47","maps/episode1/area01/mission48","maps/episode1/area01/mission49","maps/episode1/area01/mission50","maps/episode1/area01/mission51","maps/episode1/area01/mission52","maps/episode1/area01/mission53","maps/episode1/area01/mission54","maps/episode1/area01/mission55","maps/episode1/area01/mission56","maps/episode1/area01/mission57","maps/episode1/area01/mission58","maps/episode1/area01/mission59","maps/episode1/area01/mission60","maps/episode1/area01/mission61","maps/episode1/area01/mission62","maps/episode1/area01/mission63","maps/episode1/area01/mission64","maps/episode1/area01/mission65","maps/episode1/area01/mission66","maps/episode1/area01/mission67","maps/episode1/area01/mission68","maps/episode1/area01/mission69","maps/episode1/area01/mission70","maps/episode1/area01/mission71","maps/episode1/area01/mission72","maps/episode1/area01/mission73","maps/episode1/area01/mission74","maps/episode1/area01/mission75","maps/episode1/area01/mission76","maps/episode1/area01/mission77","maps/episode1/area01/mission78","maps/episode1/area01/mission79","maps/episode1/area01/mission80","maps/episode1/area01/mission81","maps/episode1/area01/mission82","maps/episode1/area01/mission83","maps/episode1/area01/mission84","maps/episode1/area01/mission85","maps/episode1/area01/mission86","maps/episode1/area01/mission87","maps/episode1/area01/mission88","maps/episode1/area01/mission89","maps/episode1/area01/mission90","maps/episode1/area01/mission91","maps/episode1/area01/mission92","maps/episode1/area01/mission93","maps/episode1/area01/mission94","maps/episode1/area01/mission95","maps/episode1/area01/mission96","maps/episode1/area01/mission97","maps/episode1/area01/mission98","maps/episode1/area01/mission99","maps/episode1/area01/mission100","maps/episode1/area01/mission101","maps/episode1/area01/mission102","maps/episode1/area01/mission103","maps/episode1/area01/mission104","maps/episode1/area01/mission105","maps/episode1/area01/mission106","maps/episode1/area01/mission107","maps/episode1/area01/mission108","maps/episode1/area01/mission109","maps/episode1/area01/mission110","maps/episode1/area01/mission111","maps/episode1/area01/mission112","maps/episode1/area01/mission113","maps/episode1/area01/mission114","maps/episode1/area01/mission115","maps/episode1/area01/mission116","maps/episode1/area01/mission117","maps/episode1/area01/mission118","maps/episode1/area01/mission119","maps/episode1/area01/mission120","maps/episode1/area01/mission121","maps/episode1/area01/mission122","maps/episode1/area01/mission123","maps/episode1/area01/mission124","maps/episode1/area01/mission125","maps/episode1/area01/mission126","maps/episode1/area01/mission127","maps/episode1/area01/mission128","maps/episode1/area01/mission129","maps/episode1/area01/mission130","maps/episode1/area01/mission131","maps/episode1/area01/mission132","maps/episode1/area01/mission133","maps/episode1/area01/mission134","maps/episode1/area01/mission135","maps/episode1/area01/mission136","maps/episode1/area01/mission137","maps/episode1/area01/mission138","maps/episode1/area01/mission139","maps/episode1/area01/mission140","maps/episode1/area01/mission141","maps/episode1/area01/mission142","maps/episode1/area01/mission143","maps/episode1/area01/mission144","maps/episode1/area01/mission145","maps/episode1/area01/mission146","maps/episode1/area01/mission147","maps/episode1/area01/mission148","maps/episode1/area01/mission149","maps/episode1/area01/mission150", "maps/episode1/area01/mission151","maps/episode1/area01/mission152","maps/episode1/area01/mission153","maps/episode1/area01/mission154","maps/episode1/area01/mission155","maps/episode1/area01/mission156","maps/episode1/area01/mission157","maps/episode1/area01/mission158","maps/episode1/area01/mission159","maps/episode1/area01/mission160","maps/episode1/area01/mission161","maps/episode1/area01/mission162","maps/episode1/area01/mission163","maps/episode1/area01/mission164","maps/episode1/area01/mission165","maps/episode1/area01/mission166","maps/episode1/area01/mission167","maps/episode1/area01/mission168","maps/episode1/area01/mission169","maps/episode1/area01/mission170","maps/episode1/area01/mission171","maps/episode1/area01/mission172","maps/episode1/area01/mission173","maps/episode1/area01/mission174","maps/episode1/area01/mission175","maps/episode1/area01/mission176","maps/episode1/area01/mission177","maps/episode1/area01/mission178","maps/episode1/area01/mission179","maps/episode1/area01/mission180","maps/episode1/area01/mission181","maps/episode1/area01/mission182","maps/episode1/area01/mission183","maps/episode1/area01/mission184","maps/episode1/area01/mission185","maps/episode1/area01/mission186","maps/episode1/area01/mission187","maps/episode1/area01/mission188","maps/episode1/area01/mission189","maps/episode1/area01/mission190","maps/episode1/area01/mission191","maps/episode1/area01/mission192","maps/episode1/area01/mission193","maps/episode1/area01/mission194","maps/episode1/area01/mission195","maps/episode1/area01/mission196","maps/episode1/area01/mission197","maps/episode1/area01/mission198","maps/episode1/area01/mission199","maps/episode1/area01/mission200"};
    }

    @Override
    public String getUserId() {
        // The same fixed string as the deviceUID entry in getCache.
        return "00000000-0000-4000-8000-000000000000";
    }
    @Override
    public void setGameView(int viewId) {
        Game.setGameView(viewId);
    }

    /**
     * No view to scan while views change, and none behind an Android dialog.
     */
    @Override
    public boolean isScanBlocked() {
        return GameManager.currentView == null || AndroidDialogbox.isShowing;
    }

    /**
     * The map's focused button, if the current map has one.
     */
    @Override
    public Object getPreferredSelection() {
        return PolygonMap.focusedButton;
    }

    /**
     * On a TV screen the buttons are reached with a remote, so the button scanner runs.
     */
    @Override
    public void onHdmiPlugged() {
        ButtonScanner.enabled = true;
    }

    @Override
    public void onHdmiUnplugged() {
        // ButtonScanner.enabled is static, so turning it off here applies to every view until
        // onHdmiPlugged sets it again.
        ButtonScanner.enabled = false;
    }

    /**
     * Restarts the game as on launch: the view is released, every static is reset and the game
     * starts again from its first view, reading the (restored) saved data afresh.
     */
    @Override
    public void shutdown() {
        // Posted so that the whole reset runs on the render thread before the next frame, not
        // partway through one.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                GameView gameView = GameManager.currentView;
                // Cleared before deallocate so nothing reads the view while it is being released.
                GameManager.currentView = null;
                if (gameView != null) {
                    gameView.deallocate();
                }
                // The statics are reset first; the manager, input mapper and projection matrices
                // below are then rebuilt on top of that fresh state.
                StaticInitializer.initializeGame();
                // As GameGDX.create does: the reset game manager is made again, which reads the
                // (restored) player id.
                GameGDX game = GameGDX.instance;
                game.gameManager = new GameManager();
                // Rebuilt with the new manager so that input goes to it rather than to the manager
                // just replaced.
                GameGDX.inputMapper = new UserToInputMapper(game.gameManager);
                // Read only after the new manager exists; the combined matrices of the game camera
                // and the back camera become the world and HUD projections.
                game.projectionMatrix = GameManager.camera.gameCamera.combined;
                game.hudProjectionMatrix = GameManager.camera.backCamera.combined;
                // Started last, once the manager, input mapper and projections are all in place.
                Game.initializeGame();
            }
        });
    }
}
