/*
 * Entry points that receive login endpoint addresses and pass login and restart results back
 * through Platform. The three setters write the same four addresses into shared static fields of
 * LoginDataStorage, so whichever runs last wins. Only onDologin also derives Platform.pixelDomain
 * from the device login address and releases pixels that were held back. The run* methods post
 * their Platform notification to the UI thread, and loginGooglePlay and logoutGooglePlay check
 * Google Play services before using the game helper.
 */
package com.lorrotor.platformsdk;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LoginJNI {


    static final String TAG = "ac";
	
	public static void onDologin(final String deviceLoginUrl, final  String  gameCenterCheckUrl,final  String  gameCenterBindUrl,final  String googleAccountLoginUrl ) {

        LoginDataStorage.deviceLoginURL = deviceLoginUrl;
        LoginDataStorage.gameCenterCheckURL = gameCenterCheckUrl;
        LoginDataStorage.gameCenterBindURL = gameCenterBindUrl;
        LoginDataStorage.googleAccountLoginURL = googleAccountLoginUrl;

        // Everything before the first "index.php" becomes the pixel domain, e.g.
        // "a/b/index.php?x=1" gives "a/b/". An address without it yields one element, the whole
        // address, which becomes the domain. Only an address made of nothing but "index.php" gives
        // an empty array and skips the domain step. A null address throws here.
        String[] deviceLoginUrlArray = deviceLoginUrl.split("index.php");
        if(deviceLoginUrlArray.length>0) {
			Platform.pixelDomain = deviceLoginUrlArray[0];
			// Pixels held back for want of a domain go out now.
			Platform.preProcessAdId();
		}
		Log.i(TAG,"onDologin deviceLoginURL: " + LoginDataStorage.deviceLoginURL);
        Log.i(TAG,"onDologin gameCenterCheckURL: " + LoginDataStorage.gameCenterCheckURL);
        Log.i(TAG,"onDologin gameCenterBindURL: " + LoginDataStorage.gameCenterBindURL);
        Log.i(TAG,"onDologin googleAccountLoginURL: " + LoginDataStorage.googleAccountLoginURL);
        Log.i(TAG,"onDologin domain: " + Platform.pixelDomain);
	}

    /**
     * Stores the four addresses like onDologin but leaves the pixel domain and the held-back
     * pixels untouched.
     */
    public static void onDoInitGooglePlay(final String deviceLoginUrl, final  String  gameCenterCheckUrl,final  String  gameCenterBindUrl,final  String googleAccountLoginUrl ) {

        LoginDataStorage.deviceLoginURL = deviceLoginUrl;
        LoginDataStorage.gameCenterCheckURL = gameCenterCheckUrl;
        LoginDataStorage.gameCenterBindURL = gameCenterBindUrl;
        LoginDataStorage.googleAccountLoginURL = googleAccountLoginUrl;


        Log.i(TAG,"onDoInitGooglePlay deviceLoginURL: " + LoginDataStorage.deviceLoginURL);
        Log.i(TAG,"onDoInitGooglePlay gameCenterCheckURL: " + LoginDataStorage.gameCenterCheckURL);
        Log.i(TAG,"onDoInitGooglePlay gameCenterBindURL: " + LoginDataStorage.gameCenterBindURL);
        Log.i(TAG,"onDoInitGooglePlay googleAccountLoginURL: " + LoginDataStorage.googleAccountLoginURL);

    }

    /**
     * Performs the same storage step as onDoInitGooglePlay and starts no sign-in by itself.
     */
    public static void onDoGooglePlayLogin(final String deviceLoginUrl, final  String  gameCenterCheckUrl,final  String  gameCenterBindUrl,final  String googleAccountLoginUrl ) {

        LoginDataStorage.deviceLoginURL = deviceLoginUrl;
        LoginDataStorage.gameCenterCheckURL = gameCenterCheckUrl;
        LoginDataStorage.gameCenterBindURL = gameCenterBindUrl;
        LoginDataStorage.googleAccountLoginURL = googleAccountLoginUrl;

        Log.i(TAG,"onDoGooglePlayLogin deviceLoginURL: " + LoginDataStorage.deviceLoginURL);
        Log.i(TAG,"onDoGooglePlayLogin gameCenterCheckURL: " + LoginDataStorage.gameCenterCheckURL);
        Log.i(TAG,"onDoGooglePlayLogin gameCenterBindURL: " + LoginDataStorage.gameCenterBindURL);
        Log.i(TAG,"onDoGooglePlayLogin googleAccountLoginURL: " + LoginDataStorage.googleAccountLoginURL);

    }
     
    public static void runDeviceLoginSuccess(){
    	// Platform.notifyLoginResult runs later on the UI thread, not on the caller's thread, so
    	// this returns before the result is delivered.
    	Platform.runOnUIThread(new Runnable() {
    	    public void run() {
    	    	Platform.notifyLoginResult();
	    	    }
    	 });
    }

    public static void runGooglePlayLoginSuccess(final String linkedGoogleID){
        Platform.runOnUIThread(new Runnable() {
            public void run() {
                Log.i(TAG, "Java Login Response: linkedGoogleID->" + linkedGoogleID);
                Platform.notifyGooglePlayLoginResult(linkedGoogleID);
            }
        });
    }
    public static void runRestartGame() {
        Log.i(TAG, "runRestartGame");
        Platform.runOnUIThread(new Runnable() {
            public void run() {
                Platform.notifyRestartGame();
            }
        });
    }

    /**
     * When Play services report SUCCESS, this signs out first and then starts a fresh sign-in
     * through the game helper. Otherwise it reports success at once with whatever
     * LoginDataStorage.googlePlayID currently holds.
     */
    public static void loginGooglePlay(boolean cache){
        Log.e("ac", "loginGooglePlay_1");
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(com.unity3d.player.UnityPlayer.currentActivity) ==  ConnectionResult.SUCCESS) {
                Platform.gameHelper().signOut();
                Log.e("ac", "loginGooglePlay_2");
                Platform.gameHelper().login();
        }
        else
        {
            Log.e("ac", "loginGooglePlay_3");
            runGooglePlayLoginSuccess(LoginDataStorage.googlePlayID);
        }
    }

    /**
     * Sign-out is attempted only when Play services report SUCCESS. Otherwise the call only logs.
     */
    public static void logoutGooglePlay(){
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(com.unity3d.player.UnityPlayer.currentActivity) ==  ConnectionResult.SUCCESS) {
            Platform.gameHelper().signOut();
        }
        Log.e("ac", "logoutGooglePlay");
    }
}
