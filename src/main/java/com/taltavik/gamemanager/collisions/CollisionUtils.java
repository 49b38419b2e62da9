/*
 * Static geometry helpers on flat float arrays of x,y pairs, with a closing edge from the last
 * vertex back to the first reached by modulo wrap. The overlap test runs a separating-axis test
 * both ways, then settles concave cases by edge crossings and containment. crossings and
 * segmentCrossings find where lines and segments cut outlines. No method keeps state.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Point;
import com.taltavik.riextensions.utilities.collections.ArrayList;

import java.util.Arrays;

/**
 * Shape tests shared by the collision classes. Polygons are world-space x,y pairs.
 */
public final class CollisionUtils {

    private CollisionUtils() {
    }

    /** Even-odd rule test of a point against one polygon. */
    public static boolean polygonContains(float[] poly, float x, float y) {
        boolean inside = false;
        int n = poly.length;
        // j trails i by one vertex, starting at the last one, so each pass handles the edge from
        // vertex j to vertex i, the closing edge included.
        for (int i = 0, j = n - 2; i < n; j = i, i += 2) {
            float xi = poly[i], yi = poly[i + 1], xj = poly[j], yj = poly[j + 1];
            // The division runs only when the edge straddles the horizontal through y, so yj - yi
            // is never zero there; a crossing counts when it lies to the right of x.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Separating axis test of two convex polygons; for concave outlines the edges are also
     * checked against each other and the vertices against the other shape, so touching and
     * containing shapes are found either way.
     */
    public static boolean polygonsOverlap(float[] a, float[] b) {
        // Fewer than three vertices enclose no area, and such shapes never overlap anything.
        if (a.length < 6 || b.length < 6) {
            return false;
        }
        // A separating axis proves the shapes apart even when they are concave, because it
        // compares projections; only the lack of one is inconclusive for concave shapes.
        if (!hasSeparatingAxis(a, b) && !hasSeparatingAxis(b, a)) {
            // Convex shapes with no separating axis overlap; concave ones need an exact check.
            return isConvex(a) && isConvex(b) || edgesCrossOrContain(a, b);
        }
        return false;
    }

    private static boolean edgesCrossOrContain(float[] a, float[] b) {
        for (int i = 0; i < a.length; i += 2) {
            float ax1 = a[i], ay1 = a[i + 1], ax2 = a[(i + 2) % a.length], ay2 = a[(i + 3) % a.length];
            for (int j = 0; j < b.length; j += 2) {
                if (segmentIntersection(ax1, ay1, ax2, ay2, b[j], b[j + 1], b[(j + 2) % b.length], b[(j + 3) % b.length], null)) {
                    return true;
                }
            }
        }
        // With no edge crossing, one shape is either wholly inside the other or apart from it, so
        // testing one vertex of each settles the question.
        return polygonContains(a, b[0], b[1]) || polygonContains(b, a[0], a[1]);
    }

    private static boolean hasSeparatingAxis(float[] a, float[] b) {
        for (int i = 0; i < a.length; i += 2) {
            float ex = a[(i + 2) % a.length] - a[i];
            float ey = a[(i + 3) % a.length] - a[i + 1];
            // Normal of the edge
            float nx = -ey, ny = ex;
            float minA = Float.MAX_VALUE, maxA = -Float.MAX_VALUE, minB = Float.MAX_VALUE, maxB = -Float.MAX_VALUE;
            for (int k = 0; k < a.length; k += 2) {
                float d = a[k] * nx + a[k + 1] * ny;
                minA = Math.min(minA, d);
                maxA = Math.max(maxA, d);
            }
            for (int k = 0; k < b.length; k += 2) {
                float d = b[k] * nx + b[k + 1] * ny;
                minB = Math.min(minB, d);
                maxB = Math.max(maxB, d);
            }
            // The strict comparison counts touching as overlap: boxes spanning 0..10 and 10..20 in
            // x project to -100..0 and -200..-100 on the right-edge normal (-10, 0), so they are
            // not separated.
            if (maxA < minB || maxB < minA) {
                return true;
            }
        }
        return false;
    }

    private static boolean isConvex(float[] p) {
        int n = p.length;
        int sign = 0;
        for (int i = 0; i < n; i += 2) {
            float dx1 = p[(i + 2) % n] - p[i], dy1 = p[(i + 3) % n] - p[i + 1];
            float dx2 = p[(i + 4) % n] - p[(i + 2) % n], dy2 = p[(i + 5) % n] - p[(i + 3) % n];
            float cross = dx1 * dy2 - dy1 * dx2;
            // Collinear corners give zero and are skipped, so extra points along a straight edge
            // don't make a shape count as concave.
            if (cross != 0) {
                int s = cross > 0 ? 1 : -1;
                if (sign != 0 && s != sign) {
                    return false;
                }
                sign = s;
            }
        }
        return true;
    }

    /**
     * Intersection of segments p1-p2 and p3-p4; writes the crossing point into out (if given).
     */
    public static boolean segmentIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, Point out) {
        float d = (x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3);
        // Parallel and collinear segments report no crossing, even where collinear ones overlap.
        if (d == 0) {
            return false;
        }
        float t = ((x3 - x1) * (y4 - y3) - (y3 - y1) * (x4 - x3)) / d;
        float u = ((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1)) / d;
        // t and u are positions along each segment; the inclusive range counts touching end points
        // as crossings.
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return false;
        }
        if (out != null) {
            out.x = x1 + t * (x2 - x1);
            out.y = y1 + t * (y2 - y1);
        }
        return true;
    }

