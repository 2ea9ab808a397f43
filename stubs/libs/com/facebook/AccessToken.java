/*
 * Stand-in for the Facebook SDK's AccessToken (facebook-core); see FacebookSdk for why. The current token
 * is kept in the app's preferences, so it outlives the process as the real one does.
 */
package com.facebook;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Carries only token, user id and permissions, and never expires; each current-token read rebuilds
 * it from preferences instead of keeping one cached instance.
 */
public final class AccessToken {
    private final String token;
    private final String userId;
    final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences preferences = FacebookSdk.preferences();
        String token = preferences.getString("token", null);
        if (token == null) {
            return null;
        }
        return new AccessToken(token, preferences.getString("userId", null),
                Arrays.asList(TextUtils.split(preferences.getString("permissions", ""), ",")));
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = FacebookSdk.preferences().edit().clear();
        if (accessToken != null) {
            editor.putString("token", accessToken.token)
                    .putString("userId", accessToken.userId)
                    .putString("permissions", TextUtils.join(",", accessToken.permissions));
        }
        editor.apply();
    }
}
