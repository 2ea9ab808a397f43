/*
 * Mutable holder for a single selected position, kept as a String rather than a number.
 */
package com.mitato.Digipare.model;

public class ExtendTimeModel {

    private String selectedPos;

    public String getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(String selectedPos) {
        this.selectedPos = selectedPos;
    }
}
