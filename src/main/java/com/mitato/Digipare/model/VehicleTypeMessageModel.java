/*
 * Pairs an int vehicle type code with a message text. It is read-only and Serializable, so it can
 * be passed in a Bundle.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VehicleTypeMessageModel implements Serializable {

    @SerializedName("VehicleType")
    private int vehicleType;

    @SerializedName("Message")
    private String message;

    public int getVehicleType() {
        return vehicleType;
    }

    public String getMessage() {
        return message;
    }
}
