/*
 * Read-only result of a boleto resend, parsed by Gson from the "Code" and "Message" keys; an
 * absent "Code" reads as 0.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResendBoletoResponseModel implements Serializable {

    @SerializedName("Code")
    private int _code;

    @SerializedName("Message")
    private String _message;

    public int getCode() {
        return _code;
    }

    public String getMessage() {
        return _message;
    }

}
