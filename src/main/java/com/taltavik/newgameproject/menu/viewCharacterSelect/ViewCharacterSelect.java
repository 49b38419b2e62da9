/*
 * createScreen builds the tabs, the scrolling list, the details panel and the back button, then
 * shows the tab held in ShopCategoriesButton.selectedIndex. Input comes in two steps. onKeyUp
 * marks the tab under the pointer as pressed. onPointerMove releases it and clicks it if the
 * pointer is still inside. The handlers only set flags. onFinish acts on them: it leaves for view
 * 508, rebuilds the list when the selected tab index has changed, or moves the details to the item
 * GUIData reports as selected.
 */
package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * The character select (view 509): tabs for the characters, guns and gadgets of the shop, a
 * scrolling list of the tab's items in which each item can be bought or equipped, and the details
 * of the chosen item. Purchases refresh the list through InformationCenter.refreshScrollingButtons.
 */
public class ViewCharacterSelect extends GUIGameView {
    public static final String[] TAB_LABELS = {"CHARACTERS", "GUNS", "GADGETS"};
    /**
     * Shop categories of each tab: 0 characters; 7 pistols, 1 rifles, 8 melee; 9 gadgets.
     */
    public static final int[][] TAB_CATEGORIES = {{0}, {7, 1, 8}, {9}};

    public Bitmap background;
    public ShopCategoriesButton[] tabs;
    public ShopCategoriesButton pressedTab;
    /**
     * Compared with ShopCategoriesButton.selectedIndex in onFinish to detect that another tab was
     * picked.
     */
    public int shownTab;
    public ViewGunAndGadgetSelect details;
    public GUIObject backButton;
    /**
     * Set by the back button or onBack, and cleared in onFinish when the view changes.
     */
    public boolean exitRequested;

    public ViewCharacterSelect() {
        super(509);
    }

    @Override
    public void createScreen() {
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        background = new Bitmap("Images/GUI/background.png");
        tabs = new ShopCategoriesButton[TAB_LABELS.length];
        for (int i = 0; i < tabs.length; i++) {
            // Example: tabs 0, 1 and 2 sit at 0.15, 0.35 and 0.55 of the design width, each 0.18
            // wide.
            tabs[i] = new ShopCategoriesButton(i, TAB_LABELS[i], TAB_CATEGORIES[i], w * (0.15f + 0.2f * i), h * 0.12f, w * 0.18f, 80);
        }
        // The list and the details panel must exist before showTab, which reads the list's width
        // and row height and calls details.setItem.
        scrollingButtonManager = new ScrollingButtonManager("characterSelect", w * 0.05f, h * 0.2f, w * 0.5f, h * 0.62f, 110);
        details = new ViewGunAndGadgetSelect(w * 0.6f, h * 0.25f, w * 0.35f);
        backButton = GUIObject.createText(0, "BACK", (int) (w * 0.12f), (int) (h * 0.9f), 220, 90);
        showTab(ShopCategoriesButton.selectedIndex);
    }

    @Override
    public SelectableButton[] getSelectableButtons() {
        return new SelectableButton[]{backButton};
    }

