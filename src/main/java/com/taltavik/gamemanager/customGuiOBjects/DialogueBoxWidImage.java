/*
 * A DialogBoxView variant that draws a bitmap centred on the screen with the message beneath it
 * instead of under the title. It also skips the screen-dimming rectangle and enables the close
 * button. The first button id is kept as packId. When the dialog closes on the view with id 500
 * and packId is one of the listed pack ids, a stored cancel counter is incremented, and the third
 * such close can open the supply pack through SidePacksManager. The dialog owns the image and
 * disposes it in clearSubViews.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class DialogueBoxWidImage extends DialogBoxView {
    public Bitmap image;
    public String packId;

    public DialogueBoxWidImage(int viewId, String title, String message, String[] buttonLabels, String[] buttonIds, boolean[] isGreenButton, Bitmap image) {
        super(viewId, title, message, buttonLabels, buttonIds, isGreenButton);
        this.image = image;
        // Only the first id is kept; with null or empty ids packId stays null and closeDialog
        // skips the counter.
        if(buttonIds != null && buttonIds.length > 0) this.packId = buttonIds[0];
        for(DialogBoxButton button : buttons){
            // Runs after super has built every button, so each entry in buttons exists here.
            button.applyStyle();
        }
        closeButton.active = true;
    }

    @Override
    public void paintUI(PolygonSpriteBatch spriteBatch) {
        overlayColor.a = alpha / 255.0f;
        NinePatchDrawable drawable = backgroundDrawable.tint(overlayColor);
        drawable.draw(spriteBatch, GameManager.designWidth / 2 - boxWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2, boxWidth, boxHeight);


        titleBox.draw(spriteBatch, GameManager.designWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2 + bodyTopGap + titleBox.height / 2, 1, 255, 201, 14, (int) alpha);
        for (DialogBoxButton dialogBoxButton : buttons) {
            dialogBoxButton.draw(spriteBatch);
        }

        if (Debug.debugMode) {
            Bitmap.drawRectInt(spriteBatch, GameManager.designWidth / 2 - boxWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2, boxWidth, boxHeight, 195, 0, 195, 150);
            Bitmap.drawText(spriteBatch, "DialogBoxView", GameManager.designWidth / 2 - boxWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2);
        }
        if(closeButton != null){
            closeButton.render(spriteBatch);
        }
        if(closeTimer != null){
            GuiViewAssetCacher.font.drawText("Close in: " + (int)(closeTimer.getDuration() - closeTimer.getElapsedSeconds()) + " seconds", spriteBatch, GameManager.designWidth * 0.5f - GuiViewAssetCacher.font.getStringWidth("Close in: " + (closeTimer.getDuration() - closeTimer.getElapsedSeconds()) + "seconds") / 2, GameManager.screenHeight * 0.5f + boxHeight * 0.38f);
        }
        // The image and message are drawn after the buttons and close button, so they appear on
        // top; the image is centred on the screen, not on the box.
        Bitmap.drawBitmapAt(spriteBatch, image, GameManager.designWidth / 2 - image.getWidth() / 2, GameManager.screenHeight / 2 - image.getHeight() / 2);
        // The message's centre sits 0.7 of the image height below screen centre, which is 0.2 of
        // the image height below the image's bottom edge.
        messageBox.draw(spriteBatch, GameManager.designWidth / 2, GameManager.screenHeight / 2 + image.getHeight() * 0.7f, 1, 255, 255, 255, (int) alpha);
    }
    /**
     * A guard separate from the base class's disposed flag, since super.clearSubViews is called
     * from inside this method.
     */
    public boolean disposing = false;
    @Override
    public void clearSubViews() {
        if(disposing) return;
        disposing = true;
        // The bitmap given to the constructor is disposed here, so the caller must not keep using
        // it.
        if(image != null) image.dispose();
        image = null;
        super.clearSubViews();
        disposing = false;
    }

    @Override
    public void closeDialog() {
        super.closeDialog();
        if(packId != null) {
            // Runs after super.closeDialog, so currentView is the view the dialog was just removed
            // from.
            if(GameManager.currentView != null && GameManager.currentView.viewId == 500 && (packId.equalsIgnoreCase("smallPack") || packId.equalsIgnoreCase("GoldPack1") || packId.equalsIgnoreCase("smallPackGold") || packId.equalsIgnoreCase("smallPack") || packId.equalsIgnoreCase("smallPack") || packId.equalsIgnoreCase("CashPack1"))){
                // The counter is stored as a string that defaults to 0; over three such closes it
                // goes 1, 2, 3, and the supply pack is shown only when it equals exactly 3.
                int num = Integer.parseInt(Storage.getString("key_cancelled_gold_cash_small_pack", "0"));
                num++;
                Storage.putString("key_cancelled_gold_cash_small_pack", ""+num);
                if(num == 3 && Game.supplyPackEnabled)SidePacksManager.showPack("SUPPLY_PACK");
            }
        }
    }
}
