// Stand-in for the Facebook SDK's sharer: the result of a post.
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
