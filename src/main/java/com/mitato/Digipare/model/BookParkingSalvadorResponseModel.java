/*
 * Holds a booking result decoded from JSON, with the same keys as the other booking response
 * models plus "BalanceCashMontesClaros", "CancelTicket", "Status", "Message" and "AvaliacaoLoja".
 * Each field is filled from the key in its annotation; missing keys leave null for strings and 0
 * for numbers. Plain getters and setters expose every field except requestReview, which is read
 * only as a boolean, so a caller can check the status code and message together with the result
 * data in one object.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookParkingSalvadorResponseModel implements Serializable {
    @SerializedName("ProcessingDate")
    private String processingDate;

    @SerializedName("Autherization")
    private String autherization;

    /**
     * A long, so an integer amount beyond the int range still fits; 0 means either a zero amount
     * or a missing key.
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
     * Text, not a number, so the caller parses it before doing arithmetic.
     */
    @SerializedName("BalanceCash")
    private String balanceCash;

    /**
     * A second balance read from its own key, independent of "BalanceCash", so either one can be
     * null while the other is set.
     */
    @SerializedName("BalanceCashMontesClaros")
    private String balanceCashMontesClaros;

    /**
     * The field name differs from the JSON key "LicensePlate"; the annotation is what binds them.
     */
    @SerializedName("LicensePlate")
    private String vehicleNumber;

    /**
     * Kept as the raw string from "CancelTicket"; this class gives it no meaning.
     */
    @SerializedName("CancelTicket")
    private String cancelTicket;

    @SerializedName("TimeZone")
    private int timeZone;

    /**
     * Defaults to 0 when "Status" is missing, so a payload status of 0 cannot be told apart from
     * an absent key.
     */
    @SerializedName("Status")
    private int status;

    /**
     * Null when the payload has no "Message" key.
     */
    @SerializedName("Message")
    private String message;

    /**
     * Private, with no setter or int getter; only the boolean view at the end of the class reads
     * it.
     */
    @SerializedName("AvaliacaoLoja")
    private int requestReview;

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

    public String getBalanceCashMontesClaros() {
        return balanceCashMontesClaros;
    }

    public void setBalanceCashMontesClaros(String balanceCashMontesClaros) {
        this.balanceCashMontesClaros = balanceCashMontesClaros;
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

    public String getCancelTicket() {
        return cancelTicket;
    }

    public void setCancelTicket(String cancelTicket) {
        this.cancelTicket = cancelTicket;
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

    /**
     * Returns true only for a stored value of exactly 1; 0, which is also the default for a
     * missing key, and any other number give false.
     */
    public boolean getRequestReview(){ return requestReview == 1; }
}
