package com.mitato.Digipare.model;

import com.mitato.Digipare.Util;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StreetPositionModel implements Serializable {

    @SerializedName("Latitude")
    private String latitude;

    @SerializedName("Longitude")
    private String longitude;

    public double getLatitude() {

        return Util.ToDouble(latitude);
    }

    public double getLongitude() {

        return Util.ToDouble(longitude);
    }

}
