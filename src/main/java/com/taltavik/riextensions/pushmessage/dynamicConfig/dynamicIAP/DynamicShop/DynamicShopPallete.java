/*
 * Filled from an offer's "shopPallete" object by DynamicIAPManager.readProduct; normalAnim and
 * buyAnim keep these defaults when absent, while a missing ownedAnim stays null.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

/**
 * How a product shows as a pallete in the dynamic shop: the bone of the shop screen it is placed
 * at, the skeleton's scale and the animations for normal, buying and owned.
 */
public class DynamicShopPallete {
    public String boneName;
    public float scale = 1;
    public String normalAnim = "normal";
    public String buyAnim = "buy";
    public String ownedAnim;
}
