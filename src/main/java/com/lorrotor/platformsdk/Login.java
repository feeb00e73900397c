/*
 * Accumulates login debug text in a static string, logging each piece, and hands the stored Google
 * Play id to the game after a sign-in.
 */
package com.lorrotor.platformsdk;

import android.util.Log;

/**
 * Login helpers: the login debug text and the hand-over of a Google Play login to the game.
 */
public class Login {
    static final String TAG = "ac_login";
    public static String debugLoginStr = "";

    public static void appendLogStr(String text) {
        // The text only grows; nothing here clears it.
        debugLoginStr += text;
        Log.d(TAG, "login log: " + text);
    }

    public void googlePlayLoginSuccess() {
        LoginJNI.runGooglePlayLoginSuccess(LoginDataStorage.googlePlayID);
    }
}
