/*
 * Keeps one shared camera state in static fields. initialize picks the starting node and centre.
 * Each frame, update eases or scrolls centerX and centerY by the node's scroll function. applyView
 * then clamps that centre to the map bounds, rebuilds the view rect and writes the map's top-left
 * camera position, after which trapPlayer and the listeners run. Nodes have to be added before
 * initialize, which looks up "default", and deallocate clears the level state so the next
 * initialize starts again. Manual control with setCameraRect lets a caller set the rect directly,
 * while shakes are started here but carried out by the shake objects on GameManager.camera.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The gameplay camera. It keeps the rect of the world in view (camera), moves it each frame by
 * the current node's scroll function (follow the target, scroll by itself, or stay), keeps it
 * inside the map, shakes the view, and writes the map's camera position, which everything
 * painted in the world is offset by.
 */
public class CameraController {
    /**
     * Created lazily by getInstance; it carries only followTarget, and all other state is static.
     */
    public static CameraController instance;

    /** The world rect in view; null until the camera is initialized. */
    public static Rect camera;
    /**
     * Taken in initialize; its mapBounds clamp the view and its cameraPosition is rewritten by
     * applyView.
     */
    public static PolygonMap polygonMap;
    /**
     * Entity followed by SCROLL_FOLLOW; set through setTarget so that followTarget stays in step
     * with it.
     */
    public static Entity target;
    /**
     * Node whose configuration drives update; null before initialize and after deallocate, and
     * then update moves nothing.
     */
    public static CamNode currentNode;
    /**
     * Nodes by name, filled by addNode and kept until deallocate, so nodes for the next map are
     * lost if added before that call.
     */
    public static DictionaryKeyValue nodes;
    /**
     * Listeners told after every update, each at most once.
     */
    public static ArrayList listeners;
    /** Line widths used by the debug drawing of the camera and the grid. */
    public static int scale = 2;
    public static int debugLineWidth = 3;

    /**
     * World-space centre of the view; update moves it and applyView clamps it into the map bounds.
     */
    public static float centerX;
    public static float centerY;
    /** View size relative to the design size (1 shows the design size). */
    public static float viewScale = 1f;
    /**
     * Set by initialize and cleared by deallocate; update returns at once while it is false.
     */
    public static boolean initialized;
    /**
     * While set, update skips scrolling and easing but still applies the view, traps the player
     * and tells the listeners.
     */
    public static boolean locked;
    /**
     * While set, applyView leaves the view rect to setCameraRect and only writes the map's camera
     * position.
     */
    public static boolean manualControl;
    /**
     * Started by setCurrentNode with a transition; while it runs, update eases at a quarter of the
     * node's rate.
     */
    public static Timer transitionTimer;

    /** The player the camera follows, when its target is one. */
    public Player followTarget;

