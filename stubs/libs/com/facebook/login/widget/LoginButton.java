/*
 * Stand-in for the Facebook SDK's LoginButton (facebook-login); see FacebookSdk for why. Inflated from a
 * layout; a click signs in at once through LoginManager with the permissions last set, and calls the
 * registered callback's onSuccess.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {
    private List<String> permissions = Collections.emptyList();
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Continuar com o Facebook");
        }
        setOnClickListener(view -> {
            LoginResult result = LoginManager.getInstance().logIn(permissions);
            if (callback != null) {
                callback.onSuccess(result);
            }
        });
    }

    public void setPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
