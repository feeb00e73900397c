/*
 * Feeds Adjust callbacks in through Adjust.deliver* calls, then checks what reaches the game
 * through sent(), what Platform keeps and which pixels the server receives. Before each test the
 * attribution fields, deep link, pixel domain and held pixels are emptied and the ad-id done flag
 * is cleared, so each start begins with nothing known. Attribution goes to the game only once an
 * adid exists, either on the attribution itself or from an earlier session success. The ClientInfo
 * pixel waits in arrCachedPixel until a pixel domain is set and preProcessAdId runs.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustSessionSuccess;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrotor.stubs.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** Job 15: Adjust callbacks through the listeners TopGameApplication set, Adjust and Firebase events. */
public class AttributionTest extends GameTestBase {

    @Before
    public void noAttributionYet() {
        Platform.AdjustAdid = "";
        Platform.AdjustTrackerToken = "";
        Platform.AdjustTrackerName = "";
        Platform.AdjustLabel = "";
        Platform.AdjustJsonStr = "";
        Platform.fbDeepLink = "";
        Platform.pixelDomain = "";
        Platform.arrCachedPixel.clear();
        // Cleared so that startAppWithAdId's wait proves this start's lookup finished.
        Platform.getGpsAdIdFinished = false;
    }

    /** Starts the app and waits for its advertising-id lookup. */
    private void startAppWithAdId() {
        startApp();
        assertTrue(waitFor(() -> Platform.getGpsAdIdFinished));
    }

    /**
     * Fills the four public fields the app reads; an empty adid models an attribution that arrives
     * before Adjust has assigned one.
     */
    private static AdjustAttribution attribution(String adid, String token, String name, String label) {
        AdjustAttribution a = new AdjustAttribution();
        a.adid = adid;
        a.trackerToken = token;
        a.trackerName = name;
        a.clickLabel = label;
        return a;
    }

    /**
     * Matches by substring over every recorded pixel.jpg request, so the part must be specific
     * enough not to match pixels from earlier tests.
     */
    private static boolean pixelWith(String part) {
        for (GameServer.Received r : server().received("pixel.jpg")) {
            if (r.query != null && r.query.contains(part)) return true;
        }
        return false;
    }

    @Test
    public void attributionReachesGameAndClientInfoPixelAndDeferredLink() throws Exception {
        startAppWithAdId();
        assertTrue(Adjust.deliverAttribution(attribution("adj7f3c", "abc12", "Facebook \"Spring\"/EU", "lbl1")));

        List<String> notes = sent("notifyAdjustResult");
        assertEquals(1, notes.size());
        JSONObject json = new JSONObject(notes.get(0));
        assertEquals("adj7f3c", json.getString("adjustADID"));
        assertEquals("abc12", json.getString("adjustTrackerToken"));
        // Quotes and slashes in the tracker name come back unchanged after JSON parsing, so the
        // app escapes them when it builds the string.
        assertEquals("Facebook \"Spring\"/EU", json.getString("adjustTrackerName"));
        assertEquals("lbl1", json.getString("adjustLabel"));
        // The string sent to the game is the same one Platform keeps for GetAdjustJsonStr.
        assertEquals(notes.get(0), Platform.GetAdjustJsonStr());

        // No pixel domain yet: the ClientInfo pixel is held; once a domain is known it is sent.
        assertTrue(waitFor(() -> "no_domain".equals(Platform.arrCachedPixel.get("ClientInfo"))));
        assertFalse(pixelWith("adjustADID=adj7f3c"));
        // Pointing pixels at the server and calling preProcessAdId flushes the held ClientInfo
        // pixel, whose query carries adjustADID and then adjustTrackerToken in that order.
        Platform.pixelDomain = server().url("");
        Platform.preProcessAdId();
        assertTrue(waitFor(() -> pixelWith("adjustADID=adj7f3c&adjustTrackerToken=abc12")));
        // A pixel that has been sent is removed from the held map.
        assertFalse(Platform.arrCachedPixel.containsKey("ClientInfo"));

        Uri link = Uri.parse("topgame://open?campaign=spring");
        assertFalse("the game opens the link, not Adjust", Adjust.deliverDeferredDeeplink(link));
        assertEquals(List.of(link.toString()), sent("notifyDeepLinkData"));
        assertEquals(link.toString(), Platform.GetDeepLinkStr());
    }

    @Test
    public void attributionWithoutAdidWaitsForSessionAdid() throws Exception {
        startAppWithAdId();
        // Without an adid nothing goes to the game; needTrackAdjust records that attribution is
        // still owed, and the tracker values are kept for later.
        Adjust.deliverAttribution(attribution("", "tok9", "Organic", ""));
        assertTrue(sent("notifyAdjustResult").isEmpty());
        assertTrue(Platform.needTrackAdjust);
        assertEquals("", Platform.GetAdjustJsonStr());

        AdjustSessionSuccess session = new AdjustSessionSuccess();
        session.adid = "sess42";
        // A session success only stores its adid; it does not send the pending attribution.
        Adjust.deliverSessionSuccess(session);
        assertTrue(sent("notifyAdjustResult").isEmpty());

        // The next attribution, still without adid, goes out with the session's adid and the kept tracker.
        Adjust.deliverAttribution(attribution("", "", "", "ad-b"));
        JSONObject json = new JSONObject(sent("notifyAdjustResult").get(0));
        assertEquals("sess42", json.getString("adjustADID"));
        assertEquals("tok9", json.getString("adjustTrackerToken"));
        assertEquals("Organic", json.getString("adjustTrackerName"));
        assertEquals("ad-b", json.getString("adjustLabel"));
        // Once the attribution is sent, the pending flag clears.
        assertFalse(Platform.needTrackAdjust);
    }

    @Test
    public void eventsAreLoggedWithTheCodesMapping() {
        startApp();
        // Adjust's tracked list may already hold events from the start, so the count is taken
        // first and only the new event is checked.
        int adjustBefore = Adjust.trackedEvents().size();
        Platform.trackAdjustEvent("k3j9x1");
        Platform.trackFirebaseEvent("PlayRoulette");
        Platform.trackFirebaseEvent("HireGeneral");
        Platform.trackFirebaseEvent("OpenChest");
        idle();

        List<AdjustEvent> adjust = Adjust.trackedEvents();
        assertEquals(adjustBefore + 1, adjust.size());
        assertEquals("k3j9x1", adjust.get(adjustBefore).getEventToken());

        List<FirebaseAnalytics.LoggedEvent> fb = FirebaseAnalytics.loggedEvents();
        assertEquals(3, fb.size());
        // Names map differently: PlayRoulette becomes spend_virtual_currency with value 1,
        // HireGeneral becomes unlock_achievement, and OpenChest keeps its own name with user_id
        // "1".
        assertEquals("spend_virtual_currency", fb.get(0).name);
        assertEquals("PlayRoulette", fb.get(0).params.getString("virtual_currency_name"));
        assertEquals("PlayRoulette", fb.get(0).params.getString("item_name"));
        assertEquals(1.0, fb.get(0).params.getDouble("value"), 0);
        assertEquals("unlock_achievement", fb.get(1).name);
        assertEquals("HireGeneral", fb.get(1).params.getString("achievement_id"));
        assertEquals("OpenChest", fb.get(2).name);
        assertEquals("1", fb.get(2).params.getString("user_id"));
    }
}
