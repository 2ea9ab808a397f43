/*
 * Request body filled through setters and written by Gson; it is also the parent of
 * BookParkingFortalezaRequestModel, so each field added here is sent by that body too. Only cads
 * can be read back.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class BookParkingSaoPauloReqModel {

    @SerializedName("Country")
    private String country;

    @SerializedName("Language")
    private String language;

    @SerializedName("UserId")
    private String userId;

    @SerializedName("UserProfileId")
    private int userProfileId;

    @SerializedName("DeviceUid")
    private String deviceUid;

    @SerializedName("DeviceType")
    private int deviceType;

    /**
     * DeviceUid and IMEI are both sent, each a separate string the caller sets.
     */
    @SerializedName("IMEI")
    private String imei;

    @SerializedName("CityId")
    private String cityId;

    @SerializedName("AreaId")
    private int areaId;

    @SerializedName("LicensePlate")
    private String licensePlate;

    @SerializedName("VehicleName")
    private String vehicleName;

    /**
     * VehicleType, TariffId, Tariff and Cads are primitive ints and go out as 0 when the caller
     * does not set them.
     */
    @SerializedName("VehicleType")
    private int vehicleType;

    @SerializedName("TariffId")
    private int tariffId;

    @SerializedName("Tariff")
    private int tariff;

    /**
     * The only field with a getter, so its value can be read back from a built request.
     */
    @SerializedName("Cads")
    private int cads;

    /**
     * StartDate, EndDate and ActivateOnTime are raw strings; no format is checked here, so the
     * caller's text is sent as is.
     */
    @SerializedName("StartDate")
    private String startDate;

    @SerializedName("EndDate")
    private String endDate;

    @SerializedName("ActivateOnTime")
    private String activateOnTime;

    /**
     * A string, not a boolean, written under the key exactly as spelled ExtendeFlag; renaming the
     * field changes nothing on the wire as long as the annotation value stays.
     */
    @SerializedName("ExtendeFlag")
    private String extendeFlag;

    @SerializedName("TransactionId")
    private String transactionId;

    @SerializedName("BookingType")
    private String bookingType;

    /**
     * Coordinates are strings here too, so their format is whatever the caller passes.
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

    public void setIMEI(String imei) {
        this.imei = imei;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setTariffId(int tariffId) {
        this.tariffId = tariffId;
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

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setActivateOnTime(String activateOnTime) {
        this.activateOnTime = activateOnTime;
    }

    public void setExtendeFlag(String extendeFlag) {
        this.extendeFlag = extendeFlag;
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
