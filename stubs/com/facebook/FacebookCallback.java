// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): outcome listener of login and share.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
