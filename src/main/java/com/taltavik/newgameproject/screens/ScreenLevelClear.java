/*
 * Runs the results screen shown after a level is won: onEnter works out three rewards (kill count
 * × 1000, coins × 100, whole health points × 10000), pays the coins into the wallet and sets the
 * XP counter to climb from the current XP by their sum. Each frame, update steps the kill, coin
 * and health counters one after another, and skeleton trigger events move between the stages.
 * After the last stage, the XP bar fills and either opens the ability chest or enables the
 * next-level and double-coins buttons. A rating prompt and an optional save-progress popup sit on
 * top and take input first while they are active.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SaveYourProgressPopUp;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityChest;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.LeaderBoardInfoScore;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ad listener for the double-coins rewarded video and as the GUI listener for the
 * save-progress button; skeleton events arrive through onTriggerEvent and onSkeletonEvent.
 */
public class ScreenLevelClear extends Screen implements AdEventListener, GUIObjectEventListener {
    /**
     * Global flag: setLevelCleared sets it and onEnter clears it, so it reads true only between a
     * level win and entry to this screen.
     */
    public static boolean levelCleared = false;

    public static final int missionClearId = PlatformService.getAnimationId("MissionClear1");
    public boolean disposed = false;
    public String coinsText;
    public IncrementingValue coinsCounter;
    public CollisionSpine victoryCollision;
    public String enemiesKilledText;
    public String healthText;
    public String totalText;
    /**
     * Paces the counting stages; it is recreated in onEnter and restarted by skeleton event 9 and
     * the score1/score2 triggers, and each time it fires it resumes counting for the next counter.
     */
    public Timer delayTimer;
    /**
     * True while one of the three score counters is being stepped; a counter finishing sets it
     * back to false until delayTimer fires again.
     */
    public boolean countingUp;
    /**
     * Set only by the highestScore trigger; a tap on the double-coins box is ignored until then.
     */
    public boolean doubleCoinsReady;
    /**
     * Once set, update moves the double-coins bone off screen on every frame and shifts the
     * next-level bone to x = 20.
     */
    public boolean doubleCoinsClaimed;
    /**
     * Set when the score4 trigger fires, after all three counters; together with nextLevelReady it
     * gates the bottom buttons and the total text.
     */
    public boolean totalVisible;
    /**
     * Best score for this level, taken from the first leaderboard entry in onEnter or from
     * pendingBestScore on skeleton event 21; when it is zero or below, the highestScore slot is
     * emptied.
     */
    public int dailyBestValue = 0;
    public SpineSkeleton clearSkeleton;
    public AbilityChest abilityChest;
    public Bone currentLevelBone;
    public Bone enemiesKilledBone;

    public Bone enemiesKilledScoreBone;
    public Bone coinCollectedBone;
    public Bone coinCollectedScoreBone;
    public Bone healthRemainingBone;
    public Bone healthRemainingScoreBone;
    public Bone totalScoreBone;

    public Bone barBone;
    public Bone bgBone;
    public Bone dailyBestBone;
    public Slot highestScoreSlot;
    public Attachment highestScoreAttachment;

    /**
     * Sum of the three rewards worked out in onEnter; it is also the amount of XP the bar animates
     * through.
     */
    public int totalReward;
    /**
     * Stage flags: a counter is stepped only after the flags before it are set, and each one also
     * gates the reward text under its counter in render.
     */
    public boolean score1Done;
    public boolean score2Done;
    public boolean score3Done;

    public IncrementingValue killsCounter;
    public IncrementingValue healthCounter;

    public GameFont gameFont;

    public Point centerPoint;
    public Point star1Position;
    public Point star2Position;
    public Point star3Position;
    public Point star4Position;
    public Point star5Position;
    public GUIObject ratingButton;
    public Point ratingPoint;
    /**
     * Enables the next-level and double-coins attachments and the resume_box tap; it starts true
     * in challenge mode or at max player level, where no XP is counted.
     */
    public boolean nextLevelReady;
    /**
     * While true and not in challenge mode, update steps xpCounter and then commits the XP it
     * gained to PlayerDataManager.
     */
    public boolean pendingProgressSave;
    /**
     * Holds the player level (not a currency) read in onEnter; after the XP commit, a different
     * level means a level-up happened and the chest opens.
     */
    public int previousCurrency;
    public int userRating;
    /**
     * Non-zero when this run set a new best, either by beating the leaderboard's first score or
     * because there was no leaderboard; it picks the highestScore animation after score4 and feeds
     * event 21.
     */
    public int pendingBestScore;
    public static final int score1AnimId = PlatformService.getAnimationId("score1");
    public static final int score2AnimId = PlatformService.getAnimationId("score2");
    public static final int score3AnimId = PlatformService.getAnimationId("score3");
    public static final int score4AnimId = PlatformService.getAnimationId("score4");
    /**
     * Counts from the XP held before the level up to that XP plus totalReward, at a speed based on
     * the XP threshold rather than on the amount.
     */
    public IncrementingValue xpCounter;
    public int doubleCoinsClickId = PlatformService.getAnimationId("doubleCoinsClick");
    public int nextClickId = PlatformService.getAnimationId("nextClick");
    public int highestScoreId = PlatformService.getAnimationId("highestScore");
    public int levelClearIdleId = PlatformService.getAnimationId("levelClearIdle");
    public SkeletonResources buttonResources;
    public float screenScale = 1.0f;
    public boolean ratingPromptActive;
    public CollisionSpine mainCollision;
    public int victoryStarId;
    public SpineSkeleton victorySkeleton;
    /**
     * Made from the same animation name as highestScoreId, so both fields hold the same id.
     */
    public int highestScoreReadyId = PlatformService.getAnimationId("highestScore");
    public Bone levelNumberBone;
    public Bitmap barBitmap;
    public Bitmap fillBitmap;
    public Bitmap barBaseBitmap;
    public Bitmap xpBitmap;

    /**
     * Target horizontal stretch of the fill image for the current XP fraction; displayedFill eases
     * toward it.
     */
    public float fillWidth;
    public float displayedFill;
    public float barScale;
    public GUIObject debugAddXpButton;
    public Rect screenRect;
    public SaveYourProgressPopUp saveProgressPopUp;
    public GUIObjectAnimated saveProgressButton;

    /**
     * Has an empty body, as does prepareStatic; neither resets levelCleared.
     */
    public static void resetStatic() {
    }

