// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): a successful answer: the data and the raw response it came from (may be null).
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;
    public final Object response;

    public Result(T data, Object response) {
        this.data = data;
        this.response = response;
    }
}
