// Stand-in for Play in-app review (not the real library, no store here): the ticket that
// requestReviewFlow hands out and launchReviewFlow takes.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
