/*
 * Shows a centred title image with a prompt that blinks. Input events only set startRequested, and
 * onFinish acts on it. onFinish also counts frameCount, which paintUI uses to blink the prompt.
 * deallocate disposes the image.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

/**
 * Title screen (view 540): the game's title image with a blinking "TAP TO START"; a tap opens the
 * level select, as the splash does.
 */
public class ViewTitle extends GameView {
    /**
     * Frames the prompt is shown, then hidden, while it blinks.
     */
    public static final int BLINK_FRAMES = 30;

    public Bitmap titleImage;
    public int frameCount;
    public boolean startRequested;

    public ViewTitle() {
        super("ViewTitle");
        viewId = 540;
        titleImage = new Bitmap("Images/GUI/SplashScreen/splashScreen.png");
    }

    @Override
    public void onKeyUp(int pointerId, int x, int y) {
        // Both a key release and a pointer press raise the request; the other input callbacks do
        // nothing.
        startRequested = true;
    }

    @Override
    public void onKeyDown(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerMove(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerDown(int key, int arg) {
        startRequested = true;
    }

    @Override
    public void onPointerUp(int key, int arg) {
    }

    @Override
    public void onTap(int x, int y) {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onFinish() {
        // Never reset, so the blink phase simply runs on from whatever count it has reached.
        frameCount++;
        // The flag is cleared before acting, so several inputs arriving before one onFinish give
        // one click sound and one change of view.
        if (startRequested) {
            startRequested = false;
            Game.playClickSound();
            Game.changeView(505);
        }
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onEventFired(int id, String text) {
    }

    @Override
    public void onCommandArgs(int command, int option, String[] args) {
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch batch, float alpha) {
        // Centred across the design width and down the screen height.
        Bitmap.drawBitmapAt(batch, titleImage, GameManager.designWidth / 2.0f - titleImage.getWidth() / 2.0f, GameManager.screenHeight / 2.0f - titleImage.getHeight() / 2.0f);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void paintUI(PolygonSpriteBatch batch) {
        // frameCount / 30 counts 30-frame blocks and even blocks show the prompt: counts 0–29 show
        // it, 30–59 hide it, 60–89 show it again.
        if ((frameCount / BLINK_FRAMES) % 2 == 0) {
            // Placed at 85% of the screen height, below the middle where the image is centred.
            Game.gameFont.drawCentered(batch, "TAP TO START", GameManager.designWidth / 2.0f, GameManager.screenHeight * 0.85f, 1.0f);
        }
    }

    @Override
    public void deallocate() {
        // The null check lets deallocate run more than once without failing.
        if (titleImage != null) {
            titleImage.dispose();
        }
        titleImage = null;
    }
}
