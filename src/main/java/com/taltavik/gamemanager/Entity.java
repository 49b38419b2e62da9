/*
 * Moves a tree of entities together by remembering each entity's transform before it changes and
 * passing on the difference. updateEntity saves the old position, rotation and scale, runs the
 * subclass's update, and then updateChildren sends the change to each child through
 * updateFromParent, which does the same for its own children in turn. State shared across
 * instances: the static lastUID counter, PolygonMap's static soundRect and cameraOffset, and the
 * grid of PolygonMap.getInstance(). updateObjectBounds supplies left, right, top and bottom, which
 * the update-rect test, sound culling and debug drawing read.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Anything placed in a PolygonMap: it has a position, a velocity and world bounds, is advanced
 * once per frame through updateEntity while it is near the camera, and paints itself (usually
 * through its Animation). Entities form a parent/child tree: moving a parent moves its children
 * with it. Every entity gets a unique UID when it is built; ID is its type.
 */
public abstract class Entity implements AnimationEventListener {
    /**
     * Last UID handed out; UIDs start at 1.
     */
    public static int lastUID = 0;
    /**
     * The standard OpenGL linear-filter constant, passed for both filters by downScaleTexture.
     */
    public static final int GL_LINEAR = 9729;

    public int ID;
    public int UID;
    /**
     * UID boxed once, used as key of the grid cell maps.
     */
    public Integer UIDInteger;
    public String name;
    public int type;

    /**
     * z doubles as the starting draw order when the entity is built from the map.
     */
    public Point position = new Point();
    public Point velocity = new Point();
    public float rotation;
    public float rotationX;
    public float rotationY;
    public float movementSpeed;
    /**
     * Multiplies all per-frame movement; set each update from the game's time scale.
     */
    public float deltaTime = 1;
    /**
     * 1 while the entity can be heard, 0 while it is outside the sound rect.
     */
    public float volume = 1;

    /**
     * World bounds, kept by updateObjectBounds.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;
    /**
     * Lower draw orders are painted first; map entities start with their z.
     */
    public float drawOrder;

    /**
     * Written by saveOldParameters. updateChildren subtracts these from the current values to find
     * how far this entity moved this frame.
     */
    public float oldX;
    public float oldY;
    public float oldRotation;
    public float oldScaleX;
    public float oldScaleY;

    /**
     * resetHP sets both at once, so the entity restarts at full health.
     */
    public float currentHP;
    public float maxHP;

    public Animation animation;
    /**
     * The entity itself when it is a GameObject (set by GameObject), null for decorations.
     */
    public GameObject gameObject;
    public EntityMapInfo entityMapInfo;
    public EntityMapInfo storedEntityMapInfo;
    public Color tintColor;

    public Entity parent;
    /**
     * Null until the first addChild, so every reader checks for null first.
     */
    public ArrayList<Entity> childrenList;
    public Bone parentBone;
    public String parentNameFromMap;
    public Wave parentWave;
    public int pathType;
    public PathWay pathWay;
    /**
     * Grid cells the entity is registered in.
     */
    public int[] cellID;

    public boolean hide;
    public boolean isDisabled;
    public boolean isEnemy;
    public boolean isBullet;
    public boolean isGUIEntity;
    public boolean isGlobalEntity;
    public boolean ignoreGUIListFlagAfterAdding;
    public boolean keepAlive;
    public boolean targetable;
    public boolean forcedUpdate;
    public boolean moveWithPlayer;
    public boolean isAdditiveAnim;
    public boolean showTimelineVFX = true;
    public boolean showWarningLine;
    public boolean killBulletsOnDie;

    public Bullet bullet;
    public Enemy enemy;
    public boolean SpawnAtPlayerX;
    public boolean SpawnAtPlayerY;
    public int order_in_wave;
    public String[] spawnPointsFromWave;
    public float spawnerTargetAngle;
    public boolean spawnerTargettingPlayer;
    public float bulletHitBoxReduction;
    public Bone shootAnimBone;
    public Bone targetBoneChaserBullet;

