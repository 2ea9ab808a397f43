/*
 * Stand-in for the Facebook SDK's LoginManager (facebook-login); see FacebookSdk for why. logIn signs in at
 * once as the stand-in's one account, with a new token granting public_profile and the permissions asked.
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class LoginManager {
    // The Facebook user id of the stand-in's one account (its profile is in GraphRequest).
    private static final String USER_ID = "100000000000001";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public LoginResult logIn(Collection<String> permissions) {
        List<String> granted = new ArrayList<>(permissions);
        granted.add("public_profile");
        AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString().replace("-", ""), USER_ID, granted));
        return new LoginResult();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
