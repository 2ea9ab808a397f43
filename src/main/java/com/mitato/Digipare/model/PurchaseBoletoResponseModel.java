/*
 * Receives the result of a boleto purchase. Gson fills the six private fields by reflection from
 * the JSON keys named in @SerializedName, so the underscore field names play no part in parsing.
 * status and mensagem have only getters, while the url, linhadigitavel, vencimento and
 * numeropedido values can also be overwritten after parsing.
 */
package com.mitato.Digipare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PurchaseBoletoResponseModel implements Serializable {

    /**
     * An int, so a missing "status" key reads as 0.
     */
    @SerializedName("status")
    private int _status;

    @SerializedName("mensagem")
    private String _mensagem;

    @SerializedName("url")
    private String _url;

    @SerializedName("linhadigitavel")
    private String _linhadigitavel;

    @SerializedName("vencimento")
    private String _vencimento;

    @SerializedName("numeropedido")
    private String _numeropedido;

       public int getStatus() {
        return _status;
    }

    public String getMensagem() {
        return _mensagem;
    }

    public String getURL() {
        return _url;
    }

    public void setURL(String url) {
        _url = url;
    }

    public String getLinhaDigitavel() {
        return _linhadigitavel;
    }

    public void setLinhaDigitavel(String linhadigitavel) {
        _linhadigitavel = linhadigitavel;
    }

    public String getVencimento() {
        return _vencimento;
    }

    public void setVencimento(String vencimento) {
        _vencimento = vencimento;
    }

    public String getNumeroDoPedido() {
        return _numeropedido;
    }

    public void setNumeroDoPedido(String numeropedido) {
        _numeropedido = numeropedido;
    }

}
