/*
 * Holds one previous bonus record as plain mutable properties, with no JSON annotations and no
 * Serializable marker, so it is filled and read only through its setters and getters. Its thirteen
 * fields correspond one to one with RegularizationResponseModel, where act and licencePlate are
 * named warningNumber and vehicleNumber. Here the numbers are primitives, so unset ints and
 * doubles read as 0 and unset strings read as null, and a 0 cannot be told apart from a missing
 * value.
 */
package com.mitato.Digipare.model;

public class PrevBonusDetailModel {

    /**
     * Copying from the boxed Integer and Double getters of RegularizationResponseModel into these
     * int and double setters unboxes each value, so a null there throws NullPointerException
     * before the setter runs.
     */
    private int actionType;
    private int idMulta;
    private String act;
    private String licencePlate;
    private String vehicleType;
    private String infringementDate;
    /**
     * value and valueBonus are binary doubles, so 0.1 + 0.2 gives 0.30000000000000004 rather than
     * an exact decimal amount.
     */
    private double value;
    private String finalDate;
    private int codAproveitamento;
    private int contPesquisa;
    private int typeBonus;
    private double valueBonus;
    private int ticketingTime;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getIdMulta() {
        return idMulta;
    }

    public void setIdMulta(int idMulta) {
        this.idMulta = idMulta;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getLicencePlate() {
        return licencePlate;
    }

    public void setLicencePlate(String licencePlate) {
        this.licencePlate = licencePlate;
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

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getFinalDate() {
        return finalDate;
    }

    public void setFinalDate(String finalDate) {
        this.finalDate = finalDate;
    }

    public int getCodAproveitamento() {
        return codAproveitamento;
    }

    public void setCodAproveitamento(int codAproveitamento) {
        this.codAproveitamento = codAproveitamento;
    }

    public int getContPesquisa() {
        return contPesquisa;
    }

    public void setContPesquisa(int contPesquisa) {
        this.contPesquisa = contPesquisa;
    }

    public int getTypeBonus() {
        return typeBonus;
    }

    public void setTypeBonus(int typeBonus) {
        this.typeBonus = typeBonus;
    }

    public double getValueBonus() {
        return valueBonus;
    }

    public void setValueBonus(double valueBonus) {
        this.valueBonus = valueBonus;
    }

    public int getTicketingTime() {
        return ticketingTime;
    }

    public void setTicketingTime(int ticketingTime) {
        this.ticketingTime = ticketingTime;
    }
}
