/*
 * One purchasable amount with its label and value; the two-argument constructor marks it Credito
 * with QtdCad 0, and the three-argument one marks it Cad with a quantity.
 */
package com.mitato.Digipare;

class ObjetoValorCredito  {
    enum TipoDoCredito { Credito, Cad; }

    TipoDoCredito Tipo;
    String Descricao;
    double Valor;
    int QtdCad;

    ObjetoValorCredito(String descricao, double valor) {
        Tipo = TipoDoCredito.Credito;
        Descricao = descricao;
        QtdCad = 0;
        Valor = valor;
    }

    ObjetoValorCredito(int qtdCad, String descricao, double valor) {
        Tipo = TipoDoCredito.Cad;
        Descricao = descricao;
        QtdCad = qtdCad;
        Valor = valor;
    }

}
