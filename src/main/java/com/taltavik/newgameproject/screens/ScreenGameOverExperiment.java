/*
 * Shows the mission-failed screen. show() records the loss and resets every counter and flag. The
 * first count starts when skeleton event 9 starts delayTimer. update() then advances the stage
 * counters one after another. Each stage ends with a score animation, and animationStateComplete
 * uses its end either to restart the timer or to unlock the buttons. Taps only start press
 * animations, and the chosen action runs when that animation completes. A rewarded ad can double
 * the earned coins, after which update() moves the buttons.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.LeaderBoardInfoScore;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The AdEventListener callbacks on the screen itself are empty; the rewarded doubling is handled
 * by doubleCoinsListener instead.
 */
public class ScreenGameOverExperiment extends Screen implements AdEventListener {
    /**
     * True only while dispose() runs, so a nested call to dispose() returns at once instead of
     * disposing twice.
     */
    public boolean disposing = false;
    /**
     * Hashed animation names that update() and animationStateComplete() compare with animation ids
     * to chain the four score stages.
     */
    public static final int score1Id = PlatformService.hashStringKey("score1");
    public static final int score2Id = PlatformService.hashStringKey("score2");
    public static final int score3Id = PlatformService.hashStringKey("score3");
    public static final int score4Id = PlatformService.hashStringKey("score4");
    /**
     * Ids of the button press animations; each button's action runs only when its matching
     * animation completes.
     */
    public int doubleCoinsClickId = PlatformService.hashStringKey("doubleCoinsClick");
    public int nextClickId = PlatformService.hashStringKey("nextClick");
    public int levelSelectClickId = PlatformService.hashStringKey("LevelSelectClick");
    /**
     * Created in show() and read by update() every frame, so show() has to run before the first
     * update().
     */
    public Timer delayTimer;

    /**
     * countingUp is true only while a counter is advancing; canContinue turns true when the score4
     * animation ends and unlocks the buttons.
     */
    public boolean countingUp, canContinue;

    public Bone currentLevelBone, enemiesKilledBone, enemiesKilledScoreBone, coinCollectedBone, coinCollectedScoreBone, healthRemainingBone, healthRemainingScoreBone, totalScoreBone, barBone, dailyBestBone, bgBone;

    public Rect screenBounds;

    public Bone levelNumberBone;
    public int defeatStarIdleAnimId;

    public Bitmap barBitmap, fillBitmap, barBaseBitmap, xpBitmap;
    public float targetFill, currentFill;

    public int finalScore;
    public float barFillRatio;
    public boolean outroFinished;
    public int currentLevel;
    /**
     * With canContinue set, either this or gameOverShown lets the buttons appear and accept taps.
     */
    public boolean victoryPending;
    public boolean delayEventFired;
    public boolean healthCounted;
    public Slot highestScoreSlot;
    public Attachment highestScoreAttachment;
    public int leaderboardBest;
    public boolean enemiesCounted;
    public boolean coinsCounted;
    public GameFont font;

    public SkeletonResources skeletonResources;
    public SpineSkeleton skeleton;
    public boolean gameOverShown; //set once the game-over screen has been shown
    public CollisionSpine collision;

    public AdEventListener doubleCoinsListener;

    public SpineSkeleton victorySkeleton;
    public CollisionSpine victoryCollision;
    /**
     * Set by the reward callback; from then on update() moves the double-coins button off screen
     * and shifts the other two buttons.
     */
    public boolean doubleCoinsClaimed;

