/*
 * Turns a named Spine animation into a list of hitbox points. generate() resets the slots, starts
 * the animation by its hashed name and updates it three times. Each bones event reaches
 * boneListener, which appends world positions of the named bones to hitboxes. The listener and
 * generate share hitboxes, remainingDistanceTravel and temp, so the points always belong to the
 * latest generate call, and one generator runs one pattern at a time. The constructor loads the
 * patterns skeleton before building the animation.
 */
package com.taltavik.newgameproject.sf2.patterns;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Reads the hitbox outline of a bullet pattern from the patterns skeleton: playing the pattern's
 * animation fires "bones|..." events, and the listener below turns the named bones into points.
 */
public class PatternGenerator {
    public SkeletonAnimation gameView;
    public ArrayList hitboxes = new ArrayList();
    /**
     * Sampling rate for a parent bone's children: 0.5 takes every second child.
     */
    public float remainingDistanceTravel = 1;
    public Point temp;

    public PatternGenerator() {
        BitmapCacher.loadPatterns();
        gameView = new SkeletonAnimation(boneListener, BitmapCacher.patternsSkeleton);
    }

    /**
     * Plays the named pattern's animation for a few frames and returns the points its bone events
     * produced, in event order.
     */
    public ArrayList generate(String patternName, float samplingRate) {
        // Sets the child sampling rate that the listener reads, before any event fires.
        remainingDistanceTravel = samplingRate;
        // A new list on each call, so a list returned earlier is not changed by later calls.
        hitboxes = new ArrayList();
        gameView.spineSkeleton.skeleton.setSlotsToSetupPose();
        // The animation is looked up by the hash of its name rather than by the string itself.
        gameView.setAnimation(PlatformService.hashStringKey(patternName), true, 1);
        // The points come from events fired during these updates; the list is returned only after
        // all three.
        gameView.update();
        gameView.update();
        gameView.update();
        return hitboxes;
    }

    public Entity boneListener = new Entity() {
        @Override
        public void animationEvent(int track, float time, String eventName) {
            // Event names look like "bones|a,b,...". Several names add one hitbox point per listed
            // bone.
            if (eventName.contains("bones")) {
                // Only the part after the first '|' is used; for example "bones|a,b" gives "a,b".
                String boneNames = eventName.split("\\|")[1];
                String[] boneArray = boneNames.split(",");
                if (boneArray.length > 1) {
                    for (int i = 0; i < boneArray.length; i++) {
                        // Each bone is read at its current world position, so the same name in two
                        // events can give two different points.
                        Bone b = gameView.spineSkeleton.skeleton.findBone(boneArray[i]);
                        temp = new Point();
                        temp.x = b.getWorldX();
                        temp.y = b.getWorldY();
                        hitboxes.add(temp);
                    }
                    return;
                }
                // A single name containing a digit also adds the named bone itself after its children.
                boolean isMaster = boneNames.matches(".*\\d.*");
                Bone boneMaster = gameView.spineSkeleton.skeleton.findBone(boneNames);
                // Only the direct children are sampled, in the skeleton's child order.
                Array<Bone> bones = boneMaster.getChildren();
                // Step is 1/remainingDistanceTravel truncated to int; a value above 1 gives step 0 and
                // the loop never ends. Example: 0.5 steps by 2.
                for (int i2 = 0; i2 < bones.size; i2 = (int) (i2 + 1.0f / remainingDistanceTravel)) {
                    // Example: 10 children at rate 0.5 take children 0, 2, 4, 6 and 8, which gives
                    // five points.
                    temp = new Point();
                    temp.x = bones.get(i2).getWorldX();
                    temp.y = bones.get(i2).getWorldY();
                    hitboxes.add(temp);
                }
                // The master point comes after its children's points.
                if (isMaster) {
                    temp = new Point();
                    temp.x = boneMaster.getWorldX();
                    temp.y = boneMaster.getWorldY();
                    hitboxes.add(temp);
                }
            }
        }

        // The other Entity callbacks are left empty; the listener only collects event points.
        @Override
        public void animationStateComplete(int animationIndex) {
        }

        @Override
        public void update() {
        }

        @Override
        public void paint(PolygonSpriteBatch batch, Point point) {
        }

        @Override
        public void resetEntity() {
        }

        @Override
        public void delayedUpdate() {
        }
    };
}
