/*
 * Draws one or more lines of text at a Spine bone, so a skeleton slot can show words in a game
 * font. loadFonts must run before draw: it fills fonts from the cache shared through
 * StringsOnBitmapManager, and draw returns at once while fonts is null. The arrays texts, fonts
 * and scales are read by the same index, so fonts and scales need at least as many entries as
 * texts. Game.isEnglishLocale, set by LocalizationManager.applyLocale, decides whether
 * hideInEnglish words are skipped.
 */
package com.taltavik.localization;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class AnimationWord
{
    /**
     * charSpacing scales how far the text is shifted left by its own width; widthSpacing scales
     * the width passed to drawStringTransformed.
     */
    public float charSpacing,widthSpacing;

    public String[] texts;
    public String[] fontNames;
    public GameFont[] fonts;
    public Color tint;
    public float[] scales;
    public boolean hidden;
    public float offsetX,offsetY;
    public boolean hideInEnglish;
    /**
     * When set, a rectangle is drawn behind each line, and its four values go to Bitmap.drawRect
     * as its last four arguments.
     */
    public int[]  clipRect;

    public void draw(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton, Bone bone, Attachment attachment, Point cameraPoint, Slot slot) {

        if (Game.isEnglishLocale && hideInEnglish)
            return;

        // A null tint falls back to the slot's color.
        Color tintToUse = tint;
        if(tintToUse==null)
            tintToUse = slot.getColor();

        if(this.fonts == null)
            return;

        float offYs = 0;
        // The text sits at the bone, offset like the slot's region attachment.
        float attachmentX = attachment instanceof RegionAttachment ? ((RegionAttachment) attachment).getX() : 0;
        float attachmentY = attachment instanceof RegionAttachment ? ((RegionAttachment) attachment).getY() : 0;

        for (int i = 0; i < texts.length; i++)
        {
            // The line's scale adds the bone's change in world scale to the base: scales[i] 0.8
            // with world scale 1.5 gives 0.8 + 0.5 = 1.3.
            float baseScaleX = (scales[i] + (bone.getWorldScaleX() - 1));
            float baseScaleY =(scales[i] + (bone.getWorldScaleY() - 1));

            // background rectangle behind the line
            if( clipRect != null)
            {
               float x = bone.getWorldX() + attachmentX - cameraPoint.x - GameManager.designWidth/2;
                // The rectangle spans two line heights on each side of the line's anchor y, and
                // the full design width centred on the bone's x.
                float y = bone.getWorldY() - attachmentY - cameraPoint.y - ((fonts[i].getLineHeight() * baseScaleY / 2.0f)*4)  + offYs+offsetY;
                float width = GameManager.designWidth;
                float height = fonts[i].getLineHeight() * baseScaleY *4;

                Bitmap.drawRect(polygonSpriteBatch,x,y,width,height,clipRect[0],clipRect[1],clipRect[2],clipRect[3]);
            }

            // Color components go from 0 to 1 floats to 0 to 255 ints by truncation, so 0.5
            // becomes 127.
            fonts[i].drawStringTransformed(texts[i], polygonSpriteBatch, bone.getWorldX() + attachmentX - cameraPoint.x - fonts[i].getStringWidth(texts[i]) * baseScaleX * charSpacing+offsetX, bone.getWorldY() - attachmentY - cameraPoint.y - fonts[i].getLineHeight() * baseScaleY / 2.0f +offYs+offsetY, (int) (tintToUse.r * 255), (int) (tintToUse.g * 255), (int) (tintToUse.b * 255), (int) (tintToUse.a * 255), baseScaleX, baseScaleY, fonts[i].getStringWidth(texts[i]) * baseScaleX*widthSpacing, fonts[i].getLineHeight() * baseScaleY, bone.getScaleX());

            // Each next line is moved by this line's scaled height, so the lines stack instead of
            // overlapping.
            offYs+=fonts[i].getLineHeight()*baseScaleY;
        }
    }

    public void loadFonts() {
        if(fontNames==null)
            return;

        fonts = new GameFont[fontNames.length];
        try
        {
            for (int i = 0; i < fontNames.length; i++) {
                try {
                    // A font already in the shared cache is reused; only a missing one is loaded
                    // and then added under its name.
                    fonts[i] = (GameFont) StringsOnBitmapManager.loadedFonts.get(fontNames[i]);
                    if (fonts[i] == null) {
                        fonts[i] = new GameFont(fontNames[i]);
                        StringsOnBitmapManager.loadedFonts.put(fontNames[i], fonts[i]);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e) {e.printStackTrace();}
    }

}
