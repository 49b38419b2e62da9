/*
 * Lets the player pick a control scheme on a Spine-animated panel drawn over the gameplay scene. A
 * tap on a skeleton attachment only starts a button animation; onAnimationComplete then stores the
 * scheme in PlayerProfile and saves it, or switches to ControllerManager customization. The static
 * fromGameplay flag decides whether leaving reopens the pause screen at once or plays the exit
 * animation, whose completion hands control back to the current view. customControlsShown switches
 * both painting and pointer input between the skeleton and ControllerManager, and exit clears the
 * static flags.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

/**
 * Screen for choosing the control scheme. Button choices play an animation first, and the real
 * work runs in onAnimationComplete when that animation ends.
 */
public class ScreenAdjustControll extends Screen {
    /**
     * Read by enter, onAnimationComplete and pointerReleased to pick the entry animation and
     * whether leaving goes straight back to ScreenPause; cleared by exit and resetStatics.
     */
    public static boolean fromGameplay;
    public static boolean customControls;
    public static SkeletonResources skeletonResources;
    /**
     * True while ControllerManager customization is on screen; paintOverlay and every pointer
     * handler branch on it.
     */
    public boolean customControlsShown;
    public GUIObject backButton, rightSideButton;
    public SpineSkeleton skeleton;
    public CollisionSpine collisionSpine;
    /**
     * World position of the anchor bone for the indicator, rebuilt on every update; paintOverlay
     * draws the indicator at an offset from it.
     */
    public Point INRButton;

    @Override
    public void onCommand(String command) {

    }

    public void onUserInput(int type, float sensorValuesX, String sensorValuesY) {

    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        // Either entry animation is followed by the idle animation, and paintOverlay draws the
        // indicator only while that one is set.
        if (trackIndex == Constants.pauseAnimConstants.enterAnim || trackIndex == Constants.pauseAnimConstants.enterFromGameplayAnim) {
            skeleton.setAnimation(Constants.pauseAnimConstants.idleAnim, -1);
        }

        if (trackIndex == Constants.pauseAnimConstants.exitAnim) {
            // After the exit animation, a current view whose viewId is not 500 is cast to
            // GUIGameView and told to close this screen, so such a view must be a GUIGameView; a
            // view with viewId 500 gets ViewGameplay.changeScreen(null) instead.
            if (GameManager.currentView.viewId != 500) {
                ((GUIGameView) GameManager.currentView).exitAdjustControls();
            } else {
                ViewGameplay.changeScreen(null);
            }

        } else if (trackIndex == Constants.pauseAnimConstants.button1Anim) {
            // Scheme 3 also makes update anchor the indicator to the rcINRButton1 bone.
            PlayerProfile.controlScheme = 3;
            PlayerProfile.save();

            // Outside gameplay the exit animation runs next and its completion closes the screen;
            // from gameplay, pauseActive is set before the pause screen is shown again.
            if (!fromGameplay) {
                skeleton.setAnimation(Constants.pauseAnimConstants.exitAnim, 1);
            } else {
                ScreenPause.pauseActive = true;
                ViewGameplay.changeScreen(ViewGameplay.pauseScreen);
            }
        } else if (trackIndex == Constants.pauseAnimConstants.button2Anim) {
            // Any scheme other than 3, including this one, makes update anchor the indicator to
            // rcINRButton2.
            PlayerProfile.controlScheme = 2;
            PlayerProfile.save();
            if (GameManager.currentView != null) {
                GameView currentView = GameManager.currentView;
                if (currentView instanceof GUIGameView) {
                }
            }

            if (!fromGameplay) {
                skeleton.setAnimation(Constants.pauseAnimConstants.exitAnim, 1);
            } else {
                ScreenPause.pauseActive = true;
                ViewGameplay.changeScreen(ViewGameplay.pauseScreen);
            }

        } else if (trackIndex == Constants.pauseAnimConstants.customAnim) {
            //custom controls
            customControlsShown = true;
            // The confirm button becomes active only here; the controls are reset and shown before
            // customization starts, so editing begins from a reset state.
            rightSideButton.active = true;
            ControllerManager.resetControls();
            ControllerManager.showControls();
            ControllerManager.startCustomization();
        }


    }

    @Override
    public void init() {
        // The pause-screen skeleton data and button bitmaps must be loaded before the buttons and
        // the SpineSkeleton below are built from them.
        BitmapCacher.loadPauseScreen();
        // init runs from both the constructor and enter, so each entry builds new buttons, a new
        // skeleton and a new collision shape.
        backButton = createBackButton();
        rightSideButton = createConfirmButton();

        // The static reference is shared by every instance; deallocate and releaseResources both
        // dispose it.
        skeletonResources = BitmapCacher.pauseScreenSkeleton;

        skeleton = new SpineSkeleton(this, skeletonResources);
        collisionSpine = new CollisionSpine(skeleton.skeleton);
    }

    /**
     * Both buttons are placed from screenHeight alone: with screenHeight 1000 the confirm button
     * gets 900 and 100 and the back button 100 and 100.
     */
    public final GUIObject createConfirmButton() {
        return GUIObject.createFromBitmap(1, (int) (GameManager.screenHeight * 0.9f), (int) (GameManager.screenHeight * .1f), BitmapCacher.confirmButtonBitmap);
    }

    public final GUIObject createBackButton() {
        return GUIObject.createFromBitmap(1, (int) (GameManager.screenHeight * 0.1f), (int) (GameManager.screenHeight * .1f), BitmapCacher.backButtonBitmap);
    }

