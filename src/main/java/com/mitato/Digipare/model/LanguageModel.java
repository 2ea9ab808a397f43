/*
 * Holds one language entry, either read from the LanguageID, LanguageName and LanguageCode JSON
 * keys or built through the constructor. With no setters, its values don't change after creation.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LanguageModel implements Serializable {

    @SerializedName("LanguageID")
    private int _languageID;
    @SerializedName("LanguageName")
    private String _languageName;
    @SerializedName("LanguageCode")
    private String _languageCode;


    /**
     * Gson doesn't call this constructor when parsing, since it takes arguments; Gson allocates
     * the object and sets the fields reflectively instead.
     */
    public LanguageModel(int languageID, String languageName, String languageCode){
        _languageID = languageID;
        _languageName = languageName;
        _languageCode = languageCode;
    }

    public int getLanguageID() {
        return this._languageID;
    }

    public String getLanguageName() {
        return this._languageName;
    }

    public String getLanguageCode() {
        return this._languageCode;
    }

}
