// Stand-in for the Facebook SDK's ProfileTracker: told by ProfileManager of profile changes once started.
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    /**
     * Real trackers start in their constructor.
     */
    public void startTracking() {
        ProfileManager.getInstance().addTracker(this);
    }
}
