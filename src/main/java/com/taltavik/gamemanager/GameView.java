/*
 * Abstract base for a screen-level view that the game drives through the dispatch methods at the
 * bottom, each of which forwards to an abstract or empty hook that a subclass fills in.
 * Constructing any view makes it Game.activeView, and a view with a non-empty name also logs an
 * analytics event. Key, pointer and swipe forwarding is gated on isInputEnabled, so setting
 * inputBlocked silences them. The view also holds overlay subviews, an optional Screen for pause,
 * resume and pointer moves, and a pendingLevel that onExit loads after the subclass has finished
 * and then resets to the -999 sentinel.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabViewController;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public abstract class GameView implements GameViewInterface {


    /**
     * Returned by getActiveScreen; pause, resume and pointerMoved forward to it only when it is
     * not null.
     */
    public Screen screen;
    public int viewId;
    /**
     * When true, isInputEnabled returns false, and every gated input entry point below drops its
     * event.
     */
    public boolean inputBlocked;
    public boolean stateFlag;
    /**
     * Set by enter and cleared by exit.
     */
    public boolean entered;
    public int counter = 0;
    public float scale = 0;
    /**
     * Holds GuiSubGameView overlays that addSubView appends and removeSubView or clearSubViews
     * take out.
     */
    public ArrayList subViews = new ArrayList();
    public String name = "";
    /**
     * When set, buyItem sends shop requests here; when null, the player only gets an alert.
     */
    public DynamicPackScreen packScreen;
    public TabViewController tabViewController;
    public boolean clearing = false;
    /**
     * -999 means no level is waiting; setPendingLevel stores one and onExit consumes it.
     */
    public int pendingLevel = -999;


    public GameView() {
        // Each constructor registers the new instance, so the most recently built view becomes
        // Game.activeView before enter is ever called.
        Game.activeView = this;
    }

    public GameView(String name) {
        this.name = name;
        Game.activeView = this;
        // An empty name skips analytics; otherwise the event records this name with the screen
        // name "NA".
        if (!name.equals("")) {
            trackView(name, "NA");
        }
    }

    /**
     * For views opened by the services layer (ExtensionGDX.showView): the view reads what it
     * needs from params in its own constructor.
     */
    public GameView(String name, int viewId, DictionaryKeyValue params) {
        // Chaining to the named constructor gives this path the same activeView registration and
        // analytics event.
        this(name);
        this.viewId = viewId;
    }

    public static void resetStatics() {
    }
    public boolean isAnimating() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }
    public abstract void onFinish();

    /**
     * Called when the application comes back to the foreground, after onResume.
     */
    public void onRefresh() {
        // Views that rebuild state when the application returns override this.
    }

    public abstract void onCommandArgs(int a, int b, String[] c);

    public void onCommand(String s) {

    }

    public abstract void onKeyUp(int i, int a, int a1);

    public abstract void onKeyDown(int i, int a, int a1);

    public abstract void onPointerMove(int a, int b, int i2);
    public abstract void onTap(int a, int b);
    public void onMessage(String message) {

    }


    public abstract void onEventFired(int a, String b);

    public void onScreenChanged(Screen p) {

    }
    public ArrayList getSubViews() {
        return subViews;
    }
    /**
     * Every path ends by removing the given subview from subViews; the checks on viewId 500 and
     * screen id 401 only decide which of the removal lines runs.
     */
    public void removeSubView(final GuiSubGameView invitePopupSubView) {
        GameView currentView = GameManager.currentView;
        if (currentView != null) {
            if (currentView.viewId != 500) {
                this.subViews.remove(invitePopupSubView);
                return;
            }
            Screen currentScreen = ViewGameplay.currentScreen;
            if (currentScreen != null && currentScreen.id != 401) {
                this.subViews.remove(invitePopupSubView);
                return;
            }
        }
        GameView currentView2 = GameManager.currentView;
        if (currentView2 != null && currentView2.viewId == 500) {
            final Timer timer = ViewGameplay.levelClearTimer;
        }
        this.subViews.remove(invitePopupSubView);
    }
    public boolean isInputEnabled() {
        return !this.inputBlocked;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onViewportChanged(int width, int height) {
    }
    public abstract void onBack();

    public abstract void paintWithAlpha(PolygonSpriteBatch p0, float p1);
    public abstract void paint3D(ModelBatch p0);
    public abstract void paintUI(PolygonSpriteBatch p0);

    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch){

    }
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch){

    }

    /**
     * With a pack screen, the place string is handed over first and then onScreenChanged lets the
     * subclass switch to it.
     */
    public void buyItem(String s) {
        if(packScreen != null){
            packScreen.setPlace(s);
            onScreenChanged(packScreen);
        }else {
            PlatformService.showSimpleAlert("Insufficient funds","You don't have enough coins !");
        }
    }

    public abstract void onUpdate();

    public void onBecomeActive() {
    }

    public void enter() {
        this.entered = true;
        Debug.log("Enter " + getClass().getSimpleName());
    }

    public void exit() {
        this.entered = false;
        Debug.log("Exit " + getClass().getSimpleName());
    }

    @Override
    public abstract void deallocate();

    /**
     * Sends a "GameView" event with the view name, the screen name and the wallet balance for
     * currency 1 as text; an Exception while building or sending is printed and not thrown, so
     * tracking cannot abort a constructor.
     */
    public void trackView(String name1, String ScreenName) {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("ViewName", name1);
            dictionaryKeyValue.put("ScreenName", ScreenName);
            dictionaryKeyValue.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("GameView", dictionaryKeyValue, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public void setPendingLevel(int levelID){
        pendingLevel = levelID;
    }

    public void onStart() {

    }

    @Override
    public int getViewId() {
        return viewId;
    }

    public float getScaledScale() {
        // Result is this.scale times GameManager.designWidth, so it is 0 while scale keeps its
        // default of 0.
        return this.scale * GameManager.designWidth;
    }

    public int getStartId() {
        return -1;
    }

    public int getEndId() {
        return -1;
    }

    public abstract void onPointerDown(int a, int b);

    public abstract void onPointerUp(int a, int b);


    /**
     * The clearing flag makes a call that arrives while the list is being cleared return at once
     * instead of clearing again.
     */
    public void clearSubViews() {
        if (this.clearing) {
            return;
        }
        this.clearing = true;
        if (this.subViews != null)
            this.subViews.clear();
        this.clearing = false;
    }

    public void addSubView(GuiSubGameView invitePopupSubView) {
        this.subViews.add(invitePopupSubView);
    }

    public int getPendingLevel() {
        return this.pendingLevel;
    }

    /**
     * Declared final so the exit order stays fixed: sounds stop, level-up, item and debug
     * refreshes run, then the subclass's onFinish, then the music fade. The pending level loads
     * last so the old view has finished before the new level starts.
     */
    public final void onExit() {
        SoundManager.stopAll();
        PlayerDataManager.checkLevelUp();
        ItemBuilder.refresh();
        if (Debug.debugMode) {
            DebugScreenDisplay.refresh();
        }

        onFinish();
        MusicManager.updateFade();

        if (this.pendingLevel != -999) {
            Game.loadLevel(this.pendingLevel);
            // Resetting to the sentinel keeps a second onExit from loading the same level again.
            this.pendingLevel = -999;
        }
    }
    // ------------------------------------------------------------------------------------------
    // Dispatch: GameManager (and ExtensionGDX for the services layer's views) call these, and
    // they reach the view's hooks above.

    public void update() {
        onFinish();
    }

    /**
     * Main paint pass: background, the view, then its overlay.
     */
    public void paint(PolygonSpriteBatch batch, float alpha) {
        // Order sets layering: background first, the view over it, then the overlay on top.
        paintBackground(batch);
        paintWithAlpha(batch, alpha);
        paintOverlay(batch);
    }

    public void paint(PolygonSpriteBatch batch) {
        // Same pass at full opacity, alpha 1.
        paint(batch, 1f);
    }

    public void paintGUI(PolygonSpriteBatch batch) {
        paintUI(batch);
    }

    /**
     * The application went to the background.
     */
    public void pause() {
        onPause();
        onUpdate();
        // The view's own hooks run before the screen is paused.
        Screen activeScreen = getActiveScreen();
        if (activeScreen != null) {
            activeScreen.pause();
        }
    }

    public void resume() {
        onResume();
        onRefresh();
        Screen activeScreen = getActiveScreen();
        if (activeScreen != null) {
            activeScreen.resume();
        }
    }

    public void keyPressed(int keyCode, int info) {
        // This and each gated entry point below forward only while inputBlocked is false.
        if (isInputEnabled()) {
            onPointerDown(keyCode, info);
        }
    }

    public void keyReleased(int keyCode, int info) {
        if (isInputEnabled()) {
            onPointerUp(keyCode, info);
        }
    }

    /**
     * Key press from the services layer; the view takes every key while it is shown.
     */
    public boolean keyPressed(int keyCode) {
        // Services-layer calls pass info 0 and always return true to report the key as handled.
        keyPressed(keyCode, 0);
        return true;
    }

    public boolean keyReleased(int keyCode) {
        keyReleased(keyCode, 0);
        return true;
    }

    public void pointerPressed(int pointerId, int x, int y) {
        if (isInputEnabled()) {
            onKeyUp(pointerId, x, y);
        }
    }

    public void pointerDragged(int pointerId, int x, int y) {
        if (isInputEnabled()) {
            onKeyDown(pointerId, x, y);
        }
    }

    public void pointerReleased(int pointerId, int x, int y) {
        if (isInputEnabled()) {
            onPointerMove(pointerId, x, y);
        }
    }

    /**
     * Touch from the services layer; the view takes every touch while it is shown.
     */
    public boolean pointerPressed(int pointerId, float x, float y) {
        // The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
        pointerPressed(pointerId, (int) x, (int) y);
        return true;
    }

    public boolean pointerReleased(int pointerId, float x, float y) {
        pointerReleased(pointerId, (int) x, (int) y);
        return true;
    }

    /**
     * Mouse movement without a press goes to the active screen.
     */
    public void pointerMoved(int x, int y) {
        Screen activeScreen = getActiveScreen();
        // Needs both a screen and enabled input; otherwise the move is dropped.
        if (activeScreen != null && isInputEnabled()) {
            activeScreen.pointerMoved(x, y);
        }
    }

    public void handleSwipe(int swipeCode, int pointerId) {
        if (isInputEnabled()) {
            onTap(swipeCode, pointerId);
        }
    }

    public void onBackKey() {
        onBack();
    }

    public void onUserInput(int requestId, String input) {
        onEventFired(requestId, input);
    }

    public void onUserSelection(int requestId, int option, String[] options) {
        onCommandArgs(requestId, option, options);
    }

    public void onControllerChange() {
        onBecomeActive();
    }

    /**
     * The screen shown over the view, if any.
     */
    public Screen getActiveScreen() {
        return screen;
    }

    /**
     * Both requests take the same path as buyItem.
     */
    public void showNotEnoughCoins(String place) { buyItem(place); }

    public void openShop(String place) { buyItem(place); }
}
