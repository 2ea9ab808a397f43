/*
 * Gson wrapper that reads the "array" key into city entries; the wrapper is not Serializable,
 * though each GetCityResponseModel is, so pass the items where Java serialization is needed.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetCitiesResponseModel {

    @SerializedName(value = "array")
    private ArrayList<GetCityResponseModel> getCityResponseModels;

    public ArrayList<GetCityResponseModel> getGetCityResponseModels() {
        return getCityResponseModels;
    }

    public void setGetCityResponseModels(ArrayList<GetCityResponseModel> getCityResponseModels) {
        this.getCityResponseModels = getCityResponseModels;
    }
}
