/*
 * Provides a map trigger area that collides only with the player. On first contact, it stores a
 * new CheckpointInfo, built from its own, in ViewGameplay.checkpointInfo together with the music
 * playing at that moment. Its own CheckpointInfo is built in onCreatedAllObjects from its position
 * and the comma-separated checkpointSwitchToActivate property. updateObjectBounds copies its
 * bounds from the collision shape.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class Checkpoint extends GameObject {
    public boolean isDeallocating  = false;

    public CheckpointInfo checkpointInfo;

    /**
     * Set on first player contact, so later contacts do not overwrite the stored checkpoint.
     */
    public boolean activated;

    public Checkpoint(EntityMapInfo entityMapInfo) {
        super(358, entityMapInfo);
        collision = new CollisionBlender(this, entityMapInfo.bounds);
        collision.setCollisionType("onlyWithPlayer");

    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean onCollision(GameObject collider) {
        if(!activated){
            // A new CheckpointInfo is built from this one, and the current music is set on that
            // new object.
            ViewGameplay.checkpointInfo = new CheckpointInfo(checkpointInfo);
            ViewGameplay.checkpointInfo.setMusic(MusicNode.getCurrentMusic());
            activated = true;
        }
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void updateObjectBounds() {
        left = collision.getLeft();
        right = collision.getRight();
        top = collision.getTop();
        bottom = collision.getBottom();
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return super.shouldUpdateObject(cameraRect);
    }

    @Override
    public void onSwitchEvent(Switch_v2 functionName, String param1, float param2) {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Loaded here, not in the constructor, so the info uses the position held once all map
        // objects exist.
        loadCheckpointInfo(entityMapInfo.properties);
    }

    private void loadCheckpointInfo(DictionaryKeyValue dictionaryKeyValue) {
        String checkpointSwitchToActivate = (String) dictionaryKeyValue.get("checkpointSwitchToActivate");
        if(checkpointSwitchToActivate!=null) {
            // split does not trim, so "a, b" gives "a" and " b"; a missing property gives an empty
            // array instead.
            String[] checkpointSwitchArray = checkpointSwitchToActivate.split(",");
            checkpointInfo = new CheckpointInfo(checkpointSwitchArray, position.x, position.y);
        }else{
            checkpointInfo = new CheckpointInfo(new String[0], position.x, position.y);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraPos) {
        drawString(g, "checkpoint: " + activated, 0, cameraPos);
    }

    @Override
    public void _deallocateClass(){
        // Prevents re-entering deallocation while it is already running.
        if(isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }
}
