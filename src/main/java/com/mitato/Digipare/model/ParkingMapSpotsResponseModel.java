/*
 * Wraps the spot list under the JSON key "array". getList returns that same list, or null when the
 * key is absent.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ParkingMapSpotsResponseModel implements Serializable {
    @SerializedName("array")
    private ArrayList<ParkingMapSpotModel> list;

    public ArrayList<ParkingMapSpotModel> getList() {
        return list;
    }
}
