/*
 * Runs the game as a libGDX application and input receiver: create resets start-up and the task
 * executor, and each render call works through one start-up step of runInitStep, with initGame
 * building the batch, shaders, game manager and input mapper. After start-up, render paces frames
 * to 16 ms, runs fixed-step updateFrame calls, hands tasks queued by runLater to a single
 * background thread, and draws the passes listed in renderPassOrder. Touch events are converted
 * through the HUD viewport before reaching the game manager, while keys and controller events go
 * through the static input mapper. Many fields are public statics shared with the rest of the
 * game, and resize keeps the HUD viewport position and offsets in them.
 */
package com.taltavik.platform;
import com.taltavik.riextensions.utilities.collections.ArrayList;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.DebugScreenRecorder;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.Camera2D;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.InputDevice;
import com.taltavik.platform.inputmapping.UserToInputMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameGDX extends ApplicationAdapter implements InputProcessor, ControllerListener {

    public enum shaderPrecsions{
        mediump ,
        highp
    }

    /**
     * -999 is a sentinel meaning the HUD viewport's screen Y has not been worked out yet; the
     * first resize fills it in and resetStatic puts the sentinel back.
     */
    public static int scrollOffset = -999;

    /**
     * Tasks queued from any thread by runLater; render copies and clears the list under its own
     * lock and hands the batch to the single-thread executor, so the tasks run off the render
     * thread in the order they were queued.
     */
    public static final java.util.ArrayList pendingRunnables = new java.util.ArrayList();

    /**
     * Set by every constructor call, so the most recently built instance is the one other code
     * reaches.
     */
    public static GameGDX instance;
    public int screenWidth;

    public int screenHeight;

    public PolygonSpriteBatch spriteBatch;

    public shaderPrecsions precision;

    public ModelBatch modelBatch;

    public MyGesture gestureHandler;

    /**
     * Id of the thread that ran initGame, which is the render thread; it is passed to
     * ExtensionGDX.onUpdate every frame.
     */
    public static long glThreadId;

    public Vector2 touchPosition = new Vector2();

    public PlatformUtilities platform;

    /**
     * Becomes true after mouse or keyboard input and false after controller axis or button input,
     * so it shows which kind of device was used last.
     */
    public static boolean inputActive;

    /**
     * lastTickTime and tickDurationNanos measure the gap between render calls in nanoseconds,
     * while updateStartNanos and updateEndNanos bracket the update and draw work inside one call.
     */
    public long lastTickTime;
    public long tickDurationNanos = 1;
    public long updateStartNanos;
    public long updateEndNanos;
    public float averageFrameTime;
    /**
     * Milliseconds of elapsed time not yet used up by fixed 16 ms updates in render.
     */
    public long fixedStepAccumulator;
    public long lastFrameTime;

    public static double pixelFillCount;
    public static double textureFillCount;
    public int renderCallCount;
    public int frameCounter = 0;
    public float frameTimeSum;


    public Thread loadingThread;

    public int loadCounter;

    public static UserToInputMapper inputMapper;

    public GameManager gameManager;

    public boolean unusedFlagJ = false;
    public static boolean initialized;

    public Random random = new Random();

    public long accumulatedTime;
    /**
     * Length of one fixed update in milliseconds; 16 ms gives about 62 updates per second.
     */
    public final int targetFrameMillis = 16;

    public static int viewOffsetY;

    public boolean loadingActive = false;

    /**
     * Start-up stage driven by runInitStep; create resets it to 0, and a value of 6 or more means
     * start-up is finished.
     */
    public static int initStep;

    /**
     * Holds the same matrix object as the game camera's combined matrix, so camera updates take
     * effect without this field being assigned again.
     */
    public Matrix4 projectionMatrix;

    public Matrix4 hudProjectionMatrix;

    public static ShaderProgram defaultShader;

    public static ShaderProgram highpShader;
    /**
     * Order in which renderFrame draws its passes: game world, 3D, HUD, then the polygon map
     * overlay.
     */
    public int[] renderPassOrder = new int[]{1, 3, 2, 4};

    public static boolean unusedFlagU;

    /**
     * These three offsets are recomputed by resize from the HUD world height and zeroed by
     * resetStatic.
     */
    public static float prevOffset;
    public static float currentOffset;
    public static float offsetDelta;
    /**
     * Static, yet replaced by every constructor call.
     */
    public static GameVibrationQueue vibrationQueue;
    /** Input devices (keyboard, controllers) chosen for the players on the controller screen. */
    public InputDevice[] inputDevices;
    public Connectivity connectivity = new Connectivity();
    public FileSystem fileSystem = new FileSystem();

    public static void noop() {

    }

    /**
     * Can be called from any thread; the add locks the same list that render locks while it copies
     * and clears it.
     */
    public static void runLater(Runnable r) {
        java.util.ArrayList list = pendingRunnables;
        synchronized (list) {
            list.add(r);
        }
    }

    public static void postRunnable(Runnable r) {
        runLater(r);
    }

    /**
     * Puts the layout and input statics back to their start values, for a fresh start of the
     * game.
     */
    public static void resetStatic() {
        scrollOffset = -999;
        viewOffsetY = 0;
        prevOffset = 0;
        currentOffset = 0;
        offsetDelta = 0;
        inputActive = false;
        pixelFillCount = 0;
        textureFillCount = 0;
    }

    public ExecutorService executor;
    public final int defaultCount = 2;
    public final int defaultCap = 10;
    public boolean unusedFlagR = false;

    public boolean paused = false;
    public Runnable[] unusedRunnables = null;
    public AxisListener axisListener;
    public SkeletonRenderer skeletonRenderer;
    public float[] tempValues = new float[3];
    public int lastIndex = -1;

    /**
     * Shader precision starts at mediump, and the vibration queue is created here so that it
     * exists before initGame runs.
     */
    public GameGDX(PlatformUtilities platform) {
        this.instance = this;
        this.platform = platform;
        this.precision = shaderPrecsions.mediump;
        this.vibrationQueue = new GameVibrationQueue();
    }

    /**
     * Returns true while start-up is still in progress, which makes render skip the rest of the
     * frame; from step 6 on it returns false. Step 0 only spends one frame, step 1 pauses the
     * platform, step 3 runs initGame and step 5 applies a first resize with the current window
     * size.
     */
    public final boolean runInitStep() {
        if (initStep >= 6) {
            return false;
        }
        if (initStep == 0) {
            initStep++;
            return true;
        }
        if (initStep == 1) {
            initStep++;
            platform.onPause();
            return true;
        }
        // initStep is incremented both before and after initGame, so a normal run goes straight
        // from 3 to 5 and step 4 only remains if initGame throws partway through.
        if (initStep == 3) {
            initStep++;
            initGame();
            initStep++;
            return true;
        }
        if (initStep == 5) {
            initStep++;
            resize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
            return true;
        }
        // steps 2 and 4 keep waiting without advancing
        if (initStep == 4 || initStep == 2) {
            // This method never moves initStep on from 2, so start-up continues only once the
            // public static initStep is changed from outside it.
            return true;
        }
        return false;
    }

    /**
     * Lasts only for the rest of the current frame, because renderFrame switches back to the
     * default shader and mediump at its start.
     */
    public void switchToHighp() {
        if (precision != shaderPrecsions.highp) {
            precision = shaderPrecsions.highp;
            spriteBatch.setShader(highpShader);
        }
    }

    /**
     * Restarts start-up at step 0 and replaces the task executor; shutdownNow interrupts a batch
     * of queued tasks that is running and drops any not yet started.
     */
    @Override
    public void create() {
        initStep = 0;
        if (executor != null) {
            executor.shutdownNow();

            executor = null;
        }
        executor = Executors.newSingleThreadExecutor();
    }

    public final void setCursor() {
        Cursor cursor = Gdx.graphics.newCursor(new Pixmap(Gdx.files.internal("cursor.png")), 0, 0);
        Gdx.graphics.setCursor(cursor);
    }

    /**
     * An AxisListener, when one is set, receives axis events instead of the input mapper.
     * Returning false leaves the event unconsumed.
     */
    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        inputActive = false;
        AxisListener listener = axisListener;
        if (listener != null) {
            listener.onAxisMoved(controller, axisCode, value);
        } else {
            inputMapper.onAxisMoved(controller, axisCode, value);
        }
        return false;
    }

    /**
     * Order matters: the batch and shaders come first, the design size is set before
     * StaticInitializer runs, and GameManager is built before the input mapper and before the
     * camera is read from GameManager's static field.
     */
    public final void initGame() {
        loadCounter = 0;

        glThreadId = Thread.currentThread().getId();

        Gdx.input.setInputProcessor(this);

        spriteBatch = new PolygonSpriteBatch();

        // On the first run defaultShader is still null; PolygonSpriteBatch treats a null shader as
        // its built-in one, and getShader then returns that built-in shader, which is stored for
        // renderFrame to restore.
        spriteBatch.setShader(defaultShader);

        defaultShader = spriteBatch.getShader();

        // Uses the same vertex source and replaces every "mediump" in the fragment source with
        // "highp", giving the shader that switchToHighp installs.
        highpShader = new ShaderProgram(
                spriteBatch.getShader().getVertexShaderSource(),
                spriteBatch.getShader().getFragmentShaderSource().replace("mediump", "highp")
        );

        skeletonRenderer = new SkeletonRenderer();

        skeletonRenderer.setPremultipliedAlpha(false);

        GameManager.designWidth = getDesignWidth();
        GameManager.designHeight = getDesignHeight();

        StaticInitializer.initializeGame();

        gameManager = new GameManager();

        inputMapper = new UserToInputMapper(gameManager);

        Camera2D camera = GameManager.camera;

        this.projectionMatrix = camera.gameCamera.combined;

        this.hudProjectionMatrix = camera.backCamera.combined;

        gameManager.recordLaunch();

        initialized = true;

        setCursor();

    }

    /**
     * Nothing runs until Game.isReady is set and runInitStep reports that start-up is done; after
     * that each call runs the fixed-step updates, flushes storage, hands queued tasks to the
     * executor and draws.
     */
    @Override
    public void render() {
        if (!Game.isReady) return;
        if (runInitStep()) return;

        platform.hideKeyboard();

        // Nanoseconds since the previous render call, used below as the denominator of the
        // frame-time fraction.
        tickDurationNanos = nanoTime() - lastTickTime;
        lastTickTime = nanoTime();
        long currentTimeMillis = System.currentTimeMillis();

        // wait until a full frame interval has passed
        while (currentTimeMillis - lastFrameTime < targetFrameMillis) {
            currentTimeMillis = System.currentTimeMillis();
            continue;
        }
        // After the busy wait the delta is at least 16 ms. A gap above 80 ms, such as the first
        // frame with lastFrameTime still 0, is replaced by a single 16 ms step, so the game does
        // not run a long burst of catch-up updates.
        long deltaMillis = currentTimeMillis - lastFrameTime;
        lastFrameTime = currentTimeMillis;
        if (deltaMillis > 5 * targetFrameMillis) {
            deltaMillis = targetFrameMillis;
        }


        // Adds the delta to the remainder carried from earlier frames; accumulatedTime records
        // that total before the updates use it up.
        accumulatedTime = fixedStepAccumulator += deltaMillis;

        updateStartNanos = nanoTime();
        // Runs one updateFrame per 16 ms, and drops a remainder of 4 ms or less: with 37 ms
        // accumulated, two updates run and 5 ms carries over, while with 20 ms one update runs and
        // the 4 ms left is discarded.
        while (fixedStepAccumulator >= targetFrameMillis) {
            updateFrame();
            fixedStepAccumulator -= targetFrameMillis;
            if (fixedStepAccumulator <= 4) {
                fixedStepAccumulator = 0;
            }
        }
        // Writes pending Storage changes once per frame, after the updates that may have made
        // them.
        if (Storage.dirty) {
            Storage.flushAndClear();
        }

        try {
            java.util.ArrayList list = pendingRunnables;
            if (list.size() > 0) {
                java.util.ArrayList snapshot;
                // Copying and clearing under the lock means a task added by runLater during the
                // drain is kept for the next frame rather than lost.
                synchronized (list) {
                    snapshot = new java.util.ArrayList(list);
                    list.clear();
                }
                // The batch runs on the executor's thread, not on the render thread that owns the
                // GL context.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (snapshot.size() > 0) {
                            for (int i = 0; i < snapshot.size(); i++) {
                                ((Runnable) snapshot.get(i)).run();
                            }
                            snapshot.clear();
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        renderFrame();

        updateEndNanos = nanoTime();

        // Share of the interval between render calls spent on updating and drawing; 8 ms of work
        // in a 16 ms interval gives 0.5.
        float frameTime = (float) (updateEndNanos - updateStartNanos) / tickDurationNanos;

        updateFps(frameTime);
    }

    /**
     * Averages 60 frame-time fractions into averageFrameTime, which therefore changes only once
     * every 60 calls.
     */
    public void updateFps(double frameTime) {
        frameTimeSum += frameTime;
        frameCounter++;
        if (frameCounter == 60) {
            averageFrameTime = frameTimeSum / 60.0f;
            frameTimeSum = 0;
            frameCounter = 0;
        }
    }

    /**
     * Draws one frame in renderPassOrder after zeroing the per-frame fill and call counters and
     * restoring the default shader if switchToHighp changed it.
     */
    public void renderFrame() {

        if (!Game.isReady) return;
        if (GameplayRecorder.isRecording) {
            GameplayRecorder.recordFrame();
        }
        ExtensionGDX.onUpdate(glThreadId);

        if (precision == shaderPrecsions.highp) {
            spriteBatch.setShader(defaultShader);
            precision = shaderPrecsions.mediump;
        }

        pixelFillCount = 0;
        textureFillCount = 0;
        renderCallCount = 0;
        Bitmap.debugCounter = 0;


        for (int passId : renderPassOrder) {
            switch (passId) {
                case 1: //game
                    // The camera is refreshed here only while a shake is running.
                    if (CamTranslateShake.shaking || CamShakeSpine.shaking) {
                        GameManager.camera.update();
                    }
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(projectionMatrix);
                    gameManager.paint(spriteBatch, 0);
                    spriteBatch.end();
                    break;
                case 2: //hud
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(hudProjectionMatrix);
                    gameManager.paintGUI(spriteBatch);
                    vibrationQueue.drawEffects(spriteBatch);
                    if (CamTranslateShake.shaking || CamShakeSpine.shaking) {
                        GameManager.camera.renderSpineShake(spriteBatch);
                    }
                    spriteBatch.end();
                    break;
                case 3: //3D
                    if (modelBatch != null) {

                        modelBatch.begin(GameManager.camera.gameCamera);

                        // clear the depth buffer
                        Gdx.gl.glClear(256);

                        gameManager.paint3D(modelBatch);

                        modelBatch.end();

                        if (DebugScreenDisplay.enabled) {
                            DebugScreenDisplay.showValue("rc_3D", renderCallCount);
                        }
                    }
                    break;
                // Draws the polygon map's GUI with the world projection, after the HUD pass.
                case 4:
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(projectionMatrix);
                    if (PolygonMap.getInstance() != null) {
                        PolygonMap.getInstance().paintGui(spriteBatch, PolygonMap.getInstance().cameraPosition);
                    }
                    spriteBatch.end();
                    break;
            }
        }
        if (DebugScreenDisplay.enabled) {

            // Fill counts are shown in whole-screen units: 1843200 pixels over 720 × 1280 = 921600
            // gives 2.000.
            DebugScreenDisplay.showValue("pixel_fill (screens)", String.format("%.3f", pixelFillCount / (getDesignWidth() * getDesignHeight())));
            DebugScreenDisplay.showValue("texture_fill (screens)", String.format("%.3f", textureFillCount / (getDesignWidth() * getDesignHeight())));

            if (DebugScreenRecorder.isRecording()) {
                DebugScreenRecorder.getInstance().paint(spriteBatch);
            }

            spriteBatch.begin();
            spriteBatch.setProjectionMatrix(hudProjectionMatrix);
            spriteBatch.end();
        }
    }

    /**
     * One fixed 16 ms step. While loadingActive is set the game update is left to the loading
     * thread, and only gesture detection runs here.
     */
    public void updateFrame() {
        if (!Game.isReady) return;

        // zero all debug texts
        DebugScreenDisplay.x = 0;
        DebugScreenDisplay.y = 0;


        if (!loadingActive) {
            inputMapper.update();
            gameManager.update();
            vibrationQueue.updateEvents();
        }

        if (gestureHandler != null) gestureHandler.detectSwipes();
    }

    @Override
    public void dispose() {
        Gdx.app.exit();
    }

    public void exitApp() {
        PlatformService.sleepThread(100);
        Gdx.app.exit();
    }

    public String getAppName() {
        return platform.getAppName();
    }

    public String getGameName() {
        return getAppName();
    }

    public String getVersionName() {
        return getPlatformInfo();
    }

    public void setInputDevices(InputDevice[] devices) {
        this.inputDevices = devices;
    }

    /**
     * gameManager is null until initGame has run, so pause and resume during start-up only set the
     * flag.
     */
    @Override
    public void pause() {
        paused = true;
        if (gameManager != null) {
            gameManager.pause();
        }
    }

    @Override
    public void resume() {
        paused = false;
        if (gameManager != null) {
            gameManager.resume();
        }
    }

    /**
     * Updates both viewports, then lets the HUD viewport grow taller than its fitted size, up to
     * 35% more but never past the window height.
     */
    @Override
    public void resize(int width, int height) {

        if (gameManager != null) {
            GameManager.camera.gameViewport.update(width, height, false);
            GameManager.camera.backViewport.update(width, height, false);

            int baseHeight = GameManager.camera.backViewport.getScreenHeight();
            // Example: a fitted height of 1000 in a 1500 px window gives min(1500, 1350) = 1350,
            // so numFit is 350.
            int i = (int) Math.min(height, baseHeight * 1.35f);
            int numFit = i - baseHeight;
            GameManager.camera.backViewport.setScreenHeight(i);

            // Only the first resize after start or resetStatic sets scrollOffset, shifting the
            // fitted screen Y down by half the extra height; later resizes reuse that value.
            if (scrollOffset == -999) {
                scrollOffset = GameManager.camera.backViewport.getScreenY() - (numFit / 2);
            }

            // Skipped for a zero width or height, so the offsets keep their last values. 640 is
            // half the 1280 design height, so currentOffset is 0 when the HUD world height is
            // 1280, and offsetDelta is how far it moved since the previous resize.
            if (width != 0 && height != 0) {
                currentOffset = 640.0f - (GameManager.camera.backViewport.getWorldHeight() * 0.5f);
                offsetDelta = prevOffset - currentOffset;
                prevOffset = currentOffset;
            }
            // viewOffsetY is half the height difference between the game and HUD viewports.
            viewOffsetY = (int) (GameManager.camera.gameViewport.getWorldHeight() - GameManager.camera.backViewport.getWorldHeight()) / 2;
            GameManager.camera.backViewport.setScreenY(scrollOffset);
        }
        // Recorded even while gameManager is null; getScaledWidth and getScaledHeight divide by
        // these values.
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Touches are unprojected through the HUD viewport into its world units and truncated to ints
     * before they reach the game, and a touch marks the game as running. Returning true consumes
     * the event, even when the game is not ready and the touch is dropped.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (!Game.isReady)
            return true;
        GameManager.isRunning = true;


        touchPosition = GameManager.camera.backViewport.unproject(touchPosition.set(screenX, screenY));

        int screenXI;
        int screenYI;
        screenXI = (int) touchPosition.x;
        screenYI = (int) touchPosition.y;
        gameManager.pointerPressed(pointer, screenXI, screenYI);
        // Cancels any gesture still tracked for this pointer before starting a new one at the down
        // point.
        if (gestureHandler != null) {
            gestureHandler.cancelPointer(pointer);
            gestureHandler.addSample(pointer, screenXI, screenYI);
        }
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (!Game.isReady)
            return true;

        touchPosition = GameManager.camera.backViewport.unproject(touchPosition.set(screenX, screenY));
        int screenXI;
        int screenYI;

        screenXI = (int) touchPosition.x;
        screenYI = (int) touchPosition.y;
        gameManager.pointerReleased(pointer, screenXI, screenYI);
        // The last point is added before the pointer is released, so the gesture sees the whole
        // stroke.
        if (gestureHandler != null) {
            gestureHandler.addSample(pointer, screenXI, screenYI);
            gestureHandler.releasePointer(pointer);
        }

        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (!Game.isReady)
            return true;
        touchPosition = GameManager.camera.backViewport.unproject(touchPosition.set(screenX, screenY));
        int screenXI;
        int screenYI;

        screenXI = (int) touchPosition.x;
        screenYI = (int) touchPosition.y;
        gameManager.pointerDragged(pointer, screenXI, screenYI);
        if (gestureHandler != null) {
            gestureHandler.addSample(pointer, screenXI, screenYI);
        }
        return true;
    }

    /**
     * Passes raw screen coordinates, not the unprojected ones that the touch methods pass.
     */
    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        inputActive = true;
        if (gameManager != null) {
            gameManager.pointerMoved(screenX, screenY);
        }
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Keys go to the input mapper; in debug mode, when not on Android, the entity editor receives
     * them as well.
     */
    @Override
    public boolean keyDown(int keyCode) {
        if (!Game.isReady)
            return true;
        inputActive = true;
        inputMapper.onKeyDown(keyCode);
        if (Debug.debugMode && !PlatformService.isAndroid()) {
            DebugEntityEditor.getInstance().keyPressed(keyCode, 0);
        }
        return true;
    }

    @Override
    public boolean keyUp(int keyCode) {
        if (!Game.isReady)
            return true;
        inputActive = true;

        // back and volume keys
        if (keyCode != 4 && keyCode != 25 && keyCode != 24) {
            // Any other key clears the running flag that touchDown sets.
            GameManager.isRunning = false;
        }

        // F11 toggles fullscreen
        if (keyCode == 141 && Gdx.graphics.supportsDisplayModeChange()) {
            // Fullscreen uses the current monitor's display mode, and leaving it restores a 720 ×
            // 1280 window.
            if (!Gdx.graphics.isFullscreen()) {
                Gdx.graphics.setFullscreenMode(
                        Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor())
                );
            } else {
                Gdx.graphics.setWindowedMode(getDesignWidth(), getDesignHeight());
            }
        }

        inputMapper.onKeyUp(keyCode);
        if (Debug.debugMode && !PlatformService.isAndroid()) {
            DebugEntityEditor.getInstance().keyReleased(keyCode, 0);
        }

        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    public void notifyPlatform(int type, String data) {
        platform.notifyUser(type, data);
    }

    @Override
    public void connected(Controller controller) {
        if (gameManager != null) {
            gameManager.onControllerChange(controller);
        }
    }

    public void dispatchMessage(int messageType, String message) {
        gameManager.onUserInput(messageType, message);
    }

    public void dispatchActivityResult(int type, int result, String[] data) {
        if (result == -111) {
            return;
        }
        gameManager.onUserSelection(type, result, data);
    }

    public void notifyPlatformAction() {
        platform.showKeyboard();
    }

    /**
     * Controller buttons, like axes, mark the last input as not coming from mouse or keyboard, and
     * returning false leaves the event unconsumed.
     */
    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        inputActive = false;
        inputMapper.onButtonDown(controller, buttonCode);
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        inputActive = false;
        inputMapper.onButtonUp(controller, buttonCode);
        return false;
    }

    @Override
    public void disconnected(Controller controller) {
    }

    /**
     * Only one loading thread runs at a time per instance. A later call while it runs only bumps
     * loadCounter and sets loadingActive. The thread keeps updating until loadingActive is cleared,
     * exits on any exception, and then resets loadCounter.
     */
    public void startLoadingThread() {
        // loadCounter rises on every call but is read only when a new thread is created, where it
        // becomes part of the thread's name.
        loadCounter++;
        loadingActive = true;
        if (loadingThread == null || !loadingThread.isAlive()) {
            final int id = loadCounter;
            loadingThread = new Thread(id + "_" + System.currentTimeMillis()) {
                @Override
                public void run() {
                    while (loadingActive) {
                        try {
                            // Compares the running thread with the current loadingThread field, so
                            // a thread that no longer matches that field stops.
                            if (Thread.currentThread().getId() == loadingThread.getId()) {
                                System.out.println("Loading Thread " + Thread.currentThread().getName() + " is Running ");
                                // Calls the game update repeatedly without any pause; updateFrame
                                // skips the same update while loadingActive is set.
                                gameManager.update();
                            } else {
                                Debug.print("ID does not match with current loading" + loadingThread.getName() + " thread, Breaking " + (Thread.currentThread().getName()));
                                break;
                            }
                        } catch (Exception e) {
                            System.out.println("Exit Loading Thread Inturrupted " + (Thread.currentThread().getName()));
                            loadingActive = false;
                            break;
                        }
                    }
                    System.out.println("Exiting, Work is done..." + (Thread.currentThread().getName()));
                    loadCounter = 0;
                }
            };
            loadingThread.start();
        } else {
            Debug.print("Loading Thread Already Active for this instance !!");
        }
    }

    public long nanoTime() {
        return System.nanoTime();
    }

    /**
     * Logs a HomePressed analytics event with the current view's name, or its viewId when the name
     * is empty, along with the value of PlayerWallet.getBalance(1); any failure is printed and not
     * rethrown.
     */
    public void onHomePressed() {
        if (GameManager.currentView == null) return;

        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            String placeName = GameManager.currentView.name;
            params.put("place", placeName.equals("") ? ("" + GameManager.currentView.viewId) : placeName);
            params.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("HomePressed", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores 1 in Game.rateAppInterval when it is 0, so the modulo below cannot divide by zero.
     * With an interval of 5, launch counts 5, 10 and 15 give true as long as no rateApp value has
     * been stored. A non-numeric launchCount makes parseInt throw.
     */
    public boolean shouldShowRating() {
        int launchCount = Integer.parseInt(Storage.getString("launchCount", "0"));
        if (Game.rateAppInterval == 0) {
            Game.rateAppInterval = 1;
        }
        return launchCount % Game.rateAppInterval == 0 && Storage.getString("rateApp", "NA").equals("NA");
    }

    public void onPlatformEvent() {
        platform.clearCache();
    }

    public String getPlatformInfo() {
        return platform.getPlatformName();
    }

    /**
     * The 720 × 1280 design size is used by GameManager, by the debug fill ratios and by the
     * windowed mode that F11 restores.
     */
    public int getDesignWidth() {
        return 720;
    }

    public int getDesignHeight() {
        return 1280;
    }

    /**
     * Converts the pointer x reported by Gdx.input.getX() into design units. With a 1440 px
     * window this gives half of that value. screenWidth is 0 until the first resize, and the result is undefined
     * until then.
     */
    public int getScaledWidth() {
        int desWidth = getDesignWidth();
        int desWidthAdj = (int) ((float) Gdx.input.getX() * desWidth / screenWidth);
        return desWidthAdj;
    }

    /**
     * Same conversion for y: in a 2560 px tall window, a y of 1000 becomes 500.
     */
    public int getScaledHeight() {
        int desHeight = getDesignHeight();
        int desHeightAdj = (int) ((float) Gdx.input.getY() * desHeight / screenHeight);
        return desHeightAdj;
    }

    /**
     * Network state as the views ask for it.
     */
    public class Connectivity {
        public boolean isConnected() {
            return platform.isNetworkConnected();
        }
    }

    /**
     * Files of the game's assets as the loaders ask for them.
     */
    public class FileSystem {
        /**
         * Adds the image files under the folder to the list, from its subfolders too when
         * recursive.
         */
        public void addFilesFromFolder(String folder, ArrayList files, boolean recursive) {
            platform.listFiles(folder, files, recursive);
        }
    }
}
