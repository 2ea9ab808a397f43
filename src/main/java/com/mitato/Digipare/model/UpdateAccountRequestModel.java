/*
 * A write-only body for updating account data, with user id, ura, CPF, name, email, phone, address
 * and birth date, each under its annotated key.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class UpdateAccountRequestModel {

    /**
     * With Gson's default settings an unset String is left out of the JSON, so only the fields set
     * before serialization are sent.
     */
    @SerializedName("UserId")
    private String userId;

    @SerializedName("Ura")
    private String ura;

    @SerializedName("Cpf")
    private String cpf;

    @SerializedName("Name")
    private String name;

    @SerializedName("Email")
    private String email;

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    @SerializedName("Address")
    private String address;

    /**
     * The key here is "Dob", while the signup body uses "DateOfBirth". Both hold the date as a
     * String.
     */
    @SerializedName("Dob")
    private String dob;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUra(String ura) {
        this.ura = ura;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }
}
