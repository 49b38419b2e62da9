/*
 * Only groups the unit interface; each unit draws itself at the position the box passes in and can
 * be hidden.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Parts of a tutorial message box.
 */
public class TutorialMessage {
    /**
     * One piece of a message (a line of text, an icon, an arrow), drawn relative to the box.
     */
    public interface ITutorialMessageUnit {
        void paint(PolygonSpriteBatch batch, float x, float y);

        void hide();
    }
}
