/*
 * Draws a textured ribbon that trails behind a bone or an entity, built from up to 16 spine
 * points, each with two side vertices offset by vertSpacing. A pooled trail is set up by
 * initialize, then update moves the spine every frame and paint turns each pair of neighbouring
 * spine points into one quad, drawn with a bitmap or the current frame of an animation. update
 * takes one of two paths: with a positive record interval or at least 10 points, spine points come
 * from recorded past positions; otherwise each point eases toward the one ahead of it. All
 * instances share one static vertex buffer that paint overwrites for each quad.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;

public class BitmapTrail
{
    //region Constants
    private static final float[] verts = new float[20];
    /**
     * Index order for the quad as two triangles, 0-1-3 and 3-1-2, which share the edge between
     * vertices 1 and 3.
     */
    private static final short[] traingles = { 0, 1, 3, 3, 1, 2 };
    /**
     * Capacity of the spine arrays; meshPointCount is used as an index bound into them, so it must
     * not exceed this.
     */
    private static final int maxPts = 16;
    //endregion
    private Bone boneToAttach;
    private Timer pointRecordInterval = new Timer(0.01f);

    private int meshPointCount;
    /**
     * Minimum movement, in world units on either axis, before update records a new history point;
     * a positive value also switches on the history path.
     */
    private int recordInterval;
    private int alpha;
    private int vertSpacing = 8;
    private int currentPointIndex = 0;
    /**
     * Hold the previous quad's far corners in paint so the next quad starts from exactly the same
     * vertices; both are reset to zero at the start of each paint.
     */
    Point cachedPoint_1 = new Point();
    Point cachedPoint_2 = new Point();
    /**
     * Position of the last recorded history point, compared with startPoint to decide when to
     * record again.
     */
    Point prevRecordedPoint = new Point();
    /**
     * Current head of the trail, the bone's world position or else the entity's; paint places
     * every vertex relative to it.
     */
    private Point startPoint = new Point();
    /**
     * On the easing path, each point's lerp factor is this much smaller than the factor of the
     * point before it.
     */
    public float lerpDecrementFactor = 0.01f;
    public float startingLerp = 0.2f;

    private FrameAnimation currentTrailAnim;
    private Bitmap currentTrail;
    /**
     * Spine points, head first; meshPointVert_0 and meshPointVert_1 hold each point's two side
     * vertices before rotation.
     */
    private Point[] meshPoints = new Point[maxPts];
    private Point[] meshPointVert_0 = new Point[maxPts];
    private Point[] meshPointVert_1 = new Point[maxPts];
    /**
     * Recorded positions, oldest first and never more than meshPointCount long; the entries are
     * references into pointObjectsBuffer.
     */
    private ArrayList<Point> historyPoints;
    private ArrayList<Point> pointObjectsBuffer;
    public boolean useGroundedTrails = false;
    private float startingU = 0f;
    private Entity entity;

    /**
     * Allocates every spine and side Point up front, so update and paint only overwrite
     * coordinates.
     */
    public BitmapTrail() {
        for (int i = 0; i < meshPoints.length; i++) {
            meshPoints[i] = new Point(0, 0);
            meshPointVert_0[i] = new Point(0, 0);
            meshPointVert_1[i] = new Point(0, 0);
        }
        historyPoints = new ArrayList<>();
        pointObjectsBuffer = new ArrayList<>();
    }

    public void deallocate() {
        startPoint = null;
        meshPoints = null;
        meshPointVert_0 = null;
        meshPointVert_1 = null;
    }

    /**
     * Prepares a pooled trail for reuse: picks the texture, collapses every spine point onto the
     * entity so no leftover positions from an earlier use are drawn, and rebuilds the point buffer
     * when the point count changes.
     */
    public void initialize(BulletTrailMetaData bulletTrailData, Entity entity) {
        this.recordInterval = bulletTrailData.recordInterval;

        // Any positive interval selects the history path; zero or a negative value uses easing
        // unless the point count is 10 or more.
        if (this.recordInterval > 0) {
            this.useGroundedTrails = true;
        } else {
            this.useGroundedTrails = false;
        }

        pointRecordInterval.startSafely();
        this.boneToAttach = bulletTrailData.boneToAttach;
        this.entity = entity;
        try {
            // An animated trail takes priority. Otherwise the name is read as 'trail' plus a
            // number, so 'trail3' looks up the bitmap 't3'; a name without a number, such as
            // 'spark', makes parseInt throw and falls through to the catch.
            this.currentTrailAnim = (com.taltavik.gamemanager.FrameAnimation) BulletTrailPool.animatedTrails.get(bulletTrailData.trailName);
            if (this.currentTrailAnim == null) {
                this.currentTrail = (Bitmap) BulletTrailPool.bitmapTrails.get("t" + Integer.parseInt(bulletTrailData.trailName.replace("trail", "")));
            } else {
                this.currentTrail = null;
            }
        } catch (Exception e) {
            // Falls back to the raw trail name as the bitmap key, and then to 't1' when that key
            // is absent too.
            this.currentTrail = (Bitmap) BulletTrailPool.bitmapTrails.get("" + bulletTrailData.trailName);
            if (this.currentTrail == null) {
                this.currentTrail = (Bitmap) BulletTrailPool.bitmapTrails.get("t" + 1);
            }
        }

        meshPointCount = bulletTrailData.pointCount;
        for (int i = 0; i < meshPoints.length; i++) {
            meshPoints[i].x = entity.position.x;
            meshPoints[i].y = entity.position.y;
            this.meshPointVert_0[i].x = entity.position.x;
            this.meshPointVert_0[i].y = entity.position.y;
            this.meshPointVert_1[i].x = entity.position.x;
            this.meshPointVert_1[i].y = entity.position.y;
        }
        // Two-point trails ease much more slowly: the single follower moves with 0.04 minus
        // lerpDecrementFactor, 0.03 by default, instead of 0.19.
        if(bulletTrailData.pointCount == 2){
            startingLerp = 0.04f;
        }else{
            startingLerp = 0.2f;
        }
        this.alpha = bulletTrailData.alpha;
        this.vertSpacing = bulletTrailData.vertSpacing;

        historyPoints.clear();

        // Rebuilds only when the count differs, so pooled trails with the same point count keep
        // their Point objects.
        if (pointObjectsBuffer.size() != meshPointCount) {
            pointObjectsBuffer.clear();
            for (int i = 0; i < meshPointCount; i++) {
                pointObjectsBuffer.add(new Point(entity.position.x, entity.position.y));
            }
        }
    }

    /**
     * Draws pointCount - 1 quads, one per spine segment, each sent to drawMesh on its own through
     * the shared verts buffer, then overlays debug lines when debug mode is on.
     */
    public void paint(PolygonSpriteBatch polySpriteBatch, Point cameraDelta) {
        float a4 = 0;
        float b4 = 0;
        float c4 = 0;
        float d4 = 0;
        float a1 = 0;

        cachedPoint_1.x = 0;
        cachedPoint_1.y= 0;

        cachedPoint_2.x = 0;
        cachedPoint_2.y= 0;
        Color color = new Color(Color.WHITE);
        // On the history path with recorded points, segments follow the history length, which
        // grows from one up to meshPointCount; otherwise all meshPointCount points are used.
        int pointCount = useGroundedTrails && historyPoints.size() > 0 ? historyPoints.size() : meshPointCount;
        for (int i = 0; i < pointCount - 1; i++) {
            if (useGroundedTrails) {
                // Fades linearly down the trail: with meshPointCount 5, segment 0 is fully opaque
                // and segment 2 gets alpha 1 - 2 * 0.25 = 0.5.
                float  amt =  1f - i * (1f/(meshPointCount-1));
                color.a = (amt);
            } else {
                color.a = (1f);
            }

            float opacity = color.toFloatBits();

            // The side vertices are turned by the segment's direction plus 90 degrees, so they
            // stand across the segment rather than along the x axis.
            float angle = (float) Utility.angleBetweenPoints(meshPoints[i], meshPoints[i + 1]) + 90;

            // Only the first segment computes its near corners; later segments reuse the far
            // corners cached from the segment before, which keeps neighbouring quads joined.
            if (cachedPoint_2.x == 0 && cachedPoint_2.y == 0) {
                a1 = Utility.rotatePointX(meshPoints[i].x, meshPoints[i].y, this.meshPointVert_0[i].x, this.meshPointVert_0[i].y, angle) - startPoint.x;
                b4 = Utility.rotatePointY(meshPoints[i].x, meshPoints[i].y, this.meshPointVert_0[i].x, this.meshPointVert_0[i].y, angle) - startPoint.y;
            } else {
                a1 = cachedPoint_1.x;
                b4 = cachedPoint_1.y;
            }

            verts[0] = a1;
            verts[1] = b4;
            verts[2] = opacity;
            // The position along the trail is spread evenly over the points: with meshPointCount 5
            // and startingU 0, segment 1 spans 0.25 to 0.5.
            verts[3] = startingU + (1f / (meshPointCount - 1)) * (i);
            verts[4] = 0;

            // Far corner on the first side, taken at the next spine point; it becomes the next
            // segment's near corner.
            c4 = Utility.rotatePointX(meshPoints[i + 1].x, meshPoints[i + 1].y, this.meshPointVert_0[i + 1].x, this.meshPointVert_0[i + 1].y, angle) - startPoint.x;
            d4 = Utility.rotatePointY(meshPoints[i + 1].x, meshPoints[i + 1].y, this.meshPointVert_0[i + 1].x, this.meshPointVert_0[i + 1].y, angle) - startPoint.y;

            verts[5] = c4;
            verts[6] = d4;
            verts[7] = opacity;
            verts[8] = startingU + (1f / (meshPointCount - 1)) * (i + 1);
            verts[9] = 0;

            a4 = Utility.rotatePointX(meshPoints[i + 1].x, meshPoints[i + 1].y, this.meshPointVert_1[i + 1].x, this.meshPointVert_1[i + 1].y, angle) - startPoint.x;
            b4 = Utility.rotatePointY(meshPoints[i + 1].x, meshPoints[i + 1].y, this.meshPointVert_1[i + 1].x, this.meshPointVert_1[i + 1].y, angle) - startPoint.y;

            verts[10] = a4;
            verts[11] = b4;
            verts[12] = opacity;
            verts[13] = startingU + (1f / (meshPointCount - 1)) * (i + 1);
            verts[14] = 1;

            if (cachedPoint_2.x == 0 && cachedPoint_2.y == 0) {
                c4 = Utility.rotatePointX(meshPoints[i].x, meshPoints[i].y, this.meshPointVert_1[i].x, this.meshPointVert_1[i].y, angle) - startPoint.x;
                d4 = Utility.rotatePointY(meshPoints[i].x, meshPoints[i].y, this.meshPointVert_1[i].x, this.meshPointVert_1[i].y, angle) - startPoint.y;
            } else {
                c4 = cachedPoint_2.x;
                d4 = cachedPoint_2.y;
            }

            verts[15] = c4;
            verts[16] = d4;
            verts[17] = opacity;
            verts[18] = startingU + (1f / (meshPointCount - 1)) * (i);
            verts[19] = 1;

            cachedPoint_1.x = verts[5];
            cachedPoint_1.y = verts[6];

            cachedPoint_2.x = verts[10];
            cachedPoint_2.y = verts[11];

            // A static bitmap is used before the animation; with neither set, nothing is drawn for
            // this segment.
            if (currentTrail != null) {
                try {
                    // The vertices are relative, so startPoint minus the camera offset places the
                    // quad on screen.
                    Bitmap.drawMesh(polySpriteBatch, verts, startPoint.x - cameraDelta.x, startPoint.y - cameraDelta.y, 0f, 0f, 1, 1, traingles, currentTrail, 255, 255, 255, this.alpha);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentTrailAnim != null) {
                try {
                    Bitmap.drawMesh(polySpriteBatch, verts, startPoint.x - cameraDelta.x, startPoint.y - cameraDelta.y, 0f, 0f, 1, 1, traingles, currentTrailAnim.frames[currentTrailAnim.currentAnimation][currentTrailAnim.currentFrame].image, 255, 255, 255, this.alpha);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // For each spine point, draws a green line between its two rotated side vertices and a
        // green line along the spine to the next point, in world coordinates shifted by the
        // camera.
        if(Debug.debugMode){
            for (int i = 0; i < meshPointCount - 1; i++) {
                float angle = (float) Utility.angleBetweenPoints(meshPoints[i], meshPoints[i + 1]) + 90;

                a4 = Utility.rotatePointX(meshPoints[i].x, meshPoints[i].y, this.meshPointVert_0[i].x, this.meshPointVert_0[i].y, angle);
                b4 = Utility.rotatePointY(meshPoints[i].x, meshPoints[i].y, this.meshPointVert_0[i].x, this.meshPointVert_0[i].y, angle);

                c4 = Utility.rotatePointX(meshPoints[i].x, meshPoints[i].y, this.meshPointVert_1[i].x, this.meshPointVert_1[i].y, angle);
                d4 = Utility.rotatePointY(meshPoints[i].x, meshPoints[i].y, this.meshPointVert_1[i].x, this.meshPointVert_1[i].y, angle);
                Bitmap.drawLine(polySpriteBatch,  a4 - cameraDelta.x, b4 - cameraDelta.y, c4 - cameraDelta.x, d4 - cameraDelta.y, 5, 0, 255, 0, 255);

                Bitmap.drawLine(polySpriteBatch,   meshPoints[i].x - cameraDelta.x,meshPoints[i].y - cameraDelta.y, meshPoints[i + 1].x - cameraDelta.x, meshPoints[i + 1].y - cameraDelta.y, 5, 0, 255, 0, 255);
            }
        }
    }

    /**
     * Advances the animation and recomputes the head and every spine point; paint draws whatever
     * this last computed.
     */
    public void update() {
        if (currentTrailAnim != null) {
            currentTrailAnim.updateFrame();
        }
        // History path: points are laid where the head has actually been; the other branch makes
        // points chase the head instead.
        if (meshPointCount >= 10 || useGroundedTrails) {
            if (boneToAttach != null) {
                startPoint.x = boneToAttach.getWorldX();
                startPoint.y = boneToAttach.getWorldY();
            } else {
                startPoint.x = entity.position.x;
                startPoint.y = entity.position.y;
            }

            // Records only after enough movement: with recordInterval 10, moving from (0, 0) to
            // (6, 11) records because y changed by 11; with an interval of 0, every frame records.
            if (Math.abs(startPoint.x - prevRecordedPoint.x) >= recordInterval
                    || Math.abs(startPoint.y - prevRecordedPoint.y) >= recordInterval) {

                // Takes a Point from the preallocated buffer, indexed modulo its size, instead of
                // allocating one per record.
                Point pointObject = pointObjectsBuffer.get(currentPointIndex % pointObjectsBuffer.size());
                pointObject.x = startPoint.x;
                pointObject.y = startPoint.y;

                float x = startPoint.x;
                float y = startPoint.y;

                prevRecordedPoint.x = x;
                prevRecordedPoint.y = y;

                historyPoints.add(pointObject);
                currentPointIndex++;
                // Keeps at most meshPointCount points by dropping the oldest.
                if (historyPoints.size() > meshPointCount) {
                    historyPoints.removeAt(0);
                }
                if (currentPointIndex >= historyPoints.size()) {
                    currentPointIndex = 0;
                }
            }

            // The head always sits at the live start point, even between records.
            if (historyPoints.count() > 0) {
                this.meshPoints[0].x = startPoint.x;
                this.meshPoints[0].y = startPoint.y;

                this.meshPointVert_0[0].x = startPoint.x - vertSpacing;
                this.meshPointVert_0[0].y = startPoint.y;

                this.meshPointVert_1[0].x = startPoint.x + vertSpacing;
                this.meshPointVert_1[0].y = startPoint.y;
            }

            // Newest history points fill the mesh right after the head point
            int  i = historyPoints.count() - 1;
            // Walks the history from newest to oldest into slots 1 upward; history index 0 is not
            // copied, so with 4 recorded points slots 1 to 3 get history entries 3, 2 and 1.
            int j = 1;
            while (i > 0) {
                try {
                    this.meshPoints[j].x = historyPoints.get(i).x;
                    this.meshPoints[j].y = historyPoints.get(i).y;

                    this.meshPointVert_0[j].x = this.meshPoints[j].x - vertSpacing;
                    this.meshPointVert_0[j].y = this.meshPoints[j].y;

                    this.meshPointVert_1[j].x = this.meshPoints[j].x + vertSpacing;
                    this.meshPointVert_1[j].y = this.meshPoints[j].y;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i--;
                j++;
            }
        } else {
            if (boneToAttach != null) {
                startPoint.x = boneToAttach.getWorldX();
                startPoint.y = boneToAttach.getWorldY();
            } else {
                startPoint.x = entity.position.x;
                startPoint.y = entity.position.y;
            }

            this.meshPoints[0].x = startPoint.x;
            this.meshPoints[0].y = startPoint.y;

            this.meshPointVert_0[0].x = startPoint.x - vertSpacing;
            this.meshPointVert_0[0].y = startPoint.y;

            this.meshPointVert_1[0].x = startPoint.x + vertSpacing;
            this.meshPointVert_1[0].y = startPoint.y;

            // Easing path: each point moves a fraction of the way toward the point ahead, the
            // fraction shrinking down the trail and scaled by frame time; with the defaults point
            // 1 uses 0.19 and point 2 uses 0.18, so tail points lag more.
            float lerpFactor = startingLerp;
            float lerpDecrement = lerpDecrementFactor;
            for (int i = 1; i < meshPointCount; i++) {
                lerpFactor = lerpFactor - lerpDecrement;

                // Uses the value the point ahead received earlier in this same pass, so the head's
                // movement reaches the tail over several frames.
                this.meshPoints[i].x = Utility.interpolate(this.meshPoints[i].x, this.meshPoints[i - 1].x, ViewGameplay.getFrameTimeScale() * lerpFactor);
                this.meshPoints[i].y = Utility.interpolate(this.meshPoints[i].y, this.meshPoints[i - 1].y, ViewGameplay.getFrameTimeScale() * lerpFactor);
                this.meshPointVert_0[i].x = this.meshPoints[i].x - vertSpacing;
                this.meshPointVert_0[i].y = this.meshPoints[i].y;

                this.meshPointVert_1[i].x = this.meshPoints[i].x + vertSpacing;
                this.meshPointVert_1[i].y = this.meshPoints[i].y;
            }
        }
    }
}
