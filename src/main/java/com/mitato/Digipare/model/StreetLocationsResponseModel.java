/*
 * Wrapper whose only content is the "array" key, mapped to a list of StreetLocationModel; getList
 * returns that list itself, or null when the key is absent.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class StreetLocationsResponseModel implements Serializable {

    @SerializedName("array")
    private ArrayList<StreetLocationModel> list;

    public ArrayList<StreetLocationModel> getList() {

        return list;
    }

}
