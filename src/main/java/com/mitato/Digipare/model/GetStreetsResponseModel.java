/*
 * Gson result that pairs two lists read from the lowercase keys "ruas" and "tarifas"; with no
 * setters, only parsing fills them, and each stays null when missing.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * List of SalvadorStreetModel and SalvadorTariffModel.
 */
public class GetStreetsResponseModel implements Serializable {
    @SerializedName(value = "ruas")
    private ArrayList<SalvadorStreetModel> _streets;
    @SerializedName(value = "tarifas")
    private ArrayList<SalvadorTariffModel> _tariffs;


    public ArrayList<SalvadorStreetModel> getStreets() {
        return _streets;
    }

    public ArrayList<SalvadorTariffModel> getTariffs() {
        return _tariffs;
    }
}
