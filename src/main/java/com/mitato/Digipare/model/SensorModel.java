package com.mitato.Digipare.model;

import com.mitato.Digipare.Util;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SensorModel implements Serializable {

    @SerializedName("Type")
    private String _type;

    @SerializedName("Number")
    private String _number;

    @SerializedName("State")
    private String _state;

    @SerializedName("Lat")
    private String _latitude;

    @SerializedName("Lon")
    private String _longitude;

    /**
     * Converts the "Type" string on every call, so reading it repeatedly repeats the parse.
     */
    public int getType() {

        return Util.ToInt(_type);
    }

    public String getNumber() {

        return _number;
    }

    public int getState() {

        return Util.ToInt(_state);
    }

    public double getLatitude() {

        return Util.ToDouble(_latitude);
    }

    public double getLongitude() {

        return Util.ToDouble(_longitude);
    }

}
