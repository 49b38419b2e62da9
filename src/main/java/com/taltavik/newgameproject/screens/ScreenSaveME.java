/*
 * Shows a revive offer over a paused gameplay scene and lets the player pay coins, watch a
 * rewarded ad, or decline. enter() picks one of three layouts from saveCost and useCoins and
 * records the animation ids to use next. A touch in pointerReleased only starts a press or close
 * animation. onEvent receives ids matching those animation names and does the actual spend, ad or
 * exit. A paid or watched revive goes through the static resumeGameplay. Declining sets a flag
 * that update() turns into finishWithResult on its next call. The static fields are shared by
 * every instance and carry state between the static helpers and the instance.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.tabbedViews.AbilityButton;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Listens for rewarded-ad callbacks through AdEventListener and for pending purchases through
 * PendingItemListener. The only listener method with a body here is onCommand.
 */
public class ScreenSaveME extends Screen implements AdEventListener, PendingItemListener {
    /**
     * Set in enter(): the bar animation chosen from the HUD fill percent. onEvent switches to it
     * once an enter animation reports.
     */
    public static int enterMessageId;
    /**
     * Set in enter() to the looping idle animation of the chosen layout. onEvent plays it after a
     * bar event.
     */
    public static int idleMessageId;
    /**
     * Captured in enter() so resumeGameplay can return to a warning screen instead of plain
     * gameplay.
     */
    public static Screen previousScreen;
    /**
     * configure() sets useCoins, and enter() may force it to false. Together with saveCost it
     * selects the layout.
     */
    public static boolean useCoins = false;
    public static int saveCost = 100;
    /**
     * Animation names converted once to ids so that onEvent and pointerReleased can compare ints.
     * The coin_ad_ family is the coins-or-ad layout, ad_ is the ad-only layout and coin_ is the
     * coins-only layout.
     */
    public static final int coinAdEnterId = PlatformService.stringToId("coin_ad_enter");
    public static final int coinAdCloseId = PlatformService.stringToId("coin_ad_close");
    public static final int coinAdIdleId = PlatformService.stringToId("coin_ad_idle");
    public static final int coinAdCoinPressedId = PlatformService.stringToId("coin_ad_coinPressed");
    public static final int coinAdVideoPressedId = PlatformService.stringToId("coin_ad_videoPressed");
    public static final int adInId = PlatformService.stringToId("ad_in");
    public static final int adOutId = PlatformService.stringToId("ad_out");
    public static final int adIdleId = PlatformService.stringToId("ad_idle");
    public static final int adPressId = PlatformService.stringToId("ad_press");
    public static final int coinEnterId = PlatformService.stringToId("coin_enter");
    public static final int coinCloseId = PlatformService.stringToId("coin_close");
    public static final int coinIdleId = PlatformService.stringToId("coin_idle");
    public static final int coinPressedId = PlatformService.stringToId("coin_pressed");
    public static final int saveMeIdleId = PlatformService.stringToId("saveMeIdle");
    /**
     * Guards against release() being re-entered while it runs. release() sets it back to false
     * when it finishes.
     */
    public boolean disposed = false;
    /**
     * Looked up in enter(). paintUI reads its world position and scale to place the cost text.
     */
    public Bone coinBone;
    public ArrayList<Bone> abilityBones;
    public ArrayList<AbilityButton> abilityButtons;
    /**
     * Set by a close event or by onBack. It is consumed in update(), so exit happens at most once
     * per request.
     */
    public boolean exitRequested;
    /**
     * Becomes true after the first bar event. Until then update() does not advance the timer
     * skeleton, so the countdown waits.
     */
    public boolean barPressed;
    public SkeletonResources saveMeResources;
    public SpineSkeleton saveMeSkeleton;
    /**
     * Hit-tests the skeleton's attachments. pointerReleased uses it to turn a touch into an
     * attachment name.
     */
    public CollisionSpine collision;
    public SkeletonResources timerResources;
    public SpineSkeleton timerSkeleton;

