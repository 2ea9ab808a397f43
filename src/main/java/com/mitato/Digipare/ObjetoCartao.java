/*
 * Holds a card's id, type and number, set by the constructor.
 */
package com.mitato.Digipare;

public class ObjetoCartao {


    ObjetoCartao(int id, String tipo, String numero) {
        Id = id;
        Tipo = tipo;
        Numero = numero;
    }

    int Id;
    String Tipo;
    String Numero;
}
