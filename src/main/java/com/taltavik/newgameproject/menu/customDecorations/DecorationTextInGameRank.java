/*
 * Chooses rank or name once, in the constructor, from the data attribute; each update then formats
 * the current level, so rank 4 becomes "RANK 4". With no current level the text is empty, and the
 * label changes only when the text differs from the one last shown.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;

/**
 * For the current level: its rank ("inGameRank" in the data attribute) or its name ("levelName").
 */
public class DecorationTextInGameRank extends DecorationText {
    public String shownText;
    public boolean showsRank;

    public DecorationTextInGameRank(EntityMapInfo info) {
        super(info);
        showsRank = ((String) info.attributes.getOrDefault("data", "")).contains("inGameRank");
    }

    public String getText() {
        Level level = LevelInfo.getCurrentLevel();
        if (level == null) {
            return "";
        }
        return showsRank ? "RANK " + level.rank : level.getDisplayName();
    }

    @Override
    public void update() {
        super.update();
        String text = getText();
        if (!text.equals(shownText)) {
            shownText = text;
            changeText(text);
        }
    }
}
