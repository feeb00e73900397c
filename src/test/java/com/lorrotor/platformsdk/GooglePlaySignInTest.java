/*
 * Covers Google Play sign-in from the game's calls through to notifyGooglePlayLoginResult.
 * askSignIn makes Platform start the sign-in screen for a result, and answer feeds that screen's
 * result back around a pause and resume. The game then gets "id@#@token@#@name", or an empty text
 * when there is no account. Platform holds a static sign-in helper tied to the activity that made
 * it, so the silent-login test clears it by reflection first. The last test checks the openByFCM
 * pixel, which is cached in Platform.arrCachedPixel while pixelDomain is empty.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.SignInScreenActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** Job 3: Google Play sign-in, started by the game through Platform; the result comes back as an activity result. */
public class GooglePlaySignInTest extends GameTestBase {
    /**
     * Login URL passed through; nothing in these tests listens on it or reads what it gets.
     */
    private static final String URL = "http://127.0.0.1:1/index.php";

    /** The game asks for a sign-in; returns the sign-in screen's Intent the app started. */
    private Intent askSignIn() {
        Platform.doGooglePlayLogin(URL, "", "", "", "1.0", 3);
        // Takes the next start-for-result recorded on the activity; null would mean the app
        // answered without showing a screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(GooglePlayManager.RC_SIGN_IN, started.requestCode);
        assertEquals(SignInScreenActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** The sign-in screen covers the game, then answers (it is translucent: the game is only paused). */
    private void answer(Intent signIn, int resultCode, Intent data) {
        // Pausing first mirrors the screen covering the game, so the result arrives while paused
        // and the resume that follows also runs.
        controller.pause();
        shadowOf(activity).receiveResult(signIn, resultCode, data);
        controller.resume();
        idle();
    }

    private void signIn(String id, String token, String name) {
        Intent signIn = askSignIn();
        answer(signIn, Activity.RESULT_OK, SignInScreenActivity.resultIntent(signIn, id, token, name));
    }

    @Test
    public void signInReportsTheAccount() {
        startApp();
        UnityPlayer.clearMessages();
        signIn("g-1", "tok-1", "Player One");
        // Account fields are joined with the @#@ separator in id, token, name order, and sent
        // exactly once.
        assertEquals(Collections.singletonList("g-1@#@tok-1@#@Player One"), sent("notifyGooglePlayLoginResult"));
        assertEquals("Player One", Platform.GetGooglePlayerName());
    }

    @Test
    public void keptAccountSignsInSilentlyUntilLogout() throws Exception {
        // As in a new process: Platform keeps one sign-in helper per process, bound to the activity that made it.
        Field helper = Platform.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        // Static field, so null is set on the class; startApp must come after it so the new
        // activity makes a fresh helper.
        helper.set(null, null);
        startApp();
        signIn("g-2", "tok-2", "Two");
        UnityPlayer.clearMessages();
        // With the account kept from signIn, init signs in without a screen and sends the same
        // account text once.
        Platform.doInitGooglePlay(URL, "", "", "", "1.0");
        idle();
        assertEquals(Collections.singletonList("g-2@#@tok-2@#@Two"), sent("notifyGooglePlayLoginResult"));

        // After logout, init finds no account and sends one empty text.
        Platform.googlePlayLogout();
        UnityPlayer.clearMessages();
        Platform.doInitGooglePlay(URL, "", "", "", "1.0");
        idle();
        assertEquals(Collections.singletonList(""), sent("notifyGooglePlayLoginResult")); // no account kept
        UnityPlayer.clearMessages();
        controller.pause().stop().restart().resume(); // back in the game: no account
        assertEquals(Collections.singletonList(""), sent("notifyGooglePlayLoginResult"));
        assertEquals("Two", Platform.GetGooglePlayerName()); // the name stays
    }

    @Test
    public void withoutAnAccountTheGameGetsEmpty() {
        startApp();
        UnityPlayer.clearMessages();
        Intent signIn = askSignIn();
        answer(signIn, Activity.RESULT_CANCELED, SignInScreenActivity.failureIntent(12501));
        assertEquals(Collections.singletonList(""), sent("notifyGooglePlayLoginResult")); // told at once
        // Returning to the game after the failed sign-in sends a second empty text, so the game is
        // told both at once and on return.
        controller.pause().stop().restart().resume();
        assertEquals(Arrays.asList("", ""), sent("notifyGooglePlayLoginResult"));

        // Play services missing: "" at once, no sign-in screen.
        GoogleApiAvailability.setAvailabilityForTests(activity, ConnectionResult.SERVICE_MISSING);
        // The stored id is cleared so the empty answer can only come from the missing services.
        LoginDataStorage.googlePlayID = "";
        UnityPlayer.clearMessages();
        Platform.googlePlayLogin(false);
        idle();
        assertEquals(Collections.singletonList(""), sent("notifyGooglePlayLoginResult"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void openByFcmPixelIsLoggedOnce() {
        // Both statics are reset before the activity starts with a notify_id extra, the launch a
        // notification would make.
        Platform.openGameByFCM = false;
        Platform.pixelDomain = ""; // pixels are held back by type
        controller = Robolectric.buildActivity(TopGameUnityActivity.class, new Intent().putExtra("notify_id", "10011")).setup();
        activity = controller.get();
        // Emptied after setup so only pixels logged from here on are counted.
        Platform.arrCachedPixel.clear();

        askSignIn();
        // The first sign-in request logs openByFCM, which appears in the cache once the pixel
        // queue has run.
        assertTrue(waitFor(() -> Platform.arrCachedPixel.containsKey("openByFCM")));
        Platform.arrCachedPixel.clear();
        askSignIn();
        Platform.LogPixel("t1After"); // pixels run in order: this one comes after any second openByFCM
        assertTrue(waitFor(() -> Platform.arrCachedPixel.containsKey("t1After")));
        // Only t1After is cached, so the second request logged no openByFCM.
        assertEquals(Arrays.asList("t1After"), Arrays.asList(Platform.arrCachedPixel.keySet().toArray()));
    }
}