    /**
     * Makes the holder of followTarget on first use; setTarget, trapPlayer and isFollowingPlayer
     * reach it through here.
     */
    public static CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    /**
     * Starts the camera for a loaded level at the map's camera node "default" when it has one.
     * Otherwise a default node is made: with a camera configuration it follows the target,
     * without one the level scrolls up by itself.
     */
    public static void initialize(boolean hasConfig) {
        // Taken again on every initialize so that a newly loaded map is the one used.
        polygonMap = PolygonMap.getInstance();
        camera = new Rect();
        // Listeners added before initialize are kept; a new list is made only when none exists.
        listeners = listeners != null ? listeners : new ArrayList();
        transitionTimer = new Timer(1f);
        // A map that has a camera node named "default" starts there; otherwise the default is made.
        CamNode node = getNode("default");
        if (node == null) {
            NodeConfiguration config = new NodeConfiguration();
            // With a camera configuration the made default follows the target; without one it
            // scrolls up by itself.
            config.scrollFunction = hasConfig ? CamNode.SCROLL_FOLLOW : CamNode.SCROLL_AUTO_UP;
            // The made default never eases along X, so a followed target moves the view only
            // vertically.
            config.lockScrollX = 1;
            // Without a configuration the player is held inside the auto-scrolling view on both
            // axes.
            config.isTrapPlayerX = config.isTrapPlayerY = !hasConfig;
            node = new CamNode("default", config);
        }
        NodeConfiguration config = node.config;
        currentNode = node;
        // Auto-scroll starts from its reset state and is active only for the two auto-scroll
        // functions.
        CameraAutoScroll.reset();
        CameraAutoScroll.active = config.scrollFunction == CamNode.SCROLL_AUTO_UP || config.scrollFunction == CamNode.SCROLL_AUTO_RIGHT;
        OrthographicCamera gameCamera = GameManager.camera.gameCamera;
        // With a target the view starts on it plus the node offset. Otherwise it resumes from the
        // map's stored top-left corner plus half the viewport: corner (100, 40) with a 480x320
        // viewport gives centre (340, 200). With neither, the centre from before is kept.
        if (target != null) {
            centerX = target.position.x + config.offsetX;
            centerY = target.position.y + config.offsetY;
        } else if (polygonMap != null && polygonMap.cameraPosition != null) {
            centerX = polygonMap.cameraPosition.x + gameCamera.viewportWidth / 2;
            centerY = polygonMap.cameraPosition.y + gameCamera.viewportHeight / 2;
        }
        // The view size restarts at the design size; a node with another scaleMax eases toward it
        // in update.
        viewScale = 1f;
        initialized = true;
        // Writes the first rect at once, so the view is valid before the first update.
        applyView();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isActive() {
        // Also false after deallocate, which nulls the rect.
        return initialized && camera != null;
    }

    public static void addListener(CameraEventListerner listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        // The contains check keeps a listener from being told twice per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void registerListener(CameraEventListerner listener) {
        addListener(listener);
    }

    /** Makes the node known by its name; the map's nodes come before the camera is initialized. */
    public static void addNode(CamNode node) {
        if (nodes == null) {
            nodes = new DictionaryKeyValue();
        }
        // Keyed by name, the same key getNode and initialize look up.
        nodes.put(node.name, node);
    }

    public static CamNode getNode(String name) {
        // Null when no node was ever added or the name is unknown.
        return nodes == null ? null : (CamNode) nodes.get(name);
    }

    public static CamNode getCurrentNode() {
        return currentNode;
    }

    public static void setCurrentNode(CamNode node, boolean transition) {
        // The centre is not moved, so the view eases from where it is toward the new node's
        // behaviour from the next update on.
        currentNode = node;
        int scroll = node.config.scrollFunction;
        CameraAutoScroll.active = scroll == CamNode.SCROLL_AUTO_UP || scroll == CamNode.SCROLL_AUTO_RIGHT;
        // Before initialize the timer is null and the transition is skipped.
        if (transition && transitionTimer != null) {
            transitionTimer.start(false);
        }
    }

    public static void setTarget(Entity entity) {
        target = entity;
        // Only a Player becomes followTarget, so trapping applies to players; any other entity is
        // followed but never trapped.
        getInstance().followTarget = entity instanceof Player ? (Player) entity : null;
    }

    public static Entity getTarget() {
        return target;
    }

    public static boolean isFollowingPlayer() {
        // True only for a Player target on a following node; a locked camera still counts as
        // following.
        return getInstance().followTarget != null && currentNode != null && currentNode.config.scrollFunction == CamNode.SCROLL_FOLLOW;
    }

    public static boolean isTransitioning() {
        return transitionTimer != null && transitionTimer.isRunning();
    }

    public static boolean isInTransition() {
        return isTransitioning();
    }

    public static boolean isAutoScrolling() {
        // A locked camera counts as not scrolling, even on an auto-scroll node.
        return CameraAutoScroll.active && !locked;
    }

    public static boolean isInCinematic() {
        return CinematicManager.isPlaying();
    }

    public static void lockCamera() {
        locked = true;
    }

    public static void unlockCamera() {
        locked = false;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static boolean isFrozen() {
        return isLocked();
    }

    public static void setManualControlEnabled(boolean enabled) {
        manualControl = enabled;
    }

    public static boolean isManualControlEnabled() {
        return manualControl;
    }

    /** Moves the camera for this frame and tells the listeners. */
    public static void update() {
        // Before initialize or after deallocate nothing moves and the listeners are not told.
        if (!initialized || camera == null) {
            return;
        }
        if (!manualControl && !locked && currentNode != null) {
            NodeConfiguration config = currentNode.config;
            // A transition eases in at a quarter of the node's rate until its timer runs out.
            float lerp = isTransitioning() ? config.lerp * 0.25f : config.lerp;
            // The rate is chosen before the tick, and the timer is stopped once tick returns true,
            // so normal easing resumes on the next frame.
            if (transitionTimer != null && transitionTimer.tick()) {
                transitionTimer.stop();
            }
            switch (config.scrollFunction) {
                case CamNode.SCROLL_FOLLOW:
                    if (target != null && target.position != null) {
                        // A locked axis keeps its centre. A free axis moves by lerp times its
                        // distance to the target plus offset: centre 0, target 200, lerp 0.1 gives
                        // 20, then 38.
                        if (config.lockScrollX != 1) {
                            centerX += (target.position.x + config.offsetX - centerX) * lerp;
                        }
                        if (config.lockScrollY != 1) {
                            centerY += (target.position.y + config.offsetY - centerY) * lerp;
                        }
                    }
                    break;
                case CamNode.SCROLL_AUTO_UP:
                    // Scrolling up lowers centerY because y grows downward here; top is centre
                    // minus half the height.
                    centerY -= CameraAutoScroll.step(config.scrollSpeed);
                    break;
                case CamNode.SCROLL_AUTO_RIGHT:
                    centerX += CameraAutoScroll.step(config.scrollSpeed);
                    break;
                default:
                    break;
            }
            // The view size eases toward the node's scaleMax at the same rate as the position.
            viewScale += (config.scaleMax - viewScale) * lerp;
        }
        // Runs every frame, also when locked or manual, so the map's camera position matches the
        // centre before trapping and listeners.
        applyView();
        // Trapping comes after applyView so that it uses this frame's clamped rect.
        trapPlayer();
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ((CameraEventListerner) listeners.get(i)).onCameraUpdate();
            }
        }
    }

