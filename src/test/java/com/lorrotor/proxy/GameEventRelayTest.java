/*
 * Checks that game events reach Unity objects through UnityPlayer messages. TrackGameProxy holds
 * LogPixel events until OnWebLogin, then sends them once, in order, to KernelEvent as JSON with
 * event and params text. Pay clicks and remote config go to their own objects. GameBridge's
 * lifecycle calls start Unity Ads exactly once. Static fields of TrackGameProxy and UnityAdsSDK
 * are reset by reflection so that results do not hang on what earlier tests did.
 */
package com.lorrotor.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrotor.platformsdk.GameTestBase;
import com.lorrotor.platformsdk.UnityAdsSDK;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 6: game events relayed to the game's objects; Unity Ads started by GameBridge. */
public class GameEventRelayTest extends GameTestBase {

    /** Static state a process starts with (earlier tests in this JVM may have logged in already). */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField sees private fields declared on the class itself; a renamed field makes
        // this throw NoSuchFieldException. The null target in set works because the field is
        // static.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Reads arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** The messages to method, as object + " " + text. */
    private static List<String> sentTo(String method) {
        List<String> out = new ArrayList<>();
        // Each entry is {object, method, text}; only those for the given method are kept.
        for (String[] m : UnityPlayer.sentMessages()) {
            if (m[1].equals(method)) out.add(m[0] + " " + m[2]);
        }
        return out;
    }

    @Test
    public void eventsLoggedBeforeTheWebLoginAreSentOnceInOrderAfterIt() throws Exception {
        startApp();
        // Puts the proxy back to not logged in, with an empty queue, so the three events below are
        // held and not sent.
        setStatic(TrackGameProxy.class, "_inited", false);
        setStatic(TrackGameProxy.class, "_deffer_msg", new ArrayList<String>());

        TrackGameProxy.LogPixel("level_up", params("level", "3"));
        TrackGameProxy.LogPixel("shop_open", params("f", "lua"));
        // An event with null params is never sent: only three messages arrive in all below.
        TrackGameProxy.LogPixel("broken", null);
        assertTrue(sent("LogPixel").isEmpty());

        TrackGameProxy.OnWebLogin();
        // A second login does not resend the queue; the total stays 3.
        TrackGameProxy.OnWebLogin();
        // Once logged in, an event is sent at once instead of being queued.
        TrackGameProxy.LogPixel("after", params());

        List<String> texts = sent("LogPixel");
        assertEquals(3, texts.size());
        for (String m : sentTo("LogPixel")) assertTrue(m, m.startsWith("KernelEvent "));
        JSONObject first = new JSONObject(texts.get(0));
        assertEquals("level_up", first.getString("event"));
        JSONObject p = new JSONObject(first.getString("params"));
        assertEquals("3", p.getString("level"));
        // When the caller gives no f, the params gain f = java; a length of 2 shows nothing else
        // is added.
        assertEquals("java", p.getString("f"));
        assertEquals(2, p.length());
        JSONObject second = new JSONObject(texts.get(1));
        assertEquals("shop_open", second.getString("event"));
        // A caller's own f ("lua") is kept, not replaced with java.
        assertEquals("lua", new JSONObject(second.getString("params")).getString("f"));
        assertEquals("after", new JSONObject(texts.get(2)).getString("event"));
    }

    @Test
    public void payClicksAndRemoteConfigGoToTheirObjects() {
        startApp();
        TrackGameProxy.OnPayClick("c1", "g7");
        FirebaseGameProxy.OnFirebaseRemoteConfig("{\"k\":\"v\"}");

        // The pay click text joins both arguments with a semicolon.
        assertEquals(List.of("KernelEvent c1;g7"), sentTo("OnPayClick"));
        assertEquals(List.of("FIREBASE_SDK_PROXY {\"k\":\"v\"}"), sentTo("OnFirebaseRemoteConfig"));
    }

    @Test
    public void gameBridgeInitialisesUnityAdsOnce() throws Exception {
        startApp();
        setStatic(UnityAdsSDK.class, "_inited", false);
        UnityAds.resetForTest();
        assertFalse(UnityAds.isInitialized());

        GameBridge.Init();
        GameBridge.OnLogin();
        GameBridge.OnChangeScene();
        GameBridge.Init();
        GameBridge.Uninit();

        assertTrue(UnityAds.isInitialized());
        // Init called twice among the other lifecycle calls still initialises Unity Ads only once,
        // with the game id from the code and test mode off.
        assertEquals(1, UnityAds.initializeCount());
        assertEquals("YOUR_UNITY_GAME_ID", UnityAds.initializedGameId());
        assertFalse(UnityAds.initializedInTestMode());
    }
}
