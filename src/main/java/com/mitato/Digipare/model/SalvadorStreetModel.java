/*
 * Represents one street parsed by Gson, with its area and horarioFuncionamento, plus a tariff list
 * that is attached afterwards through setTariffs.
 */
package com.mitato.Digipare.model;

import com.mitato.Digipare.Util;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SalvadorStreetModel implements Serializable {

    @SerializedName("id_Logradouro")
    private int _id;

    @SerializedName("log_nome")
    private String _name;

    @SerializedName("id_area")
    private int _areaId;

    @SerializedName("area_nome")
    private String _areaName;

    @SerializedName("latitude")
    private String _latitude;

    @SerializedName("longitude")
    private String _longitude;

    @SerializedName("horarioFuncionamento")
    private String _horarioFuncionamento;

    private ArrayList<DurationWithChargeModel> _tariffs;

    public int getID() { return _id; }
    public String getName() { return _name; }

    public int getAreaID() { return _areaId; }
    public String getAreaName() { return _areaName; }

    public void setTariffs(ArrayList<DurationWithChargeModel> tariffs) {
        this._tariffs = tariffs;
    }
    public ArrayList<DurationWithChargeModel> getTariffs() {
        return this._tariffs;
    }

    public double getLatitude() { return Util.ToDouble(_latitude); }
    public double getLongitude() { return Util.ToDouble(_longitude); }

    public String getHorarioFuncionamento() { return _horarioFuncionamento; }
}
