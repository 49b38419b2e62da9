/*
 * Batches additive drawing per depth layer. Each manager created for a map joins the static list,
 * and its position there is its layer index. During the paint pass, objects call the static queue
 * methods to queue themselves; the manager then draws its queue at its own draw depth, restores
 * the batch's blend function and empties the queue. It is always updated, always considered
 * visible and never placed in the grid, so it paints every frame.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Draws the additive (glowing) objects of a frame together. PolygonMap places two managers in the
 * gameplay map, one just behind the camera depth (layer 0) and one just in front of it (layer 1).
 * During painting, additive bullets, trails and effects queue themselves on a layer instead of
 * drawing; the manager of that layer, painted at its own depth, draws the queue with additive
 * blending and empties it.
 */
public class AdditiveObjectManager extends Entity {
    /**
     * The managers of the current map, in the order they were created (the layer index).
     */
    public static ArrayList objects = new ArrayList();

    /**
     * Filled during one paint pass and emptied by this manager's paint, so objects must re-queue
     * every frame.
     */
    private final ArrayList queue = new ArrayList();

    public AdditiveObjectManager(EntityMapInfo mapInfo) {
        super(mapInfo);
        // The name carries the index this manager takes in objects: the first is
        // "AdditiveObjectManager0".
        name = "AdditiveObjectManager" + objects.size();
        objects.add(this);
    }

    public static void _initStatic() {
        objects = new ArrayList();
    }

    public static void addAdditive(int layer, Trail trail) {
        enqueue(layer, trail);
    }

    public static void queueAdditive(int layer, Bullet bullet) {
        enqueue(layer, bullet);
    }

    /**
     * Queues an additive effect. Returns false when the map has no manager for the layer (outside
     * gameplay), so the effect must draw itself.
     */
    public static boolean playVFX(int layer, AdditiveVFX vfx) {
        return enqueue(layer, vfx);
    }

    private static boolean enqueue(int layer, Object object) {
        // An index outside the list, or a null list, returns false so the caller draws itself.
        if (objects == null || layer < 0 || layer >= objects.size()) {
            return false;
        }
        ((AdditiveObjectManager) objects.get(layer)).queue.add(object);
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (queue.size() == 0) {
            return;
        }
        // The blend function is saved here and restored after the loop.
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        for (int i = 0; i < queue.size(); i++) {
            Object object = queue.get(i);
            if (object instanceof Trail) {
                ((Trail) object).paintAdditiveDirect(batch, cameraPosition);
            } else if (object instanceof AdditiveVFX) {
                ((AdditiveVFX) object).paintAdditiveDirect(batch, cameraPosition);
            } else if (object instanceof Bullet) {
                // Bullets get additive blending set here; trails and VFX set and restore their
                // own.
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                ((Bullet) object).paintBullet(batch, cameraPosition);
            }
        }
        batch.setBlendFunction(src, dst);
        queue.clear();
    }

    @Override
    public void update() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {
        queue.clear();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Returning true from all three of these overrides keeps the manager out of camera culling
        // and out of the grid cells, so it paints every frame.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void _deallocateClass() {
        queue.clear();
        if (objects != null) {
            // Removing a manager shifts the later ones down, which changes their layer indices.
            objects.remove(this);
        }
        super._deallocateClass();
    }
}
