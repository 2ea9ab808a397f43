/*
 * Gson wrapper that reads the "array" key into user vehicles; it is not Serializable, though
 * HistoryFilterRequestModel keeps the same element type in its vehicle filter list.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetUserVehiclesResponseModel {

    @SerializedName(value = "array")
    private ArrayList<GetUserVehicleResponseModel> userVehicleResponseModels;

    public ArrayList<GetUserVehicleResponseModel> getUserVehicleResponseModels() {
        return userVehicleResponseModels;
    }

    public void setUserVehicleResponseModels(ArrayList<GetUserVehicleResponseModel> userVehicleResponseModels) {
        this.userVehicleResponseModels = userVehicleResponseModels;
    }
}
