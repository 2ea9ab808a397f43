/*
 * Stand-in for Google Sign-In's account picker (play-services-auth): real sign-in needs the Google Play
 * services app, which this host lacks. Opened by GoogleSignInClient.getSignInIntent(), it signs in at once
 * as one fixed account, with what the options ask for: the e-mail when requested, and an ID token for the
 * requested server client ID (an unsigned JWT naming the account; no Google key can sign it here). It keeps
 * the account as the last signed-in one and returns it as the activity result. Needs a manifest entry.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class SignInActivity extends Activity {
    static final String EXTRA_OPTIONS = "com.google.android.gms.auth.api.signin.OPTIONS";
    static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.ACCOUNT";

    // The one account this stand-in signs in as.
    private static final String ID = "100000000000000000001";
    private static final String GIVEN_NAME = "Usuário";
    private static final String FAMILY_NAME = "Google";
    private static final String EMAIL = "usuario.google@example.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInOptions options = getIntent().getParcelableExtra(EXTRA_OPTIONS);
        try {
            GoogleSignInAccount account = signIn(options, System.currentTimeMillis() / 1000);
            Storage.getInstance(this).saveDefaultGoogleSignInAccount(account, options);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static GoogleSignInAccount signIn(GoogleSignInOptions options, long now) throws JSONException {
        JSONArray scopes = new JSONArray();
        for (Scope scope : options.getScopes()) {
            scopes.put(scope.getScopeUri());
        }
        boolean withEmail = options.getScopes().contains(new Scope(Scopes.EMAIL));
        JSONObject account = new JSONObject()
                .put("id", ID)
                .put("displayName", GIVEN_NAME + " " + FAMILY_NAME)
                .put("givenName", GIVEN_NAME)
                .put("familyName", FAMILY_NAME)
                .put("expirationTime", String.valueOf(now + 3600))
                .put("obfuscatedIdentifier", ID)
                .put("grantedScopes", scopes);
        if (withEmail) {
            account.put("email", EMAIL);
        }
        if (options.getServerClientId() != null) {
            JSONObject claims = new JSONObject().put("aud", options.getServerClientId()).put("sub", ID)
                    .put("iat", now).put("exp", now + 3600);
            if (withEmail) {
                claims.put("email", EMAIL);
            }
            account.put("tokenId", base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + ".");
        }
        // play-services-base's own reader of a stored account (these are its keys): the one way its
        // GoogleSignInAccount can be made with an id, a token, an e-mail and a name.
        return GoogleSignInAccount.zab(account.toString());
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
