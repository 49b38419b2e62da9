/*
 * Lays out and draws a tree of credit entries. setY walks the tree top-down, starting each child
 * where its parent's own line or the previous sibling's subtree ended. paint then draws only
 * subtrees that overlap the screen. top and bottom stay 0 until setY runs, so setY must come
 * before paint.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * One entry of the scrolling credits: its own line (a category title or a line of text) with the
 * entries added to it laid out one under the other below it. setY places the entry's top edge;
 * y grows downwards, so top and bottom are the entry's first and last pixel rows on screen.
 */
public class CreditComponent {
    public int top;
    public int bottom;
    public ArrayList children = new ArrayList();

    public void add(CreditComponent child) {
        children.add(child);
    }

    /**
     * The height of the entry's own line, without the entries below it.
     */
    public int getLineHeight() {
        return 0;
    }

    public void setY(float y) {
        top = (int) y;
        // Children start just under this entry's own line: top 100 with a 30-pixel line puts the
        // first child at 130.
        int next = top + getLineHeight();
        for (int i = 0; i < children.size(); i++) {
            CreditComponent child = (CreditComponent) children.get(i);
            child.setY(next);
            // Each later child begins where the previous child's whole subtree ended, so nested
            // groups stack without overlapping.
            next = child.bottom;
        }
        // With no children bottom is top plus the line height; otherwise it is the end of the last
        // descendant.
        bottom = next;
    }

    /**
     * Draws what of the entry is on screen.
     */
    public void paint(PolygonSpriteBatch batch) {
        // Every child lies between top and bottom, so when the entry is fully above or below the
        // screen the whole subtree is skipped.
        if (bottom < 0 || top > GameManager.screenHeight) {
            return;
        }
        paintLine(batch);
        for (int i = 0; i < children.size(); i++) {
            ((CreditComponent) children.get(i)).paint(batch);
        }
    }

    public void paintLine(PolygonSpriteBatch batch) {
    }

    /**
     * Draws a text centred across the screen at the entry's top.
     */
    public final void drawCentered(PolygonSpriteBatch batch, GameFont font, String text, int r, int g, int b) {
        // A null font or empty text draws nothing, which is how blank rows come out empty.
        if (font == null || text.length() == 0) {
            return;
        }
        // Text 200 wide on a 1280 design width starts at 640 - 100 = 540.
        font.drawString(text, batch, GameManager.designWidth / 2.0f - font.getStringWidth(text) / 2.0f, top, r, g, b, 255);
    }

    public void dispose() {
        for (int i = 0; i < children.size(); i++) {
            ((CreditComponent) children.get(i)).dispose();
        }
        children.clear();
    }
}
