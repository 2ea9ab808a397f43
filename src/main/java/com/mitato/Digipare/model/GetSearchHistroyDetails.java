/*
 * Serializable Gson wrapper that reads the "array" key into search history entries; the getter and
 * setter hand over the list itself, not a copy, and it is null when the key is missing.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetSearchHistroyDetails implements Serializable {

    @SerializedName(value = "array")
    private ArrayList<SearchHistoryResponseModel> searchHistoryResponseModelArrayList;

    public ArrayList<SearchHistoryResponseModel> getSearchHistoryResponseModelArrayList() {
        return searchHistoryResponseModelArrayList;
    }

    public void setSearchHistoryResponseModelArrayList(ArrayList<SearchHistoryResponseModel> searchHistoryResponseModelArrayList) {
        this.searchHistoryResponseModelArrayList = searchHistoryResponseModelArrayList;
    }
}
