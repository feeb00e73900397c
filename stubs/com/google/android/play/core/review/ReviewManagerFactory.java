// Stand-in for Play in-app review (not the real library, no store here). requestReviewFlow
// succeeds with a ReviewInfo unless a test said the flow can't be had (setReviewAvailable(false)),
// then it fails with an exception. launchReviewFlow records the activity it was launched for and
// completes. Tasks are real (already complete; their listeners run on the main looper).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class ReviewManagerFactory {
    private static boolean reviewAvailable = true;
    private static final List<Activity> launchedFor = new ArrayList<>();

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                synchronized (ReviewManagerFactory.class) {
                    if (!reviewAvailable) {
                        // Fails with IllegalStateException; the real manager fails with a
                        // ReviewException carrying an error code.
                        return Tasks.forException(new IllegalStateException("In-app review is not available"));
                    }
                }
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                synchronized (ReviewManagerFactory.class) {
                    // Records the call and shows nothing; the real flow may show the review
                    // dialog, subject to quota, and its task never tells whether it did.
                    launchedFor.add(activity);
                }
                return Tasks.forResult(null);
            }
        };
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** Test hook: false makes requestReviewFlow fail (as when no store can offer a review). */
    public static synchronized void setReviewAvailable(boolean available) {
        reviewAvailable = available;
    }

    /** Test hook: how many times launchReviewFlow was launched. */
    public static synchronized int launchedCount() {
        return launchedFor.size();
    }

    /** Test hook: the activities launchReviewFlow was launched for, oldest first (a copy). */
    public static synchronized List<Activity> launchedActivities() {
        return new ArrayList<>(launchedFor);
    }

    /** Test hook: review available again, launch record cleared. */
    public static synchronized void resetForTest() {
        reviewAvailable = true;
        launchedFor.clear();
    }
}
