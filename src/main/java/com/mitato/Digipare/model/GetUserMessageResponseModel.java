/*
 * Read-only Gson wrapper for the "array" key; the list is null when the key is missing.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetUserMessageResponseModel {

    @SerializedName(value = "array")
    private ArrayList<UserMessageModel> list;

    public ArrayList<UserMessageModel> getList() {
        return list;
    }
}
