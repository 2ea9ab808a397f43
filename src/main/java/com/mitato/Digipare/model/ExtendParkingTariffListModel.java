/*
 * Gson wrapper that reads the "Tarifas" key into a tariff list; with no setter, only parsing fills
 * it, and it stays null when the key is missing.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * List of ExtendParkingTariffModel.
 */
public class ExtendParkingTariffListModel implements Serializable {
    @SerializedName(value = "Tarifas")
    private ArrayList<ExtendParkingTariffModel> _tariffs;


    public ArrayList<ExtendParkingTariffModel> getTariffs() {
        return _tariffs;
    }
}
