/*
 * Hosts a three-tab menu drawn from one Spine skeleton. Tab index 0 is the abilities view, 1 the
 * level-select home view and 2 the leaderboard view; a TabViewController holds them, and the
 * shared static currentTab selects one. The constructor installs a loading screen as activeScreen,
 * and that screen's Runnable builds the skeletons, bones, views, bitmaps, timers and three ability
 * slot buttons; while activeScreen is non-null it takes all painting and updating and blocks most
 * input. Each frame onFinish ticks the timers, syncs the skeleton animation and the controller to
 * currentTab, and lays out the slots and the change/remove panel. Touch, key and swipe handlers
 * pass a chain of guards (tutorial target, info panel, startup, cooldown and scroll timers) before
 * they change currentTab or forward to the controller.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.jsonGeneratedLevels.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class TabbedViewBase extends GameView implements AnimationEventListener {
    /**
     * Hashed animation keys of the main skeleton, one per tab look. resolveTab maps a tab index to
     * one of these, and the constructor sets blend mixes between the three non-coin keys.
     */
    public static int homeTab = PlatformService.hashStringKey("home");
    public static int homeCoinTab = PlatformService.hashStringKey("home_coin");
    public static int abilitiesTab = PlatformService.hashStringKey("abilities");
    public static int leaderboardTab = PlatformService.hashStringKey("leaderboard");
    /**
     * Index of the selected tab, in the range 0 to 2, where 1 (home) is the default. It is static,
     * so ChangeRemovePanel and other code can write it directly; onFinish applies any change to
     * the skeleton and controller on the next frame.
     */
    public static int currentTab = 1;
    /**
     * When true, onKeyUp stops normal tab switching and only lets the home box through while the
     * home tutorial is pending.
     */
    public static boolean overlayActive;
    /**
     * Overlay or loading screen. While non-null it replaces paintUI and onFinish with its own
     * paint and update calls, and it makes the input handlers return early.
     */
    public static Screen activeScreen;
    /**
     * Slot chosen through the panel's change action; -1 means no slot is pending. With -1,
     * equipAbility picks a slot itself; otherwise it fills this slot and resets the value to -1.
     */
    public static int pendingAbilitySlot;
    public Bitmap barBitmap, fillBitmap, xpBitmap, plusBitmap;
    /**
     * One notification skeleton, repositioned and drawn once for each tab view that reports it is
     * animating.
     */
    public SpineSkeleton abilityIconSkeleton;
    public Bone homeNotificationBone, abilitiesNotificationBone, leaderboardNotificationBone;

    /**
     * Ten-frame delay started after loading. While it runs, input is ignored; when it expires,
     * onFinish asks for a user name if none is confirmed yet.
     */
    public Timer cooldownTimer;
    /**
     * Set by onCommandArgs; the next onFinish tears down the current view and resumes the game.
     */
    public boolean exitRequested;
    public static int getLeaderboardTab() {
        return leaderboardTab;
    }

    public GUIObject infoButton;
    public InfoPanelSimplified infoPanel;
    public AbilityButton[] abilityButtons;
    public Bone ability1Bone;
    public Bone ability2Bone, ability3Bone;

    public ChangeRemovePanel changeRemovePanel;
    /**
     * Set by startHomeTutorial. While set, the home box stays tappable even when overlayActive or
     * a ready selected view would block tab changes.
     */
    public boolean tutorialHomePending;
    /**
     * Set once the tutorial's home tap happens. After that, onKeyUp skips the slot, panel,
     * ability-box and coins checks.
     */
    public boolean tutorialHomeTapped;
    public Bone topBone, bottomBone, barBone, coinsBone, infoButtonBone;
    /**
     * Rest Y positions of the top and bottom bones, captured at load. onFinish offsets them by the
     * camera offset every frame.
     */
    public float topOffset, bottomOffset;
    public SpineSkeleton mainSkeleton;
    public CollisionSpine collision;
    public TabViewController tabController;

    /**
     * When true, onKeyUp and onPointerMove skip all their own hit testing and forward straight to
     * the tab controller.
     */
    public static boolean inputBlocked2 = false;
    public static int getAbilitiesTab() {
        return abilitiesTab;
    }

    public static int getCurrentTab() {
        return currentTab;
    }

    public static int setCurrentTab(int currentTab) {
        TabbedViewBase.currentTab = currentTab;
        return currentTab;
    }

    /**
     * Converts a tab index into its animation key through the instance method resolveTab.
     */
    public static int getTabForIndex(TabbedViewBase context, int index) {
        return context.resolveTab(index);
    }

    public static int getHomeTab() {
        return homeTab;
    }

    /**
     * Round-robin position used by equipAbility when no slot is pending. It is taken modulo the
     * slot count before use.
     */
    public int abilityCursor;

    /**
     * Half-second lock started by a swipe. While it runs, key-down and pointer-move input is
     * ignored.
     */
    public Timer scrollTimer;

    /**
     * Ten-frame lock from construction that blocks input while the view settles.
     */
    public Timer startupTimer;

    public static Bone getTopBone(TabbedViewBase base) {
        return base.topBone;
    }

    public static Bone setTopBone(TabbedViewBase base, Bone newBone) {
        base.topBone = newBone;
        return newBone;
    }

    public static Bone getBottomBone(TabbedViewBase base) {
        return base.bottomBone;
    }

    public static Bone setBottomBone(TabbedViewBase base, Bone newBone) {
        base.bottomBone = newBone;
        return newBone;
    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onBack() {
        // Only acts when an overlay screen is up or the selected view reports ready; it then
        // forwards to the controller's activateIdleViews.
        if (activeScreen != null || tabController.isSelectedViewReady()) {
            if (tabController != null) {
                tabController.activateIdleViews();
            }
        }
    }

    /**
     * The alpha argument is not used; the controller draws the views' main layer.
     */
    @Override
    public void paintWithAlpha(PolygonSpriteBatch g, float alpha) {
        if (tabController != null) {
            tabController.renderViews(g);
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    /**
     * Draw order sets the layering, because each later call paints over the earlier ones. The
     * order is: view backs, the tab frame skeleton, the wallet bar, view fronts, the info button,
     * notification icons, slots, the tutorial pointer, the info panel, the change/remove panel,
     * then the debug button.
     */
    @Override
    public void paintUI(PolygonSpriteBatch spriteBatch) {
        // A loading or overlay screen replaces the whole tab UI for this frame.
        if (activeScreen != null) {
            activeScreen.paint(spriteBatch);
            return;
        }
        if (tabController != null) {
            tabController.renderViewsBack(spriteBatch);
        }
        SpineSkeleton.drawAtOrigin(spriteBatch, mainSkeleton.skeleton);

        //Draw the XP bar and the coin count on the top
        drawWallet(spriteBatch);

        if (tabController != null) {
            tabController.renderViewsFront(spriteBatch);
        }

        // Draw Info Button at its bone
        infoButton.setPosition(infoButtonBone.getWorldX(), infoButtonBone.getWorldY());
        infoButton.render(spriteBatch);

        drawAbilityIcons(spriteBatch);
        for (int i = 0; i < abilityButtons.length; i++) {
            AbilityButton button = abilityButtons[i];
            if (button == null) {
                continue;
            }
            button.draw(spriteBatch);
            // Filled slots show only their button; empty slots also get a plus sign.
            if (button.abilityInfo != null) {
                continue;
            }
            // The plus sign sits 10 units right and 7 units along Y from the slot's bone, for
            // whichever of the three bones matches the index.
            if (i == 0) {
                Bitmap.drawBitmapAt(spriteBatch, plusBitmap, this.ability1Bone.getWorldX() + 10, this.ability1Bone.getWorldY() + 7);
            } else if (i == 1) {
                Bitmap.drawBitmapAt(spriteBatch, plusBitmap, this.ability2Bone.getWorldX() + 10, this.ability2Bone.getWorldY() + 7);
            } else {
                Bitmap.drawBitmapAt(spriteBatch, plusBitmap, this.ability3Bone.getWorldX() + 10, this.ability3Bone.getWorldY() + 7);
            }
        }

        TutorialManager.getInstance().paint(spriteBatch);

        if (infoPanel != null) {
            infoPanel.draw(spriteBatch);
        }

        changeRemovePanel.draw(spriteBatch);

        if (debugButton != null) {
            debugButton.render(spriteBatch);
        }

    }

    /**
     * Puts an ability into a slot. If a slot is pending from the change action, that slot is
     * replaced. Otherwise the first empty slot wins, and if all slots are full the cursor picks
     * one in turn. Example: slots [A, empty, B] with cursor 2 gives slot 1, and the cursor becomes
     * 2. With all three full and cursor 3, 3 % 3 = 0, so slot 0 is replaced and the cursor becomes
     * 4.
     */
    public void equipAbility(AbilityInfo abilityInfo) {
        if (pendingAbilitySlot == -1) {
            AbilityButton targetButton = abilityButtons[abilityCursor % abilityButtons.length];

            // Scans from slot 0 for the first empty slot, and moves the cursor there when one is
            // found.
            int targetButton2 = -1;
            for (int j = 0; j < abilityButtons.length; j++) {
                if (abilityButtons[j].abilityInfo == null) {
                    targetButton2 = j;
                    break;
                }
            }
            if (targetButton2 != -1) {
                abilityCursor = targetButton2;
            }

            // The modulo keeps a cursor that has run past the last slot inside the array.
            targetButton = abilityButtons[abilityCursor % abilityButtons.length];
            if(targetButton.abilityInfo!=null) {
                // The ability being replaced is deselected before the new one is selected.
                targetButton.abilityInfo.deselect();
            }
            targetButton.setAbility(abilityInfo);
            abilityInfo.select();

            // Advancing the cursor means the next call that finds no empty slot replaces the
            // following slot instead of the same one.
            abilityCursor++;
        } else {
            // Explicit slot from the change/remove panel. Its old ability is deselected and the
            // slot is then cleared back to -1.
            if(abilityButtons[pendingAbilitySlot].abilityInfo!=null)
                abilityButtons[pendingAbilitySlot].abilityInfo.deselect();
            abilityButtons[pendingAbilitySlot].setAbility(abilityInfo);
            abilityInfo.select();
            pendingAbilitySlot = -1;

        }

    }

    @Override
    public void onUpdate() {
    }

    /**
     * These statics outlive each instance, so this puts them back to their starting values: no
     * overlay or screen, home tab, no pending slot, and the leaderboard's first-open flag cleared.
     */
    public static void resetState(){
        overlayActive=false;
        activeScreen=null;
        currentTab=1;
        pendingAbilitySlot=-1;
        ViewLeaderBoard.firstOpenDone=false;
    }

    /**
     * Returns "NA" for an empty slot. Its only use shown here is the analytics parameters in
     * logUpgradeSlotClick.
     */
    public final String getAbilityName(int slot) {
        return abilityButtons[slot].abilityInfo != null ? abilityButtons[slot].abilityInfo.abilityKey : "NA";
    }

    @Override
    public void onKeyDown(int key, int x, int y) {
        // Each guard drops the event: an active tutorial target, an overlay or info panel, a ready
        // selected view, a running startup or cooldown timer, then a running scroll timer.
        if (TutorialManager.getInstance().hasTarget()) {
            return;
        }

        if (activeScreen != null || infoPanel != null) {
            return;
        }

        if (tabController.isSelectedViewReady()) {
            return;
        }
        // && binds tighter than ||, so this reads as (startupTimer exists and runs) or
        // (cooldownTimer runs).
        if (startupTimer != null && startupTimer.isRunning() || cooldownTimer.isRunning()) {
            return;
        }


        if (scrollTimer != null && scrollTimer.isRunning()) {
            return;
        }

        if (tabController != null) {
            // Key-down is forwarded to the controller as a pointer-down on the selected view.
            tabController.onPointerDown(key, x, y);
        }
    }
    /**
     * Maps a tab index to its animation key. Index 0 gives abilities and 2 gives leaderboard.
     * Index 1 gives the coin variant of home while a DynamicPackScreen is the level-select
     * overlay, and plain home otherwise. Any other index falls back to home.
     */
    public final int resolveTab(int index){
        switch (index) {
            case 0:
                return abilitiesTab;
            case 1:
                try {
                   // instanceof is already false for null, so the null test does not change the
                   // outcome.
                   if(ViewLevelSelectDynamic.overlayScreen != null && ViewLevelSelectDynamic.overlayScreen instanceof DynamicPackScreen){
                       return homeCoinTab;
                   }else{
                       return homeTab;
                   }
                } catch (Exception e) {
                    return homeTab;
                }
            case 2:
                return leaderboardTab;

            default:
                return homeTab;
        }
    }

    /**
     * Release handler, and the main place where tabs change by touch. It returns early on an
     * overlay screen, an info panel or a running timer; after that, a series of hit tests can each
     * consume the release before the controller sees it.
     */
    @Override
    public void onKeyUp(int key, int x, int y) {
        if (activeScreen != null) {
            return;
        } else if (infoPanel != null) {
            return;
        }
        if (startupTimer != null && startupTimer.isRunning() || cooldownTimer.isRunning()) {
            return;
        }
        if (!inputBlocked2) {
            // Before the tutorial's home tap, releases can open the slot panel, go to the panel,
            // jump to the abilities tab or buy coins.
            if(!tutorialHomeTapped) {



                // Releasing on a filled slot opens the change/remove panel for that slot index and
                // consumes the event.
                int index = 0;
                while (index < this.abilityButtons.length) {
                    AbilityButton button = this.abilityButtons[index];
                    if (button != null && button.isTouching(x, y) && button.abilityInfo != null) {
                        changeRemovePanel.show(index, button);
                        return;
                    }
                    index++;
                }

                // While the panel is showing, the release belongs to the panel, which hides itself
                // unless the release is on one of its buttons.
                if (changeRemovePanel.isVisible()) {
                    changeRemovePanel.handleRelease(x, y);
                    return;
                }


                String collisionBoxName = collision.getAttachmentNameAt(x, y);


                // Slot boxes carry their number in the name. For example, "ability2Box" becomes
                // "2Box" after the first replace, then "2", and parses to 2.
                if (collisionBoxName.contains("ability") && !tutorialHomeTapped) {
                    int groupNumber = Integer.parseInt(collisionBoxName.replace("ability", "").replace("Box", ""));
                    if(!TutorialManager.getInstance().hasTarget())
                        logUpgradeSlotClick(groupNumber);
                    // Tapping any slot box jumps to the abilities tab. The analytics event is
                    // skipped while the tutorial has a target.
                    currentTab = 0;
                    Game.onTabChanged();
                    return;
                }
                // The coins box asks the current tab's view to buy "addCoinsButton", but only when
                // the shop is not already showing and no tutorial target exists. Failures are
                // printed and swallowed.
                if (collisionBoxName.equals("coinsBox") && !DynamicPackScreen.shopShowing  && !TutorialManager.getInstance().hasTarget()) {
                    try {
                        ((GameView) tabController.views.get(currentTab)).buyItem("addCoinsButton");
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
            // With an overlay active or the selected view ready, only the home box can switch
            // tabs, and only during the pending home tutorial. That tap also marks the tutorial
            // tap as done.
            if (overlayActive || tabController.isSelectedViewReady()) {
                if (tutorialHomePending) {
                    String collisionBoxName = collision.getAttachmentNameAt(x, y);
                    if (collisionBoxName.equals("homeBox")) {
                        tutorialHomePending = false;
                        tutorialHomeTapped = true;
                        int newTab = getTabFromName(collisionBoxName, currentTab);
                        if (newTab != currentTab) {
                            currentTab = newTab;
                            Game.onTabChanged();
                        }
                    }
                }
            } else if(DynamicPackScreen.shopShowing){
                return;
            } else {
                // Tapping a tab box switches tabs and calls Game.onTabChanged only when the index
                // really changes. Any named box then consumes the release, so only releases
                // outside every box reach the controller.
                String collisionBoxName = collision.getAttachmentNameAt(x, y);

                int newTab = getTabFromName(collisionBoxName, currentTab);
                if (newTab != currentTab) {
                    currentTab = newTab;
                    Game.onTabChanged();
                }
                if (!collisionBoxName.equals("")) {
                    return;
                }
            }
        }
        if (tabController != null) {
            tabController.onSelectedPointerUp(key, x, y);
        }
        // In builds that created the debug button, tapping it calls
        // DynamicConfigClient.consumeProducts.
        if (debugButton != null && debugButton.containsPoint(x, y)) {
            DynamicConfigClient.consumeProducts();
        }

    }

    /**
     * Maps the three tab box names to their indices; any other name, such as "coinsBox", returns
     * default_ unchanged.
     */
    public final int getTabFromName(String name, int default_) {
        int tab = default_;
        switch (name) {
            case "leaderboardBox":
                tab = (2);
                break;
            case "abilitiesBox":
                tab = (0);
                break;
            case "homeBox":
                tab = (1);
                break;
        }
        return tab;
    }

    /**
     * Acts as the press handler. While an overlay or info panel is up, any move starts the info
     * panel's exit animation. Otherwise the change/remove panel and then the info button get the
     * first chance at the touch.
     */
    @Override
    public void onPointerMove(int key, int x, int y) {
        if (!inputBlocked2) {

            if (activeScreen != null || infoPanel != null) {
                if (infoPanel != null) {
                    infoPanel.playExit();
                }
                return;
            }
            if (startupTimer != null && startupTimer.isRunning() || cooldownTimer.isRunning()) {
                return;
            }

            if (scrollTimer.isRunning()) {
                return;
            }
            // A true result means the panel claimed the press (a button hit, or the panel is still
            // visible), so nothing underneath reacts.
            boolean shouldSwipeChangeTab = changeRemovePanel.handlePress(x, y);
            if (shouldSwipeChangeTab) {
                return;
            }

            if (infoButton.containsPoint(x, y) && !TutorialManager.getInstance().hasTarget()) {
                // Opens the single shared info panel centred on the info button. onFinish then
                // keeps it updated until its exit animation finishes.
                infoPanel = InfoPanelSimplified.showAt(infoButton.getCenterX(), infoButton.getCenterY());
                return;
            }

        }
        // Reached when input is blocked or when no earlier check consumed the move.
        if (tabController != null) {
            tabController.onPointerDragged(key, x, y);
        }
    }

    @Override
    public void onBecomeActive() {

    }

    /**
     * Popup with change and remove buttons, anchored to one ability slot. It counts as visible
     * whenever its animation is not blank. A press plays that button's one-shot animation, and the
     * animation's completion callback carries out the action and hides the panel again.
     */
    public static class ChangeRemovePanel implements AnimationEventListener {

        public CollisionSpine collision;
        public AbilityButton activeButton;
        public Bone anchorBone;
        /**
         * Slot index passed to show; -1 until the panel is first opened.
         */
        public int selectedSlot;

        public SpineSkeleton skeleton;
        public final int changePressedAnim = PlatformService.hashStringKey("changePressed");
        public final int removePressedAnim = PlatformService.hashStringKey("removePressed");
        public final int idleAnim = PlatformService.hashStringKey("idle");
        public final int blankAnim = PlatformService.hashStringKey("blank");

        public enum actions {
            changeTab, removeEquippedAbility, dismiss;

            public static actions[] getAllActions() {
                return new actions[]{changeTab, removeEquippedAbility, dismiss};
            }
        }

        /**
         * Starts on the blank animation, so the panel is hidden until show is called.
         */
        public ChangeRemovePanel() {
            selectedSlot = -1;
            skeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\TabbedView\\changeRemovePanel", 1.0f));
            collision = new CollisionSpine(skeleton.skeleton);
            skeleton.setAnimation(blankAnim, -1);
        }

        public boolean isVisible() {
            return skeleton.animationIndex != blankAnim;
        }

        @Override
        public void animationEventOfSkeleton(int trackEntry, float eventTime, String name) {

        }

        /**
         * Completion of the remove animation clears the slot's ability. Completion of the change
         * animation moves to the abilities tab and marks this slot as pending, so the next
         * equipAbility call replaces it. Whatever finished, the panel is then set back to blank.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int trackEntry) {
            if (activeButton != null) {
                if (trackEntry == removePressedAnim) {
                    activeButton.clearAbility();
                } else if (trackEntry == changePressedAnim) {
                    currentTab = 0;
                    pendingAbilitySlot = selectedSlot;
                }
            }
            skeleton.setAnimation(blankAnim, -1);
        }

        @Override
        public void animationInterruptedOfSkeleton(int trackEntry, int delay) {

        }


        public void draw(PolygonSpriteBatch spriteBatch) {
            SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
        }

        /**
         * A release on either button keeps the panel, because the press animation started in
         * handlePress is already playing. A release anywhere else hides a visible panel.
         */
        public void handleRelease(float x, float y) {
            String collisionBoxName = collision.getAttachmentNameAt(x, y);
            if (collisionBoxName.equals("changeBox")) {
                return;
            } else if (collisionBoxName.equals("removeBox")) {
                return;
            }
            if (skeleton.animationIndex != blankAnim) {
                skeleton.setAnimationLooped(blankAnim, false);
            }
        }

        /**
         * Returns true when the press hit a button or the panel is still visible. While it is
         * showing, presses outside its buttons are swallowed as well.
         */
        public boolean handlePress(float x, float y) {
            String collisionBoxName = collision.getAttachmentNameAt(x, y);
            if (collisionBoxName.equals("changeBox")) {
                skeleton.setAnimationLooped(changePressedAnim, false);
                return true;
            } else if (collisionBoxName.equals("removeBox")) {
                skeleton.setAnimationLooped(removePressedAnim, false);
                return true;
            }
            if (skeleton.animationIndex != blankAnim) {
                return true;
            }
            return false;
        }

        /**
         * Remembers the slot and button for the completion callback, plays idle so the panel
         * becomes visible, and anchors it at the button's bone.
         */
        public void show(int slot, AbilityButton button) {
            selectedSlot = slot;
            resetToIdle();
            anchorBone = button.anchorBone;
            activeButton = button;
        }

        public void resetToIdle() {
            skeleton.setAnimation(idleAnim, -1);
        }

        /**
         * Follows the anchor bone each frame. The collision boxes are updated after the skeleton
         * so that hit tests match the drawn pose.
         */
        public void updatePosition() {
            if (anchorBone != null) {
                skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
            }
            skeleton.update();
            collision.update();
        }

    }

    /**
     * Per-frame update. The early branches handle an overlay screen and a requested exit;
     * otherwise the timers, skeleton, bones, tutorial, info panel, slots and panel are advanced in
     * turn.
     */
    @Override
    public void onFinish() {
        if (activeScreen != null) {
            activeScreen.update();
            return;
        }

        // Clears GameManager.currentView before deallocating the old view, then disposes the
        // pending lists and resumes the game. Errors during teardown are printed, and resumeGame
        // still runs.
        if (exitRequested) {
            try {
                GameView oldView = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.clearLists();
                if (oldView != null) oldView.deallocate();

                ListsToDisposeLists.disposeLists(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            PlatformService.resumeGame();
            return;
        }
        // When the cooldown expires it is stopped, and a name prompt is shown if no name is
        // confirmed. The dialog id 111 is the one onEventFired answers.
        if (cooldownTimer.tick()) {
            cooldownTimer.stop();
            if (!PlayerDataManager.isPlayerNameConfirmed()) {
                GameGDX.instance.platform.showTextInputDialog(111, "Set Your User Name, Max 8 characters");
            }
        }


        if (startupTimer != null) {
            if (startupTimer.tick()) {
                startupTimer.stop();

            }
        }

        if (scrollTimer.tick()) {
            scrollTimer.stop();
        }

        // Comparing names restarts the looped animation only when the tab has actually changed.
        // The mixes set at load then blend the switch over 0.6 seconds instead of restarting every
        // frame.
        if (!mainSkeleton.getCurrentAnimationName().equals(PlatformService.getHashedString(getTabForIndex(this, currentTab)))) {
            mainSkeleton.setAnimationLooped(getTabForIndex(this, currentTab), true);
        }

        if (tabController != null) {
            // Pushes the current index into the controller every frame, so direct writes to
            // currentTab from elsewhere take effect here.
            tabController.setSelectedIndex(currentTab);
            tabController.updateTabAnimation();
        }

        mainSkeleton.update();
        collision.update();

        // Offsets are applied from the rest positions, not accumulated. For example, topOffset 300
        // with cameraOffset 20 gives a top Y of 280, and bottomOffset -300 gives a bottom Y of
        // -280.
        topBone.setY((topOffset) - GameManager.cameraOffset);
        bottomBone.setY((bottomOffset) + GameManager.cameraOffset);
        abilityIconSkeleton.update();

        TutorialManager.getInstance().update();

        // Once the exit animation has completed, the reference is dropped, which re-enables input;
        // until then the panel is refreshed each frame.
        if (infoPanel != null) {
            if (InfoPanelSimplified.isExited(infoPanel)) {
                infoPanel = null;
            } else {
                infoPanel.refresh();
            }
        }

        for (int i = 0; i < abilityButtons.length; i++) {
            AbilityButton button = abilityButtons[i];
            if (button != null) {
                button.updateLayout();
            }

        }
        changeRemovePanel.updatePosition();

    }

    /**
     * Gives each view its list position in scale and counter and pauses it. Only the view at
     * currentTab is entered after the controller is built. The list order must match the tab
     * indices used by resolveTab and getTabFromName.
     */
    public void initTabs(ArrayList v) {
        for (int i = 0; i < v.size(); i++) {
            ((GameView) v.get(i)).scale = i;
            ((GameView) v.get(i)).counter = i;
            ((GameView) v.get(i)).onPause();
        }

        tabController = new TabViewController(this, v, currentTab);
        tabController.updateAllViews();
        ((GameView) tabController.views.get(currentTab)).enter();


    }

    public TabbedViewBase() {

        viewId = 531;
        TabbedViewBase.inputBlocked2 = false;

        // 0.5-second lock that onTap starts on each swipe.
        scrollTimer = new Timer(0.5f);
        BitmapCacher.loadNotification();

        // Challenge mode opens on the leaderboard tab and clears its first-open flag; otherwise
        // the view opens on home with the flag set.
        if (ScreenLoading.isChallengeMode()) {
            ViewLeaderBoard.firstOpenDone = false;
            currentTab = 2;
        } else {
            ViewLeaderBoard.firstOpenDone = true;
            currentTab = 1;
        }
        startupTimer = new Timer(Timer.intFramesToSeconds(10));
        abilityCursor = 0;
        PlatformService.initGesture();
        startupTimer.startSafely();
        // Nearly all fields, including mainSkeleton, collision, tabController, cooldownTimer and
        // abilityButtons, are built inside this Runnable. They therefore stay null until the
        // loading screen runs it, and the activeScreen checks in the handlers keep them from being
        // reached earlier.
        activeScreen = new ScreenTabViewLoading(new Runnable() {
            @Override
            public void run() {
                Bitmap.loadPackage("Images/GUI/TabbedView/packed/package");
                InfoPanelSimplified.createInstance();

                changeRemovePanel = new ChangeRemovePanel();
                abilityIconSkeleton = new SpineSkeleton(TabbedViewBase.this, BitmapCacher.notificationSkeleton);
                abilityIconSkeleton.setAnimation(PlatformService.hashStringKey("idle"), -1);
                SkeletonResources r = new SkeletonResources("Images/GUI/TabbedView", 0.7f);
                mainSkeleton = new SpineSkeleton(TabbedViewBase.this, r);
                // Centres the frame skeleton horizontally on the design width and vertically on
                // the screen height.
                mainSkeleton.skeleton.setPosition(GameManager.designWidth / 2.0f, GameManager.screenHeight / 2.0f);
                mainSkeleton.update();
                collision = new CollisionSpine(mainSkeleton.skeleton);
                // Blends every ordered pair of the three main tab animations over 0.6 seconds. The
                // coin variant of home is not in this list.
                mainSkeleton.setMixByIndex(getHomeTab(), getAbilitiesTab(), 0.6f);
                mainSkeleton.setMixByIndex(getHomeTab(), getLeaderboardTab(), 0.6f);
                mainSkeleton.setMixByIndex(getLeaderboardTab(), getHomeTab(), 0.6f);
                mainSkeleton.setMixByIndex(getLeaderboardTab(), getAbilitiesTab(), 0.6f);
                mainSkeleton.setMixByIndex(getAbilitiesTab(), getHomeTab(), 0.6f);
                mainSkeleton.setMixByIndex(getAbilitiesTab(), getLeaderboardTab(), 0.6f);
                mainSkeleton.setAnimationLooped(getTabForIndex(TabbedViewBase.this, getCurrentTab()), true);
                // Advances the skeleton five times before the bones are looked up and their Y
                // values stored as rest offsets.
                for (int i = 0; i < 5; i++) {
                    mainSkeleton.update();
                }

                setTopBone(TabbedViewBase.this, mainSkeleton.skeleton.findBone("top"));
                setBottomBone(TabbedViewBase.this, mainSkeleton.skeleton.findBone("bottom"));
                barBone = mainSkeleton.skeleton.findBone("bar");
                coinsBone = mainSkeleton.skeleton.findBone("coins");
                homeNotificationBone = mainSkeleton.skeleton.findBone("home_notification");
                abilitiesNotificationBone = mainSkeleton.skeleton.findBone("abilities_notification");
                leaderboardNotificationBone = mainSkeleton.skeleton.findBone("leaderboard_notification");

                infoButtonBone = mainSkeleton.skeleton.findBone("infoButton");
                ability1Bone = mainSkeleton.skeleton.findBone("ability1");
                ability2Bone = mainSkeleton.skeleton.findBone("ability2");
                ability3Bone = mainSkeleton.skeleton.findBone("ability3");

                topOffset = getTopBone(TabbedViewBase.this).getY();
                bottomOffset = getBottomBone(TabbedViewBase.this).getY();
                ArrayList v = new ArrayList();

                // Added as abilities, home, then leaderboard, which fixes their indices at 0, 1
                // and 2.
                ViewLevelSelectDynamic vlsd = new ViewLevelSelectDynamic(TabbedViewBase.this);

                ViewLeaderBoard lb = new ViewLeaderBoard(TabbedViewBase.this);
                ViewAbilities va = new ViewAbilities(TabbedViewBase.this);
                v.add(va);
                v.add(vlsd);
                v.add(lb);

                initTabs(v);
                barBitmap = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
                fillBitmap = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
                xpBitmap = new Bitmap("Images/GUI/TabbedView/packed/xp.png");
                plusBitmap = new Bitmap("Images/GUI/TabbedView/packed/plus.png");
                // Ten frames converted to seconds; the cooldown starts as soon as loading
                // finishes.
                cooldownTimer = new Timer(Timer.intFramesToSeconds(10));
                cooldownTimer.startSafely();
                // Three slots, each bound to its slot bone for position and hit testing.
                abilityButtons = new AbilityButton[3];
                for (int i = 0; i < abilityButtons.length; i++) {
                    if (i == 0) {
                        abilityButtons[i] = new AbilityButton(TabbedViewBase.this, ability1Bone);
                    } else if (i == 1) {
                        abilityButtons[i] = new AbilityButton(TabbedViewBase.this, ability2Bone);
                    } else if (i == 2) {
                        abilityButtons[i] = new AbilityButton(TabbedViewBase.this, ability3Bone);
                    }
                }


                // The info button has two frames, normal and pressed.
                infoButton = GUIObject.createFromFrames(0, 0, 0, new Bitmap[]{
                        new Bitmap("Images/GUI/TabbedView/packed/infoButton"),
                        new Bitmap("Images/GUI/TabbedView/packed/infoButton_pressed")});
            }
        }, TabbedViewBase.this);


        activeScreen.loadBackground();
        GUIObject obj=null;
        // The debug "clear" button exists only in debug or non-production builds; otherwise
        // debugButton stays null and every use of it is skipped.
        if(Game.isDebugBuild ||!Game.isProduction) {
             obj = GUIObject.createText(66, "clear", 300, 300, 200, 100);
        }
        debugButton = obj;
    }
    public GUIObject debugButton;

    /**
     * Because the pattern uses *, the empty string matches and returns true; onEventFired rejects
     * "" separately.
     */
    public static boolean isAlphanumeric(String str) {
        if (str == null) {
            return false;
        }
        return str.matches("^[a-zA-Z0-9]*$");
    }

    @Override
    public void onEventFired(int id, String param) {
        // Handles the result of the name dialog. "Bob1" passes every check; "Bob 1" fails on the
        // space. On success the name is stored, the view switches to home and the level-select
        // view may show its tutorial. On failure an alert is shown and the cooldown restarts, so
        // onFinish asks again when it expires.
        if (id == 111) {

            if (param != null && !param.contains(" ") && isAlphanumeric(param) && !param.equals("")) {
                PlayerDataManager.setPlayerName(param);
                try {
                    currentTab = 1;
                    ((ViewLevelSelectDynamic) ((tabController.views.get(1)))).showTutorialIfNeeded();
                } catch (Exception ignored) {

                }
            } else {
                PlatformService.showSimpleAlert("Error", "Name cannot contain spaces or special characters");
                cooldownTimer.startSafely();
            }
        }
    }

    @Override
    public void onCommandArgs(int command, int reason, String[] extraData) {
        // This only sets a flag, so the teardown itself happens in the next onFinish rather than
        // inside this callback.
        if (command == 999 && reason == 0) {
            exitRequested = true;
        }
    }

    @Override
    public void deallocate() {
        // Each view is deallocated in its own try block, so one failure does not stop the rest
        // from being released.
        for (int i = 0; tabController != null && i < tabController.views.size(); i++) {
            try {
                ((GameView) tabController.views.get(i)).deallocate();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        // Resets the static state held by the abilities view and drops the shared screen and info
        // panel, since these statics would otherwise outlive this instance.
        ViewAbilities.resetStatics();
        clearSubViews();
        if (tabController != null) {
            tabController.views.clear();
            tabController.deallocate();
        }
        activeScreen = null;
        tabController = null;
        InfoPanelSimplified.setInstance(null);
    }

    public static float setTopOffset(TabbedViewBase base, float topOffset) {
        base.topOffset = topOffset;
        return topOffset;
    }

    public static float setBottomOffset(TabbedViewBase base, float bottomOffset) {
        base.bottomOffset = bottomOffset;
        return bottomOffset;
    }

    /**
     * Centres the text on the bone by shifting it half its scaled width and height. For example, a
     * string 40 wide at scale 0.5 shifts by -10.
     */
    private void drawTextAtBone(PolygonSpriteBatch g, String text, Bone bone, GameFont font, float scale, int r, int gg, int b) {
        float offsetX = -font.getStringWidth(text) * scale / 2;
        float offsetY = -font.getLineHeight() * scale / 2;
        font.drawString(text, g, offsetX + bone.getWorldX(), offsetY + bone.getWorldY(), r, gg, b, 255, scale);
    }

    private void drawTextAt(PolygonSpriteBatch g, String text, float x, float y, GameFont font, float scale, int r, int gg, int b) {
        float offsetX = -font.getStringWidth(text) * scale / 2;
        float offsetY = -font.getLineHeight() * scale / 2;
        font.drawString(text, g, offsetX + x, offsetY + y, r, gg, b, 255, scale);
    }

    /**
     * Draws the XP bar, its fill, the level badge with its text, and the coin balance, all placed
     * and scaled from the bar and coins bones.
     */
    private void drawWallet(PolygonSpriteBatch g) {
        //Draw the bar
        Bitmap.drawBitmapRotated(g, barBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2.0f, barBone.getWorldY() - barBitmap.getHeight() / 2.0f, barBitmap.getWidth() / 2.0f, barBitmap.getHeight() / 2.0f, 0, barBone.getScaleX(), barBone.getScaleY());

        // At max level the fill covers 97% of the bar. For example, a bar 200 wide and a fill 10
        // wide give maxWidth 194 and a scale of 19.4. The fill's X origin is 0, so it grows
        // rightward from its left edge.
        if (PlayerDataManager.isMaxLevelReached()) {
            int maxWidth = (int) (barBitmap.getWidth() * 0.97f);
            float fillScaleX = (maxWidth / (1.0f * fillBitmap.getWidth()));
            Bitmap.drawBitmapRotated(g, fillBitmap, barBone.getWorldX() - (barBitmap.getWidth() * barBone.getScaleX()) / 2 * (0.97f),
                    barBone.getWorldY() - fillBitmap.getHeight() / 2.0f, 0, fillBitmap.getHeight() / 2.0f, 0, fillScaleX * barBone.getScaleX(), 1.0f * barBone.getScaleY());
            //Draw the xp level icon using the xpBitmap
            Bitmap.drawBitmapRotated(g, xpBitmap, (barBone.getWorldX() - (barBitmap.getWidth() * barBone.getScaleX()) / 2) - xpBitmap.getWidth() / 2.0f,
                    barBone.getWorldY() - xpBitmap.getHeight() / 2.0f, xpBitmap.getWidth() / 2.0f, xpBitmap.getHeight() / 2.0f, 0, barBone.getScaleX(), barBone.getScaleY());
            // The word "max" is drawn at half the bar's scale; the level number below is drawn at
            // full scale.
            drawTextAt(g, "max", (barBone.getWorldX() - (barBitmap.getWidth() * barBone.getScaleX()) / 2), barBone.getWorldY(), Game.gameFont, barBone.getScaleX() * 0.5f, 255, 255, 255);

        } else {
            // The fill is 96.2% of the bar, scaled by the XP fraction. For example, bar 200 gives
            // (int)192.4 = 192; with a fill width of 10 that is 19.2, and at 50 of 200 XP it
            // becomes 19.2 × 0.25 = 4.8.
            int maxWidth = (int) (barBitmap.getWidth() * 0.962f); //Amount of bar spine drawBitmap will fill at max loading
            float currentXP = PlayerDataManager.getCurrentXP();
            float currentXPThreshold = PlayerDataManager.getCurrentXPThreshold();
            float fillScaleX = (maxWidth / (1.0f * fillBitmap.getWidth())) * (currentXP / currentXPThreshold) * 1.0f;
            Bitmap.drawBitmapRotated(g, fillBitmap, barBone.getWorldX() - (barBitmap.getWidth() * barBone.getScaleX()) / 2 * (0.97f),
                    barBone.getWorldY() - fillBitmap.getHeight() / 2.0f, 0, fillBitmap.getHeight() / 2.0f, 0, fillScaleX * barBone.getScaleX(), 1.0f * barBone.getScaleY());
            //Draw the xp level icon using the xpBitmap
            Bitmap.drawBitmapRotated(g, xpBitmap, (barBone.getWorldX() - (barBitmap.getWidth() * barBone.getScaleX()) / 2) - xpBitmap.getWidth() / 2.0f,
                    barBone.getWorldY() - xpBitmap.getHeight() / 2.0f, xpBitmap.getWidth() / 2.0f, xpBitmap.getHeight() / 2.0f, 0, barBone.getScaleX(), barBone.getScaleY());

            drawTextAt(g, "" + PlayerDataManager.getCurrentLevel(), (barBone.getWorldX() - (barBitmap.getWidth() * barBone.getScaleX()) / 2), barBone.getWorldY(), Game.gameFont, barBone.getScaleX(), 255, 255, 255);
        }
        // Balance of currency 1, centred on the coins bone at that bone's scale.
        String text = "" + PlayerWallet.getBalance(1);
        drawTextAtBone(g, text, coinsBone, Game.gameFont, coinsBone.getScaleX(), 255, 255, 255);
    }

    /**
     * Exits the previous screen before replacing it, so two screens are never live at once.
     */
    public static void setActiveScreen(Screen screen) {
        if (activeScreen != null) activeScreen.exit();
        activeScreen = screen;
    }

    public static void clearOverlay() {
        overlayActive = false;
    }

    public static void setOverlayActive() {
        overlayActive = true;
    }

    /**
     * Sends the slot number, the three equipped ability names (or "NA") and the balance of
     * currency 1 to analytics and to the debug overlay. Any failure is printed, not thrown.
     */
    public final void logUpgradeSlotClick(int slotNumber) {
        try{
            DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
            params.put("slotNumber", Integer.valueOf(slotNumber));
            params.put("selectedUpgrade1", getAbilityName(0));
            params.put("selectedUpgrade2", getAbilityName(1));
            params.put("selectedUpgrade3", getAbilityName(2));
            params.put("currency", ""+PlayerWallet.getBalance(1));

            AnalyticsManager.logEvent("upgradeSlotClick", params, false);
            DebugScreenDisplay.addDebugText("upgradeSlotClick"+
                    "|"+slotNumber+"|"+
                    getAbilityName(0)+"|"+
                    getAbilityName(1)+"|"+
                    getAbilityName(2)+"|"+
                    PlayerWallet.getBalance(1)+"|", 8000);
        }catch(Exception ignored){
            ignored.printStackTrace();
        }

    }

    /**
     * Points the tutorial at the home bone unless the purchase tutorial has already been shown.
     * The pending flag then lets onKeyUp accept the home box.
     */
    public void startHomeTutorial() {
        if(!TutorialManager.getInstance().isPurchaseTutShown()) {
            TutorialManager.getInstance().setBone(mainSkeleton.skeleton.findBone("home"), TutorialManager.TUTORIAL_DOWN);
            tutorialHomePending=true;

        }
    }

    /**
     * Shared info popup. Its enter animation leads into a looping idle, and its exit animation
     * sets exited. TabbedViewBase polls that flag and drops its reference to the panel.
     */
    public static class InfoPanelSimplified implements AnimationEventListener {

        public final int infoEnterAnim = PlatformService.hashStringKey("infoEnter");
        public final int infoExitAnim = PlatformService.hashStringKey("infoExit");
        public final int infoIdleAnim = PlatformService.hashStringKey("infoIdle");
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public boolean exited;

        public Slot panelSlot;
        public Attachment panelAttachment;
        public static InfoPanelSimplified instance;

        /**
         * Loads the abilities view cache first, because the panel skeleton comes from it. The
         * panel slot and its "info" attachment are kept so that refresh can reapply them.
         */
        public InfoPanelSimplified() {
            BitmapCacher.loadAbilitiesView();
            skeleton = new SpineSkeleton(this, BitmapCacher.infoPanelSkeleton);
            collision = new CollisionSpine(skeleton.skeleton);
            panelSlot = skeleton.skeleton.findSlot("panel");

            panelAttachment = skeleton.skeleton.getAttachment("panel", "info");
        }

        public static boolean isExited(InfoPanelSimplified instance) {
            return instance.exited;
        }

        public static InfoPanelSimplified setInstance(InfoPanelSimplified instance) {
            InfoPanelSimplified.instance=instance;
            return instance;
        }

        public static void createInstance() {
            instance=new InfoPanelSimplified();
        }

        /**
         * Creates the shared instance if it is missing, replays enter, and moves the panel to the
         * given point.
         */
        public static InfoPanelSimplified showAt(float x, float y) {
            if (instance == null) {
                instance = new InfoPanelSimplified();
            }
            instance.playEnter();
            instance.skeleton.skeleton.setPosition(x, y);
            return instance;
        }

        /**
         * Clearing exited lets a reused instance stay on screen instead of being dropped on the
         * next frame.
         */
        private void playEnter() {
            exited = false;
            skeleton.setAnimationLooped(infoEnterAnim, false);
        }


        @Override
        public void animationStateCompleteOfSkeleton(int trackEntry) {
            if (trackEntry == infoEnterAnim) {
                skeleton.setAnimationLooped(infoIdleAnim, true);
            } else if (trackEntry == infoExitAnim) {
                exited = true;
            }
        }

        @Override
        public void animationEventOfSkeleton(int trackEntry, float eventTime, String name) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int trackEntry, int delay) {

        }

        public void playExit() {
            skeleton.setAnimationLooped(infoExitAnim, false);
        }

        public void draw(PolygonSpriteBatch spriteBatch) {
            SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);
        }

        /**
         * Each frame reapplies the "info" panel attachment and clears the "xp" slot's attachment
         * before posing, so the animation does not show anything else in those slots.
         */
        public void refresh() {
            panelSlot.setAttachment(panelAttachment);
            skeleton.skeleton.setAttachment("xp", null);
            skeleton.update();
            collision.update();
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackEntry, float eventTime, String name) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackEntry, int delay) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackEntry) {

    }

    /**
     * One skeleton is drawn up to three times, once at each notification bone whose view is
     * animating. View 1 uses the home bone, 0 the abilities bone and 2 the leaderboard bone.
     * updateWorldTransform after each move makes each draw use the new position.
     */
    public final void drawAbilityIcons(PolygonSpriteBatch spriteBatch) {
        if (((GameView) tabController.views.get(1)).isAnimating()) {
            abilityIconSkeleton.skeleton.setPosition(homeNotificationBone.getWorldX(), homeNotificationBone.getWorldY());
            abilityIconSkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.drawAtOrigin(spriteBatch, abilityIconSkeleton.skeleton);
        }
        if (((GameView) tabController.views.get(0)).isAnimating()) {
            abilityIconSkeleton.skeleton.setPosition(abilitiesNotificationBone.getWorldX(), abilitiesNotificationBone.getWorldY());
            abilityIconSkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.drawAtOrigin(spriteBatch, abilityIconSkeleton.skeleton);
        }
        if (((GameView) tabController.views.get(2)).isAnimating()) {
            abilityIconSkeleton.skeleton.setPosition(leaderboardNotificationBone.getWorldX(), leaderboardNotificationBone.getWorldY());
            abilityIconSkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.drawAtOrigin(spriteBatch, abilityIconSkeleton.skeleton);

        }
    }

    /**
     * Both ids are -1 until the controller exists.
     */
    @Override
    public int getStartId() {
        if (tabController != null) {
            return tabController.getSelectedViewValue();
        } else {
            return -1;
        }

    }

    @Override
    public int getEndId() {
        if (tabController != null) {
            return tabController.getSelectedViewState();
        } else {
            return -1;
        }
    }

    /**
     * Swipe handler, gated like onKeyDown. It only switches tabs when the selected view allows
     * leaving it.
     */
    @Override
    public void onTap(int swipe, int multiplier) {
        if (TutorialManager.getInstance().hasTarget()) {
            return;
        }

        if (activeScreen != null || infoPanel != null) {
            return;
        }

        if (tabController.isSelectedViewReady()) {
            return;
        }

        if (startupTimer != null && startupTimer.isRunning() || cooldownTimer.isRunning()) {
            return;
        }


        if (tabController != null && tabController.canExitSelectedView()) {
            // Code 119 moves one tab toward index 0 and 118 one toward index 2, both clamped. The
            // scroll lock starts even when the index cannot move; for example, 118 on tab 2 leaves
            // it at 2 but still blocks input for 0.5 seconds.
            if (swipe == 119) {
                scrollTimer.startSafely();
                {
                    if (currentTab > 0) {
                        currentTab--;
                    }
                }
            } else if (swipe == 118) {
                scrollTimer.startSafely();
                {
                    if (currentTab < 2) {
                        currentTab++;
                    }
                }
            }
        }

    }

}
