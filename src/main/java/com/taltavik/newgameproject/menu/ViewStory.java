/*
 * The story-mode view, which puts a LevelSelectScreen inside itself; the screen does all the
 * drawing and input.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectScreen;

/**
 * Story mode (view 506): the campaign by areas, through LevelSelectScreen.
 */
public class ViewStory extends GUIGameView {

    public ViewStory() {
        super(506);
    }

    public static GameView create() {
        return new ViewStory();
    }

    @Override
    public void createScreen() {
        // The screen is given this view as its GameView.
        screen = new LevelSelectScreen(this);
    }
}
