/*
 * Builds a modal dialog from a title, a message and button labels, sizes the box from the measured
 * text, and lays out one centred row of DialogBoxButton objects beneath it. The buttons and a
 * close button are wired into a ButtonSelector for key navigation. Each onFinish call fades the
 * dialog in and advances an optional countdown, and paintUI draws everything at the current alpha.
 * Closing through the close button, the back key or the timer goes through closeDialog, which
 * reports viewId and buttonIds through GameGDX, removes the view from GameManager.currentView and
 * restores the selector's earlier selection.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

/**
 * Modal dialog with title, wrapped message, a row of buttons, a close button and optional
 * auto-close timer. Horizontal layout uses GameManager.designWidth and vertical layout uses
 * GameManager.screenHeight throughout, so both must be set before construction.
 */
public class DialogBoxView extends GuiSubGameView {
    /**
     * Fields are initialised before the constructor body runs, so these read
     * GameManager.designWidth at construction time; later changes do not resize an existing
     * dialog.
     */
    public final int boxMaxWidth = (int) (GameManager.designWidth * 0.8f);
    /**
     * With designWidth 1000 this is 950, against a boxMaxWidth of 800; it is used only as the
     * second bound when clamping boxWidth.
     */
    public final int boxMaxHeight = (int) (GameManager.designWidth * 0.95f);
    public final int titleGap = 70;
    public final int buttonWidth = 180;
    public final int buttonSpacing = 50;
    public final int bodyTopGap = 20;
    public final int buttonRowGap = 50;
    public final int textPaddingV = 40;
    public final int textPaddingH = 40;
    public final float messageWidthRatio = 0.85f;
    public final int messageLineCount = 8;
    public final float titleScale = 1.1f;
    public final float messageScale = 0.8f;
    /**
     * Set once in the constructor; buttons, the close button and every paint offset are computed
     * from boxWidth and boxHeight, so changing them afterwards leaves the buttons in their old
     * positions.
     */
    public int boxWidth;
    public int boxHeight;

    /**
     * Grows toward 1 in onFinish and is copied into the close button's scale.
     */
    public float showProgress = 0;
    public float alpha = 0; // 0 to 255
    /**
     * Re-entrancy guard for clearSubViews; it is reset to false at the end, so it blocks only
     * nested calls, not a later second call.
     */
    public boolean disposed = false;
    public Color overlayColor;
    public TextBox titleBox;
    public TextBox messageBox;
    public NinePatchDrawable backgroundDrawable;
    public NinePatchDrawable buttonDrawable;
    public NinePatchDrawable selectedButtonDrawable;
    public DialogBoxButton[] buttons;
    public GUIObject closeButton;
    public String[] buttonLabels;
    public String[] buttonIds;
    public boolean autoClose;
    /**
     * Set only by the DialogBoxButtonInfo constructor, after the delegated constructor has already
     * laid out the buttons.
     */
    public DialogBoxButtonInfo[] buttonInfos;
    public Timer closeTimer;
    public ButtonSelector buttonSelector ;
    /**
     * Holds whatever the selector had selected before this dialog's buttons were assigned;
     * restoreSelection reselects it on close.
     */
    public SelectableButton initialSelection;

    /**
     * Delegates with null ids and no green flags, then sets buttonInfos and autoClose, so
     * autoClose is still false while the other constructor runs.
     */
    public DialogBoxView(int viewId, String title, String message, DialogBoxButtonInfo[] buttonInfos, boolean autoClose) {
        this(viewId, title, message, getButtonTexts(buttonInfos), null, null);
        this.buttonInfos = buttonInfos;
        this.autoClose = autoClose;
    }

    /**
     * Copies each entry's text in order; a null array or a null entry throws NullPointerException,
     * and an empty array yields no labels and therefore no buttons.
     */
    public static String[] getButtonTexts(DialogBoxButtonInfo[] buttonInfos) {
        int length = buttonInfos.length;
        String[] buttonTexts = new String[length];
        for(int i = 0; i < length; i++){
            buttonTexts[i] = buttonInfos[i].text;
        }
        return buttonTexts;
    }

