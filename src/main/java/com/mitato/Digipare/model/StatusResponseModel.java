/*
 * Maps a response whose only content is the integer "status"; a missing key leaves it at 0.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusResponseModel implements Serializable {

    @SerializedName("status")
    private int _status;

    public int getStatus() { return _status; }

}