    public static void prepareStatic() {

    }

    /**
     * Calls loadAssets before createRatingButton because the button is placed at ratingPoint,
     * which loadAssets sets; in the other order ratingPoint would still be null.
     */
    public ScreenLevelClear(int id, GameView v) {
        super(id, v, "ScreenLevelClear");
        BitmapCacher.loadLevelClearScreens();
        loadAssets();
        SoundManager.loadVictorySounds();
        ratingButton = createRatingButton();
        // The 0.9 factor applies only when the game is not in full-scale UI mode; 1.0 stays
        // otherwise.
        if (!Game.isFullScaleUI) {
            screenScale = 0.9f;
        }
        abilityChest = new AbilityChest(this);
        screenRect = new Rect(0, 0, 720, 1280);
        int buttonX = (int) (GameManager.designWidth / 2.0f);
        int buttonY = (int) (GameManager.screenHeight / 2.0f);
        int buttonWidth = 200;
        int buttonHeight = 100;
        // The debug button sits at the screen centre; render draws it and onTouchDown checks it
        // only when Debug.debugMode is on.
        debugAddXpButton = GUIObject.createText(0, "ADD 100K XP", buttonX, buttonY, buttonWidth, buttonHeight);
        // The popup and its button exist only when save-progress is enabled, so every use
        // elsewhere checks them for null first.
        if (Game.isSaveProgressEnabled()) {
            saveProgressPopUp = new SaveYourProgressPopUp(438, v, "saveYourProgress", this);
            // The button position is shared through Game and built once; later instances of this
            // screen reuse the same point.
            if (Game.saveProgressButtonPoint == null) {
                Game.saveProgressButtonPoint = new ScreenPoint("190,102+offset");
            }
            SkeletonResources buttonsResources = new SkeletonResources("Images/GUI/buttons_skeleton/", 1.3f);
            String saveProgressButtonName = "saveYourProgress";
            String saveProgressButtonPressName = "saveYourProgressPreassed";
            // Four animation names are passed, the plain one twice and then the pressed one twice.
            String[] animationNameStr = new String[]{saveProgressButtonName, saveProgressButtonName, saveProgressButtonPressName, saveProgressButtonPressName};
            saveProgressButton = GUIObjectAnimated.create(1, buttonsResources, Game.saveProgressButtonPoint.getX(), Game.saveProgressButtonPoint.getY(), animationNameStr, this);
        }
    }

    public static GameFont getFont(ScreenLevelClear levelClear) {
        return levelClear.gameFont;
    }

    /**
     * Centres str on (x, y) in both directions by taking away half the scaled string width and
     * half the scaled line height, then draws it in the given RGB at full alpha.
     */
    private void drawText(PolygonSpriteBatch spriteBatch, String str, float x, float y, GameFont font, float scale, int red, int green, int blue) {
        font.drawStringColored(str, spriteBatch, x - ((font.getStringWidth(str) * scale) / 2.0f), y - ((font.getLineHeight() * scale) / 2.0f), red, green, blue, 255, scale);
    }

    /**
     * barScale is the multiplier that makes the fill image span 96% of the bar width; e.g. a 400
     * px bar and a 10 px fill give (int)(384) / 10 = 38.4. The XP fraction is clamped to 0..1 and
     * multiplied by it, so 500 of 1000 XP gives 19.2, and displayedFill then interpolates toward
     * that value.
     */
    private void updateFillBar(float deltaTime) {
        this.barScale = ((int) (this.barBitmap.getWidth() * 0.96f)) / (fillBitmap.getWidth() * 1.0f);
        fillWidth = (Utility.clamp(0, 1, this.xpCounter.currentValue / PlayerDataManager.getCurrentXPThreshold() * 1f) * barScale);
        displayedFill = (Utility.interpolate(displayedFill, fillWidth, deltaTime));
    }

    public static void setLevelCleared() {
        levelCleared = true;
    }

    /**
     * Draws the base and the bar centred on the bar bone, then the fill starting just inside the
     * bar's left edge (97% of the half-width), then the xp icon centred on the left edge, with the
     * player level number in yellow on top of it.
     */
    private void drawBar(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawBitmapAt(spriteBatch, this.barBaseBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f, barBone.getWorldY() - this.barBitmap.getHeight() / 2f);
        Bitmap.drawBitmapAt(spriteBatch, this.barBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f, barBone.getWorldY() - this.barBitmap.getHeight() / 2f);
        Bitmap.drawBitmapRotated(spriteBatch, this.fillBitmap, barBone.getWorldX() - (this.barBitmap.getWidth() / 2f) * 0.97f, barBone.getWorldY() - (this.fillBitmap.getHeight() / 2f), 0f, this.fillBitmap.getHeight() / 2f, 0f, displayedFill, 1);
        Bitmap.drawBitmapAt(spriteBatch, this.xpBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2f - (xpBitmap.getWidth() / 2f), barBone.getWorldY() - this.xpBitmap.getHeight() / 2f);
        drawText(spriteBatch, PlayerDataManager.getCurrentLevel() + "", barBone.getWorldX() - barBitmap.getWidth() / 2f, barBone.getWorldY(), Game.scoreFont, barBone.getScaleX() * .90f, 255, 255, 0);
    }

    /**
     * Marks the current level cleared, switches LevelInfo to the next level and then changes to
     * view 500; the level must be changed before the view change so the new view sees it.
     */
    public static void advanceLevel() {
        LevelInfo.getCurrentLevel().setCleared(true);
        LevelInfo.setCurrentLevel(LevelInfo.getNextLevel());
        Game.changeView(500);
    }

