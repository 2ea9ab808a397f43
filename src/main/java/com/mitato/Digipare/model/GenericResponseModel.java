/*
 * Read-only Gson response with the capitalized keys "Status" and "Mensagem"; it matches
 * FacebookLinkResponseModel except for these key names, so neither can parse the other's JSON.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GenericResponseModel implements Serializable {
    @SerializedName(value = "Status")
    private int _status;
    @SerializedName(value = "Mensagem")
    private String _message;

    public int getStatus() {
        return _status;
    }

    public String getMessage() {
        return _message;
    }
}
