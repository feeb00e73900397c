// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): keeps the signed-in sessions (in memory) and which one is active.
package com.twitter.sdk.android.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SessionManager<T extends TwitterSession> {
    private final Map<Long, T> sessions = new LinkedHashMap<>();
    private T active;

    public synchronized T getActiveSession() {
        return active;
    }

    public synchronized void setActiveSession(T session) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null!");
        }
        sessions.put(session.getId(), session);
        active = session;
    }

    public synchronized void clearActiveSession() {
        if (active != null) {
            sessions.remove(active.getId());
            active = null;
        }
    }

    public synchronized T getSession(long id) {
        return sessions.get(id);
    }

    public synchronized void clearSession(long id) {
        sessions.remove(id);
        if (active != null && active.getId() == id) {
            active = null;
        }
    }

    public synchronized Map<Long, T> getSessionMap() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(sessions));
    }

    synchronized void clearAll() {
        sessions.clear();
        active = null;
    }
}
