/*
 * Request body carrying a city, a payment choice, optional card data, a list of plates and a
 * credit amount, which Gson writes out under the keys shown and which is filled only through
 * setters.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * OperationType 0 pays from the balance, 1 by card, 2 by Pix.
 */
public class ActivateRegularizationListRequestModel {

    @SerializedName("CityId")
    private String cityid;

    @SerializedName("OperationType")
    private int operationType;

    /**
     * Null unless set; with Gson's default settings a null field is left out of the JSON, so a
     * request that never sets card data sends no CardData key.
     */
    @SerializedName("CardData")
    private PurchaseCashCardDataModel cardData;

    @SerializedName("List")
    private ArrayList<ListRegularizationPlateModel> list;

    /**
     * A primitive, so an unset amount still goes out as 0.0.
     */
    @SerializedName("CreditAmount")
    private double creditAmount;

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public void setCardData(PurchaseCashCardDataModel cardData) {
        this.cardData = cardData;
    }

    public void setList(ArrayList<ListRegularizationPlateModel> list) {
        this.list = list;
    }

    public void setCreditAmount(double creditAmount) {
        this.creditAmount = creditAmount;
    }
}
