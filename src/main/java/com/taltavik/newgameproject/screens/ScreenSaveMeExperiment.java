/*
 * Runs a revive offer over stopped gameplay using one Spine skeleton whose animations carry each
 * visual state and whose attachments act as buttons. enter chooses video or coin mode, starts the
 * entry animation and queues follow-up offers. Taps only start animations, and
 * animationStateComplete advances the flow when each one ends, calling reviveWithCoins or
 * showVideoAd after a press animation. resumeGameplay revives the players and leaves, while a
 * finished close animation sets closeRequested so the next update ends the run. paintGUI picks
 * which numbers to draw from the current animation id, and the mode and several animation ids are
 * static, so all instances share them.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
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
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.AbilityButton;
import com.taltavik.newgameproject.sf2.tabbedViews.LeaderBoardInfoScore;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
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

public class ScreenSaveMeExperiment extends Screen implements AdEventListener, PendingItemListener {

    /**
     * Each constant is the hashed id of an animation name; setAnimation, animationIndex and
     * animationStateComplete all compare against these ids, so the strings must match the
     * animation names in the skeleton data.
     */
    public final static int SAVE_ME1_ENTER = PlatformService.hashStringKey("saveMe1_enter");
    public final static int CLOSE = PlatformService.hashStringKey("close");
    public final static int SAVE_ME1_IDLE = PlatformService.hashStringKey("saveMe1_idle");
    public final static int COIN_PRESSED = PlatformService.hashStringKey("coinPressed");
    public final static int VIDEO_PRESSED = PlatformService.hashStringKey("videoPressed");
    public final static int COIN_SAVE_ME1_ENTER = PlatformService.hashStringKey("coin_saveMe1_enter");
    public final static int COIN_CLOSE = PlatformService.hashStringKey("coin_close");
    public final static int COIN_SAVE_ME1_IDLE = PlatformService.hashStringKey("coin_saveMe1_idle");
    public final static int COIN_COIN_PRESSED = PlatformService.hashStringKey("coin_coinPressed");
    public final static int COIN_SAVE_ME2_ABILITY_ENTER = PlatformService.hashStringKey("coin_saveMe2Ability_enter");
    public final static int COIN_SAVE_ME2_ABILITY_IDLE = PlatformService.hashStringKey("coin_saveMe2Ability_idle");
    public final static int COIN_SAVE_ME3_XP_FULL_ENTER = PlatformService.hashStringKey("coin_saveMe3XpFull_enter");
    public final static int COIN_SAVE_ME3_XP_FULL_IDLE = PlatformService.hashStringKey("coin_saveMe3XpFull_idle");
    public final static int COIN_SAVE_ME4_XP_HALF_ENTER = PlatformService.hashStringKey("coin_saveMe4XpHalf_enter");
    public final static int COIN_SAVE_ME4_XP_HALF_IDLE = PlatformService.hashStringKey("coin_saveMe4XpHalf_idle");
    public final static int COIN_SAVE_ME5_SCORE_ENTER = PlatformService.hashStringKey("coin_saveMe5Score_enter");
    public final static int COIN_SAVE_ME5_SCORE_IDLE = PlatformService.hashStringKey("coin_saveMe5Score_idle");
    public final static int SAVE_ME2_ABILITY_ENTER = PlatformService.hashStringKey("saveMe2Ability_enter");
    public final static int SAVE_ME2_ABILITY_IDLE = PlatformService.hashStringKey("saveMe2Ability_idle");
    public final static int SAVE_ME3_XP_FULL_ENTER = PlatformService.hashStringKey("saveMe3XpFull_enter");
    public final static int SAVE_ME3_XP_FULL_IDLE = PlatformService.hashStringKey("saveMe3XpFull_idle");
    public final static int SAVE_ME4_XP_HALF_ENTER = PlatformService.hashStringKey("saveMe4XpHalf_enter");
    public final static int SAVE_ME4_XP_HALF_IDLE = PlatformService.hashStringKey("saveMe4XpHalf_idle");
    public final static int SAVE_ME5_SCORE_ENTER = PlatformService.hashStringKey("saveMe5Score_enter");
    public final static int SAVE_ME5_SCORE_IDLE = PlatformService.hashStringKey("saveMe5Score_idle");
    public final static int SAVE_ME_IDLE = PlatformService.hashStringKey("saveMeIdle");

    /**
     * Price in wallet currency 1 for a coin revive; set through configure and compared with the
     * balance in reviveWithCoins.
     */
    public static int continueCost = 100;

    public SkeletonResources skeletonResources;
    public SpineSkeleton skeleton;
    /**
     * Chosen in enter from the HUD fill percent and played after the entry animation; paintGUI and
     * the cost tap treat it and idleAnim as the states where the fill percent is shown.
     */
    public static int barProgressAnim;
    public static int idleAnim;
    /**
     * Picks the ad-video variant of every animation; enter forces it false on ad-free platforms or
     * when ads are disabled, whatever configure set.
     */
    public static boolean videoReviveMode;
    /**
     * Set on a cost tap made during the bar or idle state so the fill percent stays drawn while
     * the coin-press animation plays; cleared in enter.
     */
    public boolean showHudValue;

    public Bone coinBone;
    public Bone timerBone;
    public Bone targetScoreBone;
    public Bone xpBone;
    public Bone hudBone;
    public ArrayList abilityBones;
    public ArrayList abilityButtons;
    public CollisionSpine collision;
    /**
     * Set when a close animation finishes; update acts on it at the start of the next frame
     * instead of inside the animation callback.
     */
    public boolean closeRequested = false;
    public Screen previousScreen;

    public boolean isDisposing = false;
    public int targetScore;
    public String timerText;
    /**
     * Holds one of the option codes declared below; options is the queue built in enter and
     * optionIndex the next entry a back tap reads.
     */
    public int currentOption;
    public ArrayList options;
    public int optionIndex = 0;
    /**
     * Enter and idle animation of the offer now shown; when pendingEnterAnim completes,
     * animationStateComplete switches to pendingIdleAnim.
     */
    public static int pendingEnterAnim, pendingIdleAnim;
    /**
     * Codes stored in options; enter appends closeOption last every time, so walking the queue
     * always ends in a close.
     */
    public int abilitiesOption = 1, xpFullOption = 2, xpHalfOption = 3, scoreOption = 4, closeOption = 5;
    public String saveMeType;

    /**
     * Loads the skeleton at half scale, centres it and caches the bones used as text anchors.
     * Bones ability1 to ability12 are looked up only when abilities are active, and active ability
     * i gets an AbilityButton on bone i; abilities past the twelfth get no button. coinBone is
     * looked up in enter, not here.
     */
    public ScreenSaveMeExperiment(int i, GameView gameView) {
        super(i, gameView, "SaveMeScreen");

        float ssScale = 0.5f;

        skeletonResources = new SkeletonResources("Images/GUI/SaveMe/experiment", ssScale);

        skeleton = new SpineSkeleton(this, skeletonResources);
        skeleton.setAnimation(SAVE_ME_IDLE, 1);

        skeleton.skeleton.setPosition(GameManager.designWidth / 2, GameManager.screenHeight / 2);

        collision = new CollisionSpine(skeleton.skeleton);
        timerBone = skeleton.skeleton.findBone("count");
        targetScoreBone = skeleton.skeleton.findBone("score");
        xpBone = skeleton.skeleton.findBone("xp");
        hudBone = skeleton.skeleton.findBone("count1");

        abilityBones = new ArrayList();
        abilityButtons = new ArrayList();

        if (AbilityManager.getActiveAbilities().size() > 0) {
            for (int j = 0; j < 12; j++) {
                Bone bone = skeleton.skeleton.findBone("ability" + (j + 1));
                abilityBones.add(bone);
            }

            int j = 0;
            ArrayList<AbilityInfo> tempList = AbilityManager.getActiveAbilities();
            // j stops the loop at twelve buttons because only twelve bones were fetched; the bone
            // is taken by i1, which always equals j.
            for (int i1 = 0; i1 < tempList.size() && j < 12; i1++, j++) {
                AbilityInfo abilityInfo = (AbilityInfo) tempList.get(i1);
                Bone bone = (Bone) abilityBones.get(i1);
                AbilityButton tempButton = new AbilityButton(abilityInfo, bone, true);
                abilityButtons.add(tempButton);
            }
        }
    }

    // 992 picks the video revive bars, 993 the coin revive bars
    private int barAnimationFor(float percent, int eventId) {
        // Example: a fill of 40 is over 35 and at most 55, so video mode gets saveMe1_bar55 and
        // coin mode coin_saveMe1_bar55; a fill above 85 gets the 95 bar. Any other event id
        // returns -1.
        if (eventId == 992) {
            if (percent >= 0 && percent <= 25)
                return PlatformService.hashStringKey("saveMe1_bar25");
            else if (percent > 25 && percent <= 35)
                return PlatformService.hashStringKey("saveMe1_bar35");
            else if (percent > 35 && percent <= 55)
                return PlatformService.hashStringKey("saveMe1_bar55");
            else if (percent > 55 && percent <= 65)
                return PlatformService.hashStringKey("saveMe1_bar65");
            else if (percent > 65 && percent <= 85)
                return PlatformService.hashStringKey("saveMe1_bar85");
            else
                return PlatformService.hashStringKey("saveMe1_bar95");
        } else if (eventId == 993) {
            if (percent >= 0 && percent <= 25)
                return PlatformService.hashStringKey("coin_saveMe1_bar25");
            else if (percent > 25 && percent <= 35)
                return PlatformService.hashStringKey("coin_saveMe1_bar35");
            else if (percent > 35 && percent <= 55)
                return PlatformService.hashStringKey("coin_saveMe1_bar55");
            else if (percent > 55 && percent <= 65)
                return PlatformService.hashStringKey("coin_saveMe1_bar65");
            else if (percent > 65 && percent <= 85)
                return PlatformService.hashStringKey("coin_saveMe1_bar85");
            else
                return PlatformService.hashStringKey("coin_saveMe1_bar95");
        }
        return -1;
    }

    /**
     * Recovers the animation name from its hash and treats any name containing "bar" as a bar
     * animation, which covers all six bar variants of both modes without listing them.
     */
    private boolean isBarAnimation(int eventId) {
        String temp = PlatformService.getHashedString(eventId);
        return temp.contains("bar");
    }

    /**
     * Static, so it sets mode and price for the next enter; enter can still switch video mode off.
     */
    public static void configure(int cost, boolean videoMode) {
        videoReviveMode = videoMode;
        continueCost = cost;
    }

    @Override
    public void pointerDragged(int x, int y, int pointer) {
    }

    @Override
    public void pointerPressed(int x, int y, int pointer) {
    }

    @Override
    public void pointerReleased(int x, int y, int pointer) {
        // The hit test returns the name of the attachment under the pointer; freeAd and cost only
        // start a press animation, and the revive runs later in animationStateComplete when that
        // animation ends.
        String clicked = collision.getAttachmentNameAt(x, y);
        if (clicked.equals("freeAd")) {
            skeleton.setAnimation(VIDEO_PRESSED, 1);
        } else if (clicked.equals("cost")) {
            // Read before the press animation replaces it, since afterwards animationIndex no
            // longer shows whether the bar or idle state was on screen.
            int value = skeleton.animationIndex;
            showHudValue = (value == barProgressAnim || value == idleAnim);
            skeleton.setAnimation(COIN_COIN_PRESSED, 1);
        } else if (clicked.equals("back")) {
            // Logged while saveMeType still names the offer being dismissed, so the click is
            // attributed to it, not to the next offer.
            trackClick("close");
            // each back press moves on to the next offer, the last one closes
            if (options.size() > optionIndex)
                currentOption = (int) options.get(optionIndex);
            else
                currentOption = closeOption;
            if (currentOption == abilitiesOption) {
                if (videoReviveMode) {
                    pendingEnterAnim = SAVE_ME2_ABILITY_ENTER;
                    pendingIdleAnim = SAVE_ME2_ABILITY_IDLE;
                } else {
                    pendingEnterAnim = COIN_SAVE_ME2_ABILITY_ENTER;
                    pendingIdleAnim = COIN_SAVE_ME2_ABILITY_IDLE;
                }
                saveMeType = "abilities";
                trackImpression(saveMeType);
            } else if (currentOption == xpFullOption) {
                if (videoReviveMode) {
                    pendingEnterAnim = SAVE_ME3_XP_FULL_ENTER;
                    pendingIdleAnim = SAVE_ME3_XP_FULL_IDLE;
                } else {
                    pendingEnterAnim = COIN_SAVE_ME3_XP_FULL_ENTER;
                    pendingIdleAnim = COIN_SAVE_ME3_XP_FULL_IDLE;
                }
                saveMeType = "xpFull";
                trackImpression(saveMeType);
            } else if (currentOption == xpHalfOption) {
                if (videoReviveMode) {
                    pendingEnterAnim = SAVE_ME4_XP_HALF_ENTER;
                    pendingIdleAnim = SAVE_ME4_XP_HALF_IDLE;
                } else {
                    pendingEnterAnim = COIN_SAVE_ME4_XP_HALF_ENTER;
                    pendingIdleAnim = COIN_SAVE_ME4_XP_HALF_IDLE;
                }
                saveMeType = "xpHalf";
                trackImpression(saveMeType);
            } else if (currentOption == scoreOption) {
                if (videoReviveMode) {
                    pendingEnterAnim = SAVE_ME5_SCORE_ENTER;
                    pendingIdleAnim = SAVE_ME5_SCORE_IDLE;
                } else {
                    pendingEnterAnim = COIN_SAVE_ME5_SCORE_ENTER;
                    pendingIdleAnim = COIN_SAVE_ME5_SCORE_IDLE;
                }
                saveMeType = "score";
                trackImpression(saveMeType);
            } else if (currentOption == closeOption) {
                if (videoReviveMode)
                    skeleton.setAnimation(CLOSE, 1);
                else
                    skeleton.setAnimation(COIN_CLOSE, 1);
                // Returns before optionIndex is incremented, so further back taps during the close
                // animation keep choosing close.
                return;
            }
            // Only the enter animation starts here; the matching idle animation follows when
            // animationStateComplete sees pendingEnterAnim finish.
            skeleton.setAnimation(pendingEnterAnim, 1);
            optionIndex++;
        }
    }

    /**
     * Passes this screen as the ad listener, so the result comes back through onAdRewarded or
     * onAdFailed.
     */
    private void showVideoAd() {
        Game.onReviveActionStarted();
        trackClick("ad");
        Game.showRewardedVideo("saveMeAdMultiClose", this, "saveMeMultiClose");
    }

    /**
     * When the currency 1 balance covers continueCost it spends it, resumes at once and logs the
     * sink with the level number; otherwise buyItem is called for the same item and the screen
     * stays. Example: a cost of 100 with a balance of 80 goes to buyItem.
     */
    private void reviveWithCoins() {
        Game.onReviveActionStarted();
        trackClick("coins");
        int minute = PlayerWallet.getBalance(1);
        if (minute >= continueCost) {
            PlayerWallet.spend(continueCost, 1);
            resumeGameplay();
            ScoreManager.trackCurrencySink("saveMeMultiClose" , continueCost, "" + LevelInfo.getCurrentLevel().getLevelNumber());
        } else {
            gameView.buyItem("saveMeMultiClose");
        }
    }

    /**
     * Unblocks the input that enter blocked, revives every player and resets its animation, then
     * counts one revive in the profile. Play returns to the previous screen only when that was a
     * ScreenWarning; otherwise changeScreen gets null.
     */
    private void resumeGameplay() {
        InputToGameMapper.setInputBlocked(false);
        Iterator it = ViewGameplay.playerManager.getPlayers().iterator();
        while (it.hasNext()) {
            Player player = (Player) it.next();
            player.revived = true;
            player.revive();
            player.animation.reset();
        }
        PlayerProfile.addRevives(1);
        if (previousScreen instanceof ScreenWarning)
            ViewGameplay.changeScreen(previousScreen);
        else
            ViewGameplay.changeScreen(null);
    }

    /**
     * Sends level, currency 1 balance, current offer type and the action; the debug line shows the
     * currency 0 balance instead. Any exception is caught and only logged, so analytics never
     * interrupts the tap handling.
     */
    public void trackClick(String item) {
        try {
            DictionaryKeyValue<String, String> keyValue = new DictionaryKeyValue<>();
            keyValue.put("level", LevelInfo.getCurrentLevel().getLevelNumber() + "");
            keyValue.put("currency", PlayerWallet.getBalance(1) + "");
            keyValue.put("type", saveMeType);
            keyValue.put("action", item);
            AnalyticsManager.logEvent("saveMeMultiClose_click", keyValue, false);
            DebugScreenDisplay.addDebugText("saveMeMultiClose_click|" + saveMeType + "|" + item + "|"
                    + LevelInfo.getCurrentLevel().getLevelNumber() + "|" + PlayerWallet.getBalance(0), 8000);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Same fields as trackClick, but the given item is the type and no action is sent, under the
     * impression event name.
     */
    public void trackImpression(String item) {
        try {
            DictionaryKeyValue<String, String> keyValue = new DictionaryKeyValue<>();
            keyValue.put("level", LevelInfo.getCurrentLevel().getLevelNumber() + "");
            keyValue.put("currency", PlayerWallet.getBalance(1) + "");
            keyValue.put("type", item);
            AnalyticsManager.logEvent("saveMeMultiClose_impression", keyValue, false);
            DebugScreenDisplay.addDebugText("saveMeMultiClose_impression|" + item + "|" + LevelInfo.getCurrentLevel().getLevelNumber() +
                    "|" + PlayerWallet.getBalance(0), 8000);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }


    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        PolygonMap.getInstance().paintEntities(spriteBatch);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        // Dims everything behind the popup with black at alpha 210, the rectangle reaching 150
        // past the top and bottom of the screen height.
        Bitmap.drawRectInt(spriteBatch, 0, -150, GameManager.designWidth, GameManager.screenHeight + 300, 0, 0, 0, 210);

        SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);

        Point p = Point.ZERO;
        collision.paint(spriteBatch, p);

        // The price is drawn centred on the coin bone at the bone's scale, and only for a nonzero
        // cost.
        if (continueCost != 0) {
            if (videoReviveMode)
                GuiViewAssetCacher.font.drawCentered(spriteBatch, continueCost + "", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            else {
                if (continueCost == 0)
                    GuiViewAssetCacher.font.drawCentered(spriteBatch, " FREE ", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
                else
                    GuiViewAssetCacher.font.drawCentered(spriteBatch, continueCost + "", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            }
        }


        collision.paint(spriteBatch, p);
        // Right-aligns the currency 1 balance: from designWidth it subtracts the text width, one
        // and a half coin-icon widths and a 5 unit margin; the y value adds GameGDX.viewOffsetY.
        Game.font.drawString(spriteBatch, "`" + PlayerWallet.getBalance(1),
                GameManager.designWidth
                        - (Game.font.getStringWidth(PlayerWallet.getBalance(1) + ""))
                        - (HUDManager.coinImage.getWidth() * 1.5f)
                        - 5, (Game.font.getFontHeight() / 7f + HUDManager.coinImage.getHeight() / 2f) + GameGDX.viewOffsetY, 1);

        for (int i = 0; i < abilityButtons.size(); i++) {
            AbilityButton tempButton = (AbilityButton) abilityButtons.get(i);
            tempButton.draw(spriteBatch);
        }

        // Each label below is tied to the animation ids of the offer it belongs to, so it appears
        // and disappears with that animation.
        int currentAnim = skeleton.animationIndex;

        // The score offer shows the random timer text and the target score, both set in enter.
        if (currentAnim == COIN_SAVE_ME5_SCORE_ENTER || currentAnim == COIN_SAVE_ME5_SCORE_IDLE || currentAnim == SAVE_ME5_SCORE_ENTER || currentAnim == SAVE_ME5_SCORE_IDLE) {
            Game.font.drawStringAtBone(spriteBatch, timerText + "", timerBone, timerBone.getScaleX());
            Game.font.drawStringAtBone(spriteBatch, targetScore + "", targetScoreBone, targetScoreBone.getScaleX());
        }

        // The fill percent, cut to an int, is drawn in the bar and idle states and, through
        // showHudValue, during a cost press started from them.
        if (currentAnim == barProgressAnim || currentAnim == idleAnim || showHudValue)
            Game.font.drawStringAtBone(spriteBatch, (int) HUDManager.getFillPercent() + "", hudBone, hudBone.getScaleX());

        // The player level is drawn on the xp bone through both XP offers and the close animation
        // of either mode.
        if (currentAnim == COIN_SAVE_ME3_XP_FULL_ENTER || currentAnim == COIN_SAVE_ME4_XP_HALF_ENTER || currentAnim == SAVE_ME3_XP_FULL_ENTER || currentAnim == SAVE_ME4_XP_HALF_ENTER)
            Game.font.drawStringAtBone(spriteBatch, PlayerDataManager.getCurrentLevel() + "", xpBone, xpBone.getScaleX());

        if (currentAnim == COIN_SAVE_ME3_XP_FULL_IDLE || currentAnim == SAVE_ME3_XP_FULL_IDLE)
            Game.font.drawStringAtBone(spriteBatch, PlayerDataManager.getCurrentLevel() + "", xpBone, xpBone.getScaleX());

        if (currentAnim == COIN_SAVE_ME4_XP_HALF_IDLE || currentAnim == SAVE_ME4_XP_HALF_IDLE)
            Game.font.drawStringAtBone(spriteBatch, PlayerDataManager.getCurrentLevel() + "", xpBone, xpBone.getScaleX());

        if (currentAnim == COIN_CLOSE || currentAnim == CLOSE) {
            Game.font.drawStringAtBone(spriteBatch, PlayerDataManager.getCurrentLevel() + "", xpBone, xpBone.getScaleX());
        }

        // With Debug.debugMode on, the name of the playing animation is printed at screen centre.
        if (Debug.debugMode)
            Bitmap.drawTextScaled(spriteBatch, PlatformService.getHashedString(skeleton.animationIndex), GameManager.designWidth / 2.0f, GameManager.screenHeight / 2.0f, 1);
    }

    @Override
    public void keyReleased(int i) {

    }

    @Override
    public void keyPressed(int i) {

    }

    public void animationEvent(int bs, int depth) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {
        // Ends the run on the frame after a close animation finished, and returns so the skeleton
        // is not advanced that frame.
        if (closeRequested) {
            ViewGameplay.getInstance().finishWithResult();
            closeRequested = false;
            return;
        }

        for (int i = 0; i < abilityButtons.size(); i++) {
            AbilityButton tempButton = (AbilityButton) abilityButtons.get(i);
            tempButton.updateLayout();
        }

        skeleton.update();
        collision.update();
    }

    @Override
    public void onPendingItem(String itemName) {

    }

    @Override
    public void animationStateComplete(int animEventID) {
        // A completed animation named timer ends the run at once, without the close animation.
        if (animEventID == PlatformService.hashStringKey("timer")) {
            ViewGameplay.getInstance().finishWithResult();
            return;
        }

        // The entry animation hands over to the bar animation chosen in enter; the chain below has
        // no case for the entry ids.
        if (animEventID == SAVE_ME1_ENTER || animEventID == COIN_SAVE_ME1_ENTER) {
            skeleton.setAnimation(barProgressAnim, 1);
        }

        // After the bar plays, the mode's idle animation is set with -1, as every idle state in
        // this class is.
        if (isBarAnimation(animEventID)) {
            skeleton.setAnimation(idleAnim, -1);
            return;
        } else if (animEventID == COIN_PRESSED || animEventID == COIN_COIN_PRESSED) {
            reviveWithCoins();
            if (videoReviveMode)
                skeleton.setAnimation(SAVE_ME1_IDLE, -1);
            else
                skeleton.setAnimation(COIN_SAVE_ME1_IDLE, -1);
            return;
        } else if (animEventID == VIDEO_PRESSED) {
            showVideoAd();
            if (videoReviveMode)
                skeleton.setAnimation(SAVE_ME1_IDLE, -1);
            else
                skeleton.setAnimation(COIN_SAVE_ME1_IDLE, -1);
        } else if (animEventID == CLOSE || animEventID == COIN_CLOSE ) {
            // Only sets the flag; update does the finishing.
            closeRequested = true;
        } else if (animEventID == pendingEnterAnim) {
            skeleton.setAnimation(pendingIdleAnim, -1);
            return;
        }
    }

    @Override
    public void onMessage(int eType, int state, String[] message) {
    }

    @Override
    public void enter() {
        showHudValue = false;
        // Kept so resumeGameplay can return to a ScreenWarning that was open when the offer
        // appeared.
        previousScreen = ViewGameplay.currentScreen;
        // In this class only resumeGameplay unblocks input; the close and timer paths leave it to
        // finishWithResult.
        InputToGameMapper.setInputBlocked(true);
        SoundManager.stopAll();

        if (Game.isAdFreePlatform || Game.adsDisabled)
            videoReviveMode = false;

        // Looked up on every enter; paintGUI reads it whenever continueCost is nonzero.
        coinBone = skeleton.skeleton.findBone("coin");

        if (videoReviveMode) {
            skeleton.setAnimation(SAVE_ME1_ENTER, 1);
            // Example: a fill of 60 in video mode makes saveMe1_bar65 the bar animation, played
            // once the entry animation completes.
            barProgressAnim = barAnimationFor(HUDManager.getFillPercent(), 992);
            idleAnim = SAVE_ME1_IDLE;
        } else {
            skeleton.setAnimation(COIN_SAVE_ME1_ENTER, 1);
            barProgressAnim = barAnimationFor(HUDManager.getFillPercent(), 993);
            idleAnim = COIN_SAVE_ME1_IDLE;
        }

        skeleton.update();
        collision.update();

        // The first offer is logged as type bar, which trackClick then reports for a press made on
        // it.
        saveMeType = "bar";
        trackImpression(saveMeType);
        // offers shown one after another on each back press
        optionIndex = 0;
        // Example: with active abilities, not at max level, XP 500, final score 300 and threshold
        // 700, 500 + 300 > 700 gives [abilities, xpFull, close]; with XP 300 the offer is xpHalf,
        // and a sum equal to the threshold also gives xpHalf. At max level the score offer
        // replaces either XP offer.
        options = new ArrayList();
        if (AbilityManager.getActiveAbilities().size() > 0)
            options.add(abilitiesOption);
        if (!PlayerDataManager.isMaxLevelReached()) {
            int score = ScoreManager.calculateFinalScore();
            int threshold = PlayerDataManager.getCurrentXPThreshold();
            if (PlayerDataManager.getCurrentXP() + score > threshold)
                options.add(xpFullOption);
            else
                options.add(xpHalfOption);
        } else {
            options.add(scoreOption);
        }
        options.add(closeOption);
        ArrayList<LeaderBoardInfoScore> infoScores = ViewLeaderBoard.getLevelScores(LevelInfo.getCurrentLevel().getLevelKey());

        // The top leaderboard entry becomes the target; with no leaderboard the target is the
        // final score plus 20000.
        if (infoScores != null)
            targetScore = infoScores.get(0).score;
        else {
            targetScore = ScoreManager.calculateFinalScore() + 20000;
        }

        // random value a little above the current fill, kept between 10.2 and 98.14
        int timerValue = (int) HUDManager.getFillPercent();
        // Example: a fill of 42.7 is cut to 42, the whole part comes from randomIntBetween(42, 47)
        // and a digit from 1 to 9 is appended, giving e.g. 44.3; a fill of 3 might give 5.7, which
        // is raised to 10.2.
        timerText = PlatformService.randomIntBetween(timerValue, (timerValue + 5)) + "";
        timerText = timerText + "." + PlatformService.randomIntBetween(1, 9);
        float timerValueFloat = Float.parseFloat(timerText);
        if (timerValueFloat > 98)
            timerValueFloat = 98.14F;
        else if (timerValueFloat < 10) {
            timerValueFloat = 10.2F;
        }

        timerText = timerValueFloat + "";
    }

    @Override
    public void onAdRewarded() {
        resumeGameplay();
    }

    public void onPurchaseComplete(String pid) {

    }

    @Override
    public void onAdFailed() {
        // A failed video still revives: the failure is reported to Game and play resumes as after
        // a reward.
        Game.onVideoAdFailed();
        resumeGameplay();
    }

    public void onAdStarted() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void dispose() {
        // Stops a nested dispose from releasing the same resources twice; the flag is cleared at
        // the end, so a later call passes the guard but finds the fields already null.
        if (isDisposing)
            return;

        isDisposing = true;

        if (skeletonResources != null)
            skeletonResources.dispose();
        skeletonResources = null;
        if (collision != null)
            collision.dispose();
        collision = null;
        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;

        coinBone = null;

        super.dispose();
        isDisposing = false;
    }

    @Override
    public void deallocate() {
    }
}
