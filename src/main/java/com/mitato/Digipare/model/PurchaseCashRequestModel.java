/*
 * The body of a cash purchase: user and profile, type, locale, location, credit type, quantity and
 * amount, plus the card data nested under its own key. Only creditQuantity can be read back.
 * Everything else is set before Gson serializes the whole object, including the nested
 * PurchaseCashCardDataModel.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseCashRequestModel {

    @SerializedName("UserId")
    private String userId;

    /**
     * The key here is "ProfileId", unlike "UserProfileId" in the other request bodies.
     */
    @SerializedName("ProfileId")
    private int profileId;

    @SerializedName("Type")
    private String type;

    @SerializedName("Language")
    private String language;

    @SerializedName("Country")
    private String country;

    /**
     * The Java field and the JSON key share the spelling GernerateCardToken, so editing the
     * annotation changes the wire key.
     */
    @SerializedName("GernerateCardToken")
    private boolean gernerateCardToken;

    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Longitude")
    private double longitude;

    @SerializedName("CreditType")
    private int creditType;

    @SerializedName("CreditQuantity")
    private int creditQuantity;

    /**
     * The amount is a String while creditQuantity is an int, so the amount text is sent verbatim
     * with no rounding or formatting.
     */
    @SerializedName("CreditAmount")
    private String creditAmount;

    /**
     * With Gson's default settings a null card object is left out of the JSON. When it is set, its
     * fields appear nested under this key.
     */
    @SerializedName("PurchaseCashCardDataModel")
    private PurchaseCashCardDataModel purchaseCashCardDataModel;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGernerateCardToken(boolean gernerateCardToken) {
        this.gernerateCardToken = gernerateCardToken;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCreditType(int creditType) {
        this.creditType = creditType;
    }

    public int getCreditQuantity() {
        return creditQuantity;
    }

    public void setCreditQuantity(int creditQuantity) {
        this.creditQuantity = creditQuantity;
    }

    public void setCreditAmount(String creditAmount) {
        this.creditAmount = creditAmount;
    }

    public void setPurchaseCashCardDataModel(PurchaseCashCardDataModel purchaseCashCardDataModel) {
        this.purchaseCashCardDataModel = purchaseCashCardDataModel;
    }
}
