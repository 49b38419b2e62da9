/*
 * Shows a downloading screen with a title image in the middle and a localized "Downloading:" label
 * followed by the current level's name near the top. The constructor loads the image once, and
 * paintUI draws it on every UI pass through the private text-centring helper. The input, update
 * and lifecycle callbacks do nothing. On teardown, deallocate clears subviews, resets statics and
 * disposes bitmap atlases. The isClosing flag makes a clearSubViews call that arrives while one is
 * already running return at once.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.platform.Bitmap;

public class ViewDownloader extends GameView {
    public Bitmap titleScreen;
    /**
     * True only while super.clearSubViews is running, so a nested call to clearSubViews returns
     * without clearing again.
     */
    public boolean isClosing = false;

    public ViewDownloader(){
        super("ViewDownloader");
        viewId = 999;

        // If loading throws, the stack trace is printed, construction still completes and
        // titleScreen stays null.
        try {
            titleScreen = new Bitmap("Images/GUI/Title/TitleScreen.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPointerDown(int x, int y) {
    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch spriteBatch) {
        // Centres the image using designWidth/2 for x and screenHeight/2 for y, so the two
        // GameManager fields are used as width and height here.
        Bitmap.drawBitmapScaled(spriteBatch, titleScreen, (GameManager.designWidth / 2f - titleScreen.getWidth() / 2f), (GameManager.screenHeight / 2f - titleScreen.getHeight() / 2f), 1f);
        // The label sits at 5% of screenHeight from the top edge, horizontally centred on
        // designWidth/2; getCurrentLevel() must not be null while this view paints.
        drawCenteredText(spriteBatch, LocalizationManager.localize("Downloading:")+" " + LevelInfo.getCurrentLevel().getName(), GameManager.designWidth / 2, GameManager.screenHeight * 0.05f, Game.gameFont, 1);
    }

    private void drawCenteredText(PolygonSpriteBatch spriteBatch, String text, float x, float y, GameFont font, float scale){
        // Moves x left by half the string width and y by half the line height, both times scale,
        // so the text is centred on (x, y); for a 200-wide string at x = 640 and scale 1, drawing
        // starts at x = 540. The four 255 values are fixed, so every label uses the same colour.
        font.drawString(text, spriteBatch, x - font.getStringWidth(text)/2*scale, y - font.getLineHeight()/2*scale, 255, 255, 255, 255, scale);
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int keyCode, int x, int y) {

    }

    @Override
    public void onKeyUp(int keyCode, int x, int y) {

    }

    @Override
    public void onPointerMove(int x, int y, int pointerID) {

    }

    @Override
    public void onCommand(String command) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onEventFired(int eventId, String eventName) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommandArgs(int argCount, int viewID, String[] args) {

    }

    public static void setTimeScale(float timeScale) {
    }

    @Override
    public void deallocate() {
        // Goes through the guarded override below, so a clear already in progress is not entered a
        // second time during teardown.
        clearSubViews();
        resetStatics();
        Bitmap.disposeAtlases();
    }

    @Override
    public void onTap(int x, int y) {

    }

    @Override
    public void clearSubViews() {
        // This return stops recursion when super.clearSubViews leads back into this method.
        if(isClosing){
            return;
        }

        isClosing = true;
        super.clearSubViews();
        // The flag is reset so later calls clear again; if super.clearSubViews throws, isClosing
        // stays true and every later call returns at once.
        isClosing = false;
    }
}
