/*
 * Shows text as a wrapped TextBox over a bitmap instead of as a single line. loadFont builds the
 * box from the font, boxWidth, text and baseScale, and draw only places it by relX and relY.
 */
package com.taltavik.localization;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.platform.Bitmap;

public class TextBoxOnBitmap extends StringOnBitmap
{
    public TextBox textBox;
    public int boxWidth;

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch,  Bitmap bitmap,float x, float y,float zoom,float scale)
    {
        textBox.drawText(polygonSpriteBatch,x+bitmap.getWidth()*zoom*relX,y+bitmap.getHeight()*scale*relY);
    }

    @Override
    public void loadFont() {
        super.loadFont();

        textBox = new TextBox(font, boxWidth, 1000, text, baseScale);
        textBox.setHorizontalAlign(3);
        textBox.setVerticalAlign(3);
    }
}
