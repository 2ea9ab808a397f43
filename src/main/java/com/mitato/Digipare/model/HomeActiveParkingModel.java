/*
 * Carries one active parking booking that Gson fills from the JSON keys named in the
 * SerializedName annotations. Because it implements Serializable, Java serialization can write it
 * whole. Two fields, type and isSelected, have no annotation, so Gson's default matching by field
 * name applies to them; otherwise they stay 0 and false until their setters are called. Every
 * member below is a plain getter or setter with no checks or conversion.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes it, and bytes written under the old shape then fail to read back.
 */
public class HomeActiveParkingModel implements Serializable {
    /**
     * Key names must match the JSON exactly, case included. A key that is absent leaves its field
     * null or 0 rather than failing the parse.
     */
    @SerializedName("VehicleName")
    private String vehicleName;
    @SerializedName("BookingStartTime")
    private String bookingStartTime;
    @SerializedName("BookingEndTime")
    private String bookingEndTime;
    @SerializedName("AreaStartTime")
    private String areaStartTime;
    @SerializedName("AreaEndTime")
    private String areaEndTime;
    @SerializedName("VehicleLicensePlate")
    private String vehicleLicensePlate;
    @SerializedName("AuthorizationNumber")
    private String authorizationNumber;
    @SerializedName("ParkedLocation")
    private String parkedLocation;
    @SerializedName("BardCodeImgUrl")
    private String bardCodeImgUrl;
    /**
     * bookingDuration, areaID, ruleNumber and vehicleType are ints, so a JSON value that Gson
     * cannot read as a number makes the whole parse throw.
     */
    @SerializedName("BookingDuration")
    private int bookingDuration;
    @SerializedName("TransactionId")
    private String transactionId;
    /**
     * Not annotated: Gson can fill it only from a key spelled "type"; otherwise it holds 0 until
     * setType is called.
     */
    private int type;
    /**
     * cityID is a String while areaID is an int, so the two identifiers are compared and passed on
     * in different forms.
     */
    @SerializedName("CityID")
    private String cityID;
    @SerializedName("AreaID")
    private int areaID;
    @SerializedName("RuleNumber")
    private int ruleNumber;
    @SerializedName("AreaName")
    private String areaName;
    @SerializedName("CityName")
    private String cityName;
    /**
     * Coordinates stay as the strings received; nothing in this class converts them to numbers.
     */
    @SerializedName("Latitude")
    private String latitude;
    @SerializedName("Longitude")
    private String longitude;
    @SerializedName("BookingType")
    private String bookingType;
    @SerializedName("VehicleType")
    private int vehicleType;

    /**
     * Local selection state with no annotation. The getter is isSelected and the setter is
     * setSelected, so bean-style tools see a property named selected.
     */
    private boolean isSelected;

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getBookingStartTime() {
        return bookingStartTime;
    }

    public void setBookingStartTime(String bookingStartTime) {
        this.bookingStartTime = bookingStartTime;
    }

    public String getVehicleLicensePlate() {
        return vehicleLicensePlate;
    }

    public void setVehicleLicensePlate(String vehicleLicensePlate) {
        this.vehicleLicensePlate = vehicleLicensePlate;
    }

    public String getBookingEndTime() {
        return bookingEndTime;
    }

    public void setBookingEndTime(String bookingEndTime) {
        this.bookingEndTime = bookingEndTime;
    }

    public String getAreaStartTime() {
        return areaStartTime;
    }

    public void setAreaStartTime(String areaStartTime) {
        this.areaStartTime = areaStartTime;
    }

    public String getAreaEndTime() {
        return areaEndTime;
    }

    public void setAreaEndTime(String areaEndTime) {
        this.areaEndTime = areaEndTime;
    }

    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    public String getParkedLocation() {
        return parkedLocation;
    }

    public void setParkedLocation(String parkedLocation) {
        this.parkedLocation = parkedLocation;
    }

    public String getBardCodeImgUrl() {
        return bardCodeImgUrl;
    }

    public void setBardCodeImgUrl(String bardCodeImgUrl) {
        this.bardCodeImgUrl = bardCodeImgUrl;
    }

    public int getBookingDuration() {
        return bookingDuration;
    }

    public void setBookingDuration(int bookingDuration) {
        this.bookingDuration = bookingDuration;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public int getAreaID() {
        return areaID;
    }

    public void setAreaID(int areaID) {
        this.areaID = areaID;
    }

    public int getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(int ruleNumber) {
        this.ruleNumber = ruleNumber;
    }

}
