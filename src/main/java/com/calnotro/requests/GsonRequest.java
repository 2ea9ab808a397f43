/*
 * Sends a Volley request whose body is a JSON string, and turns a 200 reply into an instance of
 * clazz using a Gson that reads dates with Config.DATE_FORMAT. getHeaders adds an Authorization
 * token, read from preferences or taken from the application, along with country, language and
 * DataManagerHelper's auth params. On a 301, 302 or 303, deliverError builds a copy of the request
 * aimed at the Location URL and adds it to RequestManager's queue. Otherwise the error goes to
 * OAuthRequestHandling. A body that cannot be parsed falls back to getObject, so a success can
 * carry an empty instance or null.
 */
package com.calnotro.requests;

import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.calnotro.MainApplication;
import com.calnotro.config.Config;
import com.calnotro.managers.DataManagerHelper;
import com.calnotro.managers.RequestManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经过Gson解析的请求
 *
 */
public class GsonRequest<T> extends JsonRequest<T> {
    private static final String TAG = "GsonRequest";

    private static final String HEADER_ACCEPT_LANGUAGE_KEY = "Accept-Language";
    private static final String HEADER_APIKEY = "Authorization";
    private static final String HEADER_DEVICE_TYPE = "DeviceType";
    private static final String HEADER_DEVICE_TOKEN = "DeviceToken";
    private static final String HEADER_COUNTRY_KEY = "Country";

    /**
     * method, requestBody, requestContentType, clazz, ttl and both listeners are kept so
     * deliverError can rebuild an identical request. requestContentType and ttl are read nowhere
     * else here.
     */
    private final int method;
    private final int ttl;
    /**
     * Not final because the String constructor sets it only when the text parses as a JSONObject.
     * getParams falls back to the superclass while it is null.
     */
    private JSONObject jsonRequest;
    private final String requestBody;
    private final Gson gson;
    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;
    private final DataManagerHelper.RequestContentType requestContentType;

    /**
     * The object is serialized once for the Volley body and once for requestBody, so both hold the
     * same text. A null object gives a null body.
     */
    public GsonRequest(int method, String url, JSONObject jsonRequest,
                       DataManagerHelper.RequestContentType requestContentType, Class<T> clazz, int ttl,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
        this.method = method;
        this.ttl = ttl;
        this.jsonRequest = jsonRequest;
        this.requestBody = (jsonRequest == null) ? null : jsonRequest.toString();

        this.gson = new GsonBuilder().setDateFormat(Config.DATE_FORMAT).create();
        this.clazz = clazz;
        this.listener = listener;
        this.errorListener = errorListener;
        this.requestContentType = requestContentType;

    }

    /**
     * Keeps the caller's text as the body unchanged and also tries to parse it into jsonRequest.
     * Text that is not a JSON object, such as a top-level array, leaves jsonRequest null and
     * raises no error. deliverError uses this constructor for redirects.
     */
    public GsonRequest(int method, String url, String jsonRequest,
                       DataManagerHelper.RequestContentType requestContentType, Class<T> clazz, int ttl,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
        this.method = method;
        this.ttl = ttl;
        this.requestBody = jsonRequest;
        if (jsonRequest != null) {
            try {
                this.jsonRequest = new JSONObject(jsonRequest);
            } catch (JSONException e) {
            }
        }

        this.gson = new GsonBuilder().setDateFormat(Config.DATE_FORMAT).create();
        this.clazz = clazz;
        this.listener = listener;
        this.errorListener = errorListener;
        this.requestContentType = requestContentType;

    }

