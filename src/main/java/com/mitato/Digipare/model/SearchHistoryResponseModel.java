/*
 * Holds one search history entry as parsed by Gson, mapping each private field to the JSON key in
 * its @SerializedName. Some fields have setters, and the rest are read-only after parsing.
 * Primitive fields read 0 and String fields read null when their key is absent, except the bar
 * code URL, whose getter turns null into an empty string. Several keys differ from the Java names,
 * so a field must be located by its annotation rather than its name.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchHistoryResponseModel implements Serializable {
    /**
     * The "ID" key lands in requestNumber, which has only a getter.
     */
    @SerializedName("ID")
    private int requestNumber;

    @SerializedName("ProfileID")
    private int profileID;

    @SerializedName("BookingType")
    private String bookingType;

    @SerializedName("VehicleID")
    private int vehicleID;

    @SerializedName("VehicleLicensePlate")
    private String vehicleLicensePlate;

    @SerializedName("VehicleName")
    private String vehicleName;

    @SerializedName("VehicleType")
    private String vehicleType;

    @SerializedName("RequestDate")
    private String requestDate;

    @SerializedName("ReturnDate")
    private String returnDate;

    /**
     * These keys map to differently named fields: "DataVencimento" to dueDate, and further down
     * "TipoAquisicao" to requestType, "QtdUtilizada" to cadsUsed and "LinhaDigitavel" to
     * paymentCode; none of these four fields has a setter.
     */
    @SerializedName("DataVencimento")
    private String dueDate;

    @SerializedName("CityID")
    private String cityID;

    @SerializedName("CityName")
    private String cityName;

    @SerializedName("State")
    private String state;

    @SerializedName("Origin")
    private String origin;

    @SerializedName("DeviceType")
    private String deviceType;

    /**
     * An int, so a missing "TipoAquisicao" reads as 0, which cannot be told apart from a real 0.
     */
    @SerializedName("TipoAquisicao")
    private int requestType;

    @SerializedName("Area")
    private String area;

    @SerializedName("Data")
    private String data;

    /**
     * "ACT" is exposed through getaCT and setaCT, which keep the field's casing in the accessor
     * names.
     */
    @SerializedName("ACT")
    private String aCT;

    @SerializedName("AuthorizationNumber")
    private String authorizationNumber;

    @SerializedName("OperationType")
    private String operationType;

    @SerializedName("ActivationMessage")
    private String activationMessage;

    /**
     * cADs is reached through two getter and setter pairs, getCads/setCads and getcADs/setcADs,
     * which all read and write this one field, so a change made through either pair is seen by
     * both.
     */
    @SerializedName("CADs")
    private int cADs;

    @SerializedName("Duration")
    private int duration;

    /**
     * Value is a primitive double: a missing key gives 0.0, and binary rounding means amounts such
     * as 0.1 are not stored exactly.
     */
    @SerializedName("Value")
    private double value;

    @SerializedName("QtdUtilizada")
    private int cadsUsed;

    @SerializedName("ReturnMessage")
    private String returnMessage;

    @SerializedName("PaymentMethod")
    private String paymentMethod;

    @SerializedName("CreditCard")
    private String creditCard;

    @SerializedName("ReturnValue")
    private String returnValue;

    /**
     * URL, LinhaDigitavel and Progress have no setters, so they hold whatever Gson parsed.
     */
    @SerializedName("URL")
    private String url;

    @SerializedName("LinhaDigitavel")
    private String paymentCode;

    @SerializedName("Progress")
    private String progress;

    /**
     * Start and end times stay raw strings, and nothing here parses them or checks their order.
     */
    @SerializedName("ParkingEndTime")
    private String parkingEndTime;

    @SerializedName("ParkingStartTime")
    private String parkingStartTime;

    @SerializedName("BarCodeUrl")
    private String barCodeUrl;

    @SerializedName("ParkingSpace")
    private String parkingSpace;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(int vehicleID) {
        this.vehicleID = vehicleID;
    }

    public String getVehicleLicensePlate() {
        return vehicleLicensePlate;
    }

    public void setVehicleLicensePlate(String vehicleLicensePlate) {
        this.vehicleLicensePlate = vehicleLicensePlate;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getCads() {
        return cADs;
    }

    public void setCads(int value) {
        this.cADs = value;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int value) {
        this.duration = value;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String value) {
        this.operationType = value;
    }

    public String getParkingStartTime() {
        return parkingStartTime;
    }

    public void setParkingStartTime(String value) {
        this.parkingStartTime = value;
    }

    public String getParkingEndTime() {
        return parkingEndTime;
    }

    public void setParkingEndTime(String value) {
        this.parkingEndTime = value;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String value) {
        this.paymentMethod = value;
    }

    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    public void setAuthorizationNumber(String value) {
        this.authorizationNumber = value;
    }

    public String getActivationMessage() {
        return activationMessage;
    }

    public void setActivationMessage(String value) {
        this.activationMessage = value;
    }

    /**
     * Returns "" for a null field, so callers can use the result without a null check; an explicit
     * empty value and a missing one look the same, and the setter still stores null as given.
     */
    public String getBarCodeUrl() {
        return barCodeUrl==null ? "" : barCodeUrl;
    }

    public void setBarCodeUrl(String value) {
        this.barCodeUrl = value;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String value) {
        this.deviceType = value;
    }

    /**
     * Duplicate accessor pair for cADs that shares state with getCads and setCads; removing either
     * pair affects only code that calls that name.
     */
    public int getcADs() {
        return cADs;
    }

    public void setcADs(int value) {
        this.cADs = value;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getaCT() {
        return aCT;
    }

    public void setaCT(String aCT) {
        this.aCT = aCT;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String value) {
        this.bookingType = value;
    }

    public String getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(String value) {
        this.creditCard = value;
    }

    /**
     * profileID is an int here, while SearchHistoryRequestModel sends UserProfileId as a String.
     */
    public int getProfileID() {
        return profileID;
    }

    public void setProfileID(int profileID) {
        this.profileID = profileID;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getParkingSpace() {
        return parkingSpace;
    }

    public void setParkingSpace(String parkingSpace) {
        this.parkingSpace = parkingSpace;
    }

    /**
     * The getters from here to the end have no matching setters, so these fields are set only by
     * Gson parsing or Java deserialization.
     */
    public int getRequestType() {
        return requestType;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getUrl() {
        return url;
    }

    public int getRequestNumber() {
        return requestNumber;
    }

    /**
     * cadsUsed comes from "QtdUtilizada" and is separate from cADs, which comes from "CADs".
     */
    public int getCadsUsed() {
        return cadsUsed;
    }

    public String getProgress() {
        return progress;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public String getReturnValue() {
        return returnValue;
    }

    public String getOrigin() {
        return origin;
    }
}
