/*
 * Holds a booking result decoded from JSON, with each private field filled from the key in its
 * @SerializedName annotation and read back through plain getters and setters. A key missing from
 * the payload leaves its field at the Java default: null for the strings, 0 for searchCADAmount
 * and timeZone. Every field is a String or a primitive, so the whole object can go through Java
 * serialization as declared.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookParkingFortalezaResponseModel implements Serializable {

    @SerializedName("ProcessingDate")
    private String processingDate;

    @SerializedName("Autherization")
    private String autherization;

    /**
     * Declared long rather than int, so an integer amount above the int range still fits, and 0
     * stands both for a real zero and for a missing key.
     */
    @SerializedName("SearchCADAmount")
    private long searchCADAmount;

    @SerializedName("ConsumptionType")
    private String consumptionType;

    @SerializedName("FinalProcessingDate")
    private String finalProcessingDate;

    @SerializedName("ResultDate")
    private String resultDate;

    @SerializedName("TransactionId")
    private String transactionId;

    /**
     * Kept as text rather than a number, so callers get the balance exactly as the payload spelled
     * it and must parse it themselves before any arithmetic.
     */
    @SerializedName("BalanceCash")
    private String balanceCash;

    /**
     * The JSON key "LicensePlate" differs from the Java name, and the annotation ties them, so
     * renaming this field or its accessors does not change which key is read.
     */
    @SerializedName("LicensePlate")
    private String vehicleNumber;

    /**
     * Stored as the raw integer from "TimeZone"; nothing in this class converts or checks it.
     */
    @SerializedName("TimeZone")
    private int timeZone;



    public long getSearchCADAmount() {
        return searchCADAmount;
    }

    public void setSearchCADAmount(long searchCADAmount) {
        this.searchCADAmount = searchCADAmount;
    }

    public String getAutherization() {
        return autherization;
    }

    public void setAutherization(String autherization) {
        this.autherization = autherization;
    }

    public String getConsumptionType() {
        return consumptionType;
    }

    public void setConsumptionType(String consumptionType) {
        this.consumptionType = consumptionType;
    }

    public String getProcessingDate() {
        return processingDate;
    }

    public void setProcessingDate(String processingDate) {
        this.processingDate = processingDate;
    }

    public String getFinalProcessingDate() {
        return finalProcessingDate;
    }

    public void setFinalProcessingDate(String finalProcessingDate) {
        this.finalProcessingDate = finalProcessingDate;
    }

    public String getResultDate() {
        return resultDate;
    }

    public void setResultDate(String resultDate) {
        this.resultDate = resultDate;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getBalanceCash() {
        return balanceCash;
    }

    public void setBalanceCash(String balanceCash) {
        this.balanceCash = balanceCash;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }



}
