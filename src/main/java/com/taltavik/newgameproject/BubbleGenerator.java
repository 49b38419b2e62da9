/*
 * Runs a set of bubble sprites that rise from either a Spine bone or the object's own map
 * position, and acts only while LevelInfo.isModeEleven() is true. Each slot has a point, a random
 * scale and a popped flag. update moves every slot upward by riseSpeed times its scale and queues
 * slots that rise far enough or leave the map in pendingIndices. delayedUpdate, called on a timer,
 * respawns the queue's first slot at the emitter. After the attached entity is destroyed, slots
 * leaving the top are popped for good, and the generator removes itself once all of them have
 * popped.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class BubbleGenerator extends GameObject implements EntityLifecycleListener {
    public GameObject attachedObject;
    public float bitmapWidth;
    public float bitmapHeight;
    /**
     * Zero draws bubbles at their world positions; the map constructor sets it from the depth
     * coordinate.
     */
    public float parallaxFactor = 0;
    public int bubbleCount = 10;
    public Point[] points;
    public float[] scales;
    public boolean[] spawnedFlags;
    /**
     * Negative, so y decreases each update: a slot with scale 0.5 moves by -0.55 per update.
     */
    public float riseSpeed = -1.1f;
    public Bone bone;
    /**
     * Shared by all slots, and overwritten by every respawn with that slot's start y.
     */
    public float baseY;
    public boolean[] poppedFlags;
    public boolean collected;
    /**
     * The random integer between these bounds is divided by ten, so a draw of 7 gives scale 0.7.
     */
    public int minRandom = 5;
    public int maxRandom = 10;
    public float scale = 1.0f;

    /**
     * -99 means no label size has been picked yet; paint chooses one on first use and keeps it.
     */
    public int labelSize = -99;

    public BubbleGenerator(EntityMapInfo entityMapInfo) {
        super(347, entityMapInfo);
        scale = getScaleX();
        updateObjectBounds();
        // The moveWithPlayer attribute replaces the depth in both the map info and the live
        // position, so the parallax and bounds below use it.
        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            entityMapInfo.position[2] = Float.parseFloat((String) entityMapInfo.attributes.get("moveWithPlayer"));
            position.z = entityMapInfo.position[2];
        }

        // Depths within ±20 get no parallax; otherwise z=200 gives a factor of -0.2.
        if (Math.abs(entityMapInfo.position[2]) > 20) parallaxFactor = -entityMapInfo.position[2] / 1000f;
        else parallaxFactor = 0;

        // Each delayed update respawns at most one queued bubble, so this interval sets the
        // respawn pace.
        callDelayedUpdateEvery(120);

        BitmapCacher.loadBubble();
        bitmapWidth = BitmapCacher.bubbleBitmap.getWidth();
        bitmapHeight = BitmapCacher.bubbleBitmap.getHeight();

        // Must exist before initPoints, which queues every slot.
        pendingIndices =new ArrayList();

        initPoints();
    }

    public final float computeRandomScale() {
        return PlatformService.randomIntBetween(minRandom, maxRandom) / 10f;
    }

    /**
     * Scales start at 0, so a slot neither rises nor shows at size until resetBubble gives it a
     * scale.
     */
    public final void initPoints() {
        points = new Point[bubbleCount];
        scales = new float[bubbleCount];
        poppedFlags = new boolean[bubbleCount];


        for (int i = 0; i < points.length; i++) {
            points[i] = new Point();
            pendingIndices.add(i);
        }
    }

    /**
     * Rising bubbles have shrinking y, so this fires once a slot passes the paint rect's top edge.
     */
    public final boolean isBelowMap(int i) {
        return points[i].y < PolygonMap.paintRect.getTop();
    }


    /**
     * Side exits and sinking past the bottom; the top edge is handled by isBelowMap.
     */
    public final boolean isOutsideMap(int i) {
        return (points[i].x < PolygonMap.paintRect.getLeft() || points[i].x > PolygonMap.paintRect.getRight()) || points[i].y > PolygonMap.paintRect.getBottom();
    }

    /**
     * Gives the slot a new scale and puts it back at the emitter; the queue is checked before the
     * removal.
     */
    public final void resetBubble(int index) {
        scales[index] = computeRandomScale();
        updatePointPosition(index);
        if(pendingIndices != null && pendingIndices.contains(index))
            pendingIndices.remove(index);
    }


    /**
     * Uses the bone's world position when attached, otherwise the object's own, and records that y
     * as baseY.
     */
    public final void updatePointPosition(int index) {
        if (bone != null) {
            points[index].x = bone.getWorldX();
            points[index].y = bone.getWorldY();
            baseY = points[index].y;
        } else {
            points[index].x = position.x;
            baseY = points[index].y = position.y;
        }

    }

    /**
     * Bone-attached variant: it has no map info, so parallax stays 0. It registers with the owner
     * so that onEntityDestroyed can start the pop-out phase.
     */
    public BubbleGenerator(GameObject gameObject, Bone bone) {
        super(347);
        this.bone = bone;
        this.attachedObject = gameObject;
        callDelayedUpdateEvery(90);

        BitmapCacher.loadBubble();
        bitmapWidth = BitmapCacher.bubbleBitmap.getWidth();
        bitmapHeight = BitmapCacher.bubbleBitmap.getHeight();

        gameObject.registerForlifecycleListener(this);

        pendingIndices =new ArrayList();
        initPoints();
    }

    /**
     * Once collected it reports true; before that, an attached owner's bounds decide instead of
     * the generator's own box.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        if (collected) {
            return true;
        }
        if(attachedObject != null){
            return attachedObject.areObjectBoundsInsideRect(rect);
        }
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void onLifecycleEvent(int trackIndex, Entity entity, Object[] data) {

    }

    @Override
    public void onEntityDestroyed(Entity entity) {
        // Switches update from respawning bubbles to popping them as they leave the top.
        collected = true;
    }

    @Override
    public void onEntityRemoved(Entity entity) {

    }

    @Override
    public void deallocate() {
        points = null;
        scales = null;
        // Clears the static shared bubble bitmap reference, not a per-instance copy.
        BitmapCacher.bubbleBitmap = null;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!LevelInfo.isModeEleven()) {
            return;
        }

        // The camera's distance from the generator times the factor; with the camera 500 to the
        // right and a factor of -0.2, bubbles shift by -100.
        float cameraOffsetX = (CameraController.getPosX() - position.x) * parallaxFactor;
        float cameraOffsetY = (CameraController.getPosY() - position.y) * parallaxFactor;
        for (int i = 0; i < points.length; i++) {
            if (!poppedFlags[i]) {
                // Centres the scaled bitmap on the point by subtracting half its scaled size, then
                // converts to view space by subtracting the paint origin.
                Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.bubbleBitmap,
                        (int) (points[i].x - bitmapWidth * scales[i] * scale / 2 - point.x + cameraOffsetX),
                        (int) (points[i].y - bitmapHeight * scales[i] * scale / 2 - point.y + cameraOffsetY), 0, 0, 0, scales[i] * scale, scales[i] * scale);
                drawBounds(polygonSpriteBatch, point);
            }
        }
        if (entityMapInfo != null) {
            // Only map-placed generators mark their anchor point.
            Bitmap.drawPoint(polygonSpriteBatch, position.x - point.x + cameraOffsetX, position.y - point.y + cameraOffsetY);
        }
        if(attachedObject != null){
            // Picked at random once, on the first paint with an owner.
            if(labelSize == -99)labelSize = PlatformService.randomIntBetween(30, 200);
            drawString(polygonSpriteBatch, "bg: "+attachedObject.name +": "+attachedObject.UID, labelSize, point);
            // Draws a line from the generator to its owner.
            Bitmap.drawLine(polygonSpriteBatch, position.x, position.y, attachedObject.position.x, attachedObject.position.y, 1, 255, 0, 0, 255, point);
        }
    }

    /**
     * Slots waiting to respawn, in queue order; every add checks contains first, so no index is
     * queued twice.
     */
    public ArrayList pendingIndices;

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void update() {
        if (!LevelInfo.isModeEleven()) {
            return;
        }

        // Follows the bone every frame, so parallax and respawns use its current position.
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        if(attachedObject instanceof Enemy){
            Debug.log("bubbleGene: "+attachedObject+" : "+attachedObject.UID);
        }
        for (int i = 0; i < points.length; i++) {


            // Bigger bubbles rise faster, in proportion to their scale.
            points[i].y += riseSpeed * scales[i];

            // bubbles leaving the visible area are queued for respawn, or popped for good once the owner is gone
            if (isBelowMap(i)) {
                // The popped flag makes each slot count only once, so removedCount can reach
                // bubbleCount only after every slot has popped.
                if (collected && !poppedFlags[i]) {
                    poppedFlags[i] = true;
                    removedCount++;
                    if (removedCount == bubbleCount) {
                        setRemove(true);
                    }
                } else if (!poppedFlags[i]) {
                    // Before collection, a slot is queued only after rising at least 100 above
                    // baseY; with baseY 400, y 290 gives 110 and queues it.
                    if (baseY - points[i].y >= 100 && !pendingIndices.contains(i))
                        pendingIndices.add(i);
                }
            }
            else if (isOutsideMap(i)) {
                // Side and bottom exits are queued whether or not the generator is collected.
                if (!pendingIndices.contains(i))
                    pendingIndices.add(i);
            }
        }
    }

    public int removedCount = 0;
    /**
     * Guards against re-entry while this call deallocates the owner, and is reset to false at the
     * end.
     */
    public boolean deallocated = false;

    @Override
    public void _deallocateClass() {
        if (deallocated) {
            return;
        }
        deallocated = true;
        points = null;
        scales = null;
        spawnedFlags = null;
        poppedFlags = null;
        // Deallocates the attached owner along with the generator.
        if (attachedObject != null) attachedObject._deallocateClass();
        attachedObject = null;
        bone = null;
        if(pendingIndices != null)
            pendingIndices.clear();
        pendingIndices = null;
        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public void updateObjectBounds() {
        // Map instances use a box the size of the scaled bitmap around the position; other
        // instances fall back to the base bounds.
        if (entityMapInfo != null) {
            left = position.x - (bitmapWidth / 2) * Math.abs(getScaleX());
            right = position.x + (bitmapWidth / 2) * Math.abs(getScaleX());
            top = position.y - (bitmapHeight / 2) * Math.abs(getScaleY());
            bottom = position.y + (bitmapHeight / 2) * Math.abs(getScaleY());

            // widen the bounds by the parallax displacement of the layer depth
            if (Math.abs(entityMapInfo.position[2]) <= 1000) {
                left -= (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.designWidth * 2.8875f + bitmapWidth) / 2f);
                right += (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.designWidth * 2.8875f + bitmapWidth) / 2f);
                top -= (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.screenHeight * 2.8875f + bitmapHeight) / 2f);
                bottom += (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.screenHeight * 2.8875f + bitmapHeight) / 2f);
            }
        } else {
            super.updateObjectBounds();
        }
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {
        // Only the head of the queue is respawned per call, so queued bubbles re-enter one at a
        // time.
        if(pendingIndices.size() > 0){
            resetBubble((Integer) pendingIndices.get(0));
        }
    }
}
