/*
 * Shows or hides the panel on each update according to whether the GUI data reports selected
 * information, overriding whatever visibility the parent update set just before.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;

/**
 * The panel behind the details of the selected item: shown only while an item is selected.
 */
public class DecorationImageSelectionPanel extends DecorationImage {

    public DecorationImageSelectionPanel(EntityMapInfo info) {
        super(info);
    }

    @Override
    public void update() {
        super.update();
        visible = GUIData.getSelectedInformation() != null;
    }
}
