package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wraps the JSON array under the key "array" as a list of CountryLanguageModel; the getter returns
 * the stored list itself, so edits through it change this object.
 */
public class CountryLanguageListModel implements Serializable {
    @SerializedName("array")
    private ArrayList<CountryLanguageModel> _countryLanguageModels;

    public ArrayList<CountryLanguageModel> getCountryLanguageModels() {
        return _countryLanguageModels;
    }

    public void setCountryLanguageModels(ArrayList<CountryLanguageModel> countryLanguageModels) {
        _countryLanguageModels = countryLanguageModels;
    }
}
