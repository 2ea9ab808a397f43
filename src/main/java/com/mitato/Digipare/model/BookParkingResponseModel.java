/*
 * Holds a booking confirmation decoded from JSON: location names, plate, booking and area time
 * windows as strings, duration, balances, a banner list and a review flag. Each field is filled
 * from the key in its @SerializedName annotation, and keys absent from the payload leave nulls and
 * zeros. Accessors map one to one onto fields, except requestReview, which has no setter and is
 * exposed only as a boolean through getRequestReview. The banner list is the one nested structure,
 * so serializing this object also serializes every BannerModel it holds.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BookParkingResponseModel implements Serializable {
    @SerializedName("CityName")
    private String cityName;

    @SerializedName("AreaName")
    private String areaName;

    @SerializedName("VehicleLicensePlate")
    private String vehicleLicensePlate;

    /**
     * Booking and area times stay as the strings the payload sent; no parsing or ordering check
     * happens here, so callers format or compare them.
     */
    @SerializedName("BookingStartTime")
    private String bookingStartTime;

    @SerializedName("BookingEndTime")
    private String bookingEndTime;

    @SerializedName("AreaStartTime")
    private String areaStartTime;

    @SerializedName("AreaEndTime")
    private String areaEndTime;

    @SerializedName("AuthorizationNumber")
    private String authorizationNumber;

    @SerializedName("ParkedLocation")
    private String parkedLocation;

    /**
     * The field name starts with a capital letter, unlike its neighbours, which is why the setter
     * assigns it without this; the JSON key comes from the annotation, not from this name.
     */
    @SerializedName("BookingDuration")
    private int BookingDuration;

    @SerializedName("BardCodeImgUrl")
    private String bardCodeImgUrl;

    /**
     * A double here, whereas the other booking response models in this package keep "BalanceCash"
     * as a String, so code copying a balance between them has to convert.
     */
    @SerializedName("BalanceCash")
    private double balanceCash;

    @SerializedName("BalanceBonus")
    private double balanceBonus;

    /**
     * An int, while the amount-like "SearchCADAmount" in the other response models is a long.
     */
    @SerializedName("BalanceCad")
    private int balanceCad;

    @SerializedName("TimeZone")
    private int timeZone;

    /**
     * Raw integer from the key "AvaliacaoLoja"; it stays private with no setter and is read only
     * through the boolean getter below.
     */
    @SerializedName("AvaliacaoLoja")
    private int requestReview;

    /**
     * Filled from a JSON array under "Banner"; null when the key is absent, and the getter hands
     * out this same list, so changes made through it change this object.
     */
    @SerializedName("Banner")
    private ArrayList<BannerModel> banner;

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

    public String getVehicleLicensePlate() {
        return vehicleLicensePlate;
    }

    public void setVehicleLicensePlate(String vehicleLicensePlate) {
        this.vehicleLicensePlate = vehicleLicensePlate;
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

    public int getBookingDuration() {
        return BookingDuration;
    }

    public void setBookingDuration(int bookingDuration) {
        BookingDuration = bookingDuration;
    }

    public String getBardCodeImgUrl() {
        return bardCodeImgUrl;
    }

    public void setBardCodeImgUrl(String bardCodeImgUrl) {
        this.bardCodeImgUrl = bardCodeImgUrl;
    }

    public double getBalanceCash() {
        return balanceCash;
    }

    public void setBalanceCash(double balanceCash) {
        this.balanceCash = balanceCash;
    }

    public double getBalanceBonus() {
        return balanceBonus;
    }

    public void setBalanceBonus(double balanceBonus) {
        this.balanceBonus = balanceBonus;
    }

    public int getBalanceCad() {
        return balanceCad;
    }

    public void setBalanceCad(int balanceCad) {
        this.balanceCad = balanceCad;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public ArrayList<BannerModel> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<BannerModel> banner) {
        this.banner = banner;
    }

    /**
     * True only when the stored value is exactly 1: a payload value of 1 gives true, while 0, 2 or
     * -1 give false, and a missing key leaves 0 and so also gives false.
     */
    public boolean getRequestReview(){
        return requestReview == 1;
    }
}
