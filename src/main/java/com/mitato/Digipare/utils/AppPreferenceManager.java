/*
 * Wraps an AppPreference store obtained from an Activity or Context and reads and writes a few
 * named entries through it. Each getter passes a default to the store: true for the tutorial flag
 * and null for the strings, so a missing entry returns that default. The tutorial key is kept in
 * an instance field, so setShowTutorial(String) changes which entry later get, set and remove
 * calls use. clearAllPreferences removes only that entry, while clearAppPreferences calls the
 * store's clearPreferences.
 */
package com.mitato.Digipare.utils;

import android.app.Activity;
import android.content.Context;

public class AppPreferenceManager {

    private static final String ALLOW_LOCATION = "allow_location";
    private static final String ALLOW_NETWORK = "allow_network";
    private static final String PROFILE_ID = "profileId";
    private static final String SESSION_TOKEN = "sessionToken";
    private static final String USER_CPF = "userCPF";
    private static final String USER_ID = "userId";
    private static final String USER_IMAGE = "userImage";
    private static final String USER_NAME = "userName";

    private static final String VEHICLE_FILTER_DATA = "vehicle_filter";
    /**
     * Starts as "ShowTutorial"; managers given different keys read separate flag entries.
     */
    private String showTutorialKey = "ShowTutorial" ;
    private AppPreference appPreference;

    public AppPreferenceManager(Activity activity) {
        this.appPreference = AppPreference.getAppPreferences(activity);
    }

    public AppPreferenceManager(Context context) {
        this.appPreference = AppPreference.getAppPreferences(context);
    }

    public AppPreference getAppPreference() {
        return appPreference;
    }

    /**
     * Swapping the store redirects every later call of this manager.
     */
    public void setAppPreference(AppPreference AppPreference) {
        this.appPreference = AppPreference;
    }

    public boolean getShowTutorial() {
        return this.appPreference.getBoolean(this.showTutorialKey, true);
    }

    public void setShowTutorial(boolean showTutorial) {
        this.appPreference.putBoolean(this.showTutorialKey, showTutorial);
    }

    public void removeShowTutorial() {
        this.appPreference.remove(this.showTutorialKey);
    }

    public void clearAllPreferences() {

        removeShowTutorial();
    }

    public void clearAppPreferences() {

        this.appPreference.clearPreferences();
    }

    /**
     * The literal "userImage" equals USER_IMAGE and "vehicle_filter" equals VEHICLE_FILTER_DATA,
     * so either form reaches the same entry.
     */
    public void putUserImage(String userImage) {
        this.appPreference.putString("userImage", userImage);
    }

    public String getUserImage() {
        return this.appPreference.getString("userImage", null);
    }

    public void putVehicleFilterData(String vehicleFilterData) {
        this.appPreference.putString("vehicle_filter", vehicleFilterData);
    }

    public String getVehicleFilterData() {
        return this.appPreference.getString("vehicle_filter", null);
    }

    public void setShowTutorial(String showTutorialKey) {
        this.showTutorialKey = showTutorialKey ;
    }

    public String getAllowNetwork() {
        return appPreference.getString(ALLOW_NETWORK, null);
    }

    public void putAllowNetwork(String allowNetwork) {
        appPreference.putString(ALLOW_NETWORK, allowNetwork);
    }
}