    /** Keeps the followed player inside the view on the trapped axes. */
    private static void trapPlayer() {
        Player player = getInstance().followTarget;
        if (player == null || currentNode == null) {
            return;
        }
        NodeConfiguration config = currentNode.config;
        // Half the player's size, from its bounds, keeps the whole body inside the view and not
        // only its position.
        float halfW = (player.right - player.left) / 2;
        float halfH = (player.bottom - player.top) / 2;
        if (config.isTrapPlayerX) {
            // Example: with a view from 0 to 480, a player 40 wide at x 470 is pulled back to 460.
            player.position.x = Math.max(camera.left + halfW, Math.min(camera.right - halfW, player.position.x));
        }
        if (config.isTrapPlayerY) {
            player.position.y = Math.max(camera.top + halfH, Math.min(camera.bottom - halfH, player.position.y));
        }
    }

    /**
     * Writes the view rect from the centre and size, keeps it inside the map bounds, and sets the
     * map's camera position so that the design-size screen shows the rect at the camera zoom.
     */
    private static void applyView() {
        OrthographicCamera gameCamera = GameManager.camera.gameCamera;
        if (!manualControl) {
            // A larger viewScale lowers the zoom and widens the view. Zoom 2 with viewScale 1 on a
            // 480-wide viewport gives halfW 120 (a 240-wide view); viewScale 2 gives zoom 1 and a
            // 480-wide view.
            float zoom = GameManager.camera.getZoom() / viewScale;
            float halfW = gameCamera.viewportWidth / (2 * zoom);
            float halfH = gameCamera.viewportHeight / (2 * zoom);
            // Clamping rewrites centerX and centerY, so follow easing continues from the clamped
            // centre on the next frame.
            if (polygonMap != null && polygonMap.mapBounds != null) {
                Rect bounds = polygonMap.mapBounds;
                centerX = clampCenter(centerX, halfW, bounds.left, bounds.right);
                centerY = clampCenter(centerY, halfH, bounds.top, bounds.bottom);
            }
            camera.left = centerX - halfW;
            camera.right = centerX + halfW;
            camera.top = centerY - halfH;
            camera.bottom = centerY + halfH;
        }
        if (polygonMap != null && polygonMap.cameraPosition != null) {
            // The map position is the top-left of a viewport-sized box around the centre; it uses
            // the viewport size, not the zoomed half sizes.
            polygonMap.cameraPosition.x = centerX - gameCamera.viewportWidth / 2;
            polygonMap.cameraPosition.y = centerY - gameCamera.viewportHeight / 2;
        }
    }