    public String levelScoreText, coinScoreText, healthScoreText, totalScoreText;
    /**
     * Built fresh in show(); paint() and update() both use them, so they depend on show() having
     * run.
     */
    public IncrementingValue enemiesCounter, coinCounter, healthCounter, totalCounter;
    /**
     * initialize() runs before the victory sounds load and before screenBounds exists.
     * screenBounds is the 720 by 1280 frame that update() rescales and debug mode draws.
     */
    public ScreenGameOverExperiment(int id, GameView gameView) {
        super(id , gameView, "ScreenGameOver");
        BitmapCacher.loadLevelClearScreens();
        initialize();
        SoundManager.loadVictorySounds();
        screenBounds = new Rect(0f,0f,720.0f, 1280.0f);
    }
    /**
     * Logs a Level_Fail event with position, balance, level, upgrades and attempt count; an
     * unlocked level id of 4 is reported as 5. Any exception while building it is caught and
     * printed, so showing the screen goes on.
     */
    private void sendLevelFailAnalytics() {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("lives", "NA");
            params.put("playerPosition", ViewGameplay.playerManager.getPlayer().position);
            params.put("currency", "" + PlayerWallet.getBalance(1));
            params.put("level", "" + LevelInfo.getCurrentLevel().getId());
            int Id = LevelInfo.getUnlockedLevelId() + 1;
            params.put("unlockedLevel", Id);
            params.put("selectedUpgrade1", LevelInfo.getInfoValue(1));
            params.put("selectedUpgrade2", LevelInfo.getInfoValue(2));
            params.put("selectedUpgrade3", LevelInfo.getInfoValue(3));
            params.put("attempt", ViewGameplay.exitCount);
            AnalyticsManager.logEvent("Level_Fail",params,false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }
    /**
     * Loads the bar bitmaps and builds the main and victory skeletons with their hit areas. It
     * also finds the bones that paint() places text on and creates the double-coins listener.
     */
    @Override
    public void initialize() {
        Bitmap.loadPackage("Images/GUI/TabbedView/packed/package");
        barBitmap = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
        fillBitmap = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
        barBaseBitmap = new Bitmap("Images/GUI/TabbedView/packed/barBase.png");
        xpBitmap = new Bitmap("Images/GUI/TabbedView/packed/xp.png");

        // Reused if already loaded; dispose() sets it to null, so the next call builds it again.
        if (skeletonResources == null) {
            skeletonResources = new SkeletonResources("Images/GUI/GameOverScreen/experiment", 1.0f);
        }
        skeleton = new SpineSkeleton(this, skeletonResources);
        skeleton.skeleton.setPosition(GameManager.screenHeight / 2.0f, GameManager.screenHeight / 2.0f);

        collision = new CollisionSpine(skeleton.skeleton);

        // The skeleton is updated before bones are looked up, because victoryBone's world position
        // is read right away to place the victory skeleton.
        skeleton.update();
        skeleton.update();
        skeleton.update();

        currentLevelBone = skeleton.skeleton.findBone("currentLevel");
        enemiesKilledBone = skeleton.skeleton.findBone("enemiesKilled");
        enemiesKilledScoreBone = skeleton.skeleton.findBone("enemiesKilledScore");
        coinCollectedBone = skeleton.skeleton.findBone("coinCollected");
        coinCollectedScoreBone = skeleton.skeleton.findBone("coinCollectedScore");
        healthRemainingBone = skeleton.skeleton.findBone("healthRemaining");
        healthRemainingScoreBone = skeleton.skeleton.findBone("healthRemainingScore");
        totalScoreBone = skeleton.skeleton.findBone("totalScore");

        barBone = skeleton.skeleton.findBone("bar");
        dailyBestBone = skeleton.skeleton.findBone("dailyBest");

        bgBone = skeleton.skeleton.findBone("bg");

        highestScoreSlot = skeleton.skeleton.findSlot("highestScore");
        highestScoreAttachment = skeleton.skeleton.getAttachment("highestScore", "highestScore");


        Bone victoryBone = skeleton.skeleton.findBone("victoryBone");

        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryDefeatedSkeleton);
        victorySkeleton.skeleton.setPosition(victoryBone.getWorldX(), victoryBone.getWorldY());

        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);
        levelNumberBone = victorySkeleton.skeleton.findBone("levelNumber");

