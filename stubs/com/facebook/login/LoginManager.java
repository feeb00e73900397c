// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): login. logIn starts the
// stand-in login screen (com.facebook.FacebookActivity) for result with request code 64206; the result comes
// back through the activity's onActivityResult -> CallbackManager.onActivityResult. A test builds that result
// Intent with the EXTRA_* names below.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {

    /** Result extra: the signed-in user's id (String). */
    public static final String EXTRA_USER_ID = "com.facebook.login.EXTRA_USER_ID";
    /** Result extra: the access token text (String). */
    public static final String EXTRA_TOKEN = "com.facebook.login.EXTRA_TOKEN";
    /** Result extra: the user's name (String); when absent no profile is set and the app must fetch it. */
    public static final String EXTRA_NAME = "com.facebook.login.EXTRA_NAME";

    private static LoginManager instance;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerHandler(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.ResultHandler() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        onLoginResult(resultCode, data, callback);
                        return true;
                    }
                });
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Login failed with result code " + resultCode));
            return;
        }
        // The user id, token and name come from plain string extras a test sets, where the real
        // SDK reads the result object its own login screen returns.
        String userId = data.getStringExtra(EXTRA_USER_ID);
        AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN), userId);
        AccessToken.setCurrentAccessToken(accessToken);
        String name = data.getStringExtra(EXTRA_NAME);
        if (name != null) {
            Profile.setCurrentProfile(new Profile(userId, name));
        } else {
            Profile old = Profile.getCurrentProfile();
            if (old != null && !old.getId().equals(userId)) {
                Profile.setCurrentProfile(null);
            }
        }
        callback.onSuccess(new LoginResult(accessToken));
    }

    /** Starts the stand-in login screen for result (request code 64206); the permissions are not checked here. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class),
                CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /** Clears the current token and profile. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
