/*
 * Runs the app's start under Robolectric as a JUnit test, either from main through JUnitCore or
 * from a test runner. It gives the device an android id, builds and sets up TopGameUnityActivity,
 * calls Platform.doLogin once and runs the main looper. It then prints every message sent to
 * Unity.
 */
package com.lorrotor.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.lorrotor.platformsdk.Platform;
import com.lorrotor.platformsdk.TopGameUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * The start (README): Robolectric, the Android host here, builds TopGameApplication from the
 * manifest and launches TopGameUnityActivity; then the game's part: one device login, and every
 * message the app sent to Unity is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        // Runs this class's tests and prints each failure's stack trace; the exit code is 0 only
        // when all passed.
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // A device has an android id; Robolectric's starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        // setup() takes the activity through create, start and resume, so the app is running
        // before the login.
        Robolectric.buildActivity(TopGameUnityActivity.class).setup();
        Platform.doLogin("https://login.invalid/index.php", "", "", "", "1.0.0");
        // Runs the tasks posted to the main looper during setup and login, so that their Unity
        // messages exist before they are printed.
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] m : UnityPlayer.sentMessages()) {
            System.out.println("UnitySendMessage " + m[0] + " " + m[1] + " " + m[2]);
        }
    }
}
