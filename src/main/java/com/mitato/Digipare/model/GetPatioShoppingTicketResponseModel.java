/*
 * Flat Gson result of a ticket lookup whose public fields are read directly rather than through
 * getters. Dates stay as raw strings and the three tariff values are ints, so formatting and unit
 * conversion fall to the caller. Missing keys leave 0, false or null.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetPatioShoppingTicketResponseModel implements Serializable {

    @SerializedName(value = "errorCode")
    public int errorCode;

    /**
     * Defaults to false when the key is absent, which reads the same as a ticket reported as
     * invalid.
     */
    @SerializedName(value = "ticketValido")
    public boolean ticketValido;

    @SerializedName(value = "idGaragem")
    public String idGaragem;

    @SerializedName(value = "numeroTicket")
    public String numeroTicket;

    @SerializedName(value = "dataDeEntrada")
    public String dataDeEntrada;

    @SerializedName(value = "tarifa")
    public int tarifa;

    @SerializedName(value = "tarifaPaga")
    public int tarifaPaga;

    @SerializedName(value = "tarifaSemDesconto")
    public int tarifaSemDesconto;

    @SerializedName(value = "mensagem")
    public String message;

    @SerializedName(value = "dataPermitidaSaida")
    public String dataPermitidaSaida;

    @SerializedName(value = "dataPermitidaPagamento")
    public String dataPermitidaPagamento;

    @SerializedName(value = "dataConsulta")
    public String dataConsulta;

    @SerializedName(value = "cnpjGaragem")
    public String cnpjGaragem;

}
