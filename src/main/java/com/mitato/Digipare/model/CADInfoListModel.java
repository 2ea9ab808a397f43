/*
 * Wraps the JSON array stored under the key "array" as a list of CADInfoResponseModel, exposed
 * through getCardInfoResponseModels and its setter.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CADInfoListModel implements Serializable {

    /**
     * Null when the payload lacks "array"; the getter returns this same list, not a copy.
     */
    @SerializedName("array")
    private ArrayList<CADInfoResponseModel> cadInfoResponseModels;

    public ArrayList<CADInfoResponseModel> getCardInfoResponseModels() {
        return cadInfoResponseModels;
    }

    public void setCardInfoResponseModels(ArrayList<CADInfoResponseModel> cadInfoResponseModels) {
        this.cadInfoResponseModels = cadInfoResponseModels;
    }
}
