/*
 * Drives the ability-chest overlay as a Spine skeleton whose animation callbacks, not direct
 * calls, move it from closed to open, to offers shown, to one offer picked, to the choice
 * confirmed. openChest starts the open animation. Numeric animation events fill offer1 to offer3.
 * Touches passed to handleTouch start click animations. When those finish,
 * animationStateCompleteOfSkeleton either stores the selection or, for the next button, activates
 * it through AbilityManager and hands control to the owning ScreenLevelClear or ScreenGameOver.
 * update and paint read the same offer and selection fields that the callbacks write.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class AbilityChest implements AnimationEventListener {
    //animations
    public static final int closeIdleAnim = PlatformService.hashStringKey("closeIdle");
    /**
     * Each name is hashed to the int key that skeleton.animationIndex and the completion callback
     * report, so animations are compared as ints. The click names keep the skeleton's own
     * spelling.
     */
    public static final int openAnim = PlatformService.hashStringKey("open");
    public static final int openIdleAnim = PlatformService.hashStringKey("openIdle");
    public static final int selected1Anim = PlatformService.hashStringKey("selected1");
    public static final int selected2Anim = PlatformService.hashStringKey("selected2");
    public static final int selected3Anim = PlatformService.hashStringKey("selected3");
    public static final int ability1ClickAnim = PlatformService.hashStringKey("abilty1_click");
    public static final int ability2ClickAnim = PlatformService.hashStringKey("abilty2_click");
    public static final int ability3ClickAnim = PlatformService.hashStringKey("abilty3_click");
    public static final int backClickAnim = PlatformService.hashStringKey("backClick");
    public static final int nextClickAnim = PlatformService.hashStringKey("nextClick");

    /**
     * These are the three offers shown in the chest boxes. They are null until the first offer
     * event, hold placeholders from AbilityManager.takeInfo until the second, and then hold the
     * drawn offers. paint and update use offer1 being null to skip all offer work.
     */
    public AbilityInfo offer1;
    public AbilityInfo offer2;
    public AbilityInfo offer3;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone ability1InfoBone;
    public Bone ability2InfoBone;
    public Bone ability3InfoBone;
    public Bone descriptionBone;
    public TextBox ability1Text;
    public TextBox ability2Text;
    public TextBox ability3Text;
    public TextBox selectedText;
    /**
     * Started when the open animation completes. When update sees it tick, it ends the confetti
     * fade-out and stops itself.
     */
    public Timer confettiTimer = new Timer(5);
    /**
     * Set once, when the real offers are drawn. It gates the ability-box touches and the name
     * labels, and stops a repeated event from drawing offers again.
     */
    public boolean offersRevealed;
    /**
     * Alpha of the black backdrop drawn in paint: 0 until an animation event sets it to 255.
     */
    public int fadeAlpha = 0;
    public Screen screen;
    /**
     * Offer picked by the last completed ability-box click. It is activated when the next-button
     * animation completes.
     */
    public AbilityInfo selectedAbility;
    /**
     * update swaps this slot between the two attachments below, or clears it, depending on the
     * owning screen and the selection state.
     */
    public Slot nextLevelSlot;
    public Attachment nextLevelAttachment;
    public Attachment restartAttachment;
    public SpriteVFX leftVfx;
    public SpriteVFX rightVfx;
    /**
     * Set by openChest. Once it is true, handleTouch returns true for every touch.
     */
    public boolean isOpen;
    /**
     * True from opening until the chosen ability is confirmed, so the owning screen waits for the
     * choice.
     */
    public boolean isBusy;

    /**
     * Loads the chest skeleton, loops the closed idle animation and centres it on the design width
     * and screen height. It caches the bones, slot and attachments that update and paint use every
     * frame.
     */
    public AbilityChest(final Screen screen) {
        this.screen = screen;
        SkeletonResources resources = new SkeletonResources("Images/GUI/LevelClearScreen/abilities", 0.4f);
        skeleton = new SpineSkeleton(this, resources);

        skeleton.setAnimationLooped(closeIdleAnim, true);

        collision = new CollisionSpine(skeleton.skeleton);

        skeleton.skeleton.setPosition(GameManager.designWidth / 2f, GameManager.screenHeight / 2f);
        ability1InfoBone = skeleton.skeleton.findBone("abilty1Info");
        ability2InfoBone = skeleton.skeleton.findBone("abilty2Info");
        ability3InfoBone = skeleton.skeleton.findBone("abilty3Info");
        descriptionBone = skeleton.skeleton.findBone("description");

        ability1Text = new TextBox(Game.labelFont, 180, "", 1, 1, 0.78f, 0);
        ability2Text = new TextBox(Game.labelFont, 180, "", 1, 1, 0.78f, 0);
        ability3Text = new TextBox(Game.labelFont, 180, "", 1, 1, 0.78f, 0);
        nextLevelSlot = skeleton.skeleton.findSlot("nextLevel");
        nextLevelAttachment = skeleton.skeleton.getAttachment("nextLevel", "nextLevel");
        restartAttachment = skeleton.skeleton.getAttachment("nextLevel", "restart");

    }

    /**
     * @param whereString values: ScreenLevelClear,ScreenGameOver
     */
    public static void sendUpgradeAnalytics(final String abilityKey, final String whereString) {
        // Gathers the event fields and logs them on a new thread so the caller does not wait. Any
        // exception inside is caught and dropped, so a failed lookup or log only loses this one
        // event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryKeyValue upgradeEvent = new DictionaryKeyValue<>();
                    upgradeEvent.put("currency", "" + PlayerWallet.getBalance(1));
                    upgradeEvent.put("level", "" + LevelInfo.getCurrentLevel().getId());
                    upgradeEvent.put("unlockedLevel", LevelInfo.getUnlockedLevelId() + 1);
                    upgradeEvent.put("playerXPLevel", PlayerDataManager.getCurrentLevel());
                    upgradeEvent.put("selectedUpgrade", abilityKey);
                    upgradeEvent.put("ScreenName", whereString);
                    AnalyticsManager.logEvent("upgradeSelected", upgradeEvent, false);
                    // Only non-release builds show the on-screen confirmation.
                    if(!Game.isReleaseBuild){
                        DebugScreenDisplay.addDebugText("Analytics Fired upgradeSelected", 5000);
                    }
                } catch (Exception ignored) {

                }
            }
        }).start();
    }

    /**
     * True while one of the three selected loops plays, or while the next or back click animation
     * runs. paint uses it to show the description, update to show the next or restart button, and
     * handleTouch to accept those buttons.
     */
    public final boolean isInSelectionState() {
        return skeleton.animationIndex == selected1Anim || skeleton.animationIndex == selected2Anim || skeleton.animationIndex == selected3Anim || skeleton.animationIndex == nextClickAnim || skeleton.animationIndex == backClickAnim;
    }

    @Override
    public void animationEventOfSkeleton(int animation, float time, String type) {
        // The callback acts on only three event values; this one makes the backdrop fully opaque.
        if (animation == 19) {
            fadeAlpha = 255;
        }
        // The first offer event fills the boxes with placeholders from the shared info pool. This
        // gives update and paint non-null offers before the real ones are drawn.
        if (animation == 13 && !offersRevealed) {
            offer1 = AbilityManager.takeInfo();
            offer2 = AbilityManager.takeInfo();
            offer3 = AbilityManager.takeInfo();
        } else if (animation == 14 && !offersRevealed) {
            // Set before drawing, so a repeat of this event keeps the offers already drawn.
            offersRevealed = true;

            // Each drawAbility call adds its result to AbilityManager's offered list before the
            // next call, so the pool skips it. The three offers therefore differ while the level's
            // pool has enough unused abilities.
            offer1 = AbilityManager.drawAbility();
            offer2 = AbilityManager.drawAbility();
            offer3 = AbilityManager.drawAbility();
            if (!TutorialManager.getInstance().isChestTutorialShown()) {

                // Points the chest tutorial at one of the three boxes: 1 picks the first box, 2
                // the second, and any other value the third.
                int random = PlatformService.randomIntBetween(1, 4);

                if (random == 1) {
                    TutorialManager.getInstance().setBone(ability1InfoBone, TutorialManager.TUTORIAL_DOWN_2);
                } else if (random == 2) {
                    TutorialManager.getInstance().setBone(ability2InfoBone, TutorialManager.TUTORIAL_DOWN_2);
                } else {
                    TutorialManager.getInstance().setBone(ability3InfoBone, TutorialManager.TUTORIAL_DOWN_2);
                }

            }
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animation, int loop) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animation) {

        // After the open animation, the confetti fade-out starts and the timer is armed so update
        // ends it later. The chest then loops its open idle animation.
        if (animation == openAnim) {
            if (!ConfettiGenerator.isDestroyed()) {
                confettiTimer.startSafely();
                ConfettiGenerator.getInstance().setFadingOut(true);
            }
            skeleton.setAnimationLooped(openIdleAnim, true);
        } else if (animation == nextClickAnim) {
            // Cleared before the screen call, so isBusy is already false when the screen proceeds
            // or retries.
            isBusy = false;
            if (screen instanceof ScreenLevelClear) {
                // On level clear, the offers are emptied and the choice is added to the abilities
                // already active.
                AbilityManager.clearOffered();
                AbilityManager.activate(selectedAbility.abilityKey);
                sendUpgradeAnalytics(selectedAbility.abilityKey, "ScreenLevelClear");
                ((ScreenLevelClear) screen).proceedToNext();
            } else if (screen instanceof ScreenGameOver) {
                // On game over, deactivateAll drops every active ability and the offers first, so
                // only the new choice is active for the retry. activate must come after it, or the
                // choice would be cleared as well.
                AbilityManager.deactivateAll();
                AbilityManager.activate(selectedAbility.abilityKey);
                sendUpgradeAnalytics(selectedAbility.abilityKey, "ScreenGameOver");
                ((ScreenGameOver) screen).retryLevel();
            }

        } else if (animation == ability1ClickAnim) {
            // Each box click ends the confetti fade-out, records that box's offer, loops its
            // selected animation and builds the description text. That text is the only source of
            // selectedText, which paint draws at the description bone.
            if (!ConfettiGenerator.isDestroyed()) {
                ConfettiGenerator.getInstance().setFadingOut(false);
            }

            selectedAbility = offer1;
            skeleton.setAnimationLooped(selected1Anim, true);
            selectedText = new TextBox(Game.textFont, 500, offer1.description + "", 1, 1, 1, 5);
        } else if (animation == ability2ClickAnim) {
            if (!ConfettiGenerator.isDestroyed()) {
                ConfettiGenerator.getInstance().setFadingOut(false);
            }
            selectedAbility = offer2;
            skeleton.setAnimationLooped(selected2Anim, true);
            selectedText = new TextBox(Game.textFont, 500, offer2.description + "", 1, 1, 1, 5);
        } else if (animation == ability3ClickAnim) {
            if (!ConfettiGenerator.isDestroyed()) {
                ConfettiGenerator.getInstance().setFadingOut(false);
            }
            selectedAbility = offer3;
            skeleton.setAnimationLooped(selected3Anim, true);
            selectedText = new TextBox(Game.textFont, 500, offer3.description + "", 1, 1, 1, 5);
        } else if (animation == backClickAnim) {
            // Back returns to the open idle loop. selectedAbility keeps the earlier offer until
            // another box is clicked.
            skeleton.setAnimationLooped(openIdleAnim, true);
        }


    }

    /**
     * Starts the effects, clears the pending level-up and saves player data, then plays the open
     * animation once. It also unlocks every ability in the pool for the player's current level.
     * isBusy stays true until the next-button animation completes.
     */
    public void openChest() {
        //sound
        createEffects();
        PlayerDataManager.clearLevelUpPending();
        PlayerDataManager.savePlayerData();

        skeleton.setAnimationLooped(openAnim, false);
        AbilityManager.unlockPoolAbilities();
        isOpen = true;
        isBusy = true;
    }

    public void paint(PolygonSpriteBatch batch) {

        // The backdrop runs from -20% to 120% of the design width and screen height, so it covers
        // the screen with a margin. For example, with width 1000 it spans x = -200 to 1200. It is
        // invisible until fadeAlpha is set.
        Bitmap.drawRect(batch, -GameManager.designWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.designWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, fadeAlpha);

        if (!ConfettiGenerator.isDestroyed())
            ConfettiGenerator.getInstance().paint2(batch);

        SpineSkeleton.drawAtOrigin(batch, skeleton.skeleton);

        // Offers are non-null from the first offer event onward, but names appear only after the
        // real offers are drawn.
        if (offer1 != null) {

            if (isInSelectionState()) {
                // A selection state is reached only through a completed box click, which has
                // already built selectedText.
                selectedText.relayout(descriptionBone.getScaleX());
                selectedText.renderLines(batch, descriptionBone.getWorldX(), descriptionBone.getWorldY(), 1, 255, 255, 0, 255);
            }
            if (offersRevealed) {
                // Each label is rebuilt every frame and relaid out with its bone's X scale, so it
                // follows the bone animation. It is drawn at the bone's world position offset by 8
                // and 2 units.
                ability1Text.setText(offer1.name.toUpperCase());
                ability1Text.relayout(ability1InfoBone.getScaleX());
                ability1Text.renderLines(batch, ability1InfoBone.getWorldX() + 8f, ability1InfoBone.getWorldY() + 2, 0.78f, 255, 255, 255, 255);

                ability2Text.setText(offer2.name.toUpperCase());
                ability2Text.relayout(ability2InfoBone.getScaleX());
                ability2Text.renderLines(batch, ability2InfoBone.getWorldX() + 8f, ability2InfoBone.getWorldY() + 2, 0.78f, 255, 255, 255, 255);

                ability3Text.setText(offer3.name.toUpperCase());
                ability3Text.relayout(ability3InfoBone.getScaleX());
                ability3Text.renderLines(batch, ability3InfoBone.getWorldX() + 8f, ability3InfoBone.getWorldY() + 2, 0.78f, 255, 255, 255, 255);
            }
            if (TutorialManager.getInstance().hasTarget()) {
                TutorialManager.getInstance().paint(batch);
            }
        }
        // Both side sprites are drawn only until the left one reports that it should be removed.
        if(leftVfx != null && rightVfx != null && !leftVfx.shouldRemove()){
            leftVfx.paint(batch,Point.ZERO);
            rightVfx.paint(batch,Point.ZERO);
        }
    }

    /**
     * Creates the two side-confetti sprites 195 units either side of the horizontal centre, at 40%
     * of screen height plus 360, with opposite values of one flag. Both are parented to the
     * AboveGUIEntitiy instance. With a design width of 1000, they sit at x = 695 and x = 305.
     */
    public void createEffects(){
        SoundManager.setSoundLooping(224, false);

        String spriteName = Utility.normalizePath("Images/Sprites/sideConfetti/1");
        int id = PlatformService.hashStringKey(spriteName);
        float positionX = GameManager.designWidth / 2f;
        float positionY = GameManager.screenHeight * .4f + 360;
        leftVfx = SpriteVFX.createVFX(id, positionX + 195, positionY, false, 1, 0, 1.5f, true, AboveGUIEntitiy.getInstance());
        rightVfx = SpriteVFX.createVFX(id, positionX - 195, positionY, false, 1, 0, 1.5f, false, AboveGUIEntitiy.getInstance());

    }

    public boolean handleTouch(float x, float y) {
        // Hit-tests the touch against the skeleton's attachments. Box and button names keep the
        // skeleton's spelling.
        String touchedPart = collision.getAttachmentNameAt(x, y);

        // Ability boxes respond only once the real offers exist, including during a selection, so
        // a different box can be picked without pressing back. Each box click marks the chest
        // tutorial as shown.
        if (offersRevealed) {
            if (touchedPart.equals("abilty1_box")) {
                skeleton.setAnimationLooped(ability1ClickAnim, false);
                TutorialManager.getInstance().markChestShown();
            } else if (touchedPart.equals("abilty2_box")) {
                skeleton.setAnimationLooped(ability2ClickAnim, false);
                TutorialManager.getInstance().markChestShown();
            } else if (touchedPart.equals("abilty3_box")) {
                skeleton.setAnimationLooped(ability3ClickAnim, false);
                TutorialManager.getInstance().markChestShown();
            }
        }

        // Checked after the box handling. A box click has just switched the animation away from a
        // selection loop, so the same touch cannot also press next or back.
        if (isInSelectionState()) {
            if (touchedPart.equals("resume_box"))
                skeleton.setAnimationLooped(nextClickAnim, false);
            else if (touchedPart.equals("back_box"))
                skeleton.setAnimationLooped(backClickAnim, false);
        }

        // Once the chest is open, every touch returns true, even one outside the chest's parts.
        if (isInSelectionState() || isOpen)
            return true;


        return false;
    }

    public void update() {
        // The tutorial is updated only while it has a target, which the offer event sets the first
        // time the chest is shown.
        if (TutorialManager.getInstance().hasTarget()) {
            TutorialManager.getInstance().update();
        }
        if (!ConfettiGenerator.isDestroyed() && confettiTimer.tick()) {
            ConfettiGenerator.getInstance().setFadingOut(false);
            confettiTimer.stop();
        }
        // Each frame, the three icon slots show the attachment named after each offer's key under
        // abilities/. For example, key dash gives abilities/dash.
        if (offer1 != null) {
            skeleton.skeleton.setAttachment("abilty1", "abilities/" + offer1.abilityKey);
            skeleton.skeleton.setAttachment("abilty2", "abilities/" + offer2.abilityKey);
            skeleton.skeleton.setAttachment("abilty3", "abilities/" + offer3.abilityKey);
        }


        // The slot shows the next-level art for a level-clear screen and the restart art for a
        // game-over screen. Outside a selection state it shows nothing.
        if (isInSelectionState()) {
            if (screen instanceof ScreenLevelClear) {
                nextLevelSlot.setAttachment(nextLevelAttachment);
            } else if (screen instanceof ScreenGameOver) {
                nextLevelSlot.setAttachment(restartAttachment);
            }
        } else {
            nextLevelSlot.setAttachment(null);
        }

        if(leftVfx != null && rightVfx != null){
            leftVfx.update();
            rightVfx.update();
        }
        // Collision is refreshed from the pose that the skeleton update just produced.
        skeleton.update();
        collision.update();
    }
}