    /**
     * Same as the JSONObject constructor, with the content type fixed to FORM.
     */
    public GsonRequest(int method, String url, JSONObject jsonRequest,
            Class<T> clazz, int ttl,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, jsonRequest, DataManagerHelper.RequestContentType.FORM, clazz, ttl, listener, errorListener);
    }

    @Override
    public void deliverError(VolleyError error) {
        int code = 0;
        if (error.networkResponse != null) {
            code = error.networkResponse.statusCode;
        }
        // if url has been redirected
        final String url = (301 == code || 302 == code || 303 == code)
                ? resolveRedirectUrl(error.networkResponse.headers.get("Location")) : null;
        if (url != null) {
            // The copy goes through the String constructor with the saved body, so it keeps the
            // content type and ttl. A further 301 to 303 on the copy is handled the same way by
            // its own deliverError.
            GsonRequest<T> redirectRequest = new GsonRequest<T>(method, url, requestBody, requestContentType, clazz, ttl, listener, errorListener);
            RequestQueue queue =RequestManager.getRequestQueue();
            queue.add(redirectRequest);

        } else {
            OAuthRequestHandling.processRequestError(this, error, errorListener);
        }
    }

    private String resolveRedirectUrl(String location) {
        if (location == null) {
            return null;
        }
        try {
            URL original = new URL(getUrl());
            URL target = new URL(original, location);
            if (!original.getHost().equalsIgnoreCase(target.getHost())) {
                return null;
            }
            if ("https".equalsIgnoreCase(original.getProtocol())
                    && !"https".equalsIgnoreCase(target.getProtocol())) {
                return null;
            }
            return target.toString();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = new HashMap<String, String>();

        // add auth headers start
        Map<String, String> authParams = DataManagerHelper.getAuthParams();
        Iterator<Map.Entry<String, String>> iter = authParams.entrySet().iterator();

        final String uuid = MainApplication.getCalnoTroSharedPreferences().getString("uuid", "");

        final String token = MainApplication.getCalnoTroSharedPreferences().getString("apikeygen", "");

        final String Country = MainApplication.getCalnoTroSharedPreferences().getString("Country","");
        final String Language = MainApplication.getCalnoTroSharedPreferences().getString("Language","");
        // fall back to the application token when none is stored
        final String token1;
        if (TextUtils.isEmpty(token)){
            token1 = MainApplication.getToken();
        }else {
            token1 = token;
        }

        // POST mode sends the raw token as Authorization together with Country and
        // Accept-Language. When the token is empty, only those two are sent.
        if (Config.AUTH_METHOD == Config.AuthMethod.POST) {
            // post
            if (!TextUtils.isEmpty(token1)) {
                headers.put(HEADER_APIKEY, token1);
                headers.put(HEADER_COUNTRY_KEY, Country);
                headers.put(HEADER_ACCEPT_LANGUAGE_KEY, Language);

            } else if (token1.equals("")){
                headers.put(HEADER_COUNTRY_KEY, Country);
                headers.put(HEADER_ACCEPT_LANGUAGE_KEY, Language);
            }

            // Auth params are copied after the fixed headers, so a param named Authorization,
            // Country or Accept-Language replaces the value set above.
            Map.Entry<String, String> entry;
            while (iter.hasNext()) {
                entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                headers.put(key, value);
            }
        } else {
            // The token is set first, then each auth param overwrites Authorization with Basic
            // plus the Base64 of key:value. Only the last entry the iterator yields survives; a
            // single entry u and p gives Basic dTpw. With no params, the raw token remains.
            if (!TextUtils.isEmpty(token1)) {
                headers.put(HEADER_APIKEY, token1);
            }
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String val = String.format("%s:%s", entry.getKey(), entry.getValue());
                headers.put(HEADER_APIKEY, "Basic " + Base64.encodeToString(val.getBytes(), android.util.Base64.NO_WRAP));
            }
        }
        // add token end

        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * Only a 200 with a non-empty body succeeds. The body is streamed into Gson through a
     * JsonReader over the raw bytes.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        String contentFormat = response.headers.get("Content-Type");
        String sourceFormat = response.headers.get("X-Android-Response-Source");
        T resultObject;
        if (response.statusCode == 200 && response.data.length > 0) {
            ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
            InputStreamReader isr = new InputStreamReader(bais);
            BufferedReader reader = new BufferedReader(isr);
            JsonReader jsonReader = new JsonReader(reader);

            try {
                resultObject = gson.fromJson(jsonReader, clazz);
            } catch (JsonSyntaxException e) {
                // try parsing with JSON array instead
                try {
                    jsonReader.toString();
                    // A top-level array cannot fill a non-array clazz directly, so the raw text is
                    // wrapped under an array key and parsed again. For example, [1,2] becomes
                    // {"array":[1,2]}, which Gson can map onto a field named array.
                    JSONObject convertedObject = new JSONObject();
                    convertedObject.put("array", new JSONArray(new String(response.data)));
                    resultObject = gson.fromJson(convertedObject.toString(), clazz);
                } catch (Exception e2) {
                    /* if not just return empty object */
                    resultObject = getObject();
                }
            } catch (Exception e) {
                /* if not just return empty object */
                resultObject = getObject();
            }
            // The success carries cache metadata from the headers even when the result came from
            // getObject.
            return Response.success(
                    resultObject,
                    HttpHeaderParser.parseCacheHeaders(response));
        } else if (response.statusCode == 200 && "application/json".equalsIgnoreCase(contentFormat) && response.data.length > 0) {
            ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
            InputStreamReader isr = new InputStreamReader(bais);
            BufferedReader reader = new BufferedReader(isr);
            JsonReader jsonReader = new JsonReader(reader);

            try {
                resultObject = gson.fromJson(jsonReader, clazz);
            } catch (JsonSyntaxException e) {
                // try parsing with JSON array instead
                try {
                    jsonReader.toString();
                    JSONObject convertedObject = new JSONObject();
                    convertedObject.put("array", new JSONArray(new String(response.data)));
                    resultObject = gson.fromJson(convertedObject.toString(), clazz);
                } catch (Exception e2) {
                    /* if not just return empty object */
                    resultObject = getObject();
                }
            } catch (Exception e) {
                /* if not just return empty object */
                resultObject = getObject();
            }
            return Response.success(
                    resultObject,
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        // Reached for another status such as 204, or for an empty body. The ParseError then passes
        // through deliverError, which forwards it to OAuthRequestHandling.
        return Response.error(new ParseError(response));
    }

    /**
     * Fallback result when parsing fails: a zero-length array when clazz is an array type,
     * otherwise an instance from the no-argument constructor. If that constructor is missing or
     * inaccessible, or construction throws, the result is null, and callers still receive it as a
     * success.
     */
    public T getObject() {
        T object = null;
        try {
            if (clazz.isArray()) {
                object = clazz.cast(Array.newInstance(clazz.getComponentType(), 0));
            } else {
                object = clazz.newInstance();
            }
        } catch (Exception ex) {
            object = null;
        }
        return object;
    }

    @Override
    public String getBodyContentType() {
        // The content type comes from Config, not from requestContentType. The charset is Volley's
        // params encoding, which is UTF-8 unless getParamsEncoding is overridden.
        return Config.REQUEST_BODY_CONTENT_TYPE.toString() + "; charset=" + getParamsEncoding();
    }

    /**
     * JsonRequest encodes the string passed to the constructor; getParams below plays no part in
     * it.
     */
    @Override
    public byte[] getBody() {
        return super.getBody();
    }

    /**
     * Wraps the JSON text under a data key. With no parsed object, it returns Volley's default.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        if (jsonRequest != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("data", jsonRequest.toString());
            return params;
        } else {
            return super.getParams();
        }
    }

}
