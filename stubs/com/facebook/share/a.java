// Stand-in for the Facebook Android SDK: the sharer (Sharer) and its result a_2, which holds the
// id of the post.
package com.facebook.share;

public interface a {

    final class a_2 {
        private final String postId;

        public a_2(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "post " + postId;
        }
    }
}
