/*
 * Wraps one GUIObject of a dialog as a SelectableButton, so pointer taps and the key selector both
 * act on it. Geometry, zoom, activity and deselection all come from the wrapped GUIObject. Drawing
 * scales the nine-patch by the object's current zoom around its centre but keeps the label at font
 * size. The dialog reference is shared state: press reads its buttonInfos, viewId and buttonIds
 * and then closes it.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.platform.GameGDX;

/**
 * One button of a DialogBoxView: a nine-patch drawn over its GUI object's box with the label
 * centred on it. Pressing it reports its index as the dialog's result and closes the dialog.
 */
public class DialogBoxButton implements SelectableButton {
    public int index;
    public String label;
    public GUIObject guiObject;
    public NinePatchDrawable drawable;
    public DialogBoxView dialog;

    public DialogBoxButton(int index, String label, GUIObject guiObject, NinePatchDrawable drawable, DialogBoxView dialog) {
        this.index = index;
        this.label = label;
        this.guiObject = guiObject;
        this.drawable = drawable;
        this.dialog = dialog;
    }

    /**
     * Style of the dialog with an image: the image and the message fill the middle of the box, so
     * the button goes down onto the box's bottom edge.
     */
    public void applyStyle() {
        // Screen centre plus half the box height gives the box's edge, and the button is set three
        // quarters of its height back from it; with screen height 720, box 400 and button 80 this
        // gives 360 + 200 - 60 = 500.
        float y = GameManager.screenHeight / 2.0f + dialog.boxHeight / 2.0f - guiObject.height * 0.75f;
        guiObject.setPosition(guiObject.getCenterX(), y);
    }

    public void draw(PolygonSpriteBatch batch) {
        float zoom = guiObject.zoom;
        // Width and height grow with zoom while the rectangle stays centred on the object's
        // centre, so a zoom animation enlarges the button in place; the label is not scaled.
        float w = guiObject.getWidth() * zoom;
        float h = guiObject.getHeight() * zoom;
        drawable.draw(batch, guiObject.getCenterX() - w / 2, guiObject.getCenterY() - h / 2, w, h);
        GuiViewAssetCacher.font.drawString(label, batch,
                guiObject.getCenterX() - GuiViewAssetCacher.font.getStringWidth(label) / 2.0f,
                guiObject.getCenterY() - GuiViewAssetCacher.font.getLineHeight() / 2.0f);
    }

    /**
     * Runs the button's action (dialogs built from DialogBoxButtonInfo), reports the index to the
     * game as the dialog's selection, and closes the dialog.
     */
    public void press() {
        // Dialogs without buttonInfos, or with fewer infos than this index, skip the action but
        // still report the index and close.
        if (dialog.buttonInfos != null && index < dialog.buttonInfos.length) {
            dialog.buttonInfos[index].invoke();
        }
        // The action runs first and the dialog closes last, so the action and the result dispatch
        // both still see the dialog open.
        GameGDX.instance.dispatchActivityResult(dialog.viewId, index, dialog.buttonIds);
        dialog.closeDialog();
    }

    @Override
    public float getX() {
        return guiObject.getCenterX();
    }

    @Override
    public float getY() {
        return guiObject.getCenterY();
    }

    @Override
    public float getWidth() {
        return guiObject.getWidth();
    }

    @Override
    public float getHeight() {
        return guiObject.getHeight();
    }

    /**
     * Dialog buttons are always visible, enabled and unshifted; only the GUI object's active flag
     * can make the selector treat them as inactive.
     */
    @Override
    public float getOffset() {
        return 0;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isInactive() {
        return !guiObject.active;
    }

    @Override
    public void setZoom(float zoom) {
        guiObject.setZoom(zoom);
    }

    @Override
    public void resetZoom(boolean dontResetImmediately) {
        guiObject.resetZoom(dontResetImmediately);
    }

    @Override
    public void onDeselect() {
        guiObject.onDeselect();
    }

    /**
     * Releasing the select key over a dialog button presses it.
     */
    @Override
    public void release() {
        press();
    }
}
