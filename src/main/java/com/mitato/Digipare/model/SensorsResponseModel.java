/*
 * Maps a sensor response: the "Locations" array becomes a list of SensorModel, and "UpdateDate" is
 * kept as the raw string.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SensorsResponseModel implements Serializable {

    @SerializedName("UpdateDate")
    private String _updateDate;

    @SerializedName("Locations")
    private ArrayList<SensorModel> _sensors;

    public String getUpdateDate() {

        return _updateDate;
    }

    /**
     * Returns the list held by this object itself, and null when the JSON has no "Locations" key.
     */
    public ArrayList<SensorModel> getSensors() {

        return _sensors;
    }

}
