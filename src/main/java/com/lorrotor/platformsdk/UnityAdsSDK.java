/*
 * Starts Unity Ads at most once per process, using a fixed game ID, test mode off and the shared
 * listener.
 */
package com.lorrotor.platformsdk;

import android.content.Context;

import com.unity3d.ads.UnityAds;

public class UnityAdsSDK
{
final static UnityAdsListener _adsListener = new UnityAdsListener();

private static  boolean _inited =false;
public static void Init(Context pContext)
{
    if(_inited)
        return;
    // The flag is set before initialize is called, so a later Init does not retry after a failure.
    _inited = true;

    UnityAds.initialize(pContext, GAME_ID, false, _adsListener);
}


private static final String GAME_ID ="YOUR_UNITY_GAME_ID";
}
