package com.mitato.Digipare.model;

/**
 * A plain holder with no Gson keys. isSelected stays false until setSelected is called.
 */
public class BookParkingModel {
    private String bookingType;
    private boolean isSelected;


    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    /*
     *@Return boolean value
     * Returns true if item is selected otherwise false
     */
    public boolean isSelected() {
        return isSelected;
    }

    /*
     *@param boolean value
     * if item is selected @param value is true otherwise false
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
