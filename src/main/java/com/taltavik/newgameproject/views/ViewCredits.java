/*
 * A scrolling credits screen: the constructor builds a tree of credit categories, loads the back
 * and privacy buttons and starts a thread that decides whether the privacy button is shown. Each
 * frame, onFinish ticks the timers, leaves for view 505 once exiting is set or the exit timer
 * fires, and otherwise moves the tree by scrollSpeed plus the last drag step, wrapping it at the
 * screen edges. onKeyUp starts a press or drag, onKeyDown drags, onPointerMove ends it, and
 * onPointerDown and onPointerUp handle keys and the button selector.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.utilities.Utility;

public class ViewCredits extends GameView {
    /**
     * Static and set outside this class; deallocate releases the music only when it is 506, and
     * resetPreviousView returns it to 0.
     */
    public static int previousViewId;
    public static String previousViewName;
    public boolean disposing = false;
    /**
     * Start position is 70% of screenHeight, e.g. 700 when screenHeight is 1000.
     */
    public static final float startScrollY = GameManager.screenHeight * 0.7f;

    /**
     * Pointer id that pressed the back button, or a negative sentinel (-999 at start, -99 after
     * any press or release) when none did.
     */
    public int pressedButton = -999;

    public GUIObject backButton;
    public GUIObject privacyButton;
    public Point privacyButtonPoint;
    public Bitmap background;

    /**
     * Cool-down started when the privacy settings open; while it is active, further taps on the
     * privacy button are ignored.
     */
    public Timer privacyTimer = new Timer(2);
    public CreditComponent creditsRoot;
    public float scrollY;
    public float scrollSpeed;

    public Timer exitTimer;
    public boolean exiting;
    /**
     * Pointer id currently dragging the list, reset to -99 when none; onKeyDown ignores every
     * other pointer.
     */
    public int dragPointer;
    public float lastDragY;
    /**
     * Last vertical drag step, replaced rather than summed by each move, then spent and zeroed by
     * the next onFinish.
     */
    public float dragDelta;

    public ButtonSelector buttonSelector;

    public static void resetStatics() {

    }

    //Constructor
    public ViewCredits() {
        super("ViewCredits");
        viewId = 502;
        // Scroll state is set before buildCreditList, which places the tree at scrollY, and
        // loadCreditData runs before that so the component fonts are initialised first.
        scrollSpeed = 1f;
        scrollY = startScrollY;
        loadCreditData();
        buildCreditList();
        SoundManager.loadGuiSounds();
        loadButtons();
        // Started by a back-button release in onPointerMove; the exit happens on the first
        // onFinish in which it ticks.
        exitTimer = new Timer(1.0f / 20);
        exiting = false;
        // Runs the consent check off the calling thread; permissionGranted ends up true exactly
        // when Utility.isConsentRequired returns true, and stays false until the thread finishes,
        // so meanwhile the privacy button is hidden and ignores taps.
        Thread privacyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Utility.isConsentRequired()) {
                    permissionGranted = true;
                } else {
                    permissionGranted = false;
                }
            }
        });
        privacyThread.start();
        buttonSelector = new ButtonSelector();
    }

    @Override
    public void onPointerDown(int key, int arg) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(key);
            // Key 118 turns the selector into a tap: pressing it calls onKeyUp at the selected
            // button's centre, which is where this view handles a press.
            if(key == 118 && buttonSelector.getSelectedButton() != null)
                onKeyUp(0,(int)buttonSelector.getSelectedButton().getCenterX(),(int)buttonSelector.getSelectedButton().getCenterY());
        }
        // 114 and 115 speed up scrolling in either direction, 101 leaves the credits
        switch (key) {

            case 114:
                // From the default of 1, each 114 doubles the speed (2, 4, ...), while 115 negates
                // and doubles it (1 to -2), which makes scrollY grow instead of shrink each frame.
                scrollSpeed *= 2;
                break;
            case 115:
                scrollSpeed *= -2;
                break;
            case 101:
                exitToMenu();
                break;
        }
    }

    @Override
    public void onPointerUp(int key, int arg) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(key);
            // Releasing 118 calls onPointerMove at the same centre, which ends the press, so a
            // selected back button starts the exit timer.
            if(key == 118 && buttonSelector.getSelectedButton() != null)
                onPointerMove(0,(int)buttonSelector.getSelectedButton().getCenterX(),(int)buttonSelector.getSelectedButton().getCenterY());
        }
        switch (key) {
            // 114 has no break, so releasing either key falls through and restores the default
            // speed of 1.
            case 114:

            case 115:
                scrollSpeed = 1;
        }
    }

    @Override
    public void onBack() {
        // Only flags the exit; onFinish performs it on its next run.
        exiting = true;
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch g, float alpha) {
    }

    @Override
    public void paint3D(ModelBatch batch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch g) {
        // The privacy button is drawn only once the consent thread has set permissionGranted, and
        // the selector highlight is drawn last, on top of everything.
        Bitmap.drawBitmapAt(g, background, GameManager.designWidth / 2 - background.getWidth() / 2, GameManager.screenHeight / 2 - background.getHeight() / 2);
        creditsRoot.paint(g);
        backButton.render(g);
        if(permissionGranted)
            privacyButton.render(g);

        if(buttonSelector != null)
            buttonSelector.paint(g);
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int type, int x, int y) {
        // Only the pointer that started a drag in onKeyUp moves the list; for example, lastDragY
        // 400 and y 430 give dragDelta 30, which onFinish adds to scrollY.
        if (dragPointer != type)
            return;

        dragDelta = y - lastDragY;
        lastDragY = y;

        // Reaching the outer 5% band ends the drag as a release would.
        if (isNearScreenEdge(x,y)) {
            onPointerMove(type,x,y);
        }
    }

    @Override
    public void onKeyUp(int type, int x, int y) {
        // Every press first clears the previous press and drag state, then either arms the back
        // button or starts a drag, never both.
        dragPointer = -99;
        pressedButton = -99;
        if (backButton.containsPoint(x, y)) {
            pressedButton = type;
            // Moves the back button to its next frame; the matching release in onPointerMove
            // advances it again.
            backButton.nextFrame();
            SoundManager.setSoundLooping(156, false);
        } else {
            dragPointer = type;
            lastDragY = y;
            dragDelta = 0;
        }

        // Checked apart from the back button, so a press that starts a drag can also open the
        // privacy settings; the timer stops a second tap from reopening them until onFinish stops
        // it.
        if (permissionGranted) {
            if (privacyButton.containsPoint(x,y) && !privacyTimer.isActive()) {
                privacyTimer.startSafely();
                Game.onPrivacyPolicyOpened();
                PermissionManager.showPrivacySettings(true);
            }
        }
    }

    @Override
    public void onPointerMove(int key, int x, int y) {
        // Only the pointer that pressed the back button triggers the exit, and only through
        // exitTimer, so leaving happens on a later onFinish once the timer ticks.
        if (key == pressedButton) {
            backButton.nextFrame();
            exitTimer.startSafely();
        }
        // Any release clears drag and press state, whichever pointer it comes from.
        dragDelta = 0;
        pressedButton = -99;
        dragPointer = -99;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onFinish() {
        if(buttonSelector != null)
            buttonSelector.update();

        if (privacyTimer.tick()) {
            privacyTimer.stop();
        }

        // The exit check runs before scrolling, and the return skips the scroll step for that
        // frame.
        if (exiting || exitTimer.tick()) {
            exitTimer.stop();
            exitToMenu();
            return;
        }

        // A positive scrollSpeed lowers scrollY each frame and the drag step adds on top; for
        // example, scrollY 700, speed 1 and dragDelta 30 give 729.
        scrollY = scrollY - scrollSpeed + dragDelta * 1.0f;
        dragDelta = 0;
        // The wrap tests below use the bounds from this setY, and any new scrollY reaches the tree
        // only on the next frame's setY.
        creditsRoot.setY(scrollY);

        // Once the list leaves the top edge, it restarts at screenHeight rather than at
        // startScrollY; leaving the bottom edge wraps it back so its bottom sits at 0.
        if (creditsRoot.bottom < 0) {
            // With screenHeight 1000, a bottom of -5 sets scrollY to 1000.
            scrollY = GameManager.screenHeight;
        }
        if(creditsRoot.top > GameManager.screenHeight){
            scrollY = scrollY - creditsRoot.bottom;
        }
    }

    @Override
    public void onEventFired(int type, String params) {

    }

    @Override
    public void onCommandArgs(int cmdType, int id, String[] params) {
    }

    @Override
    public void deallocate() {
        // Sub-views are released before the shared static teardown, and the music release depends
        // on the static previousViewId.
        clearSubViews();
        DeallocateStatic.deallocateAll();
        if(previousViewId == 506){
            MusicManager.releaseMusic();
        }
    }

    @Override
    public void clearSubViews() {
        // Guards against re-entry while tearing down; each resource is disposed when present and
        // then nulled, and the flag is reset at the end. paintUI and onFinish use these fields
        // without null checks, so the view must not be drawn or updated after this.
        if (disposing) return;
        disposing = true;

        if (creditsRoot != null) {
            creditsRoot.dispose();
        }
        creditsRoot = null;

        if (background != null) {
            background.dispose();
        }
        background = null;

        if (backButton != null) {
            backButton.dispose2();
        }
        backButton = null;

        if (privacyButton != null) {
            privacyButton.dispose2();
        }
        privacyButton = null;

        if (privacyButtonPoint != null)
            privacyButtonPoint.dispose();
        privacyButtonPoint = null;

        if (privacyTimer != null)
            privacyTimer.unlock();
        privacyTimer = null;

        disposing = false;
    }

    public boolean permissionGranted;

    public final CreditComponent buildCreditsSection() {
        CreditComponent root;

        CreditComponent copyright = new CreditCategory("Copyright 2020");
        copyright.add(new CreditContent("Bluefield Games Company."));
        copyright.add(new CreditContent(""));
        copyright.add(new CreditContent("Game characters, Bluefield Games"));
        copyright.add(new CreditContent("and logo are copyrights of Bluefield Games"));
        copyright.add(new CreditContent("Company."));
        copyright.add(new CreditContent("and are protected by"));
        copyright.add(new CreditContent("copyrights and trademark laws."));
        copyright.add(new CreditContent(""));
        copyright.add(new CreditContent("All rights reserved"));

        CreditComponent studio = new CreditCategory("Bluefield Games");

        CreditComponent info = new CreditCategory("Info and Support");
        info.add(new CreditContent("www.bluefield.example"));
        info.add(new CreditContent("support@bluefield.example"));

        CreditComponent privacy = buildPrivacyPolicy();
        CreditComponent disclaimer = buildDisclaimer();

        root = new CreditCategory("");
        root.add(copyright);
        root.add(new CreditCategory(""));
        root.add(studio);
        root.add(new CreditCategory(""));
        root.add(info);
        root.add(new CreditCategory(""));
        root.add(privacy);
        root.add(new CreditCategory(""));
        root.add(disclaimer);

        return root;
    }

    /**
     * A titled root followed by a spacer, then one category per discipline, each ending with an
     * empty content line that separates it from the next.
     */
    public final CreditComponent buildTeamCredits() {
        CreditComponent root = new CreditCategory("CREDITS");
        root.add(new CreditCategory(""));

        CreditComponent design = new CreditCategory("Design");
        design.add(new CreditContent("Alex Rowan"));
        design.add(new CreditContent(""));

        CreditComponent programming = new CreditCategory("Programming");
        programming.add(new CreditContent("Jordan Pike"));
        programming.add(new CreditContent(""));

        CreditComponent art = new CreditCategory("Art");
        art.add(new CreditContent("Casey Lorne"));
        art.add(new CreditContent("Morgan Hale"));
        art.add(new CreditContent("Riley Stone"));
        art.add(new CreditContent("Taylor Brook"));
        art.add(new CreditContent(""));

        CreditComponent animation = new CreditCategory("Animation");
        animation.add(new CreditContent("Sam Carver"));
        animation.add(new CreditContent(""));

        CreditCategory testing = new CreditCategory("Testing");
        testing.add(new CreditContent("Drew Ellis"));
        testing.add(new CreditContent("Quinn Parker"));
        testing.add(new CreditContent("Jamie Ward"));
        testing.add(new CreditContent(""));

        CreditCategory music = new CreditCategory("Music & Sounds");
        music.add(new CreditContent("www.zapsplat.com"));
        music.add(new CreditContent("www.soundscrate.com"));
        music.add(new CreditContent("www.opengameart.org"));
        music.add(new CreditContent(""));

        CreditCategory special = new CreditCategory("Special Thanks to");
        special.add(new CreditContent("Artwork By Pixelfern"));
        special.add(new CreditContent("https://artist.example/users/pixelfern"));
        special.add(new CreditContent(""));
        special.add(new CreditContent("libGDX"));
        special.add(new CreditContent("Blender"));
        special.add(new CreditContent("Audacity"));
        special.add(new CreditContent(""));

        root.add(design);
        root.add(programming);
        root.add(art);
        root.add(animation);
        root.add(testing);
        root.add(music);
        root.add(special);

        return root;
    }

    public final CreditComponent buildDisclaimer() {
        CreditComponent root;

        root = new CreditCategory("Disclaimer");
        root.add(new CreditContent("This software is provided without"));
        root.add(new CreditContent("warranty of any kind. Developer"));
        root.add(new CreditContent("will not be liable to any damages"));
        root.add(new CreditContent("or loss relating to your use"));
        root.add(new CreditContent("of this software"));
        root.add(new CreditContent("Visit www.bluefield.example"));
        root.add(new CreditContent("for more details"));

        return root;
    }

    public final CreditComponent buildPrivacyPolicy() {
        CreditComponent root;

        root = new CreditCategory("Privacy Policy");
        root.add(new CreditContent("www.bluefield.example/privacy"));

        return root;
    }

    public final void exitToMenu() {
        Game.changeView(505);
    }

    public final void loadButtons() {
        Bitmap buttonBitmaps[] = new Bitmap[2];
        buttonBitmaps[0] = new Bitmap("Images/GUI/TabbedView/packed/backButton");
        buttonBitmaps[1] = new Bitmap("Images/GUI/TabbedView/packed/backButtonPressed");
        background = new Bitmap("Images/GUI/TabbedView/bg1.png");
        {
            Point point = new Point();
            // Both buttons sit at 5% of screenHeight; for example, designWidth 1280 and
            // screenHeight 720 put the back button at (128, 36) and the privacy button at (1088,
            // 36).
            point.x = (int) (GameManager.designWidth * 0.1f);
            point.y = (int) (GameManager.screenHeight * 0.05f);
            backButton = GUIObject.createFrames(12, (int) point.x, (int) point.y, buttonBitmaps, 100.0f, 100.0f);
        }
        {
            privacyButtonPoint = new Point();
            privacyButtonPoint.x = (int) (GameManager.designWidth * 0.85f);
            privacyButtonPoint.y = (int) (GameManager.screenHeight * 0.05f);
            Bitmap img = new Bitmap("Images/privacyPolicy.png");
            privacyButton = GUIObject.createWithSize(13, (int) privacyButtonPoint.x, (int) privacyButtonPoint.y, img, 100, 100);
        }
    }

    public final void buildCreditList() {
        // The version line is added only on Android or iOS, after a single-space line.
        CreditComponent title = new CreditCategory("Strike Force 2");
        if (PlatformService.isAndroid() || PlatformService.isIOS()) {
            title.add(new CreditContent(" "));
            title.add(new CreditContent("Version " + Utility.getAppVersionName()));
        }
        CreditComponent baseData = buildCreditsSection();
        CreditComponent teamData = buildTeamCredits();

        CreditComponent PlayerProfileCategory = new CreditCategory("Player ID");
        String playerUuid = Utility.getPlayerUuid();
        // The player ID section appears only when a uuid is available, and its text gets a
        // trailing space.
        if (playerUuid != null) {
            playerUuid = playerUuid + " ";
            PlayerProfileCategory.add(new CreditContent(playerUuid));
        }

        creditsRoot = new CreditCategory("");
        creditsRoot.add(title);
        if (playerUuid != null) {
            creditsRoot.add(PlayerProfileCategory);
        }
        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(baseData);
        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(teamData);
        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(new CreditCategory(""));
        creditsRoot.add(new CreditCategory("THANKS FOR PLAYING!!"));

        // Places the tree at scrollY, which the constructor has already set to startScrollY.
        creditsRoot.setY((int) scrollY);
    }

    public final void loadCreditData() {
        // An exception here is printed and swallowed, so construction carries on.
        try {
            CreditCategory.init(Game.titleFont, 30);
            CreditContent.init(Game.textFont, 10);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Clears the static previous-view record; a later deallocate then skips the music release
     * unless the id is set to 506 again.
     */
    public static void resetPreviousView(){
        previousViewId = 0;
        previousViewName = null;
    }

    @Override
    public void onCommand(String command) {
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onTap(int x, int y) {

    }

    /**
     * Edge band is the outer 5% on each side: screenHeight on y and designWidth on x.
     */
    public final boolean isNearScreenEdge(int x, int y) {
        // With screenHeight 1000, y 960 exceeds 950, so the point counts as near the edge whatever
        // x is.
        if (y < 0.05f * GameManager.screenHeight || y > 0.95f * GameManager.screenHeight)
            return true;
        else
            return x < 0.05f * GameManager.designWidth || x > 0.95f * GameManager.designWidth;
    }
}
