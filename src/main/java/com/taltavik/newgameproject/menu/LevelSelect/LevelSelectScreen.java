/*
 * Shows the campaign one area at a time: the constructor picks the area to open, and showArea
 * rebuilds the mission buttons and chooses a mission. pointerReleased routes taps to area
 * stepping, mission choice, Play or Back, and paintUI draws the buttons, their overlays and the
 * briefing. The static areaIndex outlives the screen, so a newly built screen opens where the last
 * one stopped. Mission button i always stands for area.levels entry i, because showArea adds them
 * in that order. Every method that reads area expects showArea to have run first.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * The story screen: one area at a time with a button per mission, the chosen mission's briefing,
 * and Play. Arrows step through the areas; locked missions cannot be chosen. The area shown last
 * is shown again on the next visit.
 */
public class LevelSelectScreen extends Screen {
    /**
     * Passed to Screen as this screen's id.
     */
    public static final int SCREEN_ID = 2020;
    /**
     * -1 shows the area of the current level.
     */
    public static int areaIndex = -1;

    /**
     * Null only when there are no areas at all; paintUI and showArea test for that case.
     */
    public LevelSelectArea area;
    public Level selectedLevel;
    /**
     * One GUIObject per level of the current area, in the same order as area.levels.
     */
    public ArrayList missionButtons = new ArrayList();
    public GUIObject previousButton;
    public GUIObject nextButton;
    public GUIObject playButton;
    public GUIObject backButton;
    public Bitmap background;
    /**
     * Set by the first deallocate so that a second call does nothing.
     */
    public boolean released;

    public LevelSelectScreen(GameView gameView) {
        super(SCREEN_ID, gameView);
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        background = new Bitmap("Images/GUI/background.png");
        previousButton = GUIObject.createText(1, "<", (int) (w * 0.08f), (int) (h * 0.12f), 90, 90);
        nextButton = GUIObject.createText(2, ">", (int) (w * 0.92f), (int) (h * 0.12f), 90, 90);
        playButton = GUIObject.createText(3, "PLAY", (int) (w * 0.85f), (int) (h * 0.88f), 260, 100);
        backButton = GUIObject.createText(4, "BACK", (int) (w * 0.15f), (int) (h * 0.88f), 260, 100);

        // A stale or unset index is replaced by the area of the current level. Without a current
        // level, AreaInfo.currentArea is used, and with neither the first area. For example, a
        // current level in the area with index 3 opens area 3.
        if (areaIndex < 0 || areaIndex >= LevelSelectArea.areas.size()) {
            LevelSelectArea currentArea = AreaInfo.currentArea;
            if (LevelInfo.getCurrentLevel() != null) {
                currentArea = AreaInfo.find(LevelInfo.getCurrentLevel().getArea());
            }
            areaIndex = currentArea == null ? 0 : currentArea.index;
        }
        showArea(areaIndex);
    }

    public static void resetStatic() {
        areaIndex = -1;
    }

    /**
     * Lays out a button per mission of the area, in rows of five, and chooses the current level
     * if it is in the area, or else the area's last unlocked mission.
     */
    public final void showArea(int index) {
        // Old buttons are freed before the new set is built, so switching areas does not leave the
        // previous area's buttons alive.
        disposeMissionButtons();
        if (LevelSelectArea.areas.size() == 0) {
            area = null;
            selectedLevel = null;
            return;
        }
        // Clamped, so stepping past either end stays put: showArea(-1) shows area 0, and with 4
        // areas showArea(4) shows area 3.
        areaIndex = Math.max(0, Math.min(LevelSelectArea.areas.size() - 1, index));
        area = (LevelSelectArea) LevelSelectArea.areas.get(areaIndex);
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        int columns = 5;
        for (int i = 0; i < area.levels.size(); i++) {
            Level level = (Level) area.levels.get(i);
            // Grid of five columns. The i % columns part picks the column and i / columns picks
            // the row. For i = 7 this gives column 2 and row 1, so x = w*0.5 and y = h*0.44.
            int x = (int) (w * (0.2f + 0.15f * (i % columns)));
            int y = (int) (h * (0.3f + 0.14f * (i / columns)));
            // Ids start at 100 so they never clash with the fixed buttons 1 to 4.
            missionButtons.add(GUIObject.createText(100 + i, level.getDisplayName(), x, y, 150, 90));
        }
        selectedLevel = null;
        for (int i = 0; i < area.levels.size(); i++) {
            Level level = (Level) area.levels.get(i);
            // Compared by reference, so only the very Level object that is current matches. A
            // current level that is locked is not chosen.
            if (level == LevelInfo.getCurrentLevel() && !LevelSelectArea.isLevelLocked(level)) {
                selectedLevel = level;
            }
        }
        if (selectedLevel == null) {
            // The loop does not break, so the last unlocked level in list order wins. With levels
            // A, B, C and only C locked, B is chosen.
            for (int i = 0; i < area.levels.size(); i++) {
                Level level = (Level) area.levels.get(i);
                if (!LevelSelectArea.isLevelLocked(level)) {
                    selectedLevel = level;
                }
            }
        }
        // At either end the matching arrow is switched off, and Play is switched off when no
        // mission could be chosen.
        previousButton.active = areaIndex > 0;
        nextButton.active = areaIndex < LevelSelectArea.areas.size() - 1;
        playButton.active = selectedLevel != null;
    }

