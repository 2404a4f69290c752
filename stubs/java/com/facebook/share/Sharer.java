/**
 * Stand-in for the Facebook SDK's Sharer (not the real library): only its Result, the id of the
 * post a share screen made (see com.facebook.share.widget.ShareDialog).
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
