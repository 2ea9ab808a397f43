package com.mitato.Digipare;

/**
 * A street stretch of the older version's street search (ViewRadarEndereco), one record of the
 * server's list.
 */
public class Rua {
    public String ID;
    public String IDArea;
    public String IDSetor;
    public String Face;
    public String NomeArea;
    public String Local;
    public String Lado;
    public int TempoPermanencia;
    public String PossuiCaminhao;
    public String PossuiFretamento;
    public int CodSetorTarifario;
    public String CodGrupoDiasUteis;
    public String FuncionamentoInicio;
    public String FuncionamentoFim;
    public String Situacao;
    public double LatitudeInicio;
    public double LongitudeInicio;
    public double LatitudeFim;
    public double LongitudeFim;
}
