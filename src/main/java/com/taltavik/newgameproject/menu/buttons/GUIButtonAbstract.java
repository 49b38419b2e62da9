/*
 * Base for menu buttons that live as map entities. It keeps a box centred on position in left,
 * right, top and bottom, and keeps any collision polygon moved with it. It offers the hit test and
 * a pressed flag for subclasses to draw. Subclasses supply onClick and draw. The per-frame and
 * animation hooks are empty, and paint draws relative to the camera unless the button is hidden.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionPoly;

/**
 * A menu button entity: a box around its position (or a collision polygon, when it has one) that
 * is pressed on touch down and acts on a release over it.
 */
public abstract class GUIButtonAbstract extends Entity {
    public CollisionPoly collisionPoly;
    public float width;
    public float height;
    public boolean pressed;
    public boolean deallocating;

    public GUIButtonAbstract(int id, String name, float x, float y, float width, float height) {
        super();
        this.ID = id;
        this.name = name;
        this.width = width;
        this.height = height;
        this.position = new Point(x, y);
        // Bounds are worked out at construction so hit tests work before any move.
        updateBounds();
    }

    public void setPosition(float x, float y) {
        position.x = x;
        // The box and any polygon are moved together so that the hit test and the drawing stay in
        // step.
        position.y = y;
        updateBounds();
        if (collisionPoly != null) {
            collisionPoly.setPosition(x, y);
        }
    }

    public final void updateBounds() {
        // Half the size goes on each side. With x = 100 and width = 40 this gives left 80 and
        // right 120.
        left = position.x - width / 2;
        right = position.x + width / 2;
        top = position.y - height / 2;
        bottom = position.y + height / 2;
    }

    public boolean isPointInside(int x, int y) {
        // A hidden button never takes a hit.
        if (hide) {
            return false;
        }
        if (collisionPoly != null) {
            // When a polygon is set it fully replaces the box test.
            return collisionPoly.containsPoint(x, y);
        }
        // Strict comparisons, so a point exactly on an edge is outside.
        return x > left && x < right && y > top && y < bottom;
    }

    public void press() {
        pressed = true;
    }

    /**
     * Back to the released look, e.g. after the dialog the button opened has been answered.
     */
    public void reset() {
        pressed = false;
    }

    /**
     * A tap on the button was released over it.
     */
    public abstract void onClick();

    /**
     * Draws the button centred on (x, y).
     */
    public abstract void draw(PolygonSpriteBatch batch, float x, float y);

    /**
     * Buttons change only through input, so they have nothing to do per frame.
     */
    @Override
    public void update() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {
        // Resetting the entity clears the pressed look.
        reset();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point camera) {
        if (!hide) {
            // The camera is subtracted, so the button moves with the map view.
            draw(batch, position.x - camera.x, position.y - camera.y);
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against the method being entered again while it is still running; the flag is
        // cleared at the end so a later call does the full work again.
        if (deallocating) {
            return;
        }
        deallocating = true;
        if (collisionPoly != null) {
            collisionPoly.dispose();
        }
        collisionPoly = null;
        super._deallocateClass();
        deallocating = false;
    }
}
