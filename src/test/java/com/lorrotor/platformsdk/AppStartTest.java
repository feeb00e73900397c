/*
 * Drives the app through Robolectric as Android would start it, then checks what
 * TopGameApplication and TopGameUnityActivity leave in Platform's static state, in Adjust and
 * Firebase, and on disk. Each test first sets the statics the start must overwrite. It then builds
 * the activity through the controller and activity fields inherited from GameTestBase and walks it
 * through pause, stop and destroy in that order. Pixels are read back from
 * Platform.arrCachedPixel, which holds them while no pixel domain is set, and background work is
 * awaited with waitFor. One test attaches a hand-made context to a fresh TopGameApplication so its
 * onCreate meets a bad secret.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 1: the app as Android starts it, TopGameApplication then TopGameUnityActivity through its lifecycle. */
public class AppStartTest extends GameTestBase {

    /**
     * True when every given type is a key of the held-pixel map; with no arguments the loop never
     * runs and the answer is true, so each call here passes at least one type.
     */
    private static boolean pixelsHeld(String... types) {
        for (String t : types) if (!Platform.arrCachedPixel.containsKey(t)) return false;
        return true;
    }

    @Test
    public void appStartsAndGoesThroughItsLifecycle() {
        // Values the start must replace; pixels are held back (no domain) so they can be read by type.
        Platform.isHD = Platform.is50mClient = Platform.isAppForAmazon = true;
        Platform.isPermissionGranted = false;
        LoginDataStorage.androidID = "";
        Platform.gpsAdId = "";
        Platform.getGpsAdIdFinished = false;
        Platform.pixelDomain = "";
        Platform.arrCachedPixel.clear();
        // Cleared so the later assertion proves the activity start installs CrashHandler, rather
        // than finding one left from an earlier test.
        Thread.setDefaultUncaughtExceptionHandler(null);

        // TopGameApplication.onCreate: Adjust with the parsed app secret, Firebase.
        AdjustConfig config = Adjust.getConfig();
        assertSame(app(), config.getContext());
        assertEquals("apptoken0000", config.getAppToken());
        // The five numbers come from the AdjustAppSecret string resource; the malformed-secret
        // test below shows that a three-part string leaves the secret null instead.
        assertArrayEquals(new long[]{1, 2, 3, 4, 5}, config.getAppSecret());
        assertTrue(Adjust.isEnabled());
        assertSame(app(), FirebaseApp.getInstance().getApplicationContext());

        controller = Robolectric.buildActivity(TopGameUnityActivity.class); // loads the native library
        // Set to a non-zero value before setup, so reading "0" afterwards shows the start itself
        // writes the native variable back.
        Platform.setVariableToNative(7);
        activity = controller.setup().get();
        // All three flags were forced true above; the start clears each one.
        assertFalse(Platform.isHD || Platform.is50mClient || Platform.isAppForAmazon);
        assertEquals("0", Platform.getVariableToNative());
        assertTrue(new File(Platform.getWritablePath()).isDirectory());
        assertEquals("apk", Platform.appDataVersion()); // apk path handed to native code, no obb
        assertNotNull(Platform.gameHelper());
        assertTrue(Platform.isPermissionGranted);
        assertEquals("0123456789abcdef", LoginDataStorage.androidID);
        // The advertising id arrives off the main thread, so the test polls until the done flag is
        // set and the id is non-empty.
        assertTrue(waitFor(() -> Platform.getGpsAdIdFinished && !Platform.gpsAdId.isEmpty()));
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // onStart pixels; a later pixel runs after the tasks queued before it (Adjust.onResume among them).
        Platform.LogPixel("t1Start");
        assertTrue(waitFor(() -> pixelsHeld("onStart", "OpenApp", "t1Start")));
        assertTrue(Adjust.isResumed());

        // Pausing alone is enough for Adjust to report not resumed, before stop runs.
        controller.pause();
        assertFalse(Adjust.isResumed());
        controller.stop();
        assertTrue(waitFor(() -> pixelsHeld("onStop")));
        // Registered only after stop, so the list records just the destroy step, and a second
        // destroy of the same activity would show up as a repeated entry.
        List<Activity> destroyed = new ArrayList<>();
        app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityDestroyed(Activity a) { destroyed.add(a); }
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
        controller.destroy();
        assertEquals("destroyed once", Collections.singletonList(activity), destroyed);
        assertTrue(waitFor(() -> pixelsHeld("onDestroy")));
    }

