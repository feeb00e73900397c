// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): Graph API request.
// With no server, "/<userId>/friends" (or "/me/friends") is answered from friends a test set with addFriend:
// {"data":[friends using the app, as {"name","id"}],"summary":{"total_count":<all friends>}}. Other paths,
// a missing token or another user's id give an {"error":{...}} answer. The callback runs on the main looper.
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
    private final String graphPath;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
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

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getGraphPath() {
        return graphPath;
    }

    /** Answers on the calling thread. */
    public GraphResponse executeAndWait() {
        return new GraphResponse(this, answer());
    }

    /** Answers later on the main looper. */
    public void executeAsync() {
        final GraphResponse response = executeAndWait();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private String answer() {
        if (accessToken == null) {
            return error("An active access token must be used to query information about the current user.",
                    "OAuthException", 2500);
        }
        String path = graphPath == null ? "" : graphPath.trim();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String[] parts = path.split("/");
        if (parts.length != 2 || !parts[1].equals("friends") || parts[0].isEmpty()) {
            return error("Unknown path components: /" + path, "OAuthException", 2500);
        }
        String user = parts[0].equals("me") ? accessToken.getUserId() : parts[0];
        if (!user.equals(accessToken.getUserId())) {
            return error("Unsupported get request. Object with ID '" + user
                    + "' cannot be read by this access token.", "GraphMethodException", 100);
        }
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
            return error(e.getMessage(), "GraphMethodException", 1);
        }
    }

    private static String error(String message, String type, int code) {
        try {
            JSONObject error = new JSONObject();
            error.put("message", message);
            error.put("type", type);
            error.put("code", code);
            return new JSONObject().put("error", error).toString();
        } catch (JSONException e) {
            return "{\"error\":{}}";
        }
    }
}
