/*
 * Holds reminder settings in memory: three reminder times and a checked flag, with no JSON mapping
 * and no Serializable marker.
 */
package com.mitato.Digipare.model;

public class ReminderModel {

    /**
     * The times are boxed, so an unset reminder is null rather than 0, while checkedReminder is
     * primitive and starts false; unboxing a null time into an int throws NullPointerException.
     */
    private Integer reminderOneTime;
    private Integer reminderTwoTime;
    private Integer reminderThreeTime;
    private boolean checkedReminder;

    public Integer getReminderOneTime() {
        return reminderOneTime;
    }

    public void setReminderOneTime(Integer reminderOneTime) {
        this.reminderOneTime = reminderOneTime;
    }

    public Integer getReminderTwoTime() {
        return reminderTwoTime;
    }

    public void setReminderTwoTime(Integer reminderTwoTime) {
        this.reminderTwoTime = reminderTwoTime;
    }

    public Integer getReminderThreeTime() {
        return reminderThreeTime;
    }

    public void setReminderThreeTime(Integer reminderThreeTime) {
        this.reminderThreeTime = reminderThreeTime;
    }

    public boolean isCheckedReminder() {
        return checkedReminder;
    }

    public void setCheckedReminder(boolean checkedReminder) {
        this.checkedReminder = checkedReminder;
    }
}