    @Override
    public void update() {
        // The skeleton is recentred every frame, e.g. screenHeight 1000 puts it at (500, 500),
        // before the skeleton and its collision shape are updated.
        skeleton.skeleton.setX(GameManager.screenHeight / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        collisionSpine.update();

        // The bone is chosen from the saved scheme on every frame, so a scheme change moves the
        // indicator on the next update.
        if (PlayerProfile.controlScheme == 3) {
            INRButton = new Point(skeleton.skeleton.findBone("rcINRButton1").getWorldX(), skeleton.skeleton.findBone("rcINRButton1").getWorldY());
        } else {
            INRButton = new Point(skeleton.skeleton.findBone("rcINRButton2").getWorldX(), skeleton.skeleton.findBone("rcINRButton2").getWorldY());
        }
    }

    @Override
    public void paintBackground(PolygonSpriteBatch ex) {
        ViewGameplay.getInstance().paintGameplay(ex);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch ex) {
        // The dimming overlay is skipped when the current view's viewId is 500.
        if (GameManager.currentView.viewId != 500)
            Bitmap.drawBitmapRotated(ex, BitmapCacher.overlayBitmap, 0, 0, 0f, 0, 0, GameManager.screenHeight, GameManager.screenHeight);
        if (!customControlsShown) {
            SpineSkeleton.drawAtOrigin(ex, skeleton.skeleton);

            // The indicator is drawn 130 left and 280 up from the bone: a bone at (600, 700) puts
            // it at (470, 420).
            if (skeleton.animationIndex == Constants.pauseAnimConstants.idleAnim) {
                Bitmap.drawBitmapRotated(ex, BitmapCacher.indicatorBitmap, (int) INRButton.x - 130, (int) INRButton.y - 280, 0f, 0, 0, 1f, 1f);
            }

        } else {
            // In customization mode the skeleton is hidden and ControllerManager draws with the
            // back button; the confirm button is drawn in both modes.
            ControllerManager.paint(ex);
            backButton.render(ex);
        }

        rightSideButton.render(ex);

    }

    @Override
    public void deallocate() {
        skeletonResources.dispose();
        backButton.deallocate();
        rightSideButton.deallocate();
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // A confirm tap either saves and leaves customization, or leaves the screen by the same
        // two paths as a finished scheme choice.
        if (rightSideButton.containsPoint(x, y)) {
            SoundManager.setSoundLooping(156, false);
            if (customControlsShown) {
                customControlsShown = false;
                rightSideButton.active = false;
                ControllerManager.saveCustomization();
            } else if (fromGameplay) {
                ScreenPause.pauseActive = true;
                ViewGameplay.changeScreen(ViewGameplay.pauseScreen);
            } else {
                skeleton.setAnimation(Constants.pauseAnimConstants.exitAnim, 1);
            }
        }

        // The flag is read again after the confirm check, so a tap that just closed customization
        // is also tested against the skeleton's attachments.
        if (customControlsShown) {
            ControllerManager.onPointerReleased(id, x, y);
            // ControllerManager sees the release first; a release on the back button then also
            // resets the customization.
            if (backButton.containsPoint(x, y)) {
                ControllerManager.resetCustomization();
                SoundManager.setSoundLooping(157, false);
            }
        } else {
            // Matching is by substring, tested in the order button1, button2, custom; the scheme
            // is only changed when the started animation completes.
            String name = collisionSpine.getAttachmentNameAt(x, y);

            if (name.contains("button1Bound")) {
                skeleton.setAnimation(Constants.pauseAnimConstants.button1Anim, 1);
            } else if (name.contains("button2Bound")) {
                skeleton.setAnimation(Constants.pauseAnimConstants.button2Anim, 1);
            } else if (name.contains("customBound")) {
                skeleton.setAnimation(Constants.pauseAnimConstants.customAnim, 1);
            }
        }

    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // Presses and drags reach ControllerManager only in customization mode, matching the
        // release path.
        if (customControlsShown) {
            ControllerManager.onPointerPressed(id, x, y);
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if (customControlsShown) {
            ControllerManager.onPointerDragged(id, x, y);
        }
    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void enter() {
        // The four updates advance the new entry animation four steps before the first paint.
        init();
        if (fromGameplay) {
            skeleton.setAnimation(Constants.pauseAnimConstants.enterFromGameplayAnim, 1);
        } else {
            skeleton.setAnimation(Constants.pauseAnimConstants.enterAnim, 1);
        }
        // The confirm button stays inactive until the custom animation completes.
        rightSideButton.active = false;

        skeleton.update();
        skeleton.update();
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void exit() {
        // Clearing the statics means the next entry takes the non-gameplay path unless
        // fromGameplay is set again.
        fromGameplay = false;
        customControls = false;
    }

    @Override
    public void onUserSelection(int pluginID, int buttonID, String[] extraData) {

    }

    /**
     * init runs here as well, so the pause-screen assets are loaded at construction and again on
     * each enter.
     */
    public ScreenAdjustControll(int id, GameView gameView) {
        super(id, gameView);
        init();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void releaseResources() {
        // The null check and the reset let this run any number of times.
        if (skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;
    }

    public static void resetStatics() {
        fromGameplay = false;
        customControls = false;
        skeletonResources = null;
    }

    public boolean disposing = false;

    @Override
    public void dispose() {
        // The flag stops a re-entrant dispose from running twice; it is cleared at the end so
        // later calls run again.
        if (disposing) return;
        disposing = true;
        if (backButton != null)
            backButton.dispose2();
        backButton = null;

        if (rightSideButton != null)
            rightSideButton.dispose2();
        rightSideButton = null;

        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;

        if (collisionSpine != null)
            collisionSpine.dispose();
        collisionSpine = null;

        if (INRButton != null)
            INRButton.dispose();
        INRButton = null;
        super.dispose();
        disposing = false;
    }
}
