/*
 * Pause overlay shown as a sub-view of the current game view: it paints the pause-screen image and
 * sends touches to three buttons. Resume closes the overlay only when the player has the stamina
 * that the current level or area needs. The stamina button plays a rewarded ad for stamina, and
 * home closes the overlay. Buttons change frame on touch down and again on touch up. Bitmaps and
 * buttons are released through deallocate or clearSubViews, and the other input and lifecycle
 * handlers do nothing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;

public class ScreenPauseRestart extends GuiSubGameView {

    public Bitmap backgroundBitmap;
    public Bitmap resumeBitmap;
    public Bitmap restartBitmap;
    public Bitmap homeBitmap;
    public Bitmap staminaBitmap;
    public Bitmap adBitmap;
    public Bitmap panelBitmap;
    public GameFont font;
    /**
     * The touch handlers test these buttons without null checks, so they must be set before any
     * touch arrives.
     */
    public GUIObject homeButton;
    public GUIObject resumeButton;
    public GUIObject staminaButton;

    @Override
    public void onEventFired(int eventId, String msg) {

    }

    public void onShow() {

    }

    @Override
    public void onCommandArgs(int command, int subCommand, String[] extraParams) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch spriteBatch) {
        // Draws the shared pause image from the cache at the origin, using
        // GameManager.screenHeight for both the width and the height.
        Bitmap.drawBitmapRotated(spriteBatch, BitmapCacher.pauseScreenBitmap, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
                , GameManager.screenHeight, GameManager.screenHeight);
    }

    /**
     * Disposes the panel, the font and four bitmaps without null checks, so all of them must still
     * be set; only the stamina bitmap is checked first. The font field is not nulled afterwards.
     */
    @Override
    public void deallocate() {

        panelBitmap.dispose();
        font.dispose();
        backgroundBitmap.dispose();
        resumeBitmap.dispose();
        restartBitmap.dispose();
        homeBitmap.dispose();

        panelBitmap = null;
        backgroundBitmap = null;
        resumeBitmap = null;
        restartBitmap = null;
        homeBitmap = null;

        if( staminaBitmap != null)
        {
            staminaBitmap.dispose();
            staminaBitmap= null;
        }
    }

    @Override
    public boolean onTouchDown(int pointer, int x, int y) {
        // Resume closes the view only when the stamina check for the current level or area passes
        if (resumeButton.containsPoint(x, y))  {
            resumeButton.nextFrame();
            PlayerProfile.setListener(null);


            // Mode 1001 checks the current level's stamina cost, and area modes check the current
            // area's cost. With no mode or any other mode the view stays open, yet the touch is
            // still consumed.
            GameMode currentMode = LevelInfo.currentGameMode;
            if (currentMode != null) {
                if (currentMode.id == 1001) {
                    if (PlayerProfile.hasEnoughStamina(LevelInfo.getCurrentLevel().getStaminaCost())) {
                        closeView();
                    }
                } else if (currentMode.isAreaMode) {
                    if (PlayerProfile.hasEnoughStamina(AreaInfo.currentArea.settings.staminaCost)) {
                        closeView();
                    }
                }
            }

            return true;
        }

        if( staminaButton.containsPoint(x,y))
        {
            staminaButton.nextFrame();
            // Requests a rewarded ad that grants stamina, tagged "pauseStamina"; the overlay stays
            // open while it plays.
            Game.showRewardedAdWithoutListener(StoreConstants.RewardsOnAdReturn.stamina, "pauseStamina");
            return true;
        }

        if(homeButton.containsPoint(x,y))
        {
            // Home only removes this overlay from the current view.
            closeView();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchUp(int pointer, int x, int y) {
        // Touch up advances the frame a second time after the touch-down change; the home button
        // gets no release handling.
        if(staminaButton.containsPoint(x,y))
        {
            staminaButton.nextFrame();
            return true;
        }

        if(resumeButton.containsPoint(x,y))
        {
            resumeButton.nextFrame();
            return true;
        }
        return false;
    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public boolean onKeyPressed(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyReleased(int keyCode) {
        return false;
    }

    @Override
    public void onBack()
    {

    }

    /**
     * Frees the view's bitmaps and buttons; the pause screen calls it when its statics go.
     */
    public void release() {
        clearSubViews();
    }

    public void closeView()
    {
        GameManager.currentView.removeSubView(this);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void onPointerMove(int pointer, int x, int y) {

    }

    @Override
    public void onUpdate()
    {

    }
    @Override
    public void onFinish() {
    }

    /**
     * Set while clearSubViews runs, so a nested call returns at once. It is cleared again at the
     * end, so a later call runs the release again.
     */
    public boolean isDisposed = false;
    @Override
    public void onTap(int x, int y) {

    }

    @Override
    public void onKeyDown(int keyCode, int isFire, int isJump) {

    }

    @Override
    public void onKeyUp(int keyCode, int isFire, int isJump) {

    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void clearSubViews()
    {
        // Each bitmap and button is disposed only when set and is then nulled, so a second call
        // finds nothing left to dispose. The font is not handled here.
        if( isDisposed){ return;}
        isDisposed = true;

        if (backgroundBitmap != null) {
            backgroundBitmap.dispose();
        }
        backgroundBitmap = null;

        if (resumeBitmap != null) {
            resumeBitmap.dispose();
        }
        resumeBitmap = null;

        if (restartBitmap != null) {
            restartBitmap.dispose();
        }
        restartBitmap = null;

        if (homeBitmap != null) {
            homeBitmap.dispose();
        }
        homeBitmap = null;

        if( staminaBitmap != null)
        {
            staminaBitmap.dispose();
            staminaBitmap= null;
        }

        if( adBitmap != null)
        {
            adBitmap.dispose();
            adBitmap= null;
        }

        if( panelBitmap != null)
        {
            panelBitmap.dispose();
            panelBitmap= null;
        }

        if (homeButton != null){
            homeButton.dispose2();
        }
        homeButton = null;

        if( resumeButton != null)
        {
            resumeButton.dispose2();
        }
        resumeButton = null;

        if( staminaButton != null)
        {
            staminaButton.dispose2();
        }
        staminaButton = null;


        isDisposed = false;
    }
}
