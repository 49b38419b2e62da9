/*
 * Shows a static background, title and close button behind a web view that loads a bundled HTML
 * page. It leaves for view 508 when the player backs out or taps close. Input handlers only set
 * exitRequested; the view change itself waits for onFinish, so it happens in the per-frame pass
 * rather than during input dispatch. deallocate dismisses the web view and frees the bitmap and
 * button once.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Utility;

/**
 * The support page (view 530): the game's HTML support page shown in the services layer's web
 * view over the game. Back, or the close button once the page is gone, returns to the menu.
 */
public class HtmlSupportView extends GameView {
    /**
     * Passed together with PAGE_URL to the web view's loadAd.
     */
    public static final String PAGE_NAME = "support";
    public static final String PAGE_URL = "file:///android_asset/html/support.html";

    public Bitmap background;
    public GUIObject closeButton;
    public boolean exitRequested;
    public boolean released;

    public HtmlSupportView() {
        super("HtmlSupportView");
        viewId = 530;
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        background = new Bitmap("Images/GUI/background.png");
        closeButton = GUIObject.createText(0, "CLOSE", w / 2, (int) (h * 0.9f), 260, 90);
        openPage();
    }

    /**
     * The web view is built and shown on the UI thread.
     */
    public final void openPage() {
        // Only the web view work is posted, so the constructor returns before the page is loaded
        // or shown.
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                PromoAdView.ensureInstance();
                PromoAdView.instance.loadAd(PAGE_NAME, PAGE_URL);
                PromoAdView.instance.showAd();
            }
        });
    }

    public final void closePage() {
        // openPage's runnable may not have run yet when the view closes, so the instance can still
        // be null.
        if (PromoAdView.instance != null) {
            PromoAdView.instance.dismiss();
        }
    }

    @Override
    public void onBack() {
        exitRequested = true;
    }

    @Override
    public void onPointerMove(int pointerId, int x, int y) {
        // The close button acts on release, which GameView routes to onPointerMove.
        if (closeButton.containsPoint(x, y)) {
            Game.playCloseSound();
            exitRequested = true;
        }
    }

    @Override
    public void onFinish() {
        if (exitRequested) {
            // The flag is cleared before the change, so a later frame does not request the same
            // change again.
            exitRequested = false;
            Game.changeView(508);
        }
    }

    @Override
    public void paintUI(PolygonSpriteBatch batch) {
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        Bitmap.drawBitmapAt(batch, background, w / 2.0f - background.getWidth() / 2.0f, h / 2.0f - background.getHeight() / 2.0f);
        String title = "SUPPORT";
        Game.gameFont.drawString(title, batch, w / 2.0f - Game.gameFont.getStringWidth(title) / 2.0f, h * 0.1f);
        closeButton.render(batch);
    }

    @Override
    public void deallocate() {
        // released guards a second call from dismissing and disposing twice.
        if (released) {
            return;
        }
        released = true;
        closePage();
        if (background != null) {
            background.dispose();
        }
        background = null;
        closeButton.dispose();
    }

    /**
     * Press, drag, key and tap input are ignored; only release and back are handled.
     */
    @Override
    public void onKeyUp(int pointerId, int x, int y) {
    }

    @Override
    public void onKeyDown(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerDown(int key, int arg) {
    }

    @Override
    public void onPointerUp(int key, int arg) {
    }

    @Override
    public void onTap(int x, int y) {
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
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }
}
