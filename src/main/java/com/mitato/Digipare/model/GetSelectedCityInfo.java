/*
 * Parsed city detail with area, parking charge and vehicle-type message lists under the keys
 * "CityArea", "CityParkingCharges" and "Message". These keys match GetParkingChargesResponseModel,
 * which adds Bonus and Url, so Gson can read the same JSON object into either class. Each list is
 * null when its key is absent, and the getters return the stored reference.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetSelectedCityInfo implements Serializable {

    @SerializedName(value = "CityArea")
    private ArrayList<CityAreaModel> cityAreaModelArrayList;

    @SerializedName(value = "CityParkingCharges")
    private ArrayList<CityParkingChargeModel> cityParkingChargeModelArrayList;

    /**
     * The key is "Message", but the field holds a list of VehicleTypeMessageModel, not text.
     */
    @SerializedName(value = "Message")
    private ArrayList<VehicleTypeMessageModel> vehicleTypeMessageModelArrayList;

    public ArrayList<CityAreaModel> getCityAreaModelArrayList() {
        return cityAreaModelArrayList;
    }

    public void setCityAreaModelArrayList(ArrayList<CityAreaModel> cityAreaModelArrayList) {
        this.cityAreaModelArrayList = cityAreaModelArrayList;
    }

    public ArrayList<CityParkingChargeModel> getCityParkingChargeModelArrayList() {
        return cityParkingChargeModelArrayList;
    }

    public void setCityParkingChargeModelArrayList(ArrayList<CityParkingChargeModel> cityParkingChargeModelArrayList) {
        this.cityParkingChargeModelArrayList = cityParkingChargeModelArrayList;
    }

    public ArrayList<VehicleTypeMessageModel> getVehicleTypeMessageModel() {
        return vehicleTypeMessageModelArrayList;
    }

    public void setVehicleTypeMessageModel(ArrayList<VehicleTypeMessageModel> vehicleTypeMessageModelArrayList) {
        this.vehicleTypeMessageModelArrayList = vehicleTypeMessageModelArrayList;
    }
}
