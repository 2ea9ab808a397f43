package com.quarorel.biblioteca;

//Wrapper para que variáveis passadas como argumentos em métodos recebam valores
public class Parametro<T> {
    T _valor;

    //Construtor
    public Parametro(T valor) {
        _valor = valor;
    }
    public Parametro() { }

    //Retorna o valor atribuido
    public T getValor() {
        return _valor;
    }

    //Modifica o valor atribuido
    public void setValor(T valor) {
        _valor = valor;
    }
}
