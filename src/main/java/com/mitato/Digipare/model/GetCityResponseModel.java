/*
 * Carries one city's settings as Gson parses them, mixing typed fields with flags sent as strings.
 * Several getters turn those strings into booleans by checking for "S" in any case, and some pair
 * a flag with its message, so they return true only when there is text. Some getters replace null
 * with a default. isSelected and bonusValue have no SerializedName.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetCityResponseModel implements Serializable {

    @SerializedName(value = "CityId")
    private String cityId;

    @SerializedName(value = "CityName")
    private String cityName;

    @SerializedName(value = "StateAbbr")
    private String stateAbbr;

    @SerializedName(value = "IsBonus")
    private boolean isBonus;


    @SerializedName(value = "IsBonusBalance")
    private boolean isBonusBalance;

    @SerializedName(value = "ParkingRuleType")
    private int parkingRuleType;

    @SerializedName(value = "IsRegularization")
    private boolean isRegularization;

    /**
     * Holds an int, not a boolean, and getIsStopParking returns the raw number.
     */
    @SerializedName(value = "IsStopParking")
    private int isStopParking;

    @SerializedName(value = "TimeZone")
    private int timezone;

    @SerializedName(value = "MinimumTime")
    private int minimumTime;

    /**
     * Stored as text; isSpotNumber and setSpotNumber convert it to and from a boolean.
     */
    @SerializedName(value = "IsSpotNumber")
    private String isSpotNumber;

    @SerializedName(value = "ListNotificationPlate")
    private String listNotification;

    @SerializedName(value = "ValidUntil")
    private String validUntil;

    @SerializedName(value = "Latitude")
    private double latitude;

    @SerializedName(value = "Longitude")
    private double longitude;

    @SerializedName(value = "ExibiMsgPreAtivacao")
    private String showPreActivationMessage;

    @SerializedName(value = "MsgPreAtivacao")
    private String preActivationMessage;

    @SerializedName(value = "ExibiMsgRegularizacao")
    private String showMessage;

    @SerializedName(value = "MsgRegularizacao")
    private String message;

    @SerializedName(value = "ExibiListaMsg")
    private String showMessageList;

    @SerializedName(value = "ExibiMsgAtivacao")
    private String showMessageActivation;

    @SerializedName(value = "ValorRecargaLivre")
    private String manualCreditValue;

    /**
     * These carry no SerializedName and are read and written through setSelected and setBonusValue
     * below.
     */
    private boolean isSelected;
    private double bonusValue;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateAbbr() {
        return stateAbbr;
    }

    public void setStateAbbr(String stateAbbr) {
        this.stateAbbr = stateAbbr;
    }

    public boolean isBonus() {
        return isBonus;
    }

    public void setBonus(boolean bonus) {
        isBonus = bonus;
    }

    public boolean isBonusBalance() {
        return isBonusBalance;
    }

    public void setBonusBalance(boolean bonusBalance) {
        isBonusBalance = bonusBalance;
    }

    public int getParkingRuleType() {
        return parkingRuleType;
    }

    public void setParkingRuleType(int parkingRuleType) {
        this.parkingRuleType = parkingRuleType;
    }

    public boolean isRegularization() {
        return isRegularization;
    }

    public void setRegularization(boolean regularization) {
        isRegularization = regularization;
    }

    public int getTimeZone() {
        return timezone;
    }

    public void setTimeZone(int timeZone) {
        this.timezone = timeZone;
    }

    public boolean isSpotNumber() {
        // Only "S" in any case gives true; "N", null or any other text gives false. Calling
        // equalsIgnoreCase on the literal keeps a null field from throwing.
        return "S".equalsIgnoreCase(isSpotNumber);
    }

    public void setSpotNumber(boolean spotNumber) {
        // Writes "S" or "N", so a later isSpotNumber call returns the same boolean.
        isSpotNumber = spotNumber ? "S" : "N";
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public double getBonusValue() {
        return bonusValue;
    }

    public void setBonusValue(double bonusValue) {
        this.bonusValue = bonusValue;
    }


    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getIsStopParking() {
        return isStopParking;
    }

    public void setIsStopParking(int isStopParking) {
        this.isStopParking = isStopParking;
    }

    public int getMinimumTime() {
        return minimumTime;
    }

    public void setMinimumTime(int minimumTime) {
        this.minimumTime = minimumTime;
    }

    public String getListNotification() {
        // Returns "" when the key was absent, so callers can use string methods without a null
        // check.
        return listNotification == null ? "" : listNotification;
    }

    public void setListNotification(String listNotification) {
        this.listNotification = listNotification;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(String validUntil) {
        this.validUntil = validUntil;
    }

    /**
     * True only when the flag is "S" in any case and the message is non-null and non-empty; for
     * example, flag "s" with message "" gives false.
     */
    public boolean getShowPreActivationMessage() {
        return showPreActivationMessage != null && showPreActivationMessage.equalsIgnoreCase("S") &&
                preActivationMessage != null && !preActivationMessage.isEmpty();
    }

    public void setShowPreActivationMessage(String showPreActivationMessage) {
        this.showPreActivationMessage = showPreActivationMessage;
    }

    public String getPreActivationMessage() {
        // Turns null into "", which matches the empty-message case in getShowPreActivationMessage.
        return preActivationMessage == null ? "" : preActivationMessage;
    }

    public void setPreActivationMessage(String preActivationMessage) {
        this.preActivationMessage = preActivationMessage;
    }

    public String getManualCreditValue() {
        // Returns "N" when the key is missing, so an absent value reads the same as an explicit
        // "N".
        return manualCreditValue == null ? "N" : manualCreditValue;
    }

    public void setManualCreditValue(String manualCreditValue) {
        this.manualCreditValue = manualCreditValue;
    }

    public String getMessage() {
        // Unlike getPreActivationMessage, this can return null; getShowMessage tells whether there
        // is text.
        return message;
    }

    public boolean getShowMessage() {
        // Applies the same flag-plus-text rule as getShowPreActivationMessage to showMessage and
        // message.
        return showMessage != null && showMessage.equalsIgnoreCase("S") &&
                message != null && !message.isEmpty();
    }

    public boolean getMessageList() {
        // Checks only the flag and no text, so "S" alone is enough.
        return showMessageList != null && showMessageList.equalsIgnoreCase("S");
    }

    public boolean getMessageActivation() {
        // Same "S" check as getMessageList, applied to the activation flag.
        return showMessageActivation != null && showMessageActivation.equalsIgnoreCase("S");
    }
}
