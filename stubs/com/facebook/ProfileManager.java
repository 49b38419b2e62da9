// Stand-in for the Facebook SDK's ProfileManager: holds the current profile and tells the started
// ProfileTrackers when it changes.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();
    private final List<ProfileTracker> trackers = new ArrayList<>();
    private Profile currentProfile;

    private ProfileManager() {
    }

    public static ProfileManager getInstance() {
        return instance;
    }

    /** Loads the cached profile: true if there is one. */
    public synchronized boolean loadCurrentProfile() {
        return currentProfile != null;
    }

    public synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public void setCurrentProfile(Profile profile) {
        Profile old;
        List<ProfileTracker> toTell;
        synchronized (this) {
            old = currentProfile;
            currentProfile = profile;
            toTell = new ArrayList<>(trackers);
        }
        // Tells trackers even when the profile is unchanged; the real manager skips equal
        // profiles.
        for (ProfileTracker t : toTell) t.onCurrentProfileChanged(old, profile);
    }

    synchronized void addTracker(ProfileTracker tracker) {
        if (!trackers.contains(tracker)) trackers.add(tracker);
    }
}
