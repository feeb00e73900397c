// Stand-in for the Zendesk support SDK (not the real SDK, no server here): the answer to a
// provider call, either a result or an error.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse errorResponse);
}
