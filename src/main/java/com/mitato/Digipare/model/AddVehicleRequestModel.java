/*
 * Setters fill the vehicle fields and getters read some of them back; Gson writes every field
 * under its key.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the add, update and delete vehicle calls.
 */
public class AddVehicleRequestModel {

    /**
     * A primitive, so a body that never calls setVehicleId sends VehicleId 0.
     */
    @SerializedName("VehicleId")
    private int vehicleId;

    @SerializedName("UserId")
    private String userId;

    @SerializedName("UserProfileId")
    private int userProfileId;

    @SerializedName("Plate")
    private String plate;

    @SerializedName("VehicleName")
    private String vehicleName;

    /**
     * The type goes out as a number while CarMotorcycle is a separate free string; this class does
     * not keep the two in step.
     */
    @SerializedName("VehicleType")
    private int vehicleType;

    @SerializedName("CarMotorcycle")
    private String carMotorcycle;

    /**
     * A string, not a boolean, so whatever text the caller sets is sent unchanged.
     */
    @SerializedName("Preferred")
    private String preferred;

    /**
     * False until setAutoDebit is called.
     */
    @SerializedName("AutoDebit")
    private boolean autoDebit;

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserProfileId(int userProfileId) {
        this.userProfileId = userProfileId;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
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

    public void setCarMotorcycle(String carMotorcycle) {
        this.carMotorcycle = carMotorcycle;
    }

    public String getPreferred() {
        return preferred;
    }

    public void setPreferred(String preferred) {
        this.preferred = preferred;
    }

    public boolean isAutoDebit() {
        return autoDebit;
    }

    public void setAutoDebit(boolean autoDebit) {
        this.autoDebit = autoDebit;
    }
}
