/*
 * Builds the JSON body of a regularization request: callers set each property, and Gson writes
 * every field under the key in its @SerializedName. Renaming a Java field therefore leaves the
 * wire format unchanged, while editing an annotation changes it.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegularizationRequestModel implements Serializable {

    @SerializedName("Country")
    private String country;

    @SerializedName("Language")
    private String language;

    @SerializedName("UserId")
    private String userId;

    /**
     * These JSON keys do not follow the Java names: warningNumber goes out as "ACT" and
     * vehicleNumber as "LicensePlate", the same keys that RegularizationResponseModel reads.
     */
    @SerializedName("ACT")
    private String warningNumber;

    @SerializedName("LicensePlate")
    private String vehicleNumber;

    @SerializedName("CityId")
    private String cityId;

    /**
     * Boxed, so it stays null until set, and a default Gson instance leaves null fields out of the
     * JSON.
     */
    @SerializedName("ProfileID")
    private Integer profileId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWarningNumber() {
        return warningNumber;
    }

    public void setWarningNumber(String warningNumber) {
        this.warningNumber = warningNumber;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
