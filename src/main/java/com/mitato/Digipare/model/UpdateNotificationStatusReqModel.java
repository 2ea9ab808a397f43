/*
 * Request body that Gson serialises to update a user's notification settings: user id, two boolean
 * switches and a message text. It is built with the no-argument constructor and then filled
 * through setters, so booleans left unset go out as false and strings left unset stay null.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class UpdateNotificationStatusReqModel {
    @SerializedName("UserId")
    private String userId;
    /**
     * The two boolean keys are capitalised differently ("DigiPare" here, "Digipare" below), and
     * Gson uses each name exactly as written.
     */
    @SerializedName("IsDigiPareEmailNotification")
    private boolean isDigiPareEmailNotification;
    @SerializedName("IsDigipareNewsNotification")
    private boolean isDigipareNewsNotification;
    @SerializedName("Message")
    private String message;

    public UpdateNotificationStatusReqModel() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isDigiPareEmailNotification() {
        return isDigiPareEmailNotification;
    }

    public void setDigiPareEmailNotification(boolean digiPareEmailNotification) {
        isDigiPareEmailNotification = digiPareEmailNotification;
    }

    public boolean isDigipareNewsNotification() {
        return isDigipareNewsNotification;
    }

    public void setDigipareNewsNotification(boolean digipareNewsNotification) {
        isDigipareNewsNotification = digipareNewsNotification;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
