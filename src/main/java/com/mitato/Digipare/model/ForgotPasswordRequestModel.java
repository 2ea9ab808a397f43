/*
 * A request body carrying a CPF and an email under "Cpf" and "Email". The CPF setter is spelled
 * setcPF.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordRequestModel {

    @SerializedName("Cpf")
    private String cpf;

    @SerializedName("Email")
    private String email;

    public void setcPF(String cpf) {
        this.cpf = cpf;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
