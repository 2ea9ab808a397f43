package com.mitato.Digipare.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitato.Digipare.Util;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListNotificationModel implements Serializable, Parcelable {
    @SerializedName("placa")
    private String licensePlate;
    @SerializedName("ait")
    private String number;
    @SerializedName("data")
    private String date;
    @SerializedName("descricao")
    private String title;

    @SerializedName("valorRegularizacao")
    private String value;
    @SerializedName("valorExcedente")
    private String excedingValue;
    @SerializedName("valorTotal")
    private String totalValue;

    @SerializedName("tempoExcedente")
    private int excedingTime;
    @SerializedName("andamento")
    private String status;

    private boolean selected;

    public ListNotificationModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: seven strings, one int, then status. A
     * Parcel keeps no field names, so any change of order or any new field must be mirrored in
     * both methods, or values land in the wrong fields.
     */
    private ListNotificationModel(Parcel in) {
        licensePlate = in.readString();
        number = in.readString();
        date = in.readString();
        title = in.readString();
        value = in.readString();
        excedingValue = in.readString();
        totalValue = in.readString();
        excedingTime = in.readInt();
        status = in.readString();
    }

    /**
     * Android finds this object by the name CREATOR through reflection, so it must stay public,
     * static and final under that name.
     */
    public static final Creator<ListNotificationModel> CREATOR = new Creator<ListNotificationModel>() {
        @Override
        public ListNotificationModel createFromParcel(Parcel in) {
            return new ListNotificationModel(in);
        }

        @Override
        public ListNotificationModel[] newArray(int size) {
            return new ListNotificationModel[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used, and selected is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(licensePlate);
        dest.writeString(number);
        dest.writeString(date);
        dest.writeString(title);
        dest.writeString(value);
        dest.writeString(excedingValue);
        dest.writeString(totalValue);
        dest.writeInt(excedingTime);
        dest.writeString(status);
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getValue() {
        return Util.ToDouble(value);
    }

    public void setValue(double value) {
        this.value = Util.FormatarValor(value);
    }

    public double getExcedingValue() {
        return Util.ToDouble(excedingValue);
    }

    public void setExcedingValue(double excedingValue) {
        this.excedingValue = Util.FormatarValor(excedingValue);
    }

    public double getTotalValue() {
        return Util.ToDouble(totalValue);
    }

    public void setTotalValue(double totalValue) {
        this.totalValue = Util.FormatarValor(totalValue);
    }

    public int getExcedingTime() {
        return excedingTime;
    }

    public void setExcedingTime(int excedingTime) {
        this.excedingTime = excedingTime;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
