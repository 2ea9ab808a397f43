/*
 * Tariff entry read from JSON by Gson and also Serializable, with setters for most values and an
 * extra selection flag of its own.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CityParkingChargeModel implements Serializable {

    @SerializedName("ID")
    private int id;

    @SerializedName("AreaID")
    private int areaID;

    @SerializedName("Name")
    private String name;

    @SerializedName("VehicleType")
    private int vehicleType;

    @SerializedName("Duration")
    private int duration;

    /**
     * A double, so amounts are held in binary floating point and may not sum exactly: 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    @SerializedName("Value")
    private double value;

    @SerializedName("CADs")
    private int cads;

    /**
     * Has a getter but no setter, so only Gson reading a SpotNumber key ever sets it; otherwise it
     * stays 0.
     */
    @SerializedName("SpotNumber")
    private int spotNumber;

    /**
     * Unmapped, like the flag in CityAreaModel: Gson falls back to the name isSelected, and it
     * starts false.
     */
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAreaID() {
        return areaID;
    }

    public void setAreaID(int areaID) {
        this.areaID = areaID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getCads() {
        return cads;
    }

    public void setCads(int cads) {
        this.cads = cads;
    }

    public int getSpotNumber() {
        return spotNumber;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
