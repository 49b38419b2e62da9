/*
 * Routes every screen event through a final run method that calls each name form of that event's
 * handler once. The default body of each public handler calls its group's run method. That method
 * sets the group's bit with begin, calls every name of the group in a fixed order, and clears the
 * bit with end in a finally block. While the bit is set, any default body that is reached returns
 * at once, so only overridden names do work, and an override that calls super ends there too. Each
 * group has its own bit, so a handler in one group can start another group normally.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.AnimationEventListener;

/**
 * A state shown inside a GameView (pause, level clear, game over, loading, shops...). The view
 * owns its screens and drives the current one: onEnter/onExit when it becomes or stops being the
 * current screen, update once per frame, paint (the layer behind the GUI) and paintUI (the GUI
 * layer), and the input events.
 * <p>
 * Screens name their handlers in several forms (enter or onEnter, pointerPressed or onTouchDown,
 * paintGUI or paintUI, ...). Each group of such names below stands for one event: calling any name
 * of a group runs every override in that group once, so a screen overrides whichever form it uses.
 */
public abstract class Screen implements AnimationEventListener {
    /**
     * id can be reassigned later, while screenId keeps the value given to the constructor.
     */
    public int id;
    public String name;
    /**
     * gameView can likewise be replaced, while view keeps the GameView given to the constructor.
     */
    public GameView gameView;
    /** id and gameView under the names some callers read; both are set once, with id and gameView. */
    public final int screenId;
    public final GameView view;
    /**
     * Moves a highlight between the screen's buttons with keys or a controller, when the screen
     * sets one up.
     */
    public ButtonSelector buttonSelector;
    /**
     * True between entering and exiting.
     */
    public boolean isActive;

    /**
     * Bit per event group currently being dispatched; stops a group from running twice when its
     * handlers call each other.
     */
    public int dispatching;

    /**
     * One bit per group, 21 in all, so every group fits in the int dispatching and a handler of
     * one group never blocks another group.
     */
    public static final int INIT = 1;
    public static final int RELEASE = 1 << 1;
    public static final int ENTER = 1 << 2;
    public static final int EXIT = 1 << 3;
    public static final int PAINT = 1 << 4;
    public static final int PAINT_UI = 1 << 5;
    public static final int KEY_DOWN = 1 << 6;
    public static final int KEY_UP = 1 << 7;
    public static final int POINTER_DOWN = 1 << 8;
    public static final int POINTER_DRAG = 1 << 9;
    public static final int POINTER_UP = 1 << 10;
    public static final int POINTER_MOVE = 1 << 11;
    public static final int BACK = 1 << 12;
    public static final int SELECTION = 1 << 13;
    public static final int MESSAGE = 1 << 14;
    public static final int PAUSE = 1 << 15;
    public static final int RESUME = 1 << 16;
    public static final int ANIMATION_COMPLETE = 1 << 17;
    public static final int ANIMATION_EVENT = 1 << 18;
    public static final int VIEWPORT = 1 << 19;
    public static final int TRANSITION = 1 << 20;

    public Screen(int id, GameView gameView) {
        // Passes an empty name, so a screen built this way is not reported when it is shown.
        this(id, gameView, "");
    }

    /**
     * @param name non-empty names are reported to analytics when the screen is shown
     */
    public Screen(int id, GameView gameView, String name) {
        // The chained assignments give each pair the same value; screenId and view are final and
        // can only be set here.
        this.id = screenId = id;
        this.gameView = view = gameView;
        this.name = name;
    }

    /**
     * Releases what the screen holds; called when its view is deallocated.
     */
    public abstract void deallocate();

    /**
     * Once per frame while the screen is current.
     */
    public void update() {
        // A screen that overrides update without calling super.update() leaves its buttonSelector
        // idle.
        if (buttonSelector != null) {
            buttonSelector.update();
        }
    }

    public final boolean begin(int group) {
        // Example: during an enter dispatch, dispatching is ENTER (4). begin(ENTER) then returns
        // false, while begin(EXIT) returns true and makes dispatching 12.
        if ((dispatching & group) != 0) {
            return false;
        }
        dispatching |= group;
        return true;
    }

    public final void end(int group) {
        // Clears only this group's bit, so an outer dispatch of another group stays marked.
        dispatching &= ~group;
    }

    // ---------------------------------------------------------------- loading

    public void initialize() { runInit(); }

    public void init() { runInit(); }

    public void loadAssets() { runInit(); }

    public void loadResources() { runInit(); }

    public void onLoad() { runInit(); }

    public void loadBackground() { runInit(); }

