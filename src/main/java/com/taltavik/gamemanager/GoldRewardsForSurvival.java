/*
 * Decoration image whose visibility follows the current game mode. Each update hides it when there
 * is no mode, when the mode disables gold rewards, or when the mode id is 1001 or 1008, and shows
 * it otherwise. The same flag is then copied to every child entity. Its rect tests all return
 * true, and its GUI and entity paint hooks draw nothing.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;

public class GoldRewardsForSurvival extends DecorationImage {
    public GoldRewardsForSurvival(EntityMapInfo eo_info) {
        super(eo_info);
    }

    public final void setChildrenHidden(boolean hide) {
        // No children means nothing to sync.
        if (this.childrenList == null)
            return;
        for (int i = 0; i < this.childrenList.size(); i++) {
            Entity e = (Entity) this.childrenList.get(i);
            e.hide = hide;
        }
    }

    /**
     * Returning true here and in the two checks below makes the object count as inside and due for
     * update for any rect.
     */
    public boolean isPositionInsideRect(Rect r) {
        return true;
    }

    public boolean areObjectBoundsInsideRect(Rect r) {
        return true;
    }

    public boolean shouldUpdateObject(Rect r) {
        return true;
    }

    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    public void update() {
        GameMode currentGameMode = LevelInfo.currentGameMode;
        if (currentGameMode == null)
            this.hide = true;
        else if (currentGameMode.disableGoldRewards)
            this.hide = true;
        else {
            int levelID = currentGameMode.id;
            if (levelID == 1001)
               this.hide = true;
            else if (levelID == 1008)
                this.hide = true;
            else
                this.hide = false;
        }
        // Children follow the parent's flag after it is decided, so the whole group shows or hides
        // together.
        setChildrenHidden(hide);
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        super.update();
    }

    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }
}
