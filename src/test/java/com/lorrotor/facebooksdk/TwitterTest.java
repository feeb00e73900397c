/*
 * Robolectric tests for the Twitter features: sign-in through the SDK's sign-in screen, the tweet
 * composer and its result broadcasts, and a chunked video upload against a local test server
 * (TwitterApi). Every outcome reaches the game as an OnShareTwitter text, 0 for success and 1 for
 * failure or cancel, which twitterResults collects in order. Twitter.resetForTesting at the start
 * of each test drops any session left by an earlier one, so the first share always asks to sign
 * in.
 */
package com.lorrotor.facebooksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorrotor.platformsdk.GameTestBase;
import com.lorrotor.stubs.TwitterApi;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.identity.SignInActivity;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.internal.network.OkHttpClientHelper;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 10: Twitter sign-in, composer, composer broadcasts and the video upload. */
public class TwitterTest extends GameTestBase {

    /** "OnShareTwitter" texts, which go to the object FACKBOOK_SDK_OBJECT. */
    private static List<String> twitterResults() {
        List<String> texts = new ArrayList<>();
        // Each sent message is an array of object, method and text.
        for (String[] m : UnityPlayer.sentMessages()) {
            if (m[1].equals("OnShareTwitter")) {
                assertEquals("FACKBOOK_SDK_OBJECT", m[0]);
                texts.add(m[2]);
            }
        }
        return texts;
    }

    /** Answers the sign-in screen the app started (request code 140); signedIn false cancels it. */
    private void signIn(boolean signedIn) {
        ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(140, r.requestCode);
        // The data is attached even when cancelling; only the result code decides the outcome.
        Intent data = new Intent().putExtra(TwitterAuthClient.EXTRA_USER_ID, 77L)
                .putExtra(TwitterAuthClient.EXTRA_TOKEN, "tk").putExtra(TwitterAuthClient.EXTRA_TOKEN_SECRET, "sec");
        shadowOf(activity).receiveResult(r.intent, signedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    private void broadcast(String action) {
        // Limited to the app's package so only the app's own receivers get it.
        app().sendBroadcast(new Intent(action).setPackage(app().getPackageName()).putExtra("EXTRA_TWEET_ID", 5L));
        idle();
    }

    @Test
    public void shareUrlOpensComposerAfterSignIn() {
        Twitter.resetForTesting();
        startApp();
        FacebookManager.ShareToTwitter("https://g.example/i?x=1");
        signIn(false);
        // A cancelled sign-in fails the share without opening the composer.
        assertEquals(Collections.singletonList("1"), twitterResults());

        FacebookManager.ShareToTwitter("https://g.example/i?x=1");
        signIn(true);
        Intent composer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
        // The URL already has a query, so a random rnd parameter of 4 or 5 digits is appended with
        // '&', followed by one space.
        assertTrue(composer.getStringExtra(ComposerActivity.EXTRA_TEXT).matches("https://g\\.example/i\\?x=1&rnd=\\d{4,5} "));
        assertEquals(Collections.singletonList("#King_Legion"),
                Arrays.asList(composer.getStringArrayExtra(ComposerActivity.EXTRA_HASHTAGS)));

        // Signed in now: the composer opens at once; its outcome comes back as broadcasts.
        FacebookManager.ShareToTwitter("plain text");
        assertEquals("plain text", shadowOf(activity).getNextStartedActivity().getStringExtra(ComposerActivity.EXTRA_TEXT));
        broadcast("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
        broadcast("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
        broadcast("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL");
        // A successful sign-in reports nothing by itself; upload success gives 0, and upload
        // failure and cancel give 1 each.
        assertEquals(Arrays.asList("1", "0", "1", "1"), twitterResults());
    }

    @Test
    public void shareVideoUploadsPollsAndTweets() throws Exception {
        Twitter.resetForTesting();
        startApp();
        // A missing file fails at once, before any sign-in.
        FacebookManager.ShareVideoToTwitter("/no/such/clip.mp4", "d", "u");
        // The missing file is reported as 1 before any sign-in screen is started.
        assertEquals(Collections.singletonList("1"), twitterResults());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        TwitterApi api = TwitterApi.start();
        OkHttpClientHelper.setApiBaseUrl(api.baseUrl());
        File video = File.createTempFile("clip", ".mp4");
        try {
            Files.write(video.toPath(), new byte[4096]);
            FacebookManager.ShareVideoToTwitter(video.getPath(), "My run", "https://g.example/v");
            signIn(true);
            // FINALIZE answers in_progress first; the app polls again after check_after_secs on the main looper.
            long end = System.currentTimeMillis() + 10000;
            while (twitterResults().size() < 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // The first 1 is the missing-file report; the 0 is the tweet.
            assertEquals(Arrays.asList("1", "0"), twitterResults());

            List<String> commands = new ArrayList<>();
            for (TwitterApi.Received r : api.received()) commands.add(r.command);
            // The first FINALIZE is answered as in progress and the second as done; then the
            // status update posts the tweet.
            assertEquals(Arrays.asList("INIT", "APPEND", "FINALIZE", "FINALIZE", "update"), commands);
            List<TwitterApi.Received> got = api.received();
            assertEquals(4096, got.get(1).mediaBytes);
            assertEquals("My run https://g.example/v", got.get(4).fields.get("status"));
            // The tweet references the same media id the upload used.
            assertEquals(got.get(1).fields.get("media_id"), got.get(4).fields.get("media_ids"));

            // The upload service cannot be reached: INIT fails and the game hears it.
            api.stop();
            // Still signed in from the previous share, so no sign-in screen needs an answer here.
            FacebookManager.ShareVideoToTwitter(video.getPath(), "Again", "u");
            assertTrue(waitFor(() -> twitterResults().size() == 3));
            assertEquals("1", twitterResults().get(2));
        } finally {
            // Restores the default API address so later tests don't reach the stopped server.
            OkHttpClientHelper.setApiBaseUrl(null);
            api.stop();
            video.delete();
        }
    }
}
