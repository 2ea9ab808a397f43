/*
 * Maps a user's balances: unit counts for CAD, FAD and RD with their unit values, an RD bonus, two
 * wallet balances, minimum boleto and pix amounts, and a Maua purchase value. Several getters use
 * names that differ from their JSON keys, for example getWalletBalance returns "WalletBalance" and
 * getCADBalance returns "CADS". Every getter except getSCSValue reads a mapped field.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAcoountBalanceResponseModel implements Serializable {

    /**
     * Unit counts are ints while unit values are doubles; any key missing from the JSON leaves 0
     * or 0.0.
     */
    @SerializedName("CADS")
    private int _cadBalance;

    @SerializedName("ValorUnitCad")
    private double _valorUnitCad;

    @SerializedName("FADBalance")
    private int _fadBalance;

    @SerializedName("FADValue")
    private double _valorUnitFad;

    @SerializedName("RDBalance")
    private int _rdBalance;

    @SerializedName("RDValue")
    private double _rdValue;

    @SerializedName("RDBonus")
    private int _rdBonus;

    @SerializedName("WalletBalance")
    private double _cashBalance;

    @SerializedName("CashBalanceMontesClaros")
    private double _cashBalanceMontesClaros;

    /**
     * Parsed as int, so a JSON value with a fractional part such as 10.5 makes Gson parsing fail.
     */
    @SerializedName("ValorBoletoMin")
    private int _amountMinBoleto;

    @SerializedName("ValorPixMin")
    private int _amountMinPix;

    @SerializedName("ValorCompraMaua")
    private double _valorCompraMaua;


    public double getWalletBalance() {

        return _cashBalance;
    }
    public double getWalletBalanceMontesClaros() {

        return _cashBalanceMontesClaros;
    }

    public int getCADBalance() {

        return _cadBalance;
    }
    public double getCADValue() {

        return _valorUnitCad;
    }
    public double getFADValue() {

        return _valorUnitFad;
    }
    public int getFADBalance() {

        return _fadBalance;
    }

    public int getRDBalance() {

        return _rdBalance;
    }

    public int getRDBonus() { return _rdBonus; }
    public double getRDValue() { return _rdValue; }
    public int getAmountMinBoleto() {return _amountMinBoleto; }
    public int getAmountMinPix() { return _amountMinPix; }


    public double getMauaValue() { return _valorCompraMaua; }
    // fixed value, not sent by the server
    public double getSCSValue() { return 5.0; }

}
