/*
 * The survival menu. onPointerMove only records what was hit, as a chosen mode or an exit request,
 * and onFinish acts on it afterwards. An exit is handled before a chosen mode. The mode buttons
 * line up with MODES by index, and getSelectableButtons returns them in that order with Back last.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;

/**
 * Survival (view 514): a button for each survival mode; the chosen mode is selected and launched.
 * Back returns to the menu when the view was opened from it, or else to the level select.
 */
public class ViewSurvival extends GUIGameView {
    /**
     * Static, so whoever opens this view sets it beforehand. True sends Back to view 508, false to
     * 505.
     */
    public static boolean startedFromMenu;

    /**
     * The survival modes, each played on its own survival map (LevelInfo.getCurrentMapPath).
     */
    public static final int[] MODES = {1002, 1004, 1005, 1008, 1009};
    /**
     * Parallel to MODES; used when the game gives no name for a mode.
     */
    public static final String[] DEFAULT_NAMES = {"SAVIOUR", "MERCENARY", "BOSS AREAS", "BOSS RUSH", "TIME TRIAL"};

    public Bitmap background;
    public GUIObject[] modeButtons;
    public GUIObject backButton;
    public int chosenMode = -1;
    public boolean exitRequested;

    public ViewSurvival() {
        super(514);
    }

    public static String getModeName(int index) {
        String name = LevelInfo.getGameModeName(MODES[index]);
        // The game's own name is upper-cased. A null or empty name falls back to DEFAULT_NAMES at
        // the same index.
        return name == null || name.length() == 0 ? DEFAULT_NAMES[index] : name.toUpperCase();
    }

    @Override
    public void createScreen() {
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        background = new Bitmap("Images/GUI/background.png");
        modeButtons = new GUIObject[MODES.length];
        for (int i = 0; i < MODES.length; i++) {
            // Buttons are centred and stacked downward, 13% of the screen height apart. Mode 4
            // ends at h*0.74.
            modeButtons[i] = GUIObject.createText(i, getModeName(i), w / 2, (int) (h * (0.22f + 0.13f * i)), 520, 90);
        }
        // Back gets id 5, one past the last mode button's id, so the ids do not clash.
        backButton = GUIObject.createText(MODES.length, "BACK", (int) (w * 0.12f), (int) (h * 0.9f), 220, 90);
    }

    @Override
    public SelectableButton[] getSelectableButtons() {
        SelectableButton[] all = new SelectableButton[modeButtons.length + 1];
        for (int i = 0; i < modeButtons.length; i++) {
            all[i] = modeButtons[i];
        }
        all[modeButtons.length] = backButton;
        return all;
    }

    @Override
    public void onPointerMove(int pointerId, int x, int y) {
        super.onPointerMove(pointerId, x, y);
        if (backButton.containsPoint(x, y)) {
            Game.playCloseSound();
            // Only sets a flag; the view change waits for onFinish.
            exitRequested = true;
            return;
        }
        for (int i = 0; i < modeButtons.length; i++) {
            if (modeButtons[i].containsPoint(x, y)) {
                Game.playClickSound();
                // Stores the mode id, not the button index.
                chosenMode = MODES[i];
                return;
            }
        }
    }

    @Override
    public void onBack() {
        exitRequested = true;
    }

    /**
     * A survival run still has a current level for its scores and rewards: the last unlocked one,
     * when none is chosen yet.
     */
    public final void launch(int mode) {
        if (LevelInfo.getCurrentLevel() == null) {
            // Runs only when no level is current, so a level chosen earlier is kept.
            LevelInfo.selectLevel(LevelInfo.getUnlockedLevelId());
        }
        LevelInfo.selectGameModeById(mode);
        LevelInfo.launchSelectedMode();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // An exit wins over a chosen mode if both are set.
        if (exitRequested) {
            exitRequested = false;
            Game.changeView(startedFromMenu ? 508 : 505);
            return;
        }
        if (chosenMode != -1) {
            int mode = chosenMode;
            // Cleared before launching so the same mode is not launched twice.
            chosenMode = -1;
            launch(mode);
        }
    }

    @Override
    public void paintUI(PolygonSpriteBatch batch) {
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        // The background is drawn in the UI pass, so super.paintUI, called last, draws over
        // everything here.
        Bitmap.drawBitmapAt(batch, background, w / 2.0f - background.getWidth() / 2.0f, h / 2.0f - background.getHeight() / 2.0f);
        String title = "SURVIVAL";
        Game.gameFont.drawString(title, batch, w / 2.0f - Game.gameFont.getStringWidth(title) / 2.0f, h * 0.08f);
        for (int i = 0; i < modeButtons.length; i++) {
            modeButtons[i].render(batch);
        }
        backButton.render(batch);
        super.paintUI(batch);
    }

    @Override
    public void deallocate() {
        // The superclass is freed first, and then this view's bitmap and buttons.
        super.deallocate();
        if (background != null) {
            background.dispose();
        }
        background = null;
        for (int i = 0; i < modeButtons.length; i++) {
            modeButtons[i].dispose();
        }
        backButton.dispose();
    }
}
