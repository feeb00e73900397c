// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): share outcome type.
package com.facebook.share;

public interface Sharer {

    /**
     * Carries no post id, unlike the real Result.
     */
    class Result {
    }
}