    @Override
    public void onTap(int x, int y) {

    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    /**
     * Dialogs with autoClose ignore back; otherwise the dialog closes only when a current view
     * exists, since closeDialog removes itself from that view.
     */
    @Override
    public void onBack() {
        if (autoClose) return;
        GameView currentView = GameManager.currentView;
        if (currentView != null) {
            closeDialog();
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float alphaValue) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch spriteBatch) {
        if (true) {
            // Dims the screen with a translucent black rectangle running from 150 above the top to
            // 150 below the bottom edge.
            Bitmap.drawRectInt(spriteBatch, 0, -150, GameManager.designWidth, GameManager.screenHeight + 300, 0, 0, 0, 130);
        }
        // Tinting with the fade alpha makes the background fade with the text; tint returns a new
        // drawable, so the shared backgroundDrawable is left unchanged.
        overlayColor.a = alpha / 255.0f;
        NinePatchDrawable drawable = backgroundDrawable.tint(overlayColor);
        drawable.draw(spriteBatch, GameManager.designWidth / 2 - boxWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2, boxWidth, boxHeight);


        // The title's centre sits bodyTopGap plus half its height below the box top; the message
        // below it adds the title height, a fixed 50 and half its own height.
        titleBox.draw(spriteBatch, GameManager.designWidth / 2, GameManager.screenHeight / 2.0f - boxHeight / 2.0f + bodyTopGap + titleBox.height / 2.0f, 1, 255, 201, 14, (int) alpha);
        messageBox.draw(spriteBatch, GameManager.designWidth / 2, GameManager.screenHeight / 2.0f - boxHeight / 2.0f + bodyTopGap + titleBox.height + 50 + messageBox.height / 2.0f, 1, 255, 255, 255, (int) alpha);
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
            // Remaining seconds are truncated to an int for display, so a duration of 5 with 1.4
            // elapsed shows 3; the text is centred horizontally, 0.38 of the box height below
            // screen centre.
            GuiViewAssetCacher.font.drawText("Close in: " + (int)(closeTimer.getDuration() - closeTimer.getElapsedSeconds()) + " seconds", spriteBatch, GameManager.designWidth * 0.5f - GuiViewAssetCacher.font.getStringWidth("Close in: " + (closeTimer.getDuration() - closeTimer.getElapsedSeconds()) + "seconds") / 2, GameManager.screenHeight * 0.5f + boxHeight * 0.38f);
        }
        if(buttonSelector != null){
            buttonSelector.render(spriteBatch);
        }
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int keyCode, int id, int modifier) {

    }

    @Override
    public void onKeyUp(int keyCode, int id, int modifier) {

    }

    @Override
    public void onPointerMove(int x, int y, int dragged) {

    }

    public void onRelease() {

    }

    @Override
    public void onFinish() {
        // Drives the opening animation on each call: showProgress rises until it reaches at least
        // 1 and also sets the close button's scale.
        if (showProgress < 1.0f) {
            showProgress += Utility.interpolate(0, 0.95f, 0.09f);
        }
        if(closeButton != null)
            closeButton.scale = showProgress;
        // Alpha steps by 15 from 0, so the fade completes after 17 calls (17 × 15 = 255).
        if (alpha < 255.0f)
            alpha = alpha + 15;
        // The timer is stopped before dismiss so that it does not fire again.
        if (closeTimer != null && closeTimer.tick()) {
            closeTimer.stop();
            dismiss();
        }
        if(buttonSelector != null) buttonSelector.update();
    }

    @Override
    public void onEventFired(int eventId, String arg) {

    }

    @Override
    public void onCommandArgs(int cmd, int done, String[] args) {

    }

    @Override
    public boolean onKeyPressed(int key) {
        if(buttonSelector != null) buttonSelector.keyPressed(key);
        return false;
    }

