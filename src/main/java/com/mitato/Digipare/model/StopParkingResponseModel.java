/*
 * Reads a single CashBalance number from the response, giving 0.0 if the key is absent.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class StopParkingResponseModel {

    @SerializedName("CashBalance")
    private double cashBalance;

    public double getCashBalance() {
        return cashBalance;
    }
}