    public ScreenSaveME(int id, GameView gameView) {
        super(id, gameView, "SaveMeScreen");

        // The skeleton asset depends on whether any ability is active. The with-abilities variant
        // is the one searched for ability bones below.
        if (AbilityManager.getActiveAbilities().size() > 0) {
            saveMeResources = new SkeletonResources("Images/GUI/SaveMe/withAbilities", 1f);
        } else {
            saveMeResources = new SkeletonResources("Images/GUI/SaveMe/withoutAbilities", 1f);
        }
        saveMeSkeleton = new SpineSkeleton(this, saveMeResources);
        saveMeSkeleton.setAnimation(saveMeIdleId, 1);
        // Centred horizontally on the design width and vertically on the screen height.
        saveMeSkeleton.skeleton.setPosition(GameManager.designWidth / 2, GameManager.screenHeight / 2);
        collision = new CollisionSpine(saveMeSkeleton.skeleton);
        abilityBones = new ArrayList<>();
        abilityButtons = new ArrayList<>();
        if (AbilityManager.getActiveAbilities().size() > 0) {
            // Looks up bones ability1 to ability12 by name. Spine's findBone returns null for a
            // name the skeleton lacks.
            for (int i = 0; i < 12; i++) {
                Bone bone = saveMeSkeleton.skeleton.findBone("ability" + (i + 1));
                abilityBones.add(bone);
            }
            ArrayList<AbilityInfo> abilities = AbilityManager.getActiveAbilities();
            // i and count rise together, so the loop stops at 12 buttons. With 15 active
            // abilities, only the first 12 get a button, each bound to the bone of the same index.
            for (int i = 0, count = 0; i < abilities.size() && count < 12; i++, count++) {
                AbilityButton button = new AbilityButton(abilities.get(i), abilityBones.get(i), true);
                abilityButtons.add(button);
            }
        }
        timerResources = new SkeletonResources("Images/GUI/saveMeTimer", 1f);
        timerSkeleton = new SpineSkeleton(this, timerResources);
        // The timer sits at 10% of the screen height and shares the same horizontal centre.
        timerSkeleton.skeleton.setPosition(GameManager.designWidth / 2, GameManager.screenHeight * 0.1f);
        timerSkeleton.setAnimationByName("timer", 1);
    }

    public static void resetState() {
    }

    /**
     * Runs on any successful revive, whether paid with coins or by ad. It undoes the input lock
     * set in enter(), revives every player, and counts a single revive in the profile however many
     * players there are.
     */
    public static void resumeGameplay() {
        InputToGameMapper.setLocked(false);
        Iterator iterator = ViewGameplay.playerManager.getPlayers().iterator();
        while (iterator.hasNext()) {
            Player player = (Player) iterator.next();
            player.revived = true;
            player.revive();
            player.animation.refresh();
        }
        PlayerProfile.addRevives(1);
        // Only a ScreenWarning is restored. Any other previous screen leads to changeScreen(null).
        if (previousScreen instanceof ScreenWarning)
            ViewGameplay.changeScreen(previousScreen);
        else
            ViewGameplay.changeScreen(null);
    }


    /**
     * Sets the shared cost and the coin mode. enter() reads them later and may still turn useCoins
     * off.
     */
    public static void configure(int saveCost, boolean useCoins) {
        ScreenSaveME.useCoins = useCoins;
        ScreenSaveME.saveCost = saveCost;
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
    }

