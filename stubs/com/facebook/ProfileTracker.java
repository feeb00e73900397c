// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): listener for changes of
// the current Profile. Told synchronously, on the thread that calls Profile.setCurrentProfile, while started.
package com.facebook;

public abstract class ProfileTracker {

    private volatile boolean tracking;

    /**
     * Does not start tracking, unlike the SDK, whose constructor calls startTracking.
     */
    public ProfileTracker() {
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (tracking) {
            return;
        }
        tracking = true;
        Profile.addTracker(this);
    }

    public void stopTracking() {
        if (!tracking) {
            return;
        }
        tracking = false;
        Profile.removeTracker(this);
    }

    public boolean isTracking() {
        return tracking;
    }
}
