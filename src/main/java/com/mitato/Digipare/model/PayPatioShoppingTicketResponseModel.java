/*
 * Gson fills these public fields directly from the annotated keys; there are no getters or
 * setters. Absent keys leave ticketPago false, errorCode 0 and saldo 0.0, so a missing errorCode
 * reads the same as an explicit 0.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayPatioShoppingTicketResponseModel implements Serializable {
    @SerializedName("ticketPago")
    public boolean ticketPago;
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("mensagem")
    public String message;
    @SerializedName("dataPagamento")
    public String dataPagamento;
    @SerializedName("numeroTicket")
    public String numeroTicket;
    @SerializedName("dataHoraSaida")
    public String dataHoraSaida;
    @SerializedName("saldo")
    public double saldo;
    @SerializedName("cartaoCriptografado")
    public String cartaoCriptografado;
    @SerializedName("comprovante")
    public String comprovante;
    @SerializedName("id_utilizacaoaceito")
    public String id_utilizacaoaceito;
    @SerializedName("rps")
    public String rps;
    @SerializedName("serieRps")
    public String serieRps;
}
