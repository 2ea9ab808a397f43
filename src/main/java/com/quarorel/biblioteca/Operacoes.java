/*
 * Defines a fixed set of arithmetic operations, each with a name, an index, a precedence and a
 * display symbol. Precedence rises from NONE (0) through ADD/SUBTRACT (1) and MULTIPLY/DIVIDE (2)
 * to POWER (3), so higher values bind more tightly. Instances are compared by reference, as with
 * an enum.
 */
package com.quarorel.biblioteca;

//Enum simulado
public class Operacoes {
    public static Operacoes NONE = new Operacoes("NONE", 0, 0, "");
    public static Operacoes ADD = new Operacoes("ADD", 1, 1, "+");
    public static Operacoes SUBTRACT = new Operacoes("SUBTRACT", 2, 1, "-");
    public static Operacoes MULTIPLY = new Operacoes("MULTIPLY", 3, 2, "x");
    public static Operacoes DIVIDE = new Operacoes("DIVIDE", 4, 2, "/");
    public static Operacoes POWER = new Operacoes("POWER", 5, 3, "^");
    private final String _titulo;
    private final int _indice;
    private final int  _precedencia;
    private final String _simbolo;
    public Operacoes(String titulo, int indice, int precedencia, String simbolo) {
        _titulo = titulo;
        _indice = indice;
        _precedencia = precedencia;
        _simbolo =simbolo;
    }
    public String getTitulo() {
        return _titulo;
    }
    public int getIndice() {
        return _indice;
    }
    public int getPrecedencia() {
        return _precedencia;
    }
    public String getSimbolo() {
        return _simbolo;
    }
}
