// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): the signed-in user's
// public profile, kept in memory. Changes are told to started ProfileTrackers.
package com.facebook;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Profile {

    private static volatile Profile current;
    private static final List<ProfileTracker> trackers = new CopyOnWriteArrayList<>();
    /** Profiles a test made "known to the server", answered by fetchProfileForCurrentAccessToken. */
    private static final List<Profile> fetchable = new CopyOnWriteArrayList<>();

    private final String id;
    private final String name;

    /**
     * The SDK's constructor also takes first, middle and last names and a link URI.
     */
    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Sets the current profile; when it differs from the old one, each started tracker is told. */
    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = current;
            current = profile;
        }
        if (Objects.equals(old, profile)) {
            return;
        }
        // Trackers are called here synchronously on the caller's thread; the SDK caches the
        // profile and sends a local broadcast, which trackers receive later on the main thread.
        for (ProfileTracker tracker : new ArrayList<>(trackers)) {
            if (tracker.isTracking()) {
                tracker.onCurrentProfileChanged(old, profile);
            }
        }
    }

    /**
     * No server here: with no current token the current profile is cleared; otherwise, if a test set a profile
     * for the token's user (setProfileForFetch), it becomes current on the main looper; else the fetch stays
     * unanswered (a test may then call setCurrentProfile itself).
     */
    public static void fetchProfileForCurrentAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            setCurrentProfile(null);
            return;
        }
        Profile found = null;
        for (Profile p : fetchable) {
            if (p.id.equals(token.getUserId())) {
                found = p;
            }
        }
        if (found == null) {
            return;
        }
        final Profile answer = found;
        final String userId = token.getUserId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken now = AccessToken.getCurrentAccessToken();
                if (now != null && now.getUserId().equals(userId)) {
                    setCurrentProfile(answer);
                }
            }
        });
    }

    /** Test hook: the profile the "server" gives fetchProfileForCurrentAccessToken for the user with its id. */
    public static void setProfileForFetch(Profile profile) {
        fetchable.add(profile);
    }

    static void addTracker(ProfileTracker tracker) {
        trackers.add(tracker);
    }

    static void removeTracker(ProfileTracker tracker) {
        trackers.remove(tracker);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return new Uri.Builder()
                .scheme("https")
                .authority("graph.facebook.com")
                .appendPath(id)
                .appendPath("picture")
                .appendQueryParameter("width", String.valueOf(Math.max(width, 0)))
                .appendQueryParameter("height", String.valueOf(Math.max(height, 0)))
                .build();
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            if (name != null) {
                json.put("name", name);
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Profile)) {
            return false;
        }
        Profile other = (Profile) o;
        return id.equals(other.id) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
