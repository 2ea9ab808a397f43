/*
 * Message entry with its text and a FromSupport flag, read and written by Gson; a missing
 * FromSupport key leaves the flag false.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class ContactMessageModel {

    @SerializedName("Message")
    private String message;

    @SerializedName("FromSupport")
    private boolean fromSupport;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isFromSupport() {
        return fromSupport;
    }

    public void setFromSupport(boolean fromSupport) {
        this.fromSupport = fromSupport;
    }
}
