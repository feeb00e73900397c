/*
 * Forwards Firebase remote-config JSON to Unity. It sends a UnitySendMessage to the object named
 * FIREBASE_SDK_PROXY, using the matching method name.
 */
package com.lorrotor.proxy;

import com.unity3d.player.UnityPlayer;

public class FirebaseGameProxy {
    private static final String PROXY_NAME = "FIREBASE_SDK_PROXY";

    // 将远程配置转发给 Unity
    public static void OnFirebaseRemoteConfig(String jsonStr) {
        CallMethod("OnFirebaseRemoteConfig", jsonStr);
    }

    protected static void CallMethod(String method, String param) {
        UnityPlayer.UnitySendMessage(PROXY_NAME, method, param);
    }
}
