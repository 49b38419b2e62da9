/*
 * Runs a vertically scrolling level-select list with one animated button per entry in
 * LevelInfo.levelList, spaced 300 units apart along a zigzag path, with a "coming soon" marker
 * below the last level. Each frame, onFinish calls clampScroll to move scrollAnchor by
 * scrollVelocity and re-place every level point, then flags the buttons near the screen so paintUI
 * draws them over a tiled background next to a yellow scroll handle at indicatorY. A touch begins
 * in onKeyUp, which claims the pointer; onKeyDown calls for that pointer drive handleDrag;
 * onPointerMove ends the touch and, after a short movement, hit-tests the buttons, which report
 * back through onGUIObjectPressed to select a level and switch to view 500. When the save-progress
 * popup is shown it takes input first; otherwise overlayScreen and the tutorial target do.
 * levelCount, overlayScreen, isDragging and startTimeMillis are static, so every instance shares
 * them.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SaveYourProgressPopUp;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.RemoteConfigReader;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.concurrent.TimeUnit;

public class ViewLevelSelectDynamic extends GameView implements AnimationEventListener, GUIObjectEventListener {

    /**
     * Animation ids are hashes of animation names; createLevelButtons turns them back into names
     * with getHashedString to build each button and passes the ids directly to setAnimationLooped.
     */
    public static final int idleAnimationId = PlatformService.hashStringKey("idle");
    public static final int clickedAnimationId = PlatformService.hashStringKey("clicked");
    public static final int idleCurrentLevelAnimationId = PlatformService.hashStringKey("idle_currentLevel");
    public static final int idleLockAnimationId = PlatformService.hashStringKey("idle_lock");
    /**
     * Overwritten in the constructor with the size of LevelInfo.levelList, so 100 holds only until
     * the first instance is built.
     */
    public static int levelCount = 100;
    /**
     * While non-null, it receives pointer releases and updates in place of the list, is drawn
     * above the buttons, and makes getStartId return -1.
     */
    public static Screen overlayScreen;
    /**
     * Set when a drag grabs the handle and cleared on release or exit; while true, clampScroll
     * leaves the anchor to applyMomentum.
     */
    public static boolean isDragging;
    /**
     * Reset in the constructor; trackLevelSelected reports the seconds elapsed since this value.
     */
    public static long startTimeMillis = 0;
    public Point[] levelPoints;
    public GUIObjectAnimated[] levelButtons;
    public boolean touchActive;
    /**
     * -999 marks that no pointer is tracked; onKeyUp claims a pointer, and onPointerMove and exit
     * reset it to -999.
     */
    public int activeTouchId = -999;
    public boolean resetRequested;
    /**
     * Holds the Y of the previous drag event, so y - lastTouchY is the movement of a single event.
     */
    public int lastTouchY;
    /**
     * Sum of absolute smoothed velocities over one touch; above 10 the release counts as a scroll
     * rather than a tap.
     */
    public int scrollDistance;
    public float scrollVelocity = 0;
    /**
     * Passed to Utility.interpolate with a target of 0 on each clampScroll step that reaches the
     * end, so momentum fades over frames.
     */
    public float scrollFriction = 0.1f;
    /**
     * Horizontal offsets from the screen centre, cycled by level index modulo 11; level index 11
     * reuses offset 10 and index 12 uses 30.
     */
    public float[] levelXOffsets = {10, 30, 60, 80, 120, 150, 80, 20, -50, -10, 10};
    /**
     * X of the handle track; isHandleTouched accepts touches within 25 units of it.
     */
    public float handleX = GameManager.designWidth * 0.95f;
    public float bottomMargin = 200.0f;
    public float topMargin = 350.0f;
    public TabbedViewBase tabbedView;
    /**
     * Y of level index 0; level i sits at scrollAnchor.y - i * 300, so moving this one point
     * scrolls the whole list.
     */
    public Point scrollAnchor;
    public Point lastLevelPosition;
    public Bitmap comingSoonBitmap;
    public Bitmap backgroundBitmap;
    /**
     * Fixed in the constructor as the marker's initial Y minus 200; its absolute value is the
     * anchor travel that the full handle track maps to.
     */
    public final float scrollRange;
    public int backgroundRepeatCount;
    public GUIObject creditsButton;
    public GUIObject bonusLevelsButton;
    public SaveYourProgressPopUp saveProgressPopUp;
    public GUIObject saveProgressButton;
    /**
     * Y of the handle, kept between getScrollMin and getScrollMax.
     */
    public float indicatorY;
    /**
     * Order matters here: levelCount must be set before the points, the coming-soon id and
     * LevelInfo.setLevelCount; the points must exist before lastLevelPosition, scrollRange and the
     * buttons; and BitmapCacher must be initialised before createLevelButtons reads its skeleton
     * data.
     */
    public ViewLevelSelectDynamic(TabbedViewBase tabbedView) {
        super("ViewLevelSelectDynamic");
        ListsToDisposeLists.setEnabled(true);

        viewId = 505;

        levelCount = LevelInfo.levelList.size();
        packScreen = new DynamicPackScreen(this);

        // Level button ids are index + 1, which runs from 1 to levelCount, so levelCount + 1 is
        // the first id past the list.
        Game.comingSoonLevelId = levelCount+1;
        GameData.load();

        SoundManager.reset();

        LevelInfo.setLevelCount(levelCount);
        BitmapCacher.initLevelSelect();
        BitmapCacher.initCommon();

        this.tabbedView = tabbedView;
        scrollAnchor = new Point(GameManager.designWidth /2f, GameManager.screenHeight -150);
        levelPoints = new Point[levelCount];
        for (int i = 0; i < levelPoints.length; i++) {
            int index = i % levelXOffsets.length;
            // For example, i = 12 takes offset index 1, giving x = centre + 30 and y = anchor -
            // 3600.
            levelPoints[i] = new Point(levelXOffsets[index] + GameManager.designWidth /2f, scrollAnchor.y - i * 300);
        }

        // Copies the last point, centres it horizontally and moves it 400 below; clampScroll later
        // keeps it 300 below the last level.
        lastLevelPosition = new Point(levelPoints[levelPoints.length - 1]);
        lastLevelPosition.x = GameManager.designWidth /2f;
        lastLevelPosition.y -= 400;

        comingSoonBitmap = new Bitmap("Images/GUI/viewLevelSelect/comingSoon.png");
        backgroundBitmap = new Bitmap("Images/GUI/viewLevelSelect/bg4.png");
        new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png");
        scrollRange = lastLevelPosition.y - 200;
        // For example, scrollRange -9000 with a 1024-high background gives ceil(8.79) = 9, plus
        // one = 10 tiles; paintUI draws one more tile than this.
        backgroundRepeatCount = (int) Math.ceil(Math.abs(scrollRange / backgroundBitmap.getHeight())) + 1;

        createLevelButtons();
        scrollToCurrentLevel();

        AbilityManager.reset();
        LevelInfo.resetInfoStrings();

        Bitmap creditsBitmap = new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png");
        int creditsX = (int) (GameManager.designWidth * 0.15f - creditsBitmap.getWidth() / 2);
        // Positions the credits button centred at 15% of the width and 31% of the height, shifted
        // by the camera offset.
        int creditsY = (int) ((int) (GameManager.screenHeight * 0.31f) - creditsBitmap.getHeight() / 2 + GameManager.cameraOffset);
        creditsButton = GUIObject.createFromFrames(111,creditsX,creditsY,new Bitmap[]{creditsBitmap,new Bitmap("Images/GUI/viewLevelSelect/credits_Pressed.png")});

        int unlockedLevelId = LevelInfo.getUnlockedLevelId();
        // Level ids are zero-based, so with 100 levels the bonus button exists only once the
        // unlocked id reaches 99 or beyond.
        if(unlockedLevelId >= levelCount-1){
            bonusLevelsButton = GUIObject.createFromFramesScaled(112, (int)(GameManager.designWidth * 0.5),(int)(GameManager.screenHeight * 0.27f - GameGDX.viewOffsetY),new Bitmap[]{new Bitmap("Images/GUI/LevelClearScreen/bonusLevels.png"),new Bitmap("Images/GUI/LevelClearScreen/bonusLevels_pressed.png")}, 0.65f);
        }

        startTimeMillis = System.currentTimeMillis();

        IAP.refresh();
        RemoteConfigReader.applyRemoteConfig();

        if (Game.isSaveProgressEnabled()) {
            // Used only when no position has been configured yet.
            if (Game.saveProgressButtonPosition == null) Game.saveProgressButtonPosition = new ScreenPoint("180,1152+offset");
            saveProgressPopUp = new SaveYourProgressPopUp(438, this, "saveYourProgress",null);
            saveProgressButton = GUIObjectAnimated.create(123243542, new SkeletonResources("Images/GUI/buttons_skeleton/", 1.0f), Game.saveProgressButtonPosition.getX(), Game.saveProgressButtonPosition.getY(), new String[]{"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"}, this);
            SaveYourProgressPopUp.initialize();
        }
        // Places the handle at the max end of the track, which scrollToCurrentLevel's formula maps
        // to level index 0; enter recomputes it from the unlocked level.
        indicatorY  = getScrollMax();
    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onBack() {
        // Back is forwarded only while the popup is visible; otherwise it does nothing here.
        if(saveProgressPopUp != null && saveProgressPopUp.isShown){
            saveProgressPopUp.onBack();
        }
    }

    @Override
    public void onTap(int x, int y) {
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch polygonSpriteBatch) {

        // Draws the first background tile at the anchor; getScaledScale is added to every X this
        // view draws.
        Bitmap.drawBitmapAt(polygonSpriteBatch,backgroundBitmap, GameManager.designWidth /2.0f - backgroundBitmap.getWidth()/2.0f + getScaledScale(),scrollAnchor.y);

        int bgRepeatCount = backgroundRepeatCount;

        for (int i = 0; i < bgRepeatCount+1; i++) {
            // Tile i is stacked one bitmap height below the previous, starting one height below
            // the anchor; tiles outside the band from -200 to 1.5 screen heights are skipped.
            float yy = scrollAnchor.y - backgroundBitmap.getHeight() * i - backgroundBitmap.getHeight();
            // skip tiles that are far outside the screen
            if (yy + backgroundBitmap.getHeight() < -200 || yy > GameManager.screenHeight * 1.5f) continue;

            Bitmap.drawBitmapAt(
                    polygonSpriteBatch,
                    backgroundBitmap,
                    GameManager.designWidth /2.0f - backgroundBitmap.getWidth()/2.0f + getScaledScale(),
                    scrollAnchor.y - backgroundBitmap.getHeight() * i - backgroundBitmap.getHeight());
        }

        for (int i = 0; i < levelCount; i++) {

            // Only buttons that onFinish flagged as selected (near the screen) are drawn; debug or
            // test mode also prints each id under its button.
            if(levelButtons[i]!=null && levelButtons[i].selected) {

                levelButtons[i].renderWithLabel(polygonSpriteBatch, Game.gameFont);
                if (Debug.debugMode || Game.isTestMode)
                    Bitmap.font.drawString(levelButtons[i].getId() + "", polygonSpriteBatch, levelButtons[i].getCenterX(), levelButtons[i].getBottom());
            }
        }

        Bitmap.drawBitmapAt(polygonSpriteBatch, comingSoonBitmap, lastLevelPosition.x- comingSoonBitmap.getWidth()/2.0f + getScaledScale(),lastLevelPosition.y - comingSoonBitmap.getHeight()/2.0f);

        if (isDragging) {
            float minScroll = getScrollMin();
            float maxScroll = getScrollMax();
            // Maps the handle position to a level number. For example, with min 350, max 1000 and
            // indicatorY 675, the fraction is 325/650 = 0.5, giving 50 of 100 levels; at the max
            // end the result is 0, so Math.max shows 1.
            int currentLevel = (int) Math.max(1, levelCount * ((maxScroll - indicatorY) / (maxScroll - minScroll)));
            // Draws the number right-aligned to the handle and vertically centred on it.
            Game.gameFont.drawString(currentLevel + "", polygonSpriteBatch, handleX - Game.gameFont.getStringWidth(currentLevel + "") + getScaledScale(), indicatorY - Game.gameFont.getLineHeight() / 2.0f);
        }
        // Draws the handle as a 10 by 50 yellow bar centred on indicatorY, opaque while dragging
        // and at alpha 100 otherwise.
        Bitmap.drawRect(polygonSpriteBatch, handleX, indicatorY - 25, 10, 50,255, 255, 0,isDragging ? 255 :100);

        creditsButton.render(polygonSpriteBatch);
        if (bonusLevelsButton != null) {
            // Re-placed every frame at 28% of the height, though it was created at 27%.
            bonusLevelsButton.setPosition((int) (GameManager.designWidth * 0.5) + getScaledScale(), (int) (GameManager.screenHeight * 0.28f - GameGDX.viewOffsetY));
            bonusLevelsButton.render(polygonSpriteBatch);
        }
        // The overlay is drawn above the list but below the save-progress button and popup.
        if (overlayScreen != null) {
            overlayScreen.paint(polygonSpriteBatch);
        }

        if (saveProgressButton != null) saveProgressButton.render(polygonSpriteBatch);
        if (saveProgressPopUp != null) saveProgressPopUp.paint(polygonSpriteBatch);

    }

    @Override
    public void onUpdate() {
    }

    /**
     * Only the pointer claimed in onKeyUp feeds handleDrag; every call is ignored while the popup
     * is shown.
     */
    @Override
    public void onKeyDown(int pointerId, int x, int y) {
        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            return;
        }

        if (activeTouchId == pointerId) {
            handleDrag(x, y);
            return;
        }

    }


    @Override
    public void onKeyUp(int pointerId, int x, int y) {
        // Arms the release handling in onPointerMove; this is set even in tutorial mode, before
        // the early return.
        touchActive = true;
        if (TutorialManager.getInstance().hasTarget()) {
            return;
        }
        // Claims a pointer only when none is tracked, and starts its movement count from zero.
        if (activeTouchId == -999) {
            activeTouchId = pointerId;
            lastTouchY = y;
            scrollDistance = 0;
        }


        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            saveProgressPopUp.pointerPressed(pointerId, x, y);
            return;
        } else if (saveProgressButton != null && saveProgressButton.containsPoint(x, y)) {
            return;
        }
        // Credits switches to view 502 as soon as it is pressed, unlike bonus levels, which only
        // shows its pressed frame here and acts on release.
        if (creditsButton.containsPoint(x, y)) {
            Game.playClickSound();
            creditsButton.nextFrame();
            Game.changeView(502);
        }
        if (bonusLevelsButton != null) {
            if (bonusLevelsButton.containsPoint(x, y)) {
                Game.playClickSound();
                bonusLevelsButton.nextFrame();
            }
        }

    }

    /**
     * Handles the end of a touch in priority order: the shown popup, then the tutorial, then
     * overlayScreen, then the list itself.
     */
    @Override
    public void onPointerMove(int pointerId, int x, int y) {


        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            saveProgressPopUp.pointerReleased(pointerId, x, y);
            return;
        }

        boolean checkCondition = TutorialManager.getInstance().hasTarget();

        if (checkCondition) {
            // In tutorial mode the only release that acts is one over the unlocked level's button
            // after the home step; it marks the tutorial shown and clears the overlay, and every
            // release in this mode returns without selecting a level.
            if (tabbedView.tutorialHomeTapped) {
                if (levelButtons[LevelInfo.getUnlockedLevelId()].containsPoint(x, y)) {
                    TutorialManager.getInstance().markPurchaseShown();
                    TabbedViewBase.clearOverlay();
                    tabbedView.tutorialHomeTapped = false;
                }
            }
            return;
        }


        if (overlayScreen != null) {
            overlayScreen.pointerReleased(pointerId, x, y);
            return;
        }

        // touchActive makes sure only one release is processed per press from onKeyUp.
        if (!touchActive) return;
        touchActive = false;
        isDragging = false;

        if (bonusLevelsButton != null) {
            // Setting frameIndex to 0 returns the bonus button to its unpressed frame.
            bonusLevelsButton.frameIndex=0;
        }

        // a release that ends a long drag is not a tap
        if (activeTouchId == pointerId) {
            activeTouchId = -999;
            // For example, smoothed moves of 4 and 5 add to 9, so the release still counts as a
            // tap; 4 and 8 add to 12, so it is treated as a scroll and ignored.
            if (scrollDistance > 10) {
                return;
            }
        }

        if (bonusLevelsButton != null) {
            bonusLevelsButton.frameIndex=0;
            // Starts a bonus run the same way a level tap does: abilities are applied, then view
            // 500 is opened.
            if (bonusLevelsButton.containsPoint(x, y)) {
                applyAbilityUpgrades();
                LevelInfo.startBonusMission();
                Game.changeView(500);
            }
        }

        // Only buttons marked selected (on screen this frame) take the touch. A hit is reported
        // back through onGUIObjectPressed.
        for (int j = 0; j < levelButtons.length; j++) {
            if (levelButtons[j].selected && levelButtons[j] != null) {
                levelButtons[j].containsPoint(x, y);
            }
        }

        // Stops momentum so the list does not keep moving after a tap.
        scrollVelocity = 0;

    }

    @Override
    public void onBecomeActive() {

    }

    @Override
    public void onScreenChanged(Screen screen) {
        // Moves the previous overlay into the inherited screen field and hides it, then shows the
        // new one; passing null leaves no overlay.
        this.screen = overlayScreen;
        if (this.screen != null) {
            this.screen.hide();
        }
        overlayScreen = screen;
        if (overlayScreen != null) {
            overlayScreen.show();
        }
    }

    @Override
    public void onFinish() {
        // The reset set by onCommandArgs runs here: it detaches the current view, disposes the
        // tracked lists, deallocates the view, turns tracking off and resumes the game. Exceptions
        // are printed, so resumeGame is still called.
        if (resetRequested) {
            resetRequested = false;
            try {
                GameView gv = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.disposeAll();
                if (gv != null) gv.deallocate();
                ListsToDisposeLists.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlatformService.resumeGame();
            return;
        }

        // While an overlay is up, only the overlay updates and the list stays frozen.
        if (overlayScreen != null) {
            overlayScreen.update();
            return;
        }

        // The scroll step runs before button layout, so buttons use this frame's positions.
        clampScroll();

        for (int i = 0; i < levelButtons.length; i++) {

            if (levelButtons[i] != null) {
                if (isOnScreen(levelPoints[i])) {
                    levelButtons[i].selected = true;
                    levelButtons[i].setPosition(levelPoints[i].x + getScaledScale(), levelPoints[i].y);
                    levelButtons[i].update();
                    // isBossLevel takes a 1-based level number, while the unlock check compares
                    // the zero-based index; the boss panel is reapplied on every frame the button
                    // is on screen.
                    if (LevelInfo.isBossLevel(i + 1) && (i <= LevelInfo.getUnlockedLevelId())) {
                        levelButtons[i].skeleton.skeleton.setAttachment("base", "bossPanel");
                    }
                } else {
                    // Off-screen buttons are flagged unselected, so paintUI and the release hit
                    // test skip them.
                    levelButtons[i].selected = false;
                }

            }
        }

        if (saveProgressPopUp != null) {
            saveProgressPopUp.update();
        }

        if (saveProgressButton != null) {
            saveProgressButton.update();
        }
    }

    @Override
    public void onEventFired(int id, String event) {
        if(saveProgressPopUp != null){
            saveProgressPopUp.onEvent(event);
        }
    }

    @Override
    public void onCommandArgs(int id, int command, String[] params) {
        // Id 123 with command 0 only schedules the reset, which runs at the next onFinish; every
        // command is also forwarded to the popup.
        if (id == 123) {
            if (command == 0) {
                resetRequested = true;
            }
        }
        if (saveProgressPopUp != null) {
            saveProgressPopUp.onCommandArgs(id, command, params);
        }
    }

    @Override
    public void animationEventOfSkeleton(int id, float value, String eventName) {
        // Skeleton animation events go to the popup only while it is visible.
        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            saveProgressPopUp.onAnimationEvent(id, value, eventName);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }

    @Override
    public boolean onGUIObjectReleased(GUIObject btn) {
        return false;
    }

    // dragging the handle scrolls directly, otherwise the list scrolls and the handle follows it
    private void handleDrag(int x, int y) {
        // Grabbing the handle at any point in a touch switches it to handle mode until release or
        // exit.
        if (isHandleTouched(x, y)) {
            isDragging = true;
        }
        // Blends the smoothed velocity toward this event's movement with factor 1.0 in handle mode
        // and 0.5 when scrolling the list.
        scrollVelocity = Utility.interpolate(scrollVelocity, y - lastTouchY, isDragging ? 1.0f : 0.5f);
        if (isDragging) applyMomentum();
        else {
            float minScroll = getScrollMin();
            float maxScroll = getScrollMax();
            // The target works out to max - (max - min) * (anchor - min) / |scrollRange|; the
            // handle eases 10% toward it on each event and is then clamped.
            indicatorY = Utility.interpolate(indicatorY, (((maxScroll - minScroll)* ((scrollAnchor.y - getScrollMin()) / (Math.abs(scrollRange))) -maxScroll) * (-1)), 0.1f);
            if (indicatorY >= maxScroll) indicatorY = maxScroll;
            if (indicatorY < minScroll) indicatorY = minScroll;

        }
        lastTouchY = y;
        // A positive velocity over 100 returns before it is counted, while a large negative one is
        // still added by its absolute value.
        if (scrollVelocity > 100) return;
        scrollDistance += (int) Math.abs(scrollVelocity);

    }

    /**
     * The handle track runs from topMargin to screenHeight minus bottomMargin, and both ends shift
     * by the camera offset.
     */
    public final float getScrollMin() {
        return topMargin + GameManager.cameraOffset;
    }

    /**
     * For example, with screenHeight 1920, camera offset 0 and the default margins, the track runs
     * from 350 to 1720.
     */
    public final float getScrollMax() {
        return GameManager.screenHeight -bottomMargin - GameManager.cameraOffset;
    }


    /**
     * The visible band extends 200 units past both edges after the view offset, so buttons just
     * off screen still update and draw.
     */
    public final boolean isOnScreen(Point point) {
        return point.y > GameGDX.viewOffsetY - 200 && point.y < (GameManager.screenHeight - GameGDX.viewOffsetY) + 200;
    }

    public final boolean isHandleTouched(float fX, float fY) {
        // The hit box is 50 wide and 100 tall, centred on the handle.
        return Math.abs((fX - (handleX))) < 25 && Math.abs((fY - (indicatorY))) < 50;
    }

    @Override
    public int getStartId() {
        // Returns 1 only when there are no sub-views, no overlay, and the tutorial is done or has
        // no target; otherwise it returns -1.
        return GameManager.currentView.getSubViews().size() <= 0
                && (TutorialManager.getInstance().isPurchaseTutShown() || !TutorialManager.getInstance().hasTarget())
                && overlayScreen == null ? 1 : -1;
    }

    @Override
    public int getEndId() {
        return 1;
    }

    /**
     * Takes a zero-based level id; any failure is printed so that analytics cannot block level
     * selection.
     */
    public final void trackLevelSelected(int id) {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("level", "" + LevelInfo.getLevelById(id).getName());
            dictionaryKeyValue.put("time", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTimeMillis));
            AnalyticsManager.logEvent("levelSelected", dictionaryKeyValue, false);
            DebugScreenDisplay.showMessage("levelSelected|" + LevelInfo.getLevelById(id).getName() + "|" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTimeMillis), 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // stops at either end of the list, then lays the level points out below the anchor
    public final void clampScroll() {
        // When not dragging, the anchor moves by the velocity unless the list is already past an
        // end: upward movement (negative) stops once level 1 is below 90% of the height, and
        // downward movement stops once the marker is above 200. These early returns also skip
        // layout and friction, so the velocity keeps its value.
        if (!isDragging) {
            if (scrollVelocity < 0 && levelPoints[0].y < GameManager.screenHeight * 0.9f - 0) {
                return;
            }
            if (scrollVelocity > 0 && lastLevelPosition.y > 200) {
                return;
            }
            scrollAnchor.set(scrollAnchor.x, scrollAnchor.y + scrollVelocity);
        }
        // Only Y is re-placed; each point's X stays as set in the constructor.
        for (int i = 0; i < levelPoints.length; i++) {
            levelPoints[i].y = scrollAnchor.y - i * 300;
        }
        lastLevelPosition.y = levelPoints[levelPoints.length - 1].y - 300;
        scrollVelocity = Utility.interpolate(scrollVelocity, 0, scrollFriction);
    }

    // moves the handle and maps its position back onto the scroll anchor
    public final void applyMomentum() {
        float minScroll = getScrollMin();
        float maxScroll = getScrollMax();
        // For example, with min 350, max 1720, scrollRange -9000 and the handle at 1035, the
        // fraction is 685/1370 = 0.5, so the anchor becomes 1720 + 4500 = 6220.
        indicatorY += scrollVelocity;
        if (indicatorY >= maxScroll) indicatorY = maxScroll;
        if (indicatorY < minScroll) indicatorY = minScroll;

        scrollAnchor.y = (float) (getScrollMax() + ((maxScroll - indicatorY) / (maxScroll - minScroll)) * Math.abs(scrollRange));
    }

    public final void scrollToCurrentLevel() {

        // Lays the points out first, because the next step measures the unlocked level's point
        // against the anchor.
        clampScroll();
        int unlockedLevel = LevelInfo.getUnlockedLevelId();
        // move the unlocked level to just below the anchor's previous position
        scrollAnchor.y += scrollAnchor.y - levelPoints[Math.min(unlockedLevel, levelPoints.length - 1)].y - 20;
        // Since point.y = anchor - u * 300, the shift above raised the anchor by u * 300 - 20, for
        // example 1480 when u is 5; this call re-places the points for the end checks below.
        clampScroll();
        // Pulls the anchor back if the jump overshot either end; these corrections reach the
        // points only at the next clampScroll.
        if (levelPoints[0].y < GameManager.screenHeight * 0.9f) {
            scrollAnchor.y += (GameManager.screenHeight * 0.9f - levelPoints[0].y );
        } else if (lastLevelPosition.y > 200) {
            scrollAnchor.y -= (lastLevelPosition.y - 200 );
        }
        float minScroll = getScrollMin();
        float maxScroll = getScrollMax();
        // The handle is placed in proportion to the unlocked index; for example, index 50 of 100
        // with min 350 and max 1720 gives 1720 - 1370 * 0.5 = 1035.
        indicatorY = maxScroll - (maxScroll - minScroll) * (unlockedLevel * 1.0f / levelPoints.length);

        if (indicatorY >= maxScroll) indicatorY = maxScroll;
        if (indicatorY < minScroll) indicatorY = minScroll;

    }

    /**
     * Each button's id and levelNumber is index + 1; buttons are created at the screen centre and
     * then moved to their points and updated once so they are positioned before the first frame.
     */
    public final void createLevelButtons() {

        levelButtons = new GUIObjectAnimated[levelCount];
        for (int i = 0; i < levelCount; i++) {
            if (levelPoints[i] == null) continue;
            levelButtons[i] = GUIObjectAnimated.createWithSkeleton(
                    i + 1
                    , new SpineSkeleton(this, BitmapCacher.levelSelectPaletteSkeleton)
                    , GameManager.designWidth / 2.0f
                    , GameManager.screenHeight / 2.0f
                    , new String[]{
                            PlatformService.getHashedString(idleAnimationId),
                            PlatformService.getHashedString(idleLockAnimationId),
                            PlatformService.getHashedString(clickedAnimationId),
                            PlatformService.getHashedString(idleCurrentLevelAnimationId)
                    }, this);
            levelButtons[i].levelNumber = i+1;

            // The unlocked level loops the current-level animation with its root bone scaled to
            // 0.1; earlier levels loop idle and later ones loop the lock animation.
            if (i == LevelInfo.getUnlockedLevelId()) {
                levelButtons[i].skeleton.setAnimationLooped(idleCurrentLevelAnimationId, true);
                levelButtons[i].skeleton.skeleton.getRootBone().setScaleX(0.1f);
                levelButtons[i].skeleton.skeleton.getRootBone().setScaleY(0.1f);
            } else if (i < LevelInfo.getUnlockedLevelId()) {
                levelButtons[i].skeleton.setAnimationLooped(idleAnimationId, true);
            } else {
                levelButtons[i].skeleton.setAnimationLooped(idleLockAnimationId, true);
            }

            // Each star count hides that many blank-star slots and shows Star in the matching
            // slots; 0 or any other count leaves the skeleton's default attachments.
            switch (LevelInfo.getLevelStars(i)) {
                case 3: {
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar3", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star3", "Star");
                }
                break;
                case 2: {
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                }
                break;
                case 1: {
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                }
                break;
            }
            levelButtons[i].setPosition(levelPoints[i].x, levelPoints[i].y);
            levelButtons[i].update();
        }
    }

    @Override
    public void enter() {
        super.enter();
        ScreenLoading.resetChallenge();
        // Resets the anchor to the constructor's start before scrolling, so the jump in
        // scrollToCurrentLevel is measured from a known position.
        scrollAnchor.y = GameManager.screenHeight - 150;
        scrollToCurrentLevel();

        // The tutorial is considered only once the player name is confirmed; the home impression
        // is logged on every entry.
        if (PlayerDataManager.isPlayerNameConfirmed()) {
            showTutorialIfNeeded();
        }
        entered = true;
        trackHomeImpression();
    }

    public final void applyAbilityUpgrades() {
        // For each ability button that has info, clears its purchase, then offers and activates
        // the ability and stores its key under the 1-based slot number; nothing happens when
        // tabbedView is null.
        if (tabbedView != null) {
            for (int i = 0; i < tabbedView.abilityButtons.length; i++) {
                AbilityInfo abilityInfo = tabbedView.abilityButtons[i].abilityInfo;
                if (abilityInfo == null) continue;
                abilityInfo.resetPurchase();
                AbilityManager.offer(abilityInfo.abilityKey);
                AbilityManager.activate(abilityInfo.abilityKey);
                LevelInfo.setInfoValue(i + 1, abilityInfo.abilityKey);
            }
        }
    }

    @Override
    public void exit() {
        super.exit();
        // Clears all touch and drag state so the next entry starts idle; scrollAnchor is left as
        // is because enter resets it.
        scrollVelocity = 0;
        lastTouchY = 0;
        isDragging = false;
        scrollDistance = 0;
        entered = false;
        touchActive = false;
        activeTouchId = -999;

    }

    public void showTutorialIfNeeded()  {
        // The tutorial is shown only when at least one ability is active and the tutorial has
        // not been completed yet. It points at the level if the home step was tapped, otherwise at the
        // first ability.
        if (!TutorialManager.getInstance().isPurchaseTutShown() && AbilityManager.countActive() > 0) {
            if (tabbedView.tutorialHomeTapped) {
                TutorialManager.getInstance().setPoint(levelPoints[LevelInfo.getUnlockedLevelId()], TutorialManager.TUTORIAL_DOWN);
            } else {
                TutorialManager.getInstance().setBone(tabbedView.ability1Bone, TutorialManager.TUTORIAL_UP);
                TabbedViewBase.setOverlayActive();
            }
        }
    }
    @Override
    public boolean onGUIObjectPressed(GUIObject button) {
        // Checks run in order: the save button, coming soon, the lock, and then level start; true
        // is returned only for the save button.
        if(saveProgressButton!=null && button.getId() == saveProgressButton.getId()) {
            saveProgressPopUp.show();
            return true;
        }
        if(button.getId() >= Game.comingSoonLevelId){
            PlatformService.showAlert(1,"Coming Soon","More awesome levels on the way, Stay Tuned !!");
            return false;
        }
        // For example, with unlocked id 4, button 6 gives 5 > 4 and is locked, while button 5 may
        // start; test mode or a disabled lock skips this check.
        if(button.getId()-1 > LevelInfo.getUnlockedLevelId() && Game.isLevelLockEnabled && !Game.isTestMode){
            PlatformService.showDialogViewWithChecks(1,"Level Locked","Complete the Previous Level to Unlock !!",new String[]{"Ok"},null,new boolean[]{true});
            return false;
        }
        // Button ids are 1-based, so id - 1 is the zero-based level index used by analytics and
        // LevelInfo.
        trackLevelSelected(button.getId() - 1);
        applyAbilityUpgrades();
        LevelInfo.selectLevel(button.getId() - 1);
        Game.changeView(500);
        return false;
    }


    @Override
    public void deallocate() {
        // Releases the popup, pack screen, atlases, sub-views, static caches, bonus button and
        // coming-soon bitmap; packScreen and the bonus button are set to null so a second call
        // skips them.
        if(saveProgressPopUp!=null) saveProgressPopUp.deallocate();
        if (packScreen != null)
            packScreen.deallocate();
        packScreen = null;
        Bitmap.disposeAtlases();
        clearSubViews();
        DeallocateStatic.deallocateAll();

        BitmapCacher.deallocate();
        BitmapCacher.clearAll();

        if(bonusLevelsButton!=null) bonusLevelsButton.deallocate();
        bonusLevelsButton = null;
        if(comingSoonBitmap!=null) comingSoonBitmap.dispose();
        comingSoonBitmap=null;
    }


    public final void trackHomeImpression() {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            // Reports the unlocked level as 1-based, while the debug message shows the zero-based
            // id; currency is the wallet balance for id 1.
            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getUnlockedLevelId() + 1);
            dictionaryKeyValue.put("unlockedUpgrades", AbilityManager.countActive());
            dictionaryKeyValue.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("homeImpression", dictionaryKeyValue, false);
            DebugScreenDisplay.showMessage("homeImpression|" + LevelInfo.getUnlockedLevelId() + "|" + AbilityManager.countActive() + "|" + PlayerWallet.getBalance(1) + "|", 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
