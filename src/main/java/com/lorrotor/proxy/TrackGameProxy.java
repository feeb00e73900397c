/*
 * Forwards tracking events and pay clicks to the Unity object KernelEvent through
 * UnitySendMessage. LogPixel events are wrapped as JSON and kept in a static list until OnWebLogin
 * sets the ready flag and sends them. Pay clicks are sent at once.
 */
package com.lorrotor.proxy;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class TrackGameProxy {
    private static final String TAG = "pixel";
    private static final String PROXY_NAME = "KernelEvent";
    private static boolean _inited = false;
    private static ArrayList<String> _deffer_msg = new ArrayList<String>();

    //标记已初始化并发送缓存的消息
    public static void OnWebLogin() {
        _inited = true;
        if (_deffer_msg.size() <= 0)
            return;
        // Sends the stored messages in the order they were queued, then empties the list so they
        // are not sent twice.
        for (int i = 0; i < _deffer_msg.size(); ++i) {
            CallMethod("LogPixel", _deffer_msg.get(i));
        }
        _deffer_msg.clear();
    }

    public static void OnPayClick(String csId, String goodId) {
        // For example, csId "7" and goodId "g1" give "7;g1".
        String paramsStr = csId + ";" + goodId;
        CallMethod("OnPayClick", paramsStr);
    }

    public static void LogPixel(String event, Map<String, String> params) {
        try {
            Log.i("Deep link  LogPixel","Track GameProxy.java LogPixel");
            // Changes the caller's map by adding f=java when the key is missing, so the map passed
            // in must be mutable.
            if (!params.containsKey("f"))
                params.put("f", "java");
            JSONObject paramsObj = new JSONObject(params);
            String paramsStr = paramsObj.toString();
            JSONObject obj = new JSONObject();
            obj.put("event", event);
            // params is stored as a JSON string inside the outer object, not as a nested object.
            obj.put("params", paramsStr);
            String logMessage = obj.toString();
            if (_inited)
                CallMethod("LogPixel", logMessage);
            else
                _deffer_msg.add(logMessage);
        } catch (Exception e) {
            // Any failure, including a null params map, is logged here and the event is dropped.
            Log.d(TAG, String.format("error %s:%s", event, e.toString()));
        }
    }

    protected static void CallMethod(String method, String paras) {
        Log.i("Deep link  LogPixel", "Track GameProxy.java LogPixel UnityPlayer.UnitySendMessage PROXY_NAME:"+PROXY_NAME+" method:"+method+" param:"+paras );

        UnityPlayer.UnitySendMessage(PROXY_NAME, method, paras);
    }
}