    @Override
    public boolean onKeyReleased(int key) {
        if(buttonSelector != null){ buttonSelector.keyReleased(key);
            // The dialog closes on release of key code 118 only while the selector points at the
            // close button; key events are never reported as consumed.
            if(key == 118 && buttonSelector.getSelected() == closeButton){
                closeDialog();
            }
        }
        return false;
    }

    @Override
    public void onPointerMoved(int x, int y) {
        if(buttonSelector != null) buttonSelector.pointerMoved(x, y);
    }

    @Override
    public boolean onTouchDown(int pointer, int x, int y) {
        // The first button under the point plays sound 157 (registered in
        // GuiViewAssetCacher.loadAssets), is pressed and consumes the touch.
        for (DialogBoxButton button : buttons) {
            if (button.guiObject.containsPoint(x, y)) {
                SoundManager.setSoundLooping(157,false);
                button.press();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchUp(int pointer, int x, int y) {

        // The close button is tested before the row buttons, so where they overlap a release
        // closes the dialog.
        if (closeButton != null && closeButton.containsPoint(x, y)) {
            Game.playCloseSound();
            closeDialog();
            return true;
        }

        // A release over a button is consumed with no further action, because onTouchDown already
        // pressed it.
        for (DialogBoxButton button : buttons) {
            if (button.guiObject.containsPoint(x, y)) {
                return true;
            }
        }

        return false;
    }

    public final void setupButtons(String[] buttonTexts, boolean[] isGreenButton) {
        // Must run after boxHeight, titleBox and messageBox are set, because each button's y is
        // derived from them.
        buttons = new DialogBoxButton[buttonTexts.length];
        for (int i = 0; i < buttonTexts.length; i++) {
            NinePatchDrawable drawable;
            // A null isGreenButton gives every button the default drawable; otherwise it needs at
            // least as many entries as buttonTexts.
            if (isGreenButton == null) {
                drawable = buttonDrawable;
            } else {
                if (isGreenButton[i])
                    drawable = selectedButtonDrawable;
                else
                    drawable = buttonDrawable;
            }
            // Centres the whole row. With designWidth 1000 and two buttons, the row spans 2×180+50
            // = 410 and starts at 500−205 = 295, giving button centres of 385 and 615.
            int currentButtonRowX = GameManager.designWidth / 2 - ((buttonTexts.length * buttonWidth + (buttonTexts.length - 1) * buttonSpacing) / 2) + i * (buttonWidth + buttonSpacing) + (buttonWidth / 2);
            // The row sits 75 below the message's bottom, which is measured from the box top plus
            // bodyTopGap, the title height and a fixed 50.
            buttons[i] = new DialogBoxButton(i, buttonTexts[i], GUIObject.createText(i, buttonTexts[i], currentButtonRowX, GameManager.screenHeight / 2 - boxHeight / 2 + bodyTopGap + titleBox.height + 50 + messageBox.height + 75, buttonWidth, 70), drawable, this);

        }
    }

    @Override
    public void clearSubViews() {
        if (disposed) return;
        disposed = true;
        if(closeButton != null) closeButton.dispose2();
         closeButton = null;
        buttonLabels = null;
        buttonIds = null;
        buttons = null;
        // These drawables come from GuiViewAssetCacher and are shared by every dialog, so only the
        // references are dropped here, not the objects themselves.
        buttonDrawable = null;
        selectedButtonDrawable = null;
        backgroundDrawable = null;
        if(titleBox != null) titleBox.dispose(); titleBox = null;
        if(messageBox != null) messageBox.dispose(); messageBox = null;
        overlayColor = null;
        if(closeTimer != null) closeTimer.unlock(); closeTimer = null;
        if(buttonSelector != null) buttonSelector.dispose(); buttonSelector = null;
        disposed = false;
    }

    public DialogBoxView(int viewId, String title, String message, String[] buttonLabels, String[] buttonIds, boolean[] isGreenButton) {
        this.viewId = viewId;
        this.buttonLabels = buttonLabels;
        this.buttonIds = buttonIds;
        overlayColor = new Color(com.badlogic.gdx.graphics.Color.WHITE);
        backgroundDrawable = GuiViewAssetCacher.boxDrawable;
        buttonDrawable = GuiViewAssetCacher.buttonDrawable;
        selectedButtonDrawable = GuiViewAssetCacher.greenButtonDrawable;

        // The box width comes from the message's unwrapped string width, passed to Utility.clamp
        // together with boxMaxWidth and boxMaxHeight.
        boxWidth = (int) Utility.clamp(boxMaxWidth, boxMaxHeight, GuiViewAssetCacher.font.getStringWidth(message));
        titleBox = new TextBox(GuiViewAssetCacher.font, boxWidth, title, 1, 1, titleScale, 5, null, null);
        messageBox = new TextBox(GuiViewAssetCacher.font, (int) (boxWidth * messageWidthRatio), message, 1, 1, messageScale, messageLineCount, null, null);
        // Height follows the wrapped text: title height, titleGap, message height and 150 more,
        // for example 40 + 70 + 160 + 150 = 420.
        boxHeight = titleBox.height + titleGap + messageBox.height + 150;
        setupButtons(buttonLabels, isGreenButton);
        // The close button sits near the box's top-right corner, 0.65 of its bitmap width in from
        // the right edge and 0.6 of its height down from the top.
        closeButton = GUIObject.createFromBitmap(444,GameManager.designWidth / 2 + boxWidth / 2 - GuiViewAssetCacher.closeButtonBitmap.getWidth() * 0.65f, GameManager.screenHeight / 2 - boxHeight / 2 + GuiViewAssetCacher.closeButtonBitmap.getHeight() * 0.6f, GuiViewAssetCacher.closeButtonBitmap);
        // Base dialogs start with it inactive; createCloseButton and DialogueBoxWidImage set it
        // active.
        closeButton.active = false;
        buttonSelector = new ButtonSelector();
        // Read before setButtons, so it captures the selector's state before this dialog's buttons
        // are assigned.
        initialSelection = buttonSelector.getSelected();
        buttonSelector.setButtons(buttons);
        buttonSelector.setRoot(closeButton);
    }

    public void createCloseButton(){
        closeButton = GUIObject.createFromBitmap(444,GameManager.designWidth / 2 + boxWidth / 2 - GuiViewAssetCacher.closeButtonBitmap.getWidth() * 0.65f, GameManager.screenHeight / 2 - boxHeight / 2 + GuiViewAssetCacher.closeButtonBitmap.getHeight() * 0.6f, GuiViewAssetCacher.closeButtonBitmap);
        closeButton.active = true;
    }

    public void dismiss() {
        closeDialog();

    }

    public void closeDialog() {
        // The result code is -111 and the payload is buttonIds whichever control closed the
        // dialog; removal then requires GameManager.currentView to be non-null.
        GameGDX.instance.dispatchActivityResult(this.viewId, -111, buttonIds);
        GameManager.currentView.removeSubView(this);
        restoreSelection();
    }

    public void restoreSelection(){
        if(GameManager.currentView != null)buttonSelector.select(initialSelection);
    }

    /**
     * Matches by viewId, so another dialog with the same id counts as showing; with no current
     * view it reports true, so showIfNotShown adds nothing.
     */
    public boolean isShowing() {
        GameView currentView = GameManager.currentView;
        if(currentView == null) return true;
        ArrayList<GuiSubGameView> subGameViews = currentView.getSubViews();
        for(int i = 0; i < subGameViews.size(); i++){
            if(subGameViews.get(i).viewId == viewId) return true;
        }
        return false;
    }

    public void showIfNotShown() {
        if(!isShowing()) {
            GameManager.currentView.addSubView(this);
        }
    }
}
