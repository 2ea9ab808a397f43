/*
 * Builds a multipart/form-data POST with Apache's MultipartEntityBuilder from a QueryMap and, for
 * the constructors that take a File, the file itself, then parses the JSON reply into clazz with
 * Gson. Each constructor stores its inputs, adds the parts in buildMultipartEntity and builds
 * httpentity once. getBodyContentType and getBody both read that one entity, so the boundary in
 * the header matches the boundary in the bytes. getHeaders sends DataManagerHelper's auth params,
 * either as plain headers or folded into a Basic Authorization value.
 */
package com.calnotro.requests;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.calnotro.config.Config;
import com.calnotro.managers.DataManagerHelper;
import com.calnotro.managers.QueryMap;
import com.calnotro.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.CharsetUtils;

public class MultipartRequest<T> extends Request<T> {
    private static final String TAG = MultipartRequest.class.getSimpleName();

    /**
     * Alphabet for the random 30-character boundary made in the File constructor.
     */
    private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    /**
     * The Content-Type of the request.
     */
    private final String mimeType;
    /**
     * The byte content of the request
     */
    private final byte[] bytes;
    File myfile;
    /**
     * Created with each instance, so a constructor can set mode, charset and boundary on it before
     * any part is added.
     */
    MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
    private String FILE_PART_NAME = "file";
    private static final String AVATAR = "avatar";
    private static final String IMAGE = "IMAGE";
    private static final String FILE_TYPE = "fileType";
    private static final String UPLOAD_TYPE = "uploadType";
    /*
     * built multipart entity
     */
    HttpEntity httpentity;
    private String boundary = null;

    /**
     * The listener for successful responses.
     */
    private final Response.Listener<T> mListener;
    /**
     * The error listener interface for error handling
     */
    private Response.ErrorListener errorListener;
    /**
     * The filename of the request
     */
    private String filename;
    /**
     * The parameters of the request to be passed to server.
     */
    private QueryMap queryMap;
    private final Gson gson = new GsonBuilder().setDateFormat(Config.DATE_FORMAT).create();
    /**
     * The type of object of request
     */
    private final Class<T> clazz;

    /**
     * Instantiates a new multipart request.
     *
     * @param url           The url of the request
     * @param queryMap      The parameters of the request to be passed to server
     * @param errorListener the error listener interface
     * @param listener      the listener interface for response events
     * @param clazz         the type of object of request
     * @param filename      the filename of request
     * @param bytes         the byte of file
     * @param mimeType      The Content-Type of the request
     */
    public MultipartRequest(String url, QueryMap queryMap, Response.ErrorListener errorListener,
                            Response.Listener<T> listener, Class<T> clazz, String filename, byte[] bytes, String mimeType) {
        // Text-only variant: myfile stays null and the builder keeps its default mode, charset and
        // boundary, so only queryMap entries become parts.
        super(Method.POST, url, errorListener);
        this.clazz = clazz;
        mListener = listener;
        this.errorListener = errorListener;
        this.bytes = bytes;
        this.filename = filename;
        this.queryMap = queryMap;
        this.mimeType = mimeType;
        buildMultipartEntity();
        httpentity = entityBuilder.build();
    }

    /**
     * Stores a non-null file in myfile, which makes buildMultipartEntity add the file part and its
     * fixed companion fields.
     */
    public MultipartRequest(String url, QueryMap queryMap, Response.ErrorListener errorListener,
                            Response.Listener<T> listener, Class<T> clazz, String filename, byte[] bytes, String mimeType,File file) {
        super(Method.POST, url, errorListener);
        this.clazz = clazz;
        mListener = listener;
        this.errorListener = errorListener;
        if(file != null){
            this.myfile = file;
            if(myfile != null &&myfile.exists()){
            }
        }
        this.bytes = bytes;
        this.filename = filename;
        this.queryMap = queryMap;
        this.mimeType = mimeType;

        StringBuffer buf = new StringBuffer();
        Random rand = new Random();
        // Draws each of the 30 boundary characters from MULTIPART_CHARS with java.util.Random.
        for (int i = 0; i < 30; i++) {
            buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }

        boundary = buf.toString();

        // Browser-compatible mode keeps each part's headers to Content-Disposition and
        // Content-Type.
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);


