package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds a country's ID, name and code; all three are set once in the constructor and only read
 * afterwards, since the class has no setters.
 */
public class CountryModel implements Serializable {
    @SerializedName("CountryID")
    private int _countryID;

    /**
     * The payload must carry the key "CounrtyName" spelled exactly as written here, or the name
     * stays null when read from JSON.
     */
    @SerializedName("CounrtyName")
    private String _countryName;

    @SerializedName("CountryCode")
    private String _countryCode;

    public CountryModel(int countryID, String countryName, String _countryCode) {
        this._countryID = countryID;
        this._countryName = countryName;
        this._countryCode = _countryCode;
    }

    public int getCountryID() {
        return _countryID;
    }

    public String getCountryName() {
        return _countryName;
    }

    public String getCountryCode() {
        return _countryCode;
    }
}
