/*
 * Shows nine help pages as a sideways carousel. Each page pairs a scene skeleton, which plays one
 * tutorial animation, with a panel skeleton whose headingBone anchors the page title. The pages
 * sit in a row one designWidth apart. Each onFinish tick eases scrollX toward the current page and
 * moves every skeleton with it. Only the current page and its neighbours are updated, labelled and
 * drawn. Arrows, pointer-up and tap codes change the page. Back sets exitRequested, which the next
 * tick turns into a switch to view 508.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewHelp extends GameView implements AnimationEventListener {
    /**
     * Horizontal offset shared by all pages; updateScroll eases it toward -currentPage *
     * designWidth.
     */
    public float scrollX;
    /**
     * Easing factor from 0 to 1. A page change resets it to 0, and each tick adds scrollStep, so
     * it reaches 1 after 100 ticks (0.01 × 100).
     */
    public float scrollProgress;
    public final float scrollStep = 0.01f;
    public GUIObject backButton;
    public Bitmap background;

    /**
     * Both arrays are indexed by page number, 0 to 8.
     */
    public SpineSkeleton[] panelSkeletons;
    public SpineSkeleton[] sceneSkeletons;
    public static GUIObject leftArrow = null;
    public static GUIObject rightArrow = null;

    /**
     * The headingBone of each panel skeleton, which drawLabels uses as the centre of that page's
     * title.
     */
    public Bone[] headingBones;
    /**
     * Page i plays the scene animation at index i of this list, so the scene data must hold at
     * least nine animations.
     */
    public ArrayList animations;

    public boolean isDisposing = false;

    /**
     * Ranges from 0 to 8. nextPage and previousPage keep it within those bounds.
     */
    public int currentPage = 0;

    public ViewHelp() {
        viewId = 504;
        // Pages and buttons are built before gesture input is set up.
        initialize();

        PlatformService.initGesture();
    }

    // Maps a tutorial animation name to the heading shown on its page
    public static String toDisplayName(String s) {
        // Names not listed here are shown unchanged.
        switch (s) {
            case "jumpToLowerPlatform":
                return "Skipping Platform";
            case "tankExit":
                return "Exiting Ride";
            case "airStrike":
                return "Air Strike";
            case "tankEntry":
                return "Entering Ride";
            case "drone":
                return "Machine Gun Drone";
            case "explosive":
                return "Using Explosive";
            case "switchActivation":
                return "Activating Button";
            case "customControl":
                return "Control Setting";
            case "gun_switching":
                return "Switching Gun";
            default:
                return s;
        }
    }

    private void initialize() {

        background = new Bitmap("Images/GUI/background.png");

        Bitmap backBitmap = new Bitmap("Images/GUI/Help/back");
        // The x position uses 6% of designWidth, but the y position uses 90% of screenHeight.
        backButton = GUIObject.createFromBitmap(0, (int) (GameManager.designWidth * 0.06f), (int) (GameManager.screenHeight * 0.9f), backBitmap);

        BitmapCacher.loadWhiteFont();
        // The skeleton resources are cached in BitmapCacher and created only while null, so later
        // help views reuse them. Scene skeletons use scale 0.45 and panels use 0.81.
        if (BitmapCacher.tutorialSceneSkeleton == null) BitmapCacher.tutorialSceneSkeleton = new SkeletonResources("Images/GUI/Tutorial/Scene/", 0.45f);
        if (BitmapCacher.tutorialPanelSkeleton == null) BitmapCacher.tutorialPanelSkeleton = new SkeletonResources("Images/GUI/Tutorial/Panel/", 0.81f);

        panelSkeletons = new SpineSkeleton[9];
        sceneSkeletons = new SpineSkeleton[9];
        headingBones = new Bone[9];

        // Each page gets its own skeleton instances, all built from the two shared resources.
        for (int i = 0; i < 9; i++) {
            sceneSkeletons[i] = new SpineSkeleton(this, BitmapCacher.tutorialSceneSkeleton);
            panelSkeletons[i] = new SpineSkeleton(this, BitmapCacher.tutorialPanelSkeleton);
        }

        // An offset of 0 centres page 0 on screen and places the other pages to its right.
        positionSkeletons(0);

        Array _animations = sceneSkeletons[0].skeleton.getData().getAnimations();


        animations = new ArrayList();
        for (int i = 0; i < _animations.size; i++) animations.add(_animations.get(i));

        for (int i = 0; i < 9; i++) {
            Animation anim = (Animation) animations.get(i);
            String name = anim.getName();
            sceneSkeletons[i].setAnimationByNameLooped(name, true);
            // Each panel is updated once after its animation is set, before headingBone is looked
            // up.
            panelSkeletons[i].setAnimationLooped(Constants.TUTORIAL.PANEL, true);
            panelSkeletons[i].update();
            headingBones[i] = panelSkeletons[i].skeleton.findBone("headingBone");
        }

        // The left arrow's x is designWidth * 0.06 (0.12 / 2). The right arrow sits at 93% of
        // designWidth.
        leftArrow = GUIObject.createFromFrames(0, (int) (GameManager.designWidth * 0.12f / 2), (GameManager.screenHeight / 2), new Bitmap[]{new Bitmap("Images/GUI/Help/left")});
        rightArrow = GUIObject.createFromFrames(0, (int) (GameManager.designWidth * 0.93f), GameManager.screenHeight / 2, new Bitmap[]{new Bitmap("Images/GUI/Help/right")});

    }

    /**
     * Set by back or by the back button. It is acted on in onFinish, so the view change happens on
     * the update tick rather than inside an input handler.
     */
    public boolean exitRequested = false;

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {
        // x is compared with fixed values here: 117 moves forward, 116 moves back, and any other
        // value does nothing.
        if (x == 117) nextPage();
        else if (x == 116) previousPage();

    }

    @Override
    public void onBack() {
        exitRequested = true;
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void paint3D(ModelBatch g3db) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch spriteBatch) {
        // Draw order is background, then neighbour and current pages, then labels, then buttons,
        // so later items cover earlier ones.
        Bitmap.drawBitmapAt(spriteBatch, background, 0, 0);

        if (currentPage > 0) {
            SpineSkeleton.drawAtOrigin(spriteBatch, panelSkeletons[currentPage - 1].skeleton);
            SpineSkeleton.drawAtOrigin(spriteBatch, sceneSkeletons[currentPage - 1].skeleton);
        }

        SpineSkeleton.drawAtOrigin(spriteBatch, panelSkeletons[currentPage].skeleton);
        SpineSkeleton.drawAtOrigin(spriteBatch, sceneSkeletons[currentPage].skeleton);

        // 8 is the last page index; the next check uses panelSkeletons.length - 1 for the same
        // bound.
        if (currentPage < 8) {
            SpineSkeleton.drawAtOrigin(spriteBatch, panelSkeletons[currentPage + 1].skeleton);
            SpineSkeleton.drawAtOrigin(spriteBatch, sceneSkeletons[currentPage + 1].skeleton);
        }

        drawLabels(spriteBatch);

        backButton.render(spriteBatch);

        if (currentPage > 0) leftArrow.render(spriteBatch);
        if (currentPage < (panelSkeletons.length - 1)) rightArrow.render(spriteBatch);

    }


    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int keycode, int keyCode, int extraparam) {

    }

    @Override
    public void onKeyUp(int keycode, int keyCode, int extraparam) {

    }

    @Override
    public void onPointerMove(int id, int x, int y) {
        // The left arrow is tested first, then the right arrow, then the back button. Only the
        // first hit acts.
        if (leftArrow.containsPoint(x, y)) {
            previousPage();
        } else if (rightArrow.containsPoint(x, y)) {
            nextPage();
        } else if (backButton.containsPoint(x, y)) {
            Game.playClickSound();
            exitRequested = true;
        }
    }

    @Override
    public void onBecomeActive() {

    }

    @Override
    public void onFinish() {
        // Returns right after requesting the switch, so no scroll or skeleton update runs on the
        // exiting view.
        if (exitRequested) {
            Game.changeView(508);
            return;
        }

        // Scrolling runs first, so skeleton positions are set before this tick's updates.
        updateScroll();

        //Update only the skeletons on the current page and its neighbours
        if (currentPage > 0) {
            sceneSkeletons[currentPage - 1].update();
            panelSkeletons[currentPage - 1].update();
        }

        sceneSkeletons[currentPage].update();
        panelSkeletons[currentPage].update();

        if (currentPage < 8) {
            sceneSkeletons[currentPage + 1].update();
            panelSkeletons[currentPage + 1].update();
        }

        // Labels are empty at either end of the row. drawLabels reads these three fields.
        previousLabel = currentPage > 0 ? toDisplayName(sceneSkeletons[currentPage - 1].getCurrentAnimationName()) : "";
        currentLabel = toDisplayName(sceneSkeletons[currentPage].getCurrentAnimationName());
        nextLabel = currentPage < 8 ? toDisplayName(sceneSkeletons[currentPage + 1].getCurrentAnimationName()) : "";
    }

    @Override
    public void onEventFired(int id, String text) {

    }

    @Override
    public void onCommand(String command) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommandArgs(int commandCode, int subID, String[] args) {

    }

    @Override
    public void onTap(int x, int y) {
        // Tap x value 118 moves forward and 119 moves back.
        if (x == 118) nextPage();
        else if (x == 119) previousPage();
    }

    public String nextLabel = "", currentLabel = "", previousLabel = "";

    public final void drawLabels(PolygonSpriteBatch spriteBatch) {
        if (currentPage > 0) {
            // The text is drawn at scale 2, so half its drawn width equals getStringWidth. For
            // example, a width of 50 draws as 100 and is shifted left by 50 to centre it on the
            // bone. The y value is shifted by half the unscaled font height.
            float xPos = headingBones[currentPage - 1].getWorldX() - BitmapCacher.whiteFont.getStringWidth(previousLabel) * 2f / 2f;
            float yPos = headingBones[currentPage - 1].getWorldY() - BitmapCacher.whiteFont.getFontHeight() / 2;
            BitmapCacher.whiteFont.drawTextScaled(previousLabel, spriteBatch, xPos, yPos, 0, 255, 255, 255, 2f);
        }

        float xPos = headingBones[currentPage].getWorldX() - BitmapCacher.whiteFont.getStringWidth(currentLabel) * 2f / 2f;
        float yPos = headingBones[currentPage].getWorldY() - BitmapCacher.whiteFont.getFontHeight() / 2;
        BitmapCacher.whiteFont.drawTextScaled(currentLabel, spriteBatch, xPos, yPos, 0, 255, 255, 255, 2f);

        if (currentPage < 8) {
            xPos = headingBones[currentPage + 1].getWorldX() - BitmapCacher.whiteFont.getStringWidth(nextLabel) * 2f / 2f;
            yPos = headingBones[currentPage + 1].getWorldY() - BitmapCacher.whiteFont.getFontHeight() / 2;
            BitmapCacher.whiteFont.drawTextScaled(nextLabel, spriteBatch, xPos, yPos, 0, 255, 255, 255, 2f);
        }
    }

    @Override
    public void deallocate() {
        // Sub-view cleanup runs before DeallocateStatic.deallocateAll.
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void clearSubViews() {
        // Guards against re-entrant calls
        if (isDisposing) return;
        // Set while disposing, so a nested call returns at once.
        isDisposing = true;
        if (background != null) background.dispose();
        background = null;
        if (backButton != null) backButton.dispose2();
        backButton = null;
        // The arrays are dropped; the static leftArrow and rightArrow are left in place.
        sceneSkeletons = null;
        panelSkeletons = null;
        headingBones = null;
        animations = null;
        isDisposing = false;
    }

    public final void nextPage() {
        if (currentPage >= 8) return;
        currentPage += 1;
        // Resetting the factor restarts the easing from the current scrollX toward the new page.
        scrollProgress = 0f;
        Game.playClickSound();

        // Only the entry where i equals currentPage acts, restarting that page's scene animation
        // as a loop.
        for (int i = 0; i < 9; i++) {
            if (i == currentPage) {
                Animation anim = (Animation) animations.get(i);
                String name = anim.getName();

                sceneSkeletons[i].setAnimationByNameLooped(name, true);
            }
        }
    }

    public final void previousPage() {
        if (currentPage <= 0) return;
        currentPage -= 1;
        scrollProgress = 0f;
        Game.playClickSound();

        for (int i = 0; i < 9; i++) {
            if (i == currentPage) {
                Animation anim = (Animation) animations.get(i);
                String name = anim.getName();
                sceneSkeletons[i].setAnimationByNameLooped(name, true);
            }
        }
    }

    @Override
    public void animationEventOfSkeleton(int skeletonIndex, float time, String name) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int skeletonIndex, int trackIndex) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int skeletonIndex) {

    }

    /**
     * Page i sits one designWidth width to the right of page i-1; offset shifts all pages
     * together.
     */
    public void positionSkeletons(float offset) {
        float midPosX = GameManager.designWidth / 2;
        float midPosY = (GameManager.screenHeight / 2);
        for (int i = 0; i < 9; i++) {
            // Example with designWidth 1280: page 1 with offset -1280 lands at 1280 - 1280 + 640 =
            // 640, the screen centre.
            sceneSkeletons[i].skeleton.setPosition(GameManager.designWidth * i + offset + midPosX, midPosY);
            panelSkeletons[i].skeleton.setPosition(GameManager.designWidth * i + offset + midPosX, midPosY);
        }
    }

    public final void updateScroll() {

        scrollProgress += scrollStep;
        // The factor is capped at 1.
        scrollProgress = scrollProgress > 1 ? 1 : scrollProgress;

        // The target is -currentPage * designWidth. For example, page 3 with designWidth 1280
        // gives -3840.
        scrollX = Utility.interpolate(scrollX, (-currentPage * GameManager.designWidth), scrollProgress);

        positionSkeletons(scrollX);
    }

}
