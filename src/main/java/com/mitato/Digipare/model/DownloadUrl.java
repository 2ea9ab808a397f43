package com.mitato.Digipare.model;

import android.util.Log;

import com.mitato.Digipare.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the body at a URL with HttpURLConnection and returns it as one string, logging the body
 * or any error at debug level. Any failure while connecting or reading is caught, and the method
 * then returns an empty string.
 */
public class DownloadUrl {

    /*
     *
     * @param url link to download
     * @return response body
     */

    public String readUrl(String url) throws IOException {
        // The value returned when any step below throws, so callers see "" rather than an
        // exception for a bad URL or a network error.
        String data = "";
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL Url = new URL(url);
            httpURLConnection = (HttpURLConnection) Url.openConnection();
            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine drops line terminators and nothing is added back, so a body of "a" then a
            // newline then "b" comes back as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            data = stringBuilder.toString();
            Logger.log(data, Log.DEBUG);
            bufferedReader.close();
        } catch (Exception e) {
            Logger.log(e.toString(), Log.DEBUG);
        } finally {
            // Closing runs even after a failure; an IOException from close is the one error that
            // leaves this method through its throws clause.
            if (inputStream != null) {
                inputStream.close();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return data;
    }
}
