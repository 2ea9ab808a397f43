package com.calnotro;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.calnotro.managers.RequestManager;

/**
 * Base of the app's Application: keeps the instance, the shared preferences every request reads
 * ("apikeygen", "Country", "Language") and the server address the DataManager builds its URLs on.
 */
public class MainApplication extends Application {

    private static final String PREFERENCES_NAME = "calnotro";

    private static MainApplication instance;
    private static String serverAddress;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RequestManager.init(this);
    }

    public static Context getContext() {
        return instance;
    }

    public static SharedPreferences getCalnoTroSharedPreferences() {
        return instance.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setServerAddress(String address) {
        serverAddress = address;
    }

    public static String getServerAddress() {
        return serverAddress;
    }

    public static void setToken(String token) {
        getCalnoTroSharedPreferences().edit().putString("apikeygen", token).apply();
    }

    public static String getToken() {
        return getCalnoTroSharedPreferences().getString("apikeygen", "");
    }

    public static void setCountry(String country) {
        getCalnoTroSharedPreferences().edit().putString("Country", country).apply();
    }

    public static String getCountry() {
        return getCalnoTroSharedPreferences().getString("Country", "");
    }

    public static void setLanguage(String language) {
        getCalnoTroSharedPreferences().edit().putString("Language", language).apply();
    }

    public static String getLanguage() {
        return getCalnoTroSharedPreferences().getString("Language", "");
    }

    public static void setLoginCountry(String country) {
        getCalnoTroSharedPreferences().edit().putString("LoginCountry", country).apply();
    }

    public static String getLoginCountry() {
        return getCalnoTroSharedPreferences().getString("LoginCountry", "");
    }
}
