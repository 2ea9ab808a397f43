/*
 * Holds one vehicle entry for a search list: an int image value plus type, name and number texts
 * fixed at construction, and a selection flag the caller toggles. Every field except the selection
 * icon can be changed afterwards through its setter.
 */
package com.mitato.Digipare.model;

public class SearchVehicleModel {
    private int imgVehicleType;
    private String txtVehicleType;
    private String txtVehicleName;
    private String txtVehicleNumber;
    /**
     * The constructor does not set this, so a new entry starts unselected (false) until
     * setSelected(true) is called.
     */
    private boolean selected;
    private int imgVehicleSelectionIcon;

    /**
     * Takes the four display values in the order image, type, name, number, and checks none for
     * null, so each getter returns exactly what was passed.
     */
    public SearchVehicleModel(int imgVehicleType, String txtVehicleType, String txtVehicleName, String txtVehicleNumber) {
        this.imgVehicleType = imgVehicleType;
        this.txtVehicleType = txtVehicleType;
        this.txtVehicleName = txtVehicleName;
        this.txtVehicleNumber = txtVehicleNumber;
    }

    public int getImgVehicleType() {
        return imgVehicleType;
    }

    public String getTxtVehicleType() {
        return txtVehicleType;
    }

    public String getTxtVehicleName() {
        return txtVehicleName;
    }

    public String getTxtVehicleNumber() {
        return txtVehicleNumber;
    }
    public boolean isSelected() {
        return selected;
    }

    public int getImgVehicleSelectionIcon() {
        return imgVehicleSelectionIcon;
    }

    public void setImgVehicleType(int imgVehicleType) {
        this.imgVehicleType = imgVehicleType;
    }

    public void setTxtVehicleType(String txtVehicleType) {
        this.txtVehicleType = txtVehicleType;
    }

    public void setTxtVehicleName(String txtVehicleName) {
        this.txtVehicleName = txtVehicleName;
    }

    public void setTxtVehicleNumber(String txtVehicleNumber) {
        this.txtVehicleNumber = txtVehicleNumber;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
