/*
 * Checks the device login path the game drives. Platform.doLogin runs against the local
 * GameServer, and its answer reaches the game as notifyLoginResult text. Adjust attribution, the
 * Firebase messaging token and remote config travel alongside it as Unity messages. Each test
 * starts the activity first and reads every result from the messages UnityPlayer recorded. The
 * second test writes a device id file on mounted external storage before logging in, and expects
 * that file to win over the computed id until Platform.DeleteDeviceId removes it.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Job 2: device login, started by the game through Platform and LoginJNI. */
public class DeviceLoginTest extends GameTestBase {
    /**
     * Expected uin: a name-based UUID of "Android-" plus the android id that GameTestBase puts in
     * Settings.Secure before each test, so it is the same on every run.
     */
    private static final String UIN = UUID.nameUUIDFromBytes("Android-0123456789abcdef".getBytes()).toString();

    /**
     * Returns the newest text sent to that game method, or null when none was sent; the newest is
     * wanted because earlier calls in the same test leave their own messages.
     */
    private static String last(String method) {
        List<String> texts = sent(method);
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /**
     * Logs in with empty extra fields and version 2.0.1 against the server's /t1 path; if no
     * answer was sent, parsing the null text fails inside this helper rather than at an assertion.
     */
    private static JSONObject login() throws Exception {
        Platform.doLogin(server().url("/t1/index.php"), "", "", "", "2.0.1");
        return new JSONObject(last("notifyLoginResult"));
    }

    @Test
    public void deviceLoginAnswersTheGame() throws Exception {
        startApp();
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = "adid-t1";
        attribution.trackerName = "net/one";
        // Attribution is delivered before login so the login answer can carry its adid, as checked
        // below.
        Adjust.deliverAttribution(attribution);
        // Published before login so the OnFirebaseRemoteConfig message checked later has the
        // "feature" key to carry.
        FirebaseRemoteConfig.getInstance().publishServerValuesForTests(Collections.singletonMap("feature", "on"));

        JSONObject login = login();
        assertEquals(UIN, login.getString("uin"));
        assertEquals(UIN, login.getString("deviceID"));
        assertEquals(1, login.getInt("serverId"));
        assertEquals("adid-t1", login.getString("adjustADID"));
        assertEquals(Platform.gpsAdId, login.getString("gps_adid"));
        assertEquals(app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName,
                login.getString("app_version"));
        JSONObject adjust = new JSONObject(last("notifyAdJustResult"));
        assertEquals("adid-t1", adjust.getString("adjustADID"));
        assertEquals("net/one", adjust.getString("adjustTrackerName"));

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The token and remote config arrive from background work, so the main looper is pumped
        // until both messages are in.
        assertTrue(waitFor(() -> sent("OnAPNSTokenResult").contains(token) && !sent("OnFirebaseRemoteConfig").isEmpty()));
        boolean toProxy = false;
        // Each message is {target object, method, text}; every match overwrites toProxy, so only
        // the last OnFirebaseRemoteConfig message decides the result.
        for (String[] m : UnityPlayer.sentMessages()) {
            if (m[1].equals("OnFirebaseRemoteConfig")) {
                toProxy = m[0].equals("FIREBASE_SDK_PROXY") && new JSONObject(m[2]).getString("feature").equals("on");
            }
        }
        assertTrue(toProxy);

        // Replaying the JNI callbacks must resend the very same login text and send one empty
        // notifyRestartGame; the count of two includes the answer from login() above.
        LoginJNI.runDeviceLoginSuccess();
        LoginJNI.runRestartGame();
        assertTrue(waitFor(() -> sent("notifyLoginResult").size() == 2 && sent("notifyRestartGame").size() == 1));
        assertEquals(login.toString(), last("notifyLoginResult"));
        assertEquals("", last("notifyRestartGame"));
    }

    @Test
    public void deviceIdIsKeptAcrossLoginsUntilDeleted() throws Exception {
        // Storage is marked mounted before startApp so the app sees it as mounted from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startApp();
        // An earlier install left its device id on the SD card.
        File kept = new File(Environment.getExternalStorageDirectory(), "." + app().getPackageName() + ".deviceid");
        Files.write(kept.toPath(), "device-from-before".getBytes(StandardCharsets.UTF_8));

        JSONObject first = login();
        assertEquals(UIN, first.getString("uin"));
        // uin stays the computed id while deviceID takes the file's value, and a second login
        // reads the same file again.
        assertEquals("device-from-before", first.getString("deviceID"));
        assertEquals("device-from-before", login().getString("deviceID"));

        // After deletion the file is gone and the next login falls back to the computed id.
        Platform.DeleteDeviceId();
        assertFalse(kept.exists());
        assertEquals(UIN, login().getString("deviceID"));
    }
}
