package com.quarorel.biblioteca;

public interface IThreadPool {
    //Inicia a execução da thread no minuto informado
    void Registrar(int Minuto);
    //Cancela o registro
    void CancelarRegistro();
    //Identificação da thread
    String getIdentificacao();
    //Retorna o minuto em que a thread deve ser executada
    int getMinutoParaExecutar();
    //Método que será executado pelo thread pool
    void Executar(int Minuto);
    //Indica se a thread já esta sendo executada
    boolean getExecutando();
}