    /**
     * Keeps the span from center-half to center+half inside min..max, and a map smaller than the
     * view is centred instead. With min 0, max 1000 and half 240 the centre stays within 240..760,
     * so 900 becomes 760; with max 400 the result is 200.
     */
    private static float clampCenter(float center, float half, float min, float max) {
        if (max - min < half * 2) {
            return (min + max) / 2;
        }
        return Math.max(min + half, Math.min(max - half, center));
    }

    /** Shows exactly the given world rect (used while an object takes manual control). */
    public static void setCameraRect(Rect rect) {
        // Before initialize the call is ignored.
        if (camera == null) {
            return;
        }
        camera.left = rect.left;
        camera.right = rect.right;
        camera.top = rect.top;
        camera.bottom = rect.bottom;
        // The centre is kept in step so that update and applyView continue from this rect.
        centerX = (rect.left + rect.right) / 2;
        centerY = (rect.top + rect.bottom) / 2;
        OrthographicCamera gameCamera = GameManager.camera.gameCamera;
        // Only the width sets the zoom, viewport width over rect width: 480 over a 240-wide rect
        // gives 2. An empty or inverted rect leaves the zoom as it was.
        if (rect.right > rect.left) {
            GameManager.camera.applyZoom(gameCamera.viewportWidth / (rect.right - rect.left));
        }
        // Outside manual control applyView rebuilds the rect from the centre, zoom, viewScale and
        // map bounds, so the given rect may not be kept exactly.
        applyView();
    }

    /** Copies the view rect into the given rect. */
    public static void getCameraRect(Rect rect) {
        // The given rect is left untouched before initialize.
        if (camera == null) {
            return;
        }
        rect.left = camera.left;
        rect.right = camera.right;
        rect.top = camera.top;
        rect.bottom = camera.bottom;
    }

    /** Cuts the given rect down to the map bounds. */
    public static void clampRectToCamera(Rect rect) {
        // Without a map the rect is left as it is; a rect lying fully outside the bounds ends with
        // left above right.
        if (polygonMap == null || polygonMap.mapBounds == null) {
            return;
        }
        Rect bounds = polygonMap.mapBounds;
        rect.left = Math.max(rect.left, bounds.left);
        rect.right = Math.min(rect.right, bounds.right);
        rect.top = Math.max(rect.top, bounds.top);
        rect.bottom = Math.min(rect.bottom, bounds.bottom);
    }

    public static float getWidth() {
        // Before initialize the size falls back to the viewport, and the edges to the centre plus
        // or minus half of it.
        return camera == null ? GameManager.camera.gameCamera.viewportWidth : camera.right - camera.left;
    }

    public static float getHeight() {
        return camera == null ? GameManager.camera.gameCamera.viewportHeight : camera.bottom - camera.top;
    }

    public static float getCenterX() {
        return centerX;
    }

    public static float getCenterY() {
        return centerY;
    }

    public static float getLeft() {
        return camera == null ? centerX - getWidth() / 2 : camera.left;
    }

    public static float getRight() {
        return camera == null ? centerX + getWidth() / 2 : camera.right;
    }

    public static float getTop() {
        return camera == null ? centerY - getHeight() / 2 : camera.top;
    }

    public static float getBottom() {
        return camera == null ? centerY + getHeight() / 2 : camera.bottom;
    }

    // Other names callers use for the centre and the edges of the view.

    public static float getPosX() {
        return getCenterX();
    }

    public static float getPosY() {
        return getCenterY();
    }

    public static float getPositionX() {
        return getCenterX();
    }

    public static float getPositionY() {
        return getCenterY();
    }

    public static float getX() {
        return getCenterX();
    }

    public static float getY() {
        return getCenterY();
    }

    public static float getMinX() {
        return getLeft();
    }

    public static float getLeftEdge() {
        return getLeft();
    }

    public static float getScreenLeft() {
        return getLeft();
    }

    public static float getMaxX() {
        return getRight();
    }

    public static float getRightEdge() {
        return getRight();
    }

    public static float getMinY() {
        return getTop();
    }

    public static float getScreenTop() {
        return getTop();
    }

    public static float getTopBound() {
        return getTop();
    }

    public static float getMaxY() {
        return getBottom();
    }

    public static float getScreenBottom() {
        return getBottom();
    }

