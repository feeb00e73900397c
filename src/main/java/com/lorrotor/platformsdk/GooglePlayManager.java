/*
 * Connects Google Sign-In to the Unity game and reports every outcome through
 * Platform.notifyGooglePlayLoginResult: an empty string means failure, and a joined string of
 * account fields means success. activityCreate builds the client, tries a silent sign-in and
 * initializes the Play Games SDK. login opens the interactive sign-in screen, and its answer comes
 * back through activityResult under RC_SIGN_IN. Each path stores its outcome in
 * lastSignedInAccount and then calls updateUI or onSignInFailed, so activityStart can send the
 * current state again. signOut uses the cached client field directly, so getGoogleSignInClient
 * must have run first, as activityCreate does.
 */
package com.lorrotor.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class GooglePlayManager {
    public static final String TAG = "GooglePlayManager";
    /**
     * Request code handed to startActivityForResult in login; activityResult ignores every other
     * code, so both sides must use this same value.
     */
    public static final int RC_SIGN_IN = 7274;
    private final ArrayList<String> cacheItemList = new ArrayList<>();
    public String _playerName = "";
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
    /**
     * Account from the latest successful sign-in, or null after a failed interactive sign-in, a
     * login call or signOut; updateUI reads it to choose which result Unity gets.
     */
    private GoogleSignInAccount lastSignedInAccount;

    public void activityDestroy(Activity activity) {

    }

    /**
     * Creates and caches the sign-in client before anything else uses it; the client is built from
     * UnityPlayer.currentActivity, not from the activity passed in here.
     */
    public void activityCreate(Activity activity) {
        Log.e(TAG, "activityCreate");
        getGoogleSignInClient();
        signInSilently();
        PlayGamesSdk.initialize(activity);
    }

    public void activityResult(int requestCode, int responseCode, Intent intent) {
        Log.e(TAG, "activityResult: " + requestCode + "  " + responseCode);
        if (requestCode == RC_SIGN_IN) {
            // Unpacks the sign-in screen's result; a success goes through setGoogleSignInAccount,
            // which stores the account and notifies Unity.
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (signInResult.isSuccess()) {
                setGoogleSignInAccount(signInResult.getSignInAccount());
                Log.e(TAG, "onActivityResult: sign in success");
            } else {
                // A failed interactive sign-in clears the account and tells Unity at once.
                lastSignedInAccount = null;
                String statusMessage = signInResult.getStatus().getStatusMessage();
                // The status message is only logged, with "signin_other_error" used when it is
                // null or empty; Unity still receives just the empty string.
                if (statusMessage == null || statusMessage.isEmpty()) statusMessage = "signin_other_error";
                Log.e(TAG, "signInResult_status:" + signInResult.getStatus());
                Log.e(TAG, "signInResult_statusCode:" + signInResult.getStatus().getStatusCode());
                Log.e(TAG, "signInResult:failed code=" + statusMessage);
                onSignInFailed();
            }
        }
    }

    /**
     * Sends the success message when an account is stored and the empty failure message otherwise,
     * so each call produces exactly one notification.
     */
    private void updateUI() {
        if (lastSignedInAccount != null) {
            onSignInSucceeded();
        } else {
            onSignInFailed();
        }
    }

    /**
     * Re-sends the stored state on every start; if a silent sign-in has not finished yet, Unity
     * gets a failure here and later a second notification from the silent result.
     */
    public void activityStart(Activity activity) {
        Log.e(TAG, "activityStart");
        updateUI();
    }

    public void setGoogleSignInAccount(GoogleSignInAccount account) {
        // account must not be null, because its id is read for the log before it is stored.
        Log.e(TAG, "setGoogleSignInAccount:" + account.getId());
        lastSignedInAccount = account;
        updateUI();
    }

    private GoogleSignInClient getGoogleSignInClient() {
        // Built only on the first call, from the default sign-in options extended with the user id
        // and basic profile; later calls return the same client.
        if (mGoogleSignInClient == null)
            mGoogleSignInClient = GoogleSignIn.getClient(UnityPlayer.currentActivity, new GoogleSignInOptions.Builder(signInOptions).requestId().requestProfile().build());
        return mGoogleSignInClient;
    }

    private void signInSilently() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
        // If the last stored account already holds the default options' scopes, it is reported at
        // once; otherwise silentSignIn asks Google Play services, and the listener bound to the
        // current activity reports the outcome.
        if (GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray())) {
            // Already signed in.
            setGoogleSignInAccount(account);
        } else {
            getGoogleSignInClient().silentSignIn().addOnCompleteListener(UnityPlayer.currentActivity, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    // A silent failure is reported as no account.
                    if (task.isSuccessful()) {
                        Log.d(TAG, "signInSilently(): success");
                        setGoogleSignInAccount(task.getResult());
                    } else {
                        // Failure
                        Log.d(TAG, "signInSilently(): failure", task.getException());
                        onSignInFailed();
                    }
                }
            });
        }
    }

    public void login() {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int state = gApi.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        // When Google Play services are not available, the failure is reported at once instead of
        // opening the sign-in screen.
        if (state == ConnectionResult.SUCCESS) {
            Log.e(TAG, "login");
            // Clearing the account first means that any updateUI call before activityResult
            // arrives reports a failure.
            lastSignedInAccount = null;
            UnityPlayer.currentActivity.startActivityForResult(getGoogleSignInClient().getSignInIntent(), RC_SIGN_IN);
        } else {
            Log.e(TAG, "fail to login");
            Platform.notifyGooglePlayLoginResult("");
        }

    }

    public void signOut() {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int state = gApi.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        // When services are unavailable nothing changes; otherwise the stored account is cleared
        // locally right away, the client's sign-out finishes in the background with an empty
        // listener, and no message is sent to Unity.
        if (state == ConnectionResult.SUCCESS) {
            Log.e(TAG, "signOut");
            lastSignedInAccount = null;
            mGoogleSignInClient.signOut().addOnCompleteListener(UnityPlayer.currentActivity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                }
            });
        }
    }

    public void autoBind() {
        Log.d(TAG, "autoBind google");
        signInSilently();
    }

    public void onSignInFailed() {
        Log.e(TAG, "onSignInFailed");
        Platform.notifyGooglePlayLoginResult("");
    }

    public void onSignInSucceeded() {
        Log.e(TAG, "onSignInSucceeded");
        Log.e(TAG, "notifyGooglePlayGameServiceLogin_id:" + lastSignedInAccount.getId() + " DisplayName: " + lastSignedInAccount.getDisplayName());
        // The display name is also kept for getPlayerName; the message fields go out as id, ID
        // token, display name, separated by "@#@", and the receiver must split them in that order.
        _playerName = lastSignedInAccount.getDisplayName();
        Platform.notifyGooglePlayLoginResult(lastSignedInAccount.getId() + "@#@" + lastSignedInAccount.getIdToken() + "@#@" + lastSignedInAccount.getDisplayName());
    }

    /**
     * Reports whether the Google Play services availability class can be loaded at runtime,
     * without contacting the services themselves.
     */
    public boolean isSupport() {
        boolean ret = true;
        try {
            Class.forName("com.google.android.gms.common.GoogleApiAvailability");
        } catch (ClassNotFoundException e) {
            ret = false;
        }

        return ret;
    }


    /**
     * Returns the display name from the latest success, or "" before any success; failures and
     * signOut do not clear it.
     */
    public String getPlayerName() {
        Log.i("Google Play", "get player name:" + _playerName);
        return _playerName;
    }
}