    /**
     * Calls the six loading names in this order, so a screen that overrides both init and
     * loadResources gets init first.
     */
    public final void runInit() {
        if (!begin(INIT)) return;
        try {
            initialize();
            init();
            loadAssets();
            loadResources();
            onLoad();
            loadBackground();
        } finally {
            // Clearing the bit in finally keeps a thrown exception from leaving INIT set, which
            // would make every later init call return at once.
            end(INIT);
        }
    }

    public void release() { runRelease(); }

    public void dispose() { runRelease(); }

    public void deinit() { runRelease(); }

    public void releaseResources() { runRelease(); }

    public void unloadBackground() { runRelease(); }

    public final void runRelease() {
        if (!begin(RELEASE)) return;
        try {
            release();
            dispose();
            deinit();
            releaseResources();
            unloadBackground();
            // Dropped only after the release handlers, so they can still use it; update then skips
            // it.
            buttonSelector = null;
        } finally {
            end(RELEASE);
        }
    }

    // ---------------------------------------------------------------- becoming current

    public void onEnter() { runEnter(); }

    public void enter() { runEnter(); }

    public void activate() { runEnter(); }

    public void show() { runEnter(); }

    public void onShow() { runEnter(); }

    public void onActivate() { runEnter(); }

    public void activate(int previousScreenId) { runEnter(); }

    public void onEnter(int previousScreenId) { runEnter(); }

    /**
     * A view that calls an overridden name directly runs that override alone. Only a super call
     * from it reaches this method and the rest of the group, and there the same override is called
     * a second time.
     */
    public final void runEnter() {
        if (!begin(ENTER)) return;
        try {
            // Set before the handlers run, so they already see the screen as active; runExit
            // likewise clears it before its handlers.
            isActive = true;
            onEnter();
            enter();
            activate();
            show();
            onShow();
            onActivate();
            // -1 is passed as the previous screen id, because this method receives none.
            activate(-1);
            onEnter(-1);
        } finally {
            end(ENTER);
        }
    }

    public void onExit() { runExit(); }

    public void exit() { runExit(); }

    public void deactivate() { runExit(); }

    public void hide() { runExit(); }

    public void onHide() { runExit(); }

    public void deactivate(int nextScreenId) { runExit(); }

    public void onExit(int nextScreenId) { runExit(); }

    public final void runExit() {
        if (!begin(EXIT)) return;
        try {
            isActive = false;
            onExit();
            exit();
            deactivate();
            hide();
            onHide();
            deactivate(-1);
            // The next screen id is passed as -1 for the same reason.
            onExit(-1);
        } finally {
            end(EXIT);
        }
    }

    // ---------------------------------------------------------------- painting

    /**
     * The layer behind the GUI: the view paints it in its main pass.
     */
    public void paint(PolygonSpriteBatch batch) { runPaint(batch); }

    public void paintBackground(PolygonSpriteBatch batch) { runPaint(batch); }

    public void drawBackground(PolygonSpriteBatch batch) { runPaint(batch); }

    public void renderBackground(PolygonSpriteBatch batch) { runPaint(batch); }

    public void paintUnderlay(PolygonSpriteBatch batch) { runPaint(batch); }

    public void paintStatic(PolygonSpriteBatch batch) { runPaint(batch); }

    public final void runPaint(PolygonSpriteBatch batch) {
        if (!begin(PAINT)) return;
        try {
            // All six names receive the same batch, starting with paint and ending with
            // paintStatic.
            paint(batch);
            paintBackground(batch);
            drawBackground(batch);
            renderBackground(batch);
            paintUnderlay(batch);
            paintStatic(batch);
        } finally {
            end(PAINT);
        }
    }

    /**
     * The GUI layer: the view paints it in its GUI pass.
     */
    public void paintUI(PolygonSpriteBatch batch) { runPaintUI(batch); }

    public void paintGUI(PolygonSpriteBatch batch) { runPaintUI(batch); }

    public void paintOverlay(PolygonSpriteBatch batch) { runPaintUI(batch); }

    /**
     * render belongs to the GUI layer group, not to the background group.
     */
    public void render(PolygonSpriteBatch batch) { runPaintUI(batch); }

    public final void runPaintUI(PolygonSpriteBatch batch) {
        if (!begin(PAINT_UI)) return;
        try {
            paintUI(batch);
            paintGUI(batch);
            paintOverlay(batch);
            render(batch);
        } finally {
            end(PAINT_UI);
        }
    }

    // ---------------------------------------------------------------- keys

    public void keyPressed(int keyCode) { runKeyDown(keyCode); }

    public void onKeyDown(int keyCode) { runKeyDown(keyCode); }