        // Ad callbacks for the double-coins offer; of the three, only onRewarded acts.
        doubleCoinsListener = new AdEventListener() {
            @Override
            public void onAdFailed() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onRewarded() {
                PlatformService.showAlert(1, "Congratulations", LocalizationManager.localize("You earned") + " " + ScoreManager.getCoinsEarned() + " " + LocalizationManager.localize("extra Coins") + ".");
                // The original earnings are kept before the coin count is doubled, and that amount
                // is added again. The total paid out is twice the original.
                int extraCoins = ScoreManager.getCoinsEarned();
                ScoreManager.setCoinsCollected(extraCoins * 2);
                // With 40 coins earned, the collected count becomes 80 and the wallet receives the
                // extra 40 here.
                PlayerWallet.addCurrency(extraCoins, 1);
                ScoreManager.trackCurrencySource("levelClear_doubleCoins", extraCoins, "" + LevelInfo.getCurrentLevel().getId());
                doubleCoinsClaimed = true;
            }
        };
        SoundManager.loadMenuSounds();
        // If reading the shared font throws, the trace is printed and this field is left unset.
        // IncrementingValue.drawValue draws through this field.
        try{
            font = Game.gameFont;
        }catch (Exception e){
            e.printStackTrace();
        }
        buttonSelector = new ButtonSelector();
    }

    /**
     * Runs once per frame. It lays out the buttons, steps the stage counters, switches the button
     * attachments and updates both skeletons and their hit areas.
     */
    @Override
    public void update() {
        // The highest-score badge shows only when a best score above zero exists.
        if (leaderboardBest > 0) {
            highestScoreSlot.setAttachment(highestScoreAttachment);
        } else {
            highestScoreSlot.setAttachment(null);
        }
        // Shrinks the background to the height left after padding at top and bottom. For example,
        // a padding of 40 gives 1200 / 1280 = 0.9375.
        if(bgBone != null) {
            bgBone.setScaleY((1280.0f - GameManager.verticalPadding * 2) / 1280.0f);
        }
        screenBounds.setScaleY((1280.0f - GameManager.verticalPadding * 2) / 1280.0f);
        // Repeats every frame after the reward, so the buttons stay where they were moved.
        if(doubleCoinsClaimed){
            skeleton.skeleton.findBone("doubleCoins").setPosition(1000f , 1000f);
            Bone b = skeleton.skeleton.findBone("nextLevel");
            b.setPosition(-100f , b.getY());
            b = skeleton.skeleton.findBone("LevelSelect");
            b.setPosition(150f , b.getY());
        }
        if (buttonSelector != null) {
            buttonSelector.update();
        }

        // When the half-second delay ends, counting starts with a looped tally sound. The timer is
        // stopped so this fires once per start.
        if(delayTimer.hasTimePassed()){
            countingUp = true;
            delayTimer.stop();
            SoundManager.playSoundLooped(367, true);
        }

        // Only the first counter not yet done advances. When it reaches its target, counting
        // stops, its score animation plays and the tally loop gives way to sound 223. After score1
        // and score2, animationStateComplete restarts the timer for the next counter; after score3
        // it plays score4.
        if (countingUp) {
            if (!enemiesCounted) {
                if (enemiesCounter.advance()) {
                    enemiesCounted = true;
                    countingUp = false;
                    skeleton.playAnimation(score1Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundLooped(223, false);
                }
            } else if (!coinsCounted) {
                if (coinCounter.advance()) {
                    coinsCounted = true;
                    countingUp = false;
                    skeleton.playAnimation(score2Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundLooped(223, false);
                }
            } else if (!healthCounted) {
                if (healthCounter.advance()) {
                    healthCounted = true;
                    countingUp = false;
                    skeleton.playAnimation(score3Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundLooped(223, false);
                }
            }
        }
        // While a press animation plays, the button attachments are left as they are, so the
        // pressed button stays visible until its action runs.
        if (skeleton.animationIndex != nextClickId && skeleton.animationIndex != levelSelectClickId) {
            // Buttons appear only after score4 has finished; before that both attachments are
            // removed.
            if (canContinue && (victoryPending || gameOverShown)) {
                skeleton.skeleton.setAttachment("nextLevel", "resume");
                skeleton.skeleton.setAttachment("LevelSelect", "LevelSelect");
            } else {
                skeleton.skeleton.setAttachment("LevelSelect", null);
                skeleton.skeleton.setAttachment("nextLevel", null);
            }
        }
        ScoreManager.endCombo();
        skeleton.update();
        collision.update();
        // A step of 1.0 is passed, not the frame time.
        updateFillBar(1.0f);

        victorySkeleton.update();
        victoryCollision.update();

    }

    /**
     * barFillRatio is the bar width over the fill width. targetFill is the XP share of the current
     * threshold, clamped to 0..1 and scaled by that ratio. With 50 XP of a 200 threshold, a
     * 300-wide bar and a 100-wide fill, targetFill is 0.25 * 3 = 0.75.
     */
    private void updateFillBar(float deltaSec) {
        barFillRatio = barBitmap.getWidth() / (fillBitmap.getWidth() *1.0f);

        targetFill = Utility.clamp(0, 1, totalCounter.current/ PlayerDataManager.getCurrentXPThreshold() * 1.0f) * barFillRatio;
        currentFill = Utility.interpolate(currentFill, targetFill, deltaSec);
    }

    /**
     * Leaves gameplay and releases the bullet manager; called when the next-level press animation
     * completes.
     */
    public void goToNextLevel() {
        ViewGameplay.exitGameplay(false);
        CustomBulletManager.getInstance().dispose();
    }

    /**
     * Switches to view 505 and releases the bullet manager; called when the level-select press
     * animation completes.
     */
    private void goToLevelSelect(){
        Game.showView(505);
        CustomBulletManager.getInstance().dispose();
    }

    @Override
    public void keyPressed(int keyCode, int keyChar) {

    }

    @Override
    public void deallocate() {

    }

    /**
     * Taps only start press animations, and only once the buttons are unlocked; the action waits
     * for animationStateComplete. A next or level-select press is not restarted if its animation
     * is already playing.
     */
    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String hitName = this.collision.getAttachmentNameAt(x, y);
        if(canContinue && (victoryPending || gameOverShown)) {
            if (hitName.equals("resume_box")) {
                if (skeleton.animationIndex != nextClickId) {
                    skeleton.setAnimation(nextClickId, 1);
                }
            } else if (hitName.equals("LevelSelect_box")) {
                if (skeleton.animationIndex != levelSelectClickId) {
                    skeleton.setAnimation(levelSelectClickId, 1);
                }
            }
            else if (hitName.equals("doubleCoins_box")) {
                    skeleton.setAnimation(doubleCoinsClickId, 1);
            }
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }


    @Override
    public void resume() {

    }

    @Override
    public void paintStatic(PolygonSpriteBatch transformedBatch_Static) {
        PolygonMap.getInstance().paintEntities(transformedBatch_Static);
    }

    /**
     * Draws back to front: a black backdrop, both skeletons, the daily best, the running counter
     * values, then each stage's score text once that stage is done.
     */
    @Override
    public void paint(PolygonSpriteBatch batch) {
        Bitmap.drawRectInt(batch, 0, -150, GameManager.screenHeight, GameManager.screenHeight + 300, 0, 0, 0, 255);
        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);
        SpineSkeleton.drawAtOrigin(batch, victorySkeleton.skeleton);
        if (leaderboardBest > 0) {
            Game.gameFont.drawColoredString(batch, "" + leaderboardBest, dailyBestBone.getWorldX(), dailyBestBone.getWorldY(), dailyBestBone.getScaleX(),255, 245, 132, 255);
        }
        enemiesCounter.drawValue(batch, enemiesKilledBone);
        coinCounter.drawValue(batch, coinCollectedBone);
        healthCounter.drawValue(batch, healthRemainingBone);
        // isComplete alone is not enough, because a counter with a target of zero starts complete;
        // the counted flag confirms its stage has run.
        if (enemiesCounter.isComplete() && enemiesCounted) {
            Game.gameFont.drawColoredString(batch, "" + levelScoreText, enemiesKilledScoreBone.getWorldX(), enemiesKilledScoreBone.getWorldY(), enemiesKilledScoreBone.getScaleX() * 0.9f, 242, 224, 78, 255);
        }
        if (coinCounter.isComplete() && coinsCounted) {
            Game.gameFont.drawColoredString(batch, "" + coinScoreText, coinCollectedScoreBone.getWorldX(), coinCollectedScoreBone.getWorldY(), coinCollectedScoreBone.getScaleX() * 0.9f, 242, 224, 78, 255);
        }
        if (healthCounter.isComplete() && healthCounted) {
            Game.gameFont.drawColoredString(batch, "" + healthScoreText, healthRemainingScoreBone.getWorldX(), healthRemainingScoreBone.getWorldY(), healthRemainingScoreBone.getScaleX() * 0.9f, 242, 224, 78, 255);
        }

        // The total appears only after the last stage.
        if(canContinue) {
            Game.gameFont.drawString(batch, "" + totalScoreText, totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), totalScoreBone.getScaleX() * 0.9f);
        }
        // The level index is zero-based, so index 0 shows Mission 1.
        Game.gameFont.drawStringAtBone(batch, "Mission " + (LevelInfo.getCurrentLevel().getIndex() + 1) + " Failed", levelNumberBone);

        if(Debug.debugMode) {
            screenBounds.paint(batch);
        }
    }

    @Override
    public void dispose() {
        if (disposing) {
            return;
        }
        // The flag is cleared again at the end, so a later dispose() can run.
        disposing = true;
        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        // Nulling it makes initialize() load new resources if the screen is built again.
        skeletonResources = null;
        super.dispose();
        disposing = false;
    }

    /**
     * When score1 or score2 ends, delayTimer restarts for the next counter; score3 leads into
     * score4, and the end of score4 unlocks the buttons. When a press animation ends, its action
     * runs. The double-coins press returns the screen to idle and opens the rewarded video.
     */
    @Override
    public void animationStateComplete(int eventId) {
        if (eventId == score1Id || eventId == score2Id) {
            delayTimer.startSafely();
        } else if (eventId == score3Id) {
            SoundManager.playSoundLooped(223, false);
            skeleton.playAnimation(score4Id, false);
        } else if (eventId == score4Id) {
            outroFinished = true;
            canContinue = true;
        }
        if(eventId == nextClickId){
            goToNextLevel();
        }else if(eventId == levelSelectClickId){
            goToLevelSelect();
        }else if(eventId == doubleCoinsClickId){
            skeleton.playAnimation(Constants.gameOverAnimation.idle, true);
            Game.showRewardedVideo("DoubleEarnedReward", doubleCoinsListener, "GameOverScrn-DoubleEarnedReward");
        }else if(eventId == defeatStarIdleAnimId){
            victorySkeleton.playAnimation(defeatStarIdleAnimId, true);
        }
    }

    @Override
    public void onAdClosed() {

    }

    /**
     * Records the loss, saves player data and profile, stops audio and logs analytics. It then
     * resets every counter and flag, so each showing starts again from zero.
     */
    @Override
    public void show() {
        gameOverShown = true;
        DynamicDifficulty.onLose();
        AbilityManager.reset();
        PlayerDataManager.savePlayerData();
        InputToGameMapper.setEnabled(true);
        PlayerProfile.save();
        SoundManager.stopAllSounds();
        MusicManager.fadeOutAndStop();
        sendLevelFailAnalytics();

        skeleton.playAnimation(Constants.gameOverAnimation.idle, true);
        defeatStarIdleAnimId = PlatformService.hashStringKey("defeatStarIdle");
        victorySkeleton.playAnimation(defeatStarIdleAnimId, false);

        // All three stage counters target 0 with a step of 0, so each finishes on its first
        // advance() and the stages move on after each delay.
        enemiesCounter = new IncrementingValue(0);
        coinCounter = new IncrementingValue(0);
        healthCounter = new IncrementingValue(0);
        finalScore = 0;
        currentLevel = PlayerDataManager.getCurrentLevel();
        // finalScore is 0 here, so the XP counter starts and ends at the current XP.
        totalCounter = new IncrementingValue(PlayerDataManager.getCurrentXP(), PlayerDataManager.getCurrentXP()+finalScore);
        canContinue = false;
        countingUp = false;
        outroFinished = false;
        delayEventFired = false;
        enemiesCounted = false;
        coinsCounted = false;
        healthCounted = false;

        levelScoreText = Utility.formatWithGrouping(0);
        coinScoreText = Utility.formatWithGrouping(0);
        healthScoreText = Utility.formatWithGrouping(0);
        totalScoreText = Utility.formatWithGrouping(finalScore);

        // Half-second gap before each stage; skeleton event 9 starts it for the first counter.
        delayTimer = new Timer(0.5f);

        // The best score comes from the first saved leaderboard entry when a list exists, else
        // from the stored top score for this level.
        ArrayList<LeaderBoardInfoScore> savedList = ViewLeaderBoard.getLevelScores(LevelInfo.getCurrentLevel().getIndex());
        if (savedList != null) {
            LeaderBoardInfoScore item = savedList.get(0);
            leaderboardBest = item.score;
        } else {
            leaderboardBest = PlayerDataManager.getLevelTopScore(LevelInfo.getCurrentLevel().getIndex());
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onRewarded() {

    }

    public void onAdStarted(int adStartType) {

    }

    public void onAdShown(int adType) {

    }

    @Override
    public void onRequestResult(int requestId, int requestResult, String requestMessage[]) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float trackTime, String eventName) {
        super.animationEventOfSkeleton(eventId, trackTime, eventName);

        // Event 9 from the skeleton starts the first count; delayEventFired keeps a repeated event
        // from restarting the timer, and show() clears it so each showing starts counting again.
        if (eventId == 9 && !delayEventFired) {
            delayEventFired = true;
            delayTimer.startSafely();
        }
    }

    // Counts a displayed value from its start up to its target over half a second.
    public class IncrementingValue {
        /**
         * start is set only by the two-argument constructor; current moves from start toward
         * target by speed on each advance().
         */
        public float target, current, start;
        public float speed;

        /**
         * Counts up from 0. If secondsToFrames(0.5f) gives 30, a target of 300 moves 10 per call.
         */
        public IncrementingValue(float target) {
            this.target = target;
            current = 0;
            speed = target / Timer.secondsToFrames(0.5f);
        }

        /**
         * Spreads the span from start to target over the same frames: start 100, target 250 and 30
         * frames give a step of 5.
         */
        public IncrementingValue(float start, float target) {
            this.target = target;
            this.start = start;
            this.current = start;
            this.speed = (target - start) / Timer.secondsToFrames(0.5f);
        }

        /**
         * Exact equality holds once advance() has snapped current to target, or from the start
         * when start and target are equal.
         */
        public boolean isComplete() {
            return current == target;
        }

        /**
         * Negative values are not drawn; other values are cut to whole numbers.
         */
        public void drawValue(PolygonSpriteBatch batch, Bone bone) {
            if(current< 0) {
                return;
            }
            font.drawColoredString(batch, "" + (int) current, bone.getWorldX(), bone.getWorldY(), bone.getScaleX(), 255, 248, 215, 255);
        }

        /**
         * Adds one step, then snaps to target when within 0.1 or past it, which absorbs float
         * drift; returns true on the call that reaches target. With a step of 7 toward 300, the
         * 43rd call gives 301 and snaps to 300.
         */
        public boolean advance() {
            current = Utility.sumFloats(current, speed);
            if (Math.abs(current - target) <= 0.1f || current > target) {
                current = target;
                return true;
            }
            return false;
        }
    }
}
