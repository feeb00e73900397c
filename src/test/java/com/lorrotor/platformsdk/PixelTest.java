/*
 * Checks how Platform.LogPixel sends tracking pixels as GET requests to pixelDomain plus
 * pixel.jpg, and how pixels logged too early wait in Platform.arrCachedPixel, keyed by event name
 * with the reason they wait, until LoginJNI.onDologin gives the domain or GpsAdidTask ends the
 * ad-id lookup. startWithoutDomain resets the static fields of Platform and LoginDataStorage, so
 * each test starts with nothing held and no domain. Each test logs in under its own path prefix
 * and counts the requests server() received there, so tests never see each other's pixels.
 * drainPixels follows every step that logs, because sending runs on AsyncTask's serial executor
 * and not on the test thread.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorrotor.stubs.GameServer;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 5: tracking pixels sent to {domain}/pixel.jpg, held back until the domain and the ad id are known. */
public class PixelTest extends GameTestBase {

    /** Waits until every pixel handed to NetTask so far has been handled (NetTask runs on AsyncTask's serial executor). */
    private static void drainPixels() throws InterruptedException {
        // A marker task queued behind every earlier one on the serial executor; once it counts
        // down, all pixels before it have been handled.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails the test after ten seconds instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** A fresh start: no domain, no uuid kept; the app's ad-id lookup ended and its start pixels handled. */
    private void startWithoutDomain() throws InterruptedException {
        // Drains first so pixels from a previous test cannot land after the reset.
        drainPixels();
        Platform.pixelDomain = "";
        Platform.getGpsAdIdFinished = false;
        Platform.arrCachedPixel.clear();
        // With the in-memory uuid empty, the app has to read it back or create it.
        LoginDataStorage.pixelUUID = "";
        startApp();
        // startApp starts the ad-id lookup; the test waits for it, then drains the start pixels it
        // triggers.
        assertTrue(waitFor(() -> Platform.getGpsAdIdFinished));
        drainPixels();
    }

    private static void login(String path) {
        // The pixel domain is taken from this login URL.
        LoginJNI.onDologin(server().url(path), "check", "bind", "google");
    }

    @Test
    public void pixelsHeldForWantOfADomainAreSentOnceTheLoginGivesIt() throws Exception {
        startWithoutDomain();
        Platform.LogPixel(PixelDefine.CLIENT_INFO);
        // Logged twice, but the map is keyed by event name, so ClientInfo is held once.
        Platform.LogPixel(PixelDefine.CLIENT_INFO);
        drainPixels();

        Map<String, String> held = new LinkedHashMap<>();
        held.put("onStart", "no_domain");
        held.put("OpenApp", "no_domain");
        held.put("ClientInfo", "no_domain");
        // Copied so the comparison is by content whatever map type the field is; Map.equals
        // ignores order.
        assertEquals(held, new LinkedHashMap<>(Platform.arrCachedPixel));

        login("/px-main/index.php");
        drainPixels();
        // Three pixels held, the one logged twice among them: three sent.
        List<GameServer.Received> got = server().received("/px-main/");
        // Three held keys, three requests.
        assertEquals(3, got.size());
        String uuid = Platform.getPixelUUID();
        assertFalse(Platform.gpsAdId.isEmpty());
        for (GameServer.Received r : got) {
            assertEquals("GET", r.method);
            assertEquals("/px-main/pixel.jpg", r.path);
            assertTrue(r.query, r.query.startsWith("client=u3d&os=2&"));
            // Every request carries the Funnel/ClientInfo event part, whatever key it was held
            // under.
            assertTrue(r.query, r.query.contains("&eventType=Funnel&eventSubType=ClientInfo"));
            assertTrue(r.query, r.query.contains("&uuid=" + uuid + "&android_id=0123456789abcdef&gps_adid=" + Platform.gpsAdId + "&"));
        }
        // The cache is emptied once the held pixels are sent.
        assertTrue(Platform.arrCachedPixel.isEmpty());

        String param = Platform.getAppParam();
        // The app param reports the same uuid and ad id as the pixels.
        assertTrue(param, param.contains("&PixelUUID=" + uuid + "&Channel=google&gps_adid=" + Platform.gpsAdId + "&android_id=0123456789abcdef&"));
        // The uuid is kept: the same after the in-memory copy is gone.
        LoginDataStorage.pixelUUID = "";
        assertEquals(uuid, Platform.getPixelUUID());
    }

    @Test
    public void pixelsHeldForWantOfTheAdIdAreSentWhenTheLookupEnds() throws Exception {
        startWithoutDomain();
        // Drops whatever the start held, so only the pixel logged below is counted.
        Platform.arrCachedPixel.clear();
        // The ad-id lookup has not ended yet when the login gives the domain.
        Platform.getGpsAdIdFinished = false;
        login("/px-adid/index.php");
        Platform.LogPixel(PixelDefine.CLIENT_INFO);
        drainPixels();

        // The domain is now known, so the pixel waits with the reason no_gps_adid and nothing is
        // sent.
        assertEquals("no_gps_adid", Platform.arrCachedPixel.get("ClientInfo"));
        assertTrue(server().received("/px-adid/").isEmpty());
        // While the lookup has not ended, the app param reports PERMISSION_NOT_GRANTED in place of
        // the uuid.
        assertTrue(Platform.getAppParam().contains("&PixelUUID=PERMISSION_NOT_GRANTED&"));

        // Ending the lookup sends the held pixel: exactly one request, and the cache is empty
        // again.
        new Platform.GpsAdidTask().execute();
        assertTrue(waitFor(() -> Platform.getGpsAdIdFinished));
        drainPixels();
        assertEquals(1, server().received("/px-adid/").size());
        assertTrue(Platform.arrCachedPixel.isEmpty());
    }

    @Test
    public void withoutPlayServicesTheAdIdIsEmptyAndPixelsStillGo() throws Exception {
        startWithoutDomain();
        // Play services reported missing: the lookup still finishes, with an empty ad id.
        GoogleApiAvailability.setAvailabilityForTests(app(), ConnectionResult.SERVICE_MISSING);
        Platform.getGpsAdIdFinished = false;
        new Platform.GpsAdidTask().execute();
        assertTrue(waitFor(() -> Platform.getGpsAdIdFinished));
        assertEquals("", Platform.gpsAdId);

        login("/px-noplay/index.php");
        Platform.LogPixel(PixelDefine.CLIENT_INFO);
        drainPixels();
        List<GameServer.Received> got = server().received("/px-noplay/");
        assertFalse(got.isEmpty());
        // Pixels are sent anyway, with an empty gps_adid parameter.
        for (GameServer.Received r : got) assertTrue(r.query, r.query.contains("&gps_adid=&"));
    }

    @Test
    public void theDomainIsTheLoginUrlBeforeIndexPhpWithOrWithoutATrailingSlash() throws Exception {
        startWithoutDomain();
        Platform.arrCachedPixel.clear();

        login("/dom-a/index.php");
        // "/dom-a/index.php" becomes "/dom-a/", keeping the slash before index.php.
        assertEquals(server().url("/dom-a/"), Platform.pixelDomain);
        Platform.LogPixel(PixelDefine.CLIENT_INFO);
        drainPixels();

        // Without index.php the URL is kept whole, with no trailing slash.
        login("/dom-b");
        assertEquals(server().url("/dom-b"), Platform.pixelDomain);
        Platform.LogPixel(PixelDefine.CLIENT_INFO);
        drainPixels();

        assertEquals("/dom-a/pixel.jpg", server().received("/dom-a").get(0).path);
        // The pixel path for "/dom-b" still reads "/dom-b/pixel.jpg", so a slash is supplied when
        // the domain lacks one.
        assertEquals("/dom-b/pixel.jpg", server().received("/dom-b").get(0).path);
        // Exactly one pixel per login: two requests in all under "/dom-".
        assertEquals(2, server().received("/dom-").size());
    }
}
