/*
 * Stand-in for Google Analytics (play-services-analytics): not served for this build, and it reports to
 * Google's servers through the Google Play services app, which this host lacks. It does nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
