/*
 * Read-only Gson result with the lowercase keys "status" and "message"; missing keys leave the
 * defaults 0 and null.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacebookLinkResponseModel implements Serializable {
    @SerializedName(value = "status")
    private int _status;
    @SerializedName(value = "message")
    private String _message;

    public int getStatus() {
        return _status;
    }

    public String getMessage() {
        return _message;
    }
}
