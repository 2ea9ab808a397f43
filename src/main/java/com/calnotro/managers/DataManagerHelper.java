package com.calnotro.managers;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.calnotro.models.ErrorModel;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * What the requests share: their content types, the extra auth headers and the turning of a
 * Volley error into the ErrorModel the screens read.
 */
public class DataManagerHelper {

    public enum RequestContentType { FORM, JSON }

    /**
     * Headers added to every request beside the token, country and language: none.
     */
    public static Map<String, String> getAuthParams() {
        return new HashMap<String, String>();
    }

    /**
     * The HTTP status, and the server's "Message" when its body has one.
     */
    public static ErrorModel getErrorModel(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            return new ErrorModel(0, error.getMessage() != null ? error.getMessage() : error.toString());
        }
        String message = null;
        if (response.data != null && response.data.length > 0) {
            String body = new String(response.data, StandardCharsets.UTF_8);
            try {
                message = new JSONObject(body).optString("Message", null);
            } catch (Exception e) {
                message = body;
            }
        }
        return new ErrorModel(response.statusCode, message != null ? message : "HTTP " + response.statusCode);
    }
}