    /**
     * Fills the list with the tab's items that are not hidden; items sold for real money get store
     * rows. The item chosen on the tab last time is chosen again.
     */
    public final void showTab(int tab) {
        shownTab = tab;
        ArrayList ids = tabs[tab].getItemIds();
        ArrayList rows = new ArrayList();
        // Rows are 20 units narrower than the list.
        float rowWidth = scrollingButtonManager.width - 20;
        for (int i = 0; i < ids.size(); i++) {
            String id = (String) ids.get(i);
            // Ids InformationCenter does not know are skipped as well as hidden ones.
            if (!InformationCenter.containsItem(id) || InformationCenter.isHidden(id)) {
                continue;
            }
            if (GUIButtonScrollable.currencyOf(id) == 2) {
                rows.add(new IAPGUIButtonScrollable(id, rowWidth, scrollingButtonManager.rowHeight));
            } else {
                rows.add(new GUIButtonScrollable(id, rowWidth, scrollingButtonManager.rowHeight));
            }
        }
        // Example: tab 1 gives the list the name "characterSelect1".
        scrollingButtonManager.listName = "characterSelect" + tab;
        scrollingButtonManager.setButtons(rows);
        String last = ViewGunAndGadgetSelect.getLastSelected(tab);
        GUIButtonScrollable chosen = null;
        // Searches the rows actually placed in the container. If nothing was remembered, or the
        // remembered item is no longer listed, chosen stays null and no row is selected. With
        // duplicate ids, the last match wins.
        for (int i = 0; i < scrollingButtonManager.buttonContainer.childrenList.size(); i++) {
            GUIButtonScrollable row = (GUIButtonScrollable) scrollingButtonManager.buttonContainer.childrenList.get(i);
            if (row.itemId.equals(last)) {
                chosen = row;
            }
        }
        scrollingButtonManager.select(chosen);
        // GUIData and the details get the same choice. This matters because the details panel
        // paints only while its item equals GUIData's selection.
        GUIData.selectItem(chosen == null ? null : chosen.itemId);
        details.setItem(tab, chosen == null ? null : chosen.itemId);
    }

    @Override
    public void onKeyUp(int pointerId, int x, int y) {
        super.onKeyUp(pointerId, x, y);
        for (int i = 0; i < tabs.length; i++) {
            // If tabs overlap, the last one containing the point becomes pressedTab.
            if (tabs[i].isPointInside(x, y)) {
                pressedTab = tabs[i];
                pressedTab.press();
            }
        }
    }

    @Override
    public void onPointerMove(int pointerId, int x, int y) {
        super.onPointerMove(pointerId, x, y);
        // pressedTab is cleared before acting, so one release is handled once. reset removes the
        // pressed look even when the release lands outside the tab.
        ShopCategoriesButton tab = pressedTab;
        pressedTab = null;
        if (tab != null) {
            tab.reset();
            if (tab.isPointInside(x, y)) {
                tab.onClick();
            }
        }
        // The back button is tested on every release, whether or not the press started on it.
        if (backButton.containsPoint(x, y)) {
            Game.playCloseSound();
            exitRequested = true;
        }
    }

    @Override
    public void onBack() {
        exitRequested = true;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (exitRequested) {
            exitRequested = false;
            // The flag is cleared before the view changes, and the return skips the tab and
            // details checks on the exiting frame.
            Game.changeView(508);
            return;
        }
        // When selectedIndex no longer matches shownTab, the list is rebuilt for the new tab.
        if (ShopCategoriesButton.selectedIndex != shownTab) {
            showTab(ShopCategoriesButton.selectedIndex);
        }
        String selected = GUIData.getSelectedItemName();
        // Details follow a selection made elsewhere, such as a row tap. The equals check keeps the
        // stat bars from being rebuilt every frame.
        if (selected != null && !selected.equals(details.itemId)) {
            details.setItem(shownTab, selected);
        }
    }

    @Override
    public void paintUI(PolygonSpriteBatch batch) {
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        // Centres the background on the screen.
        Bitmap.drawBitmapAt(batch, background, w / 2.0f - background.getWidth() / 2.0f, h / 2.0f - background.getHeight() / 2.0f);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].draw(batch, tabs[i].position.x, tabs[i].position.y);
        }
        // Drawn after the background and tabs and before the details, back button and HUD, which
        // therefore sit on top.
        super.paintUI(batch);
        details.paint(batch);
        backButton.render(batch);
        PlayerProfile.paintHUD(batch);
    }

    @Override
    public void deallocate() {
        super.deallocate();
        if (background != null) {
            background.dispose();
        }
        background = null;
        for (int i = 0; i < tabs.length; i++) {
            // Tabs are freed through _deallocateClass, and details.dispose frees the stat bars.
            tabs[i]._deallocateClass();
        }
        details.dispose();
        backButton.dispose();
    }
}