    @Override
    public void onRatingClick(int id, int x, int y) {
        if (this.ratingPromptActive && this.ratingButton.containsPoint(x, y)) {
            // The prompt count is stored as a string that starts at "1"; the value read here is
            // both logged and written back plus one at the end.
            int promptCounts = Integer.parseInt(Storage.getString("rateMePromptCount", "1"));
            // Analytics failures are caught and logged so that the rating is still saved and
            // handled below.
            try {
                DictionaryKeyValue<String, Object> eventParams = new DictionaryKeyValue<>();
                eventParams.put("UserRating", this.userRating + "");
                eventParams.put("promptCount", promptCounts);
                eventParams.put("currency", PlayerWallet.getBalance(1) + "");
                // The level name is logged only when the current view is 500.
                if (GameManager.currentView != null && GameManager.currentView.viewId == 500) {
                    eventParams.put("level", LevelInfo.getCurrentLevel().getLevelName() + "");
                }
                eventParams.put("unlockedLevel", LevelInfo.getUnlockedLevel() + 1);
                AnalyticsManager.logEvent("RateApp", eventParams, false);
            } catch (Exception e) {
                Debug.log("Error while logging event");
            }

            // Writes the rated flag and closes the prompt before the switch, so the rating
            // branches need not clear ratingPromptActive themselves.
            Storage.putString("rateApp", "rated");
            this.ratingPromptActive = false;
            // 1–4 stars are logged as a bad rating and thanked, 0 just dismisses, and 5 opens the
            // platform rating page.
            switch (this.userRating) {
                case 1:
                case 2:
                case 3:
                case 4:
                    logBadRating();
                    PlatformService.showSimpleAlert("Strike Force 2", "Thank you for rating.");
                    break;
                case 0:
                    dismissRating();
                    break;
                case 5:
                    GameGDX.instance.platform.openRatingPage();
                    dismissRating();
                    break;
            }
            Storage.putString("rateMePromptCount", (promptCounts + 1) + "");
            return;
        } else if (this.saveProgressPopUp != null && saveProgressPopUp.isShowing) {
            saveProgressPopUp.onRatingClick(id, x, y);
        }
    }

