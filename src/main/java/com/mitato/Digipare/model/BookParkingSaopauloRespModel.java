package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookParkingSaopauloRespModel implements Serializable {

    @SerializedName("ProcessingDate")
    private String processingDate;

    @SerializedName("Autherization")
    private String autherization;


    /**
     * A long, so integer amounts past the int range still fit; an absent key leaves 0.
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
     * The balance stays a String, as sent, so the caller parses it before any arithmetic.
     */
    @SerializedName("BalanceCash")
    private String balanceCash;

    /**
     * "LicensePlate" in the payload becomes vehicleNumber here; renaming the field keeps the
     * mapping, changing the annotation breaks it.
     */
    @SerializedName("LicensePlate")
    private String vehicleNumber;

    /**
     * The raw integer from "TimeZone", passed through without conversion.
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
