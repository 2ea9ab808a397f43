/*
 * A read-only pre-booking result holding an int action code and a message. A missing ActionType
 * reads as 0 and a missing Message as null.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class PreBookParkingSalvadorResponseModel {

    @SerializedName("ActionType")
    private int actionType;

    @SerializedName("Message")
    private String message;

    public int getActionType() {
        return actionType;
    }

    public String getMessage() {
        return message;
    }
}