    /**
     * Where a vertical (x = value) or horizontal (y = value) line crosses the outlines, as the
     * other coordinate, sorted ascending.
     */
    public static float[] crossings(float[][] polys, float value, boolean vertical) {
        float[] found = new float[8];
        int count = 0;
        int along = vertical ? 0 : 1;
        int other = vertical ? 1 : 0;
        for (float[] p : polys) {
            int n = p.length;
            for (int i = 0; i < n; i += 2) {
                float a1 = p[i + along], o1 = p[i + other];
                float a2 = p[(i + 2) % n + along], o2 = p[(i + 2) % n + other];
                // Half-open test: a vertex exactly on the line counts for only one of its two
                // edges, and edges parallel to the line never qualify, so a2 - a1 is never zero
                // below. For box(0, 0, 10, 10) and x = 5, the top and bottom edges give y = 0 and
                // y = 10.
                if ((a1 <= value && a2 > value) || (a2 <= value && a1 > value)) {
                    if (count == found.length) {
                        // Capacity doubles from eight slots.
                        found = Arrays.copyOf(found, count * 2);
                    }
                    found[count++] = o1 + (value - a1) / (a2 - a1) * (o2 - o1);
                }
            }
        }
        float[] result = Arrays.copyOf(found, count);
        Arrays.sort(result);
        return result;
    }

    /** Crossing points of the segment start-end with the outlines, nearest to start first. */
    public static ArrayList segmentCrossings(float[][] polys, final Point start, Point end) {
        java.util.ArrayList<Point> hits = new java.util.ArrayList<>();
        for (float[] p : polys) {
            int n = p.length;
            for (int i = 0; i < n; i += 2) {
                Point hit = new Point(0, 0);
                // A hit exactly on a vertex is found on both edges that meet there, so it can
                // appear twice.
                if (segmentIntersection(start.x, start.y, end.x, end.y, p[i], p[i + 1], p[(i + 2) % n], p[(i + 3) % n], hit)) {
                    hits.add(hit);
                }
            }
        }
        // Squared distances keep the same order as distances and need no square root.
        hits.sort((a, b) -> Float.compare(distanceSquared(start, a), distanceSquared(start, b)));
        ArrayList result = new ArrayList();
        for (Point hit : hits) {
            result.add(hit);
        }
        return result;
    }

    private static float distanceSquared(Point a, Point b) {
        float dx = a.x - b.x, dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    /** The four corners of an axis-aligned box as a polygon. */
    public static float[] box(float left, float top, float right, float bottom) {
        // Corner order is top-left, top-right, bottom-right, bottom-left.
        return new float[]{left, top, right, top, right, bottom, left, bottom};
    }
}
