/*
 * Loads a Spine atlas and skeleton data from a folder, by file convention, at a fixed scale. The
 * short constructors pick binary or JSON data and default to a multi-texture atlas. initialize
 * gives the resources their map name, and dispose releases the atlas.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The atlas and skeleton data of one Spine skeleton folder ("skeleton.atlas" with
 * "skeleton.skel" or "skeleton.json"), loaded once and shared by every SpineSkeleton made from
 * it. eventData and soundIdTable carry the skeleton's sound events when they are registered.
 */
public class SkeletonResources {
    public String path;
    public String name;
    public float scale = 1f;
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    /** The same skeleton data under the name other callers read it by. */
    public SkeletonData data;
    public DictionaryKeyValue eventData;
    public DictionaryKeyValue soundIdTable;

    public SkeletonResources() {
    }

    public SkeletonResources(TextureAtlas atlas, SkeletonData skeletonData) {
        this.atlas = atlas;
        this.skeletonData = this.data = skeletonData;
        this.name = skeletonData.getName();
    }

    /** Reads the .skel file when the folder has one, else the .json file. */
    public SkeletonResources(String path, float scale) {
        // jsonFile is true exactly when the folder has no skeleton.skel.
        this(path, scale, !AssetsBundleManager.resolveBundleFile(folder(path) + "skeleton.skel").exists(), true);
    }

    public SkeletonResources(String path, float scale, boolean jsonFile) {
        this(path, scale, jsonFile, true);
    }

    /**
     * A multi-texture atlas is loaded page by page as it is; a single-texture one goes through
     * Bitmap.loadTextureAtlas, which moves its regions onto a runtime-packed page when there is
     * one.
     */
    public SkeletonResources(String path, float scale, boolean jsonFile, boolean isMultiTextures) {
        this.path = path;
        this.scale = scale;
        String folder = folder(path);
        atlas = isMultiTextures ? Bitmap.loadAtlas(folder + "skeleton.atlas") : Bitmap.loadTextureAtlas(folder + "skeleton.atlas");
        // On a missing atlas, skeletonData, data and name stay null, so users must check before
        // building skeletons.
        if (atlas == null) {
            Debug.print("SkeletonResources: atlas not loaded for " + path);
            return;
        }
        if (jsonFile) {
            SkeletonJson json = new SkeletonJson(atlas);
            // The scale is baked in at load time; every skeleton made from this data shares it,
            // and a different scale needs another SkeletonResources.
            json.setScale(scale);
            skeletonData = json.readSkeletonData(AssetsBundleManager.resolveBundleFile(folder + "skeleton.json"));
        } else {
            SkeletonBinary binary = new SkeletonBinary(atlas);
            binary.setScale(scale);
            FileHandle file = AssetsBundleManager.resolveBundleFile(folder + "skeleton.skel");
            skeletonData = binary.readSkeletonData(file);
        }
        data = skeletonData;
        name = skeletonData.getName();
    }

    private static String folder(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    /** Names the resources as the map refers to them. */
    public void initialize(String name) {
        this.name = name;
        // An existing name in the skeleton data is kept; only an unnamed one takes the map name.
        if (skeletonData != null && skeletonData.getName() == null) {
            skeletonData.setName(name);
        }
    }

    public void dispose() {
        if (atlas != null) {
            // Disposing the atlas frees its textures for every skeleton still using this data.
            atlas.dispose();
            atlas = null;
        }
        skeletonData = data = null;
    }
}
