/*
 * Implements an invisible container entity that watches its children and, once a trigger condition
 * holds, activates its linked switch and removes itself. The condition comes from the
 * triggerCondition attribute. zeroChildren fires when no children remain, and reduceChildren fires
 * once the child count drops below the count recorded after all map objects were created. The
 * basket can follow a parent bone or its parent's movement, and removeChildrenOnDie decides
 * whether its children are removed with it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;

public class RewardBasket extends GameObject {

    public int initialChildCount;
    /**
     * 1 for zeroChildren and 2 for reduceChildren; any other attribute value leaves it 0, which
     * never triggers.
     */
    public int triggerMode;

    public Switch_v2 switchTrigger;

    public Point lastPosition;

    public boolean removeChildrenOnDie;

    public boolean deallocating = false;

    public RewardBasket(int ID, EntityMapInfo entityMapInfo) {
        super(ID, entityMapInfo);

        initialize();
        readAttributes(entityMapInfo);
        setBounds(entityMapInfo);
    }

    private void setBounds(EntityMapInfo entityMapInfo) {
        // Bounds are offsets from the position, read as left, top, right and bottom from indices
        // 0, 2, 1 and 3 of the map bounds.
        left = position.x + entityMapInfo.bounds[0];
        right = position.x + entityMapInfo.bounds[2];
        top = position.y + entityMapInfo.bounds[1];
        bottom = position.y + entityMapInfo.bounds[3];
    }

    private void readAttributes(EntityMapInfo entityMapInfo) {
        String triggerCondition = (String) entityMapInfo.attributes.getOrDefault("triggerCondition", "zeroChildren");

        if (triggerCondition.equals("zeroChildren")) {
            triggerMode = 1;
        } else if (triggerCondition.equals("reduceChildren")) {
            triggerMode = 2;
        }

        removeChildrenOnDie = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("removeChildrenOnDie", "true"));
    }

    public void initialize() {

    }

    public final boolean isTriggered() {
        return (triggerMode == 1 && childrenList.size() == 0) ||
                (triggerMode == 2 && childrenList.size() < initialChildCount);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Snapshot taken once all map objects exist, so children attached during loading are
        // counted; reduceChildren compares against it.
        initialChildCount = childrenList.size();

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void animationEvent(int winIndex, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int winIndex) {

    }

    @Override
    public void _deallocateClass() {
        // Reentry guard while the switch and saved position are released ahead of the base class
        // teardown.
        if (this.deallocating) return;
        this.deallocating = true;

        if (this.switchTrigger != null) this.switchTrigger._deallocateClass();
        this.switchTrigger = null;

        if (this.lastPosition != null) this.lastPosition.deallocate();
        this.lastPosition = null;

        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateFromParent(float dx, float dy, float drot, float cosrot, float sinrot) {
        // Nothing moves unless the parent translated or rotated.
        if (drot != 0 || dy != 0 || dx != 0) {
            saveOldParameters();
            position.x += dx;
            position.y += dy;

            // The point is shifted by the parent's translation and then rotated about the parent's
            // position; the two lines below simply assign the rotated coordinates.
            float      newX = Utility.rotatePointX(parent.position.x, parent.position.y, position.x, position.y, cosrot, sinrot),
                    newY = Utility.rotatePointY(parent.position.x, parent.position.y, position.x, position.y, cosrot, sinrot)
            ;
            position.x = position.x + (newX - position.x);
            position.y = position.y + (newY - position.y);
            rotation += drot;
            // The spatial grid is refreshed for the new position before the children follow.
            if (PolygonMap.getInstance() != null && gameObject != null) {
                PolygonMap.getInstance().grid.update(this);
            }
            updateChildren();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {

    }

    @Override
    public void removeChildrenOnSelfRemove() {
        if (removeChildrenOnDie) {
            super.removeChildrenOnSelfRemove();
        }
    }

    @Override
    public void update() {

        // A parent bone overrides position, rotation and scale on every update.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        // The basket is marked for removal in the same update that triggers; if no switch is
        // linked, the player is frozen and an error is shown instead of an activation.
        if (isTriggered()) {

            if (switchTrigger == null) {
                ViewGameplay.playerManager.getPlayer().freeze();
                GameError.showError(this.name + ": Switch Missing", 1);
            } else {
                switchTrigger.activate();
            }

            setRemove(true);
        }
    }
}
