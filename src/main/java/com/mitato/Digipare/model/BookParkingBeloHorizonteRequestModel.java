/*
 * Request body filled only through setters and written by Gson, carrying device data, area and
 * tariff numbers, the vehicle, a transaction id and the position.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class BookParkingBeloHorizonteRequestModel {

    @SerializedName("DeviceUid")
    private String deviceUid;

    /**
     * A primitive, so it goes out as 0 when not set, as do AreaId, TariffId and Tariff.
     */
    @SerializedName("DeviceType")
    private int deviceType;

    @SerializedName("IMEI")
    private String imei;

    @SerializedName("CityId")
    private String cityId;

    @SerializedName("AreaId")
    private int areaId;

    /**
     * Two separate integers go out, TariffId and Tariff; this class does not relate them.
     */
    @SerializedName("TariffId")
    private int tariffId;

    @SerializedName("Tariff")
    private int tariff;

    @SerializedName("LicensePlate")
    private String licensePlate;

    @SerializedName("VehicleName")
    private String vehicleName;

    @SerializedName("TransactionId")
    private String transactionId;

    @SerializedName("BookingType")
    private String bookingType;

    /**
     * Latitude and Longitude are strings, so the caller chooses the text; a double passed through
     * String.valueOf, for instance, gives text such as -19.9.
     */
    @SerializedName("Latitude")
    private String latitude;

    @SerializedName("Longitude")
    private String longitude;

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setIMEI(String imei) {
        this.imei = imei;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setTariffId(int tariffId) {
        this.tariffId = tariffId;
    }

    public void setTariff(int tariff) {
        this.tariff = tariff;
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