    @Override
    public void update() {
        // Exit is handled here, not where it is requested. The flag is cleared after
        // finishWithResult so the call happens once, and the early return skips animating for that
        // frame.
        if (exitRequested) {
            ViewGameplay.getInstance().finishWithResult();
            exitRequested = false;
            return;
        }
        // Buttons follow their bones, so their layout is refreshed before the skeleton advances
        // this frame.
        for (int i = 0; i < abilityButtons.size(); i++) {
            AbilityButton abilityButton = abilityButtons.get(i);
            abilityButton.updateLayout();
        }
        if (barPressed) {
            timerSkeleton.update();
        }
        saveMeSkeleton.update();
        collision.update();
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onUserSelection(int requestCode, int selectedOption, String[] allOptions) {
    }

    /**
     * Sends the current level id and the balance of currency 1, both as strings. Any exception is
     * printed and swallowed, so analytics never stops enter() from finishing.
     */
    public void sendImpressionAnalytics() {
        try {
            DictionaryKeyValue<String, String> dictionaryKeyValue = new DictionaryKeyValue<>();
            dictionaryKeyValue.put("level", LevelInfo.getCurrentLevel().getId() + "");
            dictionaryKeyValue.put("currency", PlayerWallet.getBalance(1) + "");
            AnalyticsManager.logEvent("saveMe_impression", dictionaryKeyValue, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }


    // Define a method to get the corresponding message ID based on the current progress and source
    public final int getBarMessageId(float progress, int source) {
        // Bands are exclusive below and inclusive above. For example, progress 30 with source 992
        // fails the 0–25 band and matches 25–35, returning coin_ad_bar35. Exactly 25 returns
        // bar25. Any value above 85, and zero or below, falls through to bar95. Sources 991, 992
        // and 993 are the ad-only, coins-or-ad and coins-only layouts as enter() passes them. Any
        // other source returns -1.
        boolean isProgressWithinRange;
        switch (source) {
            case 993:
                isProgressWithinRange = progress > 0 && progress <= 25;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("coin_bar25");
                }
                isProgressWithinRange = progress > 25 && progress <= 35;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("coin_bar35");
                }
                isProgressWithinRange = progress > 35 && progress <= 55;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("coin_bar55");
                }
                isProgressWithinRange = progress > 55 && progress <= 65;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("coin_bar65");
                }
                isProgressWithinRange = progress > 65 && progress <= 85;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("coin_bar85");
                }
                return PlatformService.stringToId("coin_bar95");

