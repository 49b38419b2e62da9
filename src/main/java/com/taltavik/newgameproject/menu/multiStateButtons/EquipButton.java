/*
 * The state is worked out from InformationCenter when the button is built and again after every
 * click. draw chooses its colour and text from that state. A click acts by state: locked shows the
 * required rank, buy purchases, and equip equips. Equipped only plays the click sound. The state
 * constants also index stateLabels, so their order must match.
 */
package com.taltavik.newgameproject.menu.multiStateButtons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.CurrencyConvertorObject;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * The button of a shop item row, in one of four states: locked until the player's rank reaches
 * the item's, buy (showing the price), equip, or equipped. Buying goes through
 * InformationCenter.purchase in the item's currency; equipping through InformationCenter.equipItem.
 */
public class EquipButton extends GUIButtonAbstract {
    public static final int LOCKED = 0;
    public static final int BUY = 1;
    public static final int EQUIP = 2;
    public static final int EQUIPPED = 3;

    public static String[] stateLabels = {"LOCKED", "BUY", "EQUIP", "EQUIPPED"};

    public String itemId;
    public int currencyType;
    public int state;

    public EquipButton(String itemId, int currencyType, float width, float height) {
        // Built at 0,0, because draw takes its centre from the caller.
        super(0, itemId + "_equip", 0, 0, width, height);
        this.itemId = itemId;
        this.currencyType = currencyType;
        refresh();
    }

    public static void _initStatic() {
        stateLabels = new String[]{"LOCKED", "BUY", "EQUIP", "EQUIPPED"};
    }

    /**
     * Locked while the item's rank is out of reach, then for sale until it is bought (reaches
     * level 1), then equipped or not.
     */
    public void refresh() {
        Information info = InformationCenter.getInformation(itemId);
        // The order of checks matters. Locked wins whatever the level, and an item not yet bought
        // (level 0 or less) is never shown as equipped or equippable.
        if (info.locked) {
            state = LOCKED;
        } else if (info.level <= 0) {
            state = BUY;
        } else if (info.isEquipped()) {
            state = EQUIPPED;
        } else {
            state = EQUIP;
        }
    }

    @Override
    public void onClick() {
        Game.playClickSound();
        if (state == LOCKED) {
            // The cast truncates the required rank to a whole number for the message.
            PlatformService.showSimpleAlert("Locked", "Unlocks at rank " + (int) InformationCenter.getInformation(itemId).requiredRank);
        } else if (state == BUY) {
            // The refresh after this recomputes the state from InformationCenter. The button
            // leaves BUY only if the item's level has risen above 0.
            InformationCenter.purchase(itemId, 0, currencyType, currencyType);
        } else if (state == EQUIP) {
            InformationCenter.equipItem(itemId);
        }
        refresh();
    }

    public final CurrencyConvertorObject getPrice() {
        // Builds a new price object on every call, and draw calls it every frame while in BUY.
        return new CurrencyConvertorObject(InformationCenter.getPrice(itemId, 0, currencyType), currencyType);
    }

    @Override
    public void draw(PolygonSpriteBatch batch, float x, float y) {
        // Colours by state: equipped (0,150,0), locked (90,90,0), buy (200,150,0), equip
        // (200,150,255). Alpha is 255 while pressed, otherwise 200.
        int r = state == EQUIPPED ? 0 : (state == LOCKED ? 90 : 200);
        int g = state == LOCKED ? 90 : 150;
        int b = state == EQUIP ? 255 : 0;
        // x and y are the centre, so the rectangle is shifted back by half its size.
        Bitmap.drawRect(batch, x - width / 2, y - height / 2, width, height, r, g, b, pressed ? 255 : 200);
        if (state == BUY) {
            CurrencyConvertorObject price = getPrice();
            // The price is centred horizontally at 0.7 scale, and the return skips the state
            // label.
            price.paint(batch, x - price.getWidth(0.7f) / 2, y, 0.7f);
            return;
        }
        String label = stateLabels[state];
        // The label is centred by halving its width and line height, each scaled by 0.7.
        Game.gameFont.drawString(label, batch, x - Game.gameFont.getStringWidth(label) * 0.7f / 2, y - Game.gameFont.getLineHeight() * 0.7f / 2, 255, 255, 255, 255, 0.7f);
    }
}
