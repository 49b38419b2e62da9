/*
 * Shows a crate being opened. open stores the crate id and return view in statics and switches to
 * view 525. createScreen maps the crate id to a tier with getTier and calls rollRewards, which
 * credits every reward at once and returns one text per reward. onFinish then reveals one more
 * text every REVEAL_FRAMES frames. A tap reveals them all or asks to leave, and the view change
 * itself happens in onFinish.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Opening a crate (view 525): the crate's contents are rolled and given when the view opens, then
 * shown one after the other; a tap once all are shown goes back to the crate's warehouse view.
 * The better the crate (common, rare, epic, legendary), the more rewards it holds and the bigger
 * they are: cash, stock items of the shop (consumables and gadgets) and, from epic crates up,
 * gold.
 */
public class ViewOpenCrate extends GUIGameView {
    public static final String[] CRATES = {"commonCrate", "rareCrate", "epicCrate", "legendaryCrate"};
    /**
     * Frames between two rewards being shown.
     */
    public static final int REVEAL_FRAMES = 40;
    /**
     * Shop categories whose items a crate can hold: consumables and gadgets.
     */
    public static final int[] LOOT_CATEGORIES = {4, 9};

    /**
     * Static, so that open can set them before the view exists; createScreen and onFinish read
     * them back.
     */
    public static String crateId = CRATES[0];
    public static int returnViewId = 526;

    public ArrayList rewards;
    /**
     * How many reward texts paintUI draws, counting up from 0 to rewards.size().
     */
    public int shownRewards;
    public int frameCount;
    public Bitmap background;
    /**
     * Set by taps and by back, then acted on in the next onFinish, so the view changes from
     * onFinish rather than from the input callback.
     */
    public boolean exitRequested;

    public ViewOpenCrate() {
        super(525);
    }

    /**
     * Opens the crate and comes back to the given view afterwards.
     */
    public static void open(String crate, int fromViewId) {
        crateId = crate;
        returnViewId = fromViewId;
        Game.changeView(525);
    }

    public static int getTier(String crate) {
        for (int i = 0; i < CRATES.length; i++) {
            if (CRATES[i].equals(crate)) {
                return i;
            }
        }
        // An unknown crate id opens as a common crate, tier 0.
        return 0;
    }

    @Override
    public void createScreen() {
        background = new Bitmap("Images/GUI/background.png");
        // Rewards are given here, when the view is built, so the player keeps them even after
        // leaving before they are all shown.
        rewards = rollRewards(getTier(crateId));
        shownRewards = 0;
        frameCount = 0;
    }

    /**
     * Rolls and gives the crate's rewards; returns the text shown for each.
     */
    public static ArrayList rollRewards(int tier) {
        ArrayList stockItems = new ArrayList();
        for (int c = 0; c < LOOT_CATEGORIES.length; c++) {
            // Without category data, no stock items are found and every roll falls through to
            // cash.
            String[] ids = StoreConstants.categoryItems == null ? null : (String[]) StoreConstants.categoryItems.get("" + LOOT_CATEGORIES[c]);
            for (int i = 0; ids != null && i < ids.length; i++) {
                if (InformationCenter.isEnabledItem(ids[i]) && !InformationCenter.isHidden(ids[i])) {
                    stockItems.add(ids[i]);
                }
            }
        }
        ArrayList texts = new ArrayList();
        // A common crate (tier 0) gets 2 rolls, and a legendary crate (tier 3) gets 5.
        int rolls = 2 + tier;
        for (int i = 0; i < rolls; i++) {
            if (stockItems.size() > 0 && PlatformService.randomBoolean()) {
                String item = (String) stockItems.get(PlatformService.randomIntBelow(stockItems.size()));
                // Integer division: tiers 0 and 1 give 1 of the item, tiers 2 and 3 give 2.
                int count = 1 + tier / 2;
                InformationCenter.getInformation(item).give(count);
                texts.add(InformationCenter.getTitle(item) + " x" + count);
            } else {
                // Cash scales with tier. For a legendary crate it is 50 × 4 × the random factor,
                // so a factor of 3 gives 600.
                int cash = 50 * (tier + 1) * PlatformService.randomIntBetween(1, 5);
                PlayerWallet.addCurrency(cash, 1);
                texts.add("+" + cash + " " + ShopManagerV2.getCurrencyName(1));
            }
        }
        if (tier >= 2) {
            // Epic crates give 5 gold and legendary crates 10, added as one extra text after the
            // rolls, so a legendary crate lists 6 rewards.
            int gold = 5 * (tier - 1);
            PlayerWallet.addCurrency(gold, 0);
            texts.add("+" + gold + " " + ShopManagerV2.getCurrencyName(0));
        }
        return texts;
    }

    public boolean allShown() {
        return shownRewards >= rewards.size();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (exitRequested) {
            exitRequested = false;
            Game.changeView(returnViewId);
            return;
        }
        // The pre-increment runs only while rewards remain, so frameCount stops counting once all
        // are shown.
        if (!allShown() && ++frameCount >= REVEAL_FRAMES) {
            frameCount = 0;
            shownRewards++;
            SoundManager.playSoundAsync(222, 1f, false);
        }
    }

    /**
     * A tap shows every reward at once, or leaves once all are shown.
     */
    @Override
    public void onPointerMove(int pointerId, int x, int y) {
        super.onPointerMove(pointerId, x, y);
        if (allShown()) {
            exitRequested = true;
        } else {
            shownRewards = rewards.size();
        }
    }

    @Override
    public void onBack() {
        exitRequested = true;
    }

    @Override
    public void paintUI(PolygonSpriteBatch batch) {
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        Bitmap.drawBitmapAt(batch, background, w / 2.0f - background.getWidth() / 2.0f, h / 2.0f - background.getHeight() / 2.0f);
        String title = InformationCenter.containsItem(crateId) ? InformationCenter.getTitle(crateId) : crateId;
        Game.gameFont.drawCentered(batch, title.toUpperCase(), w / 2.0f, h * 0.15f, 1.2f);
        for (int i = 0; i < shownRewards && i < rewards.size(); i++) {
            // Each reward sits 8% of the screen height below the one before, starting at 30%, so
            // six rewards end at 70%.
            Game.gameFont.drawCentered(batch, (String) rewards.get(i), w / 2.0f, h * (0.3f + 0.08f * i), 0.9f);
        }
        if (allShown()) {
            Game.gameFont.drawCentered(batch, "TAP TO CONTINUE", w / 2.0f, h * 0.9f, 0.8f);
        }
        super.paintUI(batch);
        PlayerProfile.paintHUD(batch);
    }

    @Override
    public void deallocate() {
        super.deallocate();
        if (background != null) {
            background.dispose();
        }
        background = null;
    }
}
