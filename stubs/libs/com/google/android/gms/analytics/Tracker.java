/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics); see GoogleAnalytics. It does nothing.
 */
package com.google.android.gms.analytics;

public final class Tracker {
    Tracker() {
    }
}
