/*
 * Stand-in for the Facebook SDK's AppEventsLogger (facebook-core); see FacebookSdk for why. App events go
 * to Facebook's servers, which are out of reach here: activating them does nothing.
 */
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
