/*
 * Holds the server's reply to a parking activation with purchase: Gson maps each JSON key named in
 * @SerializedName onto a private field, and callers read the result back through the getters. Keys
 * absent from the JSON leave strings null and numbers 0, so a zero status or time zone may be a
 * real zero or a missing key. The setters also let the object be built or changed by hand.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class ActivateParkingFortalezaWithPurchaseResponseModel {

    /**
     * The key is spelled Autherization and must stay so to match the JSON; renaming the Java field
     * is harmless, but changing the annotation stops the field from being filled.
     */
    @SerializedName("Autherization")
    private String autherization;

    @SerializedName("ConsumptionType")
    private String consumptionType;

    /**
     * Processing, final and result dates arrive as raw strings and are never parsed here, so their
     * format is whatever the server sends.
     */
    @SerializedName("ProcessingDate")
    private String processingDate;

    @SerializedName("FinalProcessingDate")
    private String finalProcessingDate;

    @SerializedName("ResultDate")
    private String resultDate;

    /**
     * Declared long, so an amount beyond int range still parses; a non-numeric JSON value makes
     * Gson throw while parsing.
     */
    @SerializedName("SearchCADAmount")
    private long searchCADAmount;

    @SerializedName("TransactionId")
    private String transactionId;

    /**
     * Cash balance stays text, unlike the numeric CAD amount, so any arithmetic needs a parse by
     * the caller.
     */
    @SerializedName("BalanceCash")
    private String balanceCash;

    @SerializedName("Message")
    private String message;

    @SerializedName("Status")
    private int status;

    @SerializedName("TimeZone")
    private int timeZone;

    @SerializedName("LicensePlate")
    private String licensePlate;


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

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
