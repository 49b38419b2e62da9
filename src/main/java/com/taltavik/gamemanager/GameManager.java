/*
 * Routes the game's lifecycle, frame and input callbacks to the current GameView, its stacked
 * GuiSubGameView overlays and the Debug layer, and keeps shared static state such as the camera,
 * the design sizes and a device id. Most entry points hold two copies of the same routing. When
 * their featureFlags entry is set, the work runs inside a catch of Throwable that logs to Debug
 * and PlatformService. Otherwise errors mostly propagate, and extra ExtensionGDX hooks run in some
 * of them. While sub-views exist, they take input in place of currentView. Key and pointer presses
 * feed appendInput, and update derives cameraOffset each frame before the views update.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.ext_gamemanager.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

public class GameManager {
    public static boolean isRunning = true;
    /**
     * Set by the constructor before anything else in it runs and cleared by reset(); it holds the
     * most recently constructed manager.
     */
    public static GameManager instance;
    /**
     * Filled once in the constructor from PlatformService.isSupported(). reset() puts it back to
     * false.
     */
    public static boolean hasPlatformFeature;
    /**
     * Holds the handle returned by Sound.loadSound for the click sound. reset() sets it to 1, not
     * to 0.
     */
    public static int clickSoundId;
    /**
     * Shared by every dispatch method. Each one checks it for null and logs instead of forwarding
     * when no view is set.
     */
    public static GameView currentView;
    /**
     * Created in the constructor. update() reads its backViewport to derive cameraOffset, and
     * restoreCamera() leaves it alone while it is null.
     */
    public static Camera2D camera;
    /**
     * Size of the screen the game is laid out for (720 x 1280, portrait), set by GameGDX before
     * anything is built.
     */
    public static int designWidth;
    public static int designHeight;
    /**
     * Screen height in design units; the width is designWidth. Set from the design size by
     * StaticInitializer.initializeGame.
     */
    public static int screenHeight;
    /**
     * The same sizes under the names other parts of the game read: gameWidth and screenScale hold
     * the width (designWidth), gameHeight the height.
     */
    public static int gameWidth, gameHeight, screenScale;
    /**
     * Recomputed at the start of every update() as 640 minus half the back viewport's world
     * height. For example, a world height of 1200 gives 640 - 600 = 40, and a world height above
     * 1280 makes it negative.
     */
    public static float cameraOffset;
    /** cameraOffset under the name the game-over screen reads. */
    public static float verticalPadding;
    /**
     * Set by onInterrupt and cleared only by clearInterrupt; nothing in this class reads it.
     */
    public static boolean isInterrupted;
    public static boolean isReady;
    /**
     * Mirrors the persisted "launchCount" value after recordLaunch has incremented it.
     */
    public static int launchCount;
    public static int unusedCounter;
    /**
     * When an entry is set, the matching entry point runs inside an error handler.
     * 0 = update
     * 1 = paint
     * 2 = paintGUI
     * 3 = paint3D
     * 4-pause
     * 5-resume
     * 6-key pressed
     * 7-key released
     * 9-pointer pressed
     * 10-pointer released
     * 11-pointer dragged
     * 12-handleswipe
     * 13-back key
     * 14-user input
     * 15-user select
     */
    public static boolean[] featureFlags = new boolean[17];
    /**
     * Once true, appendInput stops collecting input. When the constructor completes without error
     * it is true on both branches, because a missing stored id is generated immediately, so
     * collection only happens after reset() clears it.
     */
    public static boolean hasUuid;
    /**
     * Digits gathered by appendInput from key codes and press coordinates. generateUuid hashes
     * this string into the id.
     */
    public static String inputBuffer;
    public static String uuid;
    /**
     * Written at the start of both update() and paint(), so each method measures its own duration
     * from its own starting point.
     */
    public long frameStartTime;
    /**
     * Durations in microseconds, from the nanoTime difference divided by 1000. They are refreshed
     * only on frames where frameTimer.tick() returns true (update) or getElapsedFrames() returns 0
     * (paint), and they are shown through DebugScreenDisplay.
     */
    public long updateTimeUs, paintTimeUs;
    /**
     * Set to true only when ExtensionGDX takes a press in the unguarded pointerPressed branch. It
     * is cleared at the start of every pointerReleased call.
     */
    public boolean isPointerConsumed;
    /**
     * Gates when the timing values above are sampled. It is started at the end of the constructor.
     */
    public Timer frameTimer = new Timer(2f);

    public GameManager() {
        try {
            // The instance is published before the remaining setup. If any later step throws, the
            // catch only logs, and the fields after that step keep their defaults.
            instance = this;
            camera = new Camera2D();
            clickSoundId = Sound.loadSound("/audio/click.wav");
            hasPlatformFeature = PlatformService.isSupported();
            // Reading with a null default tells a stored id apart from a missing one. The second
            // read then fetches the value itself.
            hasUuid = Storage.getString("UUID", null) != null;
            if (hasUuid) uuid = Storage.getString("UUID", "");
            else generateUuid();
            frameTimer.startSafely();
        } catch (Throwable t) {
            Debug.printError("GameManager->constructor", t);
            PlatformService.logThrowable("GameManager->constructor", t);
        }
    }

    /**
     * Marks the game as interrupted and stops every sound. clearInterrupt only resets the flag and
     * does not restart any sound.
     */
    public static void onInterrupt(int reason) {
        isInterrupted = true;
        SoundManager.stopAll();
    }

    public static void generateUuid() {
        // derives the id from the collected input values
        uuid = PlatformService.hashWithSalt(inputBuffer);
        hasUuid = true;
        Storage.putString("UUID", uuid);
    }

    public static int getDeviceWidth() {
        // Needs GameGDX.instance to be set already, and so does getDeviceHeight.
        return GameGDX.instance.getScaledWidth();
    }

    public static int getDeviceHeight() {
        return GameGDX.instance.getScaledHeight();
    }

    public static float getScaledWidth() {
        // Reduces algebraically to screenHeight - 2 * cameraOffset, for example 1280 - 2 * 40 =
        // 1200. It yields NaN when screenHeight is 0.
        float width = screenHeight * ((screenHeight - cameraOffset * 2f) / screenHeight);
        return width;
    }

    /**
     * Clears the manager reference, the view and the id state. The camera, featureFlags, design
     * sizes and timing fields are left as they are. Because hasUuid becomes false and inputBuffer
     * becomes empty, input collection starts again afterwards.
     */
    public static void reset() {
        instance = null;
        hasPlatformFeature = false;
        clickSoundId = 1;
        currentView = null;
        hasUuid = false;
        inputBuffer = "";
        uuid = "";
    }

    /**
     * Takes the design size as the screen size the game draws in.
     */
    public static void applyDesignSize() {
        screenHeight = designHeight;
        // With a 720 x 1280 design, gameWidth and screenScale both become 720 and gameHeight
        // becomes 1280. screenScale is therefore a width, not a ratio.
        gameWidth = screenScale = designWidth;
        gameHeight = screenHeight;
    }

    /**
     * Puts the camera back upright at normal zoom after something drove it by hand.
     */
    public static void restoreCamera() {
        if (camera != null) {
            camera.reset(0);
        }
    }

    public static void clearInterrupt() {
        isInterrupted = false;
    }

    public static void onViewportChanged(float nw, float nh) {

    }

    /**
     * Forwards text input to the current view and then always to Debug, even when no view is set.
     * In both branches an Exception from the view is printed and swallowed, so Debug still
     * receives the input.
     */
    public void onUserInput(int invokeCanvasID, String input) {
        if (featureFlags[14]) {
            try {
                if (currentView != null) {
                    try {
                        currentView.onUserInput(invokeCanvasID, input);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().onUserInput(invokeCanvasID, input);
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_USER_INPUT", t);
                PlatformService.logThrowable("GAME_MANAGER_USER_INPUT", t);
            }
        } else {
            if (currentView != null) {
                try {
                    currentView.onUserInput(invokeCanvasID, input);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().onUserInput(invokeCanvasID, input);
        }
    }

    /**
     * Chooses a handler by invokeCanvasID before it falls back to the current view. For id 2006
     * and for purchase state 0, actionNameArr must hold at least one element. The entity found
     * under its first name must be a GUIButtonAbstract, or the cast throws.
     */
    public void onUserSelection(int invokeCanvasID, int state, String[] actionNameArr) {
        if (featureFlags[15]) {
            try {
                if (invokeCanvasID == 2006) {
                    String actionName = actionNameArr[0];
                    GUIButtonAbstract button = (GUIButtonAbstract) PolygonMap.entityMap.get(actionName);
                    if (button != null) {
                        button.reset();
                    }
                    // State 1 returns here. For this id the shop handler does not run, and Debug
                    // is not told of the selection.
                    if (state == 1) return;
                    ShopManagerV2.handleSelection(2006, actionNameArr);
                } else if (invokeCanvasID == Constants.PURCHASE_DIALOG_ID) {
                    if (state == 0) {
                        String id = actionNameArr[0];
                        // State 0 buys the item named by the first array element. Any other state
                        // closes the dialog through ShopManagerV2.
                        InformationCenter.purchase(id, 100, 2, 1);
                    } else ShopManagerV2.onDialogDismissed();
                } else if (currentView != null) {
                    currentView.onUserSelection(invokeCanvasID, state, actionNameArr);
                } else {
                    Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().onUserSelection(invokeCanvasID, state);
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_USER_SELECTION", t);
                PlatformService.logThrowable("GAME_MANAGER_USER_SELECTION", t);
            }
        } else {
            // Only this branch checks for the notification-permission canvas, and state 0 reports
            // the permission as granted. In the guarded branch that id falls through to the later
            // tests.
            if (invokeCanvasID == PostNotificationRuntimePermissionManager.CANVAS_ID) {
                if (state == 0) {
                    NotificationManager.onPermissionGranted();
                }
            } else if (invokeCanvasID == 2006) {
                String actionName = actionNameArr[0];
                GUIButtonAbstract button = (GUIButtonAbstract) PolygonMap.entityMap.get(actionName);
                if (button != null) {
                    button.reset();
                }
                if (state == 1) return;
                ShopManagerV2.handleSelection(2006, actionNameArr);
            } else if (invokeCanvasID == Constants.PURCHASE_DIALOG_ID) {
                if (state == 0) {
                    String id = actionNameArr[0];
                    InformationCenter.purchase(id, 100, 2, 1);
                } else ShopManagerV2.onDialogDismissed();
            } else if (currentView != null) {
                currentView.onUserSelection(invokeCanvasID, state, actionNameArr);
            } else {
                Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().onUserSelection(invokeCanvasID, state);
        }
    }

    /**
     * The controller argument is not passed on; the view is simply notified that a change
     * happened.
     */
    public void onControllerChange(Controller controller) {
        if (currentView != null) {
            currentView.onControllerChange();
        }
    }

    /**
     * Supplies the timestamps used to measure update and paint times.
     */
    public long getNanoTime() {
        return System.nanoTime();
    }

    public void handleSwipe(int keyCode, int pointerId) {
        if (featureFlags[12]) {
            try {
                if (currentView != null) {
                    // While sub-views exist, each of them gets the swipe from the top down, with
                    // no early stop, and currentView does not get it.
                    if (currentView.subViews.size() > 0) {
                        for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                            ((GuiSubGameView) currentView.subViews.get(i)).handleSwipe(keyCode, pointerId);
                        }
                    } else
                        currentView.handleSwipe(keyCode, pointerId);
                } else {
                    Debug.log("Game.handleSwipe:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().handleSwipe(keyCode, pointerId);
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_HANDLE_SWIPE", t);
                PlatformService.logThrowable("GAME_MANAGER_HANDLE_SWIPE", t);
            }
        } else {
            if (currentView != null) {
                if (currentView.subViews.size() > 0) {
                    for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                        ((GuiSubGameView) currentView.subViews.get(i)).handleSwipe(keyCode, pointerId);
                    }
                } else
                    currentView.handleSwipe(keyCode, pointerId);
            } else {
                Debug.log("Game.handleSwipe:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().handleSwipe(keyCode, pointerId);
        }
    }

    public void keyPressed(int keyCode, int info) {
        // ExtensionGDX can take the key before any routing happens. In that case neither the view
        // nor Debug sees it, and it is not collected by appendInput.
        if (ExtensionGDX.onKeyPressed(keyCode)) return;
        if (keyCode == 178 && Debug.debugMode) Bitmap.nameAtlases();
        if (featureFlags[6]) {
            try {
                if (currentView != null) {
                    // While the debug config view is open in debug mode, the key reaches no game
                    // view. It is still collected and still passed to Debug. Only the topmost
                    // sub-view receives it.
                    if (currentView != null && Debug.debugMode && DebugConfigView.isShowing) {
                        Debug.log("Game.keyPressed:->currentCanvas null", (short) 64);
                    } else if (currentView.subViews.size() > 0) {
                        ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onKeyPressed(keyCode);
                    } else {
                        currentView.keyPressed(keyCode, info);
                    }
                } else {
                    Debug.log("Game.keyPressed:->currentCanvas null", (short) 64);
                }
                // The key code is passed as both arguments, so key 29, for example, appends "2929"
                // to inputBuffer.
                appendInput(keyCode, keyCode);


                Debug.getInstance().keyPressed(keyCode, info);
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_KEY_PRESSED", t);
                PlatformService.logThrowable("GAME_MANAGER_KEY_PRESSED", t);
            }
        } else {
            if (currentView != null) {
                if (currentView != null && Debug.debugMode && DebugConfigView.isShowing) {
                    Debug.log("Game.keyPressed:->currentCanvas null", (short) 64);
                } else if (currentView.subViews.size() > 0) {
                    ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onKeyPressed(keyCode);
                } else {
                    currentView.keyPressed(keyCode, info);
                }
            } else {
                Debug.log("Game.keyPressed:->currentCanvas null", (short) 64);
            }
            appendInput(keyCode, keyCode);

            Debug.getInstance().keyPressed(keyCode, info);
        }
    }

    public void keyReleased(int keyCode, int info) {
        // As in keyPressed, a key that ExtensionGDX takes ends the call here, and the back-key
        // check at the end is skipped as well.
        if (ExtensionGDX.onKeyReleased(keyCode)) return;
        if (featureFlags[7]) {
            try {
                if (currentView != null) {
                    if (currentView != null && Debug.debugMode && DebugConfigView.isShowing) {
                        Debug.log("Game.keyPressed:->currentCanvas null", (short) 64);
                    } else if (currentView.subViews.size() > 0) {
                        ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onKeyReleased(keyCode);
                    } else {
                        currentView.keyReleased(keyCode, info);
                    }
                } else {
                    Debug.log("Game.keyReleased:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().keyReleased(keyCode, info);
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_KEY_RELEASED", t);
                PlatformService.logThrowable("GAME_MANAGER_KEY_RELEASED", t);
            }
        } else {
            if (currentView != null) {
                if (currentView != null && Debug.debugMode && DebugConfigView.isShowing) {
                    Debug.log("Game.keyPressed:->currentCanvas null", (short) 64);
                } else if (currentView.subViews.size() > 0) {
                    ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onKeyReleased(keyCode);
                } else {
                    currentView.keyReleased(keyCode, info);
                }
            } else {
                Debug.log("Game.keyReleased:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().keyReleased(keyCode, info);
        }

        // After normal routing, key codes 122 and 131 also trigger the back-key handling, so one
        // release can reach both the view's keyReleased and its onBackKey.
        if (keyCode == 122 || keyCode == 131) {
            onBackKey();
        }
    }

    /**
     * Unlike the other input methods, moves have no guarded branch, are not sent to Debug and are
     * not collected by appendInput.
     */
    public void pointerMoved(int x, int y) {
        if (currentView != null) {
            if (Debug.debugMode && DebugConfigView.isShowing) return;
            if (currentView.subViews.size() > 0)
                ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onPointerMoved(x, y);
            else
                currentView.pointerMoved(x, y);
        }

    }

    public void onBackKey() {
        if (featureFlags[13]) {
            try {
                if (currentView != null) {
                    if (currentView != null && Debug.debugMode && DebugConfigView.isShowing) {
                        Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);
                    } else if (currentView.subViews.size() > 0) {
                        // Only the topmost sub-view handles back while overlays are open.
                        if (currentView.subViews.size() - 1 >= 0)
                            ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onBackKey();
                    } else {
                        currentView.onBackKey();
                    }
                } else {
                    Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);
                }
                // Debug receives the back action as a key press with code 131.
                Debug.getInstance().keyPressed(131, 0);
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_BACK_KEY", t);
                PlatformService.logThrowable("GAME_MANAGER_BACK_KEY", t);
            }
        } else {
            if (currentView != null) {
                if (currentView != null && Debug.debugMode && DebugConfigView.isShowing) {
                    Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);
                } else if (currentView.subViews.size() > 0) {
                    if (currentView.subViews.size() - 1 >= 0)
                        ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onBackKey();
                } else {
                    currentView.onBackKey();
                }
            } else {
                Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().keyPressed(131, 0);
        }
    }

    public void paint(PolygonSpriteBatch polyBatch, float alpha) {
        if (featureFlags[1]) {
            try {
                frameStartTime = getNanoTime();
                if (currentView != null) {
                    // The colour buffer is cleared before the view draws. Sub-views are then drawn
                    // in list order after currentView, so later entries appear on top, and null
                    // entries are skipped.
                    Bitmap.clearColorBuffer();
                    currentView.paint(polyBatch, alpha);
                    for (int i = 0; i < currentView.subViews.size(); i++) {
                        if (currentView.subViews.get(i) != null)
                            ((GuiSubGameView) currentView.subViews.get(i)).paint(polyBatch, alpha);
                    }
                } else {
                    Debug.log("Game.paint:->currentCanvas null", (short) 64);
                    // With no view, this branch fills the screen with black, while the unguarded
                    // branch only clears the colour buffer.
                    Bitmap.clearScreenColor(ColorRGBA.BLACK);
                }
                // The measured paint time covers clearing and drawing the views, but not the debug
                // text or Debug.paint that follow.
                if (frameTimer.getElapsedFrames() == 0) paintTimeUs = (getNanoTime() - frameStartTime) / 1000;
                if (DebugScreenDisplay.isShown)
                    DebugScreenDisplay.addDebugText("rc", GameGDX.instance.spriteBatch.renderCalls);
                DebugScreenDisplay.addDebugText("UpdateTime us", updateTimeUs);
                DebugScreenDisplay.addDebugText("PaintTime us", paintTimeUs);
                // 16666 microseconds is one sixtieth of a second, rounded down, and is shown next
                // to the summed update and paint times.
                DebugScreenDisplay.addDebugText("TotalFrameTime us", paintTimeUs + updateTimeUs + " / 16666");

                Debug.paint(polyBatch);
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_PAINT", t);
                PlatformService.logThrowable("GAME_MANAGER_PAINT", t);
            }
        } else {
            frameStartTime = getNanoTime();
            if (currentView != null) {
                Bitmap.clearColorBuffer();
                if (currentView != null) currentView.paint(polyBatch, alpha);

                // In this branch, sub-views are painted only while the view reports an active
                // screen.
                if (currentView != null && currentView.getActiveScreen() != null) {

                    for (int i = 0; i < currentView.subViews.size(); i++) {
                        if (currentView.subViews.get(i) != null)
                            ((GuiSubGameView) currentView.subViews.get(i)).paint(polyBatch, alpha);
                    }
                }
            } else {
                Debug.log("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.clearColorBuffer();

            }
            if (frameTimer.getElapsedFrames() == 0) paintTimeUs = (getNanoTime() - frameStartTime) / 1000;
            if (DebugScreenDisplay.isShown)
                DebugScreenDisplay.addDebugText("rc", GameGDX.instance.spriteBatch.renderCalls);
            DebugScreenDisplay.addDebugText("UpdateTime us", updateTimeUs);
            DebugScreenDisplay.addDebugText("PaintTime us", paintTimeUs);
            DebugScreenDisplay.addDebugText("TotalFrameTime us", paintTimeUs + updateTimeUs + " / 16666");

            Debug.paint(polyBatch);
        }

    }

    public void paint3D(ModelBatch modelBatch) {
        if (featureFlags[3]) {
            try {
                if (currentView != null) {
                    currentView.paint3D(modelBatch);
                } else {
                    Debug.log("Game.paint3D:->currentCanvas null", (short) 64);
                }
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_PAINT_3D", t);
                PlatformService.logThrowable("GAME_MANAGER_PAINT_3D", t);
            }
        } else {
            if (currentView != null) {
                currentView.paint3D(modelBatch);
            } else {
                Debug.log("Game.paint3D:->currentCanvas null", (short) 64);
            }
        }
    }

    public void paintGUI(PolygonSpriteBatch polyBatch) {
        if (featureFlags[2]) {
            try {
                if (currentView != null) {

                    // Drawing order: the view's GUI first, then the sub-views' GUI, then
                    // dynamic-config clients over everything. Unlike paint, this loop does not
                    // skip null sub-view entries.
                    currentView.paintGUI(polyBatch);
                    for (int i = 0; i < currentView.subViews.size(); i++) {
                        ((GuiSubGameView) currentView.subViews.get(i)).paintGUI(polyBatch);
                    }

                    try {
                        if (!Game.disableDynamicConfig) DynamicConfigClient.renderClients(polyBatch);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (DebugScreenDisplay.isShown) {
                        DebugScreenDisplay.addDebugText("rc_gui", GameGDX.instance.spriteBatch.renderCalls);
                    }

                } else {
                    Debug.log("Game.paintGUI:->currentCanvas null", (short) 64);
                    // Outside debug mode, a missing view ends the call before Debug's GUI is
                    // drawn. In debug mode, Debug still draws.
                    if (!Debug.debugMode) return;
                }
                Debug.getInstance().paintGUI(polyBatch);
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_PAINT_GUI", t);
                PlatformService.logThrowable("GAME_MANAGER_PAINT_GUI", t);
            }
        } else {
            if (currentView != null) {

                currentView.paintGUI(polyBatch);

                // Only the unguarded branch draws the ExtensionGDX batch, and it does so between
                // the view's GUI and the sub-views.
                ExtensionGDX.drawBatch(polyBatch);

                for (int i = 0; i < currentView.subViews.size(); i++) {
                    ((GuiSubGameView) currentView.subViews.get(i)).paintGUI(polyBatch);
                }

                try {
                    // Failures from the dynamic-config clients are printed and swallowed, so
                    // Debug's GUI below still draws.
                    if (!Game.disableDynamicConfig) DynamicConfigClient.renderClients(polyBatch);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (DebugScreenDisplay.isShown) {
                    DebugScreenDisplay.addDebugText("rc_gui", GameGDX.instance.spriteBatch.renderCalls);
                }

            } else {
                Debug.log("Game.paintGUI:->currentCanvas null", (short) 64);
                if (!Debug.debugMode) return;
            }
            Debug.getInstance().paintGUI(polyBatch);
        }
    }

    public void pause() {
        if (featureFlags[4]) {
            try {
                if (currentView != null) {
                    currentView.pause();
                } else {
                    Debug.log("Game.pause:->currentCanvas null", (short) 64);
                }
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_PAUSE", t);
                PlatformService.logThrowable("GAME_MANAGER_PAUSE", t);
            }
        } else {
            if (currentView != null) {
                currentView.pause();
            } else {
                Debug.log("Game.pause:->currentCanvas null", (short) 64);
            }
        }
    }

    public void pointerDragged(int pointerId, int x, int y) {
        if (featureFlags[11]) {
            try {
                if (currentView != null) {
                    if (Debug.debugMode && DebugConfigView.isShowing) {
                        Debug.log("Game.pointerDragged:->currentCanvas null", (short) 64);
                    } else {
                        if (currentView.subViews.size() > 0) {
                            // Every sub-view receives the drag from the top down, with no early
                            // stop. currentView gets it only when there are no sub-views.
                            for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                                ((GuiSubGameView) currentView.subViews.get(i)).pointerDragged(pointerId, x, y);
                            }
                        } else
                            currentView.pointerDragged(pointerId, x, y);
                    }
                } else {
                    Debug.log("Game.pointerDragged:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().pointerDragged(pointerId, x, y);
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_POINTER_DRAGGED", t);
                PlatformService.logThrowable("GAME_MANAGER_POINTER_DRAGGED", t);
            }
        } else {
            if (currentView != null) {
                if (Debug.debugMode && DebugConfigView.isShowing) {
                    Debug.log("Game.pointerDragged:->currentCanvas null", (short) 64);
                } else {
                    if (currentView.subViews.size() > 0) {
                        for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                            ((GuiSubGameView) currentView.subViews.get(i)).pointerDragged(pointerId, x, y);
                        }
                    } else
                        currentView.pointerDragged(pointerId, x, y);
                }
            } else {
                Debug.log("Game.pointerDragged:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().pointerDragged(pointerId, x, y);

        }
    }

    public void pointerPressed(int pointerId, int x, int y) {
        if (featureFlags[9]) {
            try {
                // A press that DynamicConfigClient.canShowAt accepts returns here, so it reaches
                // no view, is not collected and is not sent to Debug.
                if (!Game.disableDynamicConfig) {
                    if (DynamicConfigClient.canShowAt(x, y)) return;
                }

                if (currentView != null) {
                    if (Debug.debugMode && DebugConfigView.isShowing) {
                        Debug.log("Game.pointerPressed:->currentCanvas null", (short) 64);
                    } else {
                        if (currentView.subViews.size() > 0) {
                            for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                                // Sub-views are asked from topmost to bottom until one returns
                                // true.
                                if (((GuiSubGameView) currentView.subViews.get(i)).onPointerPressed(pointerId, x, y)) {
                                    break;
                                }
                            }
                        } else {

                            // Reached only when there are no sub-views. If sub-views exist and
                            // none of them returns true, currentView still does not get the press.
                            currentView.pointerPressed(pointerId, x, y);

                        }
                    }
                } else {
                    Debug.log("Game.pointerPressed:->currentCanvas null", (short) 64);
                }
                // The coordinates are collected even when no view is set or the debug config view
                // is open. A press at (360, 640), for example, appends "360640".
                appendInput(x, y);
                Debug.getInstance().pointerPressed(pointerId, x, y);
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_POINTER_PRESSED", t);
                PlatformService.logThrowable("GAME_MANAGER_POINTER_PRESSED", t);
            }
        } else {

            if (!Game.disableDynamicConfig) {
                if (DynamicConfigClient.canShowAt(x, y)) return;
            }

            if (currentView != null) {
                if (Debug.debugMode && DebugConfigView.isShowing) {
                    Debug.log("Game.pointerPressed:->currentCanvas null", (short) 64);
                } else {
                    if (currentView.subViews.size() > 0) {
                        for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                            if (((GuiSubGameView) currentView.subViews.get(i)).onPointerPressed(pointerId, x, y)) {
                                break;
                            }
                        }
                    } else {

                        // Only checked when there are no sub-views. A press taken here skips
                        // appendInput and Debug and marks the pointer as consumed until the next
                        // release.
                        if (ExtensionGDX.onPointerPressed(pointerId, x, y)) {
                            isPointerConsumed = true;
                            return;
                        }

                        currentView.pointerPressed(pointerId, x, y);

                    }
                }
            } else {
                Debug.log("Game.pointerPressed:->currentCanvas null", (short) 64);
            }
            appendInput(x, y);
            Debug.getInstance().pointerPressed(pointerId, x, y);
        }
    }

    public void pointerReleased(int pointerId, int x, int y) {
        // Cleared before any routing, so a release always ends a consumed press, even when the
        // release itself is then taken by ExtensionGDX or dropped.
        isPointerConsumed = false;
        if (featureFlags[10]) {
            try {
                if (currentView != null) {
                    if (Debug.debugMode && DebugConfigView.isShowing) {
                        Debug.log("Game.pointerReleased:->currentCanvas null", (short) 64);
                    } else {
                        if (currentView.subViews.size() > 0) {
                            for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                                if (((GuiSubGameView) currentView.subViews.get(i)).onPointerReleased(pointerId, x, y)) {
                                    break;
                                }
                            }
                        } else {
                            currentView.pointerReleased(pointerId, x, y);
                        }
                    }
                } else {
                    Debug.log("Game.pointerReleased:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().pointerReleased(pointerId, x, y);
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_POINTER_RELEASED", t);
                PlatformService.logThrowable("GAME_MANAGER_POINTER_RELEASED", t);
            }
        } else {
            if (currentView != null) {
                if (Debug.debugMode && DebugConfigView.isShowing) {
                    Debug.log("Game.pointerReleased:->currentCanvas null", (short) 64);
                } else {
                    if (currentView.subViews.size() > 0) {
                        for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                            if (((GuiSubGameView) currentView.subViews.get(i)).onPointerReleased(pointerId, x, y)) {
                                break;
                            }
                        }
                    } else {
                        // A release taken by ExtensionGDX returns before Debug sees it.
                        if (ExtensionGDX.onPointerReleased(pointerId, x, y))
                            return;
                        currentView.pointerReleased(pointerId, x, y);
                    }
                }
            } else {
                Debug.log("Game.pointerReleased:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().pointerReleased(pointerId, x, y);
        }
    }


    /**
     * Concatenates both numbers onto inputBuffer until the buffer is longer than 13 characters,
     * then derives the id. For example, presses at (360, 640) add six characters each, making 6,
     * then 12, then 18, so the third press triggers generateUuid. Nothing is collected while
     * hasUuid is true.
     */
    public void appendInput(int x, int y) {
        if (!hasUuid) inputBuffer = inputBuffer + x + y;
        if (!hasUuid && inputBuffer.length() > 13) {
            generateUuid();
        }
    }

    public void resume() {
        if (featureFlags[5]) {
            try {
                if (currentView != null) {
                    currentView.resume();
                } else {
                    Debug.log("Game.resume:->currentCanvas null", (short) 64);
                }
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_RESUME", t);
                PlatformService.logThrowable("GAME_MANAGER_RESUME", t);
            }
        } else {
            if (currentView != null) {
                currentView.resume();
            } else {
                Debug.log("Game.resume:->currentCanvas null", (short) 64);
            }
        }
    }

    public void recordLaunch() {
        // The counter is seeded with "0" when it is missing, so the parse below always gets a
        // stored value. A stored value that is not an integer makes parseInt throw
        // NumberFormatException, which is not caught here.
        if (com.taltavik.platform.Storage.getString("launchCount", null) == null) {
            com.taltavik.platform.Storage.putString("launchCount", 0 + "");
        }
        int oldCounter = Integer.parseInt(com.taltavik.platform.Storage.getString("launchCount", 0 + ""));
        int newCounter = oldCounter + 1;
        com.taltavik.platform.Storage.putString("launchCount", newCounter + "");

        // Set before Game.onLaunch and the platform notification, so both see the new count. For
        // example, a stored "4" becomes "5" and launchCount becomes 5.
        launchCount = newCounter;
        Game.onLaunch();
        GameGDX.instance.notifyPlatformAction();
    }

    public void update() {
        if (camera != null && camera.backViewport != null) {
            // Computed before any view updates, so views and getScaledWidth read this frame's
            // offset. The value is kept when the camera or its back viewport is missing.
            cameraOffset = (640f - (camera.backViewport.getWorldHeight() * 0.5f));
            verticalPadding = cameraOffset;
        }
        if (featureFlags[0]) {
            try {
                frameStartTime = getNanoTime();
                if (currentView != null) {
                    // Every sub-view updates from the top down. currentView updates only when
                    // there are no sub-views and no AndroidDialogbox is showing, so an overlay or
                    // dialog pauses the main view.
                    for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                        ((GuiSubGameView) currentView.subViews.get(i)).update();
                    }
                    if (currentView.subViews.size() <= 0 && !AndroidDialogbox.isShowing) currentView.update();
                } else {
                    Debug.log("Game.update:->currentCanvas null", (short) 64);
                }
                // The sampled update time covers the view updates, but not Debug.update.
                if (frameTimer.tick())
                    updateTimeUs = (getNanoTime() - frameStartTime) / 1000;
                Debug.update();
            } catch (Throwable t) {
                Debug.printError("GAME_MANAGER_UPDATE", t);
                PlatformService.logThrowable("GAME_MANAGER_UPDATE", t);
            }
        } else {
            frameStartTime = getNanoTime();
            if (currentView != null) {
                for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                    ((GuiSubGameView) currentView.subViews.get(i)).update();
                }
                if (currentView.subViews.size() <= 0 && !AndroidDialogbox.isShowing) {

                    try {
                        // The unguarded branch also holds the view while the cloud-sync view is
                        // showing. It prints and swallows the view's exceptions, so timing and
                        // Debug.update still run.
                        if (!ExtensionGDX.isCloudSyncViewShowing()) currentView.update();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                Debug.log("Game.update:->currentCanvas null", (short) 64);
            }
            if (frameTimer.tick())
                updateTimeUs = (getNanoTime() - frameStartTime) / 1000;
            Debug.update();
        }
    }

}
