// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): answer of an asynchronous call.
package com.twitter.sdk.android.core;

/**
 * Unlike the Twitter kit's Callback, this one does not implement Retrofit's Callback, so it has
 * only success and failure.
 */
public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
