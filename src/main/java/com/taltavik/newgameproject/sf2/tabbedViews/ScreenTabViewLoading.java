/*
 * Shows a loading backdrop with a wait message while a caller-supplied loader runs, then dismisses
 * itself from the tabbed view. Loading is spread over successive update calls. The first call
 * starts the game through the platform service. The next call runs the loader on the calling
 * thread and clears pending platform state. Once loading has finished, the screen clears the
 * tabbed view's active screen. Rendering needs loadBackground to have run first, because render
 * reads the background bitmap's size.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class ScreenTabViewLoading extends Screen {
    /**
     * Set by the first update call, so the loader runs on a later call and not in the same frame
     * as startGame.
     */
    public boolean loadingStarted;
    /**
     * Set only after loader.run returns normally; if the loader throws, this stays false and the
     * next update runs the loader again.
     */
    public boolean loadFinished;
    public Bitmap background;
    public Runnable loader;

    public ScreenTabViewLoading(Runnable loader, GameView parentGV) {
        super(435, parentGV);
        this.loader = loader;
    }

    @Override
    public void onPointerMoved(int x, int y, int pointer) {

    }

    @Override
    public void update() {
        try {
            if (!loadingStarted) {
                Debug.print("loading screen startLoadingThread");
                PlatformService.startGame();
                loadingStarted = true;
            } else if (!loadFinished) {
                loader.run();
                loadFinished = true;
                PlatformService.clearPendingState();
            }
        } catch (Exception e) {
            // The return below skips the active-screen reset at the end of update, so a failed
            // load leaves this screen in place.
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            e.printStackTrace();
            // Pending state is cleared when no loading thread is recorded, or when this update is
            // running on that thread; otherwise it is left alone.
            if (GameGDX.instance.loadingThread != null) {
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.clearPendingState();
                }
            } else {
                PlatformService.clearPendingState();
            }
            return;
        }
        if (loadFinished) {
            // This check runs on every update after loading, so the reset happens the first time
            // the active screen is non-null and does nothing after that.
            if(TabbedViewBase.activeScreen != null) {
                TabbedViewBase.setActiveScreen(null);
            }
        }
    }

    @Override
    public void onKeyInput(String chars) {

    }

    @Override
    public void onCommand(int command, int keyid, String[] attrib) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void unloadBackground() {
        if (background != null) {
            background.dispose();
        }
    }

    @Override
    public void loadBackground() {
        background = new Bitmap("Images/GUI/TabbedView/bg1");
    }

    @Override
    public void onPointerPressed(int pointer) {

    }

    @Override
    public void onPointerReleased(int pointer) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        // Centres the bitmap on the point (designWidth / 2, screenHeight / 2), using half its size
        // as the rotation origin, with no rotation and unit scale.
        Bitmap.drawBitmapRotated(spriteBatch, background,
                GameManager.designWidth / 2f - (float)background.getWidth() / 2f,
                GameManager.screenHeight / 2f-  (float)background.getHeight() / 2f,
                (float)background.getWidth() / 2f, (float)background.getHeight() / 2f,
                0f, 1f, 1f);
        // The text is drawn at the same centre point as the background, at scale 1.5.
        Game.font.drawString(spriteBatch, "Please Wait....", GameManager.designWidth / 2f, GameManager.screenHeight / 2f, 1.5f);
    }

    @Override
    public void onPointerDragged(int x, int y, int pointer) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointer) {

    }

    @Override
    public void deallocate() {

    }
}
