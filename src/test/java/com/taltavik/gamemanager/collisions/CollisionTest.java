/*
 * Tests the collision shapes directly, then one per-frame pass of CollisionManager over map
 * objects. The box tests build ownerless CollisionAABB instances and set their edges by hand. The
 * polygon tests build a CollisionPoly from flat x,y pairs at a given position. The last test fills
 * a PolygonMap with Checkpoint entities on different collision layers, runs
 * CollisionManager.update() once, and reads each checkpoint's activated flag to see which pairs
 * were reported. The map, the manager and ViewGameplay.checkpointInfo are static, so they are
 * reset after every test.
 */
package com.taltavik.gamemanager.collisions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Checkpoint;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.After;
import org.junit.Test;

/** Shape tests of the collision classes and the manager's per-frame pairing of map objects. */
public class CollisionTest {

    /**
     * Runs after each test, including a failed one, so the next test does not start with the
     * previous test's map, manager state or checkpoint info.
     */
    @After
    public void resetStatics() {
        PolygonMap.resetStatic();
        CollisionManager.reset();
        ViewGameplay.checkpointInfo = null;
    }

    /**
     * The box has no owner, so nothing derives its edges and they are set directly. Throughout
     * these tests top is the smaller y and bottom the larger, so box(0, 0, 10, 10) spans y 0 to
     * 10.
     */
    private static CollisionAABB box(float left, float top, float right, float bottom) {
        CollisionAABB box = new CollisionAABB(null);
        box.left = left;
        box.top = top;
        box.right = right;
        box.bottom = bottom;
        return box;
    }

