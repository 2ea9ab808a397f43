/*
 * Reply read by Gson holding an action code, two balances, booking and area start and end times
 * kept as raw strings, and an integer TimeZone.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

/**
 * ActionType 0 means a parking was started for the booking times.
 */
public class ActivateRegularizationResponseModel {

    /**
     * A missing ActionType key reads as 0, the same value the class comment gives to a started
     * parking, so a reply without the key can't be told apart from one that started it.
     */
    @SerializedName("ActionType")
    private int actionType;

    @SerializedName("BalanceCash")
    private double balanceCash;

    @SerializedName("BalanceBonus")
    private double balanceBonus;

    /**
     * No parsing happens here; each of the four time strings is null when its key is missing.
     */
    @SerializedName("BookingStartTime")
    private String bookingStartTime;

    @SerializedName("BookingEndTime")
    private String bookingEndTime;

    @SerializedName("AreaStartTime")
    private String areaStartTime;

    @SerializedName("AreaEndTime")
    private String areaEndTime;

    @SerializedName("TimeZone")
    private int timeZone;

    public int getActionType() {
        return actionType;
    }

    public double getBalanceCash() {
        return balanceCash;
    }

    public double getBalanceBonus() {
        return balanceBonus;
    }

    public String getBookingStartTime() {
        return bookingStartTime;
    }

    public String getBookingEndTime() {
        return bookingEndTime;
    }

    public String getAreaStartTime() {
        return areaStartTime;
    }

    public String getAreaEndTime() {
        return areaEndTime;
    }

    public int getTimeZone() {
        return timeZone;
    }
}
