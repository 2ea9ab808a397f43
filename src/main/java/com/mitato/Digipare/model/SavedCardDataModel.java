/*
 * A saved card as read from JSON: its id, the card number text and an int flag id. It is read-only
 * and Serializable, so it can be passed in a Bundle.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SavedCardDataModel implements Serializable {

    @SerializedName("UserCardId")
    private int userCardId;

    @SerializedName("CardNumber")
    private String cardNumber;

    @SerializedName("FlagId")
    private int flagId;

    public int getUserCardId() {
        return userCardId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getFlagId() {
        return flagId;
    }
}
