/*
 * Reply read by Gson holding an integer Quantidade and a double Valor, each 0 when its key is
 * missing; it is also Serializable.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CADInfoResponseModel implements Serializable {

    @SerializedName("Quantidade")
    private int quantidade;

    @SerializedName("Valor")
    private double valor;

    public int getQuantidade() {
        return quantidade;
    }

    public double getValor() {
        return valor;
    }
}