    /**
     * Cinematic currently driving this entity through its timelines, if any.
     */
    public Cinematic currentEntityTimeLineManager;
    public int cinematicUpdateType;
    /**
     * Lines shown next to the entity while Debug.showProperties is on; filled each paint.
     */
    public DebugProperties entityProperiesDebug = new DebugProperties();

    public float scaleX = 1;
    public float scaleY = 1;
    public float scaleZ = 1;

    /**
     * Set through setRemove. updateChildren skips children that have it set, and
     * removeChildrenOnSelfRemove sets it on children that go with their parent.
     */
    public boolean remove;
    /**
     * Set by updateEntity and wakeUp, and cleared by sleep.
     */
    public boolean updatedLastFrame;
    /**
     * Final and only ever cleared, never replaced, so isCollisionWith can cache hits in it across
     * calls within a frame.
     */
    public final ArrayList<Collision> collisionsThisFrame = new ArrayList<>();

    /**
     * The first entity gets UID 1. The default name joins the class name and UID, so a Bullet with
     * UID 7 is named "Bullet7". parent starts as the InvalidEntity instance, not null.
     */
    public Entity() {
        UID = ++lastUID;
        UIDInteger = UID;
        parent = InvalidEntity.getInstance();
        name = getClass().getSimpleName() + UID;
    }

    /**
     * Takes name, position (z also as draw order), rotation, scale and colour from the map entry.
     */
    public Entity(EntityMapInfo info) {
        // this() runs first, so UID, parent and default name exist even when info is null.
        this();
        entityMapInfo = info;
        if (info == null) {
            return;
        }
        if (info.name != null) {
            name = info.name;
        }
        if (info.position != null) {
            // A two-value position gets z 0. For example, [100, 200, -5] gives drawOrder -5, which
            // paints before entities at 0.
            position.set(info.position[0], info.position[1], info.position.length > 2 ? info.position[2] : 0);
            drawOrder = position.z;
        }
        // Only the third rotation value is used. Shorter arrays leave rotation at 0.
        if (info.rotation != null && info.rotation.length > 2) {
            rotation = info.rotation[2];
        }
        if (info.scale != null) {
            setScale(info.scale[0], info.scale[1]);
            if (info.scale.length > 2) {
                scaleZ = info.scale[2];
            }
        }
        setTintFromMapInfo(info);
        // The flag depends only on the key being present in extra; its value is not read.
        isGUIEntity = info.extra != null && info.extra.containsKey("isGUIEntity");
    }

    // ---------------------------------------------------------------- per-frame hooks

    /**
     * Per-frame behaviour of the entity.
     */
    public abstract void update();

    /**
     * Work done at a lower rate than update (see GameObject.callDelayedUpdateEvery).
     */
    public abstract void delayedUpdate();

    /**
     * Puts the entity back to its state after creation (map reset, pooling).
     */
    public abstract void resetEntity();

    public abstract void paint(PolygonSpriteBatch batch, Point cameraPoint);

    public abstract void animationEvent(int trackIndex, float time, String eventName);

    public abstract void animationStateComplete(int animationId);

    /**
     * Skeleton events reach the entity as animationEvent.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
        animationEvent(trackIndex, time, eventName);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        animationStateComplete(animationId);
    }

    @Override
    public void animationInterruptedOfSkeleton(int previousAnimationId, int newAnimationId) {
        // A new animation replacing the old one needs no handling unless the entity overrides this.
    }

    /**
     * One frame of the entity as run by the map: takes the frame's delta time, runs update and
     * moves the children along.
     */
    public void updateEntity() {
        // Old values must be saved before update runs, so that updateChildren sees this frame's
        // movement. Saving them after update would give a zero difference and the children would
        // stay put.
        setDeltaTime(Game.timeScale);
        saveOldParameters();
        update();
        updateChildren();
        updatedLastFrame = true;
    }

    public void setDeltaTime(float deltaTime) {
        this.deltaTime = deltaTime;
    }

