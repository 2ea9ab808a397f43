/*
 * Mutable pair of a time string and a flag marking that time as chosen; both start unset (null and
 * false) until their setters run.
 */
package com.mitato.Digipare.model;

public class SelectTimeForParkingModel {
    private boolean isTimeSelected;
    private String time;

    public boolean isTimeSelected() {
        return isTimeSelected;
    }

    public void setTimeSelected(boolean timeSelected) {
        isTimeSelected = timeSelected;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