    public void onKeyPressed(int keyCode) { runKeyDown(keyCode); }

    public void keyPressed(int keyCode, int keyChar) { runKeyDown(keyCode); }

    public void onKey(int keyCode, int action) { runKeyDown(keyCode); }

    public final void runKeyDown(int keyCode) {
        if (!begin(KEY_DOWN)) return;
        try {
            keyPressed(keyCode);
            onKeyDown(keyCode);
            onKeyPressed(keyCode);
            // The forms with extra arguments get 0 for keyChar and for action whenever the
            // dispatch passes through here.
            keyPressed(keyCode, 0);
            onKey(keyCode, 0);
        } finally {
            end(KEY_DOWN);
        }
    }

    public void keyReleased(int keyCode) { runKeyUp(keyCode); }

    public void onKeyUp(int keyCode) { runKeyUp(keyCode); }

    public void onKeyReleased(int keyCode) { runKeyUp(keyCode); }

    /**
     * This one-argument onPointerUp takes a key code and belongs to the key-up group; the
     * three-argument onPointerUp is in the pointer-up group.
     */
    public void onPointerUp(int keyCode) { runKeyUp(keyCode); }

    public final void runKeyUp(int keyCode) {
        if (!begin(KEY_UP)) return;
        try {
            keyReleased(keyCode);
            onKeyUp(keyCode);
            onKeyReleased(keyCode);
            onPointerUp(keyCode);
        } finally {
            end(KEY_UP);
        }
    }

    // ---------------------------------------------------------------- pointer

    public void pointerPressed(int pointerId, int x, int y) { runPointerDown(pointerId, x, y); }

    public void onPointerPressed(int pointerId, int x, int y) { runPointerDown(pointerId, x, y); }

    public void onTouchDown(int pointerId, int x, int y) { runPointerDown(pointerId, x, y); }

    public void onPointerDown(int pointerId, int x, int y) { runPointerDown(pointerId, x, y); }

    /**
     * The three-argument onKeyUp is part of the pointer-down group, unlike the one-argument
     * onKeyUp, which is key-up.
     */
    public void onKeyUp(int pointerId, int x, int y) { runPointerDown(pointerId, x, y); }

    /**
     * Reached directly, this starts the dispatch with x and y set to 0, so every other
     * pointer-down handler sees (0, 0) for that press.
     */
    public void onPointerPressed(int pointerId) { runPointerDown(pointerId, 0, 0); }

    public final void runPointerDown(int pointerId, int x, int y) {
        if (!begin(POINTER_DOWN)) return;
        try {
            pointerPressed(pointerId, x, y);
            onPointerPressed(pointerId, x, y);
            onTouchDown(pointerId, x, y);
            onPointerDown(pointerId, x, y);
            onKeyUp(pointerId, x, y);
            onPointerPressed(pointerId);
        } finally {
            end(POINTER_DOWN);
        }
    }

    public void pointerDragged(int pointerId, int x, int y) { runPointerDrag(pointerId, x, y); }

    public void onPointerDragged(int pointerId, int x, int y) { runPointerDrag(pointerId, x, y); }

    public void onTouchMove(int pointerId, int x, int y) { runPointerDrag(pointerId, x, y); }

    /**
     * onPointerMove with a pointer id is a drag; the two-argument onPointerMove, for hover, is a
     * separate group.
     */
    public void onPointerMove(int pointerId, int x, int y) { runPointerDrag(pointerId, x, y); }

    public void onPointerMoved(int pointerId, int x, int y) { runPointerDrag(pointerId, x, y); }

    /**
     * onKeyDown with a pointer and coordinates is dispatched as a drag, apart from the
     * one-argument key-down form.
     */
    public void onKeyDown(int pointerId, int x, int y) { runPointerDrag(pointerId, x, y); }

    public final void runPointerDrag(int pointerId, int x, int y) {
        if (!begin(POINTER_DRAG)) return;
        try {
            pointerDragged(pointerId, x, y);
            onPointerDragged(pointerId, x, y);
            onTouchMove(pointerId, x, y);
            onPointerMove(pointerId, x, y);
            onPointerMoved(pointerId, x, y);
            onKeyDown(pointerId, x, y);
        } finally {
            end(POINTER_DRAG);
        }
    }

    public void pointerReleased(int pointerId, int x, int y) { runPointerUp(pointerId, x, y); }

    public void onPointerReleased(int pointerId, int x, int y) { runPointerUp(pointerId, x, y); }

    public void onTouchUp(int pointerId, int x, int y) { runPointerUp(pointerId, x, y); }

