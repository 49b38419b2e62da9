/*
 * Shows a pop-up over the gameplay view that asks for a network connection and, when a product is
 * configured, offers a remove-ads purchase. A Spine skeleton drives the flow: taps are hit-tested
 * against its attachments and start click animations, and onTriggerEvent then acts on the event
 * for that animation by closing the screen, going back to idle, or starting the purchase. Each
 * update starts the exit animation once ads no longer apply, and hides the remove-ads button when
 * no product is configured.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IAPPurchaseListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

public class ScreenNoInternet extends Screen {

    public static final int entryAnimation = PlatformService.hashStringKey("entry");
    public static final int exitAnimation = PlatformService.hashStringKey("exit");
    public static final int idleAnimation = PlatformService.hashStringKey("idle");
    public static final int tryAgainClick1Animation = PlatformService.hashStringKey("tryAgainClick1");
    public static final int tryAgainClick2Animation = PlatformService.hashStringKey("tryAgainClick2");
    public static final int noAdClickAnimation = PlatformService.hashStringKey("noAdClick");

    public Timer noInternetTimer = new Timer(2.0f);
    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    public Bone tryAgainBone;
    public Bone noAdBone;

    /**
     * The skeleton, the hit-test collision and the button bones are built here rather than in
     * loadAssets, and the entry animation starts here as well as in onEnter.
     */
    public ScreenNoInternet(int id, GameView view) {
        super(id, view);
        name = "ScreenNoInternet";
        SkeletonResources resources = new SkeletonResources("Images/GUI/internetDisconnect_skeleton", 1.0f);
        skeleton = new SpineSkeleton(this, resources);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.skeleton.setPosition(GameManager.designWidth / 2.0f, GameManager.screenHeight / 2.0f);
        skeleton.setAnimationLooped(entryAnimation, false);

        noInternetTimer.activate();
        SoundManager.loadGuiSounds();
        tryAgainBone = skeleton.skeleton.findBone("tryAgain");
        noAdBone = skeleton.skeleton.findBone("noAd");
    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchMove(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {
        // The name of the attachment under the tap decides which button was hit.
        String hoverCollisionName = collision.getAttachmentNameAt(x, y);
        if (hoverCollisionName.equals("tryAgain_box")) {
            // When online, click1 plays, and its event closes the screen. When offline, a sound
            // plays and click2 plays, and its event returns to idle. Both checks stop a click from
            // restarting an animation that is already playing.
            if (GameGDX.instance.connectivity.isConnected()) {
                if (skeleton.animationIndex != tryAgainClick1Animation) {
                    skeleton.setAnimationLooped(tryAgainClick1Animation, false);
                }
            } else if (skeleton.animationIndex != tryAgainClick2Animation) {
                SoundManager.playSoundLooped(152, false);
                skeleton.setAnimationLooped(tryAgainClick2Animation, false);
            }
        } else if (hoverCollisionName.equals("noAd_box")) {
            if (skeleton.animationIndex != noAdClickAnimation) {
                skeleton.setAnimationLooped(noAdClickAnimation, false);
            }
        }
    }

    @Override
    public void update() {


        // Once interstitials are disabled or ads are removed, the exit animation starts once, and
        // its event closes the screen.
        if (AdManager.isInterstitialDisabled() || Game.adsRemoved) {
            if (skeleton.animationIndex != exitAnimation) {
                skeleton.setAnimationLooped(exitAnimation, false);
            }
        }
        skeleton.update();
        collision.update();
        // without a remove-ads product only the try again button stays
        if (OfflineLevelWallet.removeAdsSku == null || OfflineLevelWallet.removeAdsSku.equalsIgnoreCase("NA") || OfflineLevelWallet.removeAdsSku.equals("")) {
            // The null test comes first, so the string checks run only on a non-null SKU; the
            // remove-ads button is then moved far away and try again is set to x 0.
            noAdBone.setPosition(-99999, 9999999);
            tryAgainBone.setX(0);
        }

    }

    @Override
    public void forwardStringEvent(String str) {

    }

    @Override
    public void forwardArrayEvent(int eventId, int data, String[] str) {

    }

    /**
     * Logs the pop-up impression with the level and connection state; any exception is ignored.
     */
    public final void sendImpressionEvent() {
        try {
            DictionaryKeyValue extra = new DictionaryKeyValue();

            extra.put("level", LevelInfo.getCurrentLevel().getLevelNumber());
            extra.put("isInternetConnected", Utility.isNetworkConnected());
            extra.put("unlockedLevel", LevelInfo.getUnlockedLevelId() + "");
            AnalyticsManager.logEvent("forcedInternetPopUp_impression", extra, false);
        } catch (Exception e) {
        }
    }

    /**
     * Frees the collision and the skeleton and drops both references.
     */
    @Override
    public void deallocate() {
        if (collision != null) collision.deallocate();
        collision = null;

        if (skeleton != null) skeleton.deallocate();
        skeleton = null;
    }

    @Override
    public void onEnter() {
        sendImpressionEvent();
        SoundManager.onPopupShown();
        skeleton.setAnimationLooped(entryAnimation, false);
    }

    @Override
    public void onExit() {

    }

    /**
     * eventId is compared with the animation hashes to decide the next step.
     */
    @Override
    public void onTriggerEvent(int eventId) {
        if (eventId == entryAnimation) {
            skeleton.setAnimationLooped(idleAnimation, true);
        }else if (eventId == tryAgainClick1Animation) {
            SoundManager.onPopupClosed();
            ViewGameplay.changeScreen(null);
            skeleton.setAnimationLooped(exitAnimation, false);
        } else if (eventId == tryAgainClick2Animation) {
            skeleton.setAnimationLooped(idleAnimation, true);
        }else if (eventId == noAdClickAnimation) {
            // The remove-ads click returns to idle first, then either shows a failure dialog when
            // offline or starts the purchase.
            skeleton.setAnimationLooped(idleAnimation, true);
            if (!Utility.isNetworkConnected()) {
                IAP.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
            } else {
                String remove_ads = "remove_ads";
                // Uses "remove_ads" when the IAP config is missing or has no remove_ads_sku entry.
                try {
                    remove_ads = new JSONObject(Game.getConfigValue(ExtensionConstants.IAP_CONFIG_KEY)).getString("remove_ads_sku");
                } catch (Exception ex) {
                }
                IAPManager.purchase(remove_ads, new IAPPurchaseListener() {
                    @Override
                    public void onPurchaseComplete(String property) {
                        Game.onRemoveAdsPurchased();
                    }
                }, false);
            }
        } else if (eventId == exitAnimation) {
            SoundManager.onPopupClosed();
            ViewGameplay.changeScreen(null);
        }
    }

    @Override
    public void loadAssets() {

    }

    public void onHideEvent(int hash) {

    }

    public void onShowEvent(int hash) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch pbg) {
        // The gameplay scene is painted first, so the pop-up covers it.
        ViewGameplay.getInstance().paintGameplay(pbg);

    }

    @Override
    public void render(PolygonSpriteBatch pbg) {
        // Draws a translucent black rectangle with alpha 100 that starts 20% before the origin and
        // spans 1.4 times the width and height, so it reaches 20% past each edge.
        Bitmap.drawRect(pbg, -GameManager.designWidth * 0.2f, -GameManager.screenHeight * 0.2f, 1.4f * GameManager.designWidth, 1.4f * GameManager.screenHeight, 0, 0, 0, 100);
        SpineSkeleton.drawAtOrigin(pbg, skeleton.skeleton);
    }

}
