package com.mitato.Digipare.model;

/**
 * Holds the display values for one current booking, all as preformatted strings, plus an int image
 * value, a type code and a selection flag. It has no JSON annotations and no validation; callers
 * set the type and selection through setters, but the vehicle fields come only from the
 * seven-argument constructor.
 */
public class CurrentBookingModel {
    private String location, area, timeDate, timeRemaining, vehicleNumber, vehicleName;
    private int imgVehicle;
    /**
     * Starts at 0 unless setType is called; the class gives no meaning to particular values.
     */
    private int type;
    private boolean isSelected;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Leaves every field null, 0 or false; because vehicleNumber, vehicleName and imgVehicle have
     * no setters, an object made here keeps those values empty.
     */
    public CurrentBookingModel() {
    }

    /**
     * Sets every field except type and isSelected, which start at 0 and false until their setters
     * run.
     */
    public CurrentBookingModel(String location, String area, String timeDate, String timeRemaining, String vehicleNumber, String vehicleName, int imgVehicle) {
        this.location = location;
        this.area = area;
        this.timeDate = timeDate;
        this.timeRemaining = timeRemaining;
        this.vehicleNumber = vehicleNumber;
        this.vehicleName = vehicleName;
        this.imgVehicle = imgVehicle;
    }

    /*
     * @Return boolean value
     * Returns true if item is selected otherwise false
     */

    public boolean isSelected() {
        return isSelected;
    }


    /*
     *@param boolean value
     * if item is selected @param value is true otherwise false
     */

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTimeDate() {
        return timeDate;
    }

    public void setTimeDate(String timeDate) {
        this.timeDate = timeDate;
    }

    public String getTimeRemaining() {
        return timeRemaining;
    }

    public void setTimeRemaining(String timeRemaining) {
        this.timeRemaining = timeRemaining;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }


    public String getVehicleName() {
        return vehicleName;
    }



    public int getImgVehicle() {
        return imgVehicle;
    }

}
