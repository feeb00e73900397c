// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): the answer to a
// GraphRequest. toString gives the JSON text of the answer.
package com.facebook;

public final class GraphResponse {

    private final String rawResponse;

    GraphResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    @Override
    public String toString() {
        // The SDK's toString instead gives a summary of response code, body and error.
        return rawResponse;
    }
}
