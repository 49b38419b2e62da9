/*
 * Filled by DynamicIAPManager.readSpine, which returns it only with an atlas; jsonFile, binaryFile
 * and productIds may be null.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

import java.io.File;

/**
 * A Spine skeleton the dynamic shop downloads (a screen background, the coin packs, the shop
 * pallete): its folder and files, its scale, and the product ids whose animations it has.
 */
public class BackgroundSpineAssets {
    public File dirFile;
    public File atlasFile;
    public File jsonFile;
    public File binaryFile;
    public float scale = 1;
    public String[] productIds;
}
