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
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {

    /** Result extra: the signed-in user's id (String). */
    public static final String EXTRA_USER_ID = "com.facebook.login.EXTRA_USER_ID";
    /** Result extra: the access token text (String). */
    public static final String EXTRA_TOKEN = "com.facebook.login.EXTRA_TOKEN";
    /** Result extra: the user's name (String); when absent no profile is set and the app must fetch it. */
    public static final String EXTRA_NAME = "com.facebook.login.EXTRA_NAME";
    /** Result extra: an error message (String); with it the login reports onError. */
    public static final String EXTRA_ERROR = "com.facebook.login.EXTRA_ERROR";
    /** Result extra (optional): granted permissions (String ArrayList); default: those requested. */
    public static final String EXTRA_GRANTED_PERMISSIONS = "com.facebook.login.EXTRA_GRANTED_PERMISSIONS";
    /** Request extra on the started Intent: requested permissions (String ArrayList). */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.EXTRA_PERMISSIONS";
    /** Request extra on the started Intent: the application id (String, may be absent). */
    public static final String EXTRA_APPLICATION_ID = "com.facebook.login.EXTRA_APPLICATION_ID";

    private static LoginManager instance;

    private volatile Set<String> requestedPermissions = new LinkedHashSet<>();

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerHandler(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.ResultHandler() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onLoginResult(resultCode, data, callback);
                    }
                });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).unregisterHandler(CallbackManagerImpl.LOGIN_REQUEST_CODE);
        }
    }

    boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (resultCode != Activity.RESULT_OK || error != null) {
            if (callback != null) {
                callback.onError(new FacebookException(error != null ? error
                        : "Login failed with result code " + resultCode));
            }
            return true;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            if (callback != null) {
                callback.onError(new FacebookException("Login result carries no user id or token"));
            }
            return true;
        }
        Set<String> granted = new LinkedHashSet<>(requestedPermissions);
        ArrayList<String> grantedExtra = data.getStringArrayListExtra(EXTRA_GRANTED_PERMISSIONS);
        if (grantedExtra != null) {
            granted = new LinkedHashSet<>(grantedExtra);
        }
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId, granted);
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
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken, granted));
        }
        return true;
    }

    /** Starts the stand-in login screen for result (request code 64206). */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (activity == null) {
            throw new FacebookException("Cannot log in without an Activity");
        }
        ArrayList<String> requested = new ArrayList<>();
        if (permissions != null) {
            requested.addAll(permissions);
        }
        requestedPermissions = new LinkedHashSet<>(requested);
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, requested);
        String appId = FacebookSdk.getApplicationId();
        if (appId != null) {
            intent.putExtra(EXTRA_APPLICATION_ID, appId);
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /** Clears the current token and profile. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
