/*
 * Turns effect names from configs and map data into cached descriptors and plays them through the
 * matching effect class. load trims the name and looks it up in a static map. On a miss, the
 * constructor works out the kind from the name's prefix, together with a path or a hashed id, and
 * loads sprite frames for sprite names. preload builds the pool of the kind ahead of time, and
 * playVFX switches on the kind to call the right factory. Nothing in this class removes entries
 * from the cache, so each name is parsed once.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Describes an effect by name, so configs and map attributes can name effects of any kind:
 * <ul>
 * <li>"timelineFX/folder/name": a particle effect (ParticleFX) from
 * Images/GameObjects/particleEffects/folder/name;</li>
 * <li>"sprite/folder/name": a sprite sheet (SpriteVFX) from Images/Sprites/folder/name;</li>
 * <li>"additive/name": an animation of the additive VFX skeleton (AdditiveVFX);</li>
 * <li>any other name: an animation of the VFX skeleton (VFX).</li>
 * </ul>
 * One instance is kept per name.
 */
public class VFXData {
    /**
     * The kind codes are private; kind only picks the branch in preload and playVFX.
     */
    private static final int SPINE = 0;
    private static final int PARTICLE = 1;
    private static final int SPRITE = 2;
    private static final int ADDITIVE = 3;

    private static DictionaryKeyValue<String, VFXData> loaded = new DictionaryKeyValue<>();

    public String name;
    private int kind;
    // Particle effect name, or the sprite path.
    private String path;
    // Animation id (VFX and AdditiveVFX) or sprite key (SpriteVFX).
    private int id;

    private VFXData(String name) {
        this.name = name;
        // Prefixes are tested in this order and are case sensitive. For example,
        // "timelineFX/smoke/puff" keeps the path "smoke/puff", and a name matching no prefix falls
        // through to the plain VFX skeleton.
        if (name.startsWith("timelineFX/")) {
            kind = PARTICLE;
            path = name.substring("timelineFX/".length());
        } else if (name.startsWith("sprite/")) {
            kind = SPRITE;
            // "sprite/fx/hit" gives the path "Images/Sprites/fx/hit", and the id is the hash of
            // that path after normalizePath.
            path = "Images/Sprites/" + name.substring("sprite/".length());
            id = PlatformService.hashStringKey(Utility.normalizePath(path));
            // The sprite frame loads on the first lookup of the name, not when the effect is first
            // played.
            SpriteVFX.loadSpriteFrame(path);
        } else if (name.startsWith("additive/")) {
            kind = ADDITIVE;
            // Only the part after the prefix is hashed, so "additive/glow" and a plain "glow" get
            // the same id but play on different skeletons.
            id = PlatformService.hashStringKey(name.substring("additive/".length()));
        } else {
            kind = SPINE;
            id = PlatformService.hashStringKey(name);
        }
    }

    /**
     * Null, empty and "---" (an unset map attribute) name no effect and give null.
     */
    public static VFXData load(String name) {
        // The checks use the trimmed name, so whitespace-only names and a padded "  ---  " are
        // also rejected.
        if (name == null || name.trim().equals("") || name.trim().equals("---")) {
            return null;
        }
        // The trimmed name is the cache key: " smallBlast" and "smallBlast" share one instance.
        name = name.trim();
        VFXData data = loaded.get(name);
        if (data == null) {
            data = new VFXData(name);
            loaded.put(name, data);
        }
        return data;
    }

    /**
     * These five aliases only call load, so they share its trimming, its null results and its
     * cache.
     */
    public static VFXData fromName(String name) { return load(name); }

    public static VFXData fromString(String name) { return load(name); }

    public static VFXData getByKey(String name) { return load(name); }

    public static VFXData getVFXData(String name) { return load(name); }

    public static VFXData createFromPath(String name) { return load(name); }

    /**
     * Loads what the effect needs before it is first played, so the first play does not stall.
     * The pools of the effect kind are made ready for at least count effects at once.
     */
    public static void preload(String name, int count) {
        VFXData data = load(name);
        if (data == null) {
            return;
        }
        // For sprites the frame is loaded again here, beyond what the constructor did; for the
        // other kinds only the pool is built.
        switch (data.kind) {
            case PARTICLE:
                ParticleFX.initVFXPool();
                break;
            case SPRITE:
                SpriteVFX.initVFXPool();
                SpriteVFX.loadSpriteFrame(data.path);
                break;
            case ADDITIVE:
                AdditiveVFX.initAdditiveVFXPool();
                break;
            default:
                VFX.initVFXPool();
                break;
        }
    }

    /**
     * Plays the effect at (x, y). With attachToBone and a bone, it starts at the bone and follows
     * it; rotation is in degrees. Returns the effect entity, or null when data is null or no
     * effect is free.
     */
    public static Entity playVFX(VFXData data, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX,
                                 Entity caller, boolean attachToBone, Bone bone) {
        if (data == null) {
            return null;
        }
        // Without attachToBone, any bone passed in is ignored and moveWithBone stays as the caller
        // gave it.
        if (!attachToBone) {
            bone = null;
        }
        // A bone overrides x and y and forces moveWithBone, so the effect starts on the bone and
        // keeps following it.
        if (bone != null) {
            x = bone.getWorldX();
            y = bone.getWorldY();
            moveWithBone = true;
        }
        switch (data.kind) {
            case PARTICLE:
                return ParticleFX.createVFX(data.path, x, y, moveWithBone, 0, rotation, scale, false, 1, 1, 1, 1, bone, caller, loopCount != -1, false, true);
            case SPRITE:
                return SpriteVFX.createVFX(data.id, x, y, moveWithBone, loopCount, rotation, scale, flipX, 1, 1, 1, 1, bone, caller, -1);
            case ADDITIVE:
                return AdditiveVFX.createAdditiveVFX(data.id, x, y, moveWithBone, loopCount, rotation, scale, flipX, 1, 1, 1, 1, 1, caller, bone != null, bone);
            default:
                // bone != null also turns on rotateWithBone here, so effects attached to a bone
                // turn with it.
                return VFX.createVFX(data.id, x, y, moveWithBone, loopCount, rotation, scale, flipX, 1, 1, 1, 1, bone, caller, bone != null, false);
        }
    }

    public static Entity createVFX(VFXData data, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX,
                                   Entity caller, boolean attachToBone, Bone bone) {
        // createVFX, spawn and create all delegate to playVFX and share its null and bone rules;
        // create only unpacks a Point.
        return playVFX(data, x, y, moveWithBone, loopCount, rotation, scale, flipX, caller, attachToBone, bone);
    }

    public static Entity spawn(VFXData data, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX,
                               Entity caller, boolean attachToBone, Bone bone) {
        return playVFX(data, x, y, moveWithBone, loopCount, rotation, scale, flipX, caller, attachToBone, bone);
    }

    public static Entity create(VFXData data, Point position, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX,
                                Entity caller, boolean attachToBone, Bone bone) {
        return playVFX(data, position.x, position.y, moveWithBone, loopCount, rotation, scale, flipX, caller, attachToBone, bone);
    }
}
