// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): share outcome type.
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        /** The id of the new post, or null when the share screen gave none. */
        public String getPostId() {
            return postId;
        }
    }
}