    /**
     * Shakes the view up and down with a strength that fades over durationMs, moving every
     * intervalMs. A running shake is replaced only when override is set.
     */
    public static void shake(int durationMs, float strength, int intervalMs, boolean override) {
        // The shake lives on GameManager.camera, so only one translate shake runs at a time.
        CamTranslateShake shake = GameManager.camera.translateShake;
        if (shake.active && !override) {
            return;
        }
        if (shake.active) {
            // Undo what the running shake moved before starting over.
            shake.resetOffset(0, -shake.totalOffset, GameManager.camera.gameCamera);
        }
        shake.amplitude = strength;
        shake.durationMs = durationMs;
        shake.startTime = PlatformService.getCurrentTimeMillis();
        shake.totalOffset = 0;
        // The interval becomes seconds with a floor of 1 ms, so 50 ms gives 0.05 and 0 gives
        // 0.001.
        shake.timer = new Timer(Math.max(intervalMs, 1) / 1000f);
        shake.timer.start(false);
        shake.active = true;
        CamTranslateShake.shaking = true;
    }

    /**
     * Both short forms always replace a running shake.
     */
    public static void shake(int durationMs, float strength, int intervalMs) {
        shake(durationMs, strength, intervalMs, true);
    }

    public static void shakeCamera(int durationMs, float strength, int intervalMs) {
        shake(durationMs, strength, intervalMs, true);
    }

    /**
     * Plays a shake of the camera-shake skeleton count times. The key is an event name listed
     * under one of the skeleton's size events (small, medium, big), or else the animation itself.
     */
    public static void playSpineShake(int key, int count, String debugInfo) {
        CamShakeSpine spine = GameManager.camera.spineShake;
        // An event listed under a size maps to 1, 2 or another value, which picks the "small",
        // "medium" or "big" animation by its hashed name.
        Integer size = (Integer) spine.eventValues.get(key);
        int animation = key;
        if (size != null) {
            animation = PlatformService.hashStringKey(size == 1 ? "small" : size == 2 ? "medium" : "big");
        }
        if (debugInfo != null) {
            Debug.print("Camera shake: " + debugInfo);
        }
        spine.shakeRepeats = count;
        spine.completedLoops = 0;
        // The camera bone's rotation and position are recorded before the new animation replaces
        // its pose.
        spine.lastOffsetX = spine.cameraBone.getWorldRotationX();
        spine.lastPosX = spine.cameraBone.getWorldX();
        spine.lastPosY = spine.cameraBone.getWorldY();
        spine.setShakeScale(GameManager.camera.getZoom());
        spine.skeleton.setAnimation(animation, 1);
        CamShakeSpine.shaking = true;
    }

    /**
     * Both names play the shake once.
     */
    public static void startShake(int key, String debugInfo) {
        playSpineShake(key, 1, debugInfo);
    }

    public static void triggerEvent(int key, String debugInfo) {
        playSpineShake(key, 1, debugInfo);
    }

    public static void paintDebug(PolygonSpriteBatch batch) {
        if (!Debug.debugMode || camera == null || polygonMap == null || polygonMap.cameraPosition == null) {
            return;
        }
        // The rect is drawn in screen space, as its world position minus the map's camera
        // position.
        float x = camera.left - polygonMap.cameraPosition.x;
        float y = camera.top - polygonMap.cameraPosition.y;
        Bitmap.drawRect(batch, x, y, camera.right - camera.left, camera.bottom - camera.top, 255, 255, 0, 255);
        // The label shows the centre in whole units, the node name and the locked state.
        Bitmap.drawString(batch, "cam " + (int) centerX + "," + (int) centerY + (currentNode != null ? " " + currentNode.name : "") + (locked ? " locked" : ""), 10, 10);
    }

    /**
     * Resets the level state so the next initialize starts again. instance, viewScale and the
     * centre are kept; initialize sets viewScale again, and it keeps the old centre when it has
     * neither a target nor a map position.
     */
    public static void deallocate() {
        camera = null;
        polygonMap = null;
        target = null;
        currentNode = null;
        nodes = null;
        listeners = null;
        initialized = false;
        locked = false;
        manualControl = false;
        transitionTimer = null;
        CameraAutoScroll.reset();
        if (instance != null) {
            instance.followTarget = null;
        }
    }
}
