/*
 * Stand-in for OneSignal 4.x (com.onesignal:OneSignal): no 4.x release is served for this build (5.x has
 * another API), and push delivery needs OneSignal's servers. Every call does nothing.
 */
package com.onesignal;

import android.content.Context;

public final class OneSignal {
    private OneSignal() {
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }

    public static void promptForPushNotifications() {
    }

    public static void sendTag(String key, String value) {
    }
}
