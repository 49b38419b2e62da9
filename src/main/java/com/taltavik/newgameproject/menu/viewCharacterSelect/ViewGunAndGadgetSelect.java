/*
 * setItem is the only place a choice changes. It records the choice in the static lastSelected
 * table, keyed by tab number, and rebuilds the stat bars. paint draws only while itemId also
 * matches GUIData's selection. Because lastSelected is static, it outlives this panel until
 * resetStatic replaces it.
 */
package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarUpgradable;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The details of the gun or gadget chosen in the character select: its title, summary and its
 * first stats as upgrade bars. The item last chosen on each tab is chosen again when the tab is
 * shown next.
 */
public class ViewGunAndGadgetSelect {
    /**
     * Only stats 0 to 2 of an item get bars.
     */
    public static final int STAT_COUNT = 3;
    public static DictionaryKeyValue lastSelected = new DictionaryKeyValue();

    public float x;
    public float y;
    public float width;
    public String itemId;
    public GUIDataBarUpgradable[] statBars = new GUIDataBarUpgradable[STAT_COUNT];

    public ViewGunAndGadgetSelect(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public static void resetStatic() {
        lastSelected = new DictionaryKeyValue();
    }

    public static String getLastSelected(int tab) {
        return (String) lastSelected.get(tab);
    }

    /**
     * Shows the item and remembers it as the tab's choice; null shows nothing.
     */
    public void setItem(int tab, String itemId) {
        this.itemId = itemId;
        if (itemId == null) {
            // A null choice removes the tab's entry instead of storing null.
            lastSelected.remove(tab);
        } else {
            lastSelected.put(tab, itemId);
        }
        for (int i = 0; i < STAT_COUNT; i++) {
            if (statBars[i] != null) {
                // Old bars are cleared before they are replaced; a cleared bar paints nothing.
                statBars[i]._deallocateClass();
            }
            // Example: bars sit at y+150, y+230 and y+310, each 18 high and as wide as the panel.
            statBars[i] = itemId == null ? null : new GUIDataBarUpgradable(itemId, i, x, y + 150 + i * 80, width, 18);
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        // Hidden while GUIData's selection differs from the shown item, for example between a new
        // selection and the next onFinish.
        if (itemId == null || !itemId.equals(GUIData.getSelectedItemName())) {
            return;
        }
        Game.gameFont.drawString(InformationCenter.getTitle(itemId), batch, x, y);
        String summary = InformationCenter.getSummary(itemId);
        // The summary line is optional; the title is always drawn.
        if (summary != null) {
            Game.gameFont.drawString(summary, batch, x, y + 60, 200, 200, 200, 255, 0.6f);
        }
        for (int i = 0; i < STAT_COUNT; i++) {
            if (statBars[i] != null) {
                statBars[i].paint(batch);
            }
        }
    }

    public void dispose() {
        for (int i = 0; i < STAT_COUNT; i++) {
            if (statBars[i] != null) {
                statBars[i]._deallocateClass();
            }
            // Slots and itemId are cleared, but lastSelected is left, so the tab's choice survives
            // the view.
            statBars[i] = null;
        }
        itemId = null;
    }
}