    public boolean wasUpdatedLastFrame() {
        return updatedLastFrame;
    }

    /**
     * Called when the entity comes back into the update rect.
     */
    public void wakeUp() {
        updatedLastFrame = true;
    }

    /**
     * Called when the entity leaves the update rect; its sounds stop until it wakes up.
     */
    public void sleep() {
        updatedLastFrame = false;
        stopSoundsOnSleep();
    }

    /**
     * Only skeleton animations are asked to stop sounds; frame-based animations have none to stop
     * here.
     */
    public void stopSoundsOnSleep() {
        if (animation != null && animation.spineSkeleton != null) {
            animation.spineSkeleton.stopAllSounds();
        }
    }

    // ---------------------------------------------------------------- life cycle

    /**
     * Called once the entity is built from its map entry.
     */
    public void create() {
        // Subclasses that override create must call super.create(), or the keepAlive attribute is
        // never read.
        setKeepAlive();
    }

    /**
     * Reads the "keepAlive" map attribute (default false).
     */
    public void setKeepAlive() {
        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            // parseBoolean accepts "true" in any case; any other text, or a missing attribute,
            // gives false.
            keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "false"));
        }
    }

    /**
     * Called when every entity of the map exists, so names can be resolved.
     */
    public void createdAllObjects() {
        onCreatedAllObjects();
    }

    public void onCreatedAllObjects() {
        // Nothing to resolve by default.
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public boolean shouldRemove() {
        return remove;
    }

    /**
     * Called by the map when it drops a removed entity.
     */
    public void destroy() {
        // onDestroy runs while the parent link still exists. breakFromParent then takes the entity
        // out of the parent's list, and the sounds are stopped last.
        onDestroy();
        breakFromParent();
        stopSoundsOnSleep();
    }

    public void onDestroy() {
        // Nothing to release by default.
    }

    /**
     * Children that go with their parent are removed too; the others stay and are detached.
     */
    public void removeChildrenOnSelfRemove() {
        if (childrenList == null) {
            return;
        }
        // Each child whose gameObject says removeWithParent is marked for removal. Decorations,
        // whose gameObject is null, are never marked. Every child loses its parent link either
        // way, and the list is emptied after the loop.
        for (int i = childrenList.size() - 1; i >= 0; i--) {
            Entity child = childrenList.get(i);
            if (child.gameObject != null && child.gameObject.removeWithParent()) {
                child.setRemove(true);
            }
            child.setParentInvalid();
        }
        childrenList.clear();
    }

    /**
     * Drops the references the entity holds so it can be collected.
     */
    public void _deallocateClass() {
        // The animation releases its own resources before the reference is dropped.
        if (animation != null) {
            animation.deallocate();
        }
        animation = null;
        if (childrenList != null) {
            childrenList.clear();
        }
        childrenList = null;
        // parent becomes null here instead of the InvalidEntity instance. breakFromParent checks
        // for both.
        parent = null;
        parentBone = null;
        parentWave = null;
        pathWay = null;
        entityMapInfo = null;
        storedEntityMapInfo = null;
        cellID = null;
        currentEntityTimeLineManager = null;
    }

    public void resetHP(float hp) {
        maxHP = hp;
        currentHP = hp;
    }

    // ---------------------------------------------------------------- transform

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public int getUID() {
        return UID;
    }

    /**
     * The map colour (0 to 1 per channel) becomes the tint; white without one.
     */
    public void setTintFromMapInfo(EntityMapInfo info) {
        // Fewer than four colour values gives white. new Color(Color.WHITE) makes a copy, so
        // changing the tint leaves the shared libGDX constant unchanged.
        if (info.color != null && info.color.length >= 4) {
            tintColor = new Color(info.color[0], info.color[1], info.color[2], info.color[3]);
        } else {
            tintColor = new Color(Color.WHITE);
        }
    }

    // ---------------------------------------------------------------- bounds and visibility

    /**
     * Recomputes left/right/top/bottom from the animation: the skeleton's bounds, or the frame size
     * around the position.
     */
    public void updateObjectBounds() {
        // With no animation the bounds collapse to the position point.
        if (animation == null) {
            left = right = position.x;
            top = bottom = position.y;
            return;
        }
        if (animation.spineSkeleton != null) {
            // Skeleton bounds are copied as they stand; scaleX and scaleY are not applied to them.
            left = animation.bounds.left;
            right = animation.bounds.right;
            top = animation.bounds.top;
            bottom = animation.bounds.bottom;
            return;
        }
        // Math.abs keeps the box the right way round when a frame is mirrored. For example, width
        // 64, height 32, scaleX -2 and scaleY 1 at (100, 50) give left 36, right 164, top 34 and
        // bottom 66, so y grows downward.
        float halfWidth = animation.getWidth() * Math.abs(scaleX) / 2f;
        float halfHeight = animation.getHeight() * Math.abs(scaleY) / 2f;
        left = position.x - halfWidth;
        right = position.x + halfWidth;
        top = position.y - halfHeight;
        bottom = position.y + halfHeight;
    }

    /**
     * Whether the map should update the entity this frame; by default while its bounds touch the
     * update rect.
     */
    public boolean shouldUpdateObject(Rect updateRect) {
        // GUI entities are updated every frame, wherever their bounds are.
        return isGUIEntity || Utility.entityOverlapsRect(this, updateRect);
    }

    public boolean areObjectBoundsInsideRect(Rect rect) {
        return Utility.entityOverlapsRect(this, rect);
    }

    public boolean isPositionInsideRect(Rect rect) {
        return rect.contains(position);
    }

    /**
     * Sound culling: by default the position has to be inside the sound rect.
     */
    public boolean areObjectBoundsInsideRect_forSound(Rect soundRect) {
        // Only the position is tested, so a large entity whose centre lies outside the rect is
        // silent even when part of it shows.
        return soundRect.contains(position);
    }

    /**
     * Full volume while audible, silent otherwise. GUI entities are always heard.
     */
    public void setVolume() {
        // With no sound rect set, every entity plays at full volume.
        if (isGUIEntity || PolygonMap.soundRect == null) {
            volume = 1;
        } else {
            volume = areObjectBoundsInsideRect_forSound(PolygonMap.soundRect) ? 1 : 0;
        }
    }

    /**
     * Without parallax these getters return the plain bounds.
     */
    public float getLeftWithParallax() {
        return left;
    }

    public float getRightWithParallax() {
        return right;
    }

    public float getTopWithParallax() {
        return top;
    }

    public float getBottomWithParallax() {
        return bottom;
    }

    /**
     * Whether the map has to move the entity between grid cells after an update.
     */
    public boolean shouldUpdateGridCell() {
        // Entities without a gameObject keep the cells they were first put in.
        return gameObject != null;
    }

    /**
     * Whether the grid registers the entity in its cells for lookups (targets, enemies).
     */
    public boolean shouldAddGameObjectToCell() {
        return true;
    }

    /**
     * Tests the entity's collision against another one; a hit is remembered for the frame.
     */
    public boolean isCollisionWith(Collision other) {
        // Returns false when either side has no collision shape.
        if (gameObject == null || gameObject.collision == null || other == null) {
            return false;
        }
        // A hit stays cached until clearCollisions runs, so later calls in the same frame return
        // true without testing again. Misses are not cached and are tested on every call.
        if (collisionsThisFrame.contains(other)) {
            return true;
        }
        if (gameObject.collision.isCollidingWith(other)) {
            collisionsThisFrame.add(other);
            return true;
        }
        return false;
    }

    /**
     * Forgets the collisions found so far, so the next tests reflect the current frame only.
     */
    public void clearCollisions() {
        collisionsThisFrame.clear();
    }

    public PolygonFace[] getFaces() {
        // A new empty array is returned on each call.
        return new PolygonFace[0];
    }

    // ---------------------------------------------------------------- parent / children

    public void addChild(Entity child) {
        // A child already in the list is not added twice. A previous parent's list is left
        // unchanged; only the child's parent field is overwritten.
        if (childrenList == null) {
            childrenList = new ArrayList<>();
        }
        if (!childrenList.contains(child)) {
            childrenList.add(child);
        }
        child.parent = this;
    }

    public void removeChild(Entity child) {
        if (childrenList != null) {
            childrenList.remove(child);
        }
        // The child's link is cleared only if this entity is its parent, so a child that was moved
        // elsewhere keeps its new parent.
        if (child.parent == this) {
            child.setParentInvalid();
        }
    }

    public void removeAllChildren() {
        if (childrenList == null) {
            return;
        }
        // A forward loop works here because nothing is taken out of the list until clear runs.
        for (int i = 0; i < childrenList.size(); i++) {
            childrenList.get(i).setParentInvalid();
        }
        childrenList.clear();
    }

    public void setParentInvalid() {
        parent = InvalidEntity.getInstance();
        // A bone attachment belongs to the old parent, so it is dropped together with the parent
        // link.
        parentBone = null;
    }

    public void breakFromParent() {
        if (parent != null && parent != InvalidEntity.getInstance()) {
            Entity oldParent = parent;
            if (oldParent.childrenList != null) {
                oldParent.childrenList.remove(this);
            }
        }
        setParentInvalid();
    }

    /**
     * Reads the parent's name from the "belongsTo" attribute; ChildParentManager links it.
     */
    public void setParentName(DictionaryKeyValue attributes) {
        // Without a "belongsTo" attribute the name is null.
        parentNameFromMap = (String) attributes.get("belongsTo");
    }

    public void saveOldParameters() {
        oldX = position.x;
        oldY = position.y;
        oldRotation = rotation;
        oldScaleX = scaleX;
        oldScaleY = scaleY;
    }

    /**
     * Passes the movement since saveOldParameters on to the children: translation, and the
     * rotation change about this entity's position as its sine and cosine.
     */
    public void updateChildren() {
        if (childrenList == null || childrenList.size() == 0) {
            return;
        }
        float dx = position.x - oldX;
        float dy = position.y - oldY;
        float dRotation = rotation - oldRotation;
        // Nothing moved, so the children are left as they are. sin and cos are computed once below
        // and shared by all children.
        if (dx == 0 && dy == 0 && dRotation == 0) {
            return;
        }
        float sin = Utility.sinDegrees(dRotation);
        float cos = Utility.cosDegrees(dRotation);
        for (int i = 0; i < childrenList.size(); i++) {
            Entity child = childrenList.get(i);
            if (!child.shouldRemove()) {
                child.updateFromParent(dx, dy, dRotation, sin, cos);
            }
        }
    }

    /**
     * Follows the parent: moves by (dx, dy), then turns about the parent's position by the
     * parent's rotation change.
     */
    public void updateFromParent(float dx, float dy, float dRotation, float sin, float cos) {
        // Children attached to a bone are not moved here.
        if (parentBone != null) {
            return;
        }
        // Saving first lets this child pass its own movement to its children through
        // updateChildren at the end, which carries the change down the whole tree.
        saveOldParameters();
        // The child is translated first and then turned about the parent's new position. For
        // example, with the parent moving by (10, 0), a child at (20, 0) reaches (30, 0) before it
        // is rotated about the parent.
        position.x += dx;
        position.y += dy;
        float newX = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
        float newY = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
        position.x = newX;
        position.y = newY;
        rotation += dRotation;
        // Only game objects are refreshed in the grid, and only when a map and its grid exist.
        if (gameObject != null && PolygonMap.getInstance() != null && PolygonMap.getInstance().grid != null) {
            PolygonMap.getInstance().refreshEntityBounds(this);
        }
        updateChildren();
    }

    /**
     * Children of an empty grouping object are moved by it directly; by default they only refresh
     * their bounds.
     */
    public void updateFromParentEmpty() {
        updateObjectBounds();
    }

    // ---------------------------------------------------------------- painting

    /**
     * Paints the entity unless it is hidden.
     */
    public void paintEntity(PolygonSpriteBatch batch, Point cameraPoint) {
        // Debug lines are cleared on every paint, including when the entity is hidden.
        entityProperiesDebug.clear();
        if (!hide) {
            paint(batch, cameraPoint);
        }
    }

    /**
     * Paint pass for entities drawn after all others (PolygonMap.cachedPaintEntities): draws the
     * animation as it was left by the last update.
     */
    public void paintFromCache(PolygonSpriteBatch batch, Point cameraPoint) {
        paintAnimation(batch, cameraPoint);
    }

    /**
     * Trails drawn below the entity's bullets; entities without a trail draw nothing.
     */
    public void paintTrail(PolygonSpriteBatch batch, Point cameraPoint) {
        // Entities without a trail draw nothing in the trail pass.
    }

    /**
     * GUI-space paint pass (screen coordinates) used by camera and HUD-like entities; by default
     * the animation is drawn at the position offset by the GUI camera.
     */
    public void paintOnGUI(PolygonSpriteBatch batch) {
        // Without a GUI camera offset the animation is drawn at its plain position.
        paintAnimation(batch, PolygonMap.cameraOffset != null ? PolygonMap.cameraOffset : Point.ZERO);
    }

    /**
     * Draws the animation: the skeleton where the last update left it, or the current frame
     * centred on the position.
     */
    public final void paintAnimation(PolygonSpriteBatch batch, Point cameraPoint) {
        // hide is checked here too, so paintFromCache and paintOnGUI also respect it.
        if (hide || animation == null) {
            return;
        }
        if (animation.spineSkeleton != null) {
            SpineSkeleton.drawAtPoint(batch, animation.spineSkeleton.skeleton, cameraPoint);
        } else if (animation.frames != null && animation.currentAnimation < animation.frames.length
                && animation.frames[animation.currentAnimation] != null
                && animation.currentFrame < animation.frames[animation.currentAnimation].length) {
            // The top-left corner is the position minus half the unscaled frame size. Scale and
            // rotation are passed separately, together with those half sizes.
            float halfWidth = animation.getFrameWidth() / 2f;
            float halfHeight = animation.getFrameHeight() / 2f;
            Bitmap.drawFrameScaledRelative(batch, animation.frames[animation.currentAnimation][animation.currentFrame],
                    position.x - halfWidth, position.y - halfHeight, halfWidth, halfHeight, rotation, scaleX, scaleY, cameraPoint);
        }
    }

    public void paint3D(ModelBatch batch, Point cameraPoint) {
        // 2D entities have no model; 3D entities override this.
    }

    /**
     * Debug overlay: bounds while Debug.drawCollisions is on.
     */
    public void entityPaintDebug(PolygonSpriteBatch batch, Point cameraPoint) {
        if (Debug.drawCollisions) {
            drawBounds(batch, cameraPoint);
        }
    }

    public void drawBounds(PolygonSpriteBatch batch, Point cameraPoint) {
        // World bounds become screen coordinates by subtracting the camera. The four edges are
        // drawn as opaque yellow lines, 2 wide.
        float l = left - cameraPoint.x;
        float r = right - cameraPoint.x;
        float t = top - cameraPoint.y;
        float b = bottom - cameraPoint.y;
        Bitmap.drawLine(batch, l, t, r, t, 2, 255, 255, 0, 255);
        Bitmap.drawLine(batch, r, t, r, b, 2, 255, 255, 0, 255);
        Bitmap.drawLine(batch, r, b, l, b, 2, 255, 255, 0, 255);
        Bitmap.drawLine(batch, l, b, l, t, 2, 255, 255, 0, 255);
    }

    public void drawBoundsWithParallax(PolygonSpriteBatch batch, Point cameraPoint) {
        drawBounds(batch, cameraPoint);
    }

    // ---------------------------------------------------------------- events

    public void onExternalEvent(int eventId, Entity sender) {
        // Entities that react to other entities override this.
    }

    public void onGUIExternalEvent(int eventId) {
        // Entities that react to GUI events override this.
    }

    public void onSwitchEvent(Switch_v2 switchEntity, String key, float value) {
        // Entities that react to switches override this.
    }

    public void onSwitchEvent(Switch_v2 switchEntity, String key, String value) {
        // Entities that react to switches override this.
    }

    /**
     * A switch rule fired at this entity: numeric actions arrive as floats, others as text.
     */
    public void entitySwitchEvent(Switch_v2 switchEntity, String eventId, float value) {
        onSwitchEvent(switchEntity, eventId, value);
    }

    public void entitySwitchEvent(Switch_v2 switchEntity, String eventId, String value) {
        onSwitchEvent(switchEntity, eventId, value);
    }

    public void onCinematicEvent(String eventName, String[] parameters, Cinematic cinematic) {
        // The event is only logged, and only in debug mode.
        if (Debug.debugMode) {
            Debug.log(name + " ignores cinematic event " + eventName);
        }
    }

    /**
     * How a cinematic drives the entity: 0 its timelines set animation and collision, 1 they set
     * its position and the entity's own physics keeps running.
     */
    public void setCinematicUpdateType(int type) {
        cinematicUpdateType = type;
    }

    /**
     * Reads "cinematicUpdateType" (updateAnimationAndCollision or updatePhysics) from the map
     * properties.
     */
    public void setCinematicUpdateType(EntityMapInfo info) {
        // A null info or missing properties gives type 0. The match is case-insensitive, and any
        // value other than "updatePhysics" also gives 0.
        String type = info == null || info.properties == null ? null : (String) info.properties.get("cinematicUpdateType");
        setCinematicUpdateType("updatePhysics".equalsIgnoreCase(type) ? 1 : 0);
    }

    /**
     * Paired with updateAfterCinematicTimeLineUpdate, like saveOldParameters and updateChildren in
     * updateEntity, so movement driven by a timeline still carries the children along.
     */
    public void updateBeforeCinematicTimeLineUpdate() {
        saveOldParameters();
    }

    public void updateAfterCinematicTimeLineUpdate() {
        updateChildren();
    }

    public void onSpriteVFXComplete(SpriteVFX vfx, int trackIndex) {
        // Entities that wait for their sprite effects override this.
    }

    public void onPathEndReached() {
        // Stops the entity where the path ends.
        velocity.zero();
    }

    public void onCameraUpdate() {
        updateObjectBounds();
    }

    public void createParachuteObject() {
        if (Debug.debugMode) {
            Debug.log(name + " cannot carry a parachute");
        }
    }

    public void finishLevel(boolean skipAnimation) {
        // skipAnimation is ignored here; the entity is simply marked for removal.
        setRemove(true);
    }

    public void printDecoPolySounds() {
        Debug.print(name + ": volume " + volume);
    }

    /**
     * A map image drawn at another scale than its texture (reduced assets on low-end devices) is
     * filtered linearly so it stays smooth.
     */
    public void downScaleTexture(Bitmap bitmap) {
        // Any scale other than exactly 1 switches both filters to linear.
        if (bitmap.scale != 1) {
            bitmap.setFilter(GL_LINEAR, GL_LINEAR);
        }
    }

    @Override
    public String toString() {
        // For example, "Bullet7(Bullet, UID 7)".
        return name + "(" + getClass().getSimpleName() + ", UID " + UID + ")";
    }

    /**
     * Lines of text about an entity drawn beside it in debug mode.
     */
    public static class DebugProperties {
        public final java.util.ArrayList<String> lines = new java.util.ArrayList<>();

        public void addLine(String line) {
            lines.add(line);
        }

        /**
         * Wraps a java.util iterator over the current lines. paintEntity clears the lines, so they
         * only hold what was added during the latest paint.
         */
        public com.taltavik.ext_gamemanager.Iterator<String> iterator() {
            return new com.taltavik.ext_gamemanager.Iterator<>(lines.iterator());
        }

        public void clear() {
            lines.clear();
        }
    }
}
