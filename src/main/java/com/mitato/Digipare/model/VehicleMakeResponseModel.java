package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Maps a vehicle make and model from the "marca" and "modelo" keys as read-only values; a missing
 * key gives null.
 */
public class VehicleMakeResponseModel implements Serializable {

    @SerializedName("marca")
    private String _make;

    @SerializedName("modelo")
    private String _model;

    public String getMake() {

        return _make;
    }

    public String getModel() {

        return _model;
    }

}
