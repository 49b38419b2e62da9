/*
 * Extends the skeleton decoration so it can travel along a path and, when the rotation type is
 * "path", turn toward its direction of motion. When pathWay is set, update moves the position by
 * movementSpeed times the velocity the path computes, then refreshes the bounds from the animation
 * and advances the skeleton. Without a path, the base update handles parent bones and parallax.
 * Bounds here are the animation's own, without parallax, and the update decision also considers
 * the parent, the path and a cinematic timeline target.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;

public class DecorationAnimationMoving extends DecorationAnimation {
    public float displacementX;
    public float displacementY;

    public int rotationType;
    public boolean dontRotateWithParent;

    public DecorationAnimationMoving(SkeletonResources skeletonData, EntityMapInfo info) {
        super(skeletonData, info);
        this.ID = 99914;
        dontRotateWithParent=info.properties.containsKey("dontRotateWithParent");
        // Replaces the parallax-widened bounds set during base construction with the animation's
        // bounds.
        updateObjectBounds();

        String type = (String) info.properties.getOrDefault("rotationType", "");
        // pingPong 1, once 2, loop 3, path 4; a missing or unknown value leaves 0. Only 4 is acted
        // on here.
        switch (type) {
            case "pingPong" -> rotationType = 1;
            case "loop" -> rotationType = 3;
            case "once" -> rotationType = 2;
            case "path" -> rotationType = 4;
        }
    }

    @Override
    public void _deallocateClass() {
        // Separate guard from the base class's disposing flag, so the base disposal still runs.
        if (disposing3) {
            return;
        }
        disposing3 = true;
        super._deallocateClass();
        disposing3 = false;
    }

    public boolean disposing3;


    private void moveAlongPath() {
        velocity = pathWay.computeVelocity(position, velocity, movementSpeed, pathType);
        applyVelocity();
    }

    public final void applyVelocity() {
        // Stores the applied step in displacementX and displacementY as it moves.
        translate(displacementX = movementSpeed * velocity.x, displacementY = movementSpeed * velocity.y);
    }


    public final void translate(float dx, float dy) {
        position.x += dx;
        position.y += dy;

        updateObjectBounds();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return left < rect.right && right > rect.left &&
            top < rect.bottom && bottom > rect.top;
    }



    public final void rotateTowardVelocity() {
        float targetAngle;

        if (velocity.x == 0) {
            // Straight vertical motion, and zero velocity, map to 90 when y is not positive and to
            // -90 otherwise.
            targetAngle = (velocity.y <= 0) ? 90f : -90f;
        } else {
            targetAngle = -Utility.atan2Degrees(velocity.x, velocity.y);
        }

        // Blends toward the target with weight 0.1 each call, so turns spread over several
        // updates.
        rotation = Utility.lerpAngle(rotation, targetAngle, 0.1f);
    }

    @Override
    public void update() {


        if (pathWay != null) {
            // The path branch does not check activated and adds no parallax offset.
            moveAlongPath();
            if (rotationType == 4) {
                if(pathWay!=null)
                rotateTowardVelocity();
            }
            updateAnimation();

        } else {
            super.update();
        }

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Sets the root-bone transforms and refreshes bounds without following a parent bone or
        // advancing the skeleton.
        animation.spineSkeleton.skeleton.setFlipX(this.loopCount == -1);
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(this.getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(this.getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(this.rotation);
        if (this.isGUIEntity) {
            if (collisionSpine != null) {
                collisionSpine.update();
            }

        }
        updateObjectBounds();
    }

    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        // Entities belonging to a wave always update.
        if (parentWave != null) return true;
        boolean parentInMap = false;
        boolean pathWayInMap = false;
        boolean cinematicManagerInMap = false;
        parentInMap = parent.ID != -1 && parent.shouldUpdateObject(updateRect);


        // The path is tested only when the parent is out of range.
        if (!parentInMap && pathWay != null) {
            pathWayInMap = isPathInMap(updateRect);
        }
        if (currentEntityTimeLineManager != null)
            cinematicManagerInMap = currentEntityTimeLineManager.timelineTarget.shouldUpdateObject(updateRect);
        // Falls back to the entity's own bounds when parent, path and timeline target are all out
        // of range.
        return parentInMap || pathWayInMap || cinematicManagerInMap || areObjectBoundsInsideRect(updateRect);

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void setKeepAlive() {

    }

}
