/*
 * Checks both ways Platform.requestInAppReview can go. When the review flow is available, it is
 * launched on the game activity and no store page opens. When ReviewManagerFactory reports no
 * flow, the market page for the app opens instead. The factory's state is static, so it is reset
 * before and after every test.
 */
package com.lorrotor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.play.core.review.ReviewManagerFactory;

import org.junit.After;
import org.junit.Test;


/** Job 17: Platform.requestInAppReview launches the review flow, or opens the store page without one. */
public class InAppReviewTest extends GameTestBase {

    @After
    public void resetReview() {
        ReviewManagerFactory.resetForTest();
    }

    @Test
    public void reviewFlowLaunchedForTheGameActivity() {
        ReviewManagerFactory.resetForTest();
        startApp();
        Platform.requestInAppReview();
        assertTrue(waitFor(() -> ReviewManagerFactory.launchedCount() == 1));
        assertSame(activity, ReviewManagerFactory.launchedActivities().get(0));
        // One more idle, so a store page started late would still be caught by the check below.
        idle();
        assertNull("no store page while the flow can be had",
                shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void storePageOpenedWhenNoReviewFlow() {
        ReviewManagerFactory.resetForTest();
        ReviewManagerFactory.setReviewAvailable(false);
        startApp();
        Platform.requestInAppReview();
        // The store page comes from background work; waitFor cannot hand back the intent, so this
        // loop idles and polls the start queue for up to 10 s.
        Intent store = null;
        long end = System.currentTimeMillis() + 10000;
        while (store == null && System.currentTimeMillis() < end) {
            idle();
            store = shadowOf(app()).getNextStartedActivity();
        }
        assertNotNull("store page opened", store);
        assertEquals(0, ReviewManagerFactory.launchedCount());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market details uri for the app's package, started with FLAG_ACTIVITY_NEW_TASK.
        assertEquals("market://details?id=com.lorrotor.ac", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
