// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): keeps the active session (in memory).
package com.twitter.sdk.android.core;

public class SessionManager<T extends TwitterSession> {
    private T active;

    public synchronized T getActiveSession() {
        return active;
    }

    /**
     * null clears the session in this stub, while the kit's persisted session manager throws
     * IllegalArgumentException on a null session.
     */
    public synchronized void setActiveSession(T session) {
        active = session;
    }
}
