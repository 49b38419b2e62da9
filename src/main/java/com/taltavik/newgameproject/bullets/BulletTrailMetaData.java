/*
 * Holds the settings a trail is built from. The constructors chain to the six-argument form, and
 * set reuses an instance in place for the same case as the five-argument constructor.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;

/**
 * How a BitmapTrail looks: the trail image (or animated trail) name, how many mesh points it has,
 * the bone it follows, its width (vertex spacing), its alpha, and, for trails drawn along the
 * ground, the interval at which history points are recorded.
 */
public class BulletTrailMetaData {
    public static final int DEFAULT_WIDTH = 20;

    public String trailName;
    public int pointCount;
    public Bone boneToAttach;
    public int vertSpacing;
    public int alpha;
    /** Frames between recorded points; 0 for a trail that eases toward its head. */
    public int recordInterval;

    public BulletTrailMetaData(String trailName, int pointCount, Bone boneToAttach) {
        // Defaults: width DEFAULT_WIDTH, recordInterval 0 and alpha 255.
        this(trailName, pointCount, boneToAttach, DEFAULT_WIDTH, 0, 255);
    }

    public BulletTrailMetaData(String trailName, int pointCount, Bone boneToAttach, int vertSpacing, int alpha) {
        // In the six-argument form recordInterval comes before alpha, so 0 goes in the fifth slot
        // here.
        this(trailName, pointCount, boneToAttach, vertSpacing, 0, alpha);
    }

    public BulletTrailMetaData(String trailName, int pointCount, Bone boneToAttach, int vertSpacing, int recordInterval, int alpha) {
        this.trailName = trailName;
        this.pointCount = pointCount;
        this.boneToAttach = boneToAttach;
        this.vertSpacing = vertSpacing;
        this.recordInterval = recordInterval;
        this.alpha = alpha;
    }

    /**
     * Reuses this data for another trail that eases toward its head.
     */
    public void set(String trailName, int pointCount, Bone boneToAttach, int vertSpacing, int alpha) {
        this.trailName = trailName;
        this.pointCount = pointCount;
        this.boneToAttach = boneToAttach;
        this.vertSpacing = vertSpacing;
        // recordInterval is always forced to 0 here, unlike in the six-argument constructor.
        this.recordInterval = 0;
        this.alpha = alpha;
    }

    public void deallocate() {
        // Only the references are dropped; the point count, spacing, interval and alpha stay as
        // they were.
        boneToAttach = null;
        trailName = null;
    }
}
