/*
 * Runs the mission-failed results screen. onActivate records the failure, scores enemies killed,
 * coins earned and remaining health, credits the coins and builds four counters. Each update
 * drives a staged sequence: the delay timer lets the kill, coin and health counters count up one
 * at a time, each finished counter plays a score animation, and finishing those animations
 * restarts the timer or moves to the next stage. The last animation enables continuing and feeds
 * the total into XP, possibly across several level-ups, before an ability chest may open. Taps on
 * buttons play click animations whose completion performs the action, and a rewarded-ad listener
 * doubles the coins.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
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
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityChest;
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

public class ScreenGameOver extends Screen implements AdEventListener {
    /**
     * Hashed animation keys for the score stages: score1 to score3 play as each counter finishes,
     * and score4 plays when score3 completes.
     */
    public static final int score1Id = PlatformService.hashStringKey("score1");
    public static final int score2Id = PlatformService.hashStringKey("score2");
    public static final int score3Id = PlatformService.hashStringKey("score3");
    public static final int score4Id = PlatformService.hashStringKey("score4");
    /**
     * Created in onActivate with 0.5 seconds, so onActivate must run before update. It is started
     * by an animation event or by the score1 or score2 animation completing, and its tick resumes
     * counting.
     */
    public Timer delayTimer;
    /**
     * True only while the current stage's counter is advancing; each finished stage clears it so
     * the next stage waits for the timer.
     */
    public boolean countingUp;
    /**
     * Set when the score4 animation completes; it gates the buttons, tap handling and the total
     * score text.
     */
    public boolean canContinue;
    public Bone currentLevelBone;
    /**
     * Bone corrosponding to enemies killed animation on the spine screen.
     */
    public Bone enemiesKilledBone;

    /**
     * Bone corrosponding to enemies killed score animation on the spine screen.
     */
    public Bone enemiesKilledScoreBone;

    /**
     * Bone corrosponding to coin collected animation on the spine screen.
     */
    public Bone coinCollectedBone;

    /**
     * Bone corrosponding to coin collected score animation on the spine screen.
     */
    public Bone coinCollectedScoreBone;

    //******************************************************************************************************************
    //Health info
    /**
     * Bone corrosponding to health remaining animation on the spine screen.
     */
    public Bone healthRemainingBone;

    /**
     * Bone corrosponding to health remaining score animation on the spine screen.
     */
    public Bone healthRemainingScoreBone;


    //******************************************************************************************************************
    //total info
    /**
     * Bone corrosponding to total score animation on the spine screen.
     */
    public Bone totalScoreBone;


    /**
     * Bone corrosponding to bar  animation on the spine screen.
     */
    public Bone barBone;

    /**
     * Bone corrosponding to the background on the spine screen.
     */
    public Bone bgBone;

    /**
     * Bone corrosponding to daily best score on the spine screen.
     */
    public Bone dailyBestBone;

    /**
     * Bone corrosponding to level number on the victory spine.
     */
    public Bone levelNumberBone;

    /**
     * Hashed in onActivate; the animation plays once there and is switched to looping when that
     * play completes.
     */
    public int defeatStarIdleAnimId;
    public Bitmap barBitmap;
    public Bitmap fillBitmap;
    public Bitmap barBaseBitmap;
    public Bitmap xpBitmap;
    /**
     * Both are x scales for the fill bitmap, already multiplied by barFillRatio; currentFill eases
     * toward targetFill each update.
     */
    public float targetFill;
    public float currentFill;

    public int finalScore;

    public float barFillRatio;

    /**
     * Set when score4 completes and cleared once XP is paid out; it is set again when a level-up
     * leaves XP still to pay.
     */
    public boolean pendingScoreSave;
    /**
     * Holds the player level captured in onActivate; once XP is paid, the chest opens only if the
     * level now differs from it.
     */
    public int coinsBeforeReward;
    public boolean scoreSaved;
    public boolean timerStarted;
    public Slot highestScoreSlot;
    public Attachment highestScoreAttachment;
    /**
     * Top leaderboard score for the level, or the stored top score if no leaderboard list exists;
     * only a positive value shows the highest-score attachment and text.
     */
    public int leaderboardBest;
    /**
     * When true, the buttons can appear without waiting for the score save; set for challenge
     * mode, max level, or when no level was gained.
     */
    public boolean noChest;
    /**
     * Stages complete in the order enemies, coins, health; update checks these flags in that order
     * to pick the counter to advance.
     */
    public boolean healthCounted;
    public boolean coinsCounted;
    public boolean enemiesCounted;
    /**
     * Guards dispose against running again while a dispose is already in progress.
     */
    public boolean disposing = false;
    public int doubleCoinsClickId = PlatformService.hashStringKey("doubleCoinsClick");
    public int nextClickId = PlatformService.hashStringKey("nextClick");
    public int levelSelectClickId = PlatformService.hashStringKey("LevelSelectClick");
    /**
     * Used by IncrementingValue when painting the counters.
     */
    public GameFont font;
    public SkeletonResources skeletonResources;
    public SpineSkeleton skeleton;

    public CollisionSpine collision;

    public AbilityChest abilityChest;
    /**
     * A 720 by 1280 rectangle whose height is rescaled each update; it is painted only in debug
     * mode.
     */
    public Rect screenBounds;
    public AdEventListener doubleCoinsListener;
    public SpineSkeleton victorySkeleton;
    public CollisionSpine victoryCollision;
    /**
     * While true, update moves the double-coins button out of view and shifts the other two
     * buttons every frame.
     */
    public boolean doubleCoinsClaimed;

    /**
     * These texts are formatted with digit grouping in onActivate and drawn once their stage is
     * counted.
     */
    public String levelScoreText;

    public String coinScoreText;

    public String healthScoreText;

    public String totalScoreText;
    public IncrementingValue levelCounter;
    public IncrementingValue coinCounter;
    public IncrementingValue healthCounter;
    public IncrementingValue totalCounter;
    /**
     * Centres by subtracting half the scaled width and height: a 100-wide string at scale 0.5 is
     * 50 wide and starts 25 left of p_x. Alpha is always 255.
     */
    public final void drawCenteredText(PolygonSpriteBatch polygonSpriteBatch, String text, float p_x, float p_y, GameFont textFont, float scale, int r, int g, int b) {
        float w = textFont.getStringWidth(text) * scale;
        float h = textFont.getLineHeight() * scale;
        textFont.drawString(text, polygonSpriteBatch, (p_x - w/2), p_y - h/2, r, g, b, 255, scale);
    }
    /**
     * Any exception while building or sending the event is caught and only printed, so activation
     * continues. Unlocked level is reported one higher than the stored id.
     */
    public final void logLevelFailEvent() {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("lives", "NA");
            params.put("playerPosition", ViewGameplay.playerManager.getPlayer().position);
            params.put("currency", "" + PlayerWallet.getBalance(1));
            params.put("level", "" + LevelInfo.getCurrentLevel().getId());
            params.put("unlockedLevel", LevelInfo.getUnlockedLevelId() + 1);
            params.put("selectedUpgrade1", LevelInfo.getInfoValue(1));
            params.put("selectedUpgrade2", LevelInfo.getInfoValue(2));
            params.put("selectedUpgrade3", LevelInfo.getInfoValue(3));
            params.put("attempt", ViewGameplay.exitCount);
            AnalyticsManager.logEvent("Level_Fail", params, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }


    /**
     * A boss level always counts as one kill; with no current level the result is 0.
     */
    public int getEnemiesKilled() {
        Level level = LevelInfo.getCurrentLevel();
        if (level != null) {
            if (level.isBossLevel) {
                return 1;
            } else {
                return (int) ScoreManager.getNormalKills();
            }
        }
        return 0;
    }
    /**
     * BitmapCacher loads before loadResources, which reads BitmapCacher.victoryDefeatedSkeleton;
     * the ability chest is built after the skeleton exists.
     */
    public ScreenGameOver(int _id, GameView _view) {
        super(_id, _view, "ScreenGameOver");
        BitmapCacher.loadLevelClearScreens();
        loadResources();
        SoundManager.loadVictorySounds();
        abilityChest = new AbilityChest(this);
        screenBounds = new Rect(0.0f, 0.0f, 720.0f, 1280.0f);
    }
    public static void unusedStaticHook() {

    }
    /**
     * The ratio stretches the fill to the bar width. For example, a 400-wide bar, a 200-wide fill
     * and 500 of a 1000 XP threshold give 0.5 times 2, an x scale of 1.0, so the fill covers half
     * the bar. The fraction is clamped to 0..1 before scaling.
     */
    public final void updateXPBar(float frames){
        barFillRatio = ((float) barBitmap.getWidth()) /(fillBitmap.getWidth()* 1.0f);
        targetFill = Utility.clamp(0.0f, 1.0f, (totalCounter.current/(float)PlayerDataManager.getCurrentXPThreshold())*1.0f ) *barFillRatio;
        currentFill = Utility.interpolate(currentFill, targetFill, frames);
    }
    /**
     * Layers base, bar, fill and XP icon in that order. The fill is scaled only in x around its
     * left-middle origin, so it grows rightward from just inside the bar's left edge (0.97 of the
     * half width). The player level is drawn in yellow over the icon.
     */
    public final void paintXPBar(PolygonSpriteBatch polyBatch) {
        Bitmap.drawBitmapAt(polyBatch, barBaseBitmap, -barBitmap.getWidth()/2.0f + barBone.getWorldX() , -barBitmap.getHeight()/2.0f + barBone.getWorldY());
        Bitmap.drawBitmapAt(polyBatch, barBitmap, -barBitmap.getWidth()/2.0f + barBone.getWorldX() , -barBitmap.getHeight()/2.0f + barBone.getWorldY());
        Bitmap.drawBitmapRotated(polyBatch, fillBitmap, -barBitmap.getWidth()/2.0f * 0.97f + barBone.getWorldX() , -fillBitmap.getHeight()/2.0f + barBone.getWorldY(), 0,fillBitmap.getHeight()/2.0f, 0, currentFill, 1.0f);
        Bitmap.drawBitmapAt(polyBatch, xpBitmap, -barBitmap.getWidth()/2.0f + barBone.getWorldX() - xpBitmap.getWidth()/2.0f, -xpBitmap.getHeight()/2.0f + barBone.getWorldY());

        drawCenteredText(polyBatch, "" + PlayerDataManager.getCurrentLevel(), -barBitmap.getWidth()/2.0f + barBone.getWorldX() , barBone.getWorldY(), Game.gameFont, barBone.getScaleX() * 0.75f, 255, 255, 0);
    }
    /**
     * The screen is loaded before bullets are disposed.
     */
    public final void onLevelSelectClicked() {
        Game.loadScreen(505);
        CustomBulletManager.getInstance().dispose();
    }
    public void onNextClicked() {
        ViewGameplay.exitGameplay(false);
        CustomBulletManager.getInstance().dispose();
    }

    /**
     * Retrying takes the same path as the next button.
     */
    public void retryLevel() {
        onNextClicked();
    }
    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void update() {
        // Re-applied every frame so the slot tracks leaderboardBest.
        if (leaderboardBest > 0) {
            highestScoreSlot.setAttachment(highestScoreAttachment);
        } else {
            highestScoreSlot.setAttachment(null);
        }


        // Shrinks the background vertically by the camera offset on both edges: an offset of 40
        // gives (1280 - 80) / 1280 = 0.9375.
        if (bgBone != null) {
            float bounds = 1280.0f;
            bounds = bounds - (GameManager.cameraOffset * 2);
            bgBone.setScaleY(bounds / 1280);
        }
        float bounds = 1280.0f;
        bounds = bounds - (GameManager.cameraOffset * 2);
        screenBounds.scaleHeight(bounds / 1280);


        // Moves the double-coins bone to 1000, 1000 out of view and spreads the other two buttons
        // to x -100 and 150, keeping their y.
        if (doubleCoinsClaimed) {
            skeleton.skeleton.findBone("doubleCoins").setPosition(1000.0f, 1000.0f);
            Bone bone1 = skeleton.skeleton.findBone("nextLevel");
            bone1.setPosition(-100f, bone1.getY());
            Bone levelSelect = skeleton.skeleton.findBone("LevelSelect");
            levelSelect.setPosition(150.0f, levelSelect.getY());

        }
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // Stopping the timer after one tick makes each start release exactly one counting stage.
        if (delayTimer.tick()) {
            countingUp = true;
            delayTimer.stop();
            SoundManager.setSoundLooping(367, true);
        }
        // Each branch advances one counter. When it reaches its target, the branch marks the
        // stage, pauses counting and plays that stage's score animation. score1 and score2 restart
        // the timer when they complete, and score3 leads to score4 instead.
        if (countingUp) {
            if (!enemiesCounted) {
                if (levelCounter.advance()) {
                    enemiesCounted = true;
                    countingUp = false;
                    skeleton.setAnimationLooped(score1Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.setSoundLooping(223, false);
                }
            } else if (!coinsCounted) {
                if (coinCounter.advance()) {
                    coinsCounted = true;
                    countingUp = false;
                    skeleton.setAnimationLooped(score2Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.setSoundLooping(223, false);
                }
            } else if (!healthCounted) {
                if (healthCounter.advance()) {
                    healthCounted = true;
                    countingUp = false;
                    skeleton.setAnimationLooped(score3Id, false);
                    SoundManager.stopSound(367);
                    SoundManager.setSoundLooping(223, false);
                }
            }
        }
        // Pays the total into XP once score4 has completed, but not in challenge mode. The counter
        // stops at its target or at the XP threshold. For example, XP 800, threshold 1000 and
        // finalScore 500 target 1300; counting stops near 1000 and adds about 200. If a level-up
        // is pending, the remaining 300 or so restarts as a counter from 0, and this block runs
        // again on later frames.
        if (pendingScoreSave && !ScreenLoading.isChallengeMode()) {
            if (totalCounter.advance() || totalCounter.getCurrent() >= PlayerDataManager.getCurrentXPThreshold()) {
                PlayerDataManager.addXP(LevelInfo.getCurrentLevel().getIndex(), totalCounter.getGained());
                pendingScoreSave = false;
                if (PlayerDataManager.isLevelUpPending() && totalCounter.target - totalCounter.current > 0) {
                    PlayerDataManager.clearLevelUpPending();
                    pendingScoreSave = true;
                    float extraGained = totalCounter.target - totalCounter.current;
                    totalCounter = new IncrementingValue(0, extraGained);
                } else {
                    // Reached once no further level-up remains to pay. The chest opens only if the
                    // player level changed since activation and max level is not reached;
                    // otherwise noChest lets the buttons appear.
                    if (!(PlayerDataManager.getCurrentLevel() == coinsBeforeReward || PlayerDataManager.isMaxLevelReached())) {
                        abilityChest.openChest();
                    } else {
                        noChest = true;
                    }
                    // After reset, the counter is pinned to the saved XP so the bar shows it
                    // without further counting.
                    totalCounter.reset();
                    totalCounter.current = PlayerDataManager.getCurrentXP();
                    totalCounter.target = PlayerDataManager.getCurrentXP();
                    scoreSaved = true;
                    PlayerDataManager.savePlayerData();
                }
            }

        }
        // Left untouched while a click animation plays, so the pressed button stays visible until
        // that animation completes and acts.
        if (skeleton.animationIndex != nextClickId && skeleton.animationIndex != levelSelectClickId) {
            if (canContinue && (scoreSaved || noChest)) {

                skeleton.skeleton.setAttachment("nextLevel", "resume");
                skeleton.skeleton.setAttachment("LevelSelect", "LevelSelect");
                skeleton.skeleton.setAttachment("doubleCoins", "doubleCoins");
            } else {
                skeleton.skeleton.setAttachment("LevelSelect", null);
                skeleton.skeleton.setAttachment("nextLevel", null);
                skeleton.skeleton.setAttachment("doubleCoins", null);
            }
        }
        abilityChest.update();
        ScoreManager.endCombo();
        skeleton.update();
        collision.update();
        // Eases the bar by one frame's worth each update.
        updateXPBar(1.0f);
        victorySkeleton.update();
        victoryCollision.update();

    }
    @Override
    public void onPathSelected(String pathName) {

    }

    @Override
    public void handleEvent(int eventId, int value, String[] args) {

    }

    @Override
    public void animationEventOfSkeleton(int animationId, float p_trackTimeMS, String p_eventName) {
        super.animationEventOfSkeleton(animationId, p_trackTimeMS, p_eventName);
        // Only the first event from animation 9 starts the timer; timerStarted blocks later
        // events.
        if (animationId == 9 && !timerStarted) {
            timerStarted = true;
            delayTimer.startSafely();
        }
    }

    @Override
    public void dispose() {
        // The flag stays set across super.dispose, so a nested dispose returns at once; it is
        // cleared afterward so a later dispose can run. skeletonResources is nulled so
        // loadResources would build new ones.
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        SkeletonResources skeletonResources2 = this.skeletonResources;
        if (skeletonResources2 != null) {
            skeletonResources2.dispose();
        }
        this.skeletonResources = null;
        super.dispose();
        this.disposing = false;
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAnimationComplete(int animId) {
        // The first chain advances the score stages. The second acts on click animations once they
        // finish, so buttons take effect only after their press animation.
        if (animId == score1Id || animId == score2Id) {
            delayTimer.startSafely();
        } else if (animId == score3Id) {
            SoundManager.setSoundLooping(223, false);
            skeleton.setAnimationLooped(score4Id, false);
        } else if (animId == score4Id) {
            pendingScoreSave = true;
            canContinue = true;
        }

        if (animId == nextClickId) {
            onNextClicked();
        } else if (animId == levelSelectClickId) {
            onLevelSelectClicked();
        } else if (animId == doubleCoinsClickId) {
            // The skeleton returns to idle before the ad is shown, and the reward is handled by
            // doubleCoinsListener.
            skeleton.setAnimationLooped(Constants.gameOverAnimation.idle, true);
            Game.showRewardedAd("DoubleEarnedReward", doubleCoinsListener, "GameOverScrn-DoubleEarnedReward");
        }else if(animId == defeatStarIdleAnimId){
            victorySkeleton.setAnimationLooped(defeatStarIdleAnimId, true);
        }
    }

    @Override
    public void onActivate() {
        // The chest is skipped up front in challenge mode or at max level.
        noChest = ScreenLoading.isChallengeMode() || PlayerDataManager.isMaxLevelReached();
        DynamicDifficulty.onLose();
        AbilityManager.reset();
        PlayerDataManager.savePlayerData();
        InputToGameMapper.setEnabled(true);
        PlayerProfile.saveProfile();
        SoundManager.stopAll();
        MusicManager.fadeOutAndStop();
        logLevelFailEvent();

        skeleton.setAnimationLooped(Constants.gameOverAnimation.idle, true);
        defeatStarIdleAnimId = PlatformService.hashStringKey("defeatStarIdle");
        victorySkeleton.setAnimationLooped(defeatStarIdleAnimId, false);

        // Weights are 1000 per kill, 100 per coin and 10000 per health point.
        int levelScore = getEnemiesKilled()* 1000;
        int coinScore = ScoreManager.getCoinsEarned() * 100;

        levelCounter = new IncrementingValue(getEnemiesKilled());
        coinCounter = new IncrementingValue(ScoreManager.getCoinsEarned());

        Entity entity = ViewGameplay.playerManager.getPlayer();
        float health = entity.currentHP;

        float ratio = health/entity.maxHP;
        // Health is rescaled to a 10-point range unless max HP is already 10 or a max-HP ability
        // raised it. For example, 15 of 20 HP gives ratio 0.75 and health 7.5.
        if(entity.maxHP != 10.0f && !(AbilityManager.hasAbility("increaseMaxHP")
                || AbilityManager.hasAbility("increaseMaxHPAndDamage")))
            health = ratio * 10.0f;

        healthCounter = new IncrementingValue(health);
        // The cast applies to health before multiplying, so 7.5 becomes 7 and scores 70000. With
        // 12 kills and 30 coins, finalScore is 12000 + 3000 + 70000 = 85000.
        int healthScore = (int)health * 10000;

        finalScore = levelScore + coinScore + healthScore;

        coinsBeforeReward = PlayerDataManager.getCurrentLevel();

        // Counts from the current XP to the current XP plus finalScore, so getGained reports the
        // XP earned.
        totalCounter = new IncrementingValue(PlayerDataManager.getCurrentXP(),PlayerDataManager.getCurrentXP() + finalScore);

        canContinue = false;

        levelScoreText = Utility.formatWithGrouping(levelScore);

        coinScoreText = Utility.formatWithGrouping(coinScore);

        healthScoreText = Utility.formatWithGrouping(healthScore);

        totalScoreText = Utility.formatWithGrouping(finalScore);

        // Not started here; an event from animation 9 starts it.
        delayTimer = new Timer(0.5f);

        updateXPBar(1.0f);
        // Earned coins are credited once here, before any doubling.
        PlayerWallet.addCurrency(ScoreManager.getCoinsEarned(), 1);
        ScoreManager.trackCurrencySource("gameOver", ScoreManager.getCoinsEarned(), "" + LevelInfo.getCurrentLevel().getId());
        ArrayList scores = ViewLeaderBoard.getLevelScores(LevelInfo.getCurrentLevel().getIndex());
        if (scores != null) {
            // The first entry of the leaderboard list is taken as the best score.
            leaderboardBest = ((LeaderBoardInfoScore) scores.get(0)).score;
        } else {
            leaderboardBest = PlayerDataManager.getLevelTopScore(LevelInfo.getCurrentLevel().getIndex());
        }
        PlayerDataManager.saveTrophies();

    }



    @Override
    public void onPause() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onRewardEarned() {

    }

    @Override
    public void loadResources() {
        Bitmap.loadPackage("Images/GUI/TabbedView/packed/package");
        barBitmap = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
        fillBitmap = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
        barBaseBitmap = new Bitmap("Images/GUI/TabbedView/packed/barBase.png");
        xpBitmap = new Bitmap("Images/GUI/TabbedView/packed/xp.png");


        if (skeletonResources == null) {
            skeletonResources = new SkeletonResources("Images/GUI/GameOverScreen/", 1.0f);
        }

        skeleton = new SpineSkeleton(this, skeletonResources);
        // Both coordinates use screenHeight / 2.
        skeleton.skeleton.setPosition(GameManager.screenHeight / 2.0f, GameManager.screenHeight / 2.0f);
        collision = new CollisionSpine(skeleton.skeleton);

        // These updates run before bones are looked up and before victoryBone's world position
        // places the victory skeleton.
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

        //repositioning victorySkeleton

        Bone bone = skeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryDefeatedSkeleton);
        victorySkeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);
        levelNumberBone = victorySkeleton.skeleton.findBone("levelNumber");

        // Paid only through the rewarded ad started by the double-coins click animation.
        doubleCoinsListener = new AdEventListener() {
            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onRewardEarned() {
                PlatformService.showAlert(1, "Congratulations", LocalizationManager.localize("You earned") + " " + ScoreManager.getCoinsEarned() + " " + LocalizationManager.localize("extra Coins") + ".");
                // The original earnings are kept before the coin count is doubled, and that amount
                // is added again. The total paid out is twice the original.
                int extraCoins = ScoreManager.getCoinsEarned();
                ScoreManager.setCoinsCollected(extraCoins * 2);
                PlayerWallet.addCurrency(extraCoins, 1);
                ScoreManager.trackCurrencySource("levelFail_doubleCoins", extraCoins, "" + LevelInfo.getCurrentLevel().getId());
                doubleCoinsClaimed = true;
            }
        };
        SoundManager.loadMenuSounds();
        try {
            font = Game.gameFont;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sets the inherited selector that update advances each frame.
        buttonSelector = new ButtonSelector();

    }


    @Override
    public void onEnter(int p_previousScreenID) {

    }

    @Override
    public void onExit(int p_nextScreenID) {

    }

    @Override
    public void onKey(int keyCode, int action) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch) {

        // Gameplay entities are painted in the world layer beneath the GUI.
        PolygonMap.getInstance().paintEntities(polyBatch);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polyBatch) {
        // A black backdrop drawn first, so both skeletons and all text render over it.
        Bitmap.drawRectInt(polyBatch, 0, -150, GameManager.screenHeight, GameManager.screenHeight + 300, 0, 0, 0, 255);

        SpineSkeleton.drawAtOrigin(polyBatch, skeleton.skeleton);
        SpineSkeleton.drawAtOrigin(polyBatch, victorySkeleton.skeleton);
        if (leaderboardBest > 0) {
            Game.gameFont.drawCenteredColored(polyBatch, "" + leaderboardBest, dailyBestBone.getWorldX(), dailyBestBone.getWorldY(), dailyBestBone.getScaleX(), 255, 245, 132, 255);
        }
        // Counters draw every frame, but each score text waits until its counter is finished and
        // its stage is marked counted.
        levelCounter.drawValue(polyBatch, enemiesKilledBone);
        coinCounter.drawValue(polyBatch, coinCollectedBone);
        healthCounter.drawValue(polyBatch, healthRemainingBone);
        if (levelCounter.isFinished() && enemiesCounted) {
            Game.gameFont.drawCenteredColored(polyBatch, "" + levelScoreText, enemiesKilledScoreBone.getWorldX(), enemiesKilledScoreBone.getWorldY(), enemiesKilledScoreBone.getScaleX() * 0.9f, 242, 224, 78, 255);
        }
        if (coinCounter.isFinished() && coinsCounted) {
            Game.gameFont.drawCenteredColored(polyBatch, "" + coinScoreText, coinCollectedScoreBone.getWorldX(), coinCollectedScoreBone.getWorldY(), coinCollectedScoreBone.getScaleX() * 0.9f, 242, 224, 78, 255);
        }
        if (healthCounter.isFinished() && healthCounted) {
            Game.gameFont.drawCenteredColored(polyBatch, "" + healthScoreText, healthRemainingScoreBone.getWorldX(), healthRemainingScoreBone.getWorldY(), healthRemainingScoreBone.getScaleX() * 0.9f, 242, 224, 78, 255);
        }
        if (canContinue) {
            Game.gameFont.drawCenteredScaled(polyBatch, "" + totalScoreText, totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), totalScoreBone.getScaleX() * 0.9f);
        }

        // The level index is zero-based, so index 0 shows as Mission 1.
        Game.gameFont.drawAtBone(polyBatch, "Mission " + (LevelInfo.getCurrentLevel().getIndex() + 1) + " Failed", levelNumberBone);

        // The XP bar and chest show only when a chest can apply; otherwise the chest background
        // attachment is cleared each frame.
        if (!(ScreenLoading.isChallengeMode() || PlayerDataManager.isMaxLevelReached())) {
            paintXPBar(polyBatch);
            abilityChest.paint(polyBatch);
        }else{
            this.skeleton.skeleton.setAttachment("chestBg",null);
        }

        if (Debug.debugMode) {
            screenBounds.paint(polyBatch);
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int eventId, int x, int y) {

        // A touch the chest handles is consumed and reaches no button.
        if(abilityChest.handleTouch(x, y))
            return;

        String name = collision.getAttachmentNameAt(x, y);
        // Uses the same gate as the button attachments in update. Next and level select do not
        // restart an animation already playing, but double coins restarts on each tap.
        if (canContinue && (scoreSaved || noChest)) {
            if (name.equals("resume_box")) {
                if (skeleton.animationIndex != nextClickId) {
                    skeleton.setAnimation(nextClickId, 1);
                }
            } else if (name.equals("LevelSelect_box")) {
                if (skeleton.animationIndex != levelSelectClickId) {
                    skeleton.setAnimation(levelSelectClickId, 1);
                }
            } else if (name.equals("doubleCoins_box")) {
                skeleton.setAnimation(doubleCoinsClickId, 1);
            }
        }
    }

    @Override
    public void deallocate() {

    }

    /**
     * Sets the flag on the given screen and returns the value set.
     */
    public static boolean setDoubleCoinsClaimed(ScreenGameOver screen, boolean value) {
        boolean claimed = value;
        screen.doubleCoinsClaimed = claimed;
        return claimed;
    }

    /**
     * Lets IncrementingValue read the font of its enclosing screen.
     */
    public static GameFont getFont(ScreenGameOver screen) {
        return screen.font;
    }

    public static void unusedAccessorHook() {
    }

    /**
     * Moves a value from start to target over half a second of advance calls, stepping by a fixed
     * rate. If secondsToFrames(0.5) returns 30, a target of 12 from 0 steps 0.4 per call.
     */
    public class IncrementingValue {
        public float target;
        public float current;
        public float rate;
        public float start;

        /**
         * Starts at 0 and leaves start at 0, so getGained equals current.
         */
        public IncrementingValue(float p_target) {
            this.target = p_target;
            this.current = 0.0f;
            this.rate = p_target / ((float) Timer.secondsToFrames(0.5f));
        }

        /**
         * Leaves start and rate unchanged.
         */
        public void reset() {
            this.current = 0.0f;
            this.target = 0.0f;
        }

        /**
         * Truncates toward zero: 205.9 gained reports 205.
         */
        public int getGained() {
            return (int) (this.current - this.start);
        }

        public int getCurrent() {
            return (int) this.current;
        }

        /**
         * Exact comparison works because advance snaps current to target on completion; a zero
         * target is finished from the start.
         */
        public boolean isFinished() {
            if (this.current == this.target) {
                return true;
            }
            return false;
        }

        public void drawValue(PolygonSpriteBatch gl, Bone bone) {
            // Negative values are not drawn.
            if (this.current < 0.0f) {
                return;
            }
            ScreenGameOver.getFont(ScreenGameOver.this).drawCenteredColored(gl, "" + ((int) this.current), bone.getWorldX(), bone.getWorldY(), bone.getScaleX(), 255, 248, 215, 255);
        }

        public boolean advance() {
            this.current = Utility.sumFloats(this.current, this.rate);
            // Snaps to target within 0.1 or on overshoot, so float drift cannot stall it. A zero
            // target has rate 0 and finishes on the first call.
            if (Math.abs(this.current - this.target) <= 0.1f || this.current > this.target) {
                this.current = this.target;
                return true;
            }
            return false;
        }

        /**
         * Current begins at start, and rate covers only the gap between start and target.
         */
        public IncrementingValue(float p_start, float p_target) {
            this.target = p_target;
            this.start = p_start;
            this.current = p_start;
            this.rate = (p_target - p_start) / ((float) Timer.secondsToFrames(0.5f));
        }
    }
}
