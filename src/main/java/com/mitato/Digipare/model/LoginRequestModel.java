/*
 * A login request body with CPF or email, the password and the device's coordinates. All fields
 * are write-only and serialized by Gson under their annotated keys.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class LoginRequestModel {

    @SerializedName("Cpf")
    private String cpf;

    @SerializedName("Email")
    private String email;

    @SerializedName("Password")
    private String password;

    /**
     * Latitude and longitude are primitive doubles. If they are never set, they are sent as 0.0
     * rather than left out of the JSON.
     */
    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Longitude")
    private double longitude;

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
