/*
 * Receives the result of Unity Ads initialization and only logs it, with the error and message on
 * failure; no retry or other action follows.
 */
package com.lorrotor.platformsdk;

import android.util.Log;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

class UnityAdsListener implements IUnityAdsInitializationListener
{
// implement IUnityAdsInitializationListener
public void onInitializationComplete()
{
     Log.d(_TAG, "onInitializationComplete");
}

public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message)
{
     Log.d(_TAG, String.format("onInitializationFailed: %s error:%s", error, message));
}

private String _TAG ="AC_Ads";
}
