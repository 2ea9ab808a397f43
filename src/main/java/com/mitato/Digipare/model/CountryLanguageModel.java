package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Pairs one country with its available languages, read from the keys "Country" and "LanguageList"
 * or built in code from a country and a language array.
 */
public class CountryLanguageModel implements Serializable {

    @SerializedName("Country")
    private CountryModel _countryModel;

    @SerializedName("LanguageList")
    private ArrayList<LanguageModel> _languageModels;

    public CountryLanguageModel(CountryModel countryModel, LanguageModel[] languageModels) {
        _countryModel = countryModel;
        _languageModels = new ArrayList<>();
        // Copies the array's elements into a new list, so later changes to the array do not reach
        // this object; a null array throws NullPointerException here.
        Collections.addAll(_languageModels, languageModels);
    }

    public CountryModel getCountryModel() {
        return _countryModel;
    }

    /**
     * Returns the live list, so callers that add or remove entries change this model.
     */
    public ArrayList<LanguageModel> getLanguageModels() {
        return _languageModels;
    }
}