            case 992:
                isProgressWithinRange = progress > 0 && progress <= 25;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("coin_ad_bar25");
                }
                isProgressWithinRange = progress > 25 && progress <= 35;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("coin_ad_bar35");
                }
                isProgressWithinRange = progress > 35 && progress <= 55;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("coin_ad_bar55");
                }
                isProgressWithinRange = progress > 55 && progress <= 65;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("coin_ad_bar65");
                }
                isProgressWithinRange = progress > 65 && progress <= 85;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("coin_ad_bar85");
                }
                return PlatformService.stringToId("coin_ad_bar95");
            case 991:
                isProgressWithinRange = progress > 0 && progress <= 25;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("ad_bar25");
                }
                isProgressWithinRange = progress > 25 && progress <= 35;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("ad_bar35");
                }
                isProgressWithinRange = progress > 35 && progress <= 55;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("ad_bar55");
                }
                isProgressWithinRange = progress > 55 && progress <= 65;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("ad_bar65");
                }
                isProgressWithinRange = progress > 65 && progress <= 85;
                if (isProgressWithinRange) {
                    return PlatformService.stringToId("ad_bar85");
                }
                return PlatformService.stringToId("ad_bar95");
        }
        return -1;
    }


    // Bar animations are recognised by their name containing "bar"
    public final boolean isBarMessage(int id) {
        // Matches any animation whose name contains "bar", so one test covers all three families
        // of bar ids.
        String message = PlatformService.idToString(id);
        return message.contains("bar");
    }

    public final void showAd() {
        // Registers this screen as the listener. Its onCommand is what resumes play after the ad.
        Game.showRewardedAd("saveMeAd", this, "SaveMe");
    }

    public final void trySpendCoins() {
        // Uses currency type 1. For example, with balance 150 and cost 100, it spends 100, revives
        // and logs a currency sink. With balance 80, it calls gameView.buyItem("saveMe") and play
        // does not resume here.
        int coins = PlayerWallet.getBalance(1);
        if (coins >= saveCost) {
            PlayerWallet.spend(saveCost, 1);
            resumeGameplay();
            ScoreManager.trackCurrencySink("saveMe", saveCost, "" + LevelInfo.getCurrentLevel().getId());
        } else {
            gameView.buyItem("saveMe");
        }
    }

    @Override
    public void onCommand(String command) {
        // Does not inspect the command string. Any call counts as a completed ad and revives the
        // players.
        Game.afterRewardedAd();
        resumeGameplay();
    }

    /**
     * Disposes each resource only if present, then nulls it. A second release therefore finds
     * nothing to dispose besides what super.release handles.
     */
    @Override
    public void release() {
        if (disposed) return;
        disposed = true;
        if (saveMeResources != null) {
            saveMeResources.dispose();
        }
        saveMeResources = null;
        if (timerResources != null) {
            timerResources.dispose();
        }
        timerResources = null;
        if (collision != null) {
            collision.dispose();
        }
        collision = null;
        if (saveMeSkeleton != null) {
            saveMeSkeleton.dispose();
        }
        saveMeSkeleton = null;
        if (timerSkeleton != null) {
            timerSkeleton.dispose();
        }
        timerSkeleton = null;
        coinBone = null;
        super.release();
        disposed = false;
    }


    @Override
    public void exit() {
    }

    @Override
    public void onEvent(int stringIndex) {
        // The timer reporting its end closes the screen at once, without waiting for update().
        if (stringIndex == PlatformService.stringToId("timer")) {
            ViewGameplay.getInstance().finishWithResult();
            return;
        }
        // Any of the three enter animations hands over to the bar animation chosen in enter().
        // Enter ids contain no "bar", so they still fall through the chain below without a match.
        if (stringIndex == coinAdEnterId || stringIndex == coinEnterId || stringIndex == adInId) {
            saveMeSkeleton.setAnimation(enterMessageId, 1);
        }
        // A bar event starts the countdown and loops the layout's idle animation.
        if (isBarMessage(stringIndex)) {
            barPressed = true;
            saveMeSkeleton.setAnimation(idleMessageId, -1);

        } else if (stringIndex == coinAdCoinPressedId || stringIndex == coinPressedId) {
            trySpendCoins();
            if (saveCost == 0) {
                saveMeSkeleton.setAnimation(adIdleId, -1);
            } else if (useCoins) {
                saveMeSkeleton.setAnimation(coinAdIdleId, -1);
            } else {
                saveMeSkeleton.setAnimation(coinIdleId, -1);
            }
        } else if (stringIndex == coinAdVideoPressedId || stringIndex == adPressId) {
            showAd();
            if (saveCost == 0) {
                saveMeSkeleton.setAnimation(adIdleId, -1);
            } else if (useCoins) {
                saveMeSkeleton.setAnimation(coinAdIdleId, -1);
            } else {
                saveMeSkeleton.setAnimation(coinIdleId, -1);
            }
        } else if (stringIndex == coinAdCloseId || stringIndex == coinCloseId || stringIndex == adOutId) {
            exitRequested = true;
        }

    }

    @Override
    public void enter() {
        // Must be read before anything changes the current screen, because resumeGameplay relies
        // on it.
        previousScreen = ViewGameplay.currentScreen;
        InputToGameMapper.setLocked(true);
        SoundManager.stopAll();
        // Either disabled flag turns the coins-or-ad layout into coins-only for this and later
        // entries, because useCoins is static.
        if (Game.coinOffersDisabled || Game.coinPurchaseDisabled) {
            useCoins = false;
        }

        // Looked up on every entry, because paintUI needs this bone before any cost text is drawn.
        coinBone = saveMeSkeleton.skeleton.findBone("coin");
        timerSkeleton.setAnimationByName("timer", 1);
        // For example, saveCost 0 gives the ad-only layout whatever useCoins is. Cost 100 with
        // useCoins true gives coins-or-ad, and cost 100 with useCoins false gives coins-only.
        if (saveCost == 0) {
            saveMeSkeleton.setAnimation(adInId, 1);
            enterMessageId = getBarMessageId(HUDManager.getFillPercent(), 991);
            idleMessageId = adIdleId;
        } else if (useCoins) {
            saveMeSkeleton.setAnimation(coinAdEnterId, 1);
            enterMessageId = getBarMessageId(HUDManager.getFillPercent(), 992);
            idleMessageId = coinAdIdleId;
        } else {
            saveMeSkeleton.setAnimation(coinEnterId, 1);
            enterMessageId = getBarMessageId(HUDManager.getFillPercent(), 993);
            idleMessageId = coinIdleId;
        }
        // Poses the skeleton and hit areas for the new animation right away, so the first paint
        // and the first touch see current bone positions.
        saveMeSkeleton.update();
        collision.update();
        sendImpressionAnalytics();

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Back acts as declining the revive, like the close button.
     */
    @Override
    public void onBack() {
        // Uses the same deferred flag as the close events, but plays no close animation first.
        exitRequested = true;
    }

    @Override
    public void onBecomeActive() {
    }

    public void onStateChanged(int internalState) {
    }

    public void onActionEvent(int id) {
    }

    @Override
    public void onSizeChanged(int w, int h) {
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void paintBackground(PolygonSpriteBatch spriteBatch) {
        // The gameplay entities stay visible behind the dimmed overlay.
        PolygonMap.getInstance().paintEntities(spriteBatch);

    }

    @Override
    public void paintUI(PolygonSpriteBatch spriteBatch) {
        // Dark rectangle from y -150 to screenHeight + 150, so the dimming reaches past the top
        // and bottom edges.
        Bitmap.drawRectInt(spriteBatch, 0, -150, GameManager.designWidth, GameManager.screenHeight + 300, 0, 0, 0, 210);

        SpineSkeleton.drawAtOrigin(spriteBatch, saveMeSkeleton.skeleton);
        SpineSkeleton.drawAtOrigin(spriteBatch, timerSkeleton.skeleton);


        collision.paint(spriteBatch, Point.ZERO);
        // The cost text is drawn only when the revive has a price. It is placed at the coin bone's
        // world position and scaled by the bone's x scale.
        if (saveCost != 0) {

            if (useCoins) {
                GuiViewAssetCacher.font.drawCentered(spriteBatch, saveCost + "", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            } else {
                if (saveCost == 0)
                    GuiViewAssetCacher.font.drawCentered(spriteBatch, " FREE ", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
                else
                    GuiViewAssetCacher.font.drawCentered(spriteBatch, saveCost + "", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());

            }
        }

        collision.paint(spriteBatch, Point.ZERO);


        // Draws the wallet balance at the right edge. x is the design width minus the digits'
        // width, minus 1.5 coin-image widths, minus 5. The width is measured without the prefix
        // character.
        Game.gameFont.drawString(spriteBatch, "`" + PlayerWallet.getBalance(1),
                GameManager.designWidth - Game.gameFont.getStringWidth(PlayerWallet.getBalance(1) + "") - HUDManager.coinImage.getWidth() * 1.5f - 5.0f, Game.gameFont.getLineHeight() / 7.0f + HUDManager.coinImage.getHeight() / 2.0f + GameGDX.viewOffsetY, 1.0f);
        // Buttons are drawn last, so they appear above the skeletons and the text.
        for (int i = 0; i < abilityButtons.size(); i++) {
            AbilityButton abilityButton = abilityButtons.get(i);
            abilityButton.draw(spriteBatch);
        }

    }

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // Only starts the press or close animation that matches the touched attachment. The spend,
        // ad or exit happens when onEvent receives that animation's id.
        String name = collision.getAttachmentNameAt(x, y);

        if (name.equals("freeAd")) {
            {
                if (saveCost == 0) {
                    saveMeSkeleton.setAnimation(adPressId, 1);
                } else {
                    saveMeSkeleton.setAnimation(coinAdVideoPressedId, 1);

                }
            }

        } else if (name.equals("cost")) {
            // Always plays the coins-only press id. onEvent treats it the same as the coins-or-ad
            // press id, so both layouts spend coins.
            saveMeSkeleton.setAnimation(coinPressedId, 1);

        } else if (name.equals("back")) {
            // For example, "back" with cost 100 and useCoins false plays coin_close, and its event
            // then sets exitRequested.
            if (saveCost == 0) {
                saveMeSkeleton.setAnimation(adOutId, 1);
            } else if (useCoins) {
                saveMeSkeleton.setAnimation(coinAdCloseId, 1);
            } else {
                saveMeSkeleton.setAnimation(coinCloseId, 1);
            }
        }


    }

    @Override
    public void deallocate() {

    }

}
