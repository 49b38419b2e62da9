/*
 * Runs one crate kind's warehouse screen. Its count adds the shop item's owned count to the
 * profile's common or rare count. Free crates come from recharge timers held in
 * CommonLootCrateBuilder and RareLootCrateBuilder, which collectFreeCrate restarts and writes to
 * storage. Opening collects a ready free crate, removes one crate and hands over to ViewOpenCrate
 * with this view as the way back. Buttons act on press-and-release, and leaving happens in update.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * The warehouse screen of one kind of crate (its id, e.g. "rareCrate", comes from the view's
 * initial settings). It shows how many the player has and opens one, gives the free common crate
 * every two hours and the free rare crate every day, and sells more when the shop holds the crate.
 * Common and rare crates are counted in the profile, any crate bought in the shop as the shop
 * item's count; opening takes a bought one first.
 */
public class CrateSelectScreen extends Screen {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the product stays within int range before
     * widening to long.
     */
    public static final long RARE_RECHARGE_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * The storage key that the rare crate's recharge end time is written under, as a millisecond
     * string.
     */
    public static final String RARE_RECHARGE_KEY = "rarelootCrateRechargeDestTime";

    public String crateId;
    public ViewCrateSelect crateView;
    public GUIObject openButton;
    public GUIObject buyButton;
    public GUIObject backButton;
    /**
     * The button under the pointer at press time; only this button may act on release.
     */
    public GUIObject pressedButton;
    public boolean exitRequested;

    public CrateSelectScreen(int id, String crateId, ViewCrateSelect crateView) {
        super(id, crateView, "crateSelect");
        this.crateId = crateId;
        this.crateView = crateView;
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        openButton = GUIObject.createText(1, "OPEN", (int) (w * 0.35f), (int) (h * 0.7f), 240, 90);
        buyButton = GUIObject.createText(2, "BUY", (int) (w * 0.65f), (int) (h * 0.7f), 240, 90);
        backButton = GUIObject.createText(3, "BACK", (int) (w * 0.12f), (int) (h * 0.9f), 220, 90);
    }

    public boolean isSold() {
        // True when the shop holds the crate and does not hide it; only then are the BUY button
        // and its price shown.
        return InformationCenter.containsItem(crateId) && !InformationCenter.isHidden(crateId);
    }

    public int getBoughtCount() {
        // Zero when the shop has no such item, so crates that are only given free are counted from
        // the profile alone.
        return InformationCenter.containsItem(crateId) ? InformationCenter.getOwnedCount(crateId) : 0;
    }

    public int getCrateCount() {
        int count = getBoughtCount();
        if (crateId.equals("commonCrate")) {
            // Only common and rare crates have a profile count; for example, 2 bought plus 1 free
            // rare gives 3.
            count += PlayerProfile.getCommonCrateCount();
        } else if (crateId.equals("rareCrate")) {
            count += PlayerProfile.getRareCrateCount();
        }
        return count;
    }

    /**
     * Milliseconds until the next free crate of this kind, 0 when it is ready, -1 when none is on
     * its way (a kind never given free, or a recharge that is not running).
     */
    public long getFreeCrateTime() {
        long now = PlatformService.getCurrentTimeMillis();
        if (crateId.equals("commonCrate") && CommonLootCrateBuilder.rechargeActive) {
            // Clamped, so an end time that has passed reads as ready (0) rather than negative.
            return Math.max(0, CommonLootCrateBuilder.rechargeEndTime - now);
        } else if (crateId.equals("rareCrate") && RareLootCrateBuilder.rechargeActive) {
            return Math.max(0, RareLootCrateBuilder.getRechargeEndTime() - now);
        }
        return -1;
    }

    /**
     * Gives the free crate whose time has come and starts the wait for the next one.
     */
    public void collectFreeCrate() {
        // Only an exact 0 means ready; -1 (no timer) and any remaining time give nothing.
        if (getFreeCrateTime() != 0) {
            return;
        }
        long now = PlatformService.getCurrentTimeMillis();
        if (crateId.equals("commonCrate")) {
            PlayerProfile.commonCrateCount++;
            CommonLootCrateBuilder.rechargeEndTime = now + CommonLootCrateBuilder.RECHARGE_MILLIS;
            CommonLootCrateBuilder.rechargeActive = true;
            // The new end time is written as a decimal string under the common crate's recharge
            // key.
            Storage.putString(CommonLootCrateBuilder.RECHARGE_KEY, CommonLootCrateBuilder.rechargeEndTime + "");
        } else {
            PlayerProfile.rareCrateCount++;
            RareLootCrateBuilder.rechargeEndTime = now + RARE_RECHARGE_MILLIS;
            RareLootCrateBuilder.rechargeActive = true;
            Storage.putString(RARE_RECHARGE_KEY, RareLootCrateBuilder.rechargeEndTime + "");
        }
        // One save after either branch keeps the new count in the profile.
        PlayerProfile.save();
    }

