/*
 * A list row that owns an EquipButton, places it on its right edge and draws it after the row.
 * Taps arrive at onClickAt, which sends them to the equip button when inside it and to onClick
 * otherwise; either path tells the owning manager, when one is set, so the list can refresh or
 * move its selection. The title and the equip state are cached by refresh and must be refreshed
 * again when the item's data changes.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.multiStateButtons.EquipButton;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;

/**
 * One shop item row of a scrolling list: the item's icon and title, and its equip button on the
 * right. A tap on the row selects the item; a tap on the equip button works that button.
 */
public class GUIButtonScrollable extends GUIButtonAbstract {
    public String itemId;
    /**
     * The id the item is sold under; the item's own id unless it is a store product.
     */
    public String productId;
    public String title;
    public EquipButton equipButton;
    /**
     * Not set in this class; only drawing reads it, to choose the row's shade.
     */
    public boolean selected;
    /**
     * Optional; when null, taps still select the item in the GUI data but no list is told.
     */
    public ScrollingButtonManager manager;

    public GUIButtonScrollable(String itemId, float width, float height) {
        // Sells the item under its own id, in the currency its symbol gives.
        this(itemId, itemId, currencyOf(itemId), width, height);
    }

    /**
     * The wallet currency the item is priced in; an item without a currency is priced in RC.
     */
    public static int currencyOf(String itemId) {
        String symbol = InformationCenter.getCurrencySymbol(itemId);
        return symbol == null ? 1 : PlayerWallet.parseCurrencyType(symbol);
    }

    public GUIButtonScrollable(String itemId, String productId, int currencyType, float width, float height) {
        // Passes 0 for the index and the position; the real position comes later from setPosition.
        super(0, itemId, 0, 0, width, height);
        this.itemId = itemId;
        this.productId = productId;
        // The equip button is 30% of the row's width and 60% of its height, so a 300x60 row gets a
        // 90x36 button.
        this.equipButton = new EquipButton(itemId, currencyType, width * 0.3f, height * 0.6f);
        // refresh uses equipButton, so it must run after the button is created.
        refresh();
    }

    public void refresh() {
        title = InformationCenter.getTitle(itemId);
        equipButton.refresh();
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Keeps the equip button's right edge 15 units inside the row's right edge, at the same
        // height: a row at x 200 with width 300 and a button 90 wide puts the button centre at 200
        // + 150 - 45 - 15 = 290.
        equipButton.setPosition(x + width / 2 - equipButton.width / 2 - 15, y);
    }

    public void onClickAt(int x, int y) {
        // The equip button is tested first, so a tap on it never also selects the row.
        if (equipButton.isPointInside(x, y)) {
            equipButton.onClick();
            if (manager != null) {
                // After the equip button acts, the manager is asked to refresh so the rows read
                // their state again.
                manager.refresh();
            }
        } else {
            onClick();
        }
    }

    @Override
    public void onClick() {
        Game.playClickSound();
        GUIData.selectItem(itemId);
        if (manager != null) {
            manager.select(this);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch batch, float x, float y) {
        int shade = selected ? 110 : (pressed ? 80 : 45);
        Bitmap.drawRect(batch, x - width / 2, y - height / 2, width, height, shade, shade, shade, 220);
        float textX = x - width / 2 + 20;
        String imagePath = InformationCenter.getImagePath(itemId);
        if (imagePath != null && imagePath.length() > 0) {
            Bitmap icon = GUIData.getItemIcon(itemId, imagePath);
            // Icons shrink to fit the row height less 10 but never grow, so a 100-high icon in a
            // 60-high row is scaled by 0.5.
            float scale = Math.min(1, (height - 10) / icon.getHeight());
            // Drawn with origin 0,0 at the text start and centred vertically on the row.
            Bitmap.drawBitmapRotated(batch, icon, textX, y - icon.getHeight() * scale / 2, 0, 0, 0, scale, scale);
            // The text begins 15 units past the scaled icon.
            textX += icon.getWidth() * scale + 15;
        }
        // Shows the raw id while no title is known.
        Game.gameFont.drawString(title == null ? itemId : title, batch, textX, y - Game.gameFont.getLineHeight() / 2.0f);
        // Drawn at its own position, set in setPosition, not at the x and y passed to this method.
        equipButton.draw(batch, equipButton.position.x, equipButton.position.y);
    }

    @Override
    public void _deallocateClass() {
        // Releases the equip button first, then drops the references so that the row does not keep
        // the manager reachable.
        if (equipButton != null) {
            equipButton._deallocateClass();
        }
        equipButton = null;
        manager = null;
        super._deallocateClass();
    }
}
