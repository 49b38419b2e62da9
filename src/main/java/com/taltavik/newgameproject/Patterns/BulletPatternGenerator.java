/*
 * Turns named Spine animations into lists of points for bullet patterns. A lazily created shared
 * instance owns one skeleton animation, and its event listener appends bone world positions to the
 * shared points list whenever a "bones" event fires. loadBoundingBoxPoints resets the skeleton,
 * starts the named animation and steps it so those events fire. If the skeleton has a bounding box
 * attachment named after the animation, its vertices replace the gathered points. The stepRate
 * stored by that call sets how densely child bones are sampled.
 */
package com.taltavik.newgameproject.Patterns;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.PlatformService;

public class BulletPatternGenerator{

    public static BulletPatternGenerator instance;
    public SkeletonAnimation animation;
    public ArrayList points = new ArrayList();
    public Point currentPoint = new Point();
    /**
     * Written by loadBoundingBoxPoints before the animation is stepped, so the listener reads the
     * value for the current load.
     */
    public float stepRate;

    /**
     * The next getInstance call builds a new generator, which calls loadPatterns again.
     */
    public static void clearInstance(){
        instance = null;
    }

    public BulletPatternGenerator() {
        BitmapCacher.loadPatterns();
        // Field initializers run before the constructor body, so boneListener is already non-null
        // here.
        animation = new SkeletonAnimation(boneListener, BitmapCacher.patternsSkeleton);
        boneListener.animation = animation;
    }

    public static BulletPatternGenerator getInstance() {

        if(instance == null) {
            instance = new BulletPatternGenerator();
        }

        return instance;
    }

    public ArrayList loadBoundingBoxPoints(String name, float stepRate) {
        this.stepRate = stepRate;
        // A new list per call keeps lists returned earlier from being changed by later loads.
        points = new ArrayList();
        // Resets slots so attachments set by a previous pattern do not carry over.
        animation.spineSkeleton.skeleton.setSlotsToSetupPose();
        animation.setAnimation(PlatformService.hashStringKey(name), true, 1);
        // advancing the animation fires the bone events that fill the point list
        animation.update(); animation.update(); animation.update();
        // The animation index is hashed back to its name, which serves as both the slot name and
        // the attachment name in the lookup.
        String string = PlatformService.getHashedString(animation.spineSkeleton.animationIndex);
        try {
            // Any exception is swallowed, and the points gathered from bone events are returned
            // unchanged.
            com.esotericsoftware.spine.attachments.Attachment attachment = animation.spineSkeleton.skeleton.getAttachment(string, string);
            if(attachment instanceof com.esotericsoftware.spine.attachments.BoundingBoxAttachment) {
                com.esotericsoftware.spine.attachments.BoundingBoxAttachment boundingBoxAttachment = (com.esotericsoftware.spine.attachments.BoundingBoxAttachment)(attachment);
                // a bounding box replaces any points gathered from bone events
                points.clear();
                float []local=  boundingBoxAttachment.getVertices();
                // Vertices are stored as x,y pairs, so i steps by 2 and y is negated; bone event
                // points keep their world y.
                for(int i = 0; i < local.length; i+=2)
                    points.add(new Point(local[i], -local[i+1]));
            }

        } catch (Exception e) {

        }
        return points;
    }

    public Entity boneListener = new Entity() {
        public void update() {
        }

        public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        }

        public void resetEntity() {
        }

        public void delayedUpdate() {
        }

        public void animationStateComplete(int track) {
        }

        public void animationEvent(int track, float storedTime, String eventString) {
            // event format: "...|boneA,boneB,..." or "...|parentBone"
            if(eventString.contains("bones")) {
                // The text after the first "|" is the bone list.
                String bones = eventString.split("\\|")[1];
                String []boundaries = bones.split(",");
                if(boundaries.length > 1) {
                    for(int i = 0; i < boundaries.length; i++) {
                        Bone _bone = animation.spineSkeleton.skeleton.findBone(boundaries[i]);
                        currentPoint = new Point();
                        currentPoint.x = _bone.getWorldX();
                        currentPoint.y = _bone.getWorldY();
                        points.add(currentPoint);
                    }
                } else {
                    // A bone name containing a digit, such as "ring2", also adds the parent's own
                    // position after its children.
                    boolean hasStartBone = bones.matches(".*\\d.*");
                    Bone _startBone = animation.spineSkeleton.skeleton.findBone(bones);
                    Array<Bone> newBoundaries = _startBone.getChildren();
                    // Each step of i is 1/stepRate, cast to int and kept at least 1,
                    // so stepRate 0.5 takes every second child bone, while any stepRate above 1
                    // takes every child bone.
                    for(int i = 0; i < newBoundaries.size; i+= Math.max(1, (int)(1f/ stepRate))) {
                        currentPoint = new Point();
                        currentPoint.x = newBoundaries.get(i).getWorldX();
                        currentPoint.y = newBoundaries.get(i).getWorldY();
                        points.add(currentPoint);
                    }


                    if(hasStartBone) {
                        Bone _bone = _startBone;
                        currentPoint = new Point();
                        currentPoint.x = _bone.getWorldX();
                        currentPoint.y = _bone.getWorldY();
                        points.add(currentPoint);
                    }
                }

            }

        }
    };







}
