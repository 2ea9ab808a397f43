/*
 * Stand-in for the Facebook SDK's FacebookSdk (facebook-core). The Facebook login SDK is not served for
 * this build and its login needs Facebook's app or servers; the stand-in signs in at once as one fixed
 * account (see LoginManager). This class keeps the application context, where the current access token
 * is stored.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    static SharedPreferences preferences() {
        if (applicationContext == null) {
            throw new IllegalStateException("FacebookSdk.sdkInitialize has not been called");
        }
        return applicationContext.getSharedPreferences("com.facebook.AccessToken", Context.MODE_PRIVATE);
    }
}
