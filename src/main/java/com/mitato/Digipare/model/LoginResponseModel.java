/*
 * The read-only result of a login as Gson fills it: session token, user identity, notification
 * flag, several balances with their unit values, messages, an image URL and the list of profiles
 * under the account. There are no setters, so all state comes from deserialization. Absent numeric
 * keys stay 0 and absent strings or list stay null.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Value "N" means the password must be changed.
 */
public class LoginResponseModel {

    @SerializedName("Token")
    private String token;

    @SerializedName("UserId")
    private String userId;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("Email")
    private String email;

    @SerializedName("Cpf")
    private String cpf;

    @SerializedName("Ura")
    private String ura;

    @SerializedName("HasNotifications")
    private boolean hasNotifications;

    /**
     * The Java name differs from the JSON key. The server's "WalletBalance" lands in cashBalance
     * and is read through getCashBalance.
     */
    @SerializedName("WalletBalance")
    private double cashBalance;

    @SerializedName("CashBalanceMontesClaros")
    private double cashBalanceMontesClaros;

    /**
     * cadBalance is an int count taken from "CADS", while cadvalue is a double from
     * "ValorUnitCad". The class stores both and computes nothing from them.
     */
    @SerializedName("CADS")
    private int cadBalance;

    @SerializedName("FADBalance")
    private int fadBalance;

    @SerializedName("RDBalance")
    private int rdBalance;

    @SerializedName("RDBonus")
    private int rdBonus;

    @SerializedName("ValorUnitCad")
    private double cadvalue;

    @SerializedName("FADValue")
    private double fadvalue;

    @SerializedName("RDValue")
    private double rdValue;

    @SerializedName("MsgSpots")
    private String msgSpots;

    @SerializedName("Value")
    private String value;

    @SerializedName("ImageUrl")
    private String imageUrl;

    /**
     * This is null when the key is missing. The getter returns this same list, so changes made
     * through it alter this response.
     */
    @SerializedName("UserProfileModels")
    private ArrayList<UserProfileModel> userProfileModels;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getCpf() {
        return cpf;
    }

    public String getUra() {
        return ura;
    }

    /**
     * Named hasNotifications instead of an is-prefix. It returns false when the key was absent.
     */
    public boolean hasNotifications() {
        return hasNotifications;
    }

    public double getCashBalance() {
        return cashBalance;
    }

    public double getCashBalanceMontesClaros() {
        return cashBalanceMontesClaros;
    }

    public int getCadBalance() {
        return cadBalance;
    }

    public int getFadBalance() {
        return fadBalance;
    }

    public int getRDBalance() {
        return rdBalance;
    }

    public int getRDBonus() {
        return rdBonus;
    }

    public double getCadvalue() {
        return cadvalue;
    }

    public double getFadvalue() {
        return fadvalue;
    }

    public double getRDValue() {
        return rdValue;
    }

    public String getMsgSpots() {
        return msgSpots;
    }

    public String getValue() {
        return value;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<UserProfileModel> getUserProfileModels() {
        return userProfileModels;
    }
}
