/*
 * Plays one timeline FX animation as a map decoration, looping unless the map asks for a single
 * play. The constructor resolves the effect folder and name, starts the effect and sizes the
 * bounds. Every update moves the effect to the entity's position, advances it and re-fits the
 * bounds to the effect's size. Sleeping pauses the effect and waking starts it again. Deallocation
 * pauses it and frees its particle effect.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Map decoration that plays a particle effect (a timeline FX) at its position. The effect folder
 * is the entity's resource path; the "effect" attribute names the effect in it (by default the
 * folder's own name).
 */
public class DecorationTimelineFX extends Entity {
    public TimelineFXAnimation effect;

    public DecorationTimelineFX(EntityMapInfo info) {
        super(info);
        // The folder always ends with one slash from here on, whether the map gave one or not.
        String folder = info.resourcePath.endsWith("/") ? info.resourcePath : info.resourcePath + "/";
        String trimmed = folder.substring(0, folder.length() - 1);
        // For example, "fx/sparks" gives folder "fx/sparks/", trimmed "fx/sparks" and default name
        // "sparks". A path with no slash gives lastIndexOf -1, so the whole trimmed path becomes
        // the name.
        String effectName = (String) info.attributes.getOrDefault("effect", trimmed.substring(trimmed.lastIndexOf('/') + 1));
        effect = new TimelineFXAnimation(folder, effectName, this);
        // Only a "playOnce" of "true" (any case) stops looping; any other value, or none, loops.
        effect.setLoop(!Boolean.parseBoolean((String) info.attributes.getOrDefault("playOnce", "false")));
        animation = effect;
        effect.start();
        updateObjectBounds();
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are the effect's size centred on the position, so a negative scale (a flip) still
        // gives a positive extent.
        float halfWidth = effect.getWidth() / 2f * Math.abs(getScaleX());
        float halfHeight = effect.getHeight() / 2f * Math.abs(getScaleY());
        left = position.x - halfWidth;
        right = position.x + halfWidth;
        top = position.y - halfHeight;
        bottom = position.y + halfHeight;
    }

    @Override
    public void update() {
        // The position is pushed before the effect advances, so a move made earlier in the same
        // update shows this frame.
        effect.setPosition(position.x, position.y);
        effect.update();
        updateObjectBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        if (!hide) {
            effect.render(batch, cameraPoint);
        }
    }

    @Override
    public void sleep() {
        effect.pause();
        super.sleep();
    }

    @Override
    public void wakeUp() {
        effect.start();
        super.wakeUp();
    }

    @Override
    public void _deallocateClass() {
        // The null checks let a second deallocation pass, since effect is set to null below.
        if (effect != null) {
            effect.pause();
            if (effect.particleEffect != null) {
                effect.particleEffect.deallocate();
            }
        }
        effect = null;
        super._deallocateClass();
    }

    /** Has no skeleton animation of its own, so no animation completes on it. */
    @Override
    public void animationStateComplete(int trackIndex) {
        Debug.print(name + ": unexpected animation completion " + trackIndex);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        Debug.print(name + ": unexpected animation event " + eventName);
    }

    /** Bounds are refreshed after the frame's moves, for the grid and the paint checks. */
    @Override
    public void delayedUpdate() {
        updateObjectBounds();
    }

    @Override
    public void resetEntity() {
        position.x = entityMapInfo.position[0];
        position.y = entityMapInfo.position[1];
        updateObjectBounds();
    }
}