    /** A map polygon placed at (x, y) with the given local points. */
    private static CollisionPoly poly(float x, float y, float... points) {
        // The points come as x,y pairs, so 6 values give 3 vertices. An odd trailing value is
        // dropped by the integer division.
        float[][] vertices = new float[points.length / 2][];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new float[]{points[i * 2], points[i * 2 + 1]};
        }
        CollisionPoly poly = new CollisionPoly("poly", new float[]{x, y}, vertices, 0, 0, 0, 0, null);
        // Called here so every polygon a test receives has already been updated for its position.
        poly.update();
        return poly;
    }

    @Test
    public void boxesCollideOnlyWhereTheyOverlapInEveryAxis() {
        CollisionAABB a = box(0, 0, 10, 10);
        assertTrue(a.isCollidingWith(box(5, 5, 15, 15)));
        assertTrue(box(-5, -5, 20, 20).isCollidingWith(a));
        // a's right edge is 10 and this box starts at 11, so the x ranges miss by one unit even
        // though the y ranges match.
        assertFalse(a.isCollidingWith(box(11, 0, 20, 10)));
        assertFalse(a.isCollidingWith(box(0, 11, 10, 20)));
        // This box's bottom of -1 lies above a's top of 0, so the y ranges do not meet.
        assertFalse(box(0, -20, 10, -1).isCollidingWith(a));

        // The box overlaps a in x and y, but the z ranges 0..1 and 5..6 do not meet, so z is
        // checked as one more axis.
        CollisionAABB deep = box(5, 5, 15, 15);
        deep.minZ = 5;
        deep.maxZ = 6;
        a.minZ = 0;
        a.maxZ = 1;
        assertFalse(a.isCollidingWith(deep));

        // (5, 9) lies within 0..10 on both axes. (5, 11) is past the bottom and (-1, 5) is left of
        // the left edge.
        assertTrue(a.isInside(5, 9));
        assertFalse(a.isInside(5, 11));
        assertFalse(a.isInside(-1, 5));
    }

    @Test
    public void boxOfAnObjectFollowsIt() {
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        Checkpoint owner = new Checkpoint(info);
        // The box is 20 wide and 10 high around its owner. At position (100, 50), update() gives
        // left 100 - 10 = 90 and top 50 - 5 = 45.
        CollisionAABB box = new CollisionAABB(owner, 20, 10);
        owner.position.set(100, 50);
        box.update();
        assertEquals(90, box.getLeft(), 0.001f);
        assertEquals(45, box.getTop(), 0.001f);
        // (109, 54) is just inside the right edge at 110 and the bottom at 55. (5, 0) is far from
        // the box.
        assertTrue(box.isInside(109, 54));
        assertFalse(box.isInside(5, 0));
    }

    @Test
    public void polygonsCollideOnlyWhereTheirShapesOverlap() {
        // The triangle's slanted edge is the line x + y = 10. Every vertex of corner has x + y of
        // at least 12, so corner never crosses that edge.
        CollisionPoly triangle = poly(0, 0, 0, 0, 10, 0, 0, 10);
        // Inside the triangle's bounds but beyond its slanted edge.
        CollisionPoly corner = poly(0, 0, 10, 10, 10, 2, 2, 10);
        assertFalse(triangle.isCollidingWith(corner));
        assertFalse(corner.isCollidingWith(triangle));
        // The vertex (4, 4) has x + y = 8, which is less than 10, so it lies inside the triangle.
        assertTrue(triangle.isCollidingWith(poly(0, 0, 4, 4, 12, 4, 4, 12)));
        // The same corner shape placed lower left reaches into the triangle.
        assertTrue(triangle.isCollidingWith(poly(-5, -5, 10, 10, 10, 2, 2, 10)));
        // Containment counts as a collision.
        CollisionPoly big = poly(0, 0, -50, -50, 50, -50, 50, 50, -50, 50);
        assertTrue(big.isCollidingWith(poly(1, 1, 0, 0, 2, 0, 2, 2)));

        // An L shape: a square in its notch does not touch it, one on its arm does.
        CollisionPoly l = poly(0, 0, 0, 0, 30, 0, 30, 10, 10, 10, 10, 30, 0, 30);
        assertFalse(l.isCollidingWith(poly(0, 0, 15, 15, 25, 15, 25, 25, 15, 25)));
        assertTrue(l.isCollidingWith(poly(0, 0, 20, 2, 25, 2, 25, 8, 20, 8)));
        // (5, 25) is on the vertical arm and (25, 5) is on the horizontal arm. (20, 20) is in the
        // notch, and (40, 5) is past the arm's end at x 30.
        assertTrue(l.isInside(5, 25));
        assertTrue(l.isInside(25, 5));
        assertFalse(l.isInside(20, 20));
        assertFalse(l.isInside(40, 5));

        // Polygon against box, both ways.
        assertFalse(triangle.isCollidingWith(box(8, 8, 12, 12)));
        assertFalse(box(8, 8, 12, 12).isCollidingWith(triangle));
        assertTrue(box(1, 1, 3, 3).isCollidingWith(triangle));
    }

    /**
     * Builds a checkpoint with bounds of ±10 around (x, 0), so two checkpoints overlap only when
     * their x values are less than 20 apart. A null layer keeps the checkpoint's own collision
     * type. The checkpoint is then registered in the map and woken.
     */
    private static Checkpoint checkpoint(PolygonMap map, String name, float x, String layer) {
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = name;
        info.position = new float[]{x, 0, 0};
        info.bounds = new float[]{-10, -10, 10, 10};
        Checkpoint checkpoint = new Checkpoint(info);
        if (layer != null) {
            checkpoint.collision.setCollisionType(layer);
        }
        checkpoint.createdAllObjects();
        EntityCreatorAlphaGuns2.addToList(map, checkpoint, name, info.attributes);
        checkpoint.wakeUp();
        return checkpoint;
    }

    @Test
    public void managerTellsBothSidesOfPairsWhoseLayersMeet() {
        PolygonMap map = PolygonMap.createInstance();
        map.initCollections();
        // A checkpoint is on the onlyWithPlayer layer and is activated by what it collides with.
        Checkpoint player = checkpoint(map, "player", 0, "playerLayer");
        // touched at 5 is within 20 of the player at 0, so their bounds overlap.
        Checkpoint touched = checkpoint(map, "touched", 5, null);
        Checkpoint enemy = checkpoint(map, "enemy", 100, "enemyLayer");
        // This checkpoint overlaps the enemy, but the enemy layer and the checkpoint's own layer
        // do not meet, so neither side is told.
        Checkpoint notMeetingEnemy = checkpoint(map, "notMeetingEnemy", 105, null);
        Checkpoint asleepPlayer = checkpoint(map, "asleepPlayer", 200, "playerLayer");
        Checkpoint besideAsleep = checkpoint(map, "besideAsleep", 205, null);
        // The checkpoint is put to sleep after creation. The overlapping neighbour then gets
        // nothing either, which shows that sleeping objects are left out of the pass.
        asleepPlayer.sleep();
        // A box on the ignoreCollisions layer silences the pair even though its neighbour is on
        // playerLayer and the two overlap.
        Checkpoint ignored = checkpoint(map, "ignored", 300, "ignoreCollisions");
        Checkpoint besideIgnored = checkpoint(map, "besideIgnored", 305, "playerLayer");
        Checkpoint farPlayer = checkpoint(map, "farPlayer", 400, "playerLayer");
        // far is 430 - 400 = 30 from farPlayer, which is more than the 20 needed to overlap, so
        // their layers would meet but their shapes do not.
        Checkpoint far = checkpoint(map, "far", 430, null);

        // A single pass, so every activated flag below comes from this one call.
        CollisionManager.update();

        // Both the player and the checkpoint it touched are activated, so the manager reports a
        // pair to each side.
        assertTrue(player.activated);
        assertTrue(touched.activated);
        assertFalse(enemy.activated);
        assertFalse(notMeetingEnemy.activated);
        assertFalse(asleepPlayer.activated);
        assertFalse(besideAsleep.activated);
        assertFalse(ignored.activated);
        assertFalse(besideIgnored.activated);
        assertFalse(farPlayer.activated);
        assertFalse(far.activated);
    }
}
