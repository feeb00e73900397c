// Stand-in for the Unity Ads SDK (not the real SDK, no ad server here): told that
// UnityAds.initialize ended.
package com.unity3d.ads;

/**
 * The SDK's listener also has onInitializationFailed(error, message); this one lacks it.
 */
public interface IUnityAdsInitializationListener {
    void onInitializationComplete();
}