    /**
     * Plays the chosen mission in the campaign mode, with its area current.
     */
    public final void playSelected() {
        LevelInfo.selectGameModeById(1001);
        // The level is given by its index in LevelSelectArea's list, not by its index within the
        // area.
        LevelInfo.selectLevel(LevelSelectArea.listIndex(selectedLevel));
        AreaInfo.selectArea(area);
        Game.changeView(500);
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // The fixed buttons are tested before the mission buttons, and each handled tap returns,
        // so one release triggers at most one action.
        if (backButton.containsPoint(x, y)) {
            Game.playClickSound();
            onBack();
            return;
        }
        if (previousButton.containsPoint(x, y)) {
            Game.playClickSound();
            showArea(areaIndex - 1);
            return;
        }
        if (nextButton.containsPoint(x, y)) {
            Game.playClickSound();
            showArea(areaIndex + 1);
            return;
        }
        if (playButton.containsPoint(x, y)) {
            Game.playClickSound();
            playSelected();
            return;
        }
        for (int i = 0; i < missionButtons.size(); i++) {
            if (((GUIObject) missionButtons.get(i)).containsPoint(x, y)) {
                // Works because mission button i was built from area.levels entry i.
                Level level = (Level) area.levels.get(i);
                if (LevelSelectArea.isLevelLocked(level)) {
                    // A locked mission only raises an alert, and the current choice stays as it
                    // was.
                    PlatformService.showSimpleAlert("Mission Locked", "Complete the previous mission to unlock it.");
                } else {
                    Game.playClickSound();
                    selectedLevel = level;
                    // Choosing any unlocked mission makes Play available even if no mission was
                    // chosen before.
                    playButton.active = true;
                }
                return;
            }
        }
    }

    @Override
    public void onBack() {
        Game.changeView(505);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Centres the background on the design area, whatever its size.
        Bitmap.drawBitmapAt(batch, background, GameManager.designWidth / 2.0f - background.getWidth() / 2.0f, GameManager.screenHeight / 2.0f - background.getHeight() / 2.0f);
    }

    @Override
    public void paintUI(PolygonSpriteBatch batch) {
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        // With no areas only the message and Back are drawn, because the other buttons have
        // nothing to act on.
        if (area == null) {
            String none = "No missions";
            Game.gameFont.drawString(none, batch, w / 2.0f - Game.gameFont.getStringWidth(none) / 2.0f, h / 2.0f);
            backButton.render(batch);
            return;
        }
        // For example "AREA 2   3/8": 3 unlocked missions out of 8 in the area.
        String title = "AREA " + area.name + "   " + area.getUnlockedCount() + "/" + area.levels.size();
        Game.gameFont.drawString(title, batch, w / 2.0f - Game.gameFont.getStringWidth(title) / 2.0f, h * 0.12f - Game.gameFont.getLineHeight() / 2.0f);
        for (int i = 0; i < missionButtons.size(); i++) {
            GUIObject button = (GUIObject) missionButtons.get(i);
            Level level = (Level) area.levels.get(i);
            // The chosen mission gets an amber tint and locked missions a dark one. The chosen one
            // is tested first, so it never gets the dark tint.
            if (level == selectedLevel) {
                Bitmap.drawRect(batch, button.getLeft(), button.getTop(), button.getWidth(), button.getHeight(), 255, 200, 0, 120);
            } else if (LevelSelectArea.isLevelLocked(level)) {
                Bitmap.drawRect(batch, button.getLeft(), button.getTop(), button.getWidth(), button.getHeight(), 0, 0, 0, 160);
            }
            button.render(batch);
        }
        if (selectedLevel != null) {
            drawBriefing(batch, w, h);
        }
        previousButton.render(batch);
        nextButton.render(batch);
        playButton.render(batch);
        backButton.render(batch);
    }

    /**
     * The chosen mission's name, description and reward, under the mission buttons.
     */
    public final void drawBriefing(PolygonSpriteBatch batch, int w, int h) {
        // The first line starts at 66% of the screen height.
        float y = h * 0.66f;
        String[] lines = {selectedLevel.getDisplayName(), selectedLevel.subtitle, selectedLevel.rewardText};
        for (int i = 0; i < lines.length; i++) {
            // A missing or empty subtitle or reward is skipped without leaving a gap.
            if (lines[i] == null || lines[i].length() == 0) {
                continue;
            }
            // The name is drawn at full size and the other lines at 0.75. The width is scaled the
            // same way, so each line stays centred.
            float scale = i == 0 ? 1.0f : 0.75f;
            Game.gameFont.drawString(lines[i], batch, w / 2.0f - Game.gameFont.getStringWidth(lines[i]) * scale / 2, y, 255, 255, 255, 255, scale);
            // For example, with a line height of 40 the name moves y down 50 and a subtitle moves
            // it down 40.
            y += Game.gameFont.getLineHeight() * scale + 10;
        }
    }

    public final void disposeMissionButtons() {
        for (int i = 0; i < missionButtons.size(); i++) {
            ((GUIObject) missionButtons.get(i)).dispose();
        }
        missionButtons.clear();
    }

    @Override
    public void deallocate() {
        // Makes a second call do nothing, so no button or bitmap is disposed twice.
        if (released) {
            return;
        }
        released = true;
        disposeMissionButtons();
        if (background != null) {
            background.dispose();
        }
        background = null;
        previousButton.dispose();
        nextButton.dispose();
        playButton.dispose();
        backButton.dispose();
    }
}
