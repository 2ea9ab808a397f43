/*
 * Describes one active parking booking as sent by the server: Gson fills each private field from
 * the JSON key in its @SerializedName, including a nested city object, and screens read it back
 * through the getters. Instances travel inside ActiveParkingResponseModel's list, and Serializable
 * lets them be passed as a whole. Missing keys leave strings null and numbers 0, so a zero area,
 * transaction or duration may only mean the key was absent.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActiveParkingsModel implements Serializable {

    /**
     * Coordinates are strings, so a caller must parse them, for example "-23.55" to -23.55 with
     * Double.parseDouble, and handle null or malformed text.
     */
    @SerializedName("Latitude")
    private String Latitude;

    @SerializedName("Longitude")
    private String Longitude;

    /**
     * City id is a string while area id below is an int; the JSON types must fit these, or Gson
     * throws on a non-numeric area.
     */
    @SerializedName("CityID")
    private String cityID;

    @SerializedName("AreaID")
    private int areaID;

    /**
     * Transaction id is an int here, so a JSON value that is not a whole number makes Gson throw
     * while parsing.
     */
    @SerializedName("TransactionId")
    private int transactionId;

    @SerializedName("VehicleType")
    private int vehicleType;

    @SerializedName("RuleNumber")
    private int ruleNumber;

    @SerializedName("CityName")
    private String cityName;

    @SerializedName("AreaName")
    private String areaName;

    @SerializedName("VehicleName")
    private String vehicleName;

    @SerializedName("VehicleLicensePlate")
    private String vehicleLicensePlate;

    @SerializedName("AuthorizationNumber")
    private String authorizationNumber;

    @SerializedName("ParkedLocation")
    private String parkedLocation;

    /**
     * The key is spelled BardCodeImgUrl; the annotation must keep that spelling to match the JSON.
     */
    @SerializedName("BardCodeImgUrl")
    private String bardCodeImgUrl;

    /**
     * Duration is taken as a plain int with no unit conversion.
     */
    @SerializedName("BookingDuration")
    private int bookingDuration;

    /**
     * Booking and area start and end times are raw strings; nothing here parses them or checks
     * that start comes before end.
     */
    @SerializedName("BookingStartTime")
    private String bookingStartTime;

    @SerializedName("BookingEndTime")
    private String bookingEndTime;

    @SerializedName("AreaStartTime")
    private String areaStartTime;

    @SerializedName("AreaEndTime")
    private String areaEndTime;

    @SerializedName("TimeZone")
    private int timeZone;

    @SerializedName("SpotNumber")
    private String spotNumber;

    /**
     * Nested JSON object parsed into GetCityResponseModel; because this class is Serializable,
     * Java serialization of a non-null city also requires that type to be Serializable.
     */
    @SerializedName("City")
    private GetCityResponseModel city;

    @SerializedName("CancelTicket")
    private String cancelTicket;

    @SerializedName("Origin")
    private String origin;

    /**
     * The field name starts with a capital, like Latitude and Longitude, so the setters can assign
     * it without this. and still reach the field, since Java names are case-sensitive.
     */
    @SerializedName("BookingType")
    private String BookingType;

    public String getBookingType() {
        return BookingType;
    }

    public void setBookingType(String bookingType) {
        BookingType = bookingType;
    }

    public String getLatitude() {
        return Latitude;
    }

    /**
     * Parameter latitude and field Latitude differ only in case, so this plain assignment writes
     * the field rather than the parameter.
     */
    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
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

    public int getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(int ruleNumber) {
        this.ruleNumber = ruleNumber;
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

    public String getVehicleLicensePlate() {
        return vehicleLicensePlate;
    }

    public void setVehicleLicensePlate(String vehicleLicensePlate) {
        this.vehicleLicensePlate = vehicleLicensePlate;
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

    public String getBookingStartTime() {
        return bookingStartTime;
    }

    public void setBookingStartTime(String bookingStartTime) {
        this.bookingStartTime = bookingStartTime;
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

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public String getSpotNumber() {
        return spotNumber;
    }

    public void setSpotNumber(String spotNumber) {
        this.spotNumber = spotNumber;
    }

    public GetCityResponseModel getCity() {
        return city;
    }

    public void setCity(GetCityResponseModel city) {
        this.city = city;
    }

    public String getCancelTicket() {
        return cancelTicket;
    }

    public void setCancelTicket(String cancelTicket) {
        this.cancelTicket = cancelTicket;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

}
