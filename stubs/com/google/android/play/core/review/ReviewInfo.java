// Stand-in for Play in-app review (not the real library, no store here): the ticket that
// requestReviewFlow hands out and launchReviewFlow takes. It names the package it was made for.
package com.google.android.play.core.review;

public final class ReviewInfo {
    private final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "ReviewInfo{packageName=" + packageName + "}";
    }
}
