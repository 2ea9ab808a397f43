/*
 * Stand-in for the Facebook SDK's FacebookRequestError (facebook-core): the error of a failed GraphRequest.
 * See FacebookSdk for why.
 */
package com.facebook;

public final class FacebookRequestError {
    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
