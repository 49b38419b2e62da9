/*
 * Every frame, finds the level named by the map attribute in LevelInfo.levelList and switches the
 * image's tint between the shared locked grey and the tint it was built with. The constructor
 * copies the starting tint because update later writes into tintColor in place.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;

/**
 * A mission panel of the level-select map, tied to a level by its "levelName" attribute: drawn
 * in the locked tint while that level is locked.
 */
public class LevelSelectAreaImage extends DecorationImage {
    public static Color lockedTint = new Color(0.35f, 0.35f, 0.35f, 1f);

    public String levelName;
    public Color ownTint;

    public LevelSelectAreaImage(EntityMapInfo info) {
        super(info);
        levelName = (String) info.attributes.get("levelName");
        // A copy, not a reference, since update overwrites tintColor and would otherwise lose the
        // original colour after the first locked frame.
        ownTint = new Color(tintColor);
    }

    public static void _initStatic() {
        lockedTint = new Color(0.35f, 0.35f, 0.35f, 1f);
    }

    public final Level getLevel() {
        for (int i = 0; i < LevelInfo.levelList.size(); i++) {
            Level level = (Level) LevelInfo.levelList.get(i);
            // The match ignores case, and the first level in list order wins. levelName must be
            // set, because equalsIgnoreCase is called on it.
            if (levelName.equalsIgnoreCase(level.getLevelName())) {
                return level;
            }
        }
        return null;
    }

    @Override
    public void update() {
        super.update();
        Level level = getLevel();
        // A name with no matching level is drawn as locked.
        boolean locked = level == null || LevelSelectArea.isLevelLocked(level);
        tintColor.set(locked ? lockedTint : ownTint);
    }
}