    public void onPointerUp(int pointerId, int x, int y) { runPointerUp(pointerId, x, y); }

    /**
     * onRatingClick is called on every pointer release, whatever was pressed.
     */
    public void onRatingClick(int pointerId, int x, int y) { runPointerUp(pointerId, x, y); }

    /**
     * Like the one-argument press form, this passes 0, 0 as the coordinates.
     */
    public void onPointerReleased(int pointerId) { runPointerUp(pointerId, 0, 0); }

    public final void runPointerUp(int pointerId, int x, int y) {
        if (!begin(POINTER_UP)) return;
        try {
            pointerReleased(pointerId, x, y);
            onPointerReleased(pointerId, x, y);
            onTouchUp(pointerId, x, y);
            onPointerUp(pointerId, x, y);
            onRatingClick(pointerId, x, y);
            onPointerReleased(pointerId);
        } finally {
            end(POINTER_UP);
        }
    }

    /**
     * The pointer moved without being pressed (mouse hover).
     */
    public void pointerMoved(int x, int y) { runPointerMove(x, y); }

    public void onPointerMove(int x, int y) { runPointerMove(x, y); }

    /**
     * onTap runs for pointer movement without a press, as part of the hover group.
     */
    public void onTap(int x, int y) { runPointerMove(x, y); }

    public final void runPointerMove(int x, int y) {
        if (!begin(POINTER_MOVE)) return;
        try {
            pointerMoved(x, y);
            onPointerMove(x, y);
            onTap(x, y);
        } finally {
            end(POINTER_MOVE);
        }
    }

    // ---------------------------------------------------------------- back, dialogs, messages

    public void onBack() { runBack(); }

    public void back() { runBack(); }

    public void onBackKey() { runBack(); }

    public void onBackPressed() { runBack(); }

    /**
     * onClose is called on every back event.
     */
    public void onClose() { runBack(); }

    public final void runBack() {
        if (!begin(BACK)) return;
        try {
            onBack();
            back();
            onBackKey();
            onBackPressed();
            onClose();
        } finally {
            end(BACK);
        }
    }

    /**
     * The player answered a dialog: which dialog, the chosen option and the dialog's options.
     */
    public void onCommandArgs(int requestId, int option, String[] params) { runSelection(requestId, option, params); }

    public void onUserSelection(int requestId, int option, String[] params) { runSelection(requestId, option, params); }

    /**
     * The three-argument onMessage and onCommand belong to this group; their one-String forms are
     * in the message group below.
     */
    public void onMessage(int requestId, int option, String[] params) { runSelection(requestId, option, params); }

    public void forwardArrayEvent(int requestId, int option, String[] params) { runSelection(requestId, option, params); }

    public void onSelection(int requestId, int option, String[] params) { runSelection(requestId, option, params); }

    public void handleEvent(int requestId, int option, String[] params) { runSelection(requestId, option, params); }

    public void onActivityResult(int requestId, int option, String[] params) { runSelection(requestId, option, params); }

    public void onCommand(int requestId, int option, String[] params) { runSelection(requestId, option, params); }

    public void onRequestResult(int requestId, int option, String[] params) { runSelection(requestId, option, params); }

    /**
     * All nine names get the same requestId, option and params array, so a handler that changes an
     * element of params changes what later handlers see.
     */
    public final void runSelection(int requestId, int option, String[] params) {
        if (!begin(SELECTION)) return;
        try {
            onCommandArgs(requestId, option, params);
            onUserSelection(requestId, option, params);
            onMessage(requestId, option, params);
            forwardArrayEvent(requestId, option, params);
            onSelection(requestId, option, params);
            handleEvent(requestId, option, params);
            onActivityResult(requestId, option, params);
            onCommand(requestId, option, params);
            onRequestResult(requestId, option, params);
        } finally {
            end(SELECTION);
        }
    }

    /**
     * A text message for the screen (typed input, a named event).
     */
    public void onEventFired(String message) { runMessage(message); }

    public void onMessage(String message) { runMessage(message); }

    public void onCommand(String message) { runMessage(message); }

    public void forwardStringEvent(String message) { runMessage(message); }

    public void onKeyInput(String message) { runMessage(message); }

    /**
     * onPathSelected is one more name of the message group and receives every message dispatched
     * there.
     */
    public void onPathSelected(String message) { runMessage(message); }

    public final void runMessage(String message) {
        if (!begin(MESSAGE)) return;
        try {
            onEventFired(message);
            onMessage(message);
            onCommand(message);
            forwardStringEvent(message);
            onKeyInput(message);
            onPathSelected(message);
        } finally {
            end(MESSAGE);
        }
    }

