/*
 * Stand-in for the Facebook SDK's LoginResult (facebook-login): handed to FacebookCallback.onSuccess; the
 * app reads the new token from AccessToken.getCurrentAccessToken(). See FacebookSdk for why.
 */
package com.facebook.login;

public final class LoginResult {
    LoginResult() {
    }
}
