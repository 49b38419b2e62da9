/*
 * Draws a piece of localized text over a bitmap, placed by fractions of the bitmap's size and
 * scaled with the view's zoom. initialize must run before draw: it translates text through
 * LocalizationManager and loads the font, sharing StringsOnBitmapManager.loadedFonts by name with
 * AnimationWord.
 */
package com.taltavik.localization;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class StringOnBitmap
{
    public float relX,relY;
    public float baseScale;
    public float alignX, alignY;
    public boolean enabled;
    public float maxScale;
    public String text,fontName;
    public GameFont font;
    public boolean shrinkToFit;
    public boolean scaleWithZoom;
    /** Only the text is meant to show: the bitmap under it is not drawn. */
    public boolean hideBitmap;

    /**
     * Readies the string for the bitmap that shows it: the text in the current language and its
     * font.
     */
    public void initialize() {
        text = LocalizationManager.localize(text);
        if (font == null) {
            loadFont();
        }
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch, Bitmap bitmap,float x, float y,float zoom,float scale)
    {
        // Zoom is added to the base scale, so baseScale 1 at zoom 1.2 gives 1.2. With
        // scaleWithZoom set, a zoom at or below 1 keeps baseScale.
        float baseScaleToUse=baseScale+(zoom-1);
        if(scaleWithZoom && zoom<=1)
            baseScaleToUse = baseScale;

        // -999 means no upper limit
        if(maxScale!=-999 && baseScaleToUse>maxScale)
            baseScaleToUse=maxScale;


        if(shrinkToFit)
        {
            // The scale drops by 0.01 until the text plus four spaces fits the zoomed bitmap
            // width.
            while(font.getStringWidth(text+"    ")*baseScaleToUse>bitmap.getWidth()*zoom)
                baseScaleToUse-=0.01f;
        }

        // relX picks a point across the zoomed bitmap, and alignX subtracts that fraction of the
        // text width: 0 starts the text there, 0.5 centres it and 1 ends it there. Vertical
        // placement uses scale instead of zoom.
        float scoreDrawPosX = (x-(bitmap.getWidth()*(zoom-1))/2+relX * bitmap.getWidth()*zoom - font.getStringWidth(text) * baseScaleToUse * alignX);

        font.drawString(text, polygonSpriteBatch, scoreDrawPosX, y -(bitmap.getHeight()*(scale-1))/2 +relY * bitmap.getHeight()*scale - font.getLineHeight() * baseScaleToUse * alignY, 255, 255, 255, 255, baseScaleToUse, baseScaleToUse);
    }

    public void loadFont() {
        try {
            font = (GameFont) StringsOnBitmapManager.loadedFonts.get(fontName);
            if (font == null) {
                font = new GameFont(fontName);
                StringsOnBitmapManager.loadedFonts.put(fontName, font);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