    // ---------------------------------------------------------------- app life cycle

    public void pause() { runPause(); }

    public void onPause() { runPause(); }

    /**
     * reason is 0 whenever the dispatch started from another name.
     */
    public void onInterrupt(int reason) { runPause(); }

    public final void runPause() {
        if (!begin(PAUSE)) return;
        try {
            pause();
            onPause();
            onInterrupt(0);
        } finally {
            end(PAUSE);
        }
    }

    public void resume() { runResume(); }

    public void onResume() { runResume(); }

    public void onResume(int reason) { runResume(); }

    public void onBecomeActive() { runResume(); }

    /**
     * resume, onResume, onResume(0) and onBecomeActive run in that order; unlike enter and exit,
     * this group leaves isActive untouched.
     */
    public final void runResume() {
        if (!begin(RESUME)) return;
        try {
            resume();
            onResume();
            onResume(0);
            onBecomeActive();
        } finally {
            end(RESUME);
        }
    }

    public void onViewportChanged(int width, int height) { runViewport(width, height); }

    public void onSizeChanged(int width, int height) { runViewport(width, height); }

    /**
     * onViewportChanged runs before onSizeChanged, and both get the same width and height.
     */
    public final void runViewport(int width, int height) {
        if (!begin(VIEWPORT)) return;
        try {
            onViewportChanged(width, height);
            onSizeChanged(width, height);
        } finally {
            end(VIEWPORT);
        }
    }

    /**
     * Id of the transition the view should play to leave this screen, -1 while it must stay.
     */
    public int getTransitionId() { return runTransition(); }

    public int getEndId() { return runTransition(); }

    public int getNextScreen() { return runTransition(); }

    /**
     * Asks the getters in turn and keeps the first answer that is not -1; the later getters are
     * then not called. A default getter answers -1 because its own runTransition call finds
     * TRANSITION set. Example: a screen that overrides only getNextScreen to return 5 gets -1 from
     * getTransitionId and from getEndId, and then 5.
     */
    public final int runTransition() {
        // A nested call made during the dispatch answers -1, the value meaning the screen stays.
        if (!begin(TRANSITION)) return -1;
        try {
            int transition = getTransitionId();
            if (transition == -1) {
                transition = getEndId();
            }
            if (transition == -1) {
                transition = getNextScreen();
            }
            return transition;
        } finally {
            end(TRANSITION);
        }
    }

    // ---------------------------------------------------------------- skeleton events

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) { runAnimationComplete(animationId); }

    public void onAnimationComplete(int animationId) { runAnimationComplete(animationId); }

    public void animationStateComplete(int animationId) { runAnimationComplete(animationId); }

    public void onTriggerEvent(int animationId) { runAnimationComplete(animationId); }

    public final void runAnimationComplete(int animationId) {
        if (!begin(ANIMATION_COMPLETE)) return;
        try {
            // The interface callback is itself one of the group's names, so skeleton completions
            // reach onAnimationComplete and the other names.
            animationStateCompleteOfSkeleton(animationId);
            onAnimationComplete(animationId);
            animationStateComplete(animationId);
            onTriggerEvent(animationId);
        } finally {
            end(ANIMATION_COMPLETE);
        }
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float time, String eventName) { runAnimationEvent(eventId, time, eventName); }

    public void onSkeletonEvent(int eventId, float time, String eventName) { runAnimationEvent(eventId, time, eventName); }

    public void onEvent(int eventId, float time, String eventName) { runAnimationEvent(eventId, time, eventName); }

    /**
     * The forms without time and name start the dispatch with time 0 and a null name, so handlers
     * that take those arguments must accept null.
     */
    public void onAnimationEvent(int eventId) { runAnimationEvent(eventId, 0, null); }

    public void onEvent(int eventId) { runAnimationEvent(eventId, 0, null); }

    public final void runAnimationEvent(int eventId, float time, String eventName) {
        if (!begin(ANIMATION_EVENT)) return;
        try {
            animationEventOfSkeleton(eventId, time, eventName);
            onSkeletonEvent(eventId, time, eventName);
            onEvent(eventId, time, eventName);
            onAnimationEvent(eventId);
            onEvent(eventId);
        } finally {
            end(ANIMATION_EVENT);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int previousAnimationId, int newAnimationId) {
        // Screens play their skeleton animations to the end; an interrupted one needs no handling.
    }

    @Override
    public String toString() {
        // Example: a subclass PauseScreen with id 3 prints PauseScreen(3).
        return getClass().getSimpleName() + "(" + id + ")";
    }
}
