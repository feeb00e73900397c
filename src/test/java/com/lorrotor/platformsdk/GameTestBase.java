/*
 * Gives every test the same start. setUpDevice clears the recorded Unity messages and
 * FileProvider's static root cache, then sets an android id; startApp then builds the game
 * activity through its full setup. The GameServer is created on first use and kept for the whole
 * JVM, so tests use different paths such as /t1 or /job1 to tell their requests apart. idle and
 * waitFor let tests pump the main looper while background threads answer, and sent reads back the
 * texts UnityPlayer recorded.
 */
package com.lorrotor.platformsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.lorrotor.stubs.GameServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared start for the tests: the app as Android starts it, the game's server and waiting for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Static and never reset: one server serves every test class in the JVM.
     */
    private static GameServer server;
    protected ActivityController<TopGameUnityActivity> controller;
    protected TopGameUnityActivity activity;

    @Before
    public void setUpDevice() throws Exception {
        UnityPlayer.clearMessages();
        // Each test is a new process with new app folders: FileProvider's cache of roots goes with it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // A device has an android id; Robolectric's starts without one.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches TopGameUnityActivity through create, start, resume as Android does. */
    protected TopGameUnityActivity startApp() {
        // Robolectric's setup() runs create, start, post-create, resume and visible, so the
        // activity is fully shown before a test calls into Platform.
        controller = Robolectric.buildActivity(TopGameUnityActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected static GameServer server() {
        if (server == null) server = GameServer.start();
        return server;
    }

    /** Runs what is posted to the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (background work may answer meanwhile); false after 10 s. */
    protected static boolean waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of 10000 ms; the condition is checked after each idle, followed by a
        // 20 ms sleep that gives background threads time between checks.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure instead of looping on.
                return false;
            }
        }
        return false;
    }

    /** The texts the app sent to the game's method, in order. */
    protected static List<String> sent(String method) {
        return UnityPlayer.sentTexts(method);
    }
}
