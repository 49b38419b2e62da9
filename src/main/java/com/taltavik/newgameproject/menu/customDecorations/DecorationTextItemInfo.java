/*
 * The constructor reads the field from the data parameter once. Each update formats that detail of
 * the selected item and changes the label only when the text differs. When nothing is selected the
 * label is empty.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * A detail of the selected item, named after "itemInfo:" in the data attribute: "title" (the default), "summary", "level", or "statN" for the name and value of stat N.
 */
public class DecorationTextItemInfo extends DecorationText {
    public String shownText;
    public String field;

    public DecorationTextItemInfo(EntityMapInfo info) {
        super(info);
        String parameter = GUIData.getDataParameter(info);
        field = parameter == null ? "title" : parameter;
    }

    public String getText() {
        String id = GUIData.getSelectedItemName();
        // Selection is judged by the selected information rather than the name, so a name without
        // information still gives an empty text.
        if (GUIData.getSelectedInformation() == null) {
            return "";
        }
        if (field.startsWith("stat")) {
            // The digits after "stat" give the stat number, so "stat2" shows the name of stat 2
            // and its value at the item's current level; a non-numeric suffix makes parseInt
            // throw.
            int stat = Integer.parseInt(field.substring(4));
            return InformationCenter.getStatName(stat, id) + ": " + InformationCenter.getFormattedValue(stat, id, InformationCenter.getLevel(id));
        }
        switch (field) {
            case "summary":
                return InformationCenter.getSummary(id);
            case "level":
                return "LEVEL " + InformationCenter.getLevel(id);
            // Any field that is not recognised falls back to the title.
            default:
                return InformationCenter.getTitle(id);
        }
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
