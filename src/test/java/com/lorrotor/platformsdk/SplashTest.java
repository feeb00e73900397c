/*
 * Checks that UnitySplashManager lays one full-size black view over the Unity player inside the
 * activity's content view and ignores a repeated show. It also checks that hide takes the cover
 * away, including when hide is called twice from another thread. The cover's removal and the
 * showLogOk flag both arrive through tasks on the main looper, so the test runs them with idle().
 * The hide in finally leaves the content view holding only the player even when an assertion
 * fails.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

/** Job 21: the black splash cover over the Unity player. */
public class SplashTest extends GameTestBase {

    @Test
    public void blackCoverShownOnceOverThePlayerAndRemovedOnHide() throws Exception {
        startApp();
        UnitySplashManager splash = UnitySplashManager.getInstance();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The flag is cleared before the show so that the later wait sees it set by this show, not
        // left over from an earlier one on the same instance.
        splash.showLogOk = false;
        splash.SetMainContext(activity);
        try {
            splash.onShowSplashView(activity.getUnityPlayer());
            // The player stays at index 0 and the cover goes to index 1, so the cover is drawn on
            // top of the player.
            assertEquals(2, content.getChildCount());
            assertSame(activity.getUnityPlayer(), content.getChildAt(0));
            View cover = content.getChildAt(1);
            assertEquals(Color.BLACK, ((ColorDrawable) cover.getBackground()).getColor());
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, cover.getLayoutParams().width);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, cover.getLayoutParams().height);

            splash.onShowSplashView(activity.getUnityPlayer());
            assertEquals("shown once", 2, content.getChildCount());

            // showLogOk comes from the 500 ms timer through the UI thread (well before the 5 s fallback)
            assertFalse(splash.showLogOk);
            // Waits up to 3 s and runs posted main-looper tasks every 20 ms, because the flag is
            // set by a task on the UI thread and never turns true without idle().
            long end = System.currentTimeMillis() + 3000;
            while (!splash.showLogOk && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            assertTrue(splash.showLogOk);
        } finally {
            // Runs in finally so that a failed assertion above still removes the cover before the
            // count below is checked.
            splash.onHideSplashView();
            idle();
        }
        assertEquals(1, content.getChildCount());
        assertSame(activity.getUnityPlayer(), content.getChildAt(0));

        // hidden: a later show covers the player again
        splash.onShowSplashView(activity.getUnityPlayer());
        assertEquals(2, content.getChildCount());
        // The engine asks twice from its own thread, before the UI thread removes the cover.
        Thread engine = new Thread(() -> {
            splash.onHideSplashView();
            splash.onHideSplashView();
        });
        engine.start();
        engine.join();
        // The two hides only post work; idle() runs the removal. One child remains, not zero, so
        // the second hide did not take the player out as well.
        idle();
        assertEquals(1, content.getChildCount());
    }
}
