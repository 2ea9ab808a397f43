/*
 * Stand-in for the Facebook SDK's GraphResponse (facebook-core); see FacebookSdk for why.
 */
package com.facebook;

public final class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
