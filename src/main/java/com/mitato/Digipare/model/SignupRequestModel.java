/*
 * Signup form data sent as JSON: name, password, document, ura, email, phone, address, SMS code,
 * locale and birth date. Only password, document and ura can be read back; the other fields are
 * set only. The class is Serializable, so a partly filled instance can be put in a Bundle.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignupRequestModel implements Serializable {

    @SerializedName("Name")
    private String name;

    @SerializedName("Password")
    private String password;

    /**
     * Sent under the generic key "Document", whereas the login and account-update bodies use
     * "Cpf".
     */
    @SerializedName("Document")
    private String document;

    @SerializedName("Ura")
    private String ura;

    @SerializedName("Email")
    private String email;

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    @SerializedName("Address")
    private String address;

    /**
     * Sent along with the rest of the form. With Gson's default settings it is left out of the
     * JSON unless it has been set before serialization.
     */
    @SerializedName("SmsCode")
    private String smsCode;

    @SerializedName("Language")
    private String language;

    @SerializedName("Country")
    private String country;

    /**
     * The birth date is free text, and no format is enforced here.
     */
    @SerializedName("DateOfBirth")
    private String dateOfBirth;

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getUra() {
        return ura;
    }

    public void setUra(String ura) {
        this.ura = ura;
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

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }
}
