/*
 * Static helpers used across the game for 2D vector math, degree-based trigonometry, rotation and
 * scaling about an origin, angle wrapping and interpolation, text parsing into arrays and
 * dictionaries, array growth, polygon tests and number formatting. Most methods are pure functions
 * of their arguments. The world/screen conversions and the random camera point read shared camera
 * and screen state from CameraController, GameManager and PolygonMap. The outline-ordering methods
 * chain findEndpointIndices, then repeated findRowContaining calls, and mark each walked edge with
 * -99 so it is not taken again. isPolygonInside is built on the two edge-crossing counters, and
 * several methods are one-line aliases of another helper.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.text.NumberFormat;

public class Utility {
    /**
     * Returns the unit vector pointing from (x1,y1) toward (x2,y2). For example, (0,0) to (3,4)
     * has length 5 and gives (0.6, 0.8). When the two points coincide the length is 0, and the
     * float division 0/0 makes both components NaN.
     */
    public static Point directionVector(float x1, float y1, float x2, float y2) {
        Point point = new Point();
        float dx = (x2 - x1);
        point.x = dx;
        float dy = (y2 - y1);
        point.y = dy;
        float length = (float) Math.sqrt((dx * dx) + (dy * dy));
        point.x /= length;
        point.y /= length;
        return point;
    }

    /**
     * Counts the polygon edges, including the closing edge from the last point back to the first
     * through the modulo, whose endpoints lie strictly on opposite sides of the horizontal line y
     * = lineY once shifted by position[1]. An endpoint exactly on the line does not count. For
     * example, a square spanning y 0..10 at position 0 gives 2 for lineY 5.
     */
    public static int countEdgesCrossingY(CollisionPoly collisionPoly, float lineY) {
        int count = 0;
        for (int index = 0; index < collisionPoly.points.length; index++) {
            Point[] points = collisionPoly.points;
            Point start = points[index];
            Point end = points[(index + 1) % points.length];
            float startY = start.y;
            float[] position = collisionPoly.position;
            if (((startY + position[1] < lineY && position[1] + end.y > lineY) || (start.y + position[1] > lineY && position[1] + end.y < lineY))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Point-based twin of directionVector, with the same NaN result when from equals to.
     */
    public static Point directionBetween(Point from, Point to) {
        Point direction = new Point();
        float dx = to.x - from.x;
        direction.x = dx;
        float dy = to.y - from.y;
        direction.y = dy;
        float length = (float) Math.sqrt((dx * dx) + (dy * dy));
        direction.x /= length;
        direction.y /= length;
        return direction;
    }

    /**
     * Vertical-line counterpart of countEdgesCrossingY. The points are shifted by position[0] and
     * compared strictly against lineX, so vertices on the line are ignored.
     */
    public static int countEdgesCrossingX(CollisionPoly collisionPoly, float lineX) {
        int count = 0;
        for (int index = 0; index < collisionPoly.points.length; index++) {
            Point[] points = collisionPoly.points;
            Point start = points[index];
            Point end = points[(index + 1) % points.length];
            float startX = start.x;
            float[] position = collisionPoly.position;
            if (((startX + position[0] < lineX && position[0] + end.x > lineX) || (start.x + position[0] > lineX && position[0] + end.x < lineX))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the offset between the points divided by divisor, for example (0,0) to (10,20) with
     * divisor 10 gives (1,2). A divisor of 0 yields infinite or NaN components.
     */
    public static Point scaledDelta(float x1, float y1, float x2, float y2, float divisor) {
        Point point = new Point();
        point.x = (x2 - x1) / divisor;
        point.y = (y2 - y1) / divisor;
        return point;
    }

    /**
     * Splits each line on the literal separator with splitByDelimiter and stores trimmed key/value
     * pairs. A line with no separator, or with more than one occurrence, does not give exactly two
     * parts and is skipped. For example, "speed = 3" with "=" stores "speed" -> "3", while "a=b=c"
     * is ignored.
     */
    public static DictionaryKeyValue parseKeyValuePairs(String[] lines, String separator) {
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        for (int i = 0; i < lines.length; i++) {
            String[] split = splitByDelimiter(lines[i], separator);
            if (split.length == 2) {
                dictionaryKeyValue.put(split[0].trim(), split[1].trim());
            }
        }
        return dictionaryKeyValue;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Parses each string with Float.parseFloat, so any unparsable entry throws
     * NumberFormatException and no partial array is returned.
     */
    public static float[] parseFloatArray(String[] values) {
        int length = values.length;
        float[] result = new float[length];
        for (int i = 0; i < length; i++) {
            result[i] = Float.parseFloat(values[i]);
        }
        return result;
    }

    public static float pointDistance(Point first, Point second) {
        return distance(first.x, first.y, second.x, second.y);
    }

    public static float distance(Point first, Point second) { return pointDistance(first, second); }

    /**
     * The word "max" is first replaced by Integer.MAX_VALUE's digits, so "3-max" gives [3,
     * 2147483647], and a single number such as "5" gives [5, 5]. The hyphen always acts as the
     * separator. Text after a second hyphen is dropped, and an empty piece makes Integer.parseInt
     * throw.
     */
    public static int[] parseIntRange(String range) {
        int[] result = new int[2];
        String replace = range.replace("max", "2147483647");
        if (replace.contains("-")) {
            String[] split = replace.split("-");
            result[0] = Integer.parseInt(split[0].trim());
            result[1] = Integer.parseInt(split[1].trim());
        } else {
            int parseInt = Integer.parseInt(replace.trim());
            result[1] = parseInt;
            result[0] = parseInt;
        }
        return result;
    }

    /**
     * Linear scan for the index whose value is nearest target. The strict < keeps the earliest
     * index on ties. For {1, 5, 9} and target 6 the result is 1. An empty array throws on
     * values[0].
     */
    public static int indexOfClosest(float[] values, float target) {
        int bestIndex = 0;
        float abs = Math.abs(target - values[0]);
        for (int i = 1; i < values.length; i++) {
            float diff = Math.abs(target - values[i]);
            if (diff < abs) {
                bestIndex = i;
                abs = diff;
            }
        }
        return bestIndex;
    }

    /**
     * Removes all round and square brackets, then splits on literal commas. Blank pieces are left
     * as 0 instead of failing. So "(1, 2,,3)" gives [1, 2, 0, 3], and an empty string gives [0].
     */
    public static float[] parseFloatList(String text) {
        String[] split = splitByDelimiter(text.replace("(", "").replace(")", "").replace("[", "").replace("]", ""), ",");
        int length = split.length;
        float[] result = new float[length];
        for (int i = 0; i < length; i++) {
            if (!split[i].trim().equalsIgnoreCase("")) {
                result[i] = Float.parseFloat(split[i].trim());
            }
        }
        return result;
    }

    // Returns the first two vertex indices that are used by exactly one edge.
    public static int[] findEndpointIndices(float[][] edges) {
        int[] result = new int[2];
        int found = 0;
        // Candidate vertices run from 0 through edges.length inclusive, since an open chain of n
        // edges has n+1 vertices.
        int vertex = 0;
        do {
            int uses = 0;
            for (int i = 0; i < edges.length; i++) {
                float[] edge = edges[i];
                if (edge[0] == vertex || edge[1] == vertex) {
                    uses++;
                    // Stops counting as soon as the vertex is known to be interior, that is, used
                    // by two or more edges.
                    if (uses > 1) {
                        break;
                    }
                }
            }
            if (uses == 1) {
                result[found] = vertex;
                found++;
                if (found == 2) {
                    return result;
                }
            }
            vertex++;
        } while (vertex <= edges.length);
        // Reached only when fewer than two endpoints exist, for example a closed loop; the
        // unfilled slots stay 0. For edges {0,1},{1,2} the loop returns early with [0, 2].
        return result;
    }

    /**
     * Each row is parsed independently by parseFloatList, so the result can be jagged when rows
     * hold different counts.
     */
    public static float[][] parseFloatMatrix(String[] rows) {
        int length = rows.length;
        float[][] result = new float[length][];
        for (int i = 0; i < length; i++) {
            result[i] = parseFloatList(rows[i]);
        }
        return result;
    }

    /**
     * Result lies in the open range (-90, 90) degrees.
     */
    public static float atanDegrees(float value) {
        return (float) Math.toDegrees(Math.atan(value));
    }

    public static float arcTan(float value) { return atanDegrees(value); }

    public static float atan(float value) { return atanDegrees(value); }

    /**
     * Rotates every source point about pivot by angle degrees and writes the result into the
     * existing Point at the same index of target, which must already hold at least source.length
     * points. The rotated unit axes are computed once, so each point costs only a 2x2 multiply: x'
     * = dx·cos + dy·sin, y' = -dx·sin + dy·cos. With angle 90, an offset of (1,0) becomes (0,-1).
     * Passing the same array as source and target works, because dx and dy are read before the
     * point is written.
     */
    public static void transformPoints(Point pivot, Point[] source, float angle, Point[] target) {
        float xAxisX = rotatePointX(0.0f, 0.0f, 1.0f, 0.0f, angle);
        float xAxisY = rotatePointY(0.0f, 0.0f, 1.0f, 0.0f, angle);
        float yAxisX = rotatePointX(0.0f, 0.0f, 0.0f, 1.0f, angle);
        float yAxisY = rotatePointY(0.0f, 0.0f, 0.0f, 1.0f, angle);
        for (int i = 0; i < source.length; i++) {
            Point sourcePoint = source[i];
            float dx = sourcePoint.x - pivot.x;
            float dy = sourcePoint.y - pivot.y;
            Point targetPoint = target[i];
            targetPoint.x = (dx * xAxisX) + (dy * yAxisX) + pivot.x;
            targetPoint.y = (dx * xAxisY) + (dy * yAxisY) + pivot.y;
        }
    }

    /**
     * Takes (x, y) but passes them to Math.atan2 as (y, x), returning degrees in (-180, 180]. For
     * example (0, 1) gives 90.
     */
    public static float atan2Degrees(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    public static void transformPointsAroundOrigin(Point[] source, float angle, Point[] target) {
        transformPoints(Point.ZERO, source, angle, target);
    }

    /**
     * Throws on an empty array because values[0] is read unconditionally.
     */
    public static float minValue(float[] values) {
        float min = values[0];
        for (int i = 1; i < values.length; i++) {
            min = Math.min(min, values[i]);
        }
        return min;
    }

    /**
     * The loop builds factor = 10^decimals, but it starts at 10, so decimals of 0 or less still
     * scale by 10. Positive values round half up: 3.14159 with 2 gives 314.159, whose fraction
     * 0.159 is below 0.5, so the result is 3.14. For negative values the fraction is never at
     * least 0.5, so they are truncated toward zero: -1.237 gives -1.23.
     */
    public static float roundToDecimals(float value, int decimals) {
        int factor = 10;
        for (int i = 1; i < decimals; i++) {
            factor *= 10;
        }
        float scale = factor;
        float scaled = value * scale;
        return (int) (scaled - (int) scaled >= 0.5f ? scaled + 1.0f : scaled) / scale;
    }

    /**
     * Same strict sign gives the difference of magnitudes; opposite signs or a zero gives the sum.
     * For finite inputs both branches equal Math.abs(first - second): (5,3) gives 2, (5,-3) gives
     * 8, (0,-3) gives 3.
     */
    public static float magnitudeDifference(float first, float second) {
        if ((first > 0.0f && second > 0.0f) || (first < 0.0f && second < 0.0f)) {
            return Math.abs(first) > Math.abs(second) ? Math.abs(first) - Math.abs(second) : Math.abs(second) - Math.abs(first);
        }
        return Math.abs(first) + Math.abs(second);
    }

    /**
     * Maps x to t in [0,1] between the edges, then evaluates 6t^5 - 15t^4 + 10t^3, which is 0 at
     * edge0, 1 at edge1 and 0.5 at the midpoint: 0.125 × (0.5 × (3 - 15) + 10) = 0.5. Note the
     * clamp argument order is (min, max, value).
     */
    public static float smootherstep(float edge0, float edge1, float x) {
        float clamp = clamp(0.0f, 1.0f, (x - edge0) / (edge1 - edge0));
        return clamp * clamp * clamp * ((clamp * ((clamp * 6.0f) - 15.0f)) + 10.0f);
    }

    /**
     * Returns the first edge touching vertex whose first slot is not the -99 used marker. The row
     * itself is returned, not a copy, so the caller can mark it in place. Returns null when every
     * touching edge has been used.
     */
    public static float[] findRowContaining(float[][] edges, int vertex) {
        for (int i = 0; i < edges.length; i++) {
            float[] edge = edges[i];
            if ((edge[0] == vertex || edge[1] == vertex) && edge[0] != -99.0f) {
                return edge;
            }
        }
        return null;
    }

    /**
     * Uses String.split semantics: the delimiter is a regex, so metacharacters such as "." or "|"
     * must be escaped, and trailing empty pieces are dropped.
     */
    public static String[] splitByRegex(String text, String regex) {
        return text.split(regex);
    }

    public static String[] splitString(String text, String regex) { return splitByRegex(text, regex); }

    /**
     * Starts at the lowest finite float, so an empty argument list returns -Float.MAX_VALUE.
     */
    public static float maxOfValues(float... values) {
        float max = -Float.MAX_VALUE;
        for (float value : values) {
            if (value >= max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Literal, non-regex split that keeps every empty piece, including trailing ones: "a,,b,"
     * gives ["a", "", "b", ""]. A null text is treated as "" and yields [""]. The delimiter must
     * be non-empty, because indexOf("") is 0 and the text would never shrink.
     */
    public static String[] splitByDelimiter(String text, String delimiter) {
        ArrayList list = new ArrayList();
        if (text == null) {
            text = "";
        }
        while (true) {
            int index = text.indexOf(delimiter);
            if (index == -1) {
                break;
            }
            list.add(text.substring(0, index));
            text = text.substring(delimiter.length() + index);
        }
        list.add(text);
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = (String) list.get(i);
        }
        return result;
    }

    /**
     * Starts at Float.MAX_VALUE, so an empty argument list returns that value.
     */
    public static float minOfValues(float... values) {
        float min = Float.MAX_VALUE;
        for (float value : values) {
            if (value <= min) {
                min = value;
            }
        }
        return min;
    }

    /**
     * Adding 360 before % keeps the result in [0, 360) while angle + delta is at least -360. For
     * example 350 + 20 gives 10, and 10 - 30 gives 340. Because Java's % keeps the dividend's
     * sign, smaller sums stay negative.
     */
    public static float addDegrees(float angle, float delta) {
        return ((angle + delta) + 360.0f) % 360.0f;
    }

    /**
     * Compares squared distances, which avoids sqrt without changing the ordering. The strict <
     * keeps the earliest index on ties. An empty array returns 0 without reading any row.
     */
    public static int nearestVertexIndex(float[][] vertices, Point point) {
        int nearest = 0;
        for (int i = 0; i < vertices.length; i++) {
            if (squaredPointDistance(point, new Point(vertices[i][0], vertices[i][1])) < squaredPointDistance(point, new Point(vertices[nearest][0], vertices[nearest][1]))) {
                nearest = i;
            }
        }
        return nearest;
    }

    /**
     * Returns a new array whose extra trailing slots are 0. The caller must keep the returned
     * reference, because the argument is not resized.
     */
    public static int[] growIntArray(int[] array, int extra) {
        int[] grown = new int[array.length + extra];
        System.arraycopy(array, 0, grown, 0, array.length);
        return grown;
    }

    // 0 when the three points are collinear, otherwise 1 or 2 depending on the turn direction.
    public static int orientation(Point first, Point second, Point third) {
        // The cross product of (second - first) and (third - second) is compared with exact float
        // equality. For (0,0), (1,0), (1,1) it is 0×0 - 1×1 = -1, so the result is 2.
        float secondY = second.y;
        float firstY = first.y;
        float cross = ((secondY - firstY) * (third.x - second.x)) - ((second.x - first.x) * (third.y - secondY));
        return cross == 0.0f ? 0 : cross > 0.0f ? 1 : 2;
    }

    /**
     * Extra trailing slots are null, and the existing Entity references are shared, not cloned.
     */
    public static Entity[] growEntityArray(Entity[] entities, int extra) {
        Entity[] grown = new Entity[entities.length + extra];
        System.arraycopy(entities, 0, grown, 0, entities.length);
        return grown;
    }

    /**
     * Returns a random integer point inside the camera bounds from CameraController, with each
     * bound truncated to int before PlatformService.randomIntBetween picks the value.
     */
    public static Point getCameraScreenPosition() {
        return new Point(PlatformService.randomIntBetween((int) CameraController.getLeft(), (int) CameraController.getRight()), PlatformService.randomIntBetween((int) CameraController.getTop(), (int) CameraController.getBottom()));
    }

    /**
     * The new array's runtime type is always Object[], whatever the argument's component type was.
     */
    public static Object[] growObjectArray(Object[] objects, int extra) {
        Object[] grown = new Object[objects.length + extra];
        System.arraycopy(objects, 0, grown, 0, objects.length);
        return grown;
    }

    /**
     * x component of rotating (x,y) about (originX,originY) by angle degrees: originX + dx·cos +
     * dy·sin. Pair it with rotatePointY for the same rotation that transformPoints uses.
     */
    public static float rotatePointX(float originX, float originY, float x, float y, float angle) {
        return originX + (x - originX) * cosDegrees(angle) + (y - originY) * sinDegrees(angle);
    }

    public static float rotatedPointX(float originX, float originY, float x, float y, float angle) { return rotatePointX(originX, originY, x, y, angle); }

    /**
     * Only the outer array grows. Existing rows are shared by reference, and the new rows are
     * null.
     */
    public static int[][] growIntMatrix(int[][] matrix, int extra) {
        int[][] grown = new int[matrix.length + extra][];
        System.arraycopy(matrix, 0, grown, 0, matrix.length);
        return grown;
    }

    /**
     * Same formula as rotatePointX, but it takes a precomputed sine and cosine so many points can
     * share one trigonometric evaluation.
     */
    public static float affineX(float originX, float originY, float x, float y, float sin, float cos) {
        return originX + (x - originX) * cos + (y - originY) * sin;
    }

    public static float rotatePointX(float originX, float originY, float x, float y, float sin, float cos) { return affineX(originX, originY, x, y, sin, cos); }

    /**
     * Outer array grows with null rows, and existing frame rows are shared.
     */
    public static SpriteFrame[][] growFrameMatrix(SpriteFrame[][] frames, int extra) {
        SpriteFrame[][] grown = new SpriteFrame[frames.length + extra][];
        System.arraycopy(frames, 0, grown, 0, frames.length);
        return grown;
    }

    /**
     * y component of the same rotation: originY - dx·sin + dy·cos.
     */
    public static float rotatePointY(float originX, float originY, float x, float y, float angle) {
        return originY - (x - originX) * sinDegrees(angle) + (y - originY) * cosDegrees(angle);
    }

    public static float rotatedPointY(float originX, float originY, float x, float y, float angle) { return rotatePointY(originX, originY, x, y, angle); }

    /**
     * Splits text by regex and stores each piece as a key with the marker value 1, so the
     * dictionary acts as a membership set.
     */
    public static DictionaryKeyValue splitToSet(String text, String regex) {
        String[] split = text.split(regex);
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        for (int i = 0; i < split.length; i++) {
            dictionaryKeyValue.put(split[i], 1);
        }
        return dictionaryKeyValue;
    }

    /**
     * Precomputed-trig form of rotatePointY.
     */
    public static float affineY(float originX, float originY, float x, float y, float sin, float cos) {
        return originY - (x - originX) * sin + (y - originY) * cos;
    }

    public static float rotatePointY(float originX, float originY, float x, float y, float sin, float cos) { return affineY(originX, originY, x, y, sin, cos); }

    /**
     * Integer.parseInt does not trim, so an entry such as " 3" throws NumberFormatException.
     */
    public static int[] parseIntArray(String[] values) {
        int length = values.length;
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = Integer.parseInt(values[i]);
        }
        return result;
    }

    /**
     * Scales the offsets from the origin by scaleX and scaleY before rotating by angle degrees.
     * With angle 0 this reduces to originX + dx·scaleX, which toWorldX relies on.
     */
    public static float scaledRotateX(float originX, float originY, float x, float y, float angle, float scaleX, float scaleY) {
        return originX + (x - originX) * scaleX * cosDegrees(angle) + (y - originY) * scaleY * sinDegrees(angle);
    }

    /**
     * Wraps any angle into [0, 360). For example 725 becomes 725 - 2×360 = 5, and -30 becomes -30
     * + 1×360 = 330. Exact negative multiples such as -360 first land on 360, which the inner
     * check turns into 0.
     */
    public static float normalizeAngle360(float angle) {
        if (angle >= 360.0f) {
            angle -= (float) ((int) (angle / 360.0f) * 360);
        }
        if (angle < 0.0f) {
            angle += (float) ((int) (-angle / 360.0f + 1.0f) * 360);
            if (angle == 360.0f) {
                angle = 0.0f;
            }
        }
        return angle;
    }

    /**
     * Precomputed-trig form of scaledRotateX.
     */
    public static float transformPointX(float originX, float originY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        return originX + (x - originX) * scaleX * cos + (y - originY) * scaleY * sin;
    }

    /**
     * Computes the same expression as transformPointX.
     */
    public static float transformPointXAlt(float originX, float originY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        return originX + (x - originX) * scaleX * cos + (y - originY) * scaleY * sin;
    }

    /**
     * y counterpart of scaledRotateX: originY - dx·scaleX·sin + dy·scaleY·cos, with angle in
     * degrees.
     */
    public static float scaledRotateY(float originX, float originY, float x, float y, float angle, float scaleX, float scaleY) {
        return originY - (x - originX) * scaleX * sinDegrees(angle) + (y - originY) * scaleY * cosDegrees(angle);
    }

    /**
     * Same expression as transformPointYAlt, using a precomputed sine and cosine.
     */
    public static float scaledRotateYSwap(float originX, float originY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        return originY - (x - originX) * scaleX * sin + (y - originY) * scaleY * cos;
    }

    /**
     * Integer division truncates the shortened forms: 12345 gives "12K", and 1999999 gives "1M".
     * Values under 10000, including every negative value, are printed in full.
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return "" + count;
        }
        if (count < 1000000) {
            return (count / 1000) + "K";
        } else if (count < 1000000000) {
            return (count / 1000000) + "M";
        } else {
            return (count / 1000000000) + "B";
        }
    }

    public static float transformPointYAlt(float originX, float originY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        return originY - (x - originX) * scaleX * sin + (y - originY) * scaleY * cos;
    }

    /**
     * Float division keeps the fraction, and Float.toString formats the number. "12345" gives
     * "12.345K", and "500" gives "500.0". An unparsable string throws NumberFormatException.
     */
    public static String formatFloatCount(String value) {
        float parseFloat = Float.parseFloat(value);
        if (parseFloat < 10000.0f) {
            return "" + parseFloat;
        } else if (parseFloat < 1000000.0f) {
            return (parseFloat / 1000.0f) + "K";
        } else if (parseFloat < 1.0E9f) {
            return (parseFloat / 1000000.0f) + "M";
        } else {
            return (parseFloat / 1.0E9f) + "B";
        }
    }

    /**
     * Subtracts the camera centre (left + width/2), scales by the zoom and recentres on half the
     * design width. With left 100, width 800, zoom 1 and designWidth 800, worldX 500 maps to 400.
     */
    public static float worldToScreenX(float worldX) {
        return ((worldX - (CameraController.getLeft() + (CameraController.getWidth() / 2.0f))) * GameManager.camera.getZoom()) + (GameManager.designWidth / 2);
    }

    public static float toScreenX(float worldX) { return worldToScreenX(worldX); }

    /**
     * Removes a ".0" that is not followed by another digit. So "15.0K" becomes "15K" and "500.0"
     * becomes "500", while "12.05K" is left alone because its "0" is followed by "5".
     */
    public static String formatCountTrimmed(String value) {
        String formatted = formatFloatCount(value);
        return formatted.contains(".0") ? formatted.replaceAll("\\.0(?!\\d)", "") : formatted;
    }

    /**
     * Vertical version of worldToScreenX, centred on top + height/2 and on half of
     * GameManager.screenHeight.
     */
    public static float worldToScreenY(float worldY) {
        return ((worldY - (CameraController.getTop() + (CameraController.getHeight() / 2.0f))) * GameManager.camera.getZoom()) + (GameManager.screenHeight / 2);
    }

    public static float toScreenY(float worldY) { return worldToScreenY(worldY); }

    /**
     * The slot's current attachment must be a RegionAttachment, otherwise the cast throws
     * ClassCastException. Its existing TextureRegion is retargeted to the bitmap's texture.
     * Unpacked bitmaps cover the whole texture, while packed ones copy the sprite's sub-region
     * after its flip flags are cleared on the sprite itself.
     */
    public static void setSlotRegionBitmap(Slot slot, Bitmap bitmap) {
        RegionAttachment regionAttachment = (RegionAttachment) slot.getAttachment();
        TextureRegion region = regionAttachment.getRegion();
        region.setTexture(bitmap.texture);
        if (bitmap.packing == Bitmap.Packing.NONE) {
            region.setRegion(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            bitmap.sprite.setFlip(false, false);
            region.setRegion(bitmap.sprite);
        }
        regionAttachment.setRegion(region);
    }

    public static float angleDifference(float from, float to) {
        // Signed shortest turn from from to to, in [-180, 180). From 350 to 10: (20 + 540) % 360 =
        // 200, minus 180 gives 20. From 10 to 350 the result is -20. The +540 keeps the dividend
        // positive for differences above -540.
        return (((((to - from) % 360.0f) + 540.0f) % 360.0f) - 180.0f);
    }

    /**
     * Moves by step toward target and snaps to target instead of overshooting. For example 0
     * toward 10 with step 3 gives 3, while 9 with step 3 would reach 12 and returns 10. Step is
     * expected to be positive.
     */
    public static float moveTowards(float current, float target, float step) {
        if (current == target) {
            return current;
        }
        int direction;
        if (target < current) {
            direction = -1;
        } else {
            direction = 1;
        }
        float next = current + (step * direction);
        return (direction == 1 && next >= target) || (direction == -1 && next <= target) ? target : next;
    }

    /**
     * NaN fails both comparisons and returns 0.
     */
    public static int signum(float value) {
        if (value < 0.0f) {
            return -1;
        }
        return value > 0.0f ? 1 : 0;
    }

    // Orders the vertices by walking the edge list from the leftmost open endpoint; used edges are marked with -99.
    public static float[][] convexHullVertices(float[][] vertices, float[][] edges) {
        float[][] ordered = new float[vertices.length][2];
        float[][] edgesCopy = new float[edges.length][2];
        // Only the outer array is new. System.arraycopy copies row references, so the -99 marks
        // written below land in the caller's own edge rows.
        System.arraycopy(edges, 0, edgesCopy, 0, edges.length);
        int[] endpoints = findEndpointIndices(edgesCopy);
        int current = endpoints[1];
        int other = endpoints[0];
        // Starts the walk at whichever chain endpoint has the smaller x. On a tie, endpoints[1] is
        // used.
        if (vertices[other][0] < vertices[current][0]) {
            current = other;
        }
        for (int i = 0; i < vertices.length; i++) {
            // Stores a reference to the vertex row, not a copy. Slots never reached remain the
            // {0,0} rows allocated above.
            ordered[i] = vertices[current];
            float[] edge = findRowContaining(edgesCopy, current);
            // No unused edge touches the current vertex, so the open chain has ended.
            if (edge == null) {
                return ordered;
            }
            float start = edge[0];
            // Moves to the edge's other vertex; indices are stored as floats and cast back. With
            // edges {0,1},{1,2} and vertex 2 leftmost, the walk visits 2, 1, 0.
            current = (int) (start == ((float) current) ? edge[1] : start);
            // Marks the edge as used so findRowContaining never returns it again and the walk
            // cannot step backwards.
            edge[0] = -99.0f;
        }
        return ordered;
    }

    /**
     * Zero counts as positive here and returns 1.
     */
    public static int signOrOne(float value) {
        return value < 0.0f ? -1 : 1;
    }

    /**
     * Performs the same walk as convexHullVertices, but also records each visited vertex's
     * original index. It returns both arrays under the keys "verts" and "indices". Unvisited index
     * slots stay 0, and the caller's edge rows receive the same -99 marks.
     */
    public static DictionaryKeyValue convexHullMap(float[][] vertices, float[][] edges) {
        int[] indices = new int[vertices.length];
        float[][] ordered = new float[vertices.length][2];
        float[][] edgesCopy = new float[edges.length][2];
        System.arraycopy(edges, 0, edgesCopy, 0, edges.length);
        int[] endpoints = findEndpointIndices(edgesCopy);
        int current = endpoints[1];
        int other = endpoints[0];
        if (vertices[other][0] < vertices[current][0]) {
            current = other;
        }
        for (int i = 0; i < vertices.length; i++) {
            ordered[i] = vertices[current];
            indices[i] = current;
            float[] edge = findRowContaining(edgesCopy, current);
            if (edge == null) {
                break;
            }
            float start = edge[0];
            current = (int) (start == ((float) current) ? edge[1] : start);
            edge[0] = -99.0f;
        }
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        dictionaryKeyValue.put("verts", ordered);
        dictionaryKeyValue.put("indices", indices);
        return dictionaryKeyValue;
    }

    public static float sinDegrees(float degrees) {
        return (float) Math.sin(Math.toRadians((double) degrees));
    }

    public static float sin(float degrees) { return sinDegrees(degrees); }

    /**
     * Samples steps + 1 evenly spaced vertical lines from left to right and horizontal lines from
     * top to bottom. It returns false as soon as any line crosses more than 4 edges. With steps 4
     * and width 100, the vertical lines are at left + 0, 25, 50, 75 and 100. With steps 0 each
     * step is infinite or NaN, so the only line sampled sits at NaN, crosses nothing, and the
     * result is true.
     */
    public static boolean isPolygonInside(CollisionPoly collisionPoly, int steps) {
        float width = collisionPoly.right - collisionPoly.left;
        float height = collisionPoly.bottom - collisionPoly.top;
        float stepCount = (float) steps;
        float stepX = width / stepCount;
        float stepY = height / stepCount;
        for (int i = 0; i <= steps; i++) {
            if (countEdgesCrossingX(collisionPoly, collisionPoly.left + (((float) i) * stepX)) > 4) {
                return false;
            }
            if (countEdgesCrossingY(collisionPoly, collisionPoly.top + (((float) i) * stepY)) > 4) {
                return false;
            }
        }
        return true;
    }

    /**
     * Skips the sqrt, so results are only useful for comparisons or against squared thresholds.
     */
    public static float squaredDistance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (dx * dx) + (dy * dy);
    }

    /**
     * Argument order is (min, max, value), unlike many libraries.
     */
    public static float clamp(float min, float max, float value) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    public static float squaredPointDistance(Point first, Point second) {
        return squaredDistance(first.x, first.y, second.x, second.y);
    }

    public static float pointDistanceSquared(Point first, Point second) { return squaredPointDistance(first, second); }

    /**
     * Copies the arrays end to end in argument order into one new array sized by their total
     * length.
     */
    public static String[] concatArrays(String[]... arrays) {
        int total = 0;
        for (int i = 0; i < arrays.length; i++) {
            total += arrays[i].length;
        }
        String[] result = new String[total];
        int offset = 0;
        for (int i = 0; i < arrays.length; i++) {
            String[] array = arrays[i];
            System.arraycopy(array, 0, result, offset, array.length);
            offset += arrays[i].length;
        }
        return result;
    }

    /**
     * With angle 0 this is designWidth/2 + (screenX - designWidth/2)/zoom, then PolygonMap's
     * camera x is added. With zoom 2, designWidth 800 and screenX 600, that is 400 + 100 = 500
     * plus the camera x.
     */
    public static float toWorldX(float screenX) {
        return scaledRotateX(GameManager.designWidth / 2, GameManager.screenHeight / 2, screenX, 0.0f, 0.0f, 1.0f / GameManager.camera.getZoom(), 1.0f / GameManager.camera.getZoom()) + PolygonMap.getInstance().cameraPosition.x;
    }

    /**
     * Uses the default locale's NumberFormat, so the grouping character follows that locale, for
     * example "1,234,567" in English.
     */
    public static String formatWithGrouping(int value) {
        NumberFormat instance = NumberFormat.getInstance();
        instance.setGroupingUsed(true);
        return instance.format(value);
    }

    /**
     * With angle 0 the sine term vanishes, so only the second argument, half the screen height,
     * affects the result: that centre plus (screenY - centre)/zoom plus PolygonMap's camera y.
     */
    public static float toWorldY(float screenY) {
        return scaledRotateY(GameManager.screenHeight / 2, GameManager.screenHeight / 2, 0.0f, screenY, 0.0f, 1.0f / GameManager.camera.getZoom(), 1.0f / GameManager.camera.getZoom()) + PolygonMap.getInstance().cameraPosition.y;
    }

    /**
     * Both strings are uppercased with the default locale before the substring test.
     */
    public static boolean containsIgnoreCase(String text, String part) {
        return text.toUpperCase().contains(part.toUpperCase());
    }

    /**
     * Solves the two segments parametrically: ua is the position along the first segment and ub
     * along the second. A point is returned only when both lie in [0,1]. Parallel or collinear
     * segments give a zero denominator and return null even if they overlap. For (0,0)-(2,2) and
     * (0,2)-(2,0) the denominator is -8, ua = ub = 0.5, and the result is (1,1).
     */
    public static Point lineIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float dy2 = y4 - y3;
        float dx1 = x2 - x1;
        float dx2 = x4 - x3;
        float dy1 = y2 - y1;
        double denominator = dy2 * dx1 - dx2 * dy1;
        if (denominator == 0.0) {
            return null;
        }
        float offsetY = y1 - y3;
        float offsetX = x1 - x3;
        double ua = (dx2 * offsetY - dy2 * offsetX) / denominator;
        double ub = (offsetY * dx1 - offsetX * dy1) / denominator;
        if (ua >= 0.0 && ua <= 1.0 && ub >= 0.0 && ub <= 1.0) {
            return new Point((float) (x1 + dx1 * ua), (float) (y1 + ua * dy1));
        }
        return null;
    }

    /**
     * Pairs keys[i] with values[i] and casts both to String, so a non-string key or value throws
     * ClassCastException.
     */
    public static void copyEntries(DictionaryKeyValue source, DictionaryKeyValue target) {
        Object[] keys = source.keys();
        Object[] values = source.values();
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            target.put((String) keys[i], (String) values[i]);
        }
    }

    public static Point segmentIntersection(Point start1, Point end1, Point start2, Point end2) {
        return lineIntersection(start1.x, start1.y, end1.x, end1.y, start2.x, start2.y, end2.x, end2.y);
    }

    public static String normalizePath(String path) {
        String replace = path.replace("\\", "/");
        if (!replace.endsWith("/")) {
            replace = replace + "/";
        }
        if (replace.startsWith("/")) {
            return replace;
        }
        return "/" + replace;
    }

    public static float sumFloats(float first, float second) {
        return first + second;
    }

    public static float toRadians(float degrees) {
        return (float) ((((double) degrees) * 3.141592653589793d) / 180.0d);
    }

    // Sums the turn direction at every vertex; -1, 1 or 0 for the dominant winding.
    public static int polygonWinding(float[][] vertices) {
        // Fewer than three vertices cannot turn, so 0 is returned before any indexing.
        int length = vertices.length;
        if (length < 3) {
            return 0;
        }
        int turn = 0;
        for (int i = 0; i < length; i++) {
            float[] current = vertices[i];
            float[] next = vertices[(i + 1) % length];
            float[] afterNext = vertices[(i + 2) % length];
            float nextX = next[0];
            float nextY = next[1];
            // Cross product at each consecutive vertex triple, with indices wrapping around the
            // end of the array.
            double cross = (double) ((nextX - current[0]) * (afterNext[1] - nextY)) - (nextY - current[1]) * (afterNext[0] - nextX);
            if (cross < 0.0) {
                turn--;
            } else if (cross > 0.0) {
                turn++;
            }
        }
        // The mapping is inverted: a positive turn total returns -1. The square
        // (0,0),(1,0),(1,1),(0,1) gives +1 at every corner, a total of 4, and therefore -1.
        if (turn > 0) {
            return -1;
        }
        if (turn < 0) {
            return 1;
        }
        return 0;
    }

    public static boolean segmentsIntersect(Point start1, Point end1, Point start2, Point end2) {
        int orientation = orientation(start1, end1, start2);
        int orientation2 = orientation(start1, end1, end2);
        int orientation3 = orientation(start2, end2, start1);
        int orientation4 = orientation(start2, end2, end1);
        // General case: each segment's endpoints lie on different sides of the other segment.
        if (orientation != orientation2 && orientation3 != orientation4) {
            return true;
        }
        // Collinear cases fall back to a bounding-box check. For (0,0)-(2,0) and (1,0)-(3,0) every
        // orientation is 0, but (1,0) lies within the first segment's box, so the result is true.
        if (orientation == 0 && pointOnSegmentBounds(start1, end1, start2)) {
            return true;
        }
        if (orientation2 == 0 && pointOnSegmentBounds(start1, end1, end2)) {
            return true;
        }
        if (orientation3 == 0 && pointOnSegmentBounds(start2, end2, start1)) {
            return true;
        }
        if (orientation4 == 0 && pointOnSegmentBounds(start2, end2, end1)) {
            return true;
        }
        return false;
    }

    public static boolean entityOverlapsRect(Entity entity, Rect rect) {
        // Strict comparisons mean that rectangles which only touch do not overlap. Because &&
        // binds tighter than ||, forcedUpdate returns true whatever the bounds are.
        return entity.left < rect.right && entity.right > rect.left && entity.top < rect.bottom && entity.bottom > rect.top
                || entity.forcedUpdate;
    }

    /**
     * Each comma-separated entry must have the form "a>b", and both parts go to
     * ButtonAction.create. An entry without ">" has no parts[1] and throws
     * ArrayIndexOutOfBoundsException. Null or empty text yields an empty array.
     */
    public static ButtonAction[] parseButtonActions(String text, GUIButtonAbstract button) {
        if (text == null || text.equals("")) {
            return new ButtonAction[0];
        }
        String[] entries = splitByRegex(text, ",");
        ButtonAction[] buttonActions = new ButtonAction[entries.length];
        for (int i = 0; i < entries.length; i++) {
            String[] parts = splitByRegex(entries[i], ">");
            buttonActions[i] = ButtonAction.create(parts[0], parts[1], button);
        }
        return buttonActions;
    }

    public static boolean equalsIgnoreCase2(String first, String second) {
        return first.toUpperCase().equals(second.toUpperCase());
    }

    /**
     * Negated atan2Degrees of the offset. (0,0) to (1,0) gives 0, and (0,0) to (0,1) gives -90.
     */
    public static double angleBetween(float x1, float y1, float x2, float y2) {
        return -atan2Degrees(x2 - x1, y2 - y1);
    }

    /**
     * Strict bounds, so a point exactly on an edge is outside.
     */
    public static boolean entityContainsPoint(Entity entity, float x, float y) {
        return entity.left < x && entity.right > x && entity.top < y && entity.bottom > y;
    }

    public static double angleBetweenPoints(Point from, Point to) {
        return -atan2Degrees(to.x - from.x, to.y - from.y);
    }

    // Ray casting test against the polygon shifted by the given offset.
    public static boolean pointInPolygon(float x, float y, Point[] points, float offsetX, float offsetY) {
        int length = points.length;
        boolean inside = false;
        int previous = length - 1;
        for (int i = 0; i < length; i++) {
            Point current = points[i];
            float currentY = current.y + offsetY;
            Point previousPoint = points[previous];
            float previousY = previousPoint.y + offsetY;
            float currentX = current.x + offsetX;
            float previousX = previousPoint.x + offsetX;
            // The half-open y test counts a vertex lying on the ray only once. It also guarantees
            // previousY differs from currentY, and because && short-circuits, the division runs
            // only when that test passed.
            if ((currentY <= y && y < previousY || previousY <= y && y < currentY) && x < (previousX - currentX) * (y - currentY) / (previousY - currentY) + currentX) {
                inside = !inside;
            }
            previous = i;
        }
        return inside;
    }

    // Always returns zero.
    public static float weightedSum(float[] values, int offset, short[] indices, int count) {
        return 0.0f;
    }

    /**
     * Inclusive bounding-box test only. It implies the point lies on the segment only when the
     * three points are already known to be collinear, as in segmentsIntersect.
     */
    public static boolean pointOnSegmentBounds(Point start, Point end, Point point) {
        return point.x <= Math.max(start.x, end.x) && point.x >= Math.min(start.x, end.x) && point.y <= Math.max(start.y, end.y) && point.y >= Math.min(start.y, end.y);
    }

    /**
     * Unsigned shortest angle between two headings, in [0, 180]. For 350 and 10 the raw 340
     * becomes 20.
     */
    public static float angularDistance(float from, float to) {
        float abs = Math.abs(to - from) % 360.0f;
        return abs > 180.0f ? 360.0f - abs : abs;
    }

    /**
     * A t outside [0,1] extrapolates beyond the endpoints.
     */
    public static float interpolate(float from, float to, float t) {
        return ((to - from) * t) + from;
    }

    /**
     * Same tie rule as indexOfClosest (earliest wins), but returns the value itself.
     */
    public static float closestValue(float[] values, float target) {
        int bestIndex = 0;
        float abs = Math.abs(target - values[0]);
        for (int i = 1; i < values.length; i++) {
            float diff = Math.abs(target - values[i]);
            if (diff < abs) {
                bestIndex = i;
                abs = diff;
            }
        }
        return values[bestIndex];
    }

    public static float lerpAngle(float from, float to, float t) {
        // Takes the signed shortest difference, scales it by t, and then wraps the result into [0,
        // 360). From 350 to 10 with t 0.5: the difference is 20, half of it is 10, and 360 wraps
        // to 0.
        float angle = from + (((((to - from) + 360.0f) + 180.0f) % 360.0f) - 180.0f) * t;
        return (angle + 360.0f) % 360.0f;
    }

    /**
     * Checks only indices 0, 2, 4 and so on. For {0, 100, 5, 200} and target 4 the result is index
     * 2.
     */
    public static int closestEvenIndex(float[] values, float target) {
        float abs = Math.abs(target - values[0]);
        int bestIndex = 0;
        for (int i = 2; i < values.length; i += 2) {
            float diff = Math.abs(target - values[i]);
            if (diff < abs) {
                abs = diff;
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    public static float deadzoneLerp(float value, float t) {
        // Moves value toward 0 by fraction t, then snaps any result under 0.3 in magnitude to 0.
        // For example 1.0 with t 0.8 gives 0.2, which becomes 0.
        float interpolate = interpolate(value, 0.0f, t);
        if (Math.abs(interpolate) < 0.3f) {
            return 0.0f;
        }
        return interpolate;
    }

    // Cantor pairing of two non-negative integers.
    public static int pairIndex(int first, int second) {
        int sum = first + second;
        // For example (1, 2): the sum is 3, 3×4/2 = 6, plus 2 gives 8. The int product overflows
        // once the sum exceeds about 46340.
        return ((sum * (sum + 1)) / 2) + second;
    }

    public static float lerp(float from, float to, float t) {
        return from + ((to - from) * t);
    }

    public static int pairIndexSorted(int first, int second) {
        // Orders the arguments larger-first, so (2,5) and (5,2) both give pairIndex(5,2) = 30.
        return pairIndex(first > second ? first : second, first > second ? second : first);
    }

    public static float midpoint(float first, float second) {
        return (first + second) / 2.0f;
    }

    public static float cosDegrees(float degrees) {
        return (float) Math.cos(Math.toRadians((double) degrees));
    }

    public static float cos(float degrees) { return cosDegrees(degrees); }

    /**
     * Requires at least two points; a shorter array throws on points[1].
     */
    public static Point midpointOfFirstTwo(Point[] points) {
        return new Point(midpoint(points[0].x, points[1].x), midpoint(points[0].y, points[1].y));
    }
}
