/*
 * Request body written by Gson and also Serializable, with getters for the device id, plate, area,
 * street, time and value so a built object can be read back after it has been passed along.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java computes one from the class shape; adding or removing
 * fields changes it and copies serialized before the change no longer read back.
 */
public class BookParkingSalvadorRequestModel implements Serializable {

    @SerializedName("DeviceUid")
    private String deviceUid;

    @SerializedName("IMEI")
    private String imei;

    @SerializedName("CityId")
    private String cityId;

    @SerializedName("LicensePlate")
    private String licensePlate;

    @SerializedName("VehicleName")
    private String vehicleName;

    @SerializedName("TransactionId")
    private String transactionId;

    @SerializedName("AreaId")
    private int areaId;

    /**
     * StreetId and TariffStreetId sit beside AreaId and TariffId; all four are primitive and go
     * out as 0 if not set.
     */
    @SerializedName("StreetId")
    private int streetId;

    @SerializedName("TariffId")
    private int tariffId;

    @SerializedName("TariffStreetId")
    private int tariffStreetId;

    @SerializedName("Time")
    private int time;

    /**
     * Kept as text even though its setter takes a double.
     */
    @SerializedName("Value")
    private String value;

    @SerializedName("BookingType")
    private String bookingType;

    @SerializedName("Latitude")
    private String latitude;

    @SerializedName("Longitude")
    private String longitude;

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public void setIMEI(String imei) {
        this.imei = imei;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getStreetId() {
        return streetId;
    }

    public void setStreetId(int streetId) {
        this.streetId = streetId;
    }

    public void setTariffId(int tariffId) {
        this.tariffId = tariffId;
    }

    public void setTariffStreetId(int tariffStreetId) {
        this.tariffStreetId = tariffStreetId;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    /**
     * Null until setValue is called; no setter takes a string.
     */
    public String getValue() {
        return value;
    }

    /**
     * Converts with String.valueOf: 2.5 becomes "2.5", 3 becomes "3.0" and 12000000 becomes
     * "1.2E7", so the JSON gets Java's double formatting, not a fixed number of decimals.
     */
    public void setValue(double value) {
        this.value = String.valueOf(value);
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
