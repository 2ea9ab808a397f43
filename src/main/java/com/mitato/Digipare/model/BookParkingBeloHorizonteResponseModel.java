/*
 * Holds the reply to a parking booking, filled by Gson from the annotated JSON keys and exposed
 * through getters only, so nothing but reflection sets its fields. Several getters differ from
 * their fields: getAuthorization reads the Autherization key, getBalanceCAD reads SearchCADAmount
 * and getVehicleNumber reads LicensePlate.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookParkingBeloHorizonteResponseModel implements Serializable {

    @SerializedName("Autherization")
    private String autherization;

    @SerializedName("ConsumptionType")
    private String consumptionType;

    @SerializedName("ProcessingDate")
    private String processingDate;

    @SerializedName("FinalProcessingDate")
    private String finalProcessingDate;

    @SerializedName("ResultDate")
    private String resultDate;

    @SerializedName("SearchCADAmount")
    private long balanceCAD;

    @SerializedName("TransactionId")
    private String transactionId;

    @SerializedName("BalanceCash")
    private String balanceCash;

    @SerializedName("LicensePlate")
    private String licensePlate;

    @SerializedName("TimeZone")
    private int timeZone;

    /**
     * Integer flag from the server; only getRequestReview interprets it.
     */
    @SerializedName("AvaliacaoLoja")
    private int requestReview;

    /**
     * The four RD counts are plain ints; a missing key reads as 0, indistinguishable from a real
     * zero.
     */
    @SerializedName("RDRotativo")
    private int rdBalance;

    @SerializedName("RDBonus")
    private int rdBonus;

    @SerializedName("RDRotativoVei")
    private int rdBalanceVehicle;

    @SerializedName("RDBonusVeic")
    private int rdBonusVehicle;

    /**
     * Message is read from the key Mensagem, so the annotation must stay as written.
     */
    @SerializedName("Mensagem")
    private String message;

    public long getBalanceCAD() {
        return balanceCAD;
    }

    public String getAuthorization() {
        return autherization;
    }

    public String getConsumptionType() {
        return consumptionType;
    }

    public String getProcessingDate() {
        return processingDate;
    }

    public String getFinalProcessingDate() {
        return finalProcessingDate;
    }

    public String getResultDate() {
        return resultDate;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getBalanceCash() {
        return balanceCash;
    }

    public String getVehicleNumber() {
        return licensePlate;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public int getRDBalance() {
        return rdBalance;
    }

    public int getRDBonus() {
        return rdBonus;
    }

    public int getRDBalanceVehicle() {
        return rdBalanceVehicle;
    }

    public int getRDBonusVehicle() {
        return rdBonusVehicle;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns true only when AvaliacaoLoja is exactly 1; 0, 2 or a missing key, left at 0, all
     * give false.
     */
    public boolean getRequestReview() {
        return requestReview == 1;
    }
}
