/*
 * Shows the current mission goal as orange text, with two counter texts, while a mission-mode game
 * is selected. Each paint decides visibility from LevelInfo and AreaInfo. When hidden, it hides
 * its children and draws nothing. Otherwise it sets the goal string for the game mode, refreshes
 * the counters, shows its children, then lays out and draws the text box. The counters are looked
 * up in onCreatedAllObjects, which must run before the first visible paint because updateCounters
 * dereferences them.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.shop.Time;

import java.io.IOException;

public class TextShowingPlayerSideMission extends DecorationImage {

    public GameFont font;
    public TextBox textBox;

    public TextShowingPlayerSideMission(EntityMapInfo eInfo) {
        super(eInfo);
        try {
            font = new GameFont("fonts/dialogueBoxFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The text box is 1.3 times the image width, with font scale 0.8 and line spacing of 20%
        // of the font's line height. Its initial text is replaced on every visible paint.
        textBox = new TextBox(font, (int)(((float)image.getWidth()) * 1.3f), "Goal: Compelete 30 waves \n in 5 mins".toUpperCase(), 1, 1, 0.8f, (int)(font.lineHeight * 0.2f));
    }

    public final void hideChildren(){
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                Entity cc = ((Entity) childrenList.get(i));
                cc.hide = true;
            }
        }
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch spriteBatch) {

    }

    /**
     * A child is shown again only while Game.childrenVisible is set and the child has no
     * hideCondition property. Children with that property keep whatever hide state they already
     * have.
     */
    public final void showChildren(){
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                if (Game.childrenVisible) {
                    Entity cc = ((Entity) childrenList.get(i));
                    if (!cc.entityMapInfo.properties.containsKey("hideCondition")) {
                        cc.hide = false;
                    }
                }

            }
        }
    }

    public final void updateCounters(){
        // Both mission values are truncated to int before being written into the counter texts.
        primaryText.changeText(""+(int)AreaInfo.selectedArea.missionInfo.primaryValue);
        secondaryText.changeText(""+(int)AreaInfo.selectedArea.missionInfo.secondaryValue);
    }

    @Override
    public void _deallocateClass() {

        // Returns at once from a nested call while release is in progress. The flag is cleared
        // after the parent has released.
        if (deallocating) return;
        deallocating = true;

        if(font != null)
            font.dispose();
        font = null;

        if(textBox != null)
            textBox.dispose();
        textBox = null;

        if(primaryText != null)
            primaryText._deallocateClass();
        primaryText = null;

        if(secondaryText != null)
            secondaryText._deallocateClass();
        secondaryText = null;

        super._deallocateClass();
        deallocating = false;
    }

    public boolean deallocating = false;
    public DecorationText primaryText;
    public DecorationText secondaryText;

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        primaryText = (DecorationText)PolygonMap.entityMap.get("s_DecorationText.60489");
        secondaryText = (DecorationText)PolygonMap.entityMap.get("s_DecorationText.60492");
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        // The entity's own update is empty, so the parent update runs here, once per paint.
        super.update();
        // Hidden unless a mission-mode game is active, an area is selected, that area's mission
        // list contains its selected mission, and the mission's currentIndex is not -999.
        if(LevelInfo.currentGameMode == null){
            hide = true;
        }else if(! LevelInfo.currentGameMode.isMissionMode){
            hide = true;
        }else if(AreaInfo.selectedArea == null){
            hide = true;
        }else if(!AreaInfo.selectedArea.area.missions.contains(AreaInfo.selectedArea.missionInfo)){
            this.hide = true;
        }else if(AreaInfo.selectedArea.missionInfo.currentIndex == -999){
            this.hide = true;
        }else {
            // Mode 1007 shows the wave target and formatted time limit at currentIndex, mode 1006
            // shows the wave target only, and any other mode shows the boss goal.
            if (LevelInfo.currentGameMode.id == 1007) {
                textBox.setText(("Goal: Complete " + (int) AreaInfo.selectedArea.missionInfo.waveTargets[AreaInfo.selectedArea.missionInfo.currentIndex] + " waves \n within " + Time.formatTime((int) AreaInfo.selectedArea.missionInfo.timeLimits[AreaInfo.selectedArea.missionInfo.currentIndex])).toUpperCase());
                updateCounters();
                this.hide = false;
            } else if (LevelInfo.currentGameMode.id == 1006) {
                textBox.setText(("Goal: Complete  " + (int) AreaInfo.selectedArea.missionInfo.waveTargets[AreaInfo.selectedArea.missionInfo.currentIndex] + " waves").toUpperCase());
                updateCounters();
                this.hide = false;
            } else {
                textBox.setText(("Goal: Defeat Boss").toUpperCase());
                updateCounters();
                this.hide = false;
            }

        }
        if(hide){
            hideChildren();
            return;
        }else{
            showChildren();
        }

        // The goal text set above is laid out again before it is drawn.
        textBox.relayout(1f);
        // Drawn at the entity position relative to the camera, with 10 added to y.
        textBox.renderLines(spriteBatch, position.x - cameraPoint.x, position.y - cameraPoint.y + 10, 1.0f, 255, 165, 0, 255);
    }

    @Override
    public void paintEntity(PolygonSpriteBatch spriteBatch, Point cameraPoint) {

    }

    /**
     * This check and the two below always pass, so rect tests never exclude this entity.
     */
    @Override
    public boolean isPositionInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect r) {
        return true;
    }

    @Override
    public void update() {

    }
}
