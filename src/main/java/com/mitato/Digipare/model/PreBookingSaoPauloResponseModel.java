/*
 * A pre-booking result read by Gson, holding the action code and message plus start and end dates
 * and an extended flag. Every field has a setter, so a caller can also build or adjust an instance
 * by hand. The class is Serializable, so it can be passed in a Bundle.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * ActionType 0 books at once, 1 asks to confirm Message, 2 shows Message as an error.
 */
public class PreBookingSaoPauloResponseModel implements Serializable {

    @SerializedName("ActionType")
    private int actionType;

    @SerializedName("Message")
    private String message;

    /**
     * Both dates stay as the server's text. No parsing happens here, so a format change only shows
     * up where they are read.
     */
    @SerializedName("StartDate")
    private String startDate;

    @SerializedName("EndDate")
    private String endDate;

    /**
     * A String rather than a boolean, so the raw flag text is kept and a missing key gives null.
     */
    @SerializedName("ExtendedFlag")
    private String extendedFlag;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getExtendedFlag() {
        return extendedFlag;
    }

    public void setExtendedFlag(String extendedFlag) {
        this.extendedFlag = extendedFlag;
    }
}
