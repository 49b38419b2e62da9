/*
 * Runs a tabbed view that shows the player's profile stats, a scrollable list of ability buttons
 * and a wrapping carousel of player skins, all laid out on the bones of one Spine skeleton. Input
 * arrives in three steps: onKeyUp records a press and highlights arrows, onKeyDown feeds drags to
 * handleDrag, and onPointerMove acts on the release (arrows, ability taps, the info panel). Each
 * frame, onFinish applies the scroll through clampScroll, updates the buttons and skins, and picks
 * the buy or equip attachment before paintUI draws. A skin is bought through the "pressed"
 * animation, whose completion callback spends currency or opens the store. Abilities are bought or
 * equipped through the shared InfoPanel singleton. While subScreen is set, it takes the input
 * instead.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ViewAbilities extends GameView implements AnimationEventListener, PendingItemListener {
    /**
     * Animation ids are hashed once from their names and compared with the skeleton's current
     * animation index, for example in the buyBox press check.
     */
    public static final int idleId = PlatformService.hashStringKey("idle");
    public static final int pressedId = PlatformService.hashStringKey("pressed");
    /**
     * Static list, replaced by loadSkins on every construction, so all code reads the skins of the
     * most recently built view.
     */
    public static ArrayList<PlayerSkin> skins;
    /**
     * Upper limit for the first ability bone in clampScroll. It is set to the collision top plus
     * 160 in the constructor and reset to the top plus 140 in enter.
     */
    public static float scrollBound = 0;
    public Screen subScreen = null;
    public final TabbedViewBase tabView;
    /**
     * Index that findSkinIndex returns when no skin matches the equipped id.
     */
    public final int baseIndex = 0;
    public final int stepValue = 1;
    public PlayerSkin selectedSkin;
    public InfoPanel infoPanel;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone scrollBone;
    public float initialScrollY;
    public int lastTouchY;
    public ArrayList<AbilityButton> abilityButtons;
    public int dragDistance;
    public Bone nameBone;
    public Bone deathsBone;
    public Bone killsBone;
    public Bone trophiesBone;
    public Bone abilitiesUnlockedBone;
    public Bone leftBone;
    public Bone rightBone;
    public Bone playerPlaneBone;
    public Bone titleBone;
    public Bone costBone;
    public Bone playerPlaneNotificationBone;
    public Bone abilitiesUnlockedTextBone;
    public Bone xpBone;
    public Slot infoSlot;
    public Attachment equippedAttachment;
    public Attachment equipAttachment;
    public Attachment buyAttachment;
    public GUIObject leftArrow;
    public GUIObject rightArrow;
    /**
     * The value -999 means no pointer is tracked. Only the pointer stored here can scroll the
     * list, and the release clears it back to -999.
     */
    public int pressedTouchId = -999;
    /**
     * Set while the tracked pointer is dragging, cleared when it is released.
     */
    public boolean initialized;
    /**
     * Per-frame scroll delta. clampScroll subtracts it from the scroll bone's Y and then eases it
     * toward zero, so it decays after the finger lifts.
     */
    public float scrollOffset = 0;
    /**
     * Fraction used each frame by clampScroll to blend scrollOffset toward zero. Smaller values
     * make the list coast longer.
     */
    public float scrollDamping = 0.1f;
    public final SpineSkeleton planeSkeleton;
    /**
     * Set by onKeyUp and consumed by onPointerMove, so each press produces at most one release
     * action.
     */
    public boolean touchHeld = false;
    /**
     * Index of the ability button that the tutorial points at, or -1 when there is none. enter
     * sets it, and the tutorial branch of onPointerMove reads it.
     */
    public int selectedButtonIndex = -1;
    public Bitmap background;
    public Bitmap dotDeselected;
    public Bitmap dotSelected;
    /**
     * Index into skins of the skin shown in the centre of the carousel. It wraps at both ends
     * through the arrow handlers.
     */
    public int currentSkinIndex;

    /**
     * The order matters here. The skeleton and collision are updated before any bone world
     * position is read. playerPlaneBone must be found before loadSkins hands it to each skin.
     * loadSkins must run before findSkinIndex and the offset loop.
     */
    public ViewAbilities(TabbedViewBase view) {
        this.tabView = view;
        InfoPanel.create(view);
        packScreen = new DynamicPackScreen(this);

        // The scale comes from the scales config, and a missing key falls back to the string "1f",
        // which parses to 1.0.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/abilitiesView/abilitiesScreen_skeleton", Float.parseFloat((String) BitmapCacher.scalesConfig.getOrDefault("abilityScreenScale", "1f")));
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
        // Updating before positioning makes collision.getHeight valid when the skeleton is placed.
        skeleton.setAnimationLooped(idleId, true);
        skeleton.update();
        collision.update();
        skeleton.skeleton.setPosition(getScaledScale() + (GameManager.designWidth / 2f), collision.getHeight() + GameManager.cameraOffset);
        scrollBone = skeleton.skeleton.findBone("abilities");
        // Saved so enter can reset the list to its unscrolled position.
        initialScrollY = scrollBone.getY();
        updatePositions();
        scrollBound = collision.getTop() + 160;

        abilityButtons = new ArrayList<>();
        ArrayList<AbilityInfo> ability = AbilityManager.getLevelledAbilities();
        // Button i binds to the bone "ability" + (i + 1). The skeleton therefore needs one such
        // bone per levelled ability, numbered from 1.
        for (int i = 0; i < ability.size(); i++) {
            AbilityInfo abilityInfo = (AbilityInfo) ability.get(i);
            abilityButtons.add(new AbilityButton(abilityInfo, skeleton.skeleton.findBone("ability" + (i + 1))));
        }
        nameBone = skeleton.skeleton.findBone("name");
        deathsBone = skeleton.skeleton.findBone("deaths");
        killsBone = skeleton.skeleton.findBone("kills");
        trophiesBone = skeleton.skeleton.findBone("trophies");
        abilitiesUnlockedBone = skeleton.skeleton.findBone("abilitiesUnlocked");
        abilitiesUnlockedTextBone = skeleton.skeleton.findBone("abilitiesUnlockedText");
        leftBone = skeleton.skeleton.findBone("left");
        rightBone = skeleton.skeleton.findBone("right");
        playerPlaneBone = skeleton.skeleton.findBone("playerPlane");
        titleBone = skeleton.skeleton.findBone("title");
        costBone = skeleton.skeleton.findBone("cost");
        playerPlaneNotificationBone = skeleton.skeleton.findBone("playerPlane_notification");
        xpBone = skeleton.skeleton.findBone("xp");

        infoSlot = skeleton.skeleton.findSlot("info");
        equippedAttachment = skeleton.skeleton.getAttachment("info", "equipped");
        equipAttachment = skeleton.skeleton.getAttachment("info", "equip");
        buyAttachment = skeleton.skeleton.getAttachment("info", "buy");

        // both arrows share the same bitmaps
        Bitmap arrow = new Bitmap("Images/GUI/abilitiesView/arrow");
        Bitmap arrowPressed = new Bitmap("Images/GUI/abilitiesView/arrow_pressed");
        // Both arrows use frame 0 for the normal bitmap and frame 1 for the pressed one. Input
        // handlers switch frameIndex between these two.
        leftArrow = GUIObject.createLabeledFrames(0, "left", (int) leftBone.getWorldX(), (int) leftBone.getWorldY(), new Bitmap[]{arrow, arrowPressed}, 1f, 4f);
        rightArrow = GUIObject.createLabeledFrames(1, "right", (int) rightBone.getWorldX(), (int) rightBone.getWorldY(), new Bitmap[]{arrow, arrowPressed}, 1f, 4f);

        loadSkins();

        planeSkeleton = new SpineSkeleton(this, BitmapCacher.notificationSkeleton);
        // One notification skeleton is shared. paintUI moves it onto each badge position in turn
        // instead of keeping one per button.
        planeSkeleton.setAnimation(PlatformService.hashStringKey("idle"), -1);

        background = new Bitmap("Images/GUI/TabbedView/bg.png");
        dotDeselected = new Bitmap("Images/GUI/TabbedView/packed/Ellipse_deselected.png");
        dotSelected = new Bitmap("Images/GUI/TabbedView/packed/Ellipse.png");

        // Offsets are relative to the centred skin. With 5 skins and the equipped skin at index 2,
        // the offsets become -2, -1, 0, 1, 2.
        currentSkinIndex = findSkinIndex(PlayerProfile.getEquippedSkinId());
        for (int i = 0; i < skins.count(); i++)
            ((PlayerSkin) skins.get(i)).setOffset(i - currentSkinIndex);
    }

    /**
     * Computed from the screen height and the current camera offset. In this view it is only drawn
     * as a debug line.
     */
    public static float getTopBound() {
        return (GameManager.screenHeight * 0.8f) - GameGDX.currentOffset + 50.0f;
    }

    /**
     * Dropping the singleton makes the next InfoPanel.show build a new panel.
     */
    public static void resetStatics() {
        InfoPanel.setInstance(null);
    }

    public static float getScrollBound() {
        return scrollBound;
    }

    /**
     * Same height as the red debug line that paintUI draws for the scroll bound.
     */
    public static float getScrollBoundOffset() {
        return scrollBound - 50.0f;
    }

    /**
     * Moves the glow attachment on or off depending on whether the selected skin is equipped. It
     * then re-anchors the skeleton at the horizontal centre plus the scaled offset, with the
     * collision height above the camera offset, and recomputes world transforms.
     */
    private void updatePositions() {
        if (selectedSkin != null) {
            if (selectedSkin.isSelected())
                collision.skeleton.setAttachment("glow", "glow");
            else
                collision.skeleton.setAttachment("glow", null);
        }
        skeleton.skeleton.setX(getScaledScale() + (GameManager.designWidth * 0.5f));
        skeleton.skeleton.setY(collision.getHeight() + GameManager.cameraOffset);
        skeleton.update();
        collision.update();
    }

    /**
     * Reports animation as long as any ability button has an upgrade available.
     */
    @Override
    public boolean isAnimating() {
        for (int i = 0; i < abilityButtons.size(); i++) {
            if (abilityButtons.get(i).isUpgradeAvailable())
                return true;
        }
        return false;
    }

    @Override
    public boolean isLoading() {
        // The view counts as loading for as long as a sub-screen is shown.
        return subScreen != null;
    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onBack() {
        if (subScreen != null) {
            subScreen.back();
        }
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    /**
     * Draw order sets layering: background, ability buttons with their badges, the main skeleton,
     * stats text, skins, arrows, page dots, and then the info panel on top. The collision overlay
     * comes after the panel.
     */
    @Override
    public void paintUI(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawBitmapRotated(polygonSpriteBatch, background, getScaledScale() + (GameManager.designWidth / 2f) - background.getWidth() / 2f, GameManager.cameraOffset, background.getWidth() / 2f, 0, 0, 1, 1);
        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).draw(polygonSpriteBatch);
            if (abilityButtons.get(i).abilityInfo.shouldShowUnlockNotification()) {
                planeSkeleton.skeleton.setPosition(abilityButtons.get(i).notificationBone.getWorldX(), abilityButtons.get(i).notificationBone.getWorldY());
                planeSkeleton.skeleton.updateWorldTransform();
                SpineSkeleton.drawAtOrigin(polygonSpriteBatch, planeSkeleton.skeleton);
            }
        }

        // After the badges, the shared notification skeleton is parked off screen.
        planeSkeleton.skeleton.setPosition(-999, -999);
        planeSkeleton.skeleton.updateWorldTransform();
        SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
        drawLeftText(polygonSpriteBatch, PlayerDataManager.getPlayerName(), nameBone, Game.numberFont, nameBone.getScaleX(), 255, 255, 255);
        drawCenteredText(polygonSpriteBatch, "" + PlayerDataManager.getTotalKills(), killsBone, Game.numberFont, killsBone.getScaleX(), 255, 255, 255);
        drawCenteredText(polygonSpriteBatch, "" + PlayerDataManager.getTotalDeaths(), deathsBone, Game.numberFont, deathsBone.getScaleX(), 255, 255, 255);
        drawCenteredText(polygonSpriteBatch, "" + PlayerDataManager.getGoldenTrophies(), trophiesBone, Game.numberFont, trophiesBone.getScaleX(), 255, 255, 255);
        // Shown as active over total, for example "3/8" when three of eight levelled abilities are
        // active.
        drawCenteredText(polygonSpriteBatch, AbilityManager.countActive() + "/" + AbilityManager.getLevelledAbilities().size(), abilitiesUnlockedBone, Game.textFont, abilitiesUnlockedBone.getScaleX() * 0.7f, 255, 224, 139);
        drawCenteredText(polygonSpriteBatch, "" + "Upgrades Unlocked : ".toUpperCase(), abilitiesUnlockedTextBone, Game.textFont, abilitiesUnlockedTextBone.getScaleX() * 0.7f, 255, 255, 255);
        // This relies on onFinish having already set selectedSkin from currentSkinIndex.
        PlayerSkin currentSkin = selectedSkin;
        currentSkin.draw(polygonSpriteBatch);

        ((PlayerSkin) skins.get(previousIndex(currentSkinIndex))).draw(polygonSpriteBatch);
        ((PlayerSkin) skins.get(nextIndex(currentSkinIndex))).draw(polygonSpriteBatch);

        ((PlayerSkin) skins.get(previousIndex(previousIndex(currentSkinIndex)))).draw(polygonSpriteBatch);
        ((PlayerSkin) skins.get(nextIndex(nextIndex(currentSkinIndex)))).draw(polygonSpriteBatch);

        leftArrow.drawFrameScaled(polygonSpriteBatch, -1, 1);
        rightArrow.render(polygonSpriteBatch);

        if (currentSkin.isAffordable()) {
            planeSkeleton.skeleton.setPosition(playerPlaneNotificationBone.getWorldX(), playerPlaneNotificationBone.getWorldY());
            planeSkeleton.skeleton.updateWorldTransform();
        }
        drawCenteredText(polygonSpriteBatch, currentSkin.getSkinName(), titleBone, Game.textFont, titleBone.getScaleX(), 255, 255, 0);
        drawCenteredText(polygonSpriteBatch, "" + PlayerDataManager.getCurrentLevel(), xpBone, Game.numberFont, xpBone.getScaleX() * 0.65f, 255, 255, 255);
        if (!currentSkin.isUnlocked())
            drawCenteredText(polygonSpriteBatch, "`" + currentSkin.getPrice(), costBone, Game.numberFont, costBone.getScaleX(), 255, 255, 255);

        int totalPacks = skins.size();

        // With an even count the row is shifted by half a step so it stays centred. With 4 skins,
        // i runs from -2 to 1 and each dot lands at -1.5, -0.5, 0.5 and 1.5 steps of (dot width +
        // 15). With 5 skins, i runs from -2 to 2 with no shift.
        float xOffset = totalPacks % 2 == 0 ? dotDeselected.getWidth() / 2f + 15 / 2f : 0;
        for (int i = -totalPacks / 2, p = 0; i <= totalPacks / 2 && p < totalPacks; i++, p++) {
            if (p == currentSkinIndex)
                Bitmap.drawBitmapAt(polygonSpriteBatch, dotSelected, GameManager.designWidth / 2.0f + (dotDeselected.getWidth() + 15) * i + xOffset - dotSelected.getWidth() / 2f + getScaledScale(), GameManager.screenHeight * 0.435f + GameManager.cameraOffset);
            else
                Bitmap.drawBitmapAt(polygonSpriteBatch, dotDeselected, GameManager.designWidth / 2.0f + (dotDeselected.getWidth() + 15) * i + xOffset - dotDeselected.getWidth() / 2f + getScaledScale(), GameManager.screenHeight * 0.435f + GameManager.cameraOffset);
        }

        // The panel is drawn after everything else, so its dimming rectangle covers the whole
        // view.
        if (infoPanel != null)
            infoPanel.drawPanel(polygonSpriteBatch);

        collision.paint(polygonSpriteBatch, Point.ZERO);
        if (Debug.debugMode) {
            Bitmap.drawLine(polygonSpriteBatch, 0, getScrollBound() - 50, GameManager.designWidth, getScrollBound() - 50, 5, 255, 0, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, 0, getTopBound(), GameManager.designWidth, getTopBound(), 5, 255, 0, 0, 255);
        }
    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // A shown sub-screen paints in the background pass.
        if (subScreen != null)
            subScreen.paint(polygonSpriteBatch);
    }

    @Override
    public void onUpdate() {

    }

    /**
     * This hook receives drag events. Tutorial targeting and a view not yet entered block them
     * first. An open sub-screen takes the drag, an open info panel freezes the list, and only the
     * tracked pointer scrolls.
     */
    @Override
    public void onKeyDown(int i, int x, int y) {
        if (TutorialManager.getInstance().hasTarget())
            return;
        if (!entered) return;
        if (subScreen != null) {
            subScreen.pointerDragged(i, x, y);
            return;
        }

        if (infoPanel != null)
            return;

        if (pressedTouchId == i) {
            handleDrag(x, y);
        }
    }

    @Override
    public void onKeyUp(int i, int x, int y) {
        // Set before any early return, so the matching release is still handled when a sub-screen
        // or the tutorial takes the press.
        touchHeld = true;
        if (subScreen != null) {
            subScreen.pointerPressed(i, x, y);
            return;
        }

        if (TutorialManager.getInstance().hasTarget())
            return;

        if (infoPanel != null)
            return;

        if (leftArrow.containsPoint(x, y))
            leftArrow.frameIndex = 1;

        if (rightArrow.containsPoint(x, y))
            rightArrow.frameIndex = 1;

        // Hit testing uses collision attachment names, and every comparison calls equals on the
        // returned name, so it must not be null. Presses on "boundingbox" or the arrow boxes never
        // start a scroll.
        if (collision.getAttachmentNameAt(x, y).equals("boundingbox"))
            return;
        else if (collision.getAttachmentNameAt(x, y).equals("rightBox")) {
            rightArrow.frameIndex = 1;
            return;
        } else if (collision.getAttachmentNameAt(x, y).equals("leftBox")) {
            leftArrow.frameIndex = 1;
            return;
        } else {
            // A press elsewhere starts tracking only if no other pointer is tracked already, and
            // it restarts the drag distance at zero.
            if (pressedTouchId == -999) {
                pressedTouchId = i;
                lastTouchY = y;
                dragDistance = 0;
            }
        }

        // The press animation starts once per press, and only when the skin is locked or owned but
        // not equipped. The purchase or equip happens when that animation completes.
        if (collision.getAttachmentNameAt(x, y).equals("buyBox")) {
            if (skeleton.animationIndex != pressedId && selectedSkin != null && (!selectedSkin.isUnlocked() || (selectedSkin.isUnlocked() && !selectedSkin.isSelected()))) {
                Game.playClickSound();
                skeleton.setAnimation(pressedId, 1);
            }
        }
    }

    /**
     * This hook receives the release. During the tutorial, only the target button can open the
     * panel, and any tap on an open panel goes to handleTouch. Once the tab view's first equip
     * slot holds an ability, the home tutorial starts and the panel hides.
     */
    @Override
    public void onPointerMove(int i, int x, int y) {
        if (!touchHeld)
            return;
        touchHeld = false;
        if (subScreen != null) {
            subScreen.pointerReleased(i, x, y);
            return;
        }
        if (TutorialManager.getInstance().hasTarget()) {
            if (selectedButtonIndex > -1) {
                if (tabView.tutorialHomePending)
                    return;
                if (infoPanel != null) {
                    infoPanel.handleTouch(x, y, this);
                    if (tabView.abilityButtons[0].abilityInfo != null) {
                        tabView.startHomeTutorial();
                        infoPanel.hide();
                    }
                    return;
                }

                AbilityButton abilityButton = abilityButtons.get(selectedButtonIndex);
                if (abilityButton.isTouching(x, y)) {
                    TutorialManager.getInstance().setBone(abilityButton.infoBone, TutorialManager.TUTORIAL_IDLE);
                    AbilityInfo info = abilityButtons.get(selectedButtonIndex).abilityInfo;
                    float y_pos = abilityButtons.get(selectedButtonIndex).anchorBone.getWorldY() - (abilityButtons.get(selectedButtonIndex).collision.getHeight() / 2f);
                    info.clearUnlockNotification();
                    infoPanel = InfoPanel.show(y_pos, abilityButtons.get(selectedButtonIndex));
                    infoPanel.updatePanelSlot(selectedButtonIndex);
                    return;
                }
            }
            return;
        }
        // A release after more than 10 pixels of drag is not treated as a tap. It returns before
        // scrollOffset is zeroed, so the remaining offset keeps decaying in clampScroll.
        if (pressedTouchId == i) {
            initialized = false;
            pressedTouchId = -999;
            if (dragDistance > 10)
                return;
        }

        // Going left wraps from index 0 to the last skin. The enter animation plays only if the
        // index actually changed. Every offset then shifts by +1, which also happens when the
        // index wraps.
        if (leftArrow.containsPoint(x, y) || (collision.getAttachmentNameAt(x, y).equals("leftBox"))) {
            Game.playArrowSound();
            int prevSkinIndex = currentSkinIndex;
            if (prevSkinIndex == 0)
                currentSkinIndex = skins.size() - 1;
            else
                currentSkinIndex = (int) Utility.clamp(0, skins.size() - 1, --currentSkinIndex);
            selectedSkin = skins.get(currentSkinIndex);
            if (prevSkinIndex != currentSkinIndex)
                selectedSkin.playEnterAnimation();
            shiftSkinPositions(1);
        }

        // The mirror of the left case: the last index wraps to 0, and offsets shift by -1.
        if (rightArrow.containsPoint(x, y) || (collision.getAttachmentNameAt(x, y).equals("rightBox"))) {
            Game.playArrowSound();
            int prevSkinIndex = currentSkinIndex;
            if (prevSkinIndex == skins.size() - 1)
                currentSkinIndex = 0;
            else
                currentSkinIndex = (int) Utility.clamp(0, skins.size() - 1, ++currentSkinIndex);

            selectedSkin = skins.get(currentSkinIndex);
            if (prevSkinIndex != currentSkinIndex)
                selectedSkin.playEnterAnimation();
            shiftSkinPositions(-1);
        }

        rightArrow.frameIndex = 0;
        leftArrow.frameIndex = 0;
        // A plain tap stops any remaining scroll motion.
        scrollOffset = 0;

        // handleTouch returns true only for a tap on "closeBox". Every other tap, including one on
        // the price or equip button after it acts, hides the panel. The return keeps the tap from
        // reaching the buttons underneath.
        if (infoPanel != null) {
            if (!infoPanel.handleTouch(x, y, this))
                infoPanel.hide();
            return;
        }

        if (collision.getAttachmentNameAt(x, y).equals("boundingbox"))
            return;
        else if (collision.getAttachmentNameAt(x, y).equals("rightBox")) {
            return;
        } else if (collision.getAttachmentNameAt(x, y).equals("leftBox")) {
            return;
        }

        if (collision.getAttachmentNameAt(x, y).equals("buyBox")) {
            return;
        }

        // Locked and unlocked buttons both open the panel. Only unlocked ones clear their unlock
        // badge, and the analytics flag records which case it was. The infoPanel null check keeps
        // a second matching button from reopening it within the same loop.
        for (int k = 0; k < abilityButtons.size(); k++) {
            if (abilityButtons.get(k).isTouching(x, y) && infoPanel == null) {
                AbilityInfo info = abilityButtons.get(k).abilityInfo;
                float y_pos = abilityButtons.get(k).anchorBone.getWorldY() - (abilityButtons.get(k).collision.getHeight() / 2f);
                if (abilityButtons.get(k).isUnlocked()) {
                    info.clearUnlockNotification();
                    infoPanel = InfoPanel.show(y_pos, abilityButtons.get(k));
                    infoPanel.updatePanelSlot(k);
                    sendUpgradeAnalytics(abilityButtons.get(k).abilityInfo.abilityKey, false);
                } else {
                    infoPanel = InfoPanel.show(y_pos, abilityButtons.get(k));
                    infoPanel.updatePanelSlot(k);
                    sendUpgradeAnalytics(abilityButtons.get(k).abilityInfo.abilityKey, true);
                }
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Deactivates the outgoing sub-screen before activating the incoming one. Passing null just
     * closes the current one.
     */
    @Override
    public void onScreenChanged(Screen screen) {
        this.screen = subScreen;
        if (subScreen != null) {
            subScreen.deactivate();
        }
        subScreen = screen;
        if (screen != null) {
            screen.activate();
        }
    }

    /**
     * The order here matters. Positions are updated first so bone world coordinates are current.
     * The arrows follow their bones, the scroll is applied, and then buttons and skins update.
     */
    @Override
    public void onFinish() {
        updatePositions();
        leftArrow.setPosition(leftBone.getWorldX(), leftBone.getWorldY());
        rightArrow.setPosition(rightBone.getWorldX(), rightBone.getWorldY());

        clampScroll();

        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).updateLayout();
            abilityButtons.get(i).update();
        }
        for (int i = 0; i < skins.count(); i++) {
            skins.get(i).animate();
        }

        // selectedSkin is refreshed from currentSkinIndex on every frame, so the arrow handlers
        // only need to change the index.
        selectedSkin = skins.get(currentSkinIndex);
        selectedSkin.updateVisuals();

        ((PlayerSkin) skins.get(previousIndex(currentSkinIndex))).updateVisuals();
        ((PlayerSkin) skins.get(nextIndex(currentSkinIndex))).updateVisuals();

        ((PlayerSkin) skins.get(previousIndex(previousIndex(currentSkinIndex)))).updateVisuals();
        ((PlayerSkin) skins.get(nextIndex(nextIndex(currentSkinIndex)))).updateVisuals();

        // The info slot shows "equipped" for the equipped skin, "equip" for an owned skin and
        // "buy" for a locked one.
        if (selectedSkin.isUnlocked()) {
            if (selectedSkin.isSelected())
                infoSlot.setAttachment(equippedAttachment);
            else
                infoSlot.setAttachment(equipAttachment);
        } else
            infoSlot.setAttachment(buyAttachment);

        planeSkeleton.update();

        // The panel reference is dropped only after its exit animation reports finished, so it can
        // animate out first.
        if (infoPanel != null) {
            if (InfoPanel.isExitFinished(infoPanel))
                infoPanel = null;
            else
                infoPanel.refresh();
        }

        if (subScreen != null)
            subScreen.update();

    }

    @Override
    public void onEventFired(int i, String s) {

    }

    @Override
    public void onCommandArgs(int i, int i1, String[] strings) {

    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    /**
     * Acts on the selected skin when a main-skeleton animation completes, then returns to idle. An
     * owned skin is equipped. A locked skin is unlocked if the balance for currency 1 covers its
     * price, and otherwise buyItem is called with its id.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        PlayerSkin selectedSkin = this.selectedSkin;
        if (selectedSkin.isUnlocked()) {
            if (!selectedSkin.isSelected())
                PlayerProfile.equipSkin(selectedSkin.getSkinId());
        } else {
            if (PlayerWallet.getBalance(1) >= selectedSkin.getPrice()) {
                PlayerWallet.spend(selectedSkin.getPrice(), 1);
                SoundManager.playSound(222, 1, false);
                selectedSkin.unlock();
            } else {
                buyItem(this.selectedSkin.getSkinId());
            }
        }
        skeleton.setAnimation(idleId, -1);

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    /**
     * A completed external purchase is matched against the selected skin's name. The skin is then
     * equipped and unlocked, unlike the currency path above, which only unlocks.
     */
    @Override
    public void onPendingItem(String itemId) {
        if (itemId.equals(selectedSkin.getSkinName())) {
            Game.onPurchaseComplete();
            PlayerProfile.equipSkin(selectedSkin.getSkinId());
            SoundManager.playSound(222, 1, false);
            selectedSkin.unlock();
        }
    }

    /**
     * Each JSON entry needs "name", "cost" and "skinID". The cost is read as a string and parsed,
     * so a non-numeric value throws NumberFormatException. The image path is built from the skin
     * id.
     */
    public final void loadSkins() {
        JsonValue json = GameConfigManager.playerSkinsJson;

        skins = new ArrayList<>();
        for (int i = 0; i < json.size; i++) {
            JsonValue itemJson = json.get(i);
            String name = itemJson.getString("name");
            int cost = Integer.parseInt(itemJson.getString("cost"));
            String id = itemJson.getString("skinID");
            String bmp = "Images/GUI/abilitiesView/playerSkins/" + id;
            PlayerSkin skin = new PlayerSkin(this, id, name, cost, bmp, playerPlaneBone);
            skins.add(skin);
        }
    }

    /**
     * Draws text centered on the bone position
     */
    private void drawCenteredText(PolygonSpriteBatch polygonSpriteBatch, String string, Bone bone, GameFont gameFont, float scale, int r, int g, int b) {
        // The text is shifted left by half its scaled width and down by half the scaled line
        // height. A 100 px string at scale 0.5 starts 25 px left of the bone.
        gameFont.drawString(string, polygonSpriteBatch, bone.getWorldX() - ((gameFont.getStringWidth(string) / 2f) * scale), bone.getWorldY() - ((gameFont.getLineHeight() / 2f) * scale), r, g, b, 255, scale);
    }

    @Override
    public void deallocate() {
        // Clears the singleton and releases the pack screen. The null check lets a second call
        // pass safely.
        InfoPanel.setInstance(null);
        if (packScreen != null)
            packScreen.deallocate();
        packScreen = null;
    }

    /**
     * Draws text vertically centered
     * with bone position as left point
     */
    public final void drawLeftText(PolygonSpriteBatch polygonSpriteBatch, String string, Bone bone, GameFont gameFont, float scale, int r, int g, int b) {
        gameFont.drawString(string, polygonSpriteBatch, bone.getWorldX(), bone.getWorldY() - ((gameFont.getLineHeight() / 2f) * scale), r, g, b, 255, scale);
    }

    /**
     * The event reports the unlocked level id plus one, while the debug line shows the raw id.
     * Exceptions are caught and printed so analytics cannot interrupt enter.
     */
    public final void sendProfileAnalytics() {
        try {
            DictionaryKeyValue properties = new DictionaryKeyValue();
            properties.put("unlockedLevel", LevelInfo.getUnlockedLevelId() + 1);
            properties.put("unlockedUpgrades", AbilityManager.countActive());
            properties.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logCustomEvent("profileClicked", properties, false);
            String message = "profileClicked" + "|" + LevelInfo.getUnlockedLevelId() + "|" + AbilityManager.countActive() + "|" + PlayerWallet.getBalance(1) + "|";
            DebugScreenDisplay.addDebugText(message, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendUpgradeAnalytics(String abilityKey, boolean isLocked) {
        try {
            DictionaryKeyValue properties = new DictionaryKeyValue();
            properties.put("upgradeName", abilityKey);
            properties.put("isLocked", isLocked);
            AnalyticsManager.logCustomEvent("upgradeClicked", properties, false);
            String message = "upgradeClicked" + "|" + abilityKey;
            DebugScreenDisplay.addDebugText(message, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lower limit for the last ability bone in clampScroll, derived from the scaled screen width
     * and the camera offset.
     */
    public final float getLowerBound() {
        return (GameManager.getScaledWidth() * 0.8f) + GameManager.cameraOffset;
    }

    /**
     * Linear search that returns the first match. An unknown or null id falls back to baseIndex,
     * which is 0.
     */
    public final int findSkinIndex(String identifier) {
        for (int i = 0; i < skins.count(); i++) {
            if (skins.get(i).getSkinId().equals(identifier))
                return i;
        }
        return baseIndex;
    }

    /**
     * Wraps around the list. With 4 skins, nextIndex(3) is 0 and previousIndex(0) is 3.
     */
    public final int nextIndex(int currentIndex) {
        return currentIndex == skins.count() - 1 ? 0 : currentIndex + 1;
    }

    public final int previousIndex(int currentIndex) {
        return currentIndex == 0 ? skins.count() - 1 : currentIndex - 1;
    }

    /**
     * Only the second argument is used. The offset is blended halfway toward the finger's movement
     * since the last event, and dragDistance accumulates its absolute size so a release can tell a
     * drag from a tap.
     */
    public void handleDrag(int id, int y) {
        //applying interpolation for smooth scroll
        scrollOffset = Utility.interpolate(scrollOffset, y - lastTouchY, 0.5f);
        lastTouchY = y;
        //skipping drag accounting for large positive steps
        if (scrollOffset > 100)
            return;
        //calculating length of drag to check whether under initialization limit or not
        dragDistance += (int) Math.abs(scrollOffset);
        initialized = true;
    }

    /**
     * Assumes at least one ability button exists. When the offset would push the last bone below
     * the lower bound, or the first bone above the scroll bound, the offset is reduced by the
     * overshoot. For example, with the last bone at 760, an offset of -30 and a bound of 750, the
     * offset becomes -10.
     */
    public final void clampScroll() {
        Bone lastBone = abilityButtons.get(abilityButtons.size() - 1).anchorBone;
        Bone firstBone = abilityButtons.get(0).anchorBone;

        //clamping scroll at both ends depending on scroll direction
        if (scrollOffset < 0 && (lastBone.getWorldY() + scrollOffset) < getLowerBound())
            scrollOffset += Math.abs((lastBone.getWorldY() + scrollOffset) - getLowerBound());
        else if (scrollOffset > 0 && (firstBone.getWorldY() + scrollOffset) > getScrollBound())
            scrollOffset -= Math.abs((firstBone.getWorldY() + scrollOffset) - getScrollBound());

        scrollBone.setY(scrollBone.getY() - scrollOffset);
        //keep lerping to zero from scrollStep during releasing touch
        scrollOffset = Utility.interpolate(scrollOffset, 0, scrollDamping);
    }

    /**
     * Shifts every skin's carousel offset by the same amount, keeping their spacing.
     */
    public final void shiftSkinPositions(int value) {
        for (int i = 0; i < skins.count(); i++)
            skins.get(i).offset += value;
    }

    /**
     * Each entry resets the scroll. If the player name is confirmed, the purchase tutorial has not
     * been shown and at least one ability is active, the tutorial targets the first unlocked
     * button and activates the overlay. entered gates the drag handler.
     */
    @Override
    public void enter() {
        super.enter();
        scrollBone.setY(initialScrollY);
        skeleton.update();
        scrollOffset = 0;
        scrollBound = collision.getTop() + 140;
        if (PlayerDataManager.isPlayerNameConfirmed() && !TutorialManager.getInstance().isPurchaseTutShown()) {
            if (AbilityManager.countActive() > 0) {
                selectedButtonIndex = -1;
                for (int i = 0; i < abilityButtons.size(); i++)
                    if (abilityButtons.get(i).isUnlocked()) {
                        selectedButtonIndex = i;
                        break;
                    }
                if (selectedButtonIndex > -1) {
                    TutorialManager.getInstance().setBone(abilityButtons.get(selectedButtonIndex).anchorBone, TutorialManager.TUTORIAL_IDLE);
                    TabbedViewBase.setOverlayActive();
                }
            }
        }
        entered = true;
        sendProfileAnalytics();
    }

    /**
     * Only the view's reference to the panel is dropped. The singleton itself stays for reuse.
     */
    @Override
    public void exit() {
        super.exit();
        scrollOffset = 0;
        if (infoPanel != null) {
            infoPanel = null;
        }
        entered = false;
        for (int i = 0; i < skins.size(); i++)
            skins.get(i).resetImpression();
    }

    @Override
    public void onTap(int x, int y) {
    }

    /**
     * Shared popup for one ability button. It plays an enter animation, loops idle, and after hide
     * plays an exit animation that sets exitFinished, which the owning view polls to drop it. It
     * offers the price or EQUIP button and handles store purchases of abilities.
     */
    public static class InfoPanel implements AnimationEventListener, PendingItemListener {
        public final int enterAnim = PlatformService.hashStringKey("infoEnter");
        public final int exitAnim = PlatformService.hashStringKey("infoExit");
        public final int idleAnim = PlatformService.hashStringKey("infoIdle");
        public final GUIObject closeButton;
        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public Bone infoBone;
        public Slot panelSlot;
        public Attachment leftPanelAttachment;
        public Attachment rightPanelAttachment;
        public Attachment middlePanelAttachment;
        public Bone xpBone;
        public boolean exitFinished;
        public TextBox descriptionBox;
        public boolean isUnlocked;
        public AbilityButton selectedButton;
        public TabbedViewBase tabView;
        public static InfoPanel instance;
        public String upgradeId;

        public static InfoPanel setInstance(InfoPanel i) {
            instance = i;
            return i;
        }

        public static boolean isExitFinished(InfoPanel infoPanel) {
            return infoPanel.exitFinished;
        }

        public static void create(TabbedViewBase view) {
            instance = new InfoPanel();
            instance.tabView = view;
        }

        /**
         * Reuses the singleton, restarts its enter animation and binds the button. The description
         * is the ability's own text when unlocked, and fixed text otherwise. The panel is centred
         * horizontally at the given y.
         */
        public static InfoPanel show(float y, AbilityButton selectedButton) {
            if (instance == null)
                instance = new InfoPanel();

            instance.reset();
            instance.setButton(selectedButton);
            instance.isUnlocked = instance.selectedButton.abilityInfo.isUnlocked();
            instance.upgradeId = instance.selectedButton.abilityInfo.name;
            if (instance.isUnlocked)
                instance.descriptionBox = new TextBox(Game.textFont, 450, instance.selectedButton.abilityInfo.description, 1, 1, 0.8f, 8);
            else
                instance.descriptionBox = new TextBox(Game.textFont, 450, "Unlocks at ", 1, 1, 0.8f, 8);
            instance.skeleton.skeleton.setPosition(GameManager.designWidth / 2f, y);
            return instance;
        }

        /**
         * loadAbilitiesView runs first so the cached skeleton data and price bitmaps exist.
         * closeButton uses the price bitmaps and is drawn as the price or EQUIP button.
         */
        public InfoPanel() {
            BitmapCacher.loadAbilitiesView();
            skeleton = new SpineSkeleton(this, BitmapCacher.infoPanelSkeleton);
            collision = new CollisionSpine(skeleton.skeleton);
            infoBone = skeleton.skeleton.findBone("info");
            panelSlot = skeleton.skeleton.findSlot("panel");
            leftPanelAttachment = skeleton.skeleton.getAttachment("panel", "leftPanel");
            rightPanelAttachment = skeleton.skeleton.getAttachment("panel", "rightPanel");
            middlePanelAttachment = skeleton.skeleton.getAttachment("panel", "middlePanel");
            xpBone = skeleton.skeleton.findBone("xp");

            closeButton = GUIObject.createFromFrames(0, 0, 0, new Bitmap[]{BitmapCacher.priceButtonBitmap, BitmapCacher.priceButtonPressedBitmap});
        }

        private void reset() {
            exitFinished = false;
            skeleton.setAnimationLooped(enterAnim, false);
        }

        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {

        }

        /**
         * The enter animation hands over to a looping idle, and the end of the exit animation
         * marks the panel finished.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int i) {
            if (i == enterAnim)
                skeleton.setAnimationLooped(idleAnim, true);
            else if (i == exitAnim) {
                exitFinished = true;
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int i1) {

        }

        /**
         * Completes an ability bought through the store: it tracks the currency sink with its last
         * argument true, purchases the ability and equips it.
         */
        @Override
        public void onPendingItem(String itemId) {
            if (selectedButton != null && itemId.equals(selectedButton.abilityInfo.abilityKey)) {

                AbilityInfo info = selectedButton.abilityInfo;
                ScoreManager.trackCurrencySinkAsync("PlayerProfile", info.abilityKey, info.getCost(), "" + LevelInfo.getUnlockedLevelId(), true);
                SoundManager.playSound(222, 1, false);
                selectedButton.abilityInfo.purchase();
                sendPurchaseAnalytics(selectedButton.abilityInfo.abilityKey);
                tabView.equipAbility(selectedButton.abilityInfo);
            }
        }

        /**
         * The button hit test uses the position set by the last drawPanel. An owned ability is
         * equipped if not already selected. During the tutorial, the ability is purchased and
         * equipped without spending. Otherwise it is paid for from currency 1 when affordable, or
         * buyItem opens the store.
         */
        public boolean handleTouch(float x, float y, ViewAbilities viewAbilities) {
            if (collision.getAttachmentNameAt(x, y).equals("closeBox"))
                return true;
            if (closeButton.containsPoint((int) x, (int) y)) {
                Game.playClickSound();
                if (selectedButton.abilityInfo.isPurchased()) {
                    if (!selectedButton.abilityInfo.isSelected())
                        tabView.equipAbility(selectedButton.abilityInfo);
                    return false;
                }

                if (TutorialManager.getInstance().hasTarget()) {
                    selectedButton.abilityInfo.purchase();
                    tabView.equipAbility(selectedButton.abilityInfo);
                    return false;
                }

                if (PlayerWallet.getBalance(1) >= selectedButton.abilityInfo.getCost()) {
                    AbilityInfo info = selectedButton.abilityInfo;
                    ScoreManager.trackCurrencySinkAsync("PlayerProfile", info.abilityKey, info.getCost(), "" + LevelInfo.getUnlockedLevelId(), false);
                    PlayerWallet.spend(selectedButton.abilityInfo.getCost(), 1);
                    SoundManager.playSound(222, 1, false);
                    selectedButton.abilityInfo.purchase();
                    sendPurchaseAnalytics(selectedButton.abilityInfo.abilityKey);
                    tabView.equipAbility(selectedButton.abilityInfo);
                } else
                    viewAbilities.buyItem(selectedButton.abilityInfo.abilityKey);
            }
            return false;
        }

        public void hide() {
            skeleton.setAnimationLooped(exitAnim, false);
        }

        public final void sendPurchaseAnalytics(String abilityKey) {
            try {
                DictionaryKeyValue properties = new DictionaryKeyValue();
                properties.put("upgradeName", abilityKey);
                AnalyticsManager.logCustomEvent("upgradePurchased", properties, false);
                String message = "upgradePurchased" + "|" + abilityKey;
                DebugScreenDisplay.addDebugText(message, 8000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void drawPanel(PolygonSpriteBatch polygonSpriteBatch) {
            // The dimming rectangle spans 1.4 times the screen, starting 20% before each edge.
            // With a design width of 1000, it covers -200 to 1200, so no edge shows through.
            Bitmap.drawRect(polygonSpriteBatch, -GameManager.designWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.designWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
            // The button and price or EQUIP label appear only for unlocked abilities. A purchased
            // and selected ability shows neither.
            if (isUnlocked) {
                selectedButton.draw(polygonSpriteBatch);
                if (!selectedButton.abilityInfo.isPurchased()) {
                    closeButton.setPosition(selectedButton.infoBone.getWorldX(), selectedButton.infoBone.getWorldY());
                    closeButton.render(polygonSpriteBatch);
                    GameFont font = Game.numberFont;
                    font.drawStringCentered(polygonSpriteBatch, "`" + selectedButton.abilityInfo.getCost(), closeButton.getCenterX(), closeButton.getCenterY(), 0.73f);
                } else if (!selectedButton.abilityInfo.isSelected()) {

                    closeButton.setPosition(selectedButton.infoBone.getWorldX(), selectedButton.infoBone.getWorldY());
                    closeButton.render(polygonSpriteBatch);
                    GameFont font = Game.numberFont;
                    font.drawStringCentered(polygonSpriteBatch, "EQUIP", closeButton.getCenterX(), closeButton.getCenterY(), 0.73f);
                }

            }

            SpineSkeleton.drawAtOrigin(polygonSpriteBatch, skeleton.skeleton);
            // Locked abilities show their level on the xp bone instead.
            if (!isUnlocked)
                Game.textFont.drawStringCentered(polygonSpriteBatch, "" + selectedButton.abilityInfo.getLevel(), xpBone.getWorldX(), xpBone.getWorldY(), xpBone.getScaleX() * 0.8f);
            // The text box is relaid at the info bone's current scale before each draw, so it
            // follows the panel's animated scale.
            descriptionBox.relayout(infoBone.getScaleX());
            descriptionBox.renderLines(polygonSpriteBatch, infoBone.getWorldX(), infoBone.getWorldY(), 1f, 255, 255, 255, 255);
        }

        public void updatePanelSlot(int index) {
            // Picks the panel shape by column in rows of three. Index 5 gives 5 % 3 = 2 and |5 -
            // 4| % 3 = 1, so it gets the right panel.
            if (index % 3 == 0)
                panelSlot.setAttachment(leftPanelAttachment);
            else if (Math.abs(index - 4) % 3 == 0)
                //when index is 1, 4 or 7
                panelSlot.setAttachment(middlePanelAttachment);
            else
                panelSlot.setAttachment(rightPanelAttachment);
        }

        public final void setButton(AbilityButton button) {
            selectedButton = button;
        }

        /**
         * The xp attachment shows only for locked abilities, which pairs with the level drawn on
         * xpBone in drawPanel.
         */
        public void refresh() {
            skeleton.update();
            collision.update();
            if (isUnlocked)
                skeleton.skeleton.setAttachment("xp", null);
            else
                skeleton.skeleton.setAttachment("xp", "xp");
        }
    }

}
