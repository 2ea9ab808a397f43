/*
 * Carries an account balance that Gson fills from the JSON keys SaldoEspecie, a fractional amount,
 * and SaldoCads, a whole count; Serializable lets the whole object be stored or passed as one
 * value.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountBalanceModel implements Serializable {

    @SerializedName("SaldoEspecie")
    private double saldoEspecie;

    @SerializedName("SaldoCads")
    private int saldoCads;

    public AccountBalanceModel() {

    }

    public double getSaldoEspecie() {
        return saldoEspecie;
    }

    public void setSaldoEspecie(double saldoEspecie) {
        this.saldoEspecie = saldoEspecie;
    }

    public int getSaldoCads() {
        return saldoCads;
    }

    public void setSaldoCads(int saldoCads) {
        this.saldoCads = saldoCads;
    }
}
