/*
 * A request body holding a user, profile, city, area and vehicle type. It has only setters, so it
 * is filled field by field and then serialized by Gson under the annotated keys.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class ExtendParkingRuleThreeReqModel {

    @SerializedName("UserId")
    private String userId;

    @SerializedName("UserProfileId")
    private int userProfileId;

    /**
     * cityId is a String while areaId and vehicleType are ints. With Gson's default settings an
     * unset cityId is left out of the JSON, but an unset int is sent as 0.
     */
    @SerializedName("CityId")
    private String cityId;

    @SerializedName("AreaId")
    private int areaId;

    @SerializedName("VehicleType")
    private int vehicleType;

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

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }
}
