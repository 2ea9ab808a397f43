/*
 * Plain holder for a profile's name, company and company code.
 */
package com.mitato.Digipare;

public class ObjetoUsuario {
    public String Nome;
    public String Empresa;
    public String CodigoEmpresa;
}
