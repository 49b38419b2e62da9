/*
 * A map decoration entity made of textured polygon faces, built from an EntityMapInfo's vertices,
 * UVs, triangle indices and images. The constructor places the local bounds in world space, packs
 * each face's vertex data, derives a parallax factor from the third position value, widens the
 * bounds for parallax culling and turns UV scroll speeds into per-update steps. Polygons with
 * "originalBounds" that scroll are recorded in two static collections; mergeSharedPolygons groups
 * them under EmptyObject parents and empties both collections. Grouped polygons scroll their UVs
 * in updateFromParentEmpty, others in paint. Drawing, culling and the parallax edge getters all
 * shift by (view centre - position) * parallaxFactor on each unlocked axis.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EmptyObject;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;

public class DecorationPolygon extends Entity {
    /**
     * Holds one array per distinct set of bound values; registerSharedBounds compares values
     * element by element before adding, so equal bounds reuse the first array, which then serves
     * as the key into polygonsByBounds.
     */
    public static final HashSet<float[]> sharedBoundsSet = new HashSet<>();
    /**
     * Maps each array held in sharedBoundsSet to the polygons registered under those values, in
     * registration order.
     */
    public static final DictionaryKeyValue<float[], ArrayList<DecorationPolygon>> polygonsByBounds = new DictionaryKeyValue<>();

    public float originX;
    public float originY;
    public Point[] polygonPoints;
    /**
     * Local box offsets from position, read as [left, top, right, bottom]: indices 0 and 2 are x,
     * 1 and 3 are y.
     */
    public float[] bounds;
    /**
     * World-space box as first placed, before parallax widening; updateFromParent moves it
     * together with the current box.
     */
    public float originalLeft;
    public float originalRight;
    public float originalTop;
    public float originalBottom;
    /**
     * Accumulated UV shift on y; it is brought back by 1 whenever it passes +1 or -1.
     */
    public float scrollOffsetY;
    /**
     * Accumulated UV shift on x; it is brought back by 1 whenever it passes +1.
     */
    public float scrollOffsetX;
    public PolygonFace[] faces;
    /**
     * -z / 1000 for moving polygons, else 0; with z = -500 the factor is 0.5, so the drawing moves
     * half of the way from position towards the view centre.
     */
    public float parallaxFactor;
    /**
     * UV change per scroll step in texture widths: -speed / width, e.g. speed 2 over a 400-wide
     * box gives -0.005.
     */
    public float scrollStepX;
    /**
     * Length of the diagonal from (bounds[0], bounds[1]) to (bounds[2], bounds[3]).
     */
    public float boundsSize;
    public float scrollStepY;
    /**
     * Makes a nested _deallocateClass call return early while one is already in progress.
     */
    public boolean deallocating = false;
    /**
     * Alpha handed to the mesh draw; paint recomputes it on every call.
     */
    public int tintAlpha;
    public boolean horizontallyLocked;
    public boolean verticallyLocked;
    public boolean moving;
    public boolean visible;
    /**
     * Set by registerSharedBounds; grouped polygons scroll through updateFromParentEmpty instead
     * of paint.
     */
    public boolean grouped = false;
    /**
     * Pauses UV scrolling when false; the "startScrolling" switch event changes it.
     */
    public boolean scrolling = true;

    /**
     * Expects bounds with four values and position with at least three; each face list in the map
     * info is read with the same face index.
     */
    public DecorationPolygon(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);

        float[] rawBounds = entityMapInfo.bounds;
        bounds = rawBounds;

        float[] mapPosition = entityMapInfo.position;
        float posX = mapPosition[0];
        float posY = mapPosition[1];

        // World box = position + local bounds; position (100, 50) with bounds [-10, -20, 30, 40]
        // gives left 90, right 130, top 30, bottom 90.
        left = originalLeft = rawBounds[0] + posX;
        right = originalRight = posX + rawBounds[2];

        top = originalTop = rawBounds[1] + posY;
        bottom = originalBottom = posY + rawBounds[3];

        // One face per vertex list, so uvs, triangles and images need at least as many entries as
        // vertices.
        faces = new PolygonFace[entityMapInfo.vertices.length];

        // Per-vertex colours win over per-face colours, which win over the single entity colour.
        if (entityMapInfo.vertexColors != null) {
            buildFacesColorsH(entityMapInfo);
        } else if (entityMapInfo.faceColors != null) {
            buildFacesColorsG(entityMapInfo);
        } else {
            buildFacesUniformColor(entityMapInfo);
        }

        // Depths beyond ±20 count as moving by default; z = 15 stays still unless "move" is
        // "true".
        moving = Math.abs(entityMapInfo.position[2]) > 20.0F;
        // The default is passed as text, so parseBoolean returns the computed value when the
        // attribute is absent.
        moving = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("move", moving + ""));

        // "moveWithPlayer" forces movement on and replaces the third position value, both in the
        // map info and in position.z. This must happen before parallaxFactor and the parallax
        // inflation below, because both read the replaced value.
        if(entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            moving = true;
            moveWithPlayer = true;
            entityMapInfo.position[2] = Float.parseFloat((String)entityMapInfo.attributes.get("moveWithPlayer"));
            position.z = entityMapInfo.position[2];
        }

        // A factor of 0 cancels every parallax offset; a moving polygon at z = 300 gets -0.3.
        parallaxFactor = moving ? -entityMapInfo.position[2] / 1000F : 0;

        // The locks are read before adjustBoundsForParallax, which skips widening on a locked
        // axis.
        horizontallyLocked = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("lockX", "false"));
        verticallyLocked = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("lockY", "false"));

        // Widening only applies at depths no greater than 1000 in magnitude.
        if (Math.abs(entityMapInfo.position[2]) <= 1000f) {
            adjustBoundsForParallax(entityMapInfo);
        }

        float[] newBounds = bounds;

        // Measured on the local bounds, so it does not depend on position.
        boundsSize = Utility.distance(newBounds[0], newBounds[1], newBounds[2], newBounds[3]);

        visible = true;

        // Converts the X scroll speed into a per-update UV step relative to the width of
        // "originalBounds" when present, else of the own bounds; step -0.005 wraps the texture
        // once every 200 steps.
        if (entityMapInfo.attributes.containsKey("uvScrollSpeedX")) {
            float[] originBounds = bounds;
            if (entityMapInfo.attributes.get("originalBounds") != null) {
                originBounds = Utility.parseFloatList((String) entityMapInfo.attributes.get("originalBounds"));
            }
            float originWidth = Math.abs(originBounds[2] - originBounds[0]);

            scrollStepX = -Float.parseFloat((String) entityMapInfo.attributes.get("uvScrollSpeedX")) / originWidth;

            // Only polygons that carry "originalBounds" take part in grouping.
            if (entityMapInfo.attributes.get("originalBounds") != null)
                registerSharedBounds(originBounds);
        }

        if (entityMapInfo.attributes.containsKey("uvScrollSpeedY")) {
            float[] originBounds = bounds;
            if (entityMapInfo.attributes.get("originalBounds") != null) {
                originBounds = Utility.parseFloatList((String) entityMapInfo.attributes.get("originalBounds"));
            }
            float originHeight = Math.abs(originBounds[3] - originBounds[1]);

            // Same conversion on y, using the height of the chosen box.
            scrollStepY = -Float.parseFloat((String) entityMapInfo.attributes.get("uvScrollSpeedY")) / originHeight;
            // The !grouped test stops a polygon that has already registered through the X branch
            // from registering a second time.
            if (entityMapInfo.attributes.get("originalBounds") != null && !grouped)
                registerSharedBounds(originBounds);
        }
    }


    /**
     * Narrows each index by a plain cast, so values outside the short range wrap around.
     */
    public static short[] toShortArray(int[] arr) {
        short[] out = new short[arr.length];
        for (int i = 0; i < arr.length; i++) {
            out[i] = (short) arr[i];
        }
        return out;
    }

    // Attaches polygons that share the same original bounds and position to a common empty parent object.
    public static void mergeSharedPolygons() {
        // Each key is one distinct set of bound values recorded by registerSharedBounds.
        Iterator<float[]> iterator = sharedBoundsSet.iterator();
        ArrayList<Point> uniquePositions = new ArrayList<>();

        while (iterator.hasNext()) {
            uniquePositions.clear();

            float[] boundsKey = iterator.next();

            ArrayList<DecorationPolygon> matchedPolygons = polygonsByBounds.get(boundsKey);

            // Collects the distinct (x, y) positions among the matched polygons by exact float
            // equality, in first-seen order.
            for (int i = 0; i < matchedPolygons.size(); i++) {
                Point currentPos = matchedPolygons.get(i).position;

                if (uniquePositions.size() == 0) {
                    uniquePositions.add(matchedPolygons.get(i).position);
                } else {
                    boolean exists = false;

                    for (int j = 0; j < uniquePositions.size(); j++) {
                        Point pos = uniquePositions.get(j);
                        if (pos.x == currentPos.x && pos.y == currentPos.y) {
                            exists = true;
                        }
                    }

                    if (!exists) {
                        uniquePositions.add(currentPos);
                    }
                }
            }

            // One EmptyObject per distinct position, placed at that position with z 0 and the
            // shared bounds; its name adds the key's hash and a random int so names differ between
            // groups.
            for (int i = 0; i < uniquePositions.size(); i++) {
                EntityMapInfo entityMapInfo = new EntityMapInfo();
                entityMapInfo.init();

                entityMapInfo.position[0] = uniquePositions.get(i).x;
                entityMapInfo.position[1] = uniquePositions.get(i).y;
                entityMapInfo.position[2] = 0;
                entityMapInfo.bounds = boundsKey;
                entityMapInfo.name = "EmptyObject" + boundsKey.hashCode() + PlatformService.randomInt();

                EmptyObject emptyObject = new EmptyObject(entityMapInfo);
                emptyObject.childrenList = new ArrayList<>();

                // Children are exactly the matched polygons sitting at this parent's position.
                for (int j = 0; j < matchedPolygons.size(); j++) {
                    Point childPos = matchedPolygons.get(j).position;
                    if (childPos.x == emptyObject.position.x && childPos.y == emptyObject.position.y) {
                        emptyObject.childrenList.add(matchedPolygons.get(j));
                        // Children that move with the player lose the grouped flag, so they scroll
                        // in paint instead of through the parent.
                        if(matchedPolygons.get(j).moveWithPlayer) {
                            matchedPolygons.get(j).grouped = false;
                        }
                    }
                }


                emptyObject.delegateChildUpdates = true;
                // Bounds are refreshed after the children are attached and before the parent is
                // added to the map.
                PolygonMap.getInstance().refreshEntityBounds(emptyObject);

                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), emptyObject, entityMapInfo.name, entityMapInfo.attributes);
            }
        }

        // Emptying both collections means polygons registered later form new groups on the next
        // call.
        uniquePositions.clear();
        sharedBoundsSet.clear();
        polygonsByBounds.clear();
    }

    // Records this polygon under the given bounds, reusing an already registered array with equal values.
    public final void registerSharedBounds(float[] boundingBox) {
        // Set before any lookup, so every call marks the polygon grouped, matching or not.
        grouped = true;
        if (sharedBoundsSet.size() != 0) {
            Iterator<float[]> iterator = sharedBoundsSet.iterator();

            while (iterator.hasNext()) {
                float[] existingBounds = iterator.next();

                // Exact comparison of all four values; on the first match this polygon joins the
                // list stored under the existing array.
                if(existingBounds[0] == boundingBox[0] && existingBounds[1]==boundingBox[1] && existingBounds[2]==boundingBox[2] && existingBounds[3]==boundingBox[3]) {
                    ArrayList<DecorationPolygon> list = polygonsByBounds.get(existingBounds);
                    if (list == null) list = new ArrayList<>();
                    list.add(this);
                    polygonsByBounds.put(existingBounds, list);

                    return;
                }
            }

            // No match: this array becomes a new key.
            sharedBoundsSet.add(boundingBox);

            ArrayList<DecorationPolygon> list = polygonsByBounds.get(boundingBox);
            if (list == null) list = new ArrayList<>();
            list.add(this);
            polygonsByBounds.put(boundingBox, list);
        } else {
            // With nothing registered yet this does the same as the no-match path.
            sharedBoundsSet.add(boundingBox);

            ArrayList<DecorationPolygon> list = polygonsByBounds.get(boundingBox);
            if (list == null) list = new ArrayList<>();
            list.add(this);
            polygonsByBounds.put(boundingBox, list);
        }
    }

    /**
     * Packs each vertex as five floats: x, y, packed RGBA colour, u, v; the UV scrolling in paint
     * and updateFromParentEmpty relies on u and v sitting at offsets 3 and 4. Every vertex gets
     * entityMapInfo.color.
     */
    public final void buildFacesUniformColor(EntityMapInfo entityMapInfo) {
        for (int faceIndex = 0; faceIndex < entityMapInfo.vertices.length; faceIndex++) {
            int polygonVertexCount = entityMapInfo.vertices[faceIndex].length;
            float[] vertexData = new float[polygonVertexCount * 5];

            int dataIndex = 0;
            for (int v = 0; v < polygonVertexCount; v++) {
                float[] vertex = entityMapInfo.vertices[faceIndex][v];
                vertexData[dataIndex++] = vertex[0];
                vertexData[dataIndex++] = vertex[1];

                float[] tintColor = entityMapInfo.color;
                vertexData[dataIndex++] = Color.toFloatBits(tintColor[0], tintColor[1], tintColor[2], tintColor[3]);

                float[] uv = entityMapInfo.uvs[faceIndex][v];
                vertexData[dataIndex++] = uv[0];
                vertexData[dataIndex++] = uv[1];
            }

            faces[faceIndex] = new PolygonFace(vertexData, toShortArray(entityMapInfo.triangles[faceIndex]), entityMapInfo.images[faceIndex]);
        }
    }

    /**
     * Same five-float layout, with one colour per face taken from faceColors at the face index.
     */
    public final void buildFacesColorsG(EntityMapInfo entityMapInfo) {
        for (int faceIndex = 0; faceIndex < entityMapInfo.vertices.length; faceIndex++) {
            int polygonVertexCount = entityMapInfo.vertices[faceIndex].length;

            float[] vertexData = new float[polygonVertexCount * 5];

            if (entityMapInfo.faceColors != null) {
                int dataIndex = 0;
                for (int v = 0; v < polygonVertexCount; v++) {
                    float[] vertex = entityMapInfo.vertices[faceIndex][v];
                    vertexData[dataIndex++] = vertex[0];
                    vertexData[dataIndex++] = vertex[1];

                    float color[] = entityMapInfo.faceColors[faceIndex];
                    vertexData[dataIndex++] = Color.toFloatBits(color[0], color[1], color[2], color[3]);

                    float[] uv = entityMapInfo.uvs[faceIndex][v];
                    vertexData[dataIndex++] = uv[0];
                    vertexData[dataIndex++] = uv[1];

                }
            }

            faces[faceIndex] = new PolygonFace(vertexData, toShortArray(entityMapInfo.triangles[faceIndex]), entityMapInfo.images[faceIndex]);
        }
    }

    /**
     * Same five-float layout, with a colour per vertex taken from vertexColors at the face and
     * vertex index.
     */
    public final void buildFacesColorsH(EntityMapInfo entityMapInfo) {
        for (int i = 0; i < entityMapInfo.vertices.length; i++) {
            int vertexCount = entityMapInfo.vertices[i].length;
            float[] vertexData = new float[vertexCount * 5];

            if (entityMapInfo.vertexColors != null) {
                int dataIndex = 0;
                for (int v = 0; v < vertexCount; v++) {
                    float[] vertex = entityMapInfo.vertices[i][v];
                    vertexData[dataIndex++] = vertex[0];
                    vertexData[dataIndex++] = vertex[1];

                    float[] color = entityMapInfo.vertexColors[i][v];
                    vertexData[dataIndex++] = Color.toFloatBits(color[0], color[1], color[2], color[3]);

                    float[] uv = entityMapInfo.uvs[i][v];
                    vertexData[dataIndex++] = uv[0];
                    vertexData[dataIndex++] = uv[1];
                }
            }

            faces[i] = new PolygonFace(vertexData, toShortArray(entityMapInfo.triangles[i]), entityMapInfo.images[i]);
        }
    }

    /**
     * Hiding only stops drawing; paint still advances UV scrolling before it checks visible.
     */
    public void setVisible(boolean value) {
        visible = value;
    }

    /**
     * Widens the world box so culling still finds the polygon after its parallax shift. The
     * multiplier is |z| / (1000 - |z|), e.g. 1 at z = 500 and about 0.25 at z = 200. The
     * half-extent term uses a fixed multiple of the design width and screen height, and the sign
     * of parallaxFactor decides whether the local bound is added or taken away; with a factor of 0
     * only the half-extent term remains.
     */
    public void adjustBoundsForParallax(EntityMapInfo entityMapInfo) {
        float inflateX = GameManager.designWidth * 2.8875f / 2;
        float inflateY = GameManager.screenHeight * 2.8875f / 2;

        float parallaxFactorInverse = Math.abs(entityMapInfo.position[2]) / (1000f - Math.abs(entityMapInfo.position[2]));

        if (!horizontallyLocked) {
            left -= (inflateX - bounds[0] * Math.signum(parallaxFactor)) * parallaxFactorInverse;
            right += (inflateX + bounds[2] * Math.signum(parallaxFactor)) * parallaxFactorInverse;
        }

        if (!verticallyLocked) {
            top -= (inflateY - bounds[1] * Math.signum(parallaxFactor)) * parallaxFactorInverse;
            bottom += (inflateY + bounds[3] * Math.signum(parallaxFactor)) * parallaxFactorInverse;
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag is cleared again after super returns, so a later call works normally.
        if (deallocating) return;
        deallocating = true;

        // After this, methods that read faces or bounds must not run.
        faces = null;
        bounds = null;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // GUI polygons are tested against the screen, with the box moved by the camera offset.
        if (isGUIEntity) {
            return left - PolygonMap.cameraOffset.x < GameManager.designWidth
                    && right - PolygonMap.cameraOffset.x > 0
                    && top - PolygonMap.cameraOffset.y < GameManager.screenHeight
                    && bottom - PolygonMap.cameraOffset.y > 0;
        }

        // This rect takes the camera centre instead of the rect's centre and tests the local
        // bounds at the shifted position, not the widened box; any other rect goes to
        // shouldUpdateObject.
        if (rect.id == 1001) {

            // Camera 200 right of position with factor 0.5 gives dx = 100.
            float dx = (CameraController.getCenterX() - position.x)
                    * (horizontallyLocked ? 0 : parallaxFactor);
            float dy = (CameraController.getCenterY() - position.y)
                    * (verticallyLocked ? 0 : parallaxFactor);

            float objLeft = position.x + dx + bounds[0];
            float objRight = position.x + dx + bounds[2];
            float objTop = position.y + dy + bounds[1];
            float objBottom = position.y + dy + bounds[3];

            return objLeft < rect.right
                    && objRight > rect.left
                    && objTop < rect.bottom
                    && objBottom > rect.top;
        }

        return shouldUpdateObject(rect);
    }

    @Override
    public void animationEvent(int animID, float frameTime, String eventName) {

    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true; the name is registered with the map only when it ends up
        // true.
        if (keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"))) {
            PolygonMap.getInstance().registerEntityName(this);
        }
    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch spriteBatch, Point point) {
        // Shifts the current box like shouldUpdateObject, using the update rect's centre, and
        // draws each edge in its own colour only when Debug.drawCollisions is set.
        float horizontalDelta = PolygonMap.updateRect.getCenterX() - position.x;
        float verticalDelta = PolygonMap.updateRect.getCenterY() - position.y;

        float offsetX = horizontalDelta * (horizontallyLocked ? 0 : parallaxFactor);
        float offsetY = verticalDelta * (verticallyLocked ? 0 : parallaxFactor);

        if (Debug.drawCollisions) {
            Bitmap.drawLine(spriteBatch, left + offsetX - point.x, top + offsetY - point.y, left + offsetX - point.x, bottom + offsetY - point.y, 3, 255, 255, 0, 255);

            Bitmap.drawLine(spriteBatch, right + offsetX - point.x, top + offsetY - point.y, right + offsetX - point.x, bottom + offsetY - point.y, 3, 255, 150, 0, 255);

            Bitmap.drawLine(spriteBatch, right + offsetX - point.x, top + offsetY - point.y, left + offsetX - point.x, top + offsetY - point.y, 3, 64, 224, 208, 255);

            Bitmap.drawLine(spriteBatch, right + offsetX - point.x, bottom + offsetY - point.y, left + offsetX - point.x, bottom + offsetY - point.y, 3, 0, 0, 255, 255);
        }
    }

    @Override
    public float getBottomWithParallax() {
        // Each of the four edge getters shifts one edge by the same parallax offset as
        // drawBoundsWithParallax.
        float verticalDelta = PolygonMap.updateRect.getCenterY() - position.y;
        float offsetY = verticalDelta * (verticallyLocked ? 0 : parallaxFactor);
        return bottom + offsetY;
    }

    @Override
    public PolygonFace[] getFaces() {
        return faces;
    }

    @Override
    public float getLeftWithParallax() {
        float horizontalDelta = PolygonMap.updateRect.getCenterX() - position.x;
        float offsetX = horizontalDelta * (horizontallyLocked ? 0 : parallaxFactor);
        return left + offsetX;
    }

    @Override
    public float getRightWithParallax() {
        float horizontalDelta = PolygonMap.updateRect.getCenterX() - position.x;
        float offsetX = horizontalDelta * (horizontallyLocked ? 0 : parallaxFactor);
        return right + offsetX;
    }

    @Override
    public float getTopWithParallax() {
        float verticalDelta = PolygonMap.updateRect.getCenterY() - position.y;
        float offsetY = verticalDelta * (verticallyLocked ? 0 : parallaxFactor);
        return top + offsetY;
    }

    @Override
    public void onCinematicEvent(String eventName, String[] parameters, Cinematic cinematic) {
        // Reads parameters[1], so the event needs at least two parameters; any value other than
        // "true" hides the polygon.
        if (eventName.equalsIgnoreCase("visible")){
            visible = parameters[1].equalsIgnoreCase("true");
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObj, String eventType, String action) {
        // "visible" matches case-insensitively; "startScrolling" matches case-sensitively and goes
        // through parseBoolean.
        if (eventType.equalsIgnoreCase("visible")) {
            visible = action.equalsIgnoreCase("true");
        }

        if (eventType.equals("startScrolling"))
            scrolling = Boolean.parseBoolean(action);
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObj, String eventType, float action) {
        // Recomputes the scroll steps the same way as the constructor, parsing "originalBounds"
        // again on each event; it does not register the polygon for grouping.
        super.onSwitchEvent(switchObj, eventType, action);
        if (eventType.equals("uvScrollSpeedX")) {
            float[] originBounds = bounds;

            if (entityMapInfo.attributes.get("originalBounds") != null) {
                originBounds = Utility.parseFloatList((String) entityMapInfo.attributes.get("originalBounds"));
            }

            scrollStepX = -action / Math.abs(originBounds[2] - originBounds[0]);
        }

        if (eventType.equals("uvScrollSpeedY")) {
            float[] originBounds = bounds;

            if (entityMapInfo.attributes.get("originalBounds") != null) {
                originBounds = Utility.parseFloatList((String) entityMapInfo.attributes.get("originalBounds"));
            }

            scrollStepY = -action / Math.abs(originBounds[3] - originBounds[1]);
        }
    }

    @Override
    public void update() {

    }


    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        // When decoPolygonStopped is set, neither scrolling nor drawing happens.
        if (!ViewOptimization.decoPolygonStopped) {
            // Ungrouped polygons scroll here once per paint call, and scrolling pauses while
            // Game.isPaused is set.
            if (!grouped && !Game.isPaused && scrolling) {
                if (scrollStepX != 0) {
                    // When the offset passes 1, every u is shifted back by 1 in the same pass;
                    // with step 0.3 the offsets run 0.3, 0.6, 0.9, 1.2, on the fourth call each u
                    // changes by -0.7 and the offset drops to 0.2.
                    scrollOffsetX = scrollOffsetX + scrollStepX;
                    for (PolygonFace face : faces) {
                        for (int i = 0; i<face.vertexData.length; i+=5) {
                            if (scrollOffsetX > 1) {
                                face.vertexData[i + 3] = (face.vertexData[i + 3] - 1) + scrollStepX;
                            } else
                                face.vertexData[i + 3] += scrollStepX;
                        }
                    }
                    if (scrollOffsetX > 1) {
                        scrollOffsetX -= 1;
                    }
                }

                if (scrollStepY != 0) {
                    // On y the wrap works in both directions, at +1 and at -1.
                    scrollOffsetY = scrollOffsetY + scrollStepY;
                    for (PolygonFace face : faces) {
                        for (int i = 0; i<face.vertexData.length; i+=5) {
                            if (scrollOffsetY > 1) {
                                face.vertexData[i + 4] = (face.vertexData[i + 4] - 1) + scrollStepY;
                            } else if (scrollOffsetY < -1) {
                                face.vertexData[i + 4] = (face.vertexData[i + 4] + 1) + scrollStepY;
                            } else
                                face.vertexData[i + 4] += scrollStepY;
                        }
                    }
                    if (scrollOffsetY > 1) {
                        scrollOffsetY -= 1;
                    } else if (scrollOffsetY < -1)
                        scrollOffsetY += 1;
                }
            }

            if (!visible) return;

            // The draw offset is based on the camera centre, unlike the edge getters, which use
            // the update rect.
            float horizontalDelta = CameraController.getCenterX() - position.x;
            float verticalDelta = CameraController.getCenterY() - position.y;

            float offsetX = horizontalDelta * (horizontallyLocked ? 0 : parallaxFactor);
            float offsetY = verticalDelta * (verticallyLocked ? 0 : parallaxFactor);

            // The alpha is 100 in translucent debug mode, else the tint's alpha scaled to 0-255.
            if (Debug.translucentImages) {
                tintAlpha = 100;
            } else
                tintAlpha = (int) (tintColor.a * 0xFF);

            // A player whose screen position lies inside the polygon outline at its drawn offset
            // lowers the alpha to 100.
            if (polygonPoints != null) {
                for (int i = 0; i < polygonPoints.length; i++) {
                    Iterator iterator = ViewGameplay.playerManager.getPlayers().iterator();
                    while (iterator.hasNext()) {
                        Player player = (Player) iterator.next();
                        if (Utility.pointInPolygon(player.position.x - point.x, player.position.y - point.y, polygonPoints, position.x - point.x + offsetX, position.y - point.y + offsetY)) {
                            tintAlpha = (int) ((100));
                            break;
                        }
                    }
                }
            }

            for (PolygonFace face : faces) {
                // Each face is drawn at position minus the camera point plus the parallax offset,
                // with the entity's rotation, scale and origin.
                Bitmap.drawMeshOffset(spriteBatch, face.vertexData, position.x - point.x + offsetX, position.y - point.y + offsetY, position.z, rotation, getScaleX(), getScaleY(), face.indices, face.bitmap, (int) (tintColor.a * 0xFF), (int) (tintColor.b * 0xFF), (int) (tintColor.b * 0xFF), tintAlpha, originX, originY);
            }
        }
    }

    @Override
    public void animationStateComplete(int animID) {
    }

    @Override
    public void updateFromParent(float updatePosX, float updatePosY, float updateRotation, float isDead, float health) {
        super.updateFromParent(updatePosX, updatePosY, updateRotation, isDead, health);

        left += updatePosX;
        right += updatePosX;

        top += updatePosY;
        bottom += updatePosY;

        originalLeft += updatePosX;
        originalRight += updatePosX;

        originalTop += updatePosY;
        originalBottom += updatePosY;
    }

    @Override
    public void updateFromParentEmpty() {
        super.updateFromParentEmpty();
        if (grouped && scrolling) {
            if (scrollStepX != 0 && !Game.isPaused) {
                scrollOffsetX = scrollOffsetX + scrollStepX;
                for (PolygonFace face : faces) {
                    for (int i = 0; i<face.vertexData.length; i+=5) {
                        if (scrollOffsetX > 1) {
                            face.vertexData[i + 3] = (face.vertexData[i + 3] - 1) + scrollStepX;
                        } else
                            face.vertexData[i + 3] += scrollStepX;
                    }
                }
                if (scrollOffsetX > 1) {
                    scrollOffsetX -= 1;
                }
            }

            if (scrollStepY != 0 && !Game.isPaused) {
                scrollOffsetY = scrollOffsetY + scrollStepY;
                for (PolygonFace face : faces) {
                    for (int i = 0; i<face.vertexData.length; i+=5) {
                        if (scrollOffsetY > 1) {
                            face.vertexData[i + 4] = (face.vertexData[i + 4] - 1) + scrollStepY;
                        } else if (scrollOffsetY < -1) {
                            face.vertexData[i + 4] = (face.vertexData[i + 4] + 1) + scrollStepY;
                        } else
                            face.vertexData[i + 4] += scrollStepY;
                    }
                }
                if (scrollOffsetY > 1) {
                    scrollOffsetY -= 1;
                } else if (scrollOffsetY < -1)
                    scrollOffsetY += 1;

            }
        }
    }

    @Override
    public void onExternalEvent(int eventID, Entity sender) {
    }

    /** The map's colours are in the vertices already; the tint stays white. */
    @Override
    public void setTintFromMapInfo(EntityMapInfo entityMapInfo) {
        tintColor = new Color(Color.WHITE);
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.direction != 0) {
            updateObjectBounds();

            if (moveWithPlayer && currentEntityTimeLineManager != null && currentEntityTimeLineManager.active && currentEntityTimeLineManager.timelineSpeed != 0) {
                PolygonMap map = PolygonMap.getInstance();

                float playerCurrentCameraOffset = map.cameraPosition.x - map.cameraTarget.x;
                float error = (bounds[2] - bounds[0]) * currentEntityTimeLineManager.frame / currentEntityTimeLineManager.length;


                float prog = (error - playerCurrentCameraOffset) / error;

                if (Math.abs(playerCurrentCameraOffset) > 0 && error != 0) {
                    if (prog < 0) {
                        currentEntityTimeLineManager.direction = -1;

                        currentEntityTimeLineManager.playbackRate = Math.abs(prog);
                    } else {
                        currentEntityTimeLineManager.direction = 1;

                        currentEntityTimeLineManager.playbackRate = Math.abs(prog);
                    }
                } else {
                    currentEntityTimeLineManager.playbackRate = 1;
                    currentEntityTimeLineManager.direction = 1;
                }
            }
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds() {
        left = position.x + bounds[0];
        right = position.x + bounds[2];
        top = position.y + bounds[1];
        bottom = position.y + bounds[3];
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        if (isGUIEntity && PolygonMap.cameraOffset != null) {
            return left - PolygonMap.cameraOffset.x < GameManager.designWidth
                    && right - PolygonMap.cameraOffset.x > 0
                    && top - PolygonMap.cameraOffset.y < GameManager.screenHeight
                    && bottom - PolygonMap.cameraOffset.y > 0;
        }

        // The widened box is shifted by (rect centre - position) times the factor and tested for
        // strict overlap; a rect centre 100 left of position with factor 0.5 moves the box 50
        // left.
        float currentPositionX = rect.getCenterX() - position.x;
        float currentPositionY = rect.getCenterY() - position.y;

        currentPositionX = currentPositionX * (horizontallyLocked ? 0 : parallaxFactor);
        currentPositionY = currentPositionY * (verticallyLocked ? 0 : parallaxFactor);

        return left + currentPositionX < rect.right
                && right + currentPositionX > rect.left
                && top + currentPositionY < rect.bottom
                && bottom + currentPositionY > rect.top;
    }
}
