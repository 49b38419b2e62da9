package com.taltavik.riextensions.admanager;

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
    public void deallocate() {

    }
}
