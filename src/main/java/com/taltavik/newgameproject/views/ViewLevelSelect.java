/*
 * Runs the level map. A Spine skeleton holds one bone per level. Each frame, onFinish shifts a
 * scroll bone by scrollVelocity, updates the skeleton and places each level button on its bone,
 * and paintUI then draws the visible buttons. Drags share draggingPointer (-999 when free),
 * lastTouchY and dragDistance: onKeyUp claims a pointer, onKeyDown feeds handleDrag once entered
 * is set, and onPointerMove ends the drag and acts on taps only if it moved 10 or less. While the
 * static currentScreen is set, it takes painting, updates and releases instead of the map, and a
 * running tutorial blocks or redirects input.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.concurrent.TimeUnit;

public class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {

    /**
     * Static, so the open child screen is shared by every instance. onScreenChanged swaps it, and
     * while it is non-null paintUI draws it on top, onFinish updates only it, and onPointerMove
     * forwards releases to it.
     */
    public static Screen currentScreen = null;
    /**
     * The child screen that was showing before the last change; it is hidden on the change.
     */
    public Screen previousScreen;

    /**
     * Animation keys are hashed once at class load with PlatformService.hashStringKey.
     */
    public static final int idleAnimId = PlatformService.hashStringKey("idle");
    public static final int clickedAnimId = PlatformService.hashStringKey("clicked");
    public static final int idleCurrentLevelAnimId = PlatformService.hashStringKey("idle_currentLevel");
    public static final int idleLockAnimId = PlatformService.hashStringKey("idle_lock");

    /**
     * Set by onCommandArgs for command 123 with keyCode 0, and consumed by the next onFinish,
     * which tears down the current view and resumes the game.
     */
    public boolean reloadRequested;
    public GameFont font;
    /**
     * When true, onPointerMove drops every release except those handled for the tutorial.
     */
    public boolean inputBlocked3;
    /**
     * Base time for the "time" field of the levelSelected event, which reports whole seconds
     * elapsed since it; it is static and shared by all instances.
     */
    public static long levelStartTime = 0;

    /**
     * Y value that positionCamera restores to scrollBone on each enter.
     */
    public float savedOffset;
    public GUIObject startButton, backButton;
    public TabbedViewBase tabbedView;

    public int lastTouchY;
    public int dragDistance;
    /**
     * True once the finger has moved during the current drag; the release clears it.
     */
    public boolean initialized;
    /**
     * Pointer that owns the current drag, or -999 when none does; only moves from this pointer
     * reach handleDrag.
     */
    public int draggingPointer;
    public float scrollVelocity;
    /**
     * Passed to Utility.interpolate in updateScroll each frame to pull scrollVelocity toward zero.
     */
    public float scrollDamping;

    public SpineSkeleton skeleton;
    /**
     * Bone moved by updateScroll; the level bones follow it once skeleton.update recomputes world
     * positions.
     */
    public Bone scrollBone;
    public Bone[] levelBones;
    public GUIObjectAnimated[] levelButtons;
    /**
     * Bone checked against the upper scroll limit in updateScroll; levelBones[0] is checked
     * against the lower limit.
     */
    public Bone lastLevelBone;
    /**
     * Number of entries of levelBones and levelButtons that are positioned, updated and drawn.
     */
    public int levelCount;

    @Override
    public boolean onGUIObjectPressed(GUIObject guiObject) {
        return false;
    }


    @Override
    public void onBack() {

    }

    /**
     * Points the tutorial at the unlocked level's bone once tutorialHomeTapped is set, and
     * otherwise at the first ability bone with the overlay turned on. Nothing happens if the
     * tutorial is completed or no ability is active.
     */
    public void showTutorialIfNeeded() {
        if (!TutorialManager.getInstance().isCompleted()) {
            if (AbilityManager.countActive() > 0) {
                if (tabbedView.tutorialHomeTapped) {
                    TutorialManager.getInstance().showPointer(levelBones[LevelInfo.getUnlockedLevelId()], TutorialManager.levelStep);
                } else {
                    TutorialManager.getInstance().showPointer(tabbedView.ability1Bone, TutorialManager.abilityStep);
                    TabbedViewBase.setOverlayActive();
                }
            }
        }
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch polygonSpriteBatch) {

        // The map is drawn first so the buttons, the back button and any child screen appear over
        // it.
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        startButton.render(polygonSpriteBatch);
        for (int i = 0; i < levelCount; i++) {
            // Skips buttons whose centre lies more than 120 outside the visible band; with
            // screenHeight 1000 and viewOffsetY 0, centres between -120 and 1120 are drawn.
            if (levelButtons[i].getCenterY() > (GameGDX.viewOffsetY - 120) && levelButtons[i].getCenterY() < (GameManager.screenHeight - GameGDX.viewOffsetY + 120)) {
                levelButtons[i].renderWithLabel(polygonSpriteBatch, font);

                // Level ids are drawn above the buttons when debug info is on or all levels are
                // unlocked.
                if (Debug.showDebugInfo || Game.unlockAllLevels) {
                    Bitmap.font.drawString(levelButtons[i].getId() + "", polygonSpriteBatch, levelButtons[i].getCenterX(), levelButtons[i].getTop());
                }
            }
        }
        if (backButton != null) {
            // The back button is repositioned every frame: horizontal centre plus
            // getScaledScale(), and 28% of screen height adjusted by viewOffsetY.
            backButton.setPosition((int) (GameManager.designWidth * 0.5) + getScaledScale(), (int) (GameManager.screenHeight * 0.28f - GameGDX.viewOffsetY));
            backButton.render(polygonSpriteBatch);
        }

        if (currentScreen != null) {
            currentScreen.paint(polygonSpriteBatch);
        }
    }

    @Override
    public void onPointerDown(int i, int i1) {

    }

    @Override
    public void onPointerUp(int i, int i1) {

    }

    @Override
    public void onTap(int i, int i1) {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int pointer, int keyCode, int keyEvent) {
        // Drag moves are dropped while the tutorial runs and until enter has set entered.
        if(TutorialManager.getInstance().isRunning())
            return;

        if(!entered)
            return;

        if(draggingPointer == pointer)
            handleDrag( keyCode, keyEvent);
    }

    @Override
    public void onKeyUp(int pointer, int keyCode, int keyEvent) {
        if(TutorialManager.getInstance().isRunning()){
            return;
        }

        // The first pointer down while no drag is active claims the drag and resets its distance;
        // later pointers only get button feedback.
        if(draggingPointer == -999) {
            draggingPointer = pointer;
            lastTouchY = keyEvent;
            dragDistance = 0;
        }

        // Press feedback only: the click sound and the next frame play here, while the action
        // itself happens in onPointerMove.
        if (startButton.containsPoint(keyCode, keyEvent)) {
            Game.playClickSound();
            //Tap effect
            startButton.nextFrame();
        }
        if(backButton != null){
            if (backButton.containsPoint(keyCode, keyEvent)) {
                Game.playClickSound();
                backButton.nextFrame();
            }
        }
    }

    @Override
    public void onPointerMove(int pointer, int keyCode, int keyEvent) {

        // During the tutorial, after the home step, a release on the unlocked level's button
        // advances the step and clears the overlay. Every other release is dropped while the
        // tutorial runs.
        if(TutorialManager.getInstance().isRunning()){
            if(tabbedView.tutorialHomeTapped){
                if(levelButtons[LevelInfo.getUnlockedLevelId()].containsPoint(keyCode, keyEvent)) {
                    TutorialManager.getInstance().nextStep();
                    TabbedViewBase.clearOverlay();
                    tabbedView.tutorialHomeTapped = false;
                }
            }
            return;
        }

        if (inputBlocked3) {
            return;
        }
        // An open child screen consumes the release, so map buttons under it do not react.
        if (currentScreen != null) {
            currentScreen.pointerReleased(pointer, keyCode, keyEvent);
            return;
        }

        // Clears the back button's pressed frame that onKeyUp advanced.
        if(backButton != null)
            backButton.frameIndex = 0;

        // Ends this pointer's drag. A drag that covered more than 10 counts as scrolling and is
        // not handled as a tap.
        if (draggingPointer == pointer) {
            initialized = false;
            draggingPointer = -999;
            if (dragDistance > 10) {
                return;
            }
        }

        if (backButton != null) {
            backButton.frameIndex = 0;
            if (backButton.containsPoint(keyCode, keyEvent)) {

                // Chosen abilities are committed before the bonus mission starts and view 500 is
                // loaded.
                applyAbilities();
                //Start Bonus Mission
                LevelInfo.startBonusMission();
                Game.changeView(500);
            }
        }
        //Tap Levels
        for (int i = 0; i < levelCount; i++) {
            levelButtons[i].containsPoint(keyCode, keyEvent);
        }

        // Stops any remaining scroll momentum after a tap.
        scrollVelocity = 0;

        if (startButton.containsPoint(keyCode, keyEvent)) {
            startButton.nextFrame();
            // Ability selections are cleared, not applied, before view 502 opens.
            resetAbilityState();
            Game.changeView(502);
            return;
        }
    }

    @Override
    public boolean onGUIObjectClicked(GUIObject guiObject) {
        // Ids at or above Game.availableLevels only show a notice. Ids are 1-based, so a button's
        // list index is its id minus 1.
        if(guiObject.getId() >= Game.availableLevels) {
            PlatformService.showAlert(1, "Coming Soon", "More awesome levels on the way, Stay Tuned !!");
            return false;
        }

        int levelID = guiObject.getId();
        // A level is locked only in a release build without unlockAllLevels. Example: with
        // unlocked index 3, button 4 (index 3) opens, while button 5 (index 4 > 3) shows the
        // locked alert.
        if (levelID - 1 > LevelInfo.getUnlockedLevelId() && Game.isReleaseBuild && !Game.unlockAllLevels) {
            PlatformService.showAlert(1, "Level Locked", "Complete the Previous Level to Unlock !!");
        } else {
            // Analytics are sent and abilities committed before the current level is set and view
            // 500 loads; every path returns false.
            sendLevelSelected(guiObject.getId() - 1);

            applyAbilities();
            LevelInfo.setCurrentLevel((Level) LevelInfo.levelList.get(guiObject.getId() - 1));
            Game.changeView(500);
        }
        return false;

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onScreenChanged(Screen screen) {
        // Hides the old screen before showing the new one; passing null just closes the open
        // screen.
        previousScreen = currentScreen;
        if (previousScreen != null) {
            previousScreen.onHide();
        }
        currentScreen = screen;
        if (currentScreen != null) {
            currentScreen.onShow();
        }
    }

    @Override
    public void onFinish() {

        // X is reset every frame to the horizontal centre plus getScaledScale().
        skeleton.skeleton.setX(GameManager.designWidth * 0.5f + getScaledScale());
        if(reloadRequested) {
            reloadRequested = false;
            // GameManager.currentView is cleared before the old view is deallocated between
            // ListsToDisposeLists.prepare and disposeAll(false). Any exception is printed, and
            // resumeGame still runs.
            try {
                GameView currentView = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.prepare();
                if (currentView != null) {
                    currentView.deallocate();
                }
                ListsToDisposeLists.disposeAll(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlatformService.resumeGame();
        }
        // An open child screen gets the update instead of the map, so scrolling and button
        // positions stay still beneath it.
        if (currentScreen != null) {
            currentScreen.update();
            return;
        }

        updateScroll();

        // skeleton.update comes after updateScroll so that the bone world positions read below
        // reflect this frame's scroll.
        skeleton.update();
        for(int i = 0; i < levelCount; i++){
            levelButtons[i].setPosition(levelBones[i].getWorldX(),
                    levelBones[i].getWorldY());
            levelButtons[i].update();
            // Unlocked boss levels swap the "base" attachment to "bossPanel"; i + 1 converts the
            // index to the 1-based level id.
            if(LevelInfo.isBossLevel(i + 1) && i <= LevelInfo.getUnlockedLevelId()) {
                levelButtons[i].skeleton.skeleton.setAttachment("base", "bossPanel");
            }
        }

    }

    @Override
    public void onEventFired(int i, String s) {

    }


    @Override
    public void onCommandArgs(int commandId, int keyCode, String[] strings) {
        // Only command 123 with keyCode 0 requests the reload done in onFinish.
        if (commandId == 123 && keyCode == 0) {
            reloadRequested = true;
        }
    }

    /**
     * Deselects the AbilityInfo of every ability button, skipping buttons that have none.
     */
    public final void resetAbilityState() {
        if (tabbedView != null) {
            for (int i = 0; i < tabbedView.abilityButtons.length; i++) {
                AbilityInfo abilityInfo = tabbedView.abilityButtons[i].abilityInfo;
                if (abilityInfo != null) abilityInfo.deselect();
            }
        }
    }

    /**
     * For each ability button with an AbilityInfo, resets its purchase, offers and activates its
     * key, and stores the key in LevelInfo under slot i + 1, so the first button maps to slot 1.
     */
    private void applyAbilities(){
        if(tabbedView != null){
            for (int i = 0; i < tabbedView.abilityButtons.length; i++) {
                AbilityInfo abilityInfo = tabbedView.abilityButtons[i].abilityInfo;
                if(abilityInfo!=null){
                    abilityInfo.resetPurchase();
                    AbilityManager.offer(abilityInfo.abilityKey);
                    AbilityManager.activate(abilityInfo.abilityKey);
                    LevelInfo.setInfoValue(i + 1, abilityInfo.abilityKey);
                }
            }
        }
    }

    @Override
    public void deallocate() {
        // packScreen is deallocated and dropped before atlases are disposed and static caches
        // cleared.
        if (packScreen != null) {
            packScreen.deallocate();
        }
        packScreen = null;

        font = null;
        Bitmap.disposeAtlases();

        clearSubViews();

        DeallocateStatic.deallocateAll();
        BitmapCacher.deallocate();
        BitmapCacher.clearAll();
        if (backButton != null) backButton.deallocate();
        backButton = null;
    }

    @Override
    public int getStartId() {
        // Returns -1 while sub-views exist, an unskipped tutorial is running or a child screen is
        // open, and 1 otherwise.
        return (GameManager.currentView.getSubViews().size() > 0 || (!TutorialManager.isSkipped() && TutorialManager.getInstance().isRunning()) || currentScreen != null) ? -1 : 1;
    }

    @Override
    public int getEndId() {
        return 1;
    }

    /**
     * Only Y is used: velocity is derived from the change since lastTouchY through
     * Utility.interpolate with weight 0.5.
     */
    public void handleDrag(int X, int Y) {

        scrollVelocity = Utility.interpolate(scrollVelocity, Y - lastTouchY, 0.5f);
        lastTouchY = Y;

        // A velocity above 100 still updates lastTouchY, but adds nothing to dragDistance and
        // leaves initialized unchanged; only the positive direction is capped this way.
        if (scrollVelocity > 100) {
            return;
        }
        dragDistance += (int) Math.abs(scrollVelocity);
        initialized = true;
    }

    public final void updateScroll() {
        Bone firstLevelBone = levelBones[0];
        Bone lastLevelBone = this.lastLevelBone;

        // Trims velocity so the step stops at the limit. Example: screenHeight 1000 gives a
        // minimum of 760. With the first bone at 770 and velocity -30, 740 falls 20 short, so
        // velocity becomes -10 and 770 - 10 lands on 760.
        if (scrollVelocity < 0 && firstLevelBone.getWorldY() + scrollVelocity < getScrollMin()) {
            scrollVelocity += Math.abs((firstLevelBone.getWorldY() + scrollVelocity) - getScrollMin());
        } else if (scrollVelocity > 0 && lastLevelBone.getWorldY() + scrollVelocity > getScrollMax()) {
            scrollVelocity -= Math.abs((lastLevelBone.getWorldY() + scrollVelocity) - getScrollMax());
        }
        // scrollBone moves against the sign of the velocity, and the velocity then decays by
        // scrollDamping.
        scrollBone.setY(scrollBone.getY() - scrollVelocity);
        scrollVelocity = Utility.interpolate(scrollVelocity, 0, scrollDamping);
    }

    /**
     * Lower bound for the first level bone: 76% of screen height.
     */
    private float getScrollMin() {
        return GameManager.screenHeight * 0.76f;

    }

    /**
     * Upper bound for the last level bone: 20% of screen height plus the camera offset.
     */
    private float getScrollMax() {
        return GameManager.screenHeight * 0.2f + GameManager.cameraOffset;
    }

    public final void positionCamera(){
        scrollBone.setY(savedOffset);
        // Shifts the skeleton only when the unlocked level's bone is below 30% of screen height.
        // Example: screenHeight 1000 and bone Y 200 give 1300 - 200 = 1100 > 1000, so the skeleton
        // is placed at Y 1100.
        if(GameManager.screenHeight * 1.3f - levelBones[LevelInfo.getUnlockedLevelId()].getWorldY() > GameManager.screenHeight){
            skeleton.skeleton.setPosition(GameManager.designWidth * 0.5f, GameManager.screenHeight * 1.3f - levelBones[LevelInfo.getUnlockedLevelId()].getWorldY());
        }
    }

    private void sendLevelSelected(int levelIndex){
        // Analytics errors are caught and printed, so selecting the level continues.
        try {
            DictionaryKeyValue eventData = new DictionaryKeyValue();
            eventData.put("level", "" + LevelInfo.getLevelById(levelIndex).getName());
            // Seconds since levelStartTime, truncated by TimeUnit.
            eventData.put("time", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - levelStartTime));
            AnalyticsManager.logCustomEvent("levelSelected", eventData, false);
            DebugScreenDisplay.addMessage("" + "levelSelected|" + LevelInfo.getLevelById(levelIndex).getName() + "|" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - levelStartTime), 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendHomeImpression() {
        try {
            DictionaryKeyValue eventData = new DictionaryKeyValue();
            // Analytics gets the 1-based level number, while the debug line below prints the raw
            // id. The balance from PlayerWallet.getBalance(1) is sent as a string.
            eventData.put("unlockedLevel", LevelInfo.getUnlockedLevelId() + 1);
            eventData.put("unlockedUpgrades", AbilityManager.countActive());
            eventData.put("currency", PlayerWallet.getBalance(1) + "");
            AnalyticsManager.logCustomEvent("homeImpression", eventData, false);
            DebugScreenDisplay.addMessage("" + "homeImpression|" + LevelInfo.getUnlockedLevelId() + "|" + AbilityManager.countActive() + "|" + PlayerWallet.getBalance(1) + "|", 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enter() {
        // super.enter runs first, and the camera is placed before any tutorial pointer is shown.
        // The tutorial waits until the player name is confirmed.
        super.enter();
        ScreenLoading.resetChallenge();
        positionCamera();
        if(PlayerDataManager.isPlayerNameConfirmed())
            showTutorialIfNeeded();

        // Enables drag handling in onKeyDown.
        entered = true;

        sendHomeImpression();
    }

    @Override
    public void exit() {
        super.exit();
        // Leaving clears momentum and disables drag handling until the next enter.
        scrollVelocity = 0;
        entered = false;
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }
}