    /**
     * Takes one crate, a bought one first, and opens it.
     */
    public void openCrate() {
        // Collecting first lets a ready free crate be the one that opens.
        collectFreeCrate();
        if (getCrateCount() <= 0) {
            PlatformService.showSimpleAlert("No crate", "You have no crate of this kind yet.");
            return;
        }
        if (getBoughtCount() > 0) {
            // A bought crate is spent before a free one: with 2 bought and 1 free rare, opening
            // leaves 1 of each.
            InformationCenter.setItemValue(crateId, getBoughtCount() - 1);
        } else if (crateId.equals("commonCrate")) {
            PlayerProfile.commonCrateCount--;
            PlayerProfile.save();
        } else {
            PlayerProfile.rareCrateCount--;
            PlayerProfile.save();
        }
        // The warehouse's own view id is passed, so the crate view comes back here.
        ViewOpenCrate.open(crateId, crateView.viewId);
    }

    public void buyCrate() {
        if (!isSold()) {
            return;
        }
        int currency = GUIButtonScrollable.currencyOf(crateId);
        // The item's own currency is passed for both currency arguments.
        InformationCenter.purchase(crateId, 0, currency, currency);
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        pressedButton = null;
        if (openButton.containsPoint(x, y)) {
            pressedButton = openButton;
        } else if (isSold() && buyButton.containsPoint(x, y)) {
            pressedButton = buyButton;
        } else if (backButton.containsPoint(x, y)) {
            pressedButton = backButton;
        }
    }

    /**
     * A button acts when the pointer that pressed it is released on it.
     */
    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        GUIObject button = pressedButton;
        pressedButton = null;
        // Releasing off the pressed button, or with nothing pressed, cancels the action.
        if (button == null || !button.containsPoint(x, y)) {
            return;
        }
        Game.playClickSound();
        if (button == openButton) {
            openCrate();
        } else if (button == buyButton) {
            buyCrate();
        } else {
            exitRequested = true;
        }
    }

    @Override
    public void onBack() {
        exitRequested = true;
    }

    @Override
    public void update() {
        super.update();
        if (exitRequested) {
            exitRequested = false;
            // Both the back action and the BACK button always lead to view 508.
            Game.changeView(508);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        String title = InformationCenter.containsItem(crateId) ? InformationCenter.getTitle(crateId) : crateId;
        Game.gameFont.drawCentered(batch, title.toUpperCase(), w / 2.0f, h * 0.25f, 1.2f);
        Game.gameFont.drawCentered(batch, "x " + getCrateCount(), w / 2.0f, h * 0.4f, 1.0f);
        long freeTime = getFreeCrateTime();
        // A -1 from getFreeCrateTime shows no free-crate line at all.
        if (freeTime == 0) {
            Game.gameFont.drawCentered(batch, "FREE CRATE READY", w / 2.0f, h * 0.5f, 0.8f);
        } else if (freeTime > 0) {
            Game.gameFont.drawCentered(batch, "NEXT FREE CRATE IN " + Time.formatDuration(freeTime), w / 2.0f, h * 0.5f, 0.8f);
        }
        openButton.render(batch);
        if (isSold()) {
            buyButton.render(batch);
            // The price is drawn 70 units below the centre of the buy button.
            Game.gameFont.drawCentered(batch, InformationCenter.getInformation(crateId).getPriceText(0, GUIButtonScrollable.currencyOf(crateId)),
                    buyButton.getCenterX(), buyButton.getCenterY() + 70, 0.7f);
        }
        backButton.render(batch);
    }

    @Override
    public void deallocate() {
        openButton.dispose();
        buyButton.dispose();
        backButton.dispose();
        pressedButton = null;
    }
}
