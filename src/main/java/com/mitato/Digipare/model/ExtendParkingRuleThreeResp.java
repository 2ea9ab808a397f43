/*
 * A read-only row of id, duration and price, filled by Gson from JSON. Only isSelected can change,
 * and it records which row the screen has picked. The class is Serializable, so a row can go into
 * a Bundle.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExtendParkingRuleThreeResp implements Serializable {

    @SerializedName("ID")
    private int id;

    @SerializedName("Duration")
    private int duration;

    @SerializedName("Value")
    private double value;

    private boolean isSelected;

    public int getID() {
        return id;
    }

    public int getDuration() {
        return duration;
    }

    public double getValue() {
        return value;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
