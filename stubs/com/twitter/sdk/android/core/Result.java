// Stand-in for the Twitter kit (sign-in and tweeting; not the real kit, no server here): a successful answer: its data (the raw response is not kept).
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data, Object response) {
        this.data = data;
    }
}
