/*
 * createScreen builds the background and an adjust-controls screen in menu mode, handing it this
 * view. The screen reports that it is leaving by calling exitAdjustControls. That call only sets a
 * flag, so the change to view 508 happens in onFinish. Back takes the same path.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.platform.Bitmap;

/**
 * The controls setting from the menu (view 523): the adjust-controls screen over the menu
 * background, to pick a control scheme or lay the controls out. When the screen finishes, or on
 * back, the view returns to the menu.
 */
public class ViewControlsMapping extends GUIGameView {
    /**
     * Id the adjust-controls screen is built with.
     */
    public static final int SCREEN_ID = 2023;

    public Bitmap background;
    public boolean exitRequested;

    public ViewControlsMapping() {
        super(523);
    }

    @Override
    public void createScreen() {
        background = new Bitmap("Images/GUI/background.png");
        // Opened from the menu, so the screen leaves through its exit animation to this view.
        ScreenAdjustControll.fromGameplay = false;
        screen = new ScreenAdjustControll(SCREEN_ID, this);
    }

    @Override
    public void exitAdjustControls() {
        exitRequested = true;
    }

    @Override
    public void onBack() {
        exitAdjustControls();
    }

    @Override
    public void onFinish() {
        if (exitRequested) {
            // The flag is cleared before the view changes so it is acted on once. The return skips
            // super.onFinish on the exiting frame.
            exitRequested = false;
            Game.changeView(508);
            return;
        }
        super.onFinish();
    }

    /**
     * The screen's own background is the gameplay it sits over in a level; here the menu
     * background stands in for it. The screen's GUI layer is painted by GUIGameView.paintUI.
     */
    @Override
    public void paintWithAlpha(PolygonSpriteBatch batch, float alpha) {
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        // Centres the background. alpha is not applied, so this background does not fade with the
        // screen.
        Bitmap.drawBitmapAt(batch, background, w / 2.0f - background.getWidth() / 2.0f, h / 2.0f - background.getHeight() / 2.0f);
    }

    @Override
    public void deallocate() {
        super.deallocate();
        // The screen disposes the pause-screen skeleton it shares with the gameplay pause screen,
        // so the cache has to load it again.
        BitmapCacher.pauseScreenSkeleton = null;
        if (background != null) {
            // Disposed only if it was loaded, then dropped so it is never disposed twice.
            background.dispose();
        }
        background = null;
    }
}
