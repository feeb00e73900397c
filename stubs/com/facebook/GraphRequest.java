// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): Graph API request.
// With no server, the app's only request, "/<userId>/friends" of the token's user, is answered from friends a
// test set with addFriend: {"data":[friends using the app, as {"name","id"}],"summary":{"total_count":<all
// friends>}}. The callback runs on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final class Friend {
        final String userId;
        final String friendId;
        final String friendName;
        final boolean usesApp;

        Friend(String userId, String friendId, String friendName, boolean usesApp) {
            this.userId = userId;
            this.friendId = friendId;
            this.friendName = friendName;
            this.usesApp = usesApp;
        }
    }

    private static final List<Friend> friends = new ArrayList<>();

    private final AccessToken accessToken;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, Callback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        // graphPath is ignored: every request gets the friends answer for the token's user, where
        // the SDK queries the path it is given.
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Test hook: makes friendId a friend of userId. Friends with usesApp true are listed under "data"; all of
     * them count in "summary.total_count".
     */
    public static synchronized void addFriend(String userId, String friendId, String friendName, boolean usesApp) {
        friends.add(new Friend(userId, friendId, friendName, usesApp));
    }

    /** Test hook: forgets every friend set with addFriend. */
    public static synchronized void clearFriends() {
        friends.clear();
    }

    /** Answers later on the main looper. */
    public void executeAsync() {
        // The answer is built at once on the calling thread, so only the callback is deferred; the
        // SDK's executeAsync returns a GraphRequestAsyncTask and fetches over the network.
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private String answer() {
        String user = accessToken.getUserId();
        try {
            JSONArray data = new JSONArray();
            int total = 0;
            synchronized (GraphRequest.class) {
                for (Friend f : friends) {
                    if (!f.userId.equals(user)) {
                        continue;
                    }
                    total++;
                    if (f.usesApp) {
                        JSONObject o = new JSONObject();
                        o.put("name", f.friendName);
                        o.put("id", f.friendId);
                        data.put(o);
                    }
                }
            }
            JSONObject summary = new JSONObject();
            summary.put("total_count", total);
            JSONObject json = new JSONObject();
            json.put("data", data);
            json.put("summary", summary);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
