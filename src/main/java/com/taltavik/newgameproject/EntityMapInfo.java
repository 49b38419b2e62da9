/*
 * Holds one map entity's parsed description and fills it in two ways. init() and its overload
 * build defaults or take given arrays. load() and its many aliases parse a row on top of init()'s
 * defaults. load also updates the static currentMapPath whenever a row names its map, and it loads
 * images through the map passed in. The resulting paths and images therefore depend on that map
 * and on the rows read before.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * One entity of a map file, parsed from its row. A row is a dictionary of "key:value" lines:
 * <pre>
 * name:Coin.004
 * type:gameObject
 * position:(x, y, z)          z is the draw depth
 * rotation:(x, y, z)          degrees
 * scale:(x, y, z)             a negative x or y faces the entity the other way
 * color:(r, g, b, a)          0..1, white when missing
 * bounds:(left, top, right, bottom)   relative to position
 * attributes:key=value;key=value
 * images:(name, name)         image names, looked up beside the map file
 * resourcePath:path           skeleton or other resource of the entity
 * </pre>
 * Polygon decorations add their faces, one entry per face separated by "|":
 * vertices "(x,y),(x,y),..", uvs "(u,v),(u,v),..", triangles "i,j,k,..", and optionally
 * faceColors "(r,g,b,a)" or vertexColors "(r,g,b,a),(r,g,b,a),..".
 */
public class EntityMapInfo {
    /**
     * Map path given to entities that the game creates at run time rather than reads from a map.
     */
    public static final String DEFAULT_MAP_PATH = "Maps/GameObjects/gameObjects.map";
    /**
     * Path of the map that was read last; run-time entities of that level resolve their assets
     * beside it.
     */
    public static String currentMapPath = DEFAULT_MAP_PATH;

    public String name;
    public String type;
    public String mapPath;
    public String resourcePath;
    public float[] position;
    public float[] rotation;
    public float[] scale;
    public float[] color;
    public float[] bounds;
    /**
     * False unless the row's forceVisible text is "true" in any case, as Boolean.parseBoolean
     * reads it.
     */
    public boolean forceVisible;

    /**
     * The row's "attributes". properties holds the same dictionary after loading.
     */
    public DictionaryKeyValue attributes;
    public DictionaryKeyValue properties;
    /**
     * The whole row as it was read, including keys that have no field here (e.g. isGUIEntity).
     */
    public DictionaryKeyValue extra;

    /**
     * Stays null unless load() sees an images key and is given a non-null map.
     */
    public Bitmap[] images;

    // Polygon faces.
    public float[][][] vertices;
    public float[][][] uvs;
    public int[][] triangles;
    public float[][] faceColors;
    public float[][][] vertexColors;

    /**
     * An entity at the origin, facing right, white, with no attributes.
     */
    public void init() {
        name = "";
        type = "";
        // Reads the static path at call time, so an entity made after a map load picks up that
        // map's path.
        mapPath = currentMapPath;
        // Fresh arrays are made on every call, so one entity's defaults are never shared with
        // another's.
        position = new float[3];
        rotation = new float[3];
        scale = new float[]{1, 1, 1};
        color = new float[]{1, 1, 1, 1};
        bounds = new float[4];
        // attributes and properties are one object, so a change made through either name shows in
        // both.
        attributes = properties = new DictionaryKeyValue();
        extra = new DictionaryKeyValue();
    }

    public void initialize() { init(); }

    /**
     * The given arrays and dictionary are stored by reference, not copied. Everything else, such
     * as type and mapPath, comes from init().
     */
    public void init(String name, float[] position, float[] rotation, float[] scale, float[] color, DictionaryKeyValue attributes) {
        init();
        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.color = color;
        this.attributes = this.properties = attributes;
    }

