/*
 * Stand-in for the Facebook SDK's com.facebook.GraphResponse: the answer of a stand-in Graph
 * request, either an object or an error.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * Only the object and the error are kept, unlike the SDK's GraphResponse, which also has the raw
 * response and the connection.
 */
public final class GraphResponse {
    private final JSONObject object;
    private final FacebookRequestError error;

    GraphResponse(JSONObject object, FacebookRequestError error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
