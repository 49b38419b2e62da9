/*
 * Builds the shop's tab row and its scrolling item list. createScreen makes the tabs (one ALL tab
 * for 519, five otherwise), picks the first with getFirstTab and fills the list with showTab. A
 * tab pressed in onKeyUp and released on itself in onPointerMove calls its onClick. onFinish
 * rebuilds the list when the shared ShopCategoriesButton.selectedIndex no longer matches shownTab.
 * lastTabs is static, so the remembered tab outlives the view until resetStatic.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The shop: tabs over the shop's categories and a scrolling list of the tab's items, each bought
 * with its own button (game currency at once, real money through the store). The view id picks
 * the tab it opens on: 515 cash, 518 gold, 517 the items; 519 (the test shop) lists every
 * category in one tab. Each shop view opens again on the tab it showed last.
 */
public class ViewShop extends GUIGameView {
    public static final String[] TAB_LABELS = {"ITEMS", "PACKS", "CASH", "GOLD", "SPECIAL"};
    /**
     * Shop categories of each tab: 9 gadgets, 4 consumables, 5 utilities; 6 combo packs, 13 and
     * 14 daily and weekly deals, 11 and 12 daily packs; 3 cash packs; 2 gold packs; 10 lasting
     * purchases.
     */
    public static final int[][] TAB_CATEGORIES = {{9, 4, 5}, {6, 13, 14, 11, 12}, {3}, {2}, {10}};
    /**
     * Every category shown in the test shop's single tab, in tab order, led by 0, 7, 1 and 8,
     * which belong to no regular tab.
     */
    public static final int[] ALL_CATEGORIES = {0, 7, 1, 8, 9, 4, 5, 6, 13, 14, 11, 12, 3, 2, 10};

    /**
     * The tab each shop view showed last, by view id.
     */
    public static DictionaryKeyValue lastTabs = new DictionaryKeyValue();

    public Bitmap background;
    public ShopCategoriesButton[] tabs;
    public ShopCategoriesButton pressedTab;
    public int shownTab;
    public GUIObject backButton;
    public boolean exitRequested;

    public ViewShop(int viewId) {
        super(viewId);
    }

    public static void resetStatic() {
        lastTabs = new DictionaryKeyValue();
    }

    /**
     * Needs tabs to be built first, because a remembered tab beyond the current tab count is
     * ignored. Without a usable remembered tab, 515 opens on CASH (2), 518 on GOLD (3) and every
     * other view on the first tab.
     */
    public int getFirstTab() {
        Integer last = (Integer) lastTabs.get(viewId);
        if (last != null && last < tabs.length) {
            return last;
        }
        if (viewId == 515) {
            return 2;
        } else if (viewId == 518) {
            return 3;
        }
        return 0;
    }

    @Override
    public void createScreen() {
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        background = new Bitmap("Images/GUI/background.png");
        if (viewId == 519) {
            tabs = new ShopCategoriesButton[]{new ShopCategoriesButton(0, "ALL", ALL_CATEGORIES, w * 0.15f, h * 0.12f, w * 0.18f, 80)};
        } else {
            tabs = new ShopCategoriesButton[TAB_LABELS.length];
            for (int i = 0; i < tabs.length; i++) {
                // Tabs sit 19% of the width apart, starting at 12%, so the fifth is at 88%; each
                // is 17% wide.
                tabs[i] = new ShopCategoriesButton(i, TAB_LABELS[i], TAB_CATEGORIES[i], w * (0.12f + 0.19f * i), h * 0.12f, w * 0.17f, 80);
            }
        }
        scrollingButtonManager = new ScrollingButtonManager("shop" + viewId, w * 0.1f, h * 0.2f, w * 0.8f, h * 0.62f, 110);
        backButton = GUIObject.createText(0, "BACK", (int) (w * 0.12f), (int) (h * 0.9f), 220, 90);
        // Setting the shared selectedIndex here keeps onFinish from rebuilding the list on the
        // first frame.
        ShopCategoriesButton.selectedIndex = getFirstTab();
        showTab(ShopCategoriesButton.selectedIndex);
    }

    @Override
    public SelectableButton[] getSelectableButtons() {
        return new SelectableButton[]{backButton};
    }

    /**
     * Fills the list with the tab's items that the shop shows; items sold for real money get
     * store rows.
     */
    public final void showTab(int tab) {
        shownTab = tab;
        // Recorded on every switch, so reopening this view id returns to this tab.
        lastTabs.put(viewId, tab);
        ArrayList ids = tabs[tab].getItemIds();
        ArrayList rows = new ArrayList();
        float rowWidth = scrollingButtonManager.width - 20;
        for (int i = 0; i < ids.size(); i++) {
            String id = (String) ids.get(i);
            // Ids the shop doesn't know, hides or disables get no row, so a tab can end up empty.
            if (!InformationCenter.containsItem(id) || InformationCenter.isHidden(id) || InformationCenter.isDisabled(id)) {
                continue;
            }
            // Currency 2 is real money. Those rows use the store button, and the rest buy with
            // game currency.
            if (GUIButtonScrollable.currencyOf(id) == 2) {
                rows.add(new IAPGUIButtonScrollable(id, rowWidth, scrollingButtonManager.rowHeight));
            } else {
                rows.add(new GUIButtonScrollable(id, rowWidth, scrollingButtonManager.rowHeight));
            }
        }
        // The list name carries both the view id and the tab, so each tab's list is named apart
        // from the others.
        scrollingButtonManager.listName = "shop" + viewId + "_" + tab;
        scrollingButtonManager.setButtons(rows);
    }

    @Override
    public void onKeyUp(int pointerId, int x, int y) {
        super.onKeyUp(pointerId, x, y);
        for (int i = 0; i < tabs.length; i++) {
            // Only the press is recorded here; the tab acts on release in onPointerMove.
            if (tabs[i].isPointInside(x, y)) {
                pressedTab = tabs[i];
                pressedTab.press();
            }
        }
    }

    @Override
    public void onPointerMove(int pointerId, int x, int y) {
        super.onPointerMove(pointerId, x, y);
        ShopCategoriesButton tab = pressedTab;
        // Cleared before acting, so a release without a press does nothing and a pressed tab acts
        // only once.
        pressedTab = null;
        if (tab != null) {
            tab.reset();
            if (tab.isPointInside(x, y)) {
                tab.onClick();
            }
        }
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
            // Leaving always goes to view 508, whatever view opened the shop.
            Game.changeView(508);
            return;
        }
        // The range check also guards against a selectedIndex left over from the five-tab shop
        // when this is the one-tab test shop.
        if (ShopCategoriesButton.selectedIndex != shownTab && ShopCategoriesButton.selectedIndex < tabs.length) {
            showTab(ShopCategoriesButton.selectedIndex);
        }
    }

    @Override
    public void paintUI(PolygonSpriteBatch batch) {
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        Bitmap.drawBitmapAt(batch, background, w / 2.0f - background.getWidth() / 2.0f, h / 2.0f - background.getHeight() / 2.0f);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].draw(batch, tabs[i].position.x, tabs[i].position.y);
        }
        super.paintUI(batch);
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
            // Tabs and the back button are created per view in createScreen, so they are released
            // here along with it.
            tabs[i]._deallocateClass();
        }
        backButton.dispose();
    }
}
