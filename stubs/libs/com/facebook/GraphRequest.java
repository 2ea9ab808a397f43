/*
 * Stand-in for the Facebook SDK's GraphRequest (facebook-core); see FacebookSdk for why. The "me" request
 * answers, on the main thread, for the current access token only: the fields asked for in the "fields"
 * parameter (id and name by default) that the fixed account has and the token's permissions allow.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    // The profile of the stand-in's one account (its id comes with the token, see LoginManager):
    // field, the permission that shows it, value (birthday as MM/DD/YYYY).
    private static final String[][] PROFILE = {
            { "name", "public_profile", "Usuário Facebook" },
            { "email", "email", "usuario.facebook@example.com" },
            { "birthday", "user_birthday", "05/20/1990" } };

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current == null || !current.getToken().equals(accessToken.getToken())) {
                callback.onCompleted(null, new GraphResponse(new FacebookRequestError("Error validating access token: the session is invalid")));
                return;
            }
            try {
                callback.onCompleted(me(), new GraphResponse(null));
            } catch (JSONException e) {
                callback.onCompleted(null, new GraphResponse(new FacebookRequestError(e.getMessage())));
            }
        });
    }

    private JSONObject me() throws JSONException {
        JSONObject me = new JSONObject();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            field = field.trim();
            if (field.equals("id")) {
                me.put("id", accessToken.getUserId());
            }
            for (String[] entry : PROFILE) {
                if (entry[0].equals(field) && accessToken.permissions.contains(entry[1])) {
                    me.put(entry[0], entry[2]);
                }
            }
        }
        return me;
    }
}
