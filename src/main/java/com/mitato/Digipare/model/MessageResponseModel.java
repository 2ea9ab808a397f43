/*
 * Reads a single "Message" JSON key; getMessage returns null when a response omits it.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageResponseModel implements Serializable {
    @SerializedName("Message")
    private String _message;

    public String getMessage() {
        return _message;
    }
}
