/*
 * Receives a regularization result from JSON through Gson, which matches each private field to the
 * exact key in its @SerializedName. The keys mix PascalCase, snake_case and "ID_Multa", so each
 * annotation must be kept verbatim. Every numeric field is boxed, so a key that is absent or null
 * leaves the field null rather than 0, and setters let callers overwrite any parsed value.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegularizationResponseModel implements Serializable {

    /**
     * Because these fields are Integer and Double, unboxing one into an int or double, or using it
     * in arithmetic, throws NullPointerException when its key was missing; check for null first.
     */
    @SerializedName("ActionType")
    private Integer actionType;

    @SerializedName("ID_Multa")
    private Integer idMulta;

    /**
     * Uses the same "ACT" and "LicensePlate" key names as RegularizationRequestModel, mapped to
     * warningNumber and vehicleNumber.
     */
    @SerializedName("ACT")
    private String warningNumber;

    @SerializedName("LicensePlate")
    private String vehicleNumber;

    @SerializedName("VehicleType")
    private String vehicleType;

    /**
     * InfringementDate and FinalDate stay raw strings, and no date parsing or format check happens
     * here.
     */
    @SerializedName("InfringementDate")
    private String infringementDate;

    /**
     * Value and value_bonus are parsed as Double, so a JSON 12.5 becomes 12.5 and a JSON 10
     * becomes 10.0.
     */
    @SerializedName("Value")
    private Double value;

    @SerializedName("FinalDate")
    private String finalDate;

    @SerializedName("cod_aproveitamento")
    private Integer codAproveitamento;

    @SerializedName("cont_pesquisa")
    private Integer contPesquisa;

    @SerializedName("type_bonus")
    private Integer typeBonus;

    @SerializedName("value_bonus")
    private Double valueBonus;

    @SerializedName("ticketing_time")
    private Integer ticketingTime;

    public Integer getActionType() {
        return actionType;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public Integer getIdMulta() {
        return idMulta;
    }

    public void setIdMulta(Integer idMulta) {
        this.idMulta = idMulta;
    }

    public String getWarningNumber() {
        return warningNumber;
    }

    public void setWarningNumber(String warningNumber) {
        this.warningNumber = warningNumber;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getInfringementDate() {
        return infringementDate;
    }

    public void setInfringementDate(String infringementDate) {
        this.infringementDate = infringementDate;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public String getFinalDate() {
        return finalDate;
    }

    public void setFinalDate(String finalDate) {
        this.finalDate = finalDate;
    }

    public Integer getCodAproveitamento() {
        return codAproveitamento;
    }

    public void setCodAproveitamento(Integer codAproveitamento) {
        this.codAproveitamento = codAproveitamento;
    }

    public Integer getContPesquisa() {
        return contPesquisa;
    }

    public void setContPesquisa(Integer contPesquisa) {
        this.contPesquisa = contPesquisa;
    }

    public Integer getTypeBonus() {
        return typeBonus;
    }

    public void setTypeBonus(Integer typeBonus) {
        this.typeBonus = typeBonus;
    }

    public Double getValueBonus() {
        return valueBonus;
    }

    public void setValueBonus(Double valueBonus) {
        this.valueBonus = valueBonus;
    }

    public Integer getTicketingTime() {
        return ticketingTime;
    }

    public void setTicketingTime(Integer ticketingTime) {
        this.ticketingTime = ticketingTime;
    }
}
