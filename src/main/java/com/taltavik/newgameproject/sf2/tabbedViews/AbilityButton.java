/*
 * A slot in the abilities view that shows one ability through its own copy of the cached selector
 * skeleton, hit-tests touches through a bounding-box attachment and logs an analytics impression
 * when its anchor bone scrolls into view. A button starts blank or bound to an AbilityInfo, and
 * setAbility and clearAbility swap its looping animation later. updateLayout refreshes the panel
 * attachments, moves and scales the skeleton to the anchor bone and updates skeleton and
 * collision, and draw and isTouching use that pose; update handles impressions separately.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class AbilityButton implements AnimationEventListener {

    public SpineSkeleton skeleton;
    public Bone anchorBone;

    /**
     * When true, draw leaves out the label and both panel refresh methods leave the attachments
     * untouched.
     */
    public boolean locked;
    /**
     * Set once an impression has been logged for the current stretch of visibility, and cleared
     * whenever the anchor leaves the horizontal range or the vertical bounds, so coming back logs
     * again.
     */
    public boolean upgradeShown;


    public int blankAnimation = PlatformService.hashStringKey("blank");
    public int unlockedAnimation;
    public int lockedAnimation;


    public Bone notificationBone;
    public Bone infoBone;
    public TextBox label;
    public CollisionSpine collision;
    public AbilityInfo abilityInfo;
    public GameView gameView;


    /**
     * Empty button: it is locked and loops the blank animation, with no ability, label or info
     * bone until setAbility; its gameView shifts x in updateLayout.
     */
    public AbilityButton(GameView gameView, Bone anchorBone) {
        BitmapCacher.loadAbilitiesView();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.abilitiesSelectorSkeleton);
        this.collision = new CollisionSpine(this.skeleton.skeleton);
        this.skeleton.setAnimationLooped(blankAnimation, true);
        this.locked = true;
        this.anchorBone = anchorBone;
        this.gameView = gameView;
    }

    public void update() {
        // Impressions are tracked only while the anchor's x lies in [0, GameManager.designWidth]
        // and its y is within the scroll bounds, once per visibility spell.
        if (anchorBone.getWorldX() >= 0 && anchorBone.getWorldX() <= GameManager.designWidth){
            if (isOnScreen()) {
                if (!upgradeShown) {
                    upgradeShown = true;
                    // This call needs a bound abilityInfo, since it reads the ability key.
                    trackImpression(abilityInfo.abilityKey);
                }
            } else {
                upgradeShown = false;
            }
        } else {
            upgradeShown = false;
        }

    }

    /**
     * True only when the attachment reported at (x, y) is named "boundingbox", so the pose set by
     * the last updateLayout decides the answer.
     */
    public boolean isTouching(float x, float y) {
        return collision.getAttachmentNameAt(x, y).equals("boundingbox");
    }


    public void clearAbility() {
        if (abilityInfo != null)
            abilityInfo.deselect();
        abilityInfo = null;
        skeleton.setAnimationLooped(blankAnimation, true);
    }

    /**
     * The isLocked field is the inverse of abilityInfo.isUnlocked(); any exception is printed and
     * swallowed, so analytics cannot break out of update.
     */
    public final void trackImpression(String id) {
        try {
            DictionaryKeyValue payload = new DictionaryKeyValue();
            payload.put("isLocked", !isUnlocked());
            payload.put("upgradeName",id);

            AnalyticsManager.logCustomEvent("upgradeImpression", payload,false);
            DebugScreenDisplay.addDebugText("upgradeImpression" + "|" + id + "|"+ "Locked?" + !isUnlocked(), 8000);
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Inclusive test: a y equal to getScrollBoundOffset() or to getTopBound() still counts as on
     * screen.
     */
    public final boolean isOnScreen() {
        return anchorBone.getWorldY() >= ViewAbilities.getScrollBoundOffset()
                && anchorBone.getWorldY() <= ViewAbilities.getTopBound();
    }

    public boolean isUpgradeAvailable() {
        return this.abilityInfo.shouldShowUnlockNotification();
    }

    public boolean isUnlocked() {
        return abilityInfo.isUnlocked();
    }

    /**
     * The skeleton is drawn where updateLayout put it, and the label goes at the info bone only on
     * unlocked buttons that have one.
     */
    public void draw(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.drawAtOrigin(spriteBatch, skeleton.skeleton);

        if (!locked && label != null) {
            label.renderLines(spriteBatch, infoBone.getWorldX(), infoBone.getWorldY(), 1f, 255, 255, 255, 255);
        }
        if (Debug.debugMode)
            Bitmap.drawDot(spriteBatch, anchorBone.getWorldX(), anchorBone.getWorldY());
    }


    public void setAbility(AbilityInfo abilityInfo) {
        this.abilityInfo = abilityInfo;
        this.skeleton.setAnimationLooped(PlatformService.hashStringKey(abilityInfo.abilityKey + "_active"), true);

    }

    /**
     * Runs before refreshSelectedState in updateLayout: a purchased ability hides activePanel and
     * shows "one", and an unpurchased one hides "one".
     */
    public void refreshActivePanel() {
        if (!locked)
            if (abilityInfo.isPurchased()) {
                this.skeleton.skeleton.setAttachment("activePanel",null);
                this.skeleton.skeleton.setAttachment("one","one");


            } else {
                this.skeleton.skeleton.setAttachment("one",null);
            }
    }

    /**
     * Because it runs second, selection wins: a purchased, selected ability ends with "one" hidden
     * and activePanel set to "selectedPanel", while a purchased, unselected one keeps "one" and no
     * panel.
     */
    public void refreshSelectedState() {
        if (!locked) {
            if (abilityInfo.isSelected()) {
                this.skeleton.skeleton.setAttachment("one",null);
                this.skeleton.skeleton.setAttachment("activePanel","selectedPanel");
            } else {
                this.skeleton.skeleton.setAttachment("activePanel",null);
            }
        }
    }

    public void updateLayout() {
        refreshActivePanel();
        refreshSelectedState();

        if (gameView == null) {
            skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
        } else {
            // With a gameView, x is shifted by getScaledScale(); without one the skeleton sits
            // exactly on the anchor.
            skeleton.skeleton.setPosition(gameView.getScaledScale() + anchorBone.getWorldX(), anchorBone.getWorldY());
        }

        skeleton.skeleton.getRootBone().setScale(anchorBone.getScaleX(), anchorBone.getScaleY());
        if (label != null)
            label.relayout(infoBone.getScaleX());
        // The skeleton is updated before the collision built from it, so hit tests see the new
        // position and scale.
        skeleton.update();
        collision.update();

    }

    /**
     * Idle variant: both animation fields hash abilityKey + "_unlocked2", so the same loop plays
     * whatever the unlock state, and the local locked only picks between them. The locked field
     * comes from idle instead, so idle buttons draw no label and skip panel refreshes.
     */
    public AbilityButton(AbilityInfo abilityInfo, Bone anchorBone, boolean idle) {
        this.abilityInfo = abilityInfo;
        this.anchorBone = anchorBone;
        BitmapCacher.loadAbilitiesView();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.abilitiesSelectorSkeleton);
        this.collision = new CollisionSpine(this.skeleton.skeleton);

        boolean locked = !abilityInfo.isUnlocked();


        if (idle) {
            lockedAnimation = PlatformService.hashStringKey(abilityInfo.abilityKey + "_unlocked2");
            unlockedAnimation = PlatformService.hashStringKey(abilityInfo.abilityKey + "_unlocked2");
        } else {
            lockedAnimation = PlatformService.hashStringKey(abilityInfo.abilityKey + "_locked");
            unlockedAnimation = PlatformService.hashStringKey(abilityInfo.abilityKey + "_unlocked");
        }


        if (locked) {
            this.skeleton.setAnimationLooped(lockedAnimation, true);
        } else {
            this.skeleton.setAnimationLooped(unlockedAnimation, true);
        }

        this.notificationBone = this.skeleton.skeleton.findBone("ability_notification");
        this.infoBone = this.skeleton.skeleton.findBone("abiltyInfo");

        this.label = new TextBox(Game.font, 160, "" + abilityInfo.name, 1, 1, 0.52f, 0);


        this.locked = idle;

    }

    /**
     * Plays abilityKey + "_locked" or "_unlocked" by the current unlock state. The locked field
     * keeps its default of false and gameView stays null, so the label is drawn, the name is
     * upper-cased and updateLayout places the skeleton right on the anchor.
     */
    public AbilityButton(AbilityInfo abilityInfo, Bone anchorBone) {
        this.abilityInfo = abilityInfo;
        this.anchorBone = anchorBone;

        BitmapCacher.loadAbilitiesView();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.abilitiesSelectorSkeleton);
        this.collision = new CollisionSpine(this.skeleton.skeleton);


        boolean locked = !abilityInfo.isUnlocked();


        this.lockedAnimation = PlatformService.hashStringKey(abilityInfo.abilityKey + "_locked");
        this.unlockedAnimation = PlatformService.hashStringKey(abilityInfo.abilityKey + "_unlocked");

        if (locked) {
            this.skeleton.setAnimationLooped(lockedAnimation, true);
        } else {
            this.skeleton.setAnimationLooped(unlockedAnimation, true);
        }

        this.notificationBone = this.skeleton.skeleton.findBone("ability_notification");
        this.infoBone = this.skeleton.skeleton.findBone("abiltyInfo");

        this.label = new TextBox(Game.font, 160, "" + abilityInfo.name.toUpperCase(), 1, 1, 0.52f, 0);


    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loops) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }
}
