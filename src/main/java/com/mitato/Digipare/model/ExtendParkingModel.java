package com.mitato.Digipare.model;

/**
 * Groups the values describing a parking booking to extend: city, vehicle type, area, rule number,
 * the area and booking time windows, the vehicle and a transaction ID. It has only the implicit
 * no-argument constructor, so each field stays null or 0 until its setter runs, and setters
 * overwrite without checks. It carries no JSON annotations and is not Serializable, so it is
 * filled field by field in code.
 */
public class ExtendParkingModel {
    private String cityName;
    /**
     * An int code with no range check; 0 means either an explicit 0 or a value never set.
     */
    private int vehicleType;
    /**
     * The city ID is a String while the area ID below is an int, so code filling both from one
     * source converts them differently.
     */
    private String cityId;
    private int areaId;
    /**
     * Defaults to 0 when never set, which cannot be told apart from a rule number of 0.
     */
    private int ruleNumber;
    /**
     * Area and booking times are kept as strings; nothing here parses them or checks that a start
     * comes before its end.
     */
    private String areaStartTime;
    private String areaEndTime;
    private String areaName;
    private String bookingType;
    private String bookingStartTime;
    /**
     * Four String fields declared together; each has its own getter and setter below and starts as
     * null.
     */
    private String bookingEndTime, vehicleName, vehiclePlate, transactionId;

    public String getAreaStartTime() {
        return areaStartTime;
    }

    public void setAreaStartTime(String areaStartTime) {
        this.areaStartTime = areaStartTime;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public String getAreaEndTime() {
        return areaEndTime;
    }

    public void setAreaEndTime(String areaEndTime) {
        this.areaEndTime = areaEndTime;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(int ruleNumber) {
        this.ruleNumber = ruleNumber;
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

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getVehiclePlate() {
        return vehiclePlate;
    }

    public void setVehiclePlate(String vehiclePlate) {
        this.vehiclePlate = vehiclePlate;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Accepts null or any string as given; no format is enforced.
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
