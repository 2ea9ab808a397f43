/*
 * Groups fourteen boolean flags, each with one getter and one setter and no other logic, so the
 * class is a plain holder that callers fill and read. A new instance has every flag false because
 * no constructor sets them. No method ties one flag to another, so any combination can be set, and
 * keeping the flags consistent is left to whoever calls the setters.
 */
package com.mitato.Digipare.model;

/**
 * Unlike most models beside it, this class neither implements Serializable nor carries
 * SerializedName keys. A Gson mapping of it would use the field names themselves as keys.
 */
public class HomeUIParameterModel {
    /**
     * Every flag defaults to false, so a flag no caller sets reads as false, not as unset.
     */
    private boolean showConfirmParking;
    private boolean showSaldo;
    private boolean showAreaList;
    private boolean showEnterParkingsSlotNo;
    private boolean showInfoButton;
    private boolean showTimeOption;
    /**
     * showDuration and showDurationWithCads are separate fields; setting one leaves the other
     * unchanged, so both may read true at once.
     */
    private boolean showDuration;
    private boolean showDurationWithCads;
    private boolean showStartParking;
    /**
     * showPrebooking, showBookParking and showBookParkingSaopaulo are likewise independent; none
     * of their setters clears another flag.
     */
    private boolean showPrebooking;
    private boolean showBookParking;
    private boolean showBookParkingSaopaulo;
    /**
     * The getter keeps the name as it stands, isShowNoChargesShowAlert, with Show appearing twice.
     */
    private boolean showNoChargesShowAlert;
    private boolean showReminder;

    public boolean isShowConfirmParking() {
        return showConfirmParking;
    }

    public void setShowConfirmParking(boolean showConfirmParking) {
        this.showConfirmParking = showConfirmParking;
    }

    public boolean isShowSaldo() {
        return showSaldo;
    }

    public void setShowSaldo(boolean showSaldo) {
        this.showSaldo = showSaldo;
    }

    public boolean isShowAreaList() {
        return showAreaList;
    }

    public void setShowAreaList(boolean showAreaList) {
        this.showAreaList = showAreaList;
    }

    public boolean isShowEnterParkingsSlotNo() {
        return showEnterParkingsSlotNo;
    }

    public void setShowEnterParkingsSlotNo(boolean showEnterParkingsSlotNo) {
        this.showEnterParkingsSlotNo = showEnterParkingsSlotNo;
    }

    public boolean isShowInfoButton() {
        return showInfoButton;
    }

    public void setShowInfoButton(boolean showInfoButton) {
        this.showInfoButton = showInfoButton;
    }

    public boolean isShowTimeOption() {
        return showTimeOption;
    }

    public void setShowTimeOption(boolean showTimeOption) {
        this.showTimeOption = showTimeOption;
    }

    public boolean isShowDuration() {
        return showDuration;
    }

    public void setShowDuration(boolean showDuration) {
        this.showDuration = showDuration;
    }

    public boolean isShowDurationWithCads() {
        return showDurationWithCads;
    }

    public void setShowDurationWithCads(boolean showDurationWithCads) {
        this.showDurationWithCads = showDurationWithCads;
    }

    public boolean isShowStartParking() {
        return showStartParking;
    }

    public void setShowStartParking(boolean showStartParking) {
        this.showStartParking = showStartParking;
    }

    public boolean isShowPrebooking() {
        return showPrebooking;
    }

    public void setShowPrebooking(boolean showPrebooking) {
        this.showPrebooking = showPrebooking;
    }

    public boolean isShowBookParking() {
        return showBookParking;
    }

    public void setShowBookParking(boolean showBookParking) {
        this.showBookParking = showBookParking;
    }

    public boolean isShowBookParkingSaopaulo() {
        return showBookParkingSaopaulo;
    }

    public void setShowBookParkingSaopaulo(boolean showBookParkingSaopaulo) {
        this.showBookParkingSaopaulo = showBookParkingSaopaulo;
    }

    public boolean isShowNoChargesShowAlert() {
        return showNoChargesShowAlert;
    }

    public void setShowNoChargesShowAlert(boolean showNoChargesShowAlert) {
        this.showNoChargesShowAlert = showNoChargesShowAlert;
    }

    public boolean isShowReminder() {
        return showReminder;
    }

    public void setShowReminder(boolean showReminder) {
        this.showReminder = showReminder;
    }
}
