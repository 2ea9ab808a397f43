/*
 * Reply read by Gson with a numeric status, a message and a nested PurchasePixResponseModel that
 * stays null when the reply has no PixData key.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class ActivateRegularizationListResponseModel {

    @SerializedName("Status")
    private int status;

    @SerializedName("Message")
    private String message;

    @SerializedName("PixData")
    private PurchasePixResponseModel pixData;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PurchasePixResponseModel getPixData() {
        return pixData;
    }
}
