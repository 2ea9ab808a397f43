/*
 * Describes one vehicle of an account as Gson reads it from JSON: plate, name, type, flags,
 * balances, message, image and phone fields, each with a getter and a setter. viewType and
 * isSelected have no annotation and carry list-display state next to the server data. When the
 * JSON lacks them, they start at 0 and false. The class is Serializable, so an instance can be put
 * in a Bundle as an extra.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetUserVehicleResponseModel implements Serializable {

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
     * This is a raw int code. Nothing in this class checks its range or links it to the separate
     * carMotorcycle text.
     */
    @SerializedName("VehicleType")
    private int vehicleType;

    @SerializedName("CarMotorcycle")
    private String carMotorcycle;

    /**
     * Stored as a String rather than a boolean, so the server's text is kept verbatim. A missing
     * key leaves it null, and the same holds for isActive.
     */
    @SerializedName("Preferred")
    private String preferred;

    /**
     * A real boolean, unlike preferred and isActive. A missing key reads as false.
     */
    @SerializedName("AutoDebit")
    private boolean autoDebit;

    /**
     * rdBalance and rdBonus are ints. Gson fails with a syntax error if the JSON gives a
     * fractional number such as 2.5 for these keys.
     */
    @SerializedName("RDBalance")
    private int rdBalance;

    @SerializedName("RDBonus")
    private int rdBonus;

    @SerializedName("IsActive")
    private String isActive;

    @SerializedName("Message")
    private String message;

    @SerializedName("Image")
    private String image;

    @SerializedName("Phone")
    private String phone;

    /**
     * "Phone" and "PhoneNumber" are mapped to two separate fields. Gson fills each only from its
     * own key, so one can be null while the other is set.
     */
    @SerializedName("PhoneNumber")
    private String phoneNumber;

    /**
     * Has no annotation, so Gson maps it by the field name "viewType". It stays 0 unless the JSON
     * has that key or setViewType is called.
     */
    private int viewType;

    private boolean isSelected;

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserProfileId() {
        return userProfileId;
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

    public String getCarMotorcycle() {
        return carMotorcycle;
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

    public int getRDBalance() {
        return rdBalance;
    }

    public void setRDBalance(int rdBalance) {
        this.rdBalance = rdBalance;
    }

    public int getRDBonus() {
        return rdBonus;
    }

    public void setRDBonus(int rdBonus) {
        this.rdBonus = rdBonus;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
