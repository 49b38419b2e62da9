/*
 * Declares the two callbacks of a promo ad display: the URL of a loaded page, and a web-view
 * action with its parameters.
 */
package com.taltavik.gamemanager;

import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;

/**
 * Told when a promo ad page has loaded and when the player acts on the promo web view.
 */
public interface PromoAdEventListener {
    void onPromoLoaded(String url);

    void onWebViewAction(PromoAnimationManager.PromoWebViewAction action, Object params);
}
