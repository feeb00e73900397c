/*
 * Sets device state through Robolectric's shadows, starts the app and compares Platform's getters
 * with values worked out from that state. Each test begins with freshProcess, which clears
 * Platform's static battery receiver and turns off obb use, because static state outlives a single
 * test. The After method turns obb use off again. The tests cover battery, memory, storage,
 * network, process importance, the kept rotation, paths and full-screen window flags. Obb lookup
 * is covered by creating files in the app's obb dir on mounted shared storage.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Arrays;

/** Job 18: device values the game reads through Platform, computed from the device. */
public class DeviceInfoTest extends GameTestBase {

    /** Platform.init registers its battery receiver once per process: start as a fresh process does. */
    private static void freshProcess() throws Exception {
        // Reflection because the field is private; setting it to null makes init register a new
        // receiver on the next start.
        Field f = Platform.class.getDeclaredField("batteryReceiver");
        f.setAccessible(true);
        f.set(null, null);
        // Cleared here too, so a start without obb files reports apk.
        ObbHelper.setUsingObb(false);
    }

    @After
    public void obbNoLongerInUse() {
        ObbHelper.setUsingObb(false);
    }

    /**
     * A null scale leaves the extra out entirely, rather than sending zero.
     */
    private static Intent battery(int level, Integer scale) {
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level);
        return scale == null ? i : i.putExtra(BatteryManager.EXTRA_SCALE, scale);
    }

    @Test
    public void batteryLevelFromTheBatteryBroadcast() throws Exception {
        freshProcess();
        startApp();
        app().sendBroadcast(battery(30, 200));
        idle();
        // The level is scaled to a percentage: 30 of 200 gives 15.
        assertEquals(15, Platform.getBatteryLevel());
        app().sendBroadcast(battery(1, 3));
        idle();
        // 1 of 3 gives 33, with the fraction dropped.
        assertEquals(33, Platform.getBatteryLevel());
        // without a scale the broadcast can't give a percentage: the last level stays
        app().sendBroadcast(battery(80, null));
        idle();
        assertEquals(33, Platform.getBatteryLevel());
    }

    @Test
    public void memoryStorageAndForeground() throws Exception {
        freshProcess();
        startApp();
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 3L * 1024 * 1024 * 1024;
        shadowOf(am).setMemoryInfo(mi);
        // Available memory is passed through in bytes, unchanged.
        assertEquals(3L * 1024 * 1024 * 1024, Platform.getAvailableMem());

        // total memory is the first line of /proc/meminfo (MemTotal, in kB)
        long memTotalKb;
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The number is the second whitespace-separated token of the first line; its kB unit
            // is why the expected value is multiplied by 1024.
            memTotalKb = Long.parseLong(r.readLine().split("\\s+")[1]);
        }
        assertEquals(memTotalKb * 1024, Platform.getTotalMem());

        String dir = app().getFilesDir().getAbsolutePath();
        ShadowStatFs.registerStats(dir, 10000, 5000, 2560); // 4 KiB blocks: 2560 available = 10 MiB
        // Free space is reported in whole MiB from the available block count, not from the 5000
        // free blocks.
        assertEquals(10, Platform.getSystemFreeSpace(dir));

        // Another app comes first in the list and stays in the background, so the check must find
        // the game's entry by its process name rather than take the first entry.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                "com.other", 1, new String[]{"com.other"});
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(
                "com.lorrotor.ac", 2, new String[]{"com.lorrotor.ac"});
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Arrays.asList(other, game));
        assertFalse(Platform.isBackground());
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Arrays.asList(other, game));
        // Only the game's importance decides: once its entry says background, so does Platform.
        assertTrue(Platform.isBackground());
    }

    @Test
    public void networkTypeFromTheActiveNetwork() throws Exception {
        freshProcess();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the start so that Platform picks up the active network during init.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        startApp();
        assertEquals("WIFI", Platform.getNetworkType());

        // getNetworkType reads mActiveNetInfo directly, so setting it bypasses the connectivity
        // manager; a mobile network is reported as 3G- followed by the type name.
        Platform.mActiveNetInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        assertEquals("3G-" + Platform.mActiveNetInfo.getTypeName(), Platform.getNetworkType());
        Platform.mActiveNetInfo = null;
        // A null network gives NONE.
        assertEquals("NONE", Platform.getNetworkType());
    }

    @Test
    public void randomRotationChosenOnceThenKept() throws Exception {
        freshProcess();
        startApp();
        // PlayerPrefs file for this package, where the rotation is kept under _randomRotation_.
        SharedPreferences prefs = app().getSharedPreferences("com.lorrotor.ac.v2.playerprefs", 0);
        // first run (Unity has not written its prefs yet): 0 or 1 is drawn and kept
        Platform.initRandomRotation();
        int drawn = Platform.GetRandomRotation();
        assertTrue(drawn == 0 || drawn == 1);
        assertEquals(drawn, prefs.getInt("_randomRotation_", -1));
        // later runs read the kept value
        prefs.edit().putInt("__UNITY_PLAYERPREFS_VERSION__", 1).putInt("_randomRotation_", 1 - drawn).commit();
        Platform.initRandomRotation();
        assertEquals(1 - drawn, Platform.GetRandomRotation());
    }

    @Test
    public void pathsAndScreen() throws Exception {
        freshProcess();
        startApp();
        // The writable path is the package folder under shared storage, created by the start if
        // missing.
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.lorrotor.ac");
        assertEquals(data.getAbsolutePath(), Platform.getWritablePath());
        assertTrue(data.isDirectory());

        // Cache paths follow the storage state at each call: the external cache when mounted, the
        // internal cache otherwise, each with a trailing slash.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(activity.getExternalCacheDir().getAbsolutePath() + "/", Platform.getVoiceCachePath());
        assertEquals(activity.getExternalCacheDir().getAbsolutePath() + "/", Platform.getImageCachePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(activity.getCacheDir().getAbsolutePath() + "/", Platform.getVoiceCachePath());
        assertEquals(activity.getCacheDir().getAbsolutePath() + "/", Platform.getImageCachePath());

        assertFalse("no display cutout on this device", Platform.IsNotchScreen());
        // started full screen (DeviceTools through Platform.fullScreen in onStart)
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
        assertTrue((window.systemUiVisibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }

    /** Shared storage mounted, as on a device (Robolectric starts without one): the obb dir lies there. */
    private static void mountSharedStorage() {
        File storage = ShadowEnvironment.addExternalDir("emulated0");
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates an empty file in the app's obb dir; createNewFile fails if the file already exists,
     * and a leftover file would skew the search.
     */
    private static File obb(String name) throws Exception {
        File dir = app().getObbDir();
        dir.mkdirs();
        File f = new File(dir, name);
        assertTrue(f.createNewFile());
        return f;
    }

    @Test
    public void appDataVersionFromTheObbOfThisVersion() throws Exception {
        freshProcess();
        startApp();
        assertEquals("no obb: the data is in the apk", "apk", Platform.appDataVersion());

        // A second fresh start in the same test, so the obb lookup runs again with files present.
        freshProcess();
        mountSharedStorage();
        obb("main.400.com.lorrotor.ac.obb");
        // The file matching the installed versionCode is chosen even though 400 is higher.
        File exact = obb("main.335.com.lorrotor.ac.obb"); // versionCode 335
        startApp();
        assertEquals("335", Platform.appDataVersion());
        assertTrue(ObbHelper.isUsingObb());
        assertEquals(exact.getAbsolutePath(), ObbHelper.getObbFileName());
    }

    @Test
    public void obbSearchTakesTheHighestVersionOfThisPackage() throws Exception {
        startApp();
        mountSharedStorage();
        // Null while the obb dir holds no matching file.
        assertEquals(null, ObbHelper.getObbPath(app()));
        obb("main.99.com.lorrotor.ac.obb");
        File highest = obb("main.100.com.lorrotor.ac.obb");
        // Neither a patch obb, another package's main obb at 600, nor a directory named like a
        // main obb at 700 may win over 100.
        obb("patch.500.com.lorrotor.ac.obb");
        obb("main.600.com.other.obb");
        assertTrue(new File(app().getObbDir(), "main.700.com.lorrotor.ac.obb").mkdir());
        // 100 beats 99 numerically.
        assertEquals(highest.getAbsolutePath(), ObbHelper.getObbPath(app()));
    }
}
