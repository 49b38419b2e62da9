/*
 * Draws one centred gold title on its row; font and spacing are static, so init sets them for
 * every title at once and must run before setY lays the credits out.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;

/**
 * A titled group of the credits, in the title font and colour; a category with an empty title is a
 * blank row between groups.
 */
public class CreditCategory extends CreditComponent {
    public static GameFont font;
    /**
     * Space below the title, in pixels.
     */
    public static int spacing;

    public String title;

    public CreditCategory(String title) {
        this.title = title;
    }

    public static void init(GameFont titleFont, int titleSpacing) {
        font = titleFont;
        spacing = titleSpacing;
    }

    public static void resetStatic() {
        font = null;
        spacing = 0;
    }

    @Override
    public int getLineHeight() {
        // A 24-pixel font with spacing 8 gives a 32-pixel row; with no font set the row is only
        // the spacing high.
        return (font == null ? 0 : font.getLineHeight()) + spacing;
    }

    @Override
    public void paintLine(PolygonSpriteBatch batch) {
        // 255, 214, 72 sets titles apart from the white content lines.
        drawCentered(batch, font, title, 255, 214, 72);
    }
}
