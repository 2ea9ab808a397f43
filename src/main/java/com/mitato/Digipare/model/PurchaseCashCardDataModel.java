/*
 * Card details that PurchaseCashRequestModel nests under the key "PurchaseCashCardDataModel". The
 * class is write-only, so its values leave only through Gson serialization of the outer request.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PurchaseCashCardDataModel implements Serializable {

    @SerializedName("ID")
    private int id;

    @SerializedName("CardNumber")
    private String cardNumber;

    @SerializedName("CVV")
    private String cvv;

    @SerializedName("CardType")
    private String cardType;

    /**
     * The expiry month and year are Strings, so a leading zero such as "03" is kept exactly as
     * set.
     */
    @SerializedName("ExpirationMonth")
    private String expirationMonth;

    @SerializedName("ExpirationYear")
    private String expirationYear;

    /**
     * A primitive boolean, so an unset value goes out as false rather than being omitted.
     */
    @SerializedName("SaveCard")
    private boolean saveCard;

    public void setID(int id) {
        this.id = id;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCVV(String cvv) {
        this.cvv = cvv;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void setSaveCard(boolean saveCard) {
        this.saveCard = saveCard;
    }
}
