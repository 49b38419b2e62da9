/*
 * The constructor runs a fixed sequence: become currentView, initialize, record screen as
 * mainScreen, postInit, then onEnterView. Because this runs inside the superclass constructor, a
 * subclass's initialize override executes before that subclass's own field initialisers and
 * constructor body. screen may later be swapped for an overlay, while mainScreen keeps the
 * original so both can be exited and released. deallocate tears the whole view down once, guarded
 * by releasing against reentry.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;

/**
 * Base of the menu views. A view builds its GUI in initialize (by default createScreen), then
 * postInit hands its buttons to the key selector and the view is entered. Input, update and
 * painting go to the view's screen, its scrolling list and the tutorial, if it has them.
 * The screen's paint is the layer behind the GUI and its paintUI the GUI layer.
 * Pointer callbacks follow GameView's routing: onKeyUp is the press, onKeyDown the drag and
 * onPointerMove the release; onPointerDown and onPointerUp carry key presses and releases, and
 * onFinish runs every frame.
 */
public abstract class GUIGameView extends GameView {
    /**
     * The menu view that takes input; gameplay clears it while it builds.
     */
    public static GUIGameView currentView;
    /**
     * Static, so one tutorial is shared by whichever view is current; resetStatic clears it.
     */
    public static GameTutorial tutorial;

    public ScrollingButtonManager scrollingButtonManager;
    public ButtonSelector buttonSelector = new ButtonSelector();
    /**
     * The screen the view built for itself; an overlay screen (adjusting the controls) hands back
     * to it.
     */
    public Screen mainScreen;
    /**
     * True only while deallocate runs, so a nested deallocate call returns at once.
     */
    public boolean releasing;

    public GUIGameView(int viewId) {
        super();
        this.viewId = viewId;
        this.name = getClass().getSimpleName();
        trackView(name, "NA");
        // Set before initialize so code run while building the screen already finds this view as
        // current.
        currentView = this;
        initialize();
        // Captured straight after initialize, before any overlay can replace screen.
        mainScreen = screen;
        // postInit follows initialize so getSelectableButtons can return buttons that initialize
        // created.
        postInit();
        onEnterView();
    }

    public static void resetStatic() {
        currentView = null;
        tutorial = null;
    }

    public void initialize() {
        createScreen();
    }

    /**
     * Builds the view's screen. A view that draws only its own buttons has none.
     */
    public void createScreen() {
        screen = null;
    }

    public void postInit() {
        buttonSelector.setButtons(getSelectableButtons());
    }

    /**
     * The buttons the direction keys move between.
     */
    public SelectableButton[] getSelectableButtons() {
        return new SelectableButton[0];
    }

    public void onEnterView() {
        if (screen != null) {
            screen.enter();
        }
    }

    public void onExitView() {
        if (screen != null) {
            screen.exit();
        }
    }

    /**
     * The adjust-controls screen is done: the view's own screen comes back.
     */
    public void exitAdjustControls() {
        // With no overlay showing, screen equals mainScreen, so nothing is exited or freed; the
        // main screen is re-entered either way.
        if (screen != null && screen != mainScreen) {
            screen.exit();
            screen.deallocate();
        }
        screen = mainScreen;
        if (screen != null) {
            screen.enter();
        }
    }

    @Override
    public void onKeyUp(int pointerId, int x, int y) {
        // The scrolling list sees each pointer event before the screen, and neither can stop the
        // other from receiving it.
        if (scrollingButtonManager != null) {
            scrollingButtonManager.pointerPressed(pointerId, x, y);
        }
        if (screen != null) {
            screen.pointerPressed(pointerId, x, y);
        }
    }

    @Override
    public void onKeyDown(int pointerId, int x, int y) {
        if (scrollingButtonManager != null) {
            scrollingButtonManager.pointerDragged(pointerId, x, y);
        }
        if (screen != null) {
            screen.pointerDragged(pointerId, x, y);
        }
    }

