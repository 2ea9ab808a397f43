/*
 * Mutable Serializable pair of a day label and whether that label is selected; the flag starts
 * false and neither field has a JSON key mapping.
 */
package com.mitato.Digipare.model;

import java.io.Serializable;

public class FilterByDaysModel implements Serializable {
    private String days;
    private boolean isDaysSelected;

    public boolean isDaysSelected() {
        return isDaysSelected;
    }

    public void setDaysSelected(boolean daysSelected) {
        isDaysSelected = daysSelected;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
