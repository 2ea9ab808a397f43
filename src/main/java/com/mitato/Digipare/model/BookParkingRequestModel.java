/*
 * Request body for a booking, filled only through setters and written by Gson; no getter reads any
 * value back.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class BookParkingRequestModel {

    @SerializedName("Country")
    private String country;

    @SerializedName("Language")
    private String language;

    @SerializedName("UserId")
    private String userId;

    /**
     * The primitive ints here, UserProfileId, DeviceType, AreaId, TariffId and Vaga, are sent as 0
     * when not set, while unset strings stay null and are left out under Gson's default settings.
     */
    @SerializedName("UserProfileId")
    private int userProfileId;

    @SerializedName("DeviceUid")
    private String deviceUid;

    @SerializedName("DeviceType")
    private int deviceType;

    @SerializedName("CityId")
    private String cityId;

    /**
     * Unlike the city-specific bodies, this one sends a CityName beside the CityId.
     */
    @SerializedName("CityName")
    private String cityName;

    @SerializedName("AreaId")
    private int areaId;

    @SerializedName("TariffId")
    private int tariffId;

    @SerializedName("LicensePlate")
    private String licensePlate;

    @SerializedName("VehicleName")
    private String vehicleName;

    /**
     * Vaga goes out as an integer; this body has no IMEI field, unlike the Belo Horizonte and Sao
     * Paulo bodies.
     */
    @SerializedName("Vaga")
    private int vaga;

    @SerializedName("TransactionId")
    private String transactionId;

    @SerializedName("BookingType")
    private String bookingType;

    /**
     * Coordinates travel as strings, so their format is whatever text the caller sets.
     */
    @SerializedName("Latitude")
    private String latitude;

    @SerializedName("Longitude")
    private String longitude;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserProfileId(int userProfileId) {
        this.userProfileId = userProfileId;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setTariffId(int tariffId) {
        this.tariffId = tariffId;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public void setVaga(int vaga) {
        this.vaga = vaga;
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