    /**
     * Builds and fully sets up a new activity with the given launch intent, replacing the shared
     * controller and activity; the previous activity is not destroyed first.
     */
    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(TopGameUnityActivity.class, intent).setup();
        activity = controller.get();
    }

    @Test
    public void malformedAppSecretIsLoggedAndNotSet() throws Exception {
        // A device whose resources hold a secret of three parts instead of five.
        Resources real = app().getResources();
        // Shares the app's assets, metrics and configuration and differs only for the
        // AdjustAppSecret id, so every other string resolves as usual.
        Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.AdjustAppSecret ? "(1,2,3)" : super.getString(id);
            }
        };
        // Constructed directly rather than through Robolectric, so onCreate runs against the
        // context attached below.
        TopGameApplication application = new TopGameApplication();
        // attachBaseContext is protected on ContextWrapper, hence reflection; it must run before
        // onCreate so that getResources inside onCreate returns the overridden resources.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(application, new ContextWrapper(app()) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
        application.onCreate();
        // A failed parse leaves the secret unset rather than partly filled, and the raw string is
        // logged in brackets under the platformsdk tag.
        assertNull(Adjust.getConfig().getAppSecret());
        assertTrue(ShadowLog.getLogsForTag("platformsdk").stream()
                .anyMatch(l -> l.msg.contains("appSecret parse failed") && l.msg.contains("[(1,2,3)]")));
    }

    @Test
    public void launchExtrasTellAPushOpen() {
        // Reset so the first launch shows that open_type alone does not mark the open as coming
        // from FCM.
        Platform.openGameByFCM = false;
        launch(new Intent().putExtra("open_type", "daily").putExtra("notify_id", "10012"));
        assertEquals("daily", Platform.IsOpenFromPush);
        assertFalse(Platform.openGameByFCM);
        // open_type is taken once: the next start of the same activity is not from a push.
        controller.pause().stop().restart().resume();
        assertEquals("false", Platform.IsOpenFromPush);

        // Unlike open_type, the gttask extra both names the push and sets openGameByFCM.
        launch(new Intent().putExtra("gttask", "task7").putExtra("notify_id", "10011"));
        assertEquals("task7", Platform.IsOpenFromPush);
        assertTrue(Platform.openGameByFCM);

        // An intent with neither extra leaves the string "false", not null or empty.
        launch(new Intent().putExtra("other", "x"));
        assertEquals("false", Platform.IsOpenFromPush);
    }

    /**
     * writeUTF writes a two-byte length followed by modified UTF-8, the same layout the test reads
     * back with RandomAccessFile.readUTF after the start.
     */
    private static void writeVersion(File file, String version) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeUTF(version);
        }
    }

    /**
     * Gives each of the three patch folders a nested file, so clearing a folder takes a recursive
     * delete; two folders sit beside the external files dir via "..", the third under internal
     * files.
     */
    private static File[] makePatches() throws IOException {
        File ext = app().getExternalFilesDir("");
        File[] dirs = {new File(ext, "../patch10"), new File(ext, "../patches_tmp10"), new File(app().getFilesDir(), "patch10")};
        for (File d : dirs) {
            new File(d, "sub").mkdirs();
            assertTrue(new File(d, "sub/a.bundle").createNewFile());
        }
        return dirs;
    }

    @Test
    public void patchFoldersAreClearedOnlyWhenTheVersionChanges() throws Exception {
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        File versionFile = new File(app().getExternalFilesDir(""), "apkVersion.txt");
        // Any value unlike the installed versionName makes the start see a version change.
        writeVersion(versionFile, "0.9.1");
        File[] patches = makePatches();

        startApp();
        // Each folder is gone entirely, not just emptied.
        for (File d : patches) assertFalse(d.getPath(), d.exists());
        // The start rewrites the version file with the installed versionName in the same writeUTF
        // format.
        try (RandomAccessFile in = new RandomAccessFile(versionFile, "r")) {
            assertEquals(version, in.readUTF());
        }

        // Full teardown before restarting, so the second start runs again against a version file
        // that now matches.
        controller.pause().stop().destroy();
        patches = makePatches();
        startApp(); // same version: the downloaded patches stay
        for (File d : patches) assertTrue(d.getPath(), new File(d, "sub/a.bundle").exists());
    }
}