    @Override
    public void onPointerMove(int pointerId, int x, int y) {
        // A release the tutorial takes stops here, so the list and screen never see a tap that
        // only advanced the tutorial.
        if (tutorial != null && tutorial.onPointerReleased(x, y)) {
            return;
        }
        if (scrollingButtonManager != null) {
            scrollingButtonManager.pointerReleased(pointerId, x, y);
        }
        if (screen != null) {
            screen.pointerReleased(pointerId, x, y);
        }
    }

    /**
     * The select key acts as a tap at the centre of the selected button.
     */
    @Override
    public void onPointerDown(int key, int arg) {
        // The selector handles the key first, so a direction key has already moved the selection
        // when it is read below.
        buttonSelector.keyPressed(key);
        GUIObject selected = buttonSelector.getSelectedButton();
        // KEY_SELECT becomes a press on pointer 0 at the selected button's centre; with the
        // matching release in onPointerUp, a key press acts like a tap.
        if (key == ButtonSelector.KEY_SELECT && selected != null) {
            onKeyUp(0, (int) selected.getCenterX(), (int) selected.getCenterY());
        }
        if (screen != null) {
            screen.onKeyDown(key);
        }
    }

    @Override
    public void onPointerUp(int key, int arg) {
        buttonSelector.keyReleased(key);
        GUIObject selected = buttonSelector.getSelectedButton();
        if (key == ButtonSelector.KEY_SELECT && selected != null) {
            // The release goes through onPointerMove, so the tutorial can also take it.
            onPointerMove(0, (int) selected.getCenterX(), (int) selected.getCenterY());
        }
        if (screen != null) {
            screen.onKeyUp(key);
        }
    }

    /**
     * A pointer moving without a press selects the button it is over.
     */
    @Override
    public void pointerMoved(int x, int y) {
        buttonSelector.pointerMoved(x, y);
        super.pointerMoved(x, y);
    }

    @Override
    public void onFinish() {
        // Each frame updates the selector, then the list, then the screen.
        buttonSelector.update();
        if (scrollingButtonManager != null) {
            scrollingButtonManager.update();
        }
        if (screen != null) {
            screen.update();
        }
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onTap(int x, int y) {
    }

    @Override
    public void onEventFired(int id, String text) {
    }

    @Override
    public void onCommandArgs(int command, int option, String[] args) {
        if (screen != null) {
            screen.onUserSelection(command, option, args);
        }
    }

    @Override
    public void onBack() {
        if (screen != null) {
            screen.onBack();
        }
    }

    /**
     * The layer behind the GUI: the screen's background.
     */
    @Override
    public void paintWithAlpha(PolygonSpriteBatch batch, float alpha) {
        if (screen != null) {
            screen.paint(batch);
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void paintUI(PolygonSpriteBatch batch) {
        // Draw order is screen GUI, scrolling list, selection highlight, then the tutorial, so its
        // frame and message lie over everything.
        if (screen != null) {
            screen.paintUI(batch);
        }
        if (scrollingButtonManager != null) {
            scrollingButtonManager.paint(batch);
        }
        buttonSelector.render(batch);
        if (tutorial != null) {
            tutorial.paint(batch);
        }
    }

    @Override
    public void deallocate() {
        if (releasing) {
            return;
        }
        releasing = true;
        onExitView();
        clearSubViews();
        // An overlay still showing is freed separately; the inequality check keeps mainScreen from
        // being freed twice.
        if (screen != null && screen != mainScreen) {
            screen.deallocate();
        }
        if (mainScreen != null) {
            mainScreen.deallocate();
        }
        screen = null;
        mainScreen = null;
        if (scrollingButtonManager != null) {
            scrollingButtonManager.dispose();
        }
        scrollingButtonManager = null;
        buttonSelector.dispose();
        // currentView is cleared only while it still points here, so a newer view that was already
        // built stays current.
        if (currentView == this) {
            currentView = null;
        }
        releasing = false;
    }
}
