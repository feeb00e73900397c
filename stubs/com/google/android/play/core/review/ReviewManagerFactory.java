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
    private static final Object LOCK = new Object();
    private static boolean reviewAvailable = true;
    private static final List<Activity> launchedFor = new ArrayList<>();

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return new StandInReviewManager(context.getPackageName());
    }

    private static final class StandInReviewManager implements ReviewManager {
        private final String packageName;

        StandInReviewManager(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public Task<ReviewInfo> requestReviewFlow() {
            boolean available;
            synchronized (LOCK) {
                available = reviewAvailable;
            }
            if (!available) {
                return Tasks.forException(
                        new IllegalStateException("In-app review is not available for " + packageName));
            }
            return Tasks.forResult(new ReviewInfo(packageName));
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
            if (activity == null) {
                return Tasks.forException(new IllegalArgumentException("activity is null"));
            }
            if (reviewInfo == null) {
                return Tasks.forException(new IllegalArgumentException("reviewInfo is null"));
            }
            synchronized (LOCK) {
                launchedFor.add(activity);
            }
            return Tasks.forResult(null);
        }
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** Test hook: false makes requestReviewFlow fail (as when no store can offer a review). */
    public static void setReviewAvailable(boolean available) {
        synchronized (LOCK) {
            reviewAvailable = available;
        }
    }

    /** Test hook: how many times launchReviewFlow was launched (with an activity and a ReviewInfo). */
    public static int launchedCount() {
        synchronized (LOCK) {
            return launchedFor.size();
        }
    }

    /** Test hook: the activities launchReviewFlow was launched for, oldest first (a copy). */
    public static List<Activity> launchedActivities() {
        synchronized (LOCK) {
            return new ArrayList<>(launchedFor);
        }
    }

    /** Test hook: review available again, launch record cleared. */
    public static void resetForTest() {
        synchronized (LOCK) {
            reviewAvailable = true;
            launchedFor.clear();
        }
    }
}
