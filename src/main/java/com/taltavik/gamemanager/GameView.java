package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabViewController;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.Sound;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Base for full-screen views. Creating any view makes it Game.activeView, so the most recently
 * constructed view wins even before it is entered.
 */
public abstract class GameView implements GameViewInterface {


    public Screen screen;
    public int viewId;
    public boolean inputBlocked;
    public boolean stateFlag;
    public boolean entered;
    public int counter = 0;
    public float scale = 0;
    public ArrayList subViews = new ArrayList();
    public String name = "";
    public DynamicPackScreen packScreen;
    public TabViewController tabViewController;
    public boolean clearing = false;
    /**
     * -999 means no level is queued; onExit loads any other value and then resets it to -999.
     */
    public int pendingLevel = -999;


    public GameView() {
        Game.activeView = this;
    }

    public GameView(String name) {
        this.name = name;
        Game.activeView = this;
        // An empty name skips the analytics event, so views built with "" are never tracked.
        if (!name.equals("")) {
            trackView(name, "NA");
        }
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

    public abstract void onRefresh();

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
     * Every path ends by removing the sub view; the view and screen checks only decide how soon it
     * returns.
     */
    public void removeSubView(final GuiSubGameView invitePopupSubView) {
        GameView currentView = GameManager.currentView;
        if (currentView != null) {
            if (currentView.viewId != 500) {
                this.subViews.remove(invitePopupSubView);
                return;
            }
            Screen currentScreen = ViewGameplay.currentScreen;
            if (currentScreen != null && currentScreen.screenID != 401) {
                this.subViews.remove(invitePopupSubView);
                return;
            }
        }
        GameView currentView2 = GameManager.currentView;
        if (currentView2 != null && currentView2.viewId == 500) {
            final Timer timer = ViewGameplay.screenTimer;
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
     * Without a pack screen the purchase falls back to an insufficient-coins alert rather than
     * opening the shop.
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
     * Analytics failures are caught and printed so that building a view never throws from here.
     */
    public void trackView(String name1, String ScreenName) {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("ViewName", name1);
            dictionaryKeyValue.put("ScreenName", ScreenName);
            // Sends the wallet balance for currency 1 as a string alongside the view and screen
            // names.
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
        // Result is this.scale times GameManager.unusedState, so it is 0 while scale keeps its
        // default of 0.
        return this.scale * GameManager.unusedState;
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
     * The clearing flag makes a re-entrant call during clear() return at once instead of clearing
     * twice.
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
     * Final so subclasses cannot reorder these steps: sounds stop and shared state refreshes
     * before onFinish, and a queued level loads only after onFinish has run.
     */
    public final void onExit() {
        Sound.stopAll();
        PlayerDataManager.checkLevelUp();
        ItemBuilder.refresh();
        if (Debug.debugMode) {
            DebugScreenDisplay.refresh();
        }

        onFinish();
        MusicManager.updateFade();

        // Reset after loading so a later exit does not load the same level again.
        if (this.pendingLevel != -999) {
            Game.loadLevel(this.pendingLevel);
            this.pendingLevel = -999;
        }
    }
}
