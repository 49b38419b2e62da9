/*
 * Runs a gun test view. openGunTry stores the current view id and the selected item name in
 * statics, then switches to view 524. On entering, the view loads that gun's stats, gives the gun
 * to the gameplay player and equips it, and builds the pause button. Input is passed first to the
 * base view, then to ControllerManager. Back, onUpdate and a pointer moving over the pause button
 * all open the pause dialog. Choosing Exit there pops the view stack and returns to the stored
 * view.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ViewGunTry extends GUIGameView {

	/**
	 * Created in onEnterView, then drawn in paintUI and hit-tested in onPointerMove. Neither of
	 * those checks for null, so they rely on onEnterView having run and on releasePauseButton not
	 * having been called since.
	 */
	public static GUIObject    pauseButton;

    /**
     * Set by openGunTry and read by onEnterView and deallocate, so it must be set before the view
     * switch.
     */
    public static String gunName;

    public static int returnViewId;
    /**
     * True only while clearSubViews is running.
     */
    public boolean isUpdating = false;
    public ViewGunTry() {
        // The same view id that openGunTry passes to Game.changeView.
        super(524);
        ControllerManager.attachPlayer(ViewGameplay.playerManager.getPlayer(), ViewGameplay.playerManager.getPlayer().controls);
    }

    public static void releasePauseButton() {
        // Sets the field to null after disposing it, so a second call does nothing.
        if (pauseButton != null) pauseButton.dispose2();
        pauseButton = null;
    }
    public static void openGunTry(){
        // Read before Game.changeView, so it holds the view the player came from.
        returnViewId = GameManager.currentView.viewId;
        gunName = GUIData.getSelectedItemName();
        Game.changeView(524);
    }

    @Override
    public void onPointerDown(int x, int y) {
        super.onPointerDown(x, y);
        ControllerManager.onPointerDown(x, y);
    }

    @Override
    public void onPointerUp(int x, int y) {
        super.onPointerUp(x, y);
        ControllerManager.onPointerUp(x, y);
    }

    @Override
    public void onBack() {
        // The back key opens the pause dialog instead of leaving the view.
        showPauseMenu();
    }

    @Override
    public void paintUI(PolygonSpriteBatch spriteBatch) {
        super.paintUI(spriteBatch);
        ControllerManager.paint(spriteBatch);
        // Drawn after the controller overlay, so it appears on top of it.
        pauseButton.render(spriteBatch);
    }

    @Override
    public void onUpdate() {
        // Runs when the game goes to the background (GameView.pause): the pause menu opens;
        // showPauseMenu returns at once while a sub-view is open, so the dialog is not stacked twice.
        showPauseMenu();
    }

    @Override
    public void onKeyDown(int keycode, int keyCode, int extraparam)
    {
        super.onKeyDown(keycode, keyCode, extraparam);
        ControllerManager.onKeyDown(keycode, keyCode, extraparam);
    }

    @Override
    public void onKeyUp(int keycode, int keyCode, int extraparam) {
        super.onKeyUp(keycode, keyCode, extraparam);
        ControllerManager.onKeyUp(keycode, keyCode, extraparam);
    }

    @Override
    public void onPointerMove(int id, int x, int y) {
        super.onPointerMove(id, x, y);
        ControllerManager.onPointerMove(id, x, y);
        // The pause button is hit-tested on pointer move only, not on down or up. Repeated moves
        // are harmless because showPauseMenu returns while a sub-view is open.
        if (pauseButton.containsPoint(x, y)) {
            showPauseMenu();
        }
    }

    @Override
    public void addSubView(GuiSubGameView subview)
    {
        // Every added sub-view also pauses music and all sounds.
        super.addSubView(subview);
        MusicManager.pause();
        SoundManager.pauseAll();
    }

    @Override
    public void onCommandArgs(int command, int id, String[] args) {
        // Exit chosen in the pause dialog
        if (command == 2022 && id == 1)
        {
            // Removes this view's stack entry before switching back to the stored view.
            StackOfViewsEntered.pop();
            returnToPreviousView();
        }
    }

    @Override
    public void deallocate()
    {
        super.deallocate();
        // Releases the item under the name that openGunTry saved.
        GUIData.releaseItem(gunName);
    }
    @Override
    public void initialize() {
        // Scales are loaded before the screen object is built.
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        screen = new GunTryScreen(2012, Constants.GUI_VIEW_INITIAL_SETTINGS.get(viewId), this);
    }

    @Override
    public void clearSubViews() {
        // Guards against re-entrant calls
        if (isUpdating) return;
        isUpdating = true;
        super.clearSubViews();
        isUpdating = false;
    }

    @Override
    public void onEnterView() {
        super.onEnterView();
        HUDManager.initialize();
        Gun gun = GunAndMeleeItems.getGun(gunName);
        // Stats come from the gun's statString. A gun whose burstCount equals Gun.secondaryLevel
        // is also registered as the secondary gun, using its slot, sound and icon.
        GunAndMeleeItems.loadGunStats(gun.statString);
        if (gun.burstCount == Gun.secondaryLevel){
            PlayerInventory.setSecondaryGun(gun.slot, gun.soundName, gun.iconName);
        }
        // The player is attached again after the reset, with the same call the constructor uses.
        ControllerManager.reset(false);
        ControllerManager.attachPlayer(ViewGameplay.playerManager.getPlayer(), ViewGameplay.playerManager.getPlayer().controls);
        // The gun is added to the inventory first, then equipped on the same player.
        PlayerInventory.addGun(gun, ViewGameplay.playerManager.getPlayer());
        PlayerInventory.equipGun(gun, ViewGameplay.playerManager.getPlayer());

        Bitmap buttonBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        // Placed horizontally at half of designWidth and vertically at half the bitmap height.
        pauseButton = GUIObject.createFromBitmap(111, GameManager.designWidth / 2, buttonBitmap.getHeight() / 2, buttonBitmap);
    }

    @Override
    public void onExitView() {
        // Only the controller is released here; the pause button is left in place.
        ControllerManager.release();
    }

    public void returnToPreviousView() {
        Game.changeView(returnViewId);
    }

    public final void showPauseMenu() {
        // Returns while any sub-view is open, so music and sounds are not paused again and no
        // second dialog opens.
        if (this.subViews.size() > 0) return;

        MusicManager.pauseForDialog();
        SoundManager.pauseAll();
        // Dialog code 2022 is the command that onCommandArgs checks, and the Exit choice arrives
        // there as id 1.
        PlatformService.showDialogView(2022, "PAUSED", "PAUSED GAME", new String[]{"Resume", " Exit"}, new String[]{});
    }
}
