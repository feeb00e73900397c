/*
 * Robolectric tests that drive the Facebook features on a started app. Each test calls a platform
 * entry point, pops the screen the app started for result, feeds back a canned result and checks
 * the texts sent back to the game. started, answer and login script the Facebook screen's side;
 * sign-in uses request code 64206 and sharing 64207.
 */
package com.lorrotor.facebooksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.lorrotor.platformsdk.GameTestBase;
import com.lorrotor.platformsdk.Platform;
import com.lorrotor.platformsdk.TopGameUnityActivity;
import com.lorrotor.proxy.TrackGameProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 9: Facebook sign-in, friends, user info, sharing and deep links. */
public class FacebookTest extends GameTestBase {

    /** The Facebook screen the app started for result, checked for its request code. */
    private Intent started(int requestCode) {
        // Pops the oldest started-for-result intent and fails if the app started a different
        // screen or used another request code.
        ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
        return r.intent;
    }

    private void answer(Intent request, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(request, resultCode, data);
        // Results are delivered through the main looper, so idling lets the app's callbacks run
        // before the assertions.
        idle();
    }

    private static Intent login(String id, String token, String name) {
        Intent data = new Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_TOKEN, token);
        // Leaving the name out makes the app fetch the profile before it answers.
        return name == null ? data : data.putExtra(LoginManager.EXTRA_NAME, name);
    }

    @Test
    public void loginFriendsAndUserInfo() throws Exception {
        startApp();
        Platform.FacebookLogin();
        answer(started(64206), Activity.RESULT_OK, login("1001", "tok1", "Ann"));
        Platform.FacebookLogin();
        answer(started(64206), Activity.RESULT_CANCELED, null);
        // Without a name in the result the profile is fetched and the result waits for it.
        Profile.setProfileForFetch(new Profile("1002", "Bob"));
        Platform.FacebookLogin();
        answer(started(64206), Activity.RESULT_OK, login("1002", "tok2", null));
        // A login reports 'id@#@token@#@name', and a cancel reports an empty string.
        assertEquals(Arrays.asList("1001@#@tok1@#@Ann", "", "1002@#@tok2@#@Bob"), sent("FacebookLoginResult"));

        GraphRequest.clearFriends();
        // Both friends belong to the user id of the last login; the first one added comes first in
        // data, and total_count counts both.
        GraphRequest.addFriend("1002", "2001", "Cid", true);
        GraphRequest.addFriend("1002", "2002", "Dee", false);
        Platform.QueryFriend();
        // The friend query completes asynchronously, unlike the user-info call below, which is
        // checked without idling.
        idle();
        JSONObject friends = new JSONObject(sent("QueryFriendResult").get(0));
        assertEquals("Cid", friends.getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals(2, friends.getJSONObject("summary").getInt("total_count"));

        Platform.GetFBUserInfo();
        JSONObject info = new JSONObject(sent("FacebookUserInfoResult").get(0));
        assertEquals("Bob", info.getString("name"));
        // The picture address is built from the user id with width and height 150.
        assertEquals("https://graph.facebook.com/1002/picture?width=150&height=150", info.getString("picture"));
    }

    @Test
    public void shareVideoResultsAndLink() throws Exception {
        startApp();
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        String[] codes = {"0", "1", "2"};
        // Result codes map to share codes by position: OK gives 0, canceled 1, first-user 2.
        int[] results = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER};
        for (int i = 0; i < 3; i++) {
            FacebookManager.ShareVideo(video.getPath(), "Look", "https://g.example/v");
            Intent share = started(64207);
            assertEquals(Uri.fromFile(video).toString(), share.getStringExtra(ShareDialog.EXTRA_VIDEO_URI));
            // Description and link both go into the hashtag extra, joined by a newline and '#'.
            assertEquals("Look\n#https://g.example/v", share.getStringExtra(ShareDialog.EXTRA_HASHTAG));
            answer(share, results[i], new Intent());
        }
        assertEquals(Arrays.asList(codes), sent("OnShareVideo"));

        // A missing file shares nothing.
        FacebookManager.ShareVideo(video.getPath() + ".gone", "Look", "u");
        // No screen started means no request to answer and no OnShareVideo text.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Platform.ShareToFacebook("https://g.example/page", "t", 0, "");
        assertEquals("https://g.example/page", started(64207).getStringExtra(ShareDialog.EXTRA_CONTENT_URL));
        video.delete();
    }

    @Test
    public void facebookadLinksBecomePixelAndDeepLink() {
        // Cleared first because the field is static and may still hold a link from an earlier
        // test.
        Platform.fbDeepLink = "";
        String launch = "mygame://open/facebookad?campaign=c1";
        String deferred = "mygame://open/facebookad?campaign=d2";
        // Set before the activity is built so the deferred-link lookup at start finds it; the
        // finally clears it so other tests don't see it.
        AppLinkData.setDeferredTargetUri(Uri.parse(deferred));
        try {
            Intent intent = new Intent(app(), TopGameUnityActivity.class).setData(Uri.parse(launch));
            activity = Robolectric.buildActivity(TopGameUnityActivity.class, intent).setup().get();
            idle();
        } finally {
            AppLinkData.setDeferredTargetUri(null);
        }
        // The link pixels reach the game only after a web login.
        TrackGameProxy.OnWebLogin();
        List<String> pixels = new ArrayList<>();
        for (String pixel : sent("LogPixel")) {
            if (pixel.contains("campaign=")) pixels.add(pixel);
        }
        assertEquals(2, pixels.size());
        // The launch link comes first, as a Normal event, and the deferred link second.
        assertTrue(pixels.get(0).contains("\"event\":\"Normal\"") && pixels.get(0).contains("campaign=c1"));
        assertTrue(pixels.get(1).contains("campaign=d2"));
        // The deep-link string is the latest link (the deferred one answers last).
        assertEquals(deferred, Platform.GetDeepLinkStr());
    }
}
