/*
 * Gathers everything this request sends: locale, user and profile, device, city and area, vehicle,
 * chosen tariff, CADs and start time. Country, language, userId, userProfileId and startTime have
 * only setters. Every other field also has a getter, so a caller can read back what it has filled.
 * Gson writes each field under its annotated key, and PreBookingFortalezaRequestModel reuses this
 * whole layout by extending the class.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class PreBookingSaoPauloRequestModel {

    @SerializedName("Country")
    private String country;

    @SerializedName("Language")
    private String language;

    @SerializedName("UserId")
    private String userId;

    @SerializedName("UserProfileId")
    private int userProfileId;

    /**
     * The device identifier is text, while deviceType beside it is an int code.
     */
    @SerializedName("DeviceUId")
    private String deviceUId;

    @SerializedName("DeviceType")
    private int deviceType;

    @SerializedName("CityId")
    private String cityId;

    @SerializedName("AreaId")
    private int areaId;

    @SerializedName("LicensePlate")
    private String licensePlate;

    @SerializedName("VehicleName")
    private String vehicleName;

    @SerializedName("VehicleType")
    private int vehicleType;

    /**
     * tariffId and tariff are separate ints under "TariffId" and "Tariff". Nothing here ties one
     * to the other, so each must be set on its own or it goes out as 0.
     */
    @SerializedName("TariffId")
    private int tariffId;

    @SerializedName("Tariff")
    private int tariff;

    /**
     * A plain int, so it is sent as 0 when left unset.
     */
    @SerializedName("Cads")
    private int cads;

    /**
     * Kept as a String, so no date format is checked here. The text is sent as set, and with
     * Gson's default settings an unset value is left out.
     */
    @SerializedName("StartTime")
    private String startTime;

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

    public String getDeviceUId() {
        return deviceUId;
    }

    public void setDeviceUId(String deviceUId) {
        this.deviceUId = deviceUId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getTariffId() {
        return tariffId;
    }

    public void setTariffId(int tariffId) {
        this.tariffId = tariffId;
    }

    public int getTariff() {
        return tariff;
    }

    public void setTariff(int tariff) {
        this.tariff = tariff;
    }

    public int getCads() {
        return cads;
    }

    public void setCads(int cads) {
        this.cads = cads;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
