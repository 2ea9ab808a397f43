/*
 * Holds one plate entry read from the Placa, Ait and Valor JSON keys.
 */
package com.mitato.Digipare.model;

import com.mitato.Digipare.Util;
import com.google.gson.annotations.SerializedName;

public class ListRegularizationPlateModel {
    @SerializedName("Placa")
    private String licensePlate;
    @SerializedName("Ait")
    private String ait;
    @SerializedName("Valor")
    private String amount;

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getAit() {
        return ait;
    }

    public void setAit(String ait) {
        this.ait = ait;
    }

    /**
     * Returns the stored text, either as it was received or as it was set through setAmount.
     */
    public String getAmount() {
        return amount;
    }

    /**
     * Takes a double but stores the text from Util.FormatarValor, so getAmount returns a String,
     * not the number passed in.
     */
    public void setAmount(double amount) {
        this.amount = Util.FormatarValor(amount);
    }
}