        Charset chars = null;
        try {
            chars = org.apache.http.util.CharsetUtils.get("UTF-8");
            entityBuilder.setCharset(chars);
            entityBuilder.setBoundary(boundary);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }



        buildMultipartEntity();
        httpentity = entityBuilder.build();
    }

    public MultipartRequest(String url, QueryMap queryMap, Response.ErrorListener errorListener,
                            Response.Listener<T> listener, Class<T> clazz, String filename, File file, String mimeType) {
        // Reads the whole file into memory through FileUtils before delegating. It also passes the
        // File itself, which is what buildMultipartEntity attaches.
        this(url, queryMap, errorListener, listener, clazz, filename, FileUtils.readFileToByteArray(file), mimeType,file);
    }

    /**
     * Must run before entityBuilder.build(), as every constructor does. With a file, it adds the
     * file under the name file, plus text parts fileType=IMAGE, uploadType=avatar and a part
     * literally named Content-Disposition. Each queryMap entry with a non-null value is added as
     * text via toString, and null values are dropped. queryMap itself must not be null.
     */
    private void buildMultipartEntity() {
        if(myfile != null){
            entityBuilder.addPart(FILE_PART_NAME,new FileBody(myfile));
            entityBuilder.addPart(FILE_TYPE, new StringBody(IMAGE, ContentType.TEXT_PLAIN));
            entityBuilder.addPart(UPLOAD_TYPE, new StringBody(AVATAR, ContentType.TEXT_PLAIN));
            entityBuilder.addPart("Content-Disposition", new StringBody("form-data", ContentType.TEXT_PLAIN));
        }



        for (Map.Entry<String, Object> entry : queryMap.entrySet()) {
            if (entry.getValue() != null) {
                entityBuilder.addTextBody(entry.getKey(), entry.getValue().toString());
            }
        }
    }


    @Override
    public String getBodyContentType() {
        // The entity's Content-Type carries the boundary, which the server needs to split the
        // parts.
        return  httpentity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Writes the whole entity into memory on each call. An IOException is rethrown unchecked
        // because this override may only throw AuthFailureError.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            httpentity.writeTo(bos);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String contentFormat = response.headers.get("Content-Type");
        String sourceFormat = response.headers.get("X-Android-Response-Source");

        // Adding Cache-Control before HttpHeaderParser reads the headers makes any reply with an
        // ETag cacheable for 86400 seconds, one day, after which it must be revalidated.
        if (response.headers.get("ETag") != null) {
            response.headers.put("Cache-Control", "max-age=86400, must-revalidate");
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
        InputStreamReader isr = new InputStreamReader(bais);
        JsonReader jsonReader = new JsonReader(isr);

        // Parses the body as clazz and attaches the adjusted cache metadata.
        return Response.success(gson.fromJson(jsonReader, clazz), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    /**
     * Unlike GsonRequest, this sends no stored token and no country or language headers. In POST
     * mode each auth param becomes its own header. Otherwise each param overwrites Authorization
     * with Basic plus the Base64 of key:value, so the last entry iterated wins.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();

        // add auth headers start
        Map<String, String> authParams = DataManagerHelper.getAuthParams();
        Iterator<Map.Entry<String, String>> iter = authParams.entrySet().iterator();

        if (Config.AUTH_METHOD == Config.AuthMethod.POST) {
            // post
            Map.Entry<String, String> entry = null;
            while (iter.hasNext()) {
                entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                headers.put(key, value);
            }
        } else {

            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String val = String.format("%s:%s", entry.getKey(), entry.getValue());
                headers.put("Authorization", "Basic " + Base64.encodeToString(val.getBytes(), android.util.Base64.NO_WRAP));
            }
        }
        // add token end

        return headers;
    }


}
