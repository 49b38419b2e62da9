/*
 * Draws one centred white credits line on its row; font and spacing are static, shared by all
 * lines, set by init and cleared by resetStatic.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;

/**
 * A line of text of the credits, in the text font; an empty line is a blank row.
 */
public class CreditContent extends CreditComponent {
    public static GameFont font;
    /**
     * Space below the line, in pixels.
     */
    public static int spacing;

    public String text;

    public CreditContent(String text) {
        this.text = text;
    }

    public static void init(GameFont textFont, int lineSpacing) {
        font = textFont;
        spacing = lineSpacing;
    }

    public static void resetStatic() {
        font = null;
        spacing = 0;
    }

    @Override
    public int getLineHeight() {
        // A 20-pixel font with spacing 4 gives a 24-pixel row; before init the row is 0 high.
        return (font == null ? 0 : font.getLineHeight()) + spacing;
    }

    @Override
    public void paintLine(PolygonSpriteBatch batch) {
        // White, unlike the gold category titles.
        drawCentered(batch, font, text, 255, 255, 255);
    }
}
