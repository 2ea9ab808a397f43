/*
 * Reply that Gson fills from JSON; the class has only getters, so every value comes from the keys
 * named in @SerializedName, and a key the reply lacks leaves its field at null or false.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AccountInfoResponseModel {

    @SerializedName("Name")
    private String name;

    @SerializedName("Cpf")
    private String cpf;

    @SerializedName("Email")
    private String email;

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    @SerializedName("Address")
    private String address;

    /**
     * Kept as the raw string from the reply; no date parsing happens here.
     */
    @SerializedName("Dob")
    private String dob;

    /**
     * A missing key leaves this false, the same as an explicit false, and the same holds for the
     * news flag below.
     */
    @SerializedName("IsDigiPareEmailNotification")
    private boolean digiPareEmailNotification;

    @SerializedName("IsDigipareNewsNotification")
    private boolean digipareNewsNotification;

    /**
     * Stays null when the reply has no UserProfileModels key, rather than becoming an empty list.
     */
    @SerializedName("UserProfileModels")
    private ArrayList<UserProfileModel> userProfileModels;

    public String getName() {
        return name;
    }

    public String getCpf() {
        return cpf;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getDob() {
        return dob;
    }

    public boolean isDigiPareEmailNotificationBoolVal() {
        return digiPareEmailNotification;
    }

    public boolean isDigipareNewsNotificationBoolVal() {
        return digipareNewsNotification;
    }

    public ArrayList<UserProfileModel> getUserProfileModels() {
        return userProfileModels;
    }
}
