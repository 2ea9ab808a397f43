/*
 * A write-only request body with a user id, a profile id and a city id, sent as "UserId",
 * "UserProfileId" and "CityId". An unset profile id goes out as 0.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class GetParkingChargesRequestModel {

    @SerializedName("UserId")
    private String userId;

    @SerializedName("UserProfileId")
    private int userProfileId;

    @SerializedName("CityId")
    private String cityId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserProfileId(int userProfileId) {
        this.userProfileId = userProfileId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
