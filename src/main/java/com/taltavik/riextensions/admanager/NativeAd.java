package com.taltavik.riextensions.admanager;

import org.json.JSONException;

/**
 * Base for native ads; show and hide keep AdManager's global ad state in step with the placed
 * view.
 */
public abstract class NativeAd extends Ad {

    public String spotName;

    public NativeAd() {
    }

    @Override
    public boolean isBannerAd() {
        return false;
    }

    /**
     * Marks no ad showing before the view is detached.
     */
    public void hide() {
        AdManager.setAdState(AdManager.AdStates.notshowing);
        detachView();
    }
    public abstract void setPosition(float x, float y);

    /**
     * Marks an ad as showing before subclasses place the view.
     */
    public void show(float x, float y, float width, float height) {
        AdManager.setAdState(AdManager.AdStates.showing);
        placeAd(x, y, width, height);
    }

    public abstract void placeAd(float x, float y, float width, float height);

    public abstract void detachView();
    /** Loads the native ad for the spot with the network's placement id; true once loaded. */
    public abstract boolean loadAd(String spotName, String placementId) throws JSONException;

    public abstract void cancelLoad();

    public abstract boolean isShown();

    public abstract void markShown(String spotName);

    @Override
    public boolean cache(String spotName, String placementId) {
        onCacheStarted();
        try {
            boolean loaded = loadAd(spotName, placementId);
            if (loaded) onCacheSucceeded();
            return loaded;
        } catch (JSONException e) {
            setFailureReason("json:" + e.getMessage());
            return false;
        }
    }

    /** A native ad is placed by the game (show(x, y, width, height)); here it is only marked shown. */
    @Override
    public void show(String spotName) {
        markShown(spotName);
    }

    @Override
    public void cancel() {
        cancelLoad();
    }

    @Override
    public boolean isReady() {
        return isShown();
    }

    public void deallocate() {

    }
}
