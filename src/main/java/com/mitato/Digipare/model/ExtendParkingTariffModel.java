/*
 * Holds one tariff as Gson parses it from keys such as "id_tarifa" and "Valor". The duration and
 * the amount are kept as strings and converted through Util on every read. Only the selection flag
 * can change after parsing.
 */
package com.mitato.Digipare.model;

import com.mitato.Digipare.Util;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExtendParkingTariffModel implements Serializable {
    @SerializedName(value = "id_tarifa")
    private int _id;
    @SerializedName(value = "tar_tempoPermanencia")
    private String _time;
    @SerializedName(value = "id_logradouro")
    private int _streetID;
    @SerializedName(value = "UserId")
    private int _userId;
    @SerializedName(value = "LicensePlate")
    private String _licensePlate;
    @SerializedName(value = "CityId")
    private String _cityId;
    @SerializedName(value = "tar_nome")
    private String _name;
    @SerializedName(value = "Valor")
    private String _amount;
    private boolean _selected; // For internal application usage only.


    public String getCityId() {
        return _cityId;
    }

    public String getLicensePlate() {
        return _licensePlate;
    }

    public int getUserId() {
        return _userId;
    }

    public int getStreetID() {
        return _streetID;
    }

    public int getID() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    /**
     * Parses the stored string through Util.ToInt on each call; the result for null or non-numeric
     * text depends on Util.
     */
    public int getTime() {
        return Util.ToInt(_time);
    }

    public double getAmount() {
        return Util.ToDouble(_amount);
    }

    public boolean getSelected() {
        return _selected;
    }

    public void setSelected(boolean value) {
        _selected = value;
    }
}
