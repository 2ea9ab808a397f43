/*
 * A write-only request body with locale, user, profile, city, area and license plate, each sent by
 * Gson under its annotated key.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class StopParkingRequestModel {

    @SerializedName("Country")
    private String country;

    @SerializedName("Language")
    private String language;

    @SerializedName("UserId")
    private String userId;

    @SerializedName("UserProfileId")
    private int userProfileId;

    @SerializedName("CityId")
    private String cityId;

    /**
     * areaId is an int, so an unset value goes out as 0. The unset String fields are instead left
     * out under Gson's default settings.
     */
    @SerializedName("AreaId")
    private int areaId;

    /**
     * The plate text is passed through unchanged, and no normalisation such as upper-casing
     * happens here.
     */
    @SerializedName("LicensePlate")
    private String licensePlate;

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

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }
}