    /**
     * Reads a map row. Missing transform keys keep the defaults of init(); images are looked up
     * through the map's bitmap cache, next to the row's map file.
     */
    public void load(PolygonMap map, DictionaryKeyValue row) {
        // Starting from init() means keys the row lacks keep their defaults; a row with no scale
        // key leaves (1, 1, 1).
        init();
        // The row itself is kept, not copied, so later changes to that dictionary show in extra.
        extra = row;
        name = (String) row.get("name");
        // A missing type becomes an empty string and a present one is trimmed, so callers can
        // compare it without a null check.
        type = row.get("type") != null ? ((String) row.get("type")).trim() : "";
        if (row.get("mapPath") != null) {
            mapPath = (String) row.get("mapPath");
            // Updating the static path makes every later row without mapPath, and every run-time
            // entity, resolve beside this map.
            currentMapPath = mapPath;
        }
        resourcePath = (String) row.get("resourcePath");

        position = readFloats(row, "position", position);
        rotation = readFloats(row, "rotation", rotation);
        scale = readFloats(row, "scale", scale);
        color = readFloats(row, "color", color);
        bounds = readFloats(row, "bounds", bounds);
        // Any text other than "true" in any case gives false, and so does a missing key.
        forceVisible = Boolean.parseBoolean((String) row.getOrDefault("forceVisible", "false"));

        String attributeText = (String) row.get("attributes");
        if (attributeText != null && !attributeText.trim().equals("")) {
            // Text like "hp=5;speed=2" is split at ';' into pairs, and each pair at '=', giving
            // the keys hp and speed.
            attributes = Utility.parseKeyValuePairs(Utility.splitByDelimiter(attributeText, ";"), "=");
        } else {
            // Blank or missing text gives a new empty dictionary, so attributes is never null
            // after load.
            attributes = new DictionaryKeyValue();
        }
        properties = attributes;

        String imageText = (String) row.get("images");
        if (imageText != null && map != null) {
            // Brackets are removed and names trimmed, so "(sky, hill)" loads "sky" and "hill"
            // through map.loadBitmap with this row's mapPath.
            String[] names = Utility.splitByDelimiter(imageText.replace("(", "").replace(")", ""), ",");
            images = new Bitmap[names.length];
            for (int i = 0; i < names.length; i++) {
                images[i] = map.loadBitmap(names[i].trim(), mapPath);
            }
        }

        // A missing key makes readFaces return null, so a row without faces leaves these three
        // fields null.
        vertices = readFaces(row, "vertices");
        uvs = readFaces(row, "uvs");
        vertexColors = readFaces(row, "vertexColors");
        String triangleText = (String) row.get("triangles");
        if (triangleText != null) {
            String[] faces = Utility.splitByDelimiter(triangleText, "|");
            triangles = new int[faces.length][];
            for (int i = 0; i < faces.length; i++) {
                float[] indices = Utility.parseFloatList(faces[i]);
                triangles[i] = new int[indices.length];
                for (int j = 0; j < indices.length; j++) {
                    // Indices are parsed as floats and then cast, so a value of 2.0 becomes 2 and
                    // 2.7 becomes 2.
                    triangles[i][j] = (int) indices[j];
                }
            }
        }
        String faceColorText = (String) row.get("faceColors");
        if (faceColorText != null) {
            String[] faces = Utility.splitByDelimiter(faceColorText, "|");
            faceColors = new float[faces.length][];
            for (int i = 0; i < faces.length; i++) {
                faceColors[i] = Utility.parseFloatList(faces[i]);
            }
        }
    }

    /**
     * This alias and the five below only forward to load(), so all six behave the same.
     */
    public void loadFromMap(PolygonMap map, DictionaryKeyValue row) { load(map, row); }

    public void loadWithFallback(PolygonMap map, DictionaryKeyValue row) { load(map, row); }

    public void loadFromDictionary(PolygonMap map, DictionaryKeyValue row) { load(map, row); }

    public void initialize(PolygonMap map, DictionaryKeyValue row) { load(map, row); }

    public void initFromMapRow(PolygonMap map, DictionaryKeyValue row) { load(map, row); }

    public void readMapRow(PolygonMap map, DictionaryKeyValue row) { load(map, row); }

    private static float[] readFloats(DictionaryKeyValue row, String key, float[] defaultValue) {
        String text = (String) row.get(key);
        // Blank or missing text returns the default array itself, not a copy, which here is the
        // one init() just made.
        if (text == null || text.trim().equals("")) {
            return defaultValue;
        }
        return Utility.parseFloatList(text);
    }

    /**
     * "(a,b),(c,d)|(e,f),(g,h)" gives {{{a,b},{c,d}},{{e,f},{g,h}}}.
     */
    private static float[][][] readFaces(DictionaryKeyValue row, String key) {
        String text = (String) row.get(key);
        if (text == null) {
            return null;
        }
        String[] faces = Utility.splitByDelimiter(text, "|");
        float[][][] result = new float[faces.length][][];
        for (int i = 0; i < faces.length; i++) {
            // Spaces are removed and the outer brackets stripped so each face splits cleanly at
            // "),(". "(1, 2),(3, 4)" becomes "1,2),(3,4", which splits into "1,2" and "3,4".
            String face = faces[i].replace(" ", "");
            if (face.startsWith("(")) face = face.substring(1);
            if (face.endsWith(")")) face = face.substring(0, face.length() - 1);
            result[i] = Utility.parseFloatMatrix(Utility.splitByDelimiter(face, "),("));
        }
        return result;
    }
}
