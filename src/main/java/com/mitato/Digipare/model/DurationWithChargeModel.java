/*
 * Holds one duration-and-price row together with the area, street, vehicle type, CADs and spot it
 * applies to, and Gson maps each field to or from JSON under its @SerializedName key. Every field
 * has a getter and a setter except chargesInfo, which only has a setter. isSelected keeps the
 * on-screen selection next to the server data. The class is Serializable, so a row can be stored
 * in a Bundle or Intent as a Serializable extra.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One tariff choice on screen, filled from a CityParkingChargeModel or a SalvadorTariffModel.
 */
public class DurationWithChargeModel implements Serializable {

    /**
     * Gson reads and writes this under the key "ID", and the getter and setter are spelled getID
     * and setID.
     */
    @SerializedName("ID")
    private int id;

    @SerializedName("AreaID")
    private int areaID;

    /**
     * The Java name differs from the JSON key "id_logradouro". Renaming the field leaves the JSON
     * unchanged, but editing the annotation changes the wire key.
     */
    @SerializedName("id_logradouro")
    private int streetID;

    @SerializedName("id_logradouroTarifa")
    private int tariffStreetID;

    @SerializedName("Name")
    private String name;

    @SerializedName("VehicleType")
    private int vehicleType;

    @SerializedName("Duration")
    private int duration;

    /**
     * The price for this duration is stored as a double under the key "Value". On a freshly built
     * instance a missing key leaves 0.0.
     */
    @SerializedName("Value")
    private double charges;

    /**
     * Only a setter exists. Gson still writes the value under "ChargesInfo" when it serializes the
     * row.
     */
    @SerializedName("ChargesInfo")
    private String chargesInfo;

    @SerializedName("CADs")
    private int cads;

    @SerializedName("SpotNumber")
    private int spotNumber;

    /**
     * This field has no annotation, so Gson uses the field name as its key. Rows from JSON without
     * that key stay unselected (false) until setSelected is called.
     */
    private boolean isSelected;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getAreaID() {
        return areaID;
    }

    public void setAreaID(int areaID) {
        this.areaID = areaID;
    }

    public int getStreetID() {
        return streetID;
    }

    public void setStreetID(int streetID) {
        this.streetID = streetID;
    }

    public int getTariffStreetID() {
        return tariffStreetID;
    }

    public void setTariffStreetID(int tariffStreetID) {
        this.tariffStreetID = tariffStreetID;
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

    public double getCharges() {
        return charges;
    }

    public void setCharges(double charges) {
        this.charges = charges;
    }

    public void setChargesInfo(String chargesInfo) {
        this.chargesInfo = chargesInfo;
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

    public void setSpotNumber(int spotNumber) {
        this.spotNumber = spotNumber;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
