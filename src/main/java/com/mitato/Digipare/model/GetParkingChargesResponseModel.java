/*
 * Parsed result with a bonus amount, a URL and three lists keyed "CityArea", "CityParkingCharges"
 * and "Message". GetSelectedCityInfo reads the same three lists under the same keys, without Bonus
 * or Url. A list stays null when its key is missing from the JSON.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetParkingChargesResponseModel implements Serializable {

    /**
     * The field is capitalized like its key, so the setter assigns it without this; the parameter
     * name differs only in case.
     */
    @SerializedName(value = "Bonus")
    private double Bonus;

    @SerializedName(value = "CityArea")
    private ArrayList<CityAreaModel> cityAreaModelArrayList;

    @SerializedName(value = "CityParkingCharges")
    private ArrayList<CityParkingChargeModel> cityParkingChargeModelArrayList;

    /**
     * Has no setter, unlike the other fields, so only parsing fills it.
     */
    @SerializedName(value = "Url")
    private String Url;

    @SerializedName(value = "Message")
    private ArrayList<VehicleTypeMessageModel> vehicleTypeMessageModelArrayList;

    public double getBonus() {
        return Bonus;
    }

    public void setBonus(double bonus) {
        Bonus = bonus;
    }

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

    public String getUrl() {
        return Url;
    }

    public ArrayList<VehicleTypeMessageModel> getVehicleTypeMessageModel() {
        return vehicleTypeMessageModelArrayList;
    }

    public void setVehicleTypeMessageModel(ArrayList<VehicleTypeMessageModel> vehicleTypeMessageModelArrayList) {
        this.vehicleTypeMessageModelArrayList = vehicleTypeMessageModelArrayList;
    }
}
