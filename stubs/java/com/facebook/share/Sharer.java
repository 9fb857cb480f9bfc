// Stand-in for the Facebook share SDK's sharer; only its result type is named by the app.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
