/*
 * Gson wrapper that reads the "array" key into FilterVehicleModel entries; it is not Serializable,
 * and both accessors share the stored list reference rather than a copy.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetFilterVehiclesResponseModel {

    @SerializedName(value = "array")
    private ArrayList<FilterVehicleModel> filterVehicleModelArrayList;

    public ArrayList<FilterVehicleModel> getFilterVehicleModelArrayList() {
        return filterVehicleModelArrayList;
    }

    public void setFilterVehicleModelArrayList(ArrayList<FilterVehicleModel> filterVehicleModelArrayList) {
        this.filterVehicleModelArrayList = filterVehicleModelArrayList;
    }
}