    @Override
    public void update() {
        // While the save-progress popup is showing it gets every update and the rest of the screen
        // freezes, counters included.
        if (this.saveProgressPopUp != null && saveProgressPopUp.isShowing) {
            saveProgressPopUp.update();
            return;
        }

        if (this.saveProgressButton != null) {
            saveProgressButton.update();
        }

        if (bgBone != null) {
            // Shrinks the background vertically for the camera offset, e.g. an offset of 40 gives
            // (1280 − 80) / 1280 = 0.9375.
            float scale = (1280 - (GameManager.cameraOffset * 2f)) / 1280f;
            bgBone.setScaleY(scale);
        }

        screenRect.setScale((1280 - (GameManager.cameraOffset * 2f)) / 1280f);

        if (dailyBestValue <= 0) {
            highestScoreSlot.setAttachment(null);
        } else {
            highestScoreSlot.setAttachment(highestScoreAttachment);
        }

        // Runs on every frame after the reward is claimed so that skeleton animation cannot put
        // the double-coins bone back on screen.
        if (doubleCoinsClaimed) {
            Bone doubleCoinsBone = clearSkeleton.skeleton.findBone("doubleCoins");
            doubleCoinsBone.setPosition(1000f, 1000f);
            doubleCoinsBone = clearSkeleton.skeleton.findBone("nextLevel");
            doubleCoinsBone.setPosition(20f, doubleCoinsBone.getY());
        }
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // When the delay fires, counting resumes and the looped tally sound 367 starts; stopping
        // the timer stops it firing again until a trigger restarts it.
        if (delayTimer.update()) {
            countingUp = true;
            delayTimer.stop();
            SoundManager.playSoundLooped(367, true);
        }
        // Only one counter is stepped per frame, in kills, coins, health order; a finished counter
        // plays its scoreN animation, whose trigger restarts delayTimer for the next one.
        if (countingUp) {
            if (!score1Done) {
                if (killsCounter.step()) {
                    score1Done = true;
                    countingUp = false;
                    clearSkeleton.setAnimationLooped(score1AnimId, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundLooped(223, false);
                }
            } else if (!score2Done) {
                if (coinsCounter.step()) {
                    score2Done = true;
                    countingUp = false;
                    clearSkeleton.setAnimationLooped(score2AnimId, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundLooped(223, false);
                }
            } else if (!score3Done) {
                if (healthCounter.step()) {
                    score3Done = true;
                    countingUp = false;
                    clearSkeleton.setAnimationLooped(score3AnimId, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundLooped(223, false);
                }
            }
        }
        IncrementingValue incrementingValue;
        // step() runs on every frame while the save is pending; the commit also happens early once
        // the shown XP reaches the threshold, so a level-up is booked at the point the bar fills.
        if (pendingProgressSave && !ScreenLoading.isChallengeMode()
                && (xpCounter.step() || xpCounter.getIntValue() >= PlayerDataManager.getCurrentXPThreshold())) {
            // Books only the XP shown so far: e.g. a counter from 800 that has reached 1010 adds
            // 210.
            PlayerDataManager.addXP(LevelInfo.getCurrentLevel().getId(), xpCounter.getGainedValue());
            pendingProgressSave = false;
            // When a level-up is pending and XP is still left, the rest restarts from 0 on a fresh
            // counter for the new level: with a target of 5800 and 1010 reached, it counts 0 →
            // 4790 and the commit runs again when that finishes.
            if (PlayerDataManager.isLevelUpPending() && (incrementingValue = xpCounter).targetValue - incrementingValue.currentValue > 0.0f) {
                // carry the leftover XP over into the next player level
                PlayerDataManager.clearLevelUpPending();
                pendingProgressSave = true;
                incrementingValue = xpCounter;
                float remaining = incrementingValue.targetValue - incrementingValue.currentValue;
                this.xpCounter = new IncrementingValue(0.0f, remaining);
            } else {
                // A change of player level since onEnter, with the max level not yet reached,
                // opens the chest; otherwise the next-level button is enabled at once.
                if (PlayerDataManager.getCurrentLevel() != this.previousCurrency && !PlayerDataManager.isMaxLevelReached()) {
                    this.abilityChest.openChest();
                } else {
                    this.nextLevelReady = true;
                }
                // Parks the counter at the stored XP so that the fill bar shows the saved value
                // after the commit.
                this.xpCounter.reset();
                IncrementingValue incrementingValue2 = this.xpCounter;
                incrementingValue2.currentValue = PlayerDataManager.getCurrentXP();
                IncrementingValue incrementingValue3 = this.xpCounter;
                incrementingValue3.targetValue = PlayerDataManager.getCurrentXP();
                PlayerDataManager.savePlayerData();
            }
        }
        // Attachments are set on every frame: in challenge mode the next button uses the "exit"
        // image, and both buttons are hidden until the total is shown and the next step is
        // allowed.
        if (nextLevelReady && totalVisible) {
            if (ScreenLoading.isChallengeMode()) {
                clearSkeleton.skeleton.setAttachment("nextLevel", "exit");
            } else {
                clearSkeleton.skeleton.setAttachment("nextLevel", "nextLevel");
            }
            clearSkeleton.skeleton.setAttachment("doubleCoins", "doubleCoins");
        } else {
            clearSkeleton.skeleton.setAttachment("nextLevel", null);
            clearSkeleton.skeleton.setAttachment("doubleCoins", null);
        }
        abilityChest.update();
        ScoreManager.endCombo();
        clearSkeleton.update();
        mainCollision.update();
        // A delta of 1 is passed to the interpolation for each update call.
        updateFillBar(1);

        victorySkeleton.update();
        victoryCollision.update();
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject sender) {
        // A press on the save-progress button opens its popup; any other GUI press is reported as
        // not handled.
        if (this.saveProgressButton != null && sender.getId() == saveProgressButton.getId()) {
            saveProgressPopUp.onEnter();
            return true;
        }
        return false;
    }

    @Override
    public void deallocate() {
        if (saveProgressPopUp != null) {
            saveProgressPopUp.deallocate();
        }
        // The popup is freed on its own first, then the generic deallocator frees this screen's
        // fields.
        Deallocator.deallocateObject(this, null, false);
    }

    @Override
    public void forwardStringEvent(String eventMessage) {
        if (saveProgressPopUp != null) {
            this.saveProgressPopUp.forwardStringEvent(eventMessage);
        }
    }

    @Override
    public void forwardArrayEvent(int id, int type, String[] eventDataArray) {
        if (saveProgressPopUp != null) {
            this.saveProgressPopUp.forwardArrayEvent(id, type, eventDataArray);
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float duration, String eventName) {
        if (this.saveProgressPopUp != null && saveProgressPopUp.isShowing) {
            saveProgressPopUp.onSkeletonEvent(trackIndex, duration, eventName);
            return;
        }
        super.animationEventOfSkeleton(trackIndex, duration, eventName);
    }

    /**
     * Logs the same fields as the RateApp event apart from level, under a separate BadRating event
     * name, and catches any error so the caller carries on.
     */
    public final void logBadRating() {
        try {
            int promptCounts = Integer.parseInt(Storage.getString("rateMePromptCount", "1"));
            DictionaryKeyValue<String, Object> eventParams = new DictionaryKeyValue<>();
            eventParams.put("UserRating", this.userRating + "");
            eventParams.put("promptCount", promptCounts);
            eventParams.put("currency", PlayerWallet.getBalance(1) + "");
            eventParams.put("unlockedLevel", LevelInfo.getUnlockedLevel() + 1);
            AnalyticsManager.logEvent("BadRating", eventParams, false);
        } catch (Exception e) {
            Debug.log("Error while logging event");
        }
    }

    /**
     * The two frames are the normal and pressed images; a tap on the button in onTouchDown moves
     * to the next frame.
     */
    public final GUIObject createRatingButton() {
        return GUIObject.createFromFrames(1, (int) this.ratingPoint.x, (int) this.ratingPoint.y, new Bitmap[]{BitmapCacher.rateUsSubmitBitmap, BitmapCacher.rateUsSubmitPressedBitmap});
    }

    /**
     * The attempt field is ViewGameplay.exitCount, which a tap on resume_box sets to 1; errors in
     * building the event are caught and logged.
     */
    public final void logLevelClear() {
        try {
            DictionaryKeyValue<String, Object> eventParams = new DictionaryKeyValue<>();
            eventParams.put("lives", "NA");
            eventParams.put("currency", PlayerWallet.getBalance(1) + "");
            eventParams.put("level", LevelInfo.getCurrentLevel().getLevelName() + "");
            eventParams.put("unlockedLevel", LevelInfo.getUnlockedLevel() + 1);
            eventParams.put("attempt", ViewGameplay.exitCount);
            AnalyticsManager.logEvent("Level_Clear", eventParams, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics Level clear Event");
        }
    }

    /**
     * Returns the enemies-killed count truncated to an int, 1 for levels that skip scoring, or 0
     * when no level is current; onEnter multiplies it by 1000.
     */
    public int getStarCount() {
        Level currentLevel = LevelInfo.getCurrentLevel();
        if (currentLevel != null) {
            return currentLevel.skipScoring ? 1 : (int) ScoreManager.getEnemiesKilled();
        } else {
            return 0;
        }
    }

    /**
     * Returns killed / total enemies for scored levels, 1 for levels that skip scoring and 0 when
     * no level is current; finishLevel turns it into a percentage.
     */
    public float getScoreRatio() {
        Level currentLevel = LevelInfo.getCurrentLevel();
        if (currentLevel != null) {
            return currentLevel.skipScoring ? 1 : ScoreManager.getEnemiesKilled() / ScoreManager.getTotalEnemies();
        } else {
            return 0;
        }
    }

    /**
     * The hit box runs right from point.x by the bitmap width and up and down from point.y by half
     * the height (integer division, so a 61 px height gives ±30); all edges are excluded.
     */
    public final boolean isPointInBitmap(int x, int y, Point point, Bitmap bitmap) {
        if (((float) x) <= point.x || ((float) x) >= point.x + ((float) bitmap.getWidth()) || ((float) y) <= point.y - ((float) (bitmap.getHeight() / 2)) || ((float) y) >= point.y + ((float) (bitmap.getHeight() / 2))) {
            return false;
        }
        return true;
    }

    /**
     * Moves to the next level unless this is the last level id or the level asks to return to the
     * menu, in which case the all-cleared handler runs; both paths change to view 500, and the
     * custom bullet manager is disposed in each case.
     */
    public void proceedToNext() {
        if (LevelInfo.getCurrentLevel().getId() < LevelInfo.getLastLevelId() && !LevelInfo.getCurrentLevel().returnToMenuOnClear) {
            this.ratingPromptActive = false;
            advanceLevel();
            ScoreManager.reset();
        } else {
            LevelInfo.onAllLevelsCleared();

            Game.changeView(500);
        }
        CustomBulletManager.getInstance().dispose();
    }

    /**
     * Only stores the stars picked; nothing is logged or saved until the submit button is
     * released.
     */
    public final void setRating(int rating) {
        this.userRating = rating;
        Game.playClickSound();
    }

    public final void dismissRating() {
        this.ratingPromptActive = false;
    }

    /**
     * Records completion as a percentage (e.g. 6 of 8 enemies → 75), marks the level cleared,
     * marks its asset bundle complete unless Game.bundleState is -999, saves, unlocks the next
     * level when one exists, and logs the clear and the coins earned.
     */
    public void finishLevel() {
        float percentage = 100f * getScoreRatio();
        LevelInfo.setCompletionPercentage(percentage);
        LevelInfo.getCurrentLevel().setCleared(true);
        if (Game.bundleState != -999) {
            // Levels with a manifest take their bundle name from the JSON level info and skip
            // marking when none is found; other levels derive the name from their file name.
            if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getId())) {
                String bundleName = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getId());
                if (bundleName != null) AssetsBundleManager.markBundleComplete(bundleName);
            } else {
                AssetsBundleManager.markBundleComplete(AssetsBundleManager.toBundleName(LevelInfo.getCurrentLevel().getFileName()));
            }
        }
        GameData.save();
        if (LevelInfo.getCurrentLevel().getId() < LevelInfo.getLastLevelId()) {
            LevelInfo.unlockNextLevel();
        }
        logLevelClear();

        ScoreManager.logCoinsEarned("levelClear", ScoreManager.getCoins(), LevelInfo.getCurrentLevel().getLevelTag());

    }

    /**
     * Draws the panel centred on the screen with two captions at 1.1 scale, then five stars, each
     * full when userRating is above its index, then the submit button.
     */
    public final void drawRatingPanel(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawBitmapAt(spriteBatch, BitmapCacher.rateUsBaseBitmap, centerPoint.x - BitmapCacher.rateUsBaseBitmap.getWidth() / 2, centerPoint.y - BitmapCacher.rateUsBaseBitmap.getHeight() / 2);
        GameFont gameFont2 = Game.textFont;
        gameFont2.drawString(spriteBatch, "LOVING IT?", centerPoint.x - ((gameFont2.getStringWidth("LOVING IT?") * 1.1f) / 2.0f), (centerPoint.y - (((float) BitmapCacher.rateUsBaseBitmap.getHeight()) * 0.15f)) - ((Game.textFont.getLineHeight() * 1.1f) / 2.0f), 1.1f);

        GameFont gameFont3 = Game.textFont;
        String str = "RATE YOUR EXPERIENCE";
        gameFont3.drawString(spriteBatch, str, centerPoint.x - ((gameFont3.getStringWidth(str) * 1.1f) / 2.0f), (centerPoint.y + (((float) BitmapCacher.rateUsBaseBitmap.getHeight()) * 0.0f)) - ((Game.textFont.getLineHeight() * 1.1f) / 2.0f), 1.1f);

        if (this.userRating > 0) {
            Bitmap.drawBitmapAt(spriteBatch, BitmapCacher.reviewFullBitmap, star1Position.x, star1Position.y);
        } else {
            Bitmap.drawBitmapAt(spriteBatch, BitmapCacher.reviewEmptyBitmap, star1Position.x, star1Position.y);
        }
        if (this.userRating > 1) {
            Bitmap.drawBitmapAt(spriteBatch, BitmapCacher.reviewFullBitmap, star2Position.x, star2Position.y);
        } else {
            Bitmap.drawBitmapAt(spriteBatch, BitmapCacher.reviewEmptyBitmap, star2Position.x, star2Position.y);
        }
        if (this.userRating > 2) {
            Bitmap.drawBitmapAt(spriteBatch, BitmapCacher.reviewFullBitmap, star3Position.x, star3Position.y);
        } else {
            Bitmap.drawBitmapAt(spriteBatch, BitmapCacher.reviewEmptyBitmap, star3Position.x, star3Position.y);
        }
        if (this.userRating > 3) {
            Bitmap.drawBitmapAt(spriteBatch, BitmapCacher.reviewFullBitmap, star4Position.x, star4Position.y);
        } else {
            Bitmap.drawBitmapAt(spriteBatch, BitmapCacher.reviewEmptyBitmap, star4Position.x, star4Position.y);
        }
        if (this.userRating > 4) {
            Bitmap.drawBitmapAt(spriteBatch, BitmapCacher.reviewFullBitmap, star5Position.x, star4Position.y);
        } else {
            Bitmap.drawBitmapAt(spriteBatch, BitmapCacher.reviewEmptyBitmap, star5Position.x, star5Position.y);
        }
        this.ratingButton.render(spriteBatch);
    }

    public void onShowEvent(int overlapScreenId) {
    }

    public void onHideEvent(int overlapScreenId) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onTriggerEvent(int id) {
        if (id == score1AnimId || id == score2AnimId) {
            delayTimer.start();
        } else if (id == score3AnimId) {
            clearSkeleton.setAnimationLooped(score4AnimId, false);
        } else {
            if (id == score4AnimId) {
                pendingProgressSave = true;
                totalVisible = true;
                if (pendingBestScore > 0) {
                    clearSkeleton.setAnimationLooped(highestScoreId, false);
                } else {
                    clearSkeleton.setAnimationLooped(levelClearIdleId, true);
                }
            } else if (id == nextClickId) {
                if (ScreenLoading.isChallengeMode()) {
                    Game.changeView(505);
                } else {
                    proceedToNext();
                }
            } else if (id == doubleCoinsClickId) {
                clearSkeleton.setAnimationLooped(levelClearIdleId, true);
                Game.showRewardedVideo("levelClearDoubleCoins", this, "levelClearDoubleCoins");
            } else if (id == victoryStarId) {
                victorySkeleton.setAnimationLooped(PlatformService.getAnimationId("victoryStarIdle"), true);
            } else if (id == highestScoreReadyId) {
                doubleCoinsReady = true;
            }
        }
    }

    @Override
    public void onEnter() {
        Game.onEnterLevelClear();

        try {
            SaveYourProgressPopUp.refreshLoginState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Challenge mode and max player level skip XP counting, so the next button must be enabled
        // from the start.
        this.nextLevelReady = ScreenLoading.isChallengeMode() || PlayerDataManager.isMaxLevelReached();
        // Requests the "middle" ad only when ads are enabled and that ad is neither showing nor
        // loaded already.
        if (!Game.adsDisabled && !AdManager.isAdShowing("middle") && !AdManager.isAdLoaded("middle")) {
            AdManager.requestAd("middle");
        }
        levelCleared = false;
        MusicManager.onLevelClear();
        InputToGameMapper.setMenuMode(true);
        this.clearSkeleton.setAnimationLooped(this.levelClearIdleId, true);
        // The victory animation is picked by the stored star value for this level id, which
        // defaults to "0", joined to "Star".
        this.victoryStarId = PlatformService.getAnimationId(Integer.parseInt(Storage.getString("LevelStarInfo_LevelCurrent" + LevelInfo.getCurrentLevel().getId(), "0")) + "Star");
        this.victorySkeleton.setAnimationLooped(this.victoryStarId, false);
        // The rating prompt is shown only when the platform reports the game ready and the level
        // id is at least Game.rateMeMinLevel.
        ratingPromptActive = PlatformService.isGameReady() && LevelInfo.getCurrentLevel().getId() >= Game.rateMeMinLevel;
        int stars = getStarCount();
        int starsReward = stars * 1000;
        killsCounter = new IncrementingValue(stars);
        JSONObject levelInfo = LevelInfo.getCurrentLevel().levelData;
        int score = ScoreManager.getCoins();
        // A positive "reward" in the level data replaces the collected coins, doubled when the
        // doubleCoins ability is active; JSON errors are printed and the collected coins stay.
        if (levelInfo != null) {
            try {
                String strReward = levelInfo.getString("reward");
                int reward = Integer.parseInt(strReward);
                if (reward > 0) {
                    if (AbilityManager.isActive("doubleCoins")) {
                        reward *= 2;
                    }
                    score = reward;
                    ScoreManager.setCoins(score);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Worked example: 3 kills → 3000, 12 coins → 1200, 7.5 health → 7 × 10000 = 70000, for a
        // total of 74200 XP.
        int coinsReward = ScoreManager.getCoins() * 100;
        // Coins go into the wallet here, before any animation, so leaving the screen early still
        // keeps them.
        PlayerWallet.addCurrency(ScoreManager.getCoins(), 1);
        coinsCounter = new IncrementingValue(score);
        Entity player = ViewGameplay.playerManager.getPlayer();
        float health = player.currentHP;
        // A result of these checks is not stored; health is always taken from currentHP.
        if (player.maxHP != 10f) {
            if (!AbilityManager.isActive("increaseMaxHP")) {
                AbilityManager.isActive("increaseMaxHPAndDamage");
            }
        }
        healthCounter = new IncrementingValue(health);
        int healthReward = ((int) health) * 10000;
        this.totalReward = starsReward + coinsReward + healthReward;
        // Kept so update can tell, after the XP commit, whether the player level went up.
        this.previousCurrency = PlayerDataManager.getCurrentLevel();
        xpCounter = new IncrementingValue(PlayerDataManager.getCurrentXP(), PlayerDataManager.getCurrentXP() + this.totalReward);
        totalVisible = false;
        enemiesKilledText = Utility.formatWithGrouping(starsReward);
        coinsText = Utility.formatWithGrouping(coinsReward);
        healthText = Utility.formatWithGrouping(healthReward);
        totalText = Utility.formatWithGrouping(this.totalReward);
        // Made stopped-or-started as the Timer class decides; skeleton event 9 and the score
        // triggers start it.
        delayTimer = new Timer(0.5f);
        updateFillBar(1);
        ArrayList lbScores = ViewLeaderBoard.getLevelScores(LevelInfo.getCurrentLevel().getId());
        // Only the first leaderboard entry is compared; beating it flags the leaderboard, records
        // the new best and grants a golden trophy, and with no leaderboard data the run counts as
        // a best.
        if (lbScores != null) {
            dailyBestValue = ((LeaderBoardInfoScore) lbScores.get(0)).score;
            if (this.totalReward > dailyBestValue) {
                ViewLeaderBoard.onFlagChanged(true);
                pendingBestScore = this.totalReward;
                PlayerDataManager.incrementGoldenTrophies();
            }
        } else {
            pendingBestScore = this.totalReward;
        }
        // The top score and trophies are saved no matter how the comparison came out.
        PlayerDataManager.updateLevelTopScore(LevelInfo.getCurrentLevel().getId(), this.totalReward);
        PlayerDataManager.saveTrophies();
        try {
            // The next level id is passed to the notification permission helper; failures are
            // printed and ignored.
            PostNotificationRuntimePermissionManager.requestIfNeeded(LevelInfo.getCurrentLevel().getId() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Offline wallet sync is tried only when a network connection is reported.
        if (com.taltavik.riextensions.utilities.Utility.isNetworkAvailable()) {
            OfflineLevelWallet.sync();
        }
    }

    @Override
    public void onExit() {
    }

    @Override
    public int getNextScreen() {
        if (!this.ratingPromptActive) {
            AbilityChest chest = this.abilityChest;
            if (chest == null || !chest.isBusy) {
                return 5;
            }
        }
        return -1;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onAdRewarded() {
        PlatformService.showAlert(1, "Congratulations", LocalizationManager.translate("You earned") + " " + ScoreManager.getCoins() + " " + LocalizationManager.translate("extra Coins") + ".");
        PlayerWallet.addCurrency(ScoreManager.getCoins(), 1);
        ScoreManager.setCoins(ScoreManager.getCoins() * 2);
        ScoreManager.logCoinsEarned("levelClearDoubleCoins", ScoreManager.getCoins(), LevelInfo.getCurrentLevel().getLevelTag());
        this.doubleCoinsClaimed = true;
    }

    @Override
    public void loadAssets() {
        // The atlas package is loaded before the single bitmaps taken from its folder.
        Bitmap.loadPackage("Images/GUI/TabbedView/packed/package");
        barBitmap = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
        fillBitmap = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
        barBaseBitmap = new Bitmap("Images/GUI/TabbedView/packed/barBase.png");
        xpBitmap = new Bitmap("Images/GUI/TabbedView/packed/xp.png");
        clearSkeleton = new SpineSkeleton(this, BitmapCacher.levelClearSkeleton);
        clearSkeleton.skeleton.setPosition(GameManager.designWidth / 2.0f, GameManager.screenHeight / 2.0f);
        mainCollision = new CollisionSpine(clearSkeleton.skeleton);
        // The skeleton is updated three times before any bone is read so that world positions are
        // worked out before victorySkeleton is placed at victoryBone.
        clearSkeleton.update();
        clearSkeleton.update();
        clearSkeleton.update();
        currentLevelBone = clearSkeleton.skeleton.findBone("currentLevel");
        enemiesKilledBone = clearSkeleton.skeleton.findBone("enemiesKilled");
        enemiesKilledScoreBone = clearSkeleton.skeleton.findBone("enemiesKilledScore");
        coinCollectedBone = clearSkeleton.skeleton.findBone("coinCollected");
        coinCollectedScoreBone = clearSkeleton.skeleton.findBone("coinCollectedScore");
        healthRemainingBone = clearSkeleton.skeleton.findBone("healthRemaining");
        healthRemainingScoreBone = clearSkeleton.skeleton.findBone("healthRemainingScore");
        totalScoreBone = clearSkeleton.skeleton.findBone("totalScore");
        barBone = clearSkeleton.skeleton.findBone("bar");
        dailyBestBone = clearSkeleton.skeleton.findBone("dailyBest");
        bgBone = clearSkeleton.skeleton.findBone("bg");
        highestScoreSlot = clearSkeleton.skeleton.findSlot("highestScore");
        highestScoreAttachment = clearSkeleton.skeleton.getAttachment("highestScore", "highestScore");
        Bone bone = clearSkeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryDefeatedSkeleton);
        victorySkeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);
        levelNumberBone = victorySkeleton.skeleton.findBone("levelNumber");

        SoundManager.loadMenuSounds();
        try {
            gameFont = Game.scoreFont;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The rating panel and stars use fixed design coordinates; the stars are 74 px apart on
        // one row.
        centerPoint = new Point(GameManager.designWidth / 2, GameManager.screenHeight / 2);
        star1Position = new Point(171f, 690f);
        star2Position = new Point(245f, 690f);
        star3Position = new Point(319f, 690f);
        star4Position = new Point(393f, 690f);
        star5Position = new Point(467f, 690f);
        // Created and then stopped right away; releaseResources frees it.
        introTimer = new Timer(2f);
        introTimer.stop();
        ratingPoint = new Point(358, 816);
        buttonSelector = new ButtonSelector();
    }

    public Timer introTimer;

    @Override
    public void onPointerMove(int id, int pointer) {
    }

    @Override
    public void onBackPressed() {
        if (this.saveProgressPopUp != null && saveProgressPopUp.isShowing) {
            saveProgressPopUp.onBackPressed();
        }
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paintEntities(polygonSpriteBatch);
    }

    @Override
    public void render(PolygonSpriteBatch sb) {
        // The black fill reaches 150 px beyond the top and bottom of the design height so that
        // camera offsets never show what lies behind.
        Bitmap.drawRectInt(sb, 0, -150, GameManager.designWidth, GameManager.screenHeight + 300, 0, 0, 0, 255);
        SpineSkeleton.drawAtOrigin(sb, clearSkeleton.skeleton);
        SpineSkeleton.drawAtOrigin(sb, victorySkeleton.skeleton);
        if (dailyBestValue > 0) {
            Game.scoreFont.drawStringCenteredColored(sb, dailyBestValue + "", dailyBestBone.getWorldX(), dailyBestBone.getWorldY(), dailyBestBone.getScaleX(), 255, 245, 132, 255);
        }
        killsCounter.drawValue(sb, enemiesKilledBone);
        coinsCounter.drawValue(sb, coinCollectedBone);
        healthCounter.drawValue(sb, healthRemainingBone);
        // A reward amount appears only after its counter has reached its target and the matching
        // stage flag is set.
        if (killsCounter.isComplete() && score1Done) {
            Game.scoreFont.drawStringCenteredColored(sb, enemiesKilledText + "", enemiesKilledScoreBone.getWorldX(), enemiesKilledScoreBone.getWorldY(), enemiesKilledScoreBone.getScaleX() * 0.90f, 242, 224, 78, 255);
        }
        if (coinsCounter.isComplete() && score2Done) {
            Game.scoreFont.drawStringCenteredColored(sb, coinsText + "", coinCollectedScoreBone.getWorldX(), coinCollectedScoreBone.getWorldY(), coinCollectedScoreBone.getScaleX() * 0.90f, 242, 224, 78, 255);
        }
        if (healthCounter.isComplete() && score3Done) {
            Game.scoreFont.drawStringCenteredColored(sb, healthText + "", healthRemainingScoreBone.getWorldX(), healthRemainingScoreBone.getWorldY(), healthRemainingScoreBone.getScaleX() * 0.90f, 242, 224, 78, 255);
        }
        if (totalVisible) {
            Game.scoreFont.drawStringCentered(sb, totalText + "", totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), totalScoreBone.getScaleX() * 0.90f);
        }
        Game.scoreFont.drawStringAtBone(sb, "Mission " + (LevelInfo.getCurrentLevel().getId() + 1) + " Completed", levelNumberBone);
        // In challenge mode or at max level, the chest background attachment is removed and the XP
        // bar and chest are not drawn.
        if (ScreenLoading.isChallengeMode() || PlayerDataManager.isMaxLevelReached()) {
            clearSkeleton.skeleton.setAttachment("chestBg", null);
        } else {
            drawBar(sb);
            this.abilityChest.paint(sb);
        }
        // The prompt darkens an area 40% larger than the screen at alpha 100 before the panel is
        // drawn; the save-progress button is not drawn while it is open.
        if (ratingPromptActive) {
            Bitmap.drawRect(sb, -GameManager.designWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.designWidth * 1.4f,
                    GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
            drawRatingPanel(sb);
        } else {
            if (this.saveProgressButton != null) {
                // The save-progress button is inactive while the ability chest is open.
                this.saveProgressButton.active = !abilityChest.isOpen;
            }
            if (this.saveProgressButton != null) this.saveProgressButton.render(sb);
            // The popup is drawn last and ends the frame, so the debug overlay is skipped while it
            // is showing.
            if (this.saveProgressPopUp != null && saveProgressPopUp.isShowing) {
                saveProgressPopUp.render(sb);
                return;
            }
        }
        if (Debug.debugMode) {
            screenRect.paint(sb);
            debugAddXpButton.render(sb);
        }
    }

    @Override
    public void releaseResources() {
        // The disposed flag blocks re-entry while the release is running; it is cleared again
        // after super.releaseResources returns.
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        if (this.buttonResources != null) {
            this.buttonResources.dispose();
        }
        this.buttonResources = null;
        if (this.centerPoint != null) {
            this.centerPoint.deallocate();
        }
        this.centerPoint = null;
        if (this.star1Position != null) {
            this.star1Position.deallocate();
        }
        this.star1Position = null;
        if (this.star2Position != null) {
            this.star2Position.deallocate();
        }
        this.star2Position = null;
        if (this.star3Position != null) {
            this.star3Position.deallocate();
        }
        this.star3Position = null;
        if (this.star4Position != null) {
            this.star4Position.deallocate();
        }
        this.star4Position = null;
        if (this.star5Position != null) {
            this.star5Position.deallocate();
        }
        this.star5Position = null;
        if (this.introTimer != null) {
            this.introTimer.deallocate();
        }
        this.introTimer = null;
        if (this.ratingPoint != null) {
            this.ratingPoint.deallocate();
        }
        this.ratingPoint = null;
        super.releaseResources();
        this.disposed = false;
    }

    @Override
    public void onTouchUp(int id, int x, int y) {
    }

    @Override
    public void onTouchDown(int id, int x, int y) {
        // With the prompt closed, the popup takes the touch first, then the save button, then the
        // chest; a touch used by the chest ends handling there.
        if (!ratingPromptActive) {
            if (this.saveProgressPopUp != null && saveProgressPopUp.isShowing) {
                saveProgressPopUp.onTouchDown(id, x, y);
                return;
            }
            if (this.saveProgressButton != null) {
                saveProgressButton.handleTouch(x, y);
            }
            if (this.abilityChest.handleTouch(x, y)) {
                return;
            }
            // Buttons are found by the name of the skeleton attachment under the touch; each
            // button plays a click animation, and its trigger in onTriggerEvent does the actual
            // work.
            String collisionName = mainCollision.getAttachmentNameAt(x, y);
            if (collisionName.equals("resume_box") && totalVisible && nextLevelReady) {
                ViewGameplay.exitCount = 1;
                clearSkeleton.setAnimation(nextClickId, 1);
            } else if (collisionName.equals("doubleCoins_box") && doubleCoinsReady) {
                clearSkeleton.setAnimation(doubleCoinsClickId, 1);
            }
            // The debug button restarts XP counting from the current XP, then adds 100000 XP under
            // level id 0 and records the level before that addition for the chest check.
            if (debugAddXpButton.containsPoint(x, y) && Debug.debugMode) {
                nextLevelReady = false;
                totalVisible = false;
                pendingProgressSave = true;
                previousCurrency = PlayerDataManager.getCurrentLevel();
                xpCounter = new IncrementingValue(PlayerDataManager.getCurrentXP(), PlayerDataManager.getCurrentXP() + totalReward);
                PlayerDataManager.addXP(0, 100000);
            }
        }
        // Taps in the star boxes are checked in order 1 to 5, so the first box hit sets the
        // rating; a tap on the submit button only flips its frame, and the release submits it.
        if (ratingPromptActive) {
            if (isPointInBitmap(x, y, star1Position, BitmapCacher.reviewFullBitmap)) {
                setRating(1);
            } else if (isPointInBitmap(x, y, star2Position, BitmapCacher.reviewFullBitmap)) {
                setRating(2);
            } else if (isPointInBitmap(x, y, star3Position, BitmapCacher.reviewFullBitmap)) {
                setRating(3);
            } else if (isPointInBitmap(x, y, star4Position, BitmapCacher.reviewFullBitmap)) {
                setRating(4);
            } else if (isPointInBitmap(x, y, star5Position, BitmapCacher.reviewFullBitmap)) {
                setRating(5);
            } else if (ratingButton.containsPoint(x, y)) {
                Game.playClickSound();
                ratingButton.nextFrame();
            }
        }
    }

    @Override
    public void onSkeletonEvent(int eventId, float time, String eventName) {
        super.onSkeletonEvent(eventId, time, eventName);
        // Event 9 starts the first counting delay; event 21 shows the new best score, if there is
        // one, in the daily-best slot.
        if (eventId == 9) {
            delayTimer.start();
        } else if (eventId == 21) {
            int bestScore = pendingBestScore;
            if (bestScore > 0) {
                dailyBestValue = bestScore;
            }
        }
    }

    /**
     * Animated number used for the score counters and the XP bar; step() must be called once per
     * frame, and it snaps to the target on the last step so isComplete's exact comparison can come
     * out true.
     */
    public class IncrementingValue {
        public float targetValue;
        public float currentValue;
        public float stepPerFrame;
        public float startOffset;

        /**
         * Counts from 0 so that the target is reached in about 0.5 s of frames; a target of 0
         * gives a zero step, and the first step() call ends it at once.
         */
        public IncrementingValue(float targetValue2) {
            targetValue = targetValue2;
            currentValue = 0;
            stepPerFrame = targetValue / Timer.secondsToFrames(0.5f);
        }

        public void reset() {
            this.currentValue = 0;
            this.targetValue = 0;
        }

        /**
         * XP added since the start offset, truncated, e.g. 1010.7 from 800 gives 210.
         */
        public int getGainedValue() {
            return (int) (currentValue - startOffset);
        }

        public int getIntValue() {
            return (int) currentValue;
        }

        public boolean isComplete() {
            return currentValue == targetValue;
        }

        public void drawValue(PolygonSpriteBatch spriteBatch, Bone bone) {
            // Negative values are not drawn.
            if (currentValue < 0) {
                return;
            }
            ScreenLevelClear screenLevelClear = ScreenLevelClear.this;
            getFont(screenLevelClear).drawStringCenteredColored(spriteBatch, ((int) currentValue) + "", bone.getWorldX(), bone.getWorldY(), bone.getScaleX(), 255, 248, 215, 255);
        }

        public boolean step() {
            // Finishes when within 0.1 of the target or past it, and sets the exact target; e.g.
            // with target 10 and step 3.4, 6.8 is followed by 10.2, which snaps to 10.
            currentValue = Utility.sumFloats(currentValue, stepPerFrame);
            if (Math.abs(currentValue - targetValue) <= 0.1f || currentValue > targetValue) {
                currentValue = targetValue;
                return true;
            }
            return false;
        }

        /**
         * Starts at the offset and moves a tenth of the XP threshold every 0.2 s of frames, so a
         * full threshold takes about 2 s whatever the amount; e.g. a threshold of 1000 at 12
         * frames per 0.2 s gives 8.33 per frame.
         */
        public IncrementingValue(float startOffset2, float targetValue2) {
            targetValue = targetValue2;
            startOffset = startOffset2;
            currentValue = startOffset2;
            stepPerFrame = PlayerDataManager.getCurrentXPThreshold() / 10f / Timer.secondsToFrames(0.2f);
        }
    }

}
