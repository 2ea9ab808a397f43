/*
 * Forwards a failed request's error to its error listener. Every path calls onErrorResponse
 * exactly once, whether or not a network response exists and whatever its status, and the static
 * synchronized method lets only one thread do so at a time.
 */
package com.calnotro.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.Semaphore;

public class OAuthRequestHandling {

    private static final String TAG = "OAuthRequestHandling";
    private static Semaphore refreshToken = new Semaphore(1);

    public static synchronized void processRequestError(final Request<?> request, final VolleyError error, final Response.ErrorListener errorListener) {
        if (error.networkResponse == null) {
            errorListener.onErrorResponse(error);
            return;
        }

        if (401 == error.networkResponse.statusCode) {
            errorListener.onErrorResponse(error);
        } else {
                errorListener.onErrorResponse(error);
        }
    }
}
