package com.mitato.Digipare.model;

import com.mitato.Digipare.Util;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SalvadorTariffModel implements Serializable {

    @SerializedName("id_tarifa")
    private int _id;

    @SerializedName("tar_nome")
    private String _name;

    /**
     * The key here is id_logradouro with a lowercase l, while SalvadorStreetModel reads
     * id_Logradouro. Gson is case-sensitive, so both must stay as written.
     */
    @SerializedName("id_logradouro")
    private int _streetID;

    @SerializedName("id_logradouroTarifa")
    private int _tariffStreetID;

    /**
     * Time and amount arrive as strings and are converted on each getTime or getAmount call.
     */
    @SerializedName("tar_tempoPermanencia")
    private String _time;

    @SerializedName("Valor")
    private String _amount;

    public int getStreetID() { return this._streetID; }

    public int getID() { return this._id; }

    public int getTariffStreetID() { return this._tariffStreetID; }

    public String getName() { return this._name; }

    public int getTime() { return Util.ToInt(_time); }

    public double getAmount() {
        return Util.ToDouble(_amount);
    }

}
