/*
 * Holds a payment response with status, message, balance and banner fields. None of them carries a
 * SerializedName, so under Gson's default naming the JSON keys must match the capitalized field
 * names exactly, such as "CadBalance". RDBalance, RDBonus and Banner have getters only, so they
 * can be set only by that kind of reflective filling.
 */
package com.mitato.Digipare.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentResponseModel implements Serializable {
    private String Status;
    private String NumberDP;
    private String ValueDP;
    private String AutherizationNumber;
    private String DateTimeDP;
    private String Message;
    /**
     * CadBalance, RDBalance and RDBonus are ints, so they cannot store a fractional part.
     */
    private int CadBalance;
    private int RDBalance;
    private int RDBonus;
    /**
     * float keeps about seven significant digits: 12345.67 is stored as 12345.669921875, so these
     * values can differ slightly from the decimal that was sent.
     */
    private float CashBalance;
    private float CashBalanceMontesClaros;
    /**
     * getBanner returns this list itself, or null when nothing filled it.
     */
    private ArrayList<BannerModel> Banner;

    public float getCashBalance() {
        return CashBalance;
    }

    public void setCashBalance(float cashBalance) {
        CashBalance = cashBalance;
    }

    public float getCashBalanceMontesClaros() {
        return CashBalanceMontesClaros;
    }

    public void setCashBalanceMontesClaros(float cashBalanceMontesClaros) {
        CashBalanceMontesClaros = cashBalanceMontesClaros;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getNumberDP() {
        return NumberDP;
    }

    public void setNumberDP(String numberDP) {
        NumberDP = numberDP;
    }

    public String getValueDP() {
        return ValueDP;
    }

    public void setValueDP(String valueDP) {
        ValueDP = valueDP;
    }

    public String getAutherizationNumber() {
        return AutherizationNumber;
    }

    public void setAutherizationNumber(String autherizationNumber) {
        AutherizationNumber = autherizationNumber;
    }

    public String getDateTimeDP() {
        return DateTimeDP;
    }

    public void setDateTimeDP(String dateTimeDP) {
        DateTimeDP = dateTimeDP;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public int getCadBalance() {
        return CadBalance;
    }

    public void setCadBalance(int cadBalance) {
        CadBalance = cadBalance;
    }

    public int getRDBalance(){
        return RDBalance;
    }

    public int getRDBonus(){
        return RDBonus;
    }

    public ArrayList<BannerModel> getBanner(){
        return Banner;
    }
}
