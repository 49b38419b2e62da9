/*
 * Drives a Spine-based confirmation popup over the pause screen that asks whether to return home
 * or restart the level, and shows the currently active abilities. show plays the enter animation.
 * A confirm or cancel touch only starts the matching animation; the real work happens when that
 * animation completes in animationStateCompleteOfSkeleton. Confirming clears bullets and
 * abilities, then quits to another view or restarts the level. Cancelling hides the popup and
 * starts the pause screen's close animation, and quit impressions and answers are sent to
 * analytics.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.sf2.tabbedViews.AbilityButton;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class HomePopUp implements AnimationEventListener {

    /**
     * Chooses the message, the attachment shown in the home slot, and whether analytics are sent.
     */
    public types popupType = types.quit;
    public boolean visible;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public ScreenPause pauseScreen;

    public ArrayList abilityBones;
    public ArrayList abilityButtons;
    public Bone textBone;
    public TextBox quitText;
    public TextBox restartText;

    /**
     * Animation ids are hashed names; the completion callback receives the same hash, which is how
     * it tells the four animations apart.
     */
    public static final int enterAnim = PlatformService.hashStringKey("enter");
    public static final int idleAnim = PlatformService.hashStringKey("idle");
    public static final int confirmAnim = PlatformService.hashStringKey("confirmPressed");
    public static final int cancelAnim = PlatformService.hashStringKey("cancelPressed");


    public HomePopUp(ScreenPause screenPause) {
        SkeletonResources skeletonResources = new SkeletonResources("Images\\GUI\\HomePop", 1);
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);

        skeleton.setAnimation(enterAnim, 1);
        skeleton.update();

        pauseScreen = screenPause;
        abilityBones = new ArrayList();
        abilityButtons = new ArrayList();

        // Looks up twelve icon bones in order, named ability1 to ability12; Spine's findBone gives
        // null for a name the skeleton lacks, and that null is stored too.
        for (int i = 0; i < 3 * 4; i++) {
            Bone iconBone = skeleton.skeleton.findBone("ability" + (i + 1));
            abilityBones.add(iconBone);
        }

        ArrayList<AbilityInfo> activeAbilities = AbilityManager.getActiveAbilities();
        // Pairs active abilities with bones in order and stops when either list runs out, so at
        // most twelve buttons are made. This runs only in the constructor, so abilities activated
        // later get no button.
        for (int i = 0, j = 0; i < activeAbilities.size() && j < abilityBones.size(); i++, j++) {
            AbilityInfo ability = activeAbilities.get(i);
            Bone bone = (Bone) abilityBones.get(j);
            AbilityButton button = new AbilityButton(ability, bone, true);
            abilityButtons.add(button);
        }

        textBone = skeleton.skeleton.findBone("text");

        quitText = new TextBox(Game.gameFont, 500,
                "Return To Home Screen? You will lose these upgrades",
                1, 1,
                1f, 5);

        restartText = new TextBox(Game.gameFont, 500,
                "Restart Level? You will lose these upgrades",
                1, 1,
                1f, 5);
    }

    /**
     * Replays the enter animation from the start each time the popup is shown; only the quit type
     * logs an impression.
     */
    public void show(types popupType) {
        this.popupType = popupType;
        visible = true;
        skeleton.update();
        skeleton.setAnimation(enterAnim, 1);
        skeleton.update();

        if (this.popupType == types.quit) {
            sendImpressionAnalytics();
        }
    }

    @Override
    public void animationEventOfSkeleton(int id, float time, String name) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int name) {
        // The enter animation hands over to idle, which is set with -1 as its second argument,
        // unlike the 1 used for the other animations.
        if (name == enterAnim) {
            skeleton.setAnimation(idleAnim, -1);
        } else if (name == confirmAnim) {
            // Bullets and active abilities are cleared for both choices, before the quit or
            // restart is carried out.
            CustomBulletManager.getInstance().dispose();
            AbilityManager.deactivateAll();
            if (popupType == types.quit) {
                sendQuitAnalytics("yes");
                Game.onQuitLevel();
                Game.changeView(505);
            } else {
                // A restart with no lives left refills them first, so restarting from this popup
                // does not need a spare life.
                if (PlayerProfile.getLives() <= 0) {
                    PlayerProfile.refillLives();
                }
                ViewGameplay.restartLevel(false);
            }
        } else if (name == cancelAnim) {
            if (popupType == types.quit) {
                sendQuitAnalytics("no");
            }

            // Cancel hides the popup only after its animation finishes, and hide also starts the
            // pause screen's close animation.
            hide();
        }
    }

    public void hide() {
        visible = false;
        pauseScreen.playCloseAnim();
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void animationInterruptedOfSkeleton(int id, int index) {

    }

    /**
     * Logs the player's answer with the level id and the three upgrade info values. Any exception
     * is printed and swallowed, so a logging failure cannot stop the quit or hide that follows.
     */
    public final void sendQuitAnalytics(String action) {
        try {
            final DictionaryKeyValue dc = new DictionaryKeyValue<>();
            dc.put("level", LevelInfo.getCurrentLevel().getLevelId() + "");
            dc.put("action", action);
            dc.put("selectedUpgrade1", LevelInfo.getInfoValue(1));
            dc.put("selectedUpgrade2", LevelInfo.getInfoValue(2));
            dc.put("selectedUpgrade3", LevelInfo.getInfoValue(3));
            AnalyticsManager.logEvent("quitConfirmationClicked", dc, false);
            DebugScreenDisplay.showMessage("quitConfirmationClicked|" + LevelInfo.getCurrentLevel().getLevelId() + "|" + action + "|" + LevelInfo.getInfoValue(1) + "|" + LevelInfo.getInfoValue(2) + "|" + LevelInfo.getInfoValue(3), 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the same fields as the quit answer, without the action, when the quit popup is shown.
     */
    public final void sendImpressionAnalytics() {
        try {
            final DictionaryKeyValue dc = new DictionaryKeyValue<>();
            dc.put("level", LevelInfo.getCurrentLevel().getLevelId() + "");
            dc.put("selectedUpgrade1", LevelInfo.getInfoValue(1));
            dc.put("selectedUpgrade2", LevelInfo.getInfoValue(2));
            dc.put("selectedUpgrade3", LevelInfo.getInfoValue(3));
            AnalyticsManager.logEvent("quitConfirmationImpression", dc, false);
            DebugScreenDisplay.showMessage("quitConfirmationImpression|" + LevelInfo.getCurrentLevel().getLevelId() + "|" + LevelInfo.getInfoValue(1) + "|" + LevelInfo.getInfoValue(2) + "|" + LevelInfo.getInfoValue(3), 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void paint(PolygonSpriteBatch g) {
        if (visible) {
            // Text is drawn at the text bone's world position, so refreshLayout must have
            // positioned and updated the skeleton first.
            SpineSkeleton.drawAtOrigin(g, skeleton.skeleton);
            if (popupType == types.quit) {
                quitText.renderLines(g, textBone.getWorldX(), textBone.getWorldY(), 1f, 255, 255, 255, 255);
            } else {
                restartText.renderLines(g, textBone.getWorldX(), textBone.getWorldY(), 1f, 255, 255, 255, 255);
            }
            for (int i = 0; i < abilityButtons.size(); i++) {
                AbilityButton button = (AbilityButton) abilityButtons.get(i);
                button.draw(g);
            }
        }
    }

    /**
     * A hit on confirmBox or cancelBox plays the matching animation and consumes the touch. Any
     * other touch reports the visible flag, so callers treat it as handled while the popup is
     * shown.
     */
    public boolean onTouch(float x, float y) {
        String button = collision.getAttachmentNameAt(x, y);

        if (button.equals("confirmBox")) {
            Game.playClickSound();
            skeleton.setAnimation(confirmAnim, 1);
            return true;
        } else if (button.equals("cancelBox")) {
            Game.playClickSound();
            skeleton.setAnimation(cancelAnim, 1);
            return true;
        }

        return visible;
    }

    /**
     * Swaps the home slot to the home or restart attachment and centres the skeleton at half
     * designWidth and half screenHeight. It updates the skeleton before the collision and buttons,
     * so those read the new bone positions.
     */
    public void refreshLayout() {
        if (visible) {
            if (popupType == types.quit) {
                skeleton.skeleton.setAttachment("home", "home");
            } else {
                skeleton.skeleton.setAttachment("home", "restart");
            }
            skeleton.skeleton.setPosition(GameManager.designWidth / 2.0f, GameManager.screenHeight / 2.0f);
            skeleton.update();
            collision.update();

            for (int i = 0; i < abilityButtons.size(); i++) {
                AbilityButton button = (AbilityButton) abilityButtons.get(i);
                button.updateLayout();
            }
        }
    }


    public enum types {
        quit,
        restart
    }
}
