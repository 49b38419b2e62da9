/*
 * Holds, in static fields, the textures, nine-patches, close-button bitmap, button sound and font
 * that every DialogBoxView reads. loadAssets must run before any dialog is constructed, because
 * the dialog constructor takes boxDrawable, buttonDrawable, greenButtonDrawable, font and
 * closeButtonBitmap from here. The drawables wrap the patches and the patches wrap the textures,
 * so dispose frees the textures and clears the patch and drawable references together.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class GuiViewAssetCacher {
    public static Bitmap tertiaryBitmap;
    public static Bitmap secondaryBitmap;
    public static Bitmap closeButtonBitmap;
    public static Texture boxTexture;
    public static Texture buttonTexture;
    public static Texture greenButtonTexture;
    public static NinePatchDrawable buttonDrawable;
    public static NinePatchDrawable greenButtonDrawable;
    public static NinePatchDrawable boxDrawable;
    public static NinePatch buttonPatch;
    public static NinePatch boxPatch;
    public static NinePatch greenButtonPatch;
    public static GameFont font;

    public static void releasePatches() {
        // Drops only these two references; dialogs already built keep their own references to the
        // drawables.
        boxPatch = null;
        buttonDrawable = null;
    }

    public static void loadAssets() {
        SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");
        boxTexture = new Texture("Images/boxpatch_9v3.png");
        // libGDX NinePatch takes the split sizes in left, right, top, bottom order.
        boxPatch = new NinePatch(boxTexture, 182, 203, 90, 105);

        buttonTexture = new Texture("Images/buttonpatch.9.png");
        // Both button textures use the same split sizes, so plain and green buttons stretch
        // identically.
        buttonPatch = new NinePatch(buttonTexture, 23, 24, 20, 19);

        greenButtonTexture = new Texture("Images/buttonpatchGreen.9.png");
        greenButtonPatch = new NinePatch(greenButtonTexture, 23, 24, 20, 19);

        closeButtonBitmap = new Bitmap("Images/close.png");
        boxDrawable = new NinePatchDrawable(boxPatch);
        buttonDrawable = new NinePatchDrawable(buttonPatch);
        greenButtonDrawable = new NinePatchDrawable(greenButtonPatch);
        // Only a reference to Game.gameFont; dispose frees neither the font nor closeButtonBitmap.
        font = Game.gameFont;
    }

    public static void dispose() {
        tertiaryBitmap.dispose(); secondaryBitmap.dispose();
        tertiaryBitmap = null; secondaryBitmap = null;
        boxTexture.dispose();boxTexture = null;
        buttonTexture.dispose();buttonTexture = null;
        greenButtonTexture.dispose();greenButtonTexture = null;
        buttonPatch = boxPatch = null;
        boxDrawable = buttonDrawable = null;
    }
}
