/*
 * Keeps its visibility in step with the ad cache, checking it once at creation and again on every
 * update.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.riextensions.admanager.AdManager;

/**
 * A map image (data "adDownload") that is shown only while a rewarded video is downloaded and
 * ready to play, e.g. a "watch a video" badge. The ad spots it watches come from its "adSpots"
 * attribute (comma separated), by default the two video spots.
 */
public class DecorationImageADDOWNLOAD extends DecorationImage {
    public String[] adSpots;

    public DecorationImageADDOWNLOAD(EntityMapInfo info) {
        super(info);
        // Spots are split on commas and trimmed when they are checked, so "video1, video2" also
        // works.
        adSpots = Utility.splitByDelimiter((String) info.attributes.getOrDefault("adSpots", "video1,video2"), ",");
        visible = isAdReady();
    }

    /**
     * Returns true at the first cached spot. An empty spot list gives false, which keeps the image
     * hidden.
     */
    public final boolean isAdReady() {
        for (int i = 0; i < adSpots.length; i++) {
            if (AdManager.isAdCached(adSpots[i].trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void update() {
        super.update();
        // Re-checked after super.update, so the image appears once a download finishes.
        visible = isAdReady();
    }
}
