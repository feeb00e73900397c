// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): the answer to a
// GraphRequest. toString gives the JSON text of the answer.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphResponse {

    private final GraphRequest request;
    private final String rawResponse;

    GraphResponse(GraphRequest request, String rawResponse) {
        this.request = request;
        this.rawResponse = rawResponse;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public JSONObject getJSONObject() {
        try {
            return new JSONObject(rawResponse);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The error message when the answer is an error, else null. */
    public String getErrorMessage() {
        JSONObject json = getJSONObject();
        JSONObject error = json == null ? null : json.optJSONObject("error");
        return error == null ? null : error.optString("message", null);
    }

    @Override
    public String toString() {
        return rawResponse;
    }
}
