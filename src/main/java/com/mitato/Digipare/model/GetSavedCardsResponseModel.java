/*
 * Gson wrapper that reads the "array" key into SavedCardDataModel entries; the getter and setter
 * pass the same list reference, so a change made through one is seen through the other.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetSavedCardsResponseModel implements Serializable {

    @SerializedName(value = "array")
    private ArrayList<SavedCardDataModel> savedCardDataModels;

    public ArrayList<SavedCardDataModel> getSavedCardDataModels() {
        return savedCardDataModels;
    }

    public void setSavedCardDataModels(ArrayList<SavedCardDataModel> savedCardDataModels) {
        this.savedCardDataModels = savedCardDataModels;
    }
}
