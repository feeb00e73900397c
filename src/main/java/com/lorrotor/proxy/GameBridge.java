/*
 * Static game lifecycle hooks that only write debug log lines under one tag, except Init, which
 * also starts the Unity Ads SDK.
 */
package com.lorrotor.proxy;

import com.lorrotor.platformsdk.Platform;
import com.lorrotor.platformsdk.UnityAdsSDK;

public class GameBridge {
    private static final String TAG = "GameBridge";
    public static void Init() {
        Log("init");
        // Hands the SDK the activity that the platform layer reports.
        UnityAdsSDK.Init(Platform.activity());
    }

    public static void OnLogin() {
        Log("OnLogin");
    }

    public static void OnChangeScene() {
        Log("OnChangeScene");
    }

    public static void Uninit(){
        Log("Uninit");
    }
    // 工具函数
    private static void Log(String str){
        android.util.Log.d(TAG, str);
    }
}
